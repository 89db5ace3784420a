package beldetia.calculations.ui.nmr.spectrum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculations.nmr.MultiNMRSpectrum;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.PredictedSpectra;
import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SpectrumUtilityTest {

    private static List<Object> texts(DataSource labels) {
        List<Object> texts = new ArrayList<>();
        for (DataSetEntry entry : labels.getDataSet(0.01, new Area(labels.getDomain(), labels.getRange()))) {
            texts.add(entry.getObject());
        }
        return texts;
    }

    @Test
    void labelsNameTheMultipletsAndTheAddedSolvents() throws Exception {
        MultiNMRSpectrum spectrum = new MultiNMRSpectrum(PredictedSpectra.carbon("Fc1ccccc1"));
        NMRSpectrum chloroform = PredictedSpectra.carbon("ClC(Cl)Cl");
        chloroform.setName("CDCl3");
        spectrum.addSpectrum(chloroform, 1);
        assertEquals(Arrays.asList("3, 7", "5", "4, 6", "2", "CDCl3"),
                texts(SpectrumUtility.createAtomIndexChart(spectrum, 1, true)));
        assertEquals(Arrays.asList("115.30", "124.00", "129.90", "162.80"),
                texts(SpectrumUtility.createShiftChart(spectrum, 0, false)));
    }
}
