package beldetia.calculations.nmr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.Geometry;
import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

class NMRCouplingConstantPredictorTest {

	// prepared as NMRCalculator does for 1H: explicit hydrogens (appended in atom order), then 3D
	private static Molecule prepared(String smiles) throws Exception {
		Molecule mol = MolImporter.importMol(smiles);
		Hydrogenize.convertImplicitHToExplicit(mol);
		assertTrue(Cleaner.clean(mol, 3, "c30"));
		return mol;
	}

	private static double coupling(double[][] j, int a, int b) {
		return a > b ? j[a - 1][b] : j[b - 1][a];
	}

	@Test
	void ethylVicinalCouplingIsTheRotamerMean() throws Exception {
		// chloroethane: H 3-5 on C0, H 6-7 on C1; measured 3J(H,H) about 7 Hz
		double[][] j = new NMRCouplingConstantPredictor().predict(prepared("CCCl"), NMRSpectrum.Nucleus.H1);
		assertEquals(7.0, coupling(j, 3, 6), 1.5);
		// every pair across the rotating bond gets the same mean
		assertEquals(coupling(j, 3, 6), coupling(j, 5, 7), 1e-9);
	}

	@Test
	void transCouplingAcrossADoubleBondIsLargerThanCis() throws Exception {
		// propene: H 3-4 on C0, H 5 on C1
		Molecule mol = prepared("C=CC");
		double[][] j = new NMRCouplingConstantPredictor().predict(mol, NMRSpectrum.Nucleus.H1);
		Geometry geo = new Geometry();
		geo.setMolecule(mol);
		int trans = Math.abs(geo.dihedral(3, 0, 1, 5)) > 90 ? 3 : 4;
		int cis = 7 - trans;
		assertTrue(coupling(j, trans, 5) > coupling(j, cis, 5), coupling(j, trans, 5) + " <= " + coupling(j, cis, 5));
	}

	@Test
	void orthoCouplingsOfAnAromaticRingAreEqual() throws Exception {
		// toluene: ring H 10-14 on C2-C6; the 3D clean gives a regular, planar ring
		double[][] j = new NMRCouplingConstantPredictor().predict(prepared("Cc1ccccc1"), NMRSpectrum.Nucleus.H1);
		for (int h = 11; h <= 13; h++) {
			assertEquals(coupling(j, 10, 11), coupling(j, h, h + 1), 0.5, "H" + h + "-H" + (h + 1));
		}
	}
}
