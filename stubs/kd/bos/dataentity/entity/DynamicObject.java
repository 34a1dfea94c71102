package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the kd.bos platform's DynamicObject, not the platform's code: one entity record, its
 * values by lower-case property name.
 */
public class DynamicObject {

    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) values.get(name);
    }
}
