/*
 * Maps a point on the chart to the multiplet whose shift lies nearest its x, ignoring y. It
 * returns a one-element list holding that multiplet's shift bounds paired with the source's
 * current range. The last chosen multiplet and its list are kept, so repeated picks of the same
 * multiplet return the same list object.
 */
package beldetia.calculations.ui.nmr.spectrum;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.Spectrum;
import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.Interval;
import beldetia.chart.model.SelectionModel;
import beldetia.chart.model.Transformer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpectrumSelectionModel implements SelectionModel {

  private final transient Spectrum spectrum;
  private transient DataSource source;

  private Multiplet lastMultiplet = null;
  private List selection = null;

  public SpectrumSelectionModel(Spectrum spectrum, DataSource source) {
    this.spectrum = spectrum;
    this.source = source;
  }

  private double distanceTo(double shift, Multiplet multiplet) {
    return Math.abs(multiplet.getShift() - shift);
  }

  public List getSelection(double x, double y, Transformer transformer) {

    Multiplet selected = null;
    double shortestDistance = Double.MAX_VALUE;

    if (spectrum.getMultiplets() != null) {
      for (Iterator i = java.util.Arrays.asList(spectrum.getMultiplets()).iterator(); i.hasNext();) {
        final Multiplet multiplet = (Multiplet) i.next();
        // Because of >=, a tie goes to the multiplet that comes later in the array.
        if (shortestDistance >= distanceTo(x, multiplet)) {
          selected = multiplet;
          shortestDistance = distanceTo(x, multiplet);
        }
      }
    }

    if (selected == null) {
      // Null when the spectrum has no multiplets.
      return null;
    } else if (selected == lastMultiplet) {
      return selection;
    }

    lastMultiplet = selected;

    selection = new ArrayList();
    selection.add(new Area(new Interval(new Double(selected.getDomainMin()),
            new Double(selected.getDomainMax())), source.getRange()));

    return selection;
  }

  public DataSource getSelectedSource() {
    return source;
  }

}
