package kd.bos.algo;

/**
 * Stand-in for the kd.bos platform's DataType, not the platform's code: the type of a field, held
 * as the SQL type that the embedded engine stores it as.
 */
public class DataType {

    public static final DataType LongType = new DataType("bigint");
    public static final DataType BigDecimalType = new DataType("decimal(38,10)");
    public static final DataType StringType = new DataType("varchar");

    final String sqlType;

    private DataType(String sqlType) {
        this.sqlType = sqlType;
    }
}
