/*
 * Samples a whole spectrum into a line data set for the chart, in the same way MultipletDataSource
 * samples one multiplet. Unlike there, the domain and range are not stored: until set explicitly,
 * each call builds them afresh from the spectrum, and the range gets extra space around the
 * values. getDataSet keeps local maxima exactly and pads short results with the spectrum's default
 * value. getSelectionModel hands out one shared SpectrumSelectionModel bound to this source.
 */
package beldetia.calculations.ui.nmr.spectrum;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.DefaultDataSet;
import beldetia.chart.dataset.Function;
import beldetia.chart.dataset.Interval;
import beldetia.chart.model.SelectionModel;

import java.util.Arrays;
import java.util.Map;

public class NMRDataSource implements Function {

  private final NMRSpectrum spectrum;
  /**
   * Fraction of the spectrum's value span used as one unit of padding in getRange.
   */
  public static final double SPECTRUM_BUFFER = 0.03;
  
  private final Area area = new Area();
  
  /**
   * Created on first request and reused afterwards.
   */
  private SelectionModel selectionModel;

  public NMRDataSource(NMRSpectrum spectrum) {
    this.spectrum = spectrum;
  }

  public Interval getDomain() {
    if (area.getDomain() != null) {
      return area.getDomain();
    }
    
    // Built anew on each call while no domain has been set.
    return new Interval(spectrum.getDomainMin(), spectrum.getDomainMax());
  }

  public Interval getRange() {
    if (area.getRange() != null) {
      return area.getRange();
    }
    
    // One unit below and three above: a value span of 0 to 100 gives a unit of 3 and a range of -3
    // to 109.
    final double unitSpaceSize = (spectrum.getRangeMax() - spectrum.getRangeMin()) * SPECTRUM_BUFFER;
    return new Interval(spectrum.getRangeMin() - unitSpaceSize, spectrum.getRangeMax() + 3 * unitSpaceSize);
  }

  public DataSet getDataSet(final double resolution, Area area) {

    final DefaultDataSet result = new DefaultDataSet();

    result.setRenderingProperties(getRenderingProperties());
    result.setValueType(DataSet.ValueType.LINE);

    // Sampling is limited to where this source's domain and the requested area overlap.
    double start = ((Double) getDomain().getMin()).doubleValue();

    if (start < ((Double) area.getDomain().getMin()).doubleValue()) {
      start = ((Double) area.getDomain().getMin()).doubleValue();
    }

    double end = ((Double) getDomain().getMax()).doubleValue();

    if (end > ((Double) area.getDomain().getMax()).doubleValue()) {
      end = ((Double) area.getDomain().getMax()).doubleValue();
    }

    final double[] places = spectrum.getLocalMaximumPlaces();

    Arrays.sort(places);

    int currentPlace = 0;
    while (currentPlace < places.length && start > places[currentPlace]) {
      currentPlace++;
    }

    for (double x = start; x <= end; x += resolution) {

      // Steps holding local maxima emit one entry at the highest maximum, so peaks narrower than
      // the resolution still reach their true height.
      if (currentPlace < places.length && x <= places[currentPlace]
              && x + resolution > places[currentPlace]) {

        double maxShift = places[currentPlace];
        double maxValue = spectrum.getValueAt(maxShift);

        currentPlace++;
        while (currentPlace < places.length && x + resolution > places[currentPlace]) {
          if (maxValue < spectrum.getValueAt(places[currentPlace])) {
            maxShift = places[currentPlace];
            maxValue = spectrum.getValueAt(maxShift);
          }
          
          currentPlace++;
        }
        
        result.add(new DataSetEntry(maxShift, maxValue, new Double(maxValue)));
      } else {
        // Elsewhere the lower of the two end values is plotted, while the value at x is kept as
        // the entry's data.
        result.add(new DataSetEntry(x, 
                Math.min(spectrum.getValueAt(x), spectrum.getValueAt(x + resolution)), new Double(spectrum.getValueAt(x))));
      }
    }
    // With two to four entries, the entries added at the first and last location carry the
    // spectrum's default value instead of zero.
    if (result.size() > 1 && result.size() < 5) {
      // pad short data sets with default-valued entries at both ends
      result.add(0, new DataSetEntry(result.get(0).getLocation(), spectrum.getDefaultValue(), null));
      result.add(new DataSetEntry(result.get(result.size() - 1).getLocation(), spectrum.getDefaultValue(), null));
    }
    // A single entry is doubled at the same location with the default value.
    if (result.size() == 1) {
      final DataSetEntry entry = new DataSetEntry();

      entry.setLocation(result.get(0).getLocation());
      entry.setValue(spectrum.getDefaultValue());
      result.add(entry);
    }

    // An empty result becomes one entry at location 0 with value 0.
    if (result.isEmpty()) {
      result.add(new DataSetEntry(0, 0, null));
    }

    return result;
  }

  public SelectionModel getSelectionModel() {
    if (selectionModel == null) {
      // The model receives this source, so selections take their range from it.
      selectionModel = new SpectrumSelectionModel(spectrum, this);
    }
    
    return selectionModel;
  }

  public double getValueAt(double shift) {
    return spectrum.getValueAt(shift);
  }

  public NMRSpectrum getSpectrum() {
    return spectrum;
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
