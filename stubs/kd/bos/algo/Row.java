package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the kd.bos platform's Row, not the platform's code: one row of a DataSet, its
 * values by lower-case field name.
 */
public class Row {

    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * The value of the named field, ignoring case; a field that the dataset doesn't have is an error.
     */
    public Object get(String field) {
        String key = field.toLowerCase(Locale.ROOT);
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("No field " + field + " in the dataset");
        }
        return values.get(key);
    }

    /**
     * The named field's number as a BigDecimal, null where it is empty.
     */
    public BigDecimal getBigDecimal(String field) {
        Object value = get(field);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }
}
