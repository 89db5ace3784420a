/*
 * Checks Util's parsing of stored spectrum strings and its moving of proton shifts from heavy
 * atoms to their hydrogens before prediction.
 */
package beldetia.calculations.nmr.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.Shift;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void parsesSpectrumString() {
        // Entries end in "|", and each reads as shift;second field;atom index, so the trailing "|"
        // adds no third entry.
        Shift[] shifts = Util.parse13CNMRSpectrum("89.33623;0.0;36|124.434;0.0;27|");
        assertEquals(2, shifts.length);
        assertEquals(36, shifts[0].getAtomIndex());
        assertEquals(89.33623, shifts[0].getShift(), 0);
        assertEquals(27, shifts[1].getAtomIndex());
        assertEquals(124.434, shifts[1].getShift(), 0);
        // A null string gives an empty array, not an exception.
        assertEquals(0, Util.parse13CNMRSpectrum(null).length);
    }

    @Test
    void protonShiftOnHeavyAtomMovesToItsHydrogen() throws Exception {
        Molecule mol = MolImporter.importMol("CC=O");
        Shift[] shifts = Util.parse13CNMRSpectrum("9.8;0.0;1|2.2;0.0;0|");
        // The shifts were given on the heavy atoms 1 and 0; for H1 they move to hydrogens bonded
        // to those atoms.
        Util.prepareForPrediction(NMRSpectrum.Nucleus.H1, mol, shifts);
        for (int i = 0; i < 2; i++) {
            assertEquals(1, mol.getAtom(shifts[i].getAtomIndex()).getAtno());
            // Shift i was on atom 1 - i, so its new hydrogen's first ligand must be that atom.
            assertEquals(mol.getAtom(1 - i), mol.getAtom(shifts[i].getAtomIndex()).getLigand(0));
        }
    }
}
