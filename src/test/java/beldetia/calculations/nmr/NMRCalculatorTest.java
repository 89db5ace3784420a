/*
 * Checks that NMRCalculator.check reports the error that fits each nucleus and that calculate
 * still stops at the licence.
 */
package beldetia.calculations.nmr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.calculator.CalculatorInputValidator.CalculatorError;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class NMRCalculatorTest {

    @Test
    void checkGivesTheValidationErrorsAndCalculateStopsAtTheLicence() throws Exception {
        NMRCalculator carbon = new NMRCalculator.Builder().build();
        NMRCalculator proton = new NMRCalculator.Builder().setNucleus(NMRSpectrum.Nucleus.H1).build();
        assertEquals(Collections.emptyList(), carbon.check(MolImporter.importMol("CCO")));
        // Water has no carbon for the 13C calculator, and carbon tetrachloride has no hydrogen for
        // the 1H one; ethanol passes with an empty list.
        assertEquals(Arrays.asList(CalculatorError.NO_C_ATOM), carbon.check(MolImporter.importMol("O")));
        assertEquals(Arrays.asList(CalculatorError.NO_H_ATOM), proton.check(MolImporter.importMol("ClC(Cl)(Cl)Cl")));
        // Passing check is not enough: calculate throws LicenseException here, so the other tests
        // build predictions from the parts directly.
        assertThrows(LicenseException.class, () -> proton.calculate(MolImporter.importMol("CCO")));
    }
}
