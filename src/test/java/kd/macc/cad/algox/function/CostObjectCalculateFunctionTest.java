/*
 * Checks CostObjectCalculateFunction by passing one group of rows through reduce and comparing the
 * sorted strings that run builds from the emitted rows. Before each test, records() resets
 * cad_costdriver, bd_period and sca_diycostdriver in the database behind QueryServiceHelper. The
 * driver classes and the period are therefore always present, while material records exist only
 * where a test's diy calls insert them. centre and object build rows in ROW_META's order, factory
 * sets their manuorg, and params turns the short driver names of a formula into ids.
 */
package kd.macc.cad.algox.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Runs the function as the data engine does, on one group of rows, with the records that the
 * formula reads in the stand-in database. Results read "costobject=value", with "manuorg/" before
 * them where manuorg is written.
 */
class CostObjectCalculateFunctionTest {

    /**
     * The context the function is built with. A sca_diycostdriver record counts only where its
     * org, app, cost account and period equal these values, as the excluded records in the
     * material test show.
     */
    private static final long ORG = 100, ACCOUNT = 10, PERIOD = 1;
    private static final String APP = "sca";
    // drivers: cost centres, cost objects, materials (read from sca_diycostdriver), another class
    private static final long C1 = 11, C2 = 12, O1 = 21, O2 = 22, M1 = 31, M2 = 32, OTHER = 41;
    /**
     * Layout of every input row: centre and object fill their arrays in exactly this field order,
     * and run reads the emitted rows at these same positions.
     */
    private static final RowMeta ROW_META = new RowMeta(new Field[] { new Field("costdriver", DataType.LongType),
            new Field("org", DataType.LongType), new Field("manuorg", DataType.LongType),
            new Field("costcenter", DataType.LongType), new Field("benefcostcenter", DataType.LongType),
            new Field("costobject", DataType.LongType), new Field("material", DataType.LongType),
            new Field("value", DataType.BigDecimalType) });

    /**
     * Clears the three tables and inserts the classes and the period again, so no test sees
     * another's records. C1 and C2 are COSTCENTER, O1 and O2 are COSTOBJECT, and OTHER is neither,
     * while M1 and M2 get no cad_costdriver record.
     */
    @BeforeEach
    void records() throws SQLException {
        try (Statement statement = QueryServiceHelper.connection().createStatement()) {
            statement.execute("delete from cad_costdriver");
            statement.execute("delete from bd_period");
            statement.execute("delete from sca_diycostdriver");
        }
        String driver = "insert into cad_costdriver (id, allocclass) values (?, ?)";
        insert(driver, C1, "COSTCENTER");
        insert(driver, C2, "COSTCENTER");
        insert(driver, O1, "COSTOBJECT");
        insert(driver, O2, "COSTOBJECT");
        insert(driver, OTHER, "OTHER");
        // The single period whose first and last days decide which sca_diycostdriver records are
        // in force.
        insert("insert into bd_period (id, begindate, enddate) values (?, ?, ?)", PERIOD,
                Date.valueOf("2026-12-01"), Date.valueOf("2026-12-31"));
    }

    @Test
    void twoCostObjectDriversCombineByEachOperator() {
        // Keys are cost objects: O1 has 1=6 and 2=3, and O2 has 1=2 and 3=4.
        Object[][] rows = { object(O1, 501, 1, 6), object(O1, 501, 2, 3), object(O2, 501, 1, 2),
                object(O2, 501, 3, 4) };
        // Addition takes every key and counts a missing side as 0: 1=6+2, 2=3, 3=4.
        assertEquals(List.of("1=8", "2=3", "3=4"), run("O1 O2 +", rows));
        // Subtraction keeps only the left operand's keys, so 1=6-2=4, 2=3-0, and key 3 is dropped.
        assertEquals(List.of("1=4", "2=3"), run("O1 O2 -", rows));
        // Multiplication and division keep every key but give 0 wherever a side is missing, so
        // 1=6*2=12 and 1=6/2=3.
        assertEquals(List.of("1=12", "2=0", "3=0"), run("O1 O2 *", rows));
        assertEquals(List.of("1=3", "2=0", "3=0"), run("O1 O2 /", rows));
    }

    @Test
    void costCentreDriversApplyToCostObjectsByBenefitingCentre() {
        // C1 sums by benefiting centre, giving 30+10=40 at 501 and 20 at 502. Each O1 row takes
        // the sum for its own cost centre, and cost object 3 at 503 has no C1 amount.
        Object[][] rows = { centre(C1, 900, 501, 30), centre(C1, 901, 501, 10), centre(C1, 900, 502, 20),
                centre(C2, 900, 501, 10), object(O1, 501, 1, 4), object(O1, 502, 2, 5), object(O1, 503, 3, 7) };
        // 1=40*4=160 and 2=20*5=100; swapping the operands does not change a product.
        assertEquals(List.of("1=160", "2=100", "3=0"), run("C1 O1 *", rows));
        assertEquals(List.of("1=160", "2=100", "3=0"), run("O1 C1 *", rows));
        // Division follows operand order: 40/4=10 here, against 4/40=0.1 below.
        assertEquals(List.of("1=10", "2=4", "3=0"), run("C1 O1 /", rows));
        assertEquals(List.of("1=0.1", "2=0.25", "3=0"), run("O1 C1 /", rows));
        // C2 adds 10 at 501 first, so 1=(40+10)*4=200, while 502 keeps 20*5=100.
        assertEquals(List.of("1=200", "2=100", "3=0"), run("C1 C2 + O1 *", rows));
    }

    @Test
    void materialDriversAreReadForThePeriodAndApplyByMaterial() throws SQLException {
        // M1 comes to 1.5+0.5=2 at material 8001 and 3+1=4 at 8002. A record whose effect date is
        // the period's last day counts, and so does one that expires on its first day.
        diy(M1, ORG, APP, ACCOUNT, PERIOD, "2026-01-01", "2027-12-31", 8001, "1.5");
        diy(M1, ORG, APP, ACCOUNT, PERIOD, "2026-01-01", "2027-12-31", 8001, "0.5");
        diy(M1, ORG, APP, ACCOUNT, PERIOD, "2026-12-31", "2027-12-31", 8002, "3");
        diy(M1, ORG, APP, ACCOUNT, PERIOD, "2026-01-01", "2026-12-01", 8002, "1");
        // none of these counts
        diy(M1, 200, APP, ACCOUNT, PERIOD, "2026-01-01", "2027-12-31", 8001, "100");
        // Like the org 200 record above, each of these differs from a counted record in one field:
        // the app, the driver, the cost account, the effect period, an expiry before the period
        // begins, or an effect date after it ends.
        diy(M1, ORG, "other", ACCOUNT, PERIOD, "2026-01-01", "2027-12-31", 8001, "100");
        diy(M2, ORG, APP, ACCOUNT, PERIOD, "2026-01-01", "2027-12-31", 8001, "100");
        diy(M1, ORG, APP, 11, PERIOD, "2026-01-01", "2027-12-31", 8001, "100");
        diy(M1, ORG, APP, ACCOUNT, 0, "2026-01-01", "2027-12-31", 8001, "100");
        diy(M1, ORG, APP, ACCOUNT, PERIOD, "2026-01-01", "2026-11-30", 8001, "100");
        diy(M1, ORG, APP, ACCOUNT, PERIOD, "2027-01-01", "2027-12-31", 8001, "100");
        // Material amounts match by each row's material: cost object 1 has 8001, 2 has 8002, and 3
        // has 8003, which has no record.
        Object[][] rows = { object(O1, 501, 1, 8001, 4), object(O1, 501, 2, 8002, 8), object(O1, 501, 3, 8003, 5) };
        // 1=2*4=8, 2=4*8=32, and 3 gets 0.
        assertEquals(List.of("1=8", "2=32", "3=0"), run("M1 O1 *", rows));
        // O1 M1 / gives 4/2 and 8/4, while M1 O1 / gives 2/4 and 4/8.
        assertEquals(List.of("1=2", "2=2", "3=0"), run("O1 M1 /", rows));
        assertEquals(List.of("1=0.5", "2=0.5", "3=0"), run("M1 O1 /", rows));
    }

    @Test
    void numbersScaleADriver() {
        // A number scales every cost object's value from either side: 6*2=12, 0.5*3=1.5, 3/4=0.75.
        Object[][] rows = { object(O1, 501, 1, 6), object(O1, 501, 2, 3) };
        assertEquals(List.of("1=12", "2=6"), run("O1 2 *", rows));
        assertEquals(List.of("1=3", "2=1.5"), run("0.5 O1 *", rows));
        assertEquals(List.of("1=1.5", "2=0.75"), run("O1 4 /", rows));
        // Dividing by the number 0 gives 0 for each key rather than an exception.
        assertEquals(List.of("1=0", "2=0"), run("O1 0 /", rows));
    }

    @Test
    void driverTypesComeFromAllocclassOrTheCostObjectList() {
        // OTHER counts as a cost object driver only when its id is in costObjectId; then 1=6+2=8.
        Object[][] rows = { object(O1, 501, 1, 6), object(OTHER, 501, 1, 2), centre(C1, 900, 501, 30) };
        assertEquals(List.of("1=8"), run("O1 OTHER +", Set.of(OTHER), false, rows));
        // Without that, the formula emits no rows at all rather than failing.
        assertEquals(List.of(), run("O1 OTHER +", rows));
        // A token that is neither a driver nor a number, such as abc or 1a5, likewise emits
        // nothing.
        assertEquals(List.of(), run("O1 abc *", rows));
        assertEquals(List.of(), run("O1 1a5 *", rows));
        // Adding a cost centre driver to a cost object driver emits nothing.
        assertEquals(List.of(), run("C1 O1 +", rows));
    }

    @Test
    void multiFactoryKeepsFactoriesApartAndWritesManuorg() {
        // Factory 1 holds O1 1=6, O2 1=2 and C1 2+6=8 at 501. Factory 2 holds O1 1=3, O2 1=1 and
        // C1 10.
        Object[][] rows = { factory(1, object(O1, 501, 1, 6)), factory(2, object(O1, 501, 1, 3)),
                factory(1, object(O2, 501, 1, 2)), factory(2, object(O2, 501, 1, 1)),
                factory(1, centre(C1, 900, 501, 2)), factory(1, centre(C1, 901, 501, 6)),
                factory(2, centre(C1, 900, 501, 10)) };
        // With the flag on, each factory combines on its own and manuorg is written: 6*2=12 and
        // 3*1=3.
        assertEquals(List.of("1/1=12", "2/1=3"), run("O1 O2 *", Set.of(), true, rows));
        // Each factory's O1 is divided by its own C1: 6/8=0.75 and 3/10=0.3.
        assertEquals(List.of("1/1=0.75", "2/1=0.3"), run("O1 C1 /", Set.of(), true, rows));
        // Without the flag, the emitted rows leave manuorg empty and three rows come out for cost
        // object 1.
        assertEquals(List.of("1=12", "1=3", "1=6"), run("O1 O2 *", rows));
    }

    @Test
    void resultRowMetaIsTheLayoutOfTheRowsEmitted() {
        // Reads the result through getResultRowMeta instead of ROW_META: O1 at cost object 7 with
        // value 3, scaled by 2, gives costobject 7 and value 6.
        CostObjectCalculateFunction function = new CostObjectCalculateFunction(ROW_META, params("O1 2 *", Set.of(), false));
        List<RowX> emitted = new ArrayList<>();
        function.reduce(group(object(O1, 501, 7, 3)), emitted::add);
        RowMeta meta = function.getResultRowMeta();
        assertEquals(7L, emitted.get(0).get(meta.getFieldIndex("costobject")));
        // compareTo ignores scale, so 6 passes at any scale.
        assertEquals(0, BigDecimal.valueOf(6).compareTo((BigDecimal) emitted.get(0).get(meta.getFieldIndex("value"))));
    }

    @Test
    void integerAndNumericTokens() {
        // isInteger accepts 12 but not a sign, a decimal point or an empty string. isNumeric
        // accepts 2.5 and -3, but not letters or a blank.
        assertTrue(CostObjectCalculateFunction.isInteger("12"));
        assertFalse(CostObjectCalculateFunction.isInteger("-3"));
        assertFalse(CostObjectCalculateFunction.isInteger("2.5"));
        assertFalse(CostObjectCalculateFunction.isInteger(""));
        assertTrue(CostObjectCalculateFunction.isNumeric("2.5"));
        assertTrue(CostObjectCalculateFunction.isNumeric("-3"));
        assertFalse(CostObjectCalculateFunction.isNumeric("1a5"));
        assertFalse(CostObjectCalculateFunction.isNumeric(" "));
    }

    @Test
    void costCentreOperatorsKeepTheirKeyRules() {
        // Cost centre amounts are keyed by cost centre and benefiting centre, and summed at 501
        // only after the operator applies. C1 has 900=30 and 901=10, and C2 has 900=10 and 902=5.
        Object[][] rows = { centre(C1, 900, 501, 30), centre(C1, 901, 501, 10), centre(C2, 900, 501, 10),
                centre(C2, 902, 501, 5), object(O1, 501, 1, 1) };
        // Subtraction keeps C1's keys only: (30-10)+10=30, and 902 is dropped.
        assertEquals(List.of("1=30"), run("C1 C2 - O1 *", rows));
        // Multiplication gives 0 where a side is missing: 30*10 + 10*0 + 0*5 = 300.
        assertEquals(List.of("1=300"), run("C1 C2 * O1 *", rows));
        // 30/10=3, while 10/0 and 0/5 each give 0.
        assertEquals(List.of("1=3"), run("C1 C2 / O1 *", rows));
        // A number acts on each key before the sum: 2*40=80 and 40/2=20.
        assertEquals(List.of("1=80"), run("2 C1 * O1 *", rows));
        assertEquals(List.of("1=20"), run("C1 2 / O1 *", rows));
    }

    @Test
    void materialOperatorsKeepTheirKeyRules() throws SQLException {
        // M1 has 8001=2 and 8002=4, and M2 has 8001=1 and 8003=5. Each O1 row has value 1, so
        // every result is the combined material amount.
        diy(M1, ORG, APP, ACCOUNT, PERIOD, "2026-01-01", "2027-12-31", 8001, "2");
        diy(M1, ORG, APP, ACCOUNT, PERIOD, "2026-01-01", "2027-12-31", 8002, "4");
        diy(M2, ORG, APP, ACCOUNT, PERIOD, "2026-01-01", "2027-12-31", 8001, "1");
        diy(M2, ORG, APP, ACCOUNT, PERIOD, "2026-01-01", "2027-12-31", 8003, "5");
        Object[][] rows = { object(O1, 501, 1, 8001, 1), object(O1, 501, 2, 8002, 1), object(O1, 501, 3, 8003, 1) };
        // Addition covers both operands' keys: 2+1=3, 4 and 5.
        assertEquals(List.of("1=3", "2=4", "3=5"), run("M1 M2 + O1 *", rows));
        // Subtraction keeps M1's keys, so 8003 has no amount and cost object 3 gets 0; 2-1=1, and
        // 4 stays.
        assertEquals(List.of("1=1", "2=4", "3=0"), run("M1 M2 - O1 *", rows));
        // A product or quotient is 0 where a side is missing: 2*1=2 and 2/1=2, while 4/0 gives 0.
        assertEquals(List.of("1=2", "2=0", "3=0"), run("M1 M2 * O1 *", rows));
        assertEquals(List.of("1=2", "2=0", "3=0"), run("M1 M2 / O1 *", rows));
        // A number scales each material's amount: 3*2=6 and 3*4=12, and M1 2 / gives 1 and 2.
        assertEquals(List.of("1=6", "2=12", "3=0"), run("3 M1 * O1 *", rows));
        assertEquals(List.of("1=1", "2=2", "3=0"), run("M1 2 / O1 *", rows));
    }

    @Test
    void anOperatorWithoutTwoOperandsFails() {
        // The formula is postfix, and an operator with only one operand before it ends in
        // EmptyStackException, which reduce lets through.
        assertThrows(EmptyStackException.class, () -> run("O1 *", object(O1, 501, 1, 6)));
    }

    /**
     * One factory and no extra cost object ids.
     */
    private static List<String> run(String exp, Object[]... rows) {
        return run(exp, Set.of(), false, rows);
    }

    private static List<String> run(String exp, Set<Long> costObjectIds, boolean mulFactory, Object[]... rows) {
        List<String> results = new ArrayList<>();
        // Emitted rows are read at ROW_META's positions, and each value must be a non-null
        // BigDecimal.
        new CostObjectCalculateFunction(ROW_META, params(exp, costObjectIds, mulFactory)).reduce(group(rows), row -> {
            Object manuorg = row.get(ROW_META.getFieldIndex("manuorg"));
            BigDecimal value = (BigDecimal) row.get(ROW_META.getFieldIndex("value"));
            // manuorg is shown only when it is set, and stripTrailingZeros prints 8.00 as 8 and
            // 0.10 as 0.1.
            results.add((manuorg == null ? "" : manuorg + "/") + row.get(ROW_META.getFieldIndex("costobject")) + "="
                    + value.stripTrailingZeros().toPlainString());
        });
        // Sorting makes the emission order irrelevant. The strings sort as text, so "1=12" comes
        // before "1=3".
        Collections.sort(results);
        return results;
    }

    /**
     * The parameters, the driver names in exp given as their ids.
     */
    private static Map<String, Object> params(String exp, Set<Long> costObjectIds, boolean mulFactory) {
        Map<String, Object> params = new HashMap<>();
        // Each name is replaced as plain text and the result is split on single spaces, so a
        // formula needs exactly one space between tokens. Numbers such as 2 or 0.5 pass through
        // unchanged.
        params.put("exp", List.of(exp.replace("C1", "" + C1).replace("C2", "" + C2).replace("O1", "" + O1)
                .replace("O2", "" + O2).replace("M1", "" + M1).replace("M2", "" + M2)
                .replace("OTHER", "" + OTHER).split(" ")));
        // M1 and M2, which have no cad_costdriver record, are named as the material drivers.
        params.put("material", List.of(M1, M2));
        // Ids listed here count as cost object drivers whatever their class, as OTHER shows.
        params.put("costObjectId", costObjectIds);
        params.put("orgId", ORG);
        params.put("costAccountId", ACCOUNT);
        params.put("periodId", PERIOD);
        params.put("appId", APP);
        params.put("enableMulFactory", mulFactory);
        return params;
    }

    private static List<RowX> group(Object[]... rows) {
        List<RowX> group = new ArrayList<>();
        for (Object[] values : rows) {
            // Each RowX is sized to its array, which centre and object make eight long to match
            // ROW_META.
            RowX row = new RowX(values.length);
            for (int i = 0; i < values.length; i++) {
                row.set(i, values[i]);
            }
            group.add(row);
        }
        return group;
    }

    private static Object[] centre(long driver, long costcenter, long benefcostcenter, int value) {
        // A cost centre row: manuorg 0, with no cost object or material.
        return new Object[] { driver, ORG, 0L, costcenter, benefcostcenter, null, null, BigDecimal.valueOf(value) };
    }

    private static Object[] object(long driver, long costcenter, long costobject, int value) {
        // Material 8001 by default, which matters only when a material driver is in the formula.
        return object(driver, costcenter, costobject, 8001, value);
    }

    private static Object[] object(long driver, long costcenter, long costobject, long material, int value) {
        return new Object[] { driver, ORG, 0L, costcenter, null, costobject, material, BigDecimal.valueOf(value) };
    }

    private static Object[] factory(long manuorg, Object[] row) {
        // Overwrites manuorg at index 2 in the given array itself and returns that same array.
        row[2] = manuorg;
        return row;
    }

    private static void diy(long driver, long org, String app, long account, long period, String effectdate,
            String expdate, long material, String qty) throws SQLException {
        // These records always have manuorg 0.
        insert("insert into sca_diycostdriver (costdriver, org, manuorg, appnum, effectperiod, costaccount, effectdate,"
                + " expdate, entryentity_matnum, entryentity_entryqty) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                driver, org, 0L, app, period, account, Date.valueOf(effectdate), Date.valueOf(expdate), material,
                new BigDecimal(qty));
    }

    private static void insert(String sql, Object... values) throws SQLException {
        try (PreparedStatement insert = QueryServiceHelper.connection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are numbered from 1.
                insert.setObject(i + 1, values[i]);
            }
            insert.executeUpdate();
        }
    }
}
