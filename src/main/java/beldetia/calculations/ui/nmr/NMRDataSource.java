/*
 * Presents an NMRSpectrum as a chart Function. Values and domain come from the spectrum, the range
 * adds a margin, and highlighting marks whole multiplets through SpectrumHighlightModel.
 * getDataSet samples the visible part of the domain on a grid and replaces grid points with local
 * maxima falling inside a step. It then pads sets too short to draw.
 */
package beldetia.calculations.ui.nmr;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.DefaultDataSet;
import beldetia.chart.dataset.Function;
import beldetia.chart.dataset.Interval;
import beldetia.chart.model.HighlightModel;

import java.util.Arrays;

public class NMRDataSource implements Function {

    NMRSpectrum spectrum;

    public NMRDataSource(NMRSpectrum s) {
        spectrum = s;
    }

    public Interval getDomain() {
        return new Interval(spectrum.getDomainMin(), spectrum.getDomainMax());
    }

    public Interval getRange() {
        // The margin is 1% of the span on each side, so values from 0 to 50 give [-0.5, 50.5].
        double margin = 0.01 * (spectrum.getRangeMax() - spectrum.getRangeMin());
        return new Interval(spectrum.getRangeMin() - margin, spectrum.getRangeMax() + margin);
    }

    public DataSet getDataSet(double precision, Interval canvasArea) {
        DefaultDataSet dataSet = new DefaultDataSet();
        dataSet.setValueType(DataSet.ValueType.LINE);
        double min = ((Double) getDomain().getMin());
        if (min < ((Double) canvasArea.getMin())) {
            min = (Double) canvasArea.getMin();
        }
        double max = ((Double) getDomain().getMax());
        if (max > ((Double) canvasArea.getMax())) {
            max = (Double) canvasArea.getMax();
        }
        double[] localMaximas = spectrum.getLocalMaximumPlaces();
        Arrays.sort(localMaximas);

        int k = 0;
        while (k < localMaximas.length && min > localMaximas[k]) {
            k++;
        }
        for (double d = min; d <= max; d = d + precision) {
            // Each step keeps one entry: either the tallest maximum in [d, d + precision) at its
            // exact location, or else the grid point d.
            if (k < localMaximas.length && d <= localMaximas[k] && d + precision > localMaximas[k]) {
                double v = localMaximas[k];
                double value = spectrum.getValueAt(v);
                // Consumes every maximum in this step, so the next step starts at the first one
                // beyond it.
                while (k < localMaximas.length && d + precision > localMaximas[k]) {
                    if (value < spectrum.getValueAt(localMaximas[k])) {
                        v = localMaximas[k];
                        value = spectrum.getValueAt(v);
                    }
                    k++;
                }
                dataSet.add(new DataSetEntry(v, value, value));
            } else {
                dataSet.add(new DataSetEntry(d, spectrum.getValueAt(d), spectrum.getValueAt(d)));
            }
        }
        if (dataSet.size() > 1 && dataSet.size() < 5) {
            dataSet.add(0, new DataSetEntry(dataSet.get(0).getLocation(), 0, null));
            dataSet.add(new DataSetEntry(dataSet.get(dataSet.size() - 1).getLocation(), 0, null));
        }
        // A single point gets a second entry at the same location holding the spectrum's default
        // value.
        if (dataSet.size() == 1) {
            DataSetEntry e = new DataSetEntry();
            e.setLocation(dataSet.get(0).getLocation());
            e.setValue(spectrum.getDefaultValue());
            dataSet.add(e);

        }
        // The set has no entries only when the clipped domain is empty; a placeholder at (0, 0)
        // keeps it non-empty.
        if (dataSet.isEmpty()) {
            dataSet.add(new DataSetEntry(0, 0, null));
        }
        return dataSet;
    }

    public HighlightModel getHighlightModel() {
        // Returns a new model on each call; it highlights the multiplet range that contains a
        // location.
        return new SpectrumHighlightModel(spectrum);
    }

    public double getValueAt(double location) {
        return spectrum.getValueAt(location);
    }

    public NMRSpectrum getSpectrum() {
        return spectrum;
    }
}
