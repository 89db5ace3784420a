package beldetia.chart.model;

import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.Function;
import beldetia.chart.dataset.Interval;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the charting library's point hit test (outside code): selects the point of a
 * function's curve under the mouse, when the mouse is within a few pixels of the curve.
 */
public class PointSelectionModel implements SelectionModel {

  private static final int TOLERANCE = 5;

  private final DataSource source;

  public PointSelectionModel(DataSource source) {
    this.source = source;
  }

  public List getSelection(double x, double y, Transformer transformer) {
    if (!(source instanceof Function) || source.getDomain() == null || !source.getDomain().contains(x)) {
      return null;
    }
    final double value = ((Function) source).getValueAt(x);
    if (Math.abs(transformer.getVerticalPixel(value) - transformer.getVerticalPixel(y)) > TOLERANCE) {
      return null;
    }
    final List selection = new ArrayList();
    selection.add(new Area(new Interval(x, x), new Interval(value, value)));
    return selection;
  }
}
