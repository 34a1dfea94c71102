package kd.bos.algo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the kd.bos platform's data engine entry, not the platform's code: datasets live in
 * one private in-memory H2 database, which does the engine's SQL work.
 */
public class Algo {

    private static Connection connection;

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }

    /**
     * The engine's database; VALUE is a field name here, not a keyword.
     */
    static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:;NON_KEYWORDS=VALUE");
        }
        return connection;
    }
}
