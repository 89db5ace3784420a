/*
 * Checks the label charts SpectrumUtility builds from spectra, by sampling each returned source
 * over its whole domain and range. The tests cover atom-number and shift labels for fluorobenzene
 * with an added solvent, a spectrum without multiplets, and a local-maximum marker whose height
 * must be interpolated.
 */
package beldetia.calculations.ui.nmr.spectrum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.MultiNMRSpectrum;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.PredictedSpectra;
import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.Interval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SpectrumUtilityTest {

    /**
     * Samples the source over its full domain and range at resolution 0.01, and collects each
     * entry's attached object, which is the label text.
     */
    private static List<Object> texts(DataSource labels) {
        List<Object> texts = new ArrayList<>();
        for (DataSetEntry entry : labels.getDataSet(0.01, new Area(labels.getDomain(), labels.getRange()))) {
            texts.add(entry.getObject());
        }
        return texts;
    }

    @Test
    void labelsNameTheMultipletsAndTheAddedSolvents() throws Exception {
        // Fluorobenzene, plus a chloroform spectrum named CDCl3 added as a solvent.
        MultiNMRSpectrum spectrum = new MultiNMRSpectrum(PredictedSpectra.carbon("Fc1ccccc1"));
        NMRSpectrum chloroform = PredictedSpectra.carbon("ClC(Cl)Cl");
        chloroform.setName("CDCl3");
        spectrum.addSpectrum(chloroform, 1);
        // The atom labels come in ascending shift order, 115.3, 124.0, 129.9 then 162.8 ppm,
        // followed by the solvent's name.
        assertEquals(Arrays.asList("3, 7", "5", "4, 6", "2", "CDCl3"),
                texts(SpectrumUtility.createAtomIndexChart(spectrum, 1, true)));
        // Shift labels have two decimals and no solvent entry.
        assertEquals(Arrays.asList("115.30", "124.00", "129.90", "162.80"),
                texts(SpectrumUtility.createShiftChart(spectrum, 0, false)));
    }

    @Test
    void aSpectrumWithoutMultipletsGetsAnEmptyAtomIndexChart() {
        // Even with a solvent added, a spectrum without multiplets gives no labels at all.
        MultiNMRSpectrum spectrum = new MultiNMRSpectrum(TestSpectra.spectrum(new double[0], new int[0]));
        NMRSpectrum solvent = TestSpectra.spectrum(new double[] {7.0}, new int[] {1});
        solvent.setName("CDCl3");
        spectrum.addSpectrum(solvent, 1);
        DataSource labels = SpectrumUtility.createAtomIndexChart(spectrum);
        assertEquals(0, labels.getDataSet(0.01, new Area(new Interval(0.0, 10.0), new Interval(0.0, 1.0))).size());
    }

    @Test
    void maximaWithoutStoredValuesAreMarkedAtTheInterpolatedHeight() {
        // No stored value at the maximum, so its height comes from the points around it. 1.5 lies
        // halfway between (1, 10) and (2, 4), and 10 + 0.5 * (4 - 10) = 7.
        MeasuredNMRSpectrum spectrum = new MeasuredNMRSpectrum();
        spectrum.setXValues(new double[] {0.0, 1.0, 2.0});
        spectrum.setYValues(new double[] {0.0, 10.0, 4.0});
        spectrum.setLocalMaximumPlaces(new double[] {1.5});
        spectrum.setLocalMaximumValues(null);
        DataSource labels = SpectrumUtility.createLocalMaxChart(spectrum).getSource();
        DataSetEntry marker = labels.getDataSet(0.01, new Area(new Interval(0.0, 2.0), new Interval(0.0, 10.0))).get(0);
        assertEquals(1.5, marker.getLocation());
        assertEquals(7.0, marker.getValue(), 1e-12);
    }
}
