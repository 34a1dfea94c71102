package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the kd.bos platform's QFilter, not the platform's code: a condition "property cp
 * value", with the conditions joined to it by and.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    /**
     * Stand-in only: the condition in SQL over the columns that column maps properties to, its
     * values added to params in the order of their marks.
     */
    public String toSql(UnaryOperator<String> column, List<Object> params) {
        StringBuilder sql = new StringBuilder("(").append(column.apply(property)).append(' ').append(cp).append(" ?");
        params.add(value);
        for (QFilter filter : ands) {
            sql.append(" and ").append(filter.toSql(column, params));
        }
        return sql.append(')').toString();
    }
}
