package kd.bos.algo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the kd.bos platform's DataSet, not the platform's code. A dataset is a query over
 * the engine's database: each operation wraps it in another, and its rows are computed only when
 * they are read. Field names are matched ignoring case.
 */
public class DataSet implements Iterable<Row> {

    private static final Pattern GROUP_BY = Pattern.compile("\\sgroup\\s+by\\s", Pattern.CASE_INSENSITIVE);
    private static final Pattern NOT_NULL = Pattern.compile("!=\\s*null\\b", Pattern.CASE_INSENSITIVE);

    final String sql;

    DataSet(String sql) {
        this.sql = sql;
    }

    /**
     * "select … [group by …]" over this dataset alone: the FROM is put in before the GROUP BY.
     */
    public DataSet executeSql(String select) {
        Matcher groupBy = GROUP_BY.matcher(select);
        int at = groupBy.find() ? groupBy.start() : select.length();
        return new DataSet(expression(select.substring(0, at)) + " from (" + sql + ") t" + select.substring(at));
    }

    public DataSet copy() {
        return new DataSet(sql);
    }

    /**
     * The rows where the condition holds.
     */
    public DataSet filter(String condition) {
        return new DataSet("select * from (" + sql + ") t where " + expression(condition));
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right);
    }

    /**
     * All rows of both, repeats kept.
     */
    public DataSet union(DataSet other) {
        return new DataSet("select * from (" + sql + ") a union all select * from (" + other.sql + ") b");
    }

    public DataSet distinct() {
        return new DataSet("select distinct * from (" + sql + ") t");
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    /**
     * Runs the query and reads its rows.
     */
    @Override
    public Iterator<Row> iterator() {
        List<Row> rows = new ArrayList<>();
        try (PreparedStatement query = Algo.connection().prepareStatement(sql);
                ResultSet result = query.executeQuery()) {
            List<String> names = names(result.getMetaData());
            while (result.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 0; i < names.size(); i++) {
                    values.put(names.get(i), result.getObject(i + 1));
                }
                rows.add(new Row(values));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return rows.iterator();
    }

    /**
     * The lower-case field names, read from the query's description without running it.
     */
    List<String> fieldNames() {
        try (PreparedStatement query = Algo.connection().prepareStatement(sql)) {
            return names(query.getMetaData());
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static List<String> names(ResultSetMetaData meta) throws SQLException {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            names.add(meta.getColumnLabel(i).toLowerCase(Locale.ROOT));
        }
        return names;
    }

    /**
     * The platform's null test "x != null" holds where x has a value: in SQL it is "x is not null".
     */
    static String expression(String text) {
        return NOT_NULL.matcher(text).replaceAll("is not null");
    }
}
