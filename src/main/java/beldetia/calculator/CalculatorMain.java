package beldetia.calculator;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Command line start of the calculators, as the usage line of
 * {@link CalculatorRunner#getHelpText(Class, String)} describes:
 * <tt>[input files/strings] command [command options] [input files/strings]</tt>.
 * With no command it lists the command groups; <tt>-h</tt> after a command prints its help.
 */
public class CalculatorMain {

	public static void main(String[] args) {
		Map commands = CalculatorRunner.getAllCommands();
		int cmdIdx = -1;
		for (int i = 0; i < args.length && cmdIdx < 0; i++) {
			if (commands.containsKey(args[i])) {
				cmdIdx = i;
			}
		}
		if (cmdIdx < 0) {
			for (int i = 0; i < args.length; i++) {
				if (!args[i].startsWith("-") && readInput(args[i]) == null) {
					System.err.println("Unknown command: " + args[i]);
					return;
				}
			}
			System.out.println("Command groups:");
			Map groups = CalculatorRunner.getCommandGroups();
			for (Iterator it = groups.keySet().iterator(); it.hasNext();) {
				Object group = it.next();
				System.out.println(group + ": " + String.join(", ", (List) groups.get(group)));
			}
			return;
		}
		String command = args[cmdIdx];
		Class builderClass = (Class) commands.get(command);
		CalculatorRunner.CalculatorParameter[] params = CalculatorRunner.getAllParameter(builderClass, command);
		CalculatorRunner runner = new CalculatorRunner();
		List<String> inputs = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (i == cmdIdx) {
				continue;
			}
			String arg = args[i];
			if (i > cmdIdx && (arg.equals("-h") || arg.equals("--help"))) {
				System.out.print(CalculatorRunner.getHelpText(builderClass, command));
				return;
			}
			if (i > cmdIdx && arg.startsWith("-")) {
				CalculatorRunner.CalculatorParameter param = null;
				// a boolean option is one token: "--name", or "--name=value" as in "--coupled=false"
				String[] nameValue = arg.split("=", 2);
				for (int j = 0; j < params.length; j++) {
					if (nameValue[0].equals("--" + params[j].getName()) || nameValue[0].equals("-" + params[j].getShortname())) {
						param = params[j];
					}
				}
				if (param == null || (param.getParameterCount() == 2 && (nameValue.length > 1 || i + 1 >= args.length))) {
					System.err.println("Unknown option or missing value: " + arg);
					return;
				}
				runner.setParameter(param.getName(), param.getParameterCount() == 2 ? args[++i]
						: nameValue.length > 1 ? nameValue[1] : "true");
				continue;
			}
			inputs.add(arg);
		}
		List<Molecule> mols = new ArrayList<Molecule>();
		for (String input : inputs) {
			List<Molecule> read = readInput(input);
			if (read == null) {
				System.err.println("Cannot read input: " + input);
				return;
			}
			mols.addAll(read);
		}
		// one run per molecule: a run failing outside the calculation gives one empty result for all its inputs
		for (int i = 0; i < mols.size(); i++) {
			CalculatorFormatter.FormattedResult[] results = runner.runCommand(command, builderClass, null, mols.get(i));
			String result = results == null || results[0] == null ? "" : results[0].getResult();
			if (result.length() == 0) {
				System.err.println("No result for input " + (i + 1));
			} else {
				// a formatted record (e.g. SD) may already end with its line break
				System.out.print(result.endsWith("\n") ? result : result + "\n");
			}
		}
	}

	/**
	 * Reads every molecule of a file, or the argument itself as a molecule (e.g. SMILES);
	 * null when neither works.
	 */
	private static List<Molecule> readInput(String input) {
		List<Molecule> mols = new ArrayList<Molecule>();
		try {
			if (new File(input).isFile()) {
				InputStream in = new FileInputStream(input);
				try {
					MolImporter importer = new MolImporter(in);
					Molecule mol;
					while ((mol = importer.read()) != null) {
						mols.add(mol);
					}
				} finally {
					in.close();
				}
			} else {
				mols.add(MolImporter.importMol(input));
			}
		} catch (Exception e) {
			return null;
		}
		return mols.isEmpty() ? null : mols;
	}
}
