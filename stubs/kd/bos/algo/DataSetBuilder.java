package kd.bos.algo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the kd.bos platform's DataSetBuilder, not the platform's code: the rows appended are
 * stored in a table of the engine's database, which the built dataset reads.
 */
public class DataSetBuilder {

    private static final AtomicInteger TABLES = new AtomicInteger();

    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Object[] values) {
        rows.add(values.clone());
        return this;
    }

    public DataSet build() {
        String table = "ds" + TABLES.incrementAndGet();
        StringJoiner columns = new StringJoiner(", ");
        StringJoiner marks = new StringJoiner(", ");
        for (int i = 0; i < rowMeta.getFieldCount(); i++) {
            Field field = rowMeta.getField(i);
            columns.add(field.getName() + " " + field.getDataType().sqlType);
            marks.add("?");
        }
        try {
            Connection connection = Algo.connection();
            try (Statement statement = connection.createStatement()) {
                statement.execute("create table " + table + " (" + columns + ")");
            }
            try (PreparedStatement insert = connection
                    .prepareStatement("insert into " + table + " values (" + marks + ")")) {
                for (Object[] row : rows) {
                    for (int i = 0; i < row.length; i++) {
                        insert.setObject(i + 1, row[i]);
                    }
                    insert.addBatch();
                }
                insert.executeBatch();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return new DataSet("select * from " + table);
    }
}
