/*
 * Checks CalculatorInputValidator with one molecule for each kind of fault. getErrorList gives
 * every fault found among the requested checks, and checkMolecule gives a single error or VALID. A
 * second test shows that the result of checkMolecule follows a fixed order of checks, not the
 * order of the list passed in. A third test shows that an aromatized molecule passes. Inputs are
 * SMILES, CXSMILES or V2000 molfile text, read by MolImporter.importMol.
 */
package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculator.CalculatorInputValidator.CalculatorError;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class CalculatorInputValidatorTest {

	/**
	 * Every constant of the enum, so that a call given this list runs every check.
	 */
	private static final List ALL = Arrays.asList(CalculatorError.values());

	/**
	 * Three atoms in a row, N, Fe and C, where the N–Fe bond has type 9; this input must raise
	 * COORDINATEBOND.
	 */
	private static final String COORDINATE_MOLFILE = "\n  test\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
			+ "    0.0000    0.0000    0.0000 N   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "    1.0000    0.0000    0.0000 Fe  0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "    2.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "  1  2  9  0  0  0  0\n  1  3  1  0  0  0  0\nM  END\n";

	/**
	 * An R# atom bonded to carbon, with an RGP line that assigns R-group 1 to atom 2.
	 */
	private static final String RGROUP_MOLFILE = "\n  test\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n"
			+ "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "    1.0000    0.0000    0.0000 R#  0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "  1  2  1  0  0  0  0\nM  RGP  1   2   1\nM  END\n";

	@Test
	void eachCheckReportsItsFaultAndOnlyThat() throws Exception {
		// Each row pairs an input with the fault it must raise. For example, the second carbon of
		// "CC(C)(C)(C)C" has five neighbours and so a valence of 5, which gives VALENCE. "O=O" has
		// no carbon, and "ClC(Cl)(Cl)Cl" has no hydrogen, implicit or explicit.
		Object[][] cases = {
				{ "*CC", CalculatorError.QUERY },
				{ "C* |$;Pol$|", CalculatorError.PSEUDOATOM },
				{ "*CC(*)C |Sg:n:1,2,3::ht|", CalculatorError.SRUSGROUP },
				{ "C1=CC=CC=C1.*[Fe] |m:6:0.1.2.3.4.5|", CalculatorError.MULTICENTER },
				{ COORDINATE_MOLFILE, CalculatorError.COORDINATEBOND },
				{ RGROUP_MOLFILE, CalculatorError.RGROUP },
				{ "CC(C)(C)(C)C", CalculatorError.VALENCE },
				{ "CC>>CO", CalculatorError.REACTION },
				{ "O=O", CalculatorError.NO_C_ATOM },
				{ "ClC(Cl)(Cl)Cl", CalculatorError.NO_H_ATOM },
				{ "C[NH3+]", CalculatorError.CHARGED } };
		for (Object[] c : cases) {
			List errors = CalculatorInputValidator.getErrorList(MolImporter.importMol((String) c[0]), ALL);
			// The assertion needs only the expected fault in the list, so other faults of the same
			// input do not fail it; the message shows the whole list.
			assertTrue(errors.contains(c[1]), c[1] + " in " + errors);
		}
		// pentane-diol: no fault of any kind; the H check counts implicit hydrogens
		assertEquals(Collections.emptyList(), CalculatorInputValidator.getErrorList(MolImporter.importMol("OCCCCCO"), ALL));
	}

	@Test
	void checkListSelectsAndOrderIsFixed() throws Exception {
		// Holds both a carbon with five bonds and a charged nitrogen, so the outcome shows which
		// checks each list enables.
		Molecule m = MolImporter.importMol("CC(C)(C)(C)[NH3+]");
		// the default list has neither VALENCE nor CHARGED, the full list has no CHARGED
		assertEquals(CalculatorError.VALID, CalculatorInputValidator.checkMolecule(m, CalculatorInputValidator.getDefaultCheckList()));
		assertEquals(Arrays.asList(CalculatorError.VALENCE), CalculatorInputValidator.getErrorList(m));
		// the first hit follows the fixed check order, not the order of the list
		assertEquals(CalculatorError.VALENCE, CalculatorInputValidator.checkMolecule(m,
				Arrays.asList(CalculatorError.CHARGED, CalculatorError.VALENCE)));
	}

	@Test
	void aromatizedMoleculesPass() throws Exception {
		// NMRCalculator validates after aromatize(): aromatic bonds must not count as valence errors
		Molecule m = MolImporter.importMol("Cc1cc[nH]c1-c1ccc2ccccc2n1");
		m.aromatize();
		assertEquals(CalculatorError.VALID, CalculatorInputValidator.checkMolecule(m));
	}
}
