package beldetia.calculator;

import beldetia.formats.MolExporter;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * A class to redirect log data of <code>Calculator</code>s
 * to the appropriate <code>OutputStream</code>. The <code>Level</code> of the logging and the
 * format of the log file can be set by the user. Log entries are written as copies of the
 * <code>Molecule</code> argument with the log messages stored as properties. The command line
 * parameters can be also logged into properties of the output format.
 */
public class CalculatorLogger {

	/**
	 * One fraction digit for logged times: 1.26 gives "1.3".
	 */
	private static final NumberFormat numberFormat = new DecimalFormat("0.0");
	
	/**
	 * Lower values are more severe. An entry is written when its value is at most the configured
	 * level's. With ERROR (10) set, ERROR and TIME (-2) entries pass and WARNING (20) is dropped.
	 * TIME passes at every level, so time entries are gated by timeLogging instead.
	 */
	public enum Level {
		WARNING(20), 
		ERROR(10), 
		TIME(-2), 
		OFF(0);
		
		int value;
		
		Level(int val) {
			value = val;
		}
		
		int getValue() {
			return value;
		}
	}
	
	private static final String COMMAND_PROPERTY = "Command";
	
	private MolExporter exporter;
	protected String cmdParameters;
	private double timeLimit = 0.0d;
	private String logFile;	
	private String exporterOptions;
	private Level logLevel = Level.ERROR;
	private static final String DEFAULT_OPTIONS = ":-T_MOLCOUNT:TIME:WARNING:ERROR";
	private boolean timeLogging = false;
	
	
	/**
	 * Default constructor. Redirects the log to the error output using SDF format. 
	 */
	public CalculatorLogger() {
	    this(System.err, "sdf:-a");
	}
	
	public CalculatorLogger(String exporterOptions) {
	    this(System.err, exporterOptions);
	}
	
	/**
	 * Initializes the class with the file to write and the format of the file.
	 * 
	 * @param logfile The name of the log file.
	 * @param exporterOptions The exporter options <code>String</code> containing the type and the options of the exporter.
	 * <pre> E.g.: sdf:-a-z-T_MOLCOUNT:TIME:WARNING:ERROR </pre>
	 */
	public CalculatorLogger(String logfile, String exporterOptions) {
		// The file is opened by getExporter on the first write, not here.
		this.logFile = logfile;
		String options = exporterOptions;
		// Appended only when the options end with the bare format name: "smiles" gets the property
		// options, "smiles:-a" is left unchanged.
		if(options.endsWith("smiles") || options.endsWith("smarts")) {
            options = options + DEFAULT_OPTIONS;
        }
		this.exporterOptions = options;
	}
	
	public CalculatorLogger(OutputStream out, String exporterOptions) {
		String options = exporterOptions;
		if(options.endsWith("smiles") || options.endsWith("smarts")) {
        	options = exporterOptions + DEFAULT_OPTIONS;
        }
		// Unlike the file constructor, this one creates the exporter immediately.
		exporter = createExporter(out, options);
	}
	
	/**
	 * Sets the log level of <code>Calculator</code>s with <code>Level</code> names.
	 * @param logLevel <code>String</code> parameter containing the <code>Level</code> name.
	 * @see Level
	 */
	public void setLogLevel(String logLevel) {
	    // Names match case-insensitively; an unknown name leaves the current level unchanged.
	    for (Level l : Level.values()) {
            if (logLevel.equalsIgnoreCase(l.toString())) {
                this.logLevel = l;
                return;
            }
        }
	     
	}
	
	/**
	 * Sets the log level of <code>Calculator</code>s.
	 * @param logLevel choosing the <code>Level</code> of logging.
	 * @see Level
	 */
	public void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;
	}
	
	/**
	 * Sets the command line parameters that will be set as properties of the logged 
	 * <code>Molecule</code>s. 
	 * @param args The command line parameters.
	 */
	public void setCommandLineParameters(String[] args) {
		// Arguments are joined with single spaces. An empty array gives an empty, non-null value,
		// so the Command property is still set.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			sb.append(args[i]);
			if (i < args.length - 1) {
				sb.append(" ");
			}
		}
		
		cmdParameters = sb.toString();
	}
		
	/**
	 * <p>Writes log with WARNING log level .</p> 
	 * <p>The structure of the log can be seen below:</p>
	 * <li> The molecule structure.
	 * <li> The properties of the molecule: 	
	 * 		<ul>WARNING: CALCULATOR NAME : WARNING MESSAGE </ul>
	 * 		<ul>WARNING1: CALCULATOR NAME : WARNING MESSAGE 2 </ul>
	 * 		<ul>Command: COMMAND LINE PARAMETERS </ul>
	 * @param molecule
	 * @param calculatorName
	 * @param warnings
	 */
	public void log(Molecule molecule, String calculatorName, String... warnings) {
		String[] newWarnings = new String[warnings.length];
		for (int i = 0; i < warnings.length; i++) {
			newWarnings[i] = calculatorName + " : " + warnings[i];
		}
		log(molecule, Level.WARNING, calculatorName, newWarnings);
	}
	
	public void log(Molecule molecule, String calculatorName, Throwable t) {
		StringWriter sw = new StringWriter();
		// Plugin and calculator failures are logged as a one-line message; any other throwable
		// gets its full stack trace.
		if (t instanceof PluginException || t instanceof CalculatorException) {
			sw.append(calculatorName + ": " + t.getMessage());
		}
		else {
			t.printStackTrace(new PrintWriter(sw));	
		}
		
		log(molecule, Level.ERROR, calculatorName, sw.toString());
	}
	
	/**
	 * Logs the <code>Molecule</code> with TIME log level. 
	 * <p>The structure of the log can be seen below:</p>
	 * <li>The molecule structure.
	 * <li>The properties of the molecule: 	
	 * 		<ul>TIME: the calculation time </ul>
	 * 		<ul>Command: COMMAND LINE PARAMETERS </ul>
	 * @param molecule
	 * @param calculatorName
	 * @param time
	 */
	public void log(Molecule molecule, String calculatorName, double time) {
		// Logged only when time logging is on, the time reaches the limit and the limit is not
		// negative. The default limit of 0 logs every time.
		if(time >= timeLimit && timeLimit >= 0 && timeLogging) {
			log(molecule, Level.TIME, calculatorName,  numberFormat.format(time));
		}
	}
	
	
	protected void log(Molecule molecule, Level level, String calculatorName, String... args) {
        // Properties go on a copy, so the caller's molecule is left unchanged.
        Molecule mol = molecule.cloneMoleculeWithDocument();
        if (level.getValue() > logLevel.getValue()) {
            return;
        }
        if (cmdParameters != null) {
            mol.setProperty(COMMAND_PROPERTY, cmdParameters);
        }
        for (int i = 0; i < args.length; i++) {
            // Property names are the level name, then the level name plus index: WARNING,
            // WARNING1, WARNING2.
            mol.setProperty(getPropertyName(level, i), args[i]);
        }
        
        try {
            // Flushed after each entry so the log can be read before close. Export errors are
            // printed, not thrown; without an exporter nothing is written.
            MolExporter exp = getExporter();
            if (exp != null) {
                exp.write(mol);
                exp.flush();
            }
        } catch (MolExportException e) {
            System.err.println(e.getMessage());
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
	}
	
	public void close() {
	    if (exporter != null) {
            try {
                // close mode depends on whether the logger opened a log file
                exporter.close(logFile == null? 2: 1);
            } catch (MolExportException e) {
               System.err.println(e.getMessage());
            } catch (IOException e) {
                System.err.println(e.getMessage());
            }
        }	    
	}
	
	protected String getPropertyName(Level level, int n) {
	    return n > 0 ? level.toString() + n : level.toString();
	}
	
	public void setTimeLimit(double timeLimit) {
		// Setting a limit also switches time logging on.
		setTimeLogging(true);
		this.timeLimit = timeLimit;
	}
	
	public void setTimeLogging(boolean timeLogging) {
		this.timeLogging = timeLogging;
	}
	
	public boolean isTimeLoggingOn() {
		return timeLogging;
	}
	
	private MolExporter getExporter() {
	    // The stream constructor keeps no options: when its exporter failed, the logger has none.
	    if(exporter == null && exporterOptions != null) {
	    	try {
	    		// Without a log file the exporter writes to standard error.
	    		if (logFile == null) {
	    		    exporter = createExporter(System.err, exporterOptions);
	    		} else {
	    			OutputStream out = new FileOutputStream(logFile);
	    			exporter = createExporter(out, exporterOptions);
	    			if (exporter == null) {
	    				out.close();
	    			}
	    		}
	    	} catch (IOException e1) {
	    		System.err.println(e1.getMessage());
	    	}
	    }
	    return exporter;
	    
	}
	
    private static MolExporter createExporter(OutputStream out, String exporterOptions) {
        try {
            return new MolExporter(out, exporterOptions);
        } catch (MolExportException e) {
            System.err.println(e.getMessage());
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
        return null;
    }
	
}
