package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the kd.bos platform's JoinDataSet, not the platform's code: a left join, every row
 * of the left dataset with the right rows whose on-fields are equal, the right fields empty where
 * none is.
 */
public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final List<String> conditions = new ArrayList<>();
    private String[] fields;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        conditions.add("l." + leftField + " = r." + rightField);
        return this;
    }

    public JoinDataSet select(String[] fields) {
        this.fields = fields;
        return this;
    }

    /**
     * A bare name in a select field is the left dataset's field, or the right's where the left
     * has none.
     */
    public DataSet finish() {
        List<String> leftNames = left.fieldNames();
        StringBuilder columns = new StringBuilder("l.*");
        for (String name : right.fieldNames()) {
            if (!leftNames.contains(name)) {
                columns.append(", r.").append(name);
            }
        }
        String joined = "select " + columns + " from (" + left.sql + ") l left join (" + right.sql + ") r on "
                + String.join(" and ", conditions);
        return new DataSet("select " + DataSet.expression(String.join(", ", fields)) + " from (" + joined + ") t");
    }
}
