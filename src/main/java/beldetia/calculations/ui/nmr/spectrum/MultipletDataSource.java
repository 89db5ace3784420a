/*
 * Samples one multiplet's curve into a line data set for the chart. Domain and range are filled
 * lazily in a shared Area from the multiplet's shift bounds and a fixed 0 to maxHeight band,
 * unless they were set beforehand. getDataSet walks the visible shifts at the given resolution,
 * replacing any step that contains local maxima with the highest of them so peaks are not missed
 * between samples, and pads very short results so they still draw.
 */
package beldetia.calculations.ui.nmr.spectrum;

import beldetia.calculations.nmr.Multiplet;
import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.DefaultDataSet;
import beldetia.chart.dataset.Function;
import beldetia.chart.dataset.Interval;
import beldetia.chart.model.PointSelectionModel;
import beldetia.chart.model.SelectionModel;

import java.util.Arrays;
import java.util.Map;

public class MultipletDataSource implements Function {

  private final Multiplet multiplet;
  /**
   * Holds the domain and range; getDomain, getRange and the setters all read or write this one
   * object.
   */
  private final Area area = new Area();
  private final double maxHeight;

  public MultipletDataSource(Multiplet multiplet, double maxHeight) {
    this.multiplet = multiplet;
    this.maxHeight = maxHeight;
  }

  public Interval getDomain() {
    if (area.getDomain() == null) {
      area.setDomain(new Interval(multiplet.getDomainMin(), multiplet.getDomainMax()));
    }

    return area.getDomain();
  }

  public Interval getRange() {
    if (area.getRange() == null) {
      area.setRange(new Interval(0.0, maxHeight));
    }

    return area.getRange();
  }

  public DataSet getDataSet(double resolution, Area area) {

    final DefaultDataSet result = new DefaultDataSet();

    result.setRenderingProperties(getRenderingProperties());
    result.setValueType(DataSet.ValueType.LINE);

    double start = ((Double) getDomain().getMin()).doubleValue();

    if (start < ((Double) area.getDomain().getMin()).doubleValue()) {
      start = ((Double) area.getDomain().getMin()).doubleValue();
    }

    double end = ((Double) getDomain().getMax()).doubleValue();

    if (end > ((Double) area.getDomain().getMax()).doubleValue()) {
      end = ((Double) area.getDomain().getMax()).doubleValue();
    }

    final double[] places = multiplet.getLocalMaximumPlaces();

    // Sorting lets one forward-moving index pass over the maxima alongside x.
    Arrays.sort(places);

    int currentPlace = 0;
    // Maxima below the visible start are skipped.
    while (currentPlace < places.length && start > places[currentPlace]) {
      currentPlace++;
    }

    for (double x = start; x <= end; x += resolution) {

      // A step [x, x + resolution) holding maxima emits one entry at the highest of them, placed
      // at its own shift rather than at x; e.g. with resolution 0.1, x = 1.0 and maxima at 1.05
      // and 1.08, the larger of their two values is emitted and both maxima are consumed.
      if (currentPlace < places.length && x <= places[currentPlace]
              && x + resolution > places[currentPlace]) {

        double maxShift = places[currentPlace];
        double maxValue = multiplet.getValueAt(maxShift);

        currentPlace++;
        while (currentPlace < places.length && x + resolution > places[currentPlace]) {
          if (maxValue < multiplet.getValueAt(places[currentPlace])) {
            maxShift = places[currentPlace];
            maxValue = multiplet.getValueAt(maxShift);
          }
          
          currentPlace++;
        }
        
        result.add(new DataSetEntry(maxShift, maxValue, new Double(maxValue)));
      } else {
        // Other steps plot the lower of the values at both ends of the step, and keep the value at
        // x as the entry's data.
        result.add(new DataSetEntry(x,
                Math.min(multiplet.getValueAt(x), multiplet.getValueAt(x + resolution)), new Double(multiplet.getValueAt(x))));
      }
    }

    // Results of two to four entries get a zero-valued entry added at the first and at the last
    // location.
    if (result.size() > 1 && result.size() < 5) {
      // pad short data sets with zero-valued entries at both ends
      result.add(0, new DataSetEntry(result.get(0).getLocation(), 0, null));
      result.add(
              new DataSetEntry(result.get(result.size() - 1).getLocation(), 0, null));
    }
    
    // A lone entry gets a partner at the same location holding the multiplet's default value.
    if (result.size() == 1) {
      final DataSetEntry entry = new DataSetEntry();

      entry.setLocation(result.get(0).getLocation());
      entry.setValue(multiplet.getDefaultValue());
      result.add(entry);
    }

    // An empty result still returns one entry at location 0 with value 0.
    if (result.isEmpty()) {
      result.add(new DataSetEntry(0, 0, null));
    }

    return result;
  }

  public SelectionModel getSelectionModel() {
    // A new PointSelectionModel is built on every call.
    return new PointSelectionModel(this);
  }

  public double getValueAt(double shift) {
    return multiplet.getValueAt(shift);
  }

  public Map getRenderingProperties() {
    return null;
  }

  public void setDomain(Interval domain) {
    area.setDomain(domain);
  }

  public void setRange(Interval range) {
    area.setRange(range);
  }

  public Area getArea() {
    return area;
  }
}
