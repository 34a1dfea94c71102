package kd.bos.algox;

import java.io.Serializable;

/**
 * Stand-in for the kd.bos platform's RowX, not the platform's code: a row's values by position.
 */
public class RowX implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] values;

    public RowX(int size) {
        this.values = new Object[size];
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    public Object get(int index) {
        return values[index];
    }
}
