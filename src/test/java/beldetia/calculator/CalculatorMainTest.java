/*
 * Runs CalculatorMain.main with stdout and stderr captured. It checks the command list, the help
 * text, one-line messages for a bad command, option or input, and a "No result" line for each
 * input. The second part drives CalculatorRunner directly with LabelBuilder and LabelCalculator,
 * whose @Command names two commands over the same builder class. Each command has its own preset
 * options, and the part checks that every input keeps its own result.
 */
package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class CalculatorMainTest {

	/** Runs the start and returns what it printed: [stdout, stderr]. */
	private static String[] run(String... args) {
		// The old streams are restored in the finally block, so a throwing main does not leave
		// later tests writing into these buffers.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			CalculatorMain.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString(), e.toString() };
	}

	@Test
	void listsCommandsAndPrintsHelpWithOptionsAndDefaults() {
		// With no arguments, the program lists the commands grouped by kind.
		assertTrue(run()[0].contains("NMR: nmr, cnmr, hnmr"));

		String help = run("nmr", "-h")[0];
		assertTrue(help.startsWith("NMR Calculator: nmr\n"), help);
		assertTrue(help.contains("[general options] [input files/strings] nmr [nmr options]"), help);
		// (?s) lets .* cross line breaks, and \\s+ accepts any column padding between the option,
		// its long form and its text.
		assertTrue(help.matches("(?s).*-h\\s+--help\\s+this help message.*"), help);
		assertTrue(help.matches("(?s).*-n\\s+--nucleus\\s+nucleus type\\s+\\[13C \\| 1H\\] \\(default: 13C\\).*"), help);
		assertTrue(help.matches("(?s).*-u\\s+--unit\\s+measurement unit\\s+\\[ppm \\| Hz\\] \\(default: ppm\\).*"), help);
		assertTrue(help.matches("(?s).*-c\\s+--coupled\\s+.*\\(default: true\\).*"), help);
		assertTrue(help.matches("(?s).*-r\\s+--frequency\\s+measurement frequency in MHz \\(default: 500\\).*"), help);
		assertTrue(help.matches("(?s).*-f\\s+--format\\s+.*\\(default: jcamp\\).*"), help);

		// cnmr fixes the nucleus and the coupling, so they are not its options
		String cnmr = run("cnmr", "--help")[0];
		assertTrue(cnmr.contains("--unit"), cnmr);
		assertFalse(cnmr.contains("--nucleus") || cnmr.contains("--coupled"), cnmr);
	}

	@Test
	void unknownCommandOptionOrInputGetsOneLine() {
		assertEquals("Unknown command: nosuchcommand", run("nosuchcommand", "CCO")[1].trim());
		assertEquals("Unknown option or missing value: --nosuch", run("nmr", "--nosuch", "CCO")[1].trim());
		// The input may come before the command; a trailing -r with no value counts as a missing
		// value.
		assertEquals("Unknown option or missing value: -r", run("CCO", "nmr", "-r")[1].trim());
		// The unreadable input is reported with the string exactly as given.
		assertEquals("Cannot read input: no/such/file.mol(", run("nmr", "no/such/file.mol(")[1].trim());
	}

	@Test
	void runStopsAtTheLicenceCheckForEachInput() {
		// Short and long options mixed: -u Hz, --coupled with no value, and -r 400.
		String[] r = run("CCO", "hnmr", "-u", "Hz", "--coupled", "-r", "400");
		assertEquals("", r[0]);
		// Nothing is printed on stdout; stderr gets one line for each input, counted from 1.
		assertEquals("No result for input 1", r[1].trim());
		assertEquals(List.of("No result for input 1", "No result for input 2"),
				run("CCO", "nmr", "--coupled=false", "-c=false", "c1ccccc1")[1].lines().toList());
	}

	/** A builder served by two commands; "labelfixed" sets its label, "labelplain" keeps the default. */
	static class LabelBuilder implements CalculatorBuilder {
		/**
		 * The field becomes the option --label, or -l; it stays "plain" unless an option or a
		 * command preset changes it.
		 */
		@Parameter(name = "label", shortName = "l")
		private String label = "plain";

		public String getLabel() {
			return label;
		}

		public LabelBuilder setLabel(String label) {
			this.label = label;
			return this;
		}

		public Calculator build() {
			return new LabelCalculator(label);
		}

		/**
		 * Ignores the logger and returns the builder itself for chaining.
		 */
		public CalculatorBuilder setLogger(CalculatorLogger logger) {
			return this;
		}
	}

	/** Gives the label and the atom count; throws for a molecule without atoms. */
	static class LabelCalculator implements Calculator<Molecule> {
		private final String label;

		LabelCalculator(String label) {
			this.label = label;
		}

		public CalculatorFormatter getFormatter() {
			return new CalculatorFormatter();
		}

		public List check(Molecule mol) {
			return Collections.emptyList();
		}

		/**
		 * Names, descriptions and options pair up by position: "labelplain" gets no preset, and
		 * "labelfixed" gets l=fixed, which sets label to "fixed".
		 */
		@Command(name = { "labelplain", "labelfixed" }, description = { "plain", "fixed" }, options = { "", "l=fixed" },
				example = "CCO", group = Command.Group.OTHER)
		public Object calculate(Molecule mol) {
			// An empty molecule throws, so that the test can see how the runner fills the slot of
			// a failing input.
			if (mol.getAtomCount() == 0) {
				throw new IllegalArgumentException("no atoms");
			}
			return label + " " + mol.getAtomCount();
		}
	}

	/**
	 * Turns the runner's formatted results into their strings, one for each input, in input order.
	 */
	private static List<String> results(CalculatorFormatter.FormattedResult[] r) {
		return java.util.Arrays.stream(r).map(CalculatorFormatter.FormattedResult::getResult).toList();
	}

	@Test
	void runnerKeepsEachInputsResultAndEachCommandsOptions() throws Exception {
		CalculatorRunner runner = new CalculatorRunner();
		Molecule ethanol = MolImporter.importMol("CCO"), methane = MolImporter.importMol("C");
		// "fixed 3": the preset label, and CCO has three atoms because implicit hydrogens are not
		// counted.
		assertEquals(List.of("fixed 3"), results(runner.runCommand("labelfixed", LabelBuilder.class, null, ethanol)));
		// the second command of the same builder class gets its own options, not the first one's
		assertEquals(List.of("plain 3", "", "plain 1"),
				results(runner.runCommand("labelplain", LabelBuilder.class, null, ethanol, new Molecule(), methane)));
	}
}
