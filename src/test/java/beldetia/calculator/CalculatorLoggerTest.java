/*
 * Writes log entries through CalculatorLogger and reads them back, to a file in one test and to a
 * stream in another. Each entry that is kept is written as the molecule in the chosen format, with
 * property fields for the command line, warnings, errors or time. Warnings below the log level are
 * dropped, and time entries need time logging. Closing the logger leaves a passed stream open. An
 * unopenable file or an unknown format is reported on stderr, and nothing is written.
 */
package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalculatorLoggerTest {

	@TempDir
	Path dir;

	/**
	 * Gives the property as a string, or null when it is not set, as the assertNull checks rely
	 * on.
	 */
	private static String prop(Molecule m, String key) {
		return MPropHandler.convertToString(m.properties(), key);
	}

	@Test
	void sdfLogFileReadBack() throws Exception {
		File file = dir.resolve("log.sdf").toFile();
		CalculatorLogger log = new CalculatorLogger(file.getPath(), "sdf");
		// At level "warning", warnings are written as well as errors.
		log.setLogLevel("warning");
		log.setCommandLineParameters(new String[] { "cnmr", "-u", "ppm" });
		log.setTimeLogging(true);
		Molecule mol = MolImporter.importMol("CCO");
		// Two warnings in one call share one record, under the keys WARNING and WARNING1.
		log.log(mol, "nmr", "first", "second");
		log.log(mol, "nmr", new CalculatorException("no carbon"));
		// With time logging on, the time 1.26 is written as "1.3".
		log.log(mol, "nmr", 1.26);
		log.close();
		// The Command property written into the log does not appear on the molecule that was
		// passed in.
		assertNull(prop(mol, "Command"));

		try (InputStream in = new FileInputStream(file)) {
			MolImporter imp = new MolImporter(in);
			Molecule w = imp.read();
			assertEquals(3, w.getAtomCount());
			assertEquals("cnmr -u ppm", prop(w, "Command"));
			assertEquals("nmr : first", prop(w, "WARNING"));
			assertEquals("nmr : second", prop(w, "WARNING1"));
			Molecule e = imp.read();
			assertEquals("nmr: no carbon", prop(e, "ERROR"));
			assertNull(prop(e, "WARNING"));
			assertEquals("1.3", prop(imp.read(), "TIME"));
			// One record each for the warnings, the error and the time, then null at the end of
			// the file.
			assertNull(imp.read());
		}
	}

	@Test
	void levelFilterAndStreamLeftOpen() throws Exception {
		// A one-element array lets the anonymous subclass record whether close was called.
		boolean[] closed = { false };
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		CalculatorLogger log = new CalculatorLogger(out, "smiles");
		Molecule mol = MolImporter.importMol("CCO");
		// Appears in the SMILES output as the first property column, right after the structure.
		mol.setProperty("_MOLCOUNT", "4");
		// the default level ERROR drops warnings; time entries need time logging
		log.log(mol, "nmr", "dropped");
		log.log(mol, "nmr", 2.0);
		log.log(mol, "nmr", new IllegalStateException("boom"));
		log.close();
		// smiles gets the property columns _MOLCOUNT, TIME, WARNING, ERROR: one line per entry
		String[] lines = out.toString("UTF-8").split("\n");
		assertEquals(1, lines.length);
		// Only the error survives: "CCO", the count 4, empty TIME and WARNING fields, then the
		// exception's toString as ERROR.
		assertTrue(lines[0].startsWith("CCO\t4\t\t\tjava.lang.IllegalStateException: boom"), lines[0]);
		assertFalse(closed[0]);
	}

	@Test
	void unopenableFileOrUnknownFormatIsPrintedAndNothingWritten() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		File file = dir.resolve("log.txt").toFile();
		// Everything the loggers print goes into this buffer until the finally block restores the
		// old stderr.
		System.setErr(new PrintStream(printed, true));
		try {
			Molecule mol = MolImporter.importMol("CCO");
			// Three failing targets: a file in a directory that does not exist, a file with an
			// unknown format, and a stream with an unknown format.
			CalculatorLogger[] logs = { new CalculatorLogger(dir.resolve("no/such/dir/log.sdf").toString(), "sdf"),
					new CalculatorLogger(file.getPath(), "nosuchformat"), new CalculatorLogger(out, "nosuchformat") };
			for (CalculatorLogger log : logs) {
				log.log(mol, "nmr", new CalculatorException("no carbon"));
				log.close();
			}
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("log.sdf"), printed.toString());
		assertTrue(printed.toString().contains("Unknown molecule format: nosuchformat"), printed.toString());
		// File.length gives 0 for a file that is empty and also for one that was never created, so
		// both outcomes pass.
		assertEquals(0, file.length());
		assertEquals(0, out.size());
	}
}
