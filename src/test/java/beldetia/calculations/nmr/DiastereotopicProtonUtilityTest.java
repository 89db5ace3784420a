package beldetia.calculations.nmr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import java.util.List;
import org.junit.jupiter.api.Test;

class DiastereotopicProtonUtilityTest {

    @Test
    void onlyACH2BesideAStereocentreHasDiastereotopicProtons() throws Exception {
        // 2-butanol: the CH2 (atom 3) sits beside the stereocentre C2
        Molecule butanol = MolImporter.importMol("CC(O)CC");
        assertEquals(List.of(3), DiastereotopicProtonUtility.getDiastereotopProtonPairs(butanol));
        // the labelling works on clones: the caller's molecule keeps its implicit hydrogens
        assertEquals(5, butanol.getAtomCount());
        // ethanol has no stereocentre: its CH2 protons are only enantiotopic
        assertEquals(List.of(), DiastereotopicProtonUtility.getDiastereotopProtonPairs(MolImporter.importMol("CCO")));
    }
}
