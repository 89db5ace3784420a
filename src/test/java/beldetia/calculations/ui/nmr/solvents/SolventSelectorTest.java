package beldetia.calculations.ui.nmr.solvents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import beldetia.calculations.nmr.NMRCalculator;
import beldetia.calculations.nmr.NMRSpectrum;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class SolventSelectorTest {

    @Test
    void listsTheSolventsOfTheDictionary() {
        List names = NMRSolventDictionary.getSolventNames();
        assertEquals(Arrays.asList("Acetone-d6", "C6D6", "CD3CN", "CD3OD", "CDCl3", "DMSO-d6"), names);
        assertEquals(4, NMRSolventDictionary.getSolvent("CDCl3").getAtomCount());
        // every solvent passes the input check of both nuclei, so its peaks can be predicted
        for (Object name : names) {
            for (NMRSpectrum.Nucleus nucleus : NMRSpectrum.Nucleus.values()) {
                assertEquals(Collections.EMPTY_LIST, new NMRCalculator.Builder().setNucleus(nucleus).build()
                        .check(NMRSolventDictionary.getSolvent((String) name)), (String) name);
            }
        }
        // an even number of names, laid out in two columns; every one gets its check box
        SolventSelector selector = new SolventSelector();
        assertNotNull(selector.getComponent());
        selector.setSelectedSolvents(names);
        assertEquals(new HashSet(names), new HashSet(selector.getSelectedSolvents()));
        selector.setSelectedSolvents(Arrays.asList("CD3CN"));
        assertEquals(Arrays.asList("CD3CN"), selector.getSelectedSolvents());
    }
}
