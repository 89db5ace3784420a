package beldetia.calculations.ui.nmr.spectrum;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.struc.Molecule;

/**
 * Spectra put together the way NMRCalculator.calculate does behind the licence check.
 */
public final class TestSpectra {

  private TestSpectra() {
  }

  /**
   * A 13C spectrum over 0..10 ppm with one uncoupled multiplet of atoms[i] nuclei at shifts[i].
   */
  public static NMRSpectrum spectrum(double[] shifts, int[] atoms) {
    final NMRSpectrum spectrum = new NMRSpectrum(new Molecule(), NMRSpectrum.Nucleus.C13);
    spectrum.setHalfWidth(0.02);
    final Multiplet[] multiplets = new Multiplet[shifts.length];
    int atom = 0;
    for (int i = 0; i < shifts.length; i++) {
      multiplets[i] = new Multiplet(false);
      for (int k = 0; k < atoms[i]; k++) {
        multiplets[i].addAtom(atom++);
      }
      multiplets[i].setShift(shifts[i]);
      multiplets[i].setHalfWidth(0.02);
      multiplets[i].generateMultiplet();
    }
    spectrum.setNumberOfNMRActiveNuclei(atom);
    spectrum.setMultiplets(multiplets);
    spectrum.setDomainMin(0);
    spectrum.setDomainMax(10);
    spectrum.computeFunctionScale();
    return spectrum;
  }
}
