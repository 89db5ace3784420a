/*
 * Checks Multiplet line generation from coupling constants given in ppm: the integer intensity
 * pattern, the line positions, the intensity per line and the multiplicity label.
 */
package beldetia.calculations.nmr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MultipletTest {

    @Test
    void twoEqualCouplingsGiveTriplet() {
        Multiplet m = new Multiplet(true);
        m.addAtom(0);
        m.setShift(2.0);
        m.setHalfWidth(0.002);
        // One row per added atom, indexed by atom: atom 0 couples 0.014 ppm to atoms 1 and 2,
        // which splits 2.0 into 1.986, 2.0 and 2.014 with intensities 0.25, 0.5 and 0.25.
        m.addCouplingConstants(new double[]{0.0, 0.014, 0.014});
        m.generateMultiplet();
        assertArrayEquals(new int[]{1, 2, 1}, m.getIntesityPattern());
        assertArrayEquals(new double[]{1.986, 2.0, 2.014}, m.getLocalMaximumPlaces(), 1e-12);
        assertEquals(0.5, m.getIntensity(1), 1e-12);
        assertEquals("t", m.toString());
        assertArrayEquals(new int[]{3}, m.getMultiplicities(0));
    }

    @Test
    void linesAtTheSamePositionAddTheirIntensities() {
        // Atom 0 is a triplet, atom 1 a singlet on the triplet's centre.
        Multiplet m = new Multiplet(true);
        m.addAtom(0);
        m.addAtom(1);
        m.setShift(2.0);
        m.setHalfWidth(0.002);
        m.addCouplingConstants(new double[]{0.0, 0.0, 0.014, 0.014});
        m.addCouplingConstants(new double[]{0.0, 0.0, 0.0, 0.0});
        m.generateMultiplet();
        assertArrayEquals(new double[]{1.986, 2.0, 2.014}, m.getLocalMaximumPlaces(), 1e-12);
        // The singlet's intensity 1 falls on the triplet's centre line of 0.5, giving 0.25, 1.5,
        // 0.25, which is the pattern 1:6:1.
        assertEquals(1.5, m.getIntensity(1), 1e-12);
        assertArrayEquals(new int[]{1, 6, 1}, m.getIntesityPattern());
    }
}
