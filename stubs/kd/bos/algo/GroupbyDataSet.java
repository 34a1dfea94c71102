package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the kd.bos platform's GroupbyDataSet, not the platform's code: one row per group,
 * the group fields and each sum under its field's own name.
 */
public class GroupbyDataSet {

    private final DataSet source;
    private final String[] groupFields;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sums.add("sum(" + field + ") as " + field);
        return this;
    }

    public DataSet finish() {
        String keys = String.join(", ", groupFields);
        List<String> columns = new ArrayList<>(List.of(groupFields));
        columns.addAll(sums);
        return new DataSet("select " + String.join(", ", columns) + " from (" + source.sql + ") t group by " + keys);
    }
}
