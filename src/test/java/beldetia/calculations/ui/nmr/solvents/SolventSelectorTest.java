package beldetia.calculations.ui.nmr.solvents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class SolventSelectorTest {

    @Test
    void listsTheSolventsOfTheDictionary() {
        List names = NMRSolventDictionary.getSolventNames();
        assertEquals(Arrays.asList("Acetone-d6", "C6D6", "CD3OD", "CDCl3", "D2O", "DMSO-d6"), names);
        assertEquals(4, NMRSolventDictionary.getSolvent("CDCl3").getAtomCount());
        // an even number of names, laid out in two columns; every one gets its check box
        SolventSelector selector = new SolventSelector();
        assertNotNull(selector.getComponent());
        selector.setSelectedSolvents(names);
        assertEquals(new HashSet(names), new HashSet(selector.getSelectedSolvents()));
        selector.setSelectedSolvents(Arrays.asList("D2O"));
        assertEquals(Arrays.asList("D2O"), selector.getSelectedSolvents());
    }
}
