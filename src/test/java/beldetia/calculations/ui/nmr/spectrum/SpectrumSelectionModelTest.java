/*
 * Checks that the selection model of an NMRDataSource maps a clicked shift to the nearest
 * multiplet's area, and hands back the same list when that multiplet is hit again.
 */
package beldetia.calculations.ui.nmr.spectrum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.chart.dataset.Area;
import beldetia.chart.model.SelectionModel;

import java.util.List;

import org.junit.jupiter.api.Test;

class SpectrumSelectionModelTest {

  @Test
  void findsTheMultipletNearestThePoint() {
    final NMRSpectrum spectrum = TestSpectra.spectrum(new double[] {2.0, 7.0}, new int[] {1, 1});
    final NMRDataSource source = new NMRDataSource(spectrum);
    final SelectionModel model = source.getSelectionModel();

    // 6.0 is 1 away from the peak at 7 and 4 away from the one at 2, so the second multiplet is
    // picked. Its area spans that multiplet's domain.
    final List selection = model.getSelection(6.0, 0, null);
    final Multiplet at7 = spectrum.getMultiplets()[1];
    assertEquals(at7.getDomainMin(), (Double) ((Area) selection.get(0)).getDomain().getMin());
    assertEquals(at7.getDomainMax(), (Double) ((Area) selection.get(0)).getDomain().getMax());
    // The same multiplet again gives the same list, so no new event is fired.
    assertSame(selection, model.getSelection(7.5, 0, null));
    // 2.2 lies nearest the peak at 2, so the first multiplet's area comes back.
    assertEquals(spectrum.getMultiplets()[0].getDomainMin(),
            (Double) ((Area) model.getSelection(2.2, 0, null).get(0)).getDomain().getMin());
  }
}
