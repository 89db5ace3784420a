/*
 * Checks the curves that NMRDataSource and IntegralDatasource produce for a TestSpectra spectrum
 * with peaks at 2 and 7 ppm. The first test samples a window around the 2 ppm peak. The second
 * test checks that a set made by the integral curve is independent of it.
 */
package beldetia.calculations.ui.nmr.spectrum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.Interval;

import org.junit.jupiter.api.Test;

class NMRDataSourceTest {

  @Test
  void givesTheSpectrumPointsOfTheAreaWithThePeakTopAtItsShift() {
    final NMRSpectrum spectrum = TestSpectra.spectrum(new double[] {2.0, 7.0}, new int[] {1, 1});
    // A window from 1 to 3 ppm at resolution 0.05.
    final DataSet set = new NMRDataSource(spectrum).getDataSet(0.05, new Area(new Interval(1.0, 3.0), null));

    assertEquals(DataSet.ValueType.LINE, set.getValueType());
    // (3 - 1) / 0.05 = 40 steps, so the set has at least 40 points.
    assertTrue(set.size() >= 40);
    boolean peak = false;
    for (DataSetEntry entry : set) {
      assertTrue(entry.getLocation() >= 1.0 && entry.getLocation() <= 3.0);
      assertTrue(entry.getValue() <= spectrum.getValueAt(2.0));
      // Exact comparisons: one point must sit exactly at 2.0 with exactly the spectrum's value
      // there, and no point may be higher.
      peak |= entry.getLocation() == 2.0 && entry.getValue() == spectrum.getValueAt(2.0);
    }
    assertTrue(peak);
  }

  @Test
  void anEmptyIntegralSetLeavesTheIntegralCurveAlone() {
    final NMRSpectrum spectrum = TestSpectra.spectrum(new double[] {2.0, 7.0}, new int[] {1, 1});
    final IntegralDataSet curve = (IntegralDataSet) new IntegralDatasource(spectrum)
            .getDataSet(0.05, new Area(new Interval(0.0, 10.0), null));
    final int points = curve.size();
    assertTrue(points > 0);

    // The empty set is a separate object. Adding to it and clearing it must leave the curve's
    // point count unchanged.
    final DataSet empty = curve.createEmptySet();
    assertNotSame(curve, empty);
    assertTrue(empty.isEmpty());
    empty.add(new DataSetEntry(1.0, 1.0, null));
    empty.clear();
    assertEquals(points, curve.size());
  }
}
