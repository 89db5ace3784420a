package beldetia.calculations.ui.dipole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

class DipolePredictionTest {

  @Test
  void polarMoleculeHasADipoleSymmetricOneNone() throws Exception {
    // chloromethane: 1.87 D measured; Gasteiger-Marsili charges give somewhat less
    Molecule mol = MolImporter.importMol("CCl");
    double polar = DipolePrediction.calculate(mol);
    assertTrue(polar > 1.0 && polar < 2.5, "chloromethane " + polar);
    // the sketch's molecule keeps its atoms: hydrogens and 3D coordinates go to a copy
    assertEquals(2, mol.getAtomCount());
    // carbon tetrachloride: the four bond dipoles cancel
    assertEquals(0, DipolePrediction.calculate(MolImporter.importMol("ClC(Cl)(Cl)Cl")), 0.2);
  }
}
