/*
 * Each query builds one parameterized SQL statement from the select list and filters, runs it on a
 * single shared connection that is opened on first use, and copies the result rows into a dataset
 * or a record.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the kd.bos platform's QueryServiceHelper, not the platform's code: reads entity
 * records over JDBC from the database at the URL of the system property orm.url, by default an
 * in-memory H2, which gets the module's schema.sql on first use.
 * <p>
 * Each entity is one flattened table named as the entity, one row per entry line. A property path
 * is one column: a trailing ".id" is dropped (costdriver.id is column costdriver) and the dots left
 * become underscores (entryentity.matnum is column entryentity_matnum).
 */
public class QueryServiceHelper {

    public static final String URL_PROPERTY = "orm.url";

    private static Connection connection;

    /**
     * The selected records as a dataset whose fields are the selected aliases.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        // This stub ignores the orderBy argument, so rows come in whatever order the database
        // returns them, unlike the platform, which sorts the dataset by it.
        try (PreparedStatement query = prepare(entityName, selectFields, filters);
                ResultSet result = query.executeQuery()) {
            ResultSetMetaData meta = result.getMetaData();
            Field[] fields = new Field[meta.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new Field(meta.getColumnLabel(i + 1).toLowerCase(Locale.ROOT),
                        dataType(meta.getColumnType(i + 1)));
            }
            DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(new RowMeta(fields));
            while (result.next()) {
                Object[] values = new Object[fields.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = result.getObject(i + 1);
                }
                builder.append(values);
            }
            return builder.build();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static boolean exists(String entityName, Object pk) {
        try (PreparedStatement query = prepare(entityName, "id", new QFilter("id", "=", pk).toArray());
                ResultSet result = query.executeQuery()) {
            return result.next();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The first selected record, or null where there is none.
     */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        try (PreparedStatement query = prepare(entityName, selectFields, filters);
                ResultSet result = query.executeQuery()) {
            if (!result.next()) {
                return null;
            }
            Map<String, Object> values = new HashMap<>();
            for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                values.put(result.getMetaData().getColumnLabel(i).toLowerCase(Locale.ROOT), result.getObject(i));
            }
            return new DynamicObject(values);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Stand-in only: the entity database, which the host fills.
     */
    public static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(
                    System.getProperty(URL_PROPERTY, "jdbc:h2:mem:orm;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE"));
            try (InputStream in = QueryServiceHelper.class.getResourceAsStream("/schema.sql");
                    Statement statement = connection.createStatement()) {
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!sql.isBlank()) {
                        statement.execute(sql);
                    }
                }
            } catch (IOException e) {
                throw new SQLException("schema.sql: " + e.getMessage(), e);
            }
        }
        return connection;
    }

    private static PreparedStatement prepare(String entityName, String selectFields, QFilter[] filters)
            throws SQLException {
        StringJoiner columns = new StringJoiner(", ");
        for (String field : selectFields.split(",")) {
            String[] pathAndAlias = field.trim().split("(?i)\\s+as\\s+");
            String column = column(pathAndAlias[0]);
            columns.add(column + " as " + (pathAndAlias.length > 1 ? pathAndAlias[1] : column));
        }
        List<Object> params = new ArrayList<>();
        StringJoiner where = new StringJoiner(" and ", " where ", "").setEmptyValue("");
        for (QFilter filter : filters) {
            where.add(filter.toSql(QueryServiceHelper::column, params));
        }
        PreparedStatement query = connection().prepareStatement("select " + columns + " from " + entityName + where);
        for (int i = 0; i < params.size(); i++) {
            query.setObject(i + 1, params.get(i));
        }
        return query;
    }

    private static String column(String path) {
        return path.trim().replaceFirst("\\.id$", "").replace('.', '_');
    }

    private static DataType dataType(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                return DataType.LongType;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return DataType.BigDecimalType;
            default:
                return DataType.StringType;
        }
    }
}
