/*
 * Checks NMRSpectrum's summed line function and its frequency handling. The first test places
 * maxima at the multiplet shifts, with heights scaled to the number of active nuclei. The second
 * shows that setFrequency rescales ppm widths and couplings but Hz domains.
 */
package beldetia.calculations.nmr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import org.junit.jupiter.api.Test;

class NMRSpectrumTest {

    @Test
    void functionHasItsMaximaAtTheMultipletShifts() throws Exception {
        NMRSpectrum spectrum = new NMRSpectrum(MolImporter.importMol("CCO"), NMRSpectrum.Nucleus.C13);
        spectrum.setUnit(NMRSpectrum.Unit.ppm);
        spectrum.setFrequency(100);
        spectrum.setHalfWidth(0.02);
        // Three nuclei in two multiplets: atom 0 at 58 ppm and atoms 1 and 2 at 18 ppm.
        spectrum.setNumberOfNMRActiveNuclei(3);
        double[] shifts = {58.0, 18.0};
        Multiplet[] multiplets = new Multiplet[2];
        for (int i = 0; i < 2; i++) {
            multiplets[i] = new Multiplet(false);
            multiplets[i].addAtom(i);
            if (i == 1) {
                multiplets[i].addAtom(2);
            }
            multiplets[i].setShift(shifts[i]);
            multiplets[i].setHalfWidth(0.02);
            multiplets[i].generateMultiplet();
        }
        spectrum.setMultiplets(multiplets);
        spectrum.setDomainMin(0);
        spectrum.setDomainMax(70);
        // Called last, after the multiplets, the nucleus count and the domain are set; the height
        // checks below rely on it.
        spectrum.computeFunctionScale();

        // The maxima come back in ascending order, not in the order of the multiplets.
        assertArrayEquals(new double[]{18.0, 58.0}, spectrum.getLocalMaximumPlaces(), 0);
        for (double shift : shifts) {
            double top = spectrum.getValueAt(shift);
            assertTrue(top > spectrum.getValueAt(shift - 0.005) && top > spectrum.getValueAt(shift + 0.005));
        }
        // The tallest line (two atoms) is scaled to the number of nuclei, the other to half of it.
        assertEquals(3.0, spectrum.getValueAt(18.0), 0.01);
        assertEquals(1.5, spectrum.getValueAt(58.0), 0.01);
    }

    @Test
    void firstFrequencyIsOnlyRecordedAndLaterOnesConvert() throws Exception {
        NMRSpectrum ppm = new NMRSpectrum(MolImporter.importMol("CCO"), NMRSpectrum.Nucleus.C13);
        ppm.setUnit(NMRSpectrum.Unit.ppm);
        ppm.setHalfWidth(0.02);
        ppm.setCouplingConstants(new double[][]{{0.07}});
        // The first setFrequency only records 100 MHz; half-width and couplings stay as given.
        ppm.setFrequency(100);
        assertEquals(0.02, ppm.getHalfWidth(), 0);
        assertEquals(0.07, ppm.getCouplingConstants()[0][0], 0);
        // Doubling the frequency halves the ppm values: 0.02 * 100 / 200 = 0.01 and 0.07 * 100 /
        // 200 = 0.035.
        ppm.setFrequency(200);
        assertEquals(0.01, ppm.getHalfWidth(), 1e-15);
        assertEquals(0.035, ppm.getCouplingConstants()[0][0], 1e-15);

        NMRSpectrum hz = new NMRSpectrum(MolImporter.importMol("CCO"), NMRSpectrum.Nucleus.C13);
        hz.setUnit(NMRSpectrum.Unit.Hz);
        hz.setDomainMin(-1000);
        hz.setDomainMax(7000);
        hz.setFrequency(100);
        // The domain set in Hz before the first frequency is left unchanged.
        assertEquals(-1000, hz.getDomainMin(), 0);
        assertEquals(7000, hz.getDomainMax(), 0);
        hz.setFrequency(200);
        // In Hz the domain grows with the frequency instead: 7000 * 200 / 100 = 14000.
        assertEquals(14000, hz.getDomainMax(), 0);
    }
}
