/*
 * Tests DBLogger against a real database. Two selections rows share one molecule id but have
 * different test run ids. An error is logged for that molecule under one of the runs. Exactly one
 * log_messages row must then exist, tied to the matching selection and holding the command line,
 * the level, the message and the run id. The rows are removed in finally. A second test points the
 * logger at a port with no listener and checks that both failure messages reach stderr while log
 * and close return normally.
 */
package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * DBLogger against the database named by DBLOGGER_URL, DBLOGGER_USER and DBLOGGER_PASSWORD
 * (set by .ci/run, schema dblogger.sql); without them the database test is skipped.
 */
class DBLoggerTest {

    @Test
    void logsErrorRowForSelectionOfMoleculeAndTestRun() throws Exception {
        String url = System.getenv("DBLOGGER_URL");
        // Without a URL the test is skipped rather than failed.
        assumeTrue(url != null, "DBLOGGER_URL not set");
        String user = System.getenv("DBLOGGER_USER");
        String password = System.getenv("DBLOGGER_PASSWORD");
        // A random run id from 1 to 1000000, also built into the molecule id, keeps this test's
        // rows apart from other rows.
        int runId = 1 + new Random().nextInt(1000000);
        String molId = "dblogger-test-" + runId;
        try (Connection c = DriverManager.getConnection(url, user, password)) {
            // the same molecule in another test run first: the lookup must take the run into account
            int otherSelection = insertSelection(c, molId, runId + 1);
            int selection = insertSelection(c, molId, runId);
            try {
                Molecule mol = new Molecule();
                mol.setProperty("molecule_id", molId);
                DBLogger logger = new DBLogger(url, user, password);
                logger.setTestRunID(runId);
                logger.setCommandLineParameters(new String[] {"cnmr", "-u", "ppm"});
                // The error goes in as an exception; the stored message is the command name, a
                // colon and the exception message.
                logger.log(mol, "cnmr", new CalculatorException("no prediction"));
                logger.close();

                // Reads the rows of both selections at once, so a row logged under the wrong run
                // would also show up here.
                try (PreparedStatement q = c.prepareStatement("SELECT selection_id, command, level, "
                        + "message, test_run_id FROM log_messages WHERE selection_id IN (?, ?)")) {
                    q.setInt(1, selection);
                    q.setInt(2, otherSelection);
                    try (ResultSet rs = q.executeQuery()) {
                        assertTrue(rs.next());
                        assertEquals(selection, rs.getInt("selection_id"));
                        assertEquals("cnmr -u ppm", rs.getString("command"));
                        assertEquals("ERROR", rs.getString("level"));
                        assertEquals("cnmr: no prediction", rs.getString("message"));
                        assertEquals(runId, rs.getInt("test_run_id"));
                        // Only one row: nothing was logged against the other run's selection.
                        assertFalse(rs.next());
                    }
                }
            } finally {
                // log_messages rows refer to selections by selection_id, so the messages are
                // deleted before the selections they point to.
                for (String sql : new String[] {
                        "DELETE FROM log_messages WHERE selection_id IN (?, ?)",
                        "DELETE FROM selections WHERE id IN (?, ?)"}) {
                    try (PreparedStatement d = c.prepareStatement(sql)) {
                        d.setInt(1, selection);
                        d.setInt(2, otherSelection);
                        d.executeUpdate();
                    }
                }
            }
        }
    }

    /**
     * Inserts one selections row and returns the id the database made for it;
     * RETURN_GENERATED_KEYS is what makes getGeneratedKeys return that id.
     */
    private static int insertSelection(Connection c, String molId, int runId) throws Exception {
        try (PreparedStatement s = c.prepareStatement(
                "INSERT INTO selections (molecule_id, test_run_id) VALUES (?, ?)",
                Statement.RETURN_GENERATED_KEYS)) {
            s.setString(1, molId);
            s.setInt(2, runId);
            s.executeUpdate();
            try (ResultSet keys = s.getGeneratedKeys()) {
                keys.next();
                return keys.getInt(1);
            }
        }
    }

    @Test
    void unreachableDatabaseIsPrintedAndLogAndCloseCope() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            // nothing listens on port 1 of this machine
            DBLogger logger = new DBLogger("jdbc:mysql://localhost:1/nmrlog", "nmr", "nmr");
            Molecule mol = new Molecule();
            mol.setProperty("molecule_id", "dblogger-test-unreachable");
            logger.log(mol, "cnmr", new CalculatorException("no prediction"));
            logger.close();
        } finally {
            System.setErr(err);
        }
        // The first text is the MySQL driver's connection error; the second is the logger's own
        // note that the entry was lost.
        assertTrue(printed.toString().contains("Communications link failure"), printed.toString());
        assertTrue(printed.toString().contains("Calculation error cannot be logged."), printed.toString());
    }
}
