package kd.bos.algo;

/**
 * Stand-in for the kd.bos platform's RowMeta, not the platform's code: the layout of a row, a list
 * of fields whose names are matched ignoring case.
 */
public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public int getFieldCount() {
        return fields.length;
    }

    /**
     * The position of the named field; a name that the layout doesn't hold is an error.
     */
    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No field " + name + " in the row layout");
    }

    public Field getField(int index) {
        return fields[index];
    }
}
