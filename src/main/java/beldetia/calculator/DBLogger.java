/*
 * Records calculator log messages as rows in a relational database through JDBC. The static block
 * loads the driver class once, when the class is initialized. The connection is either opened by
 * DriverManager from a URL and credentials, or supplied by the caller. Each log call looks up the
 * selection row for the molecule's "molecule_id" property and the current test run id, then
 * inserts one log row that points to that selection id. The run id stays 0 until setTestRunID is
 * called, so it should be set before logging, and close releases the connection.
 */
package beldetia.calculator;

import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A logger implementation writing the log messages to a
 * MySQL database.
 */
public class DBLogger extends CalculatorLogger {
	static {
        try {
			// Instantiating the driver class lets DriverManager find it for the URL later given to
			// getConnection. Any failure is only printed, and class initialization still
			// completes.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }
	/**
	 * The five placeholders are bound by buildInsertQuery in this order: selection id, command,
	 * level, message, run id.
	 */
	private static final String INSERT_LOG_SQL = "INSERT INTO log_messages "
			+ "(selection_id, command, level, message, test_run_id) "
			+ "VALUES (?, ?, ?, ?, ?)";
	private static final String SELECT_SELECTION_SQL = "SELECT id FROM selections WHERE "
			+ "molecule_id = ? AND test_run_id = ?";
    /**
     * The selection lookup and the insert both use this value, so a log row and the selection it
     * references belong to the same run.
     */
    private int testRunId = 0;
    private Connection connection;
    
    public DBLogger(String url, String user, String password) {
        // On failure the exception is printed and connection stays null; log() and close() tolerate that.
        try {
         	connection = DriverManager.getConnection(url, user, password);       
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * close() will also close this caller-supplied connection.
     */
    public DBLogger(Connection connection) {
        this.connection = connection;
    }
    
    public void setTestRunID(int runID){
        this.testRunId = runID;
    }
    
    /**
     * Writes the first message to the database; the command is taken from
     * the logger's <code>cmdParameters</code>.
     */
    @Override
    protected void log(Molecule mol, CalculatorLogger.Level level, String command, String... msgs) {
        if (connection == null) {
            System.err.println("Calculation error cannot be logged.");
            return;
        }
        // The property value and testRunId pick the selection; for example, molecule "42" in run 7
        // queries for the id where molecule_id = '42' and test_run_id = 7.
        final String molID = MPropHandler.convertToString(mol.properties(), "molecule_id");
        PreparedStatement selectionQuery = null;
        PreparedStatement insertQuery = null;
        ResultSet selectionData = null;
        try {
        	selectionQuery = buildSelectionQuery(molID, testRunId);
        	selectionData = selectionQuery.executeQuery();
            // Only the first matching selection row is read.
            selectionData.next();
            insertQuery = buildInsertQuery(selectionData.getInt("id"), cmdParameters, 
                    level.toString(), msgs[0], testRunId);
            insertQuery.executeUpdate();
        } catch (SQLException ex) {
            System.err.println("Calculation error cannot be logged.");
            ex.printStackTrace();
        } finally {
        	if (selectionData != null) {
        		try {
					selectionData.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
        	}
        	if (selectionQuery != null) {
        		try {
					selectionQuery.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
        	}
        	if (insertQuery != null) {
        		try {
					insertQuery.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
        	}
        }
    }

    /**
     * Binds the molecule id and the run id. The caller owns the returned statement and must close
     * it.
     */
    private PreparedStatement buildSelectionQuery(String molID, int runID) throws SQLException {
        PreparedStatement query = connection.prepareStatement(SELECT_SELECTION_SQL);
        query.setString(1, molID);
        query.setInt(2, runID);
        return query;
    }

    /**
     * The parameter order matches placeholders 1 to 5 of INSERT_LOG_SQL.
     */
    private PreparedStatement buildInsertQuery(int selID, String command, String level, String msg, int runID)
            throws SQLException {
        PreparedStatement query = connection.prepareStatement(INSERT_LOG_SQL);
        query.setInt(1, selID);
        query.setString(2, command);
        query.setString(3, level);
        query.setString(4, msg);
        query.setInt(5, runID);
        return query;
    }

	/**
	 * Closes whatever connection the logger holds, including one passed in by a caller. A null
	 * connection left by a failed constructor is skipped.
	 */
	@Override
	public void close() {
		if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }	
	}
}
