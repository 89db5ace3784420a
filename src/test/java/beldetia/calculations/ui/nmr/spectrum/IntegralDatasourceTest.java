package beldetia.calculations.ui.nmr.spectrum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;

import org.junit.jupiter.api.Test;

class IntegralDatasourceTest {

  private static double rise(IntegralDatasource integral, double from, double to) {
    return integral.getValueAt(from) - integral.getValueAt(to);
  }

  @Test
  void risesByEachMultipletsAtomCount() {
    final NMRSpectrum spectrum = TestSpectra.spectrum(new double[] {2.0, 7.0}, new int[] {1, 2});
    final IntegralDatasource integral = new IntegralDatasource(spectrum);
    final Multiplet one = spectrum.getMultiplets()[0];
    final Multiplet two = spectrum.getMultiplets()[1];

    final double rise2 = rise(integral, two.getDomainMin(), two.getDomainMax());
    // The largest step spans 80 % of the spectrum's range.
    assertEquals(0.8 * (spectrum.getRangeMax() - spectrum.getRangeMin()), rise2, 1e-9);
    assertEquals(2.0, rise2 / rise(integral, one.getDomainMin(), one.getDomainMax()), 0.01);
    assertEquals(0.0, integral.getValueAt(5.0));
  }

  @Test
  void overlappingMultipletsShareOneStep() {
    final NMRSpectrum spectrum = TestSpectra.spectrum(new double[] {2.0, 2.05, 7.0}, new int[] {1, 1, 1});
    final IntegralDatasource integral = new IntegralDatasource(spectrum);
    final Multiplet[] m = spectrum.getMultiplets();

    final double shared = rise(integral, m[0].getDomainMin(), m[1].getDomainMax());
    assertEquals(0.8 * (spectrum.getRangeMax() - spectrum.getRangeMin()), shared, 1e-9);
    assertEquals(2.0, shared / rise(integral, m[2].getDomainMin(), m[2].getDomainMax()), 0.05);
  }
}
