/*
 * Writes calculator log messages as text lines, either to a file opened by path or to standard
 * error. Each message becomes one line made of the command parameters and the message. When the
 * molecule carries a _MOLCOUNT property, that value and a tab come first. A Throwable is logged as
 * one ERROR line holding its toString.
 */
package beldetia.calculator;

import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * A logger implementation of printing the log messages to the specified
 * file or to <tt>System.err</tt>.
 */
public class SimpleLogger extends CalculatorLogger {

    private static final String MOL_COUNT_KEY = "_MOLCOUNT";
    private final PrintStream output;
    
    /**
     * Opening the FileOutputStream truncates an existing file. A path that cannot be written
     * throws FileNotFoundException.
     */
    public SimpleLogger(String logFile) throws FileNotFoundException {
        output = new PrintStream(new FileOutputStream(logFile));
    }
    
    public SimpleLogger() {
        output = System.err;
    }
    
    /**
     * Prints the information to the output stream. The output format is: <br/>
     * <br/>
     * [mol_count]\t[command] : [message]
     */
    @Override
    protected void log(Molecule mol, CalculatorLogger.Level level, String cmdParameters, String... msgs) {
        if (level.equals(level)) {
            StringBuilder logMessage = new StringBuilder();
            // With no molecule or no count property the prefix is empty, giving "-c 3 : bad input"
            // instead of "12\t-c 3 : bad input".
            if (mol != null) {
                final String molCount = MPropHandler.convertToString(mol.properties(), MOL_COUNT_KEY);
                if (molCount != null) {
                    logMessage.append(molCount).append("\t");
                }
            }
            // Every message gets its own line with the same prefix and command.
            for (int i = 0; i < msgs.length; i++) {
                output.println(logMessage.toString() + cmdParameters + " : " + msgs[i]);
            }
        }
    }
    
    @Override
    public void log(Molecule mol, String cmdParams, Throwable ex) {
        // Only ex.toString() is passed on, so no stack trace reaches the output.
        log(mol, CalculatorLogger.Level.ERROR, cmdParams, ex.toString());
    }
}
