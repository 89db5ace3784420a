/*
 * Adapts one Multiplet to the chart Function interface so it can be drawn as a line. getDataSet
 * samples the multiplet on a grid clipped to both its domain and the visible canvas. Where local
 * maxima fall between grid points, their exact locations are used instead, so sampling cannot
 * shave peaks off. Very short results are then padded.
 */
package beldetia.calculations.ui.nmr;

import beldetia.calculations.nmr.Multiplet;
import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.DefaultDataSet;
import beldetia.chart.dataset.Function;
import beldetia.chart.dataset.Interval;
import beldetia.chart.model.HighlightModel;
import beldetia.chart.model.PointHighlightModel;

import java.util.Arrays;

public class MultipletDataSource implements Function {

    private Multiplet multiplet;

    public MultipletDataSource(Multiplet multiplet) {
        this.multiplet = multiplet;
    }

    public Interval getDomain() {
        return new Interval(multiplet.getDomainMin(), multiplet.getDomainMax());
    }

    public Interval getRange() {
        return new Interval(0.0, 0.1);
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
        double[] localMaximas = multiplet.getLocalMaximumPlaces();
        // Ascending order is needed because k walks the maxima only once, alongside the grid.
        Arrays.sort(localMaximas);

        // k skips the maxima left of the clipped start, so it points at the first one the grid can
        // reach.
        int k = 0;
        while (k < localMaximas.length && min > localMaximas[k]) {
            k++;
        }
        for (double d = min; d <= max; d += precision) {
            // Each step covers [d, d + precision). If maxima fall in it, the tallest is plotted at
            // its own location instead of d. For example, with precision 0.1, d 1.0 and maxima at
            // 1.03 and 1.07, one entry is made at whichever is higher, and k moves past both.
            if (k < localMaximas.length && d <= localMaximas[k] && d + precision > localMaximas[k]) {
                double v = localMaximas[k];
                double value = multiplet.getValueAt(v);
                while (k < localMaximas.length && d + precision > localMaximas[k]) {
                    if (value < multiplet.getValueAt(localMaximas[k])) {
                        v = localMaximas[k];
                        value = multiplet.getValueAt(v);
                    }
                    k++;
                }
                dataSet.add(new DataSetEntry(v, value, value));
            } else {
                dataSet.add(new DataSetEntry(d, multiplet.getValueAt(d), multiplet.getValueAt(d)));
            }
        }
        // Two to four entries get zero-value entries added at the first and last location, so the
        // short curve drops to the baseline.
        if (dataSet.size() > 1 && dataSet.size() < 5) {
            dataSet.add(0, new DataSetEntry(dataSet.get(0).getLocation(), 0, null));
            dataSet.add(new DataSetEntry(dataSet.get(dataSet.size() - 1).getLocation(), 0, null));
        }
        if (dataSet.size() == 1) {
            DataSetEntry entry = new DataSetEntry();
            entry.setLocation(dataSet.get(0).getLocation());
            entry.setValue(multiplet.getDefaultValue());
            dataSet.add(entry);

        }
        // The set is empty when the clipped start exceeds the clipped end, such as with a canvas
        // lying outside the domain.
        if (dataSet.isEmpty()) {
            dataSet.add(new DataSetEntry(0, 0, null));
        }
        return dataSet;
    }

    public HighlightModel getHighlightModel() {
        return new PointHighlightModel();
    }

    public double getValueAt(double location) {
        return multiplet.getValueAt(location);
    }
}
