package beldetia.calculations.nmr.hose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.nmr.MoleculeWithFocusAtom;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class HoseShiftPredictorTest {

    private static List<String> sortedCodes(String smiles) throws Exception {
        Molecule mol = MolImporter.importMol(smiles);
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            codes.add(HoseShiftPredictor.getHoseCodes(new MoleculeWithFocusAtom(mol, i), HoseShiftPredictor.MAX_RADIUS)[HoseShiftPredictor.MAX_RADIUS]);
        }
        Collections.sort(codes);
        return codes;
    }

    @Test
    void symmetricAtomsGetTheSameCodeWhateverTheAtomOrder() throws Exception {
        // 3-pentanol: the two CH2 and the two CH3 are symmetric.
        Molecule mol = MolImporter.importMol("CCC(O)CC");
        String[] c2 = HoseShiftPredictor.getHoseCodes(new MoleculeWithFocusAtom(mol, 1), 3);
        String[] c4 = HoseShiftPredictor.getHoseCodes(new MoleculeWithFocusAtom(mol, 4), 3);
        assertEquals(Arrays.asList(c2), Arrays.asList(c4));
        assertTrue(Arrays.asList("C(CC/,CO/C,)", "C(CC/CO,/C,)").contains(c2[3]), c2[3]);
        assertNotEquals(c2[3], HoseShiftPredictor.getHoseCodes(new MoleculeWithFocusAtom(mol, 0), 3)[3]);
        assertEquals(sortedCodes("CCC(O)CC"), sortedCodes("OC(CC)CC"));
        // 2-methylbutan-1-ol: the branches of the CH differ only further out.
        List<String> codes = sortedCodes("CC(CO)CC");
        assertEquals(codes, sortedCodes("OCC(CC)C"));
        assertEquals(codes, sortedCodes("C(C(C)CC)O"));
    }

    @Test
    void canonicalLabelsCountImplicitHydrogens() throws Exception {
        // propene: the CH2 and the CH3 differ only in their hydrogens; atom 0 is one, then the other
        Molecule ch2First = MolImporter.importMol("C=CC");
        Molecule ch3First = MolImporter.importMol("CC=C");
        new CanonicalLabeler().canonLabel(ch2First);
        new CanonicalLabeler().canonLabel(ch3First);
        assertEquals(ch2First.getAtom(2).getProperty("CanonicalLable"), ch3First.getAtom(0).getProperty("CanonicalLable"));
        assertEquals(ch2First.getAtom(0).getProperty("CanonicalLable"), ch3First.getAtom(2).getProperty("CanonicalLable"));
    }

    @Test
    void ringClosuresKeepRingsApartFromChains() throws Exception {
        // cyclopentane closes its ring between two atoms of sphere 2; pentane's middle carbon has
        // the same atoms sphere by sphere but no ring
        String ring = HoseShiftPredictor.getHoseCodes(new MoleculeWithFocusAtom(MolImporter.importMol("C1CCCC1"), 0), 3)[3];
        String chain = HoseShiftPredictor.getHoseCodes(new MoleculeWithFocusAtom(MolImporter.importMol("CCCCC"), 2), 3)[3];
        assertEquals(chain, ring.replace("&", ""));
        assertNotEquals(chain, ring);
    }

    @Test
    void dataLinesAreFoundThroughTheIndex() {
        // Test data of radius 9 (never looked up by the predictor); "Aa" and "BB" share a hash.
        assertEquals(Arrays.asList(1.5), HoseCodeDataHolder.getShifts(NMRSpectrum.Nucleus.C13, 9, "C(O)", HoseShiftPredictor.HoseMode.SHIFT_MODE));
        assertEquals(Arrays.asList(2.0, 3.0), HoseCodeDataHolder.getShifts(NMRSpectrum.Nucleus.C13, 9, "Aa", HoseShiftPredictor.HoseMode.SHIFT_MODE));
        assertEquals(Arrays.asList(4.0), HoseCodeDataHolder.getShifts(NMRSpectrum.Nucleus.C13, 9, "BB", HoseShiftPredictor.HoseMode.SHIFT_MODE));
        assertNull(HoseCodeDataHolder.getShifts(NMRSpectrum.Nucleus.C13, 9, "C(N)", HoseShiftPredictor.HoseMode.SHIFT_MODE));
    }
}
