/*
 * Keeps added rows and their values in two parallel lists and builds arrays from them lazily:
 * getMatrix and getValues return the same cached arrays until addRow clears both caches.
 */
package beldetia.calculations.training;

import java.util.ArrayList;
import java.util.List;

/**
 * A descriptor matrix that keeps the added rows and builds the arrays from them once, until the
 * next row is added.
 */
public class CachedMatrix implements DescriptorMatrix {

    private List<double[]> rows = new ArrayList<double[]>();
    private List<Double> values = new ArrayList<Double>();
    private double[][] matrixCache;
    private double[] valueCache;

    @Override
    public void addRow(double[] descriptors, double value) {
        rows.add(descriptors);
        values.add(Double.valueOf(value));
        // Both caches are dropped so the next getMatrix or getValues call includes the new row.
        matrixCache = null;
        valueCache = null;
    }

    @Override
    public double[][] getMatrix() {
        if (matrixCache == null) {
            matrixCache = rows.toArray(new double[rows.size()][]);
        }
        return matrixCache;
    }

    @Override
    public double[] getValues() {
        if (valueCache == null) {
            valueCache = new double[values.size()];
            for (int i = 0; i < valueCache.length; i++) {
                valueCache[i] = values.get(i).doubleValue();
            }
        }
        return valueCache;
    }

    @Override
    public CachedMatrix clone() {
        CachedMatrix copy = new CachedMatrix();
        // The copy gets new lists holding the same row arrays, and empty caches that it builds
        // itself.
        copy.rows.addAll(rows);
        copy.values.addAll(values);
        return copy;
    }
}
