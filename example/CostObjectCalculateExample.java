/*
 * Runs CostObjectCalculateFunction outside the data engine on one group of rows read from files,
 * and prints every row it emits. The SQL file runs first on QueryServiceHelper's connection, so
 * the records the formula reads already exist. The CSV then becomes RowX rows in a fixed
 * eight-field layout, and the properties become the parameter map the function is built with.
 * reduce gets the whole group and a callback that prints each emitted row as name=value pairs,
 * with the names taken from getResultRowMeta.
 */
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.macc.cad.algox.function.CostObjectCalculateFunction;

/**
 * The start: plays the data engine's part for one group of cost-driver rows and prints the rows
 * that CostObjectCalculateFunction emits.
 * <p>
 * Arguments, each optional: the parameters file, the group's rows (CSV with a header line) and the
 * records that the formula reads (SQL); by default example/params.properties, example/rows.csv
 * and example/data.sql.
 */
public class CostObjectCalculateExample {

    /**
     * Runs the function on the files given.
     */
    public static void main(String[] args) throws Exception {
        // Arguments are positional, so a rows file can only be given together with a parameters
        // file.
        Path params = Path.of(args.length > 0 ? args[0] : "example/params.properties");
        Path rows = Path.of(args.length > 1 ? args[1] : "example/rows.csv");
        Path data = Path.of(args.length > 2 ? args[2] : "example/data.sql");

        // the records in the stand-in database
        try (Statement statement = QueryServiceHelper.connection().createStatement()) {
            // Statements are split on every semicolon, so the SQL must not hold one inside a
            // quoted literal. The blank piece after the last semicolon is skipped by the check
            // below.
            for (String sql : Files.readString(data).split(";")) {
                if (!sql.isBlank()) {
                    statement.execute(sql);
                }
            }
        }

        // the layout of the group's rows
        RowMeta rowMeta = new RowMeta(new Field[] { new Field("costdriver", DataType.LongType),
                new Field("org", DataType.LongType), new Field("manuorg", DataType.LongType),
                new Field("costcenter", DataType.LongType), new Field("benefcostcenter", DataType.LongType),
                new Field("costobject", DataType.LongType), new Field("material", DataType.LongType),
                new Field("value", DataType.BigDecimalType) });
        List<RowX> group = new ArrayList<>();
        List<String> lines = Files.readAllLines(rows);
        // The first line names the columns; an empty file fails at get(0).
        String[] header = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            // The -1 limit keeps trailing empty cells, so a row ending in a comma still has a cell
            // for each column. A row with fewer cells than the header fails with
            // ArrayIndexOutOfBoundsException.
            String[] cells = line.split(",", -1);
            RowX row = new RowX(rowMeta.getFieldCount());
            for (int i = 0; i < header.length; i++) {
                // Cells are placed by column name, so the CSV may list its columns in any order.
                // Fields the CSV has no column for stay unset.
                int index = rowMeta.getFieldIndex(header[i].trim());
                String cell = cells[i].trim();
                // An empty cell leaves its field unset rather than zero.
                if (!cell.isEmpty()) {
                    // Only the value field is decimal; every other field is parsed as a long.
                    row.set(index, rowMeta.getField(index).getDataType() == DataType.BigDecimalType
                            ? new BigDecimal(cell) : Long.valueOf(cell));
                }
            }
            group.add(row);
        }

        // the formula and its context
        Properties properties = new Properties();
        try (var reader = Files.newBufferedReader(params)) {
            properties.load(reader);
        }
        Map<String, Object> param = new HashMap<>();
        // exp holds the formula's tokens, split on any run of whitespace: "11 21 *" gives [11, 21,
        // *]. A missing exp, orgId, costAccountId, periodId or appId ends in a
        // NullPointerException from trim.
        param.put("exp", List.of(properties.getProperty("exp").trim().split("\\s+")));
        // material and costObjectId are optional and default to empty.
        param.put("material", ids(properties.getProperty("material", "")));
        param.put("costObjectId", new HashSet<>(ids(properties.getProperty("costObjectId", ""))));
        param.put("orgId", Long.parseLong(properties.getProperty("orgId").trim()));
        param.put("costAccountId", Long.parseLong(properties.getProperty("costAccountId").trim()));
        param.put("periodId", Long.parseLong(properties.getProperty("periodId").trim()));
        param.put("appId", properties.getProperty("appId").trim());
        param.put("enableMulFactory", Boolean.parseBoolean(properties.getProperty("enableMulFactory", "false").trim()));

        CostObjectCalculateFunction function = new CostObjectCalculateFunction(rowMeta, param);
        RowMeta result = function.getResultRowMeta();
        function.reduce(group, row -> {
            StringJoiner printed = new StringJoiner(", ");
            for (int i = 0; i < result.getFieldCount(); i++) {
                Object value = row.get(i);
                // Decimals print without trailing zeros, so 12.50 shows as 12.5.
                printed.add(result.getField(i).getName() + "=" + (value instanceof BigDecimal
                        ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value));
            }
            System.out.println(printed);
        });
    }

    /**
     * The comma-separated ids of a parameter.
     */
    private static List<Long> ids(String text) {
        List<Long> ids = new ArrayList<>();
        // Blank pieces are skipped, so an empty text gives an empty list and "31, 32," gives [31,
        // 32].
        for (String id : text.split(",")) {
            if (!id.isBlank()) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        return ids;
    }
}
