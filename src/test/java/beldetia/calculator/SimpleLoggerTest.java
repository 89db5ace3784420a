/*
 * Writes warnings and an exception through SimpleLogger to a text file and checks each line. Each
 * warning gets a line of its own. A molecule's _MOLCOUNT value comes first as a tab-separated
 * prefix. A molecule without that property gets no prefix.
 */
package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleLoggerTest {

	@TempDir
	Path dir;

	@Test
	void linesWithMolCountPrefix() throws Exception {
		Path file = dir.resolve("log.txt");
		SimpleLogger log = new SimpleLogger(file.toString());
		Molecule counted = MolImporter.importMol("CCO");
		counted.setProperty("_MOLCOUNT", "7");
		log.log(counted, "nmr", "w1", "w2");
		log.log(counted, "nmr", new IllegalStateException("boom"));
		log.log(MolImporter.importMol("CC"), "nmr", "plain");
		// Warning lines hold the command twice, as in "nmr : nmr : w1", while the exception line
		// holds it once, followed by the exception's toString.
		assertEquals(Arrays.asList("7\tnmr : nmr : w1", "7\tnmr : nmr : w2",
				"7\tnmr : java.lang.IllegalStateException: boom", "nmr : nmr : plain"), Files.readAllLines(file));
	}
}
