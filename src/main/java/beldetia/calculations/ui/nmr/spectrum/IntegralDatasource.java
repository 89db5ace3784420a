/*
 * Turns a spectrum's multiplets into an integral curve for the chart. The constructor first merges
 * the multiplets' shift ranges into groups, then derives a scale and an offset from the largest
 * integral across any group; scale must come after the groups because it reads them. getValueAt
 * maps a shift inside a group to the integral measured from the group's upper end, scaled and
 * lifted by the offset, and returns 0 elsewhere. getDataSet samples that function across the
 * visible domain and wraps the result so IntegralRenderer draws it.
 */
package beldetia.calculations.ui.nmr.spectrum;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.chart.dataset.AbstractFunction;
import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.DefaultDataSet;
import beldetia.chart.dataset.Interval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class IntegralDatasource extends AbstractFunction {

  /**
   * Share of the spectrum's value range that the largest integral spans; the rest is split evenly
   * as margin below and above.
   */
  private static final double RANGE_FRACTION = .8;

  private final NMRSpectrum spectrum;
  private final double offset;
  private final double scale;
  /**
   * Shift groups built once by computeIntervals; computeScale, getValueAt and getDataSet all read
   * them.
   */
  private final List intervals;

  public IntegralDatasource(NMRSpectrum spectrum) {
    super(new Area(new Interval(Double.valueOf(spectrum.getDomainMin()), Double.valueOf(spectrum.getDomainMax())),
            new Interval(Double.valueOf(spectrum.getRangeMin()), Double.valueOf(spectrum.getRangeMax()))));

    this.spectrum = spectrum;
    this.intervals = computeIntervals();
    this.scale = computeScale();
    this.offset = computeOffset();
  }

  private double computeScale() {
    double maxIntegral = 0;
    for (Iterator i = intervals.iterator(); i.hasNext();) {
      final Interval interval = (Interval) i.next();
      maxIntegral = Math.max(maxIntegral, Math
              .abs(spectrum.getIntegralValueAt(((Double) interval.getMax()).doubleValue()) - spectrum
                      .getIntegralValueAt(((Double) interval.getMin()).doubleValue())));
    }
    // For a value range of 0 to 100 and a largest integral of 4, the scale is 100 * 0.8 / 4 = 20,
    // so that group's curve moves by 80 units.
    return (spectrum.getRangeMax() - spectrum.getRangeMin()) * RANGE_FRACTION / maxIntegral;
  }

  private double computeOffset() {
    // With the 0.8 fraction this is 10% of the value range, e.g. 10 for a range of 0 to 100, which
    // centres the 80% band.
    return (1 - RANGE_FRACTION) / 2 * (spectrum.getRangeMax() - spectrum.getRangeMin());
  }

  private List computeIntervals() {
    final List intervals = new ArrayList();
    for (Iterator i = java.util.Arrays.asList(spectrum.getMultiplets()).iterator(); i.hasNext();) {
      final Multiplet multiplet = (Multiplet) i.next();
      intervals.add(new Interval(Double.valueOf(multiplet.getDomainMin()), Double.valueOf(multiplet.getDomainMax())));
    }

    // Sorting by lower bound lets each multiplet be merged into an existing group in one forward
    // pass.
    Collections.sort(intervals, INTERVAL_ORDER);

    final List result = new ArrayList();
    result.add(intervals.get(0));

    // Each interval is appended to the first group it intersects; one that meets no group starts a
    // new group.
    for (int i = 1; i < intervals.size(); i++) {
      boolean merged = false;
      for (Iterator j = result.iterator(); j.hasNext();) {
        final Interval group = (Interval) j.next();
        if (group.intersects((Interval) intervals.get(i))) {
          group.append((Interval) intervals.get(i));
          merged = true;
          break;
        }
      }

      if (!merged) {
        result.add(intervals.get(i));
      }
    }

    return result;
  }

  public double getValueAt(double shift) {

    for (Iterator i = intervals.iterator(); i.hasNext();) {
      final Interval interval = (Interval) i.next();
      // The first group containing the shift wins; the result equals offset at the group's upper
      // bound and moves by scale per unit of integral away from it.
      if (interval.contains(new Double(shift))) {
        return offset + scale * (spectrum.getIntegralValueAt(shift)
                - spectrum.getIntegralValueAt(((Double) interval.getMax()).doubleValue()));
      }
    }

    // Shifts outside every group yield 0, which IntegralRenderer treats as a break between
    // segments.
    return 0;
  }

  public DataSet getDataSet(double resolution, Area area) {

    final DefaultDataSet result = new DefaultDataSet();
    result.setValueType(DataSet.ValueType.LINE);

    // Sampling covers only the overlap of this function's domain with the requested area.
    double start = ((Double) getDomain().getMin()).doubleValue();

    if (start < ((Double) area.getDomain().getMin()).doubleValue()) {
      start = ((Double) area.getDomain().getMin()).doubleValue();
    }

    double end = ((Double) getDomain().getMax()).doubleValue();

    if (end > ((Double) area.getDomain().getMax()).doubleValue()) {
      end = ((Double) area.getDomain().getMax()).doubleValue();
    }

    // Both cursors only move forward as x grows and stop at the last group.
    int currentMinimumInterval = 0;
    int currentMaximumInterval = 0;

    for (double x = start; x < end; x += resolution) {

      while (x > ((Double) ((Interval) intervals.get(currentMinimumInterval)).getMin()).doubleValue() && currentMinimumInterval < intervals.size() - 1) {
        currentMinimumInterval++;
      }
      while (x > ((Double) ((Interval) intervals.get(currentMaximumInterval)).getMax()).doubleValue() && currentMaximumInterval < intervals.size() - 1) {
        currentMaximumInterval++;
      }

      final double currentMinimum =
              ((Double) ((Interval) intervals.get(currentMinimumInterval)).getMin()).doubleValue();
      final double currentMaximum =
              ((Double) ((Interval) intervals.get(currentMaximumInterval)).getMax()).doubleValue();

      boolean isIntervalBoundInside = false;
      // When a group's lower or upper bound falls in (x, x + resolution], the sample at x takes
      // the value at that bound so edges show their exact level; e.g. with resolution 0.5 and a
      // bound at 2.3, the sample at x = 2.0 carries the value at 2.3.
      if (currentMinimum > x && currentMinimum <= x + resolution) {
        result.add(new DataSetEntry(x, getValueAt(currentMinimum), new Double(getValueAt(currentMinimum))));
        isIntervalBoundInside = true;
      }
      if (currentMaximum > x && currentMaximum <= x + resolution) {
        result.add(new DataSetEntry(x, getValueAt(currentMaximum), new Double(getValueAt(currentMaximum))));
        isIntervalBoundInside = true;
      }

      if (!isIntervalBoundInside) {
        result.add(new DataSetEntry(x, getValueAt(x), new Double(getValueAt(x))));
      }
    }

    // Wrapping selects IntegralRenderer for drawing.
    return new IntegralDataSet(result);
  }

  private static final Comparator INTERVAL_ORDER = new Comparator() {

    public int compareMinimums(Interval i1, Interval i2) {
      return Double.compare(((Double) i1.getMin()).doubleValue(), ((Double) i2.getMin()).doubleValue());
    }

    public int compare(Object o1, Object o2) {
      return compareMinimums((Interval) o1, (Interval) o2);
    }
  };

}
