package beldetia.chart.model;

import java.util.List;

/**
 * Stand-in for the charting library's mouse hit test of a source (outside code).
 */
public interface SelectionModel {

  /**
   * The areas (a List of Area) selected by the point (x, y) in data coordinates, or null for
   * none.
   */
  List getSelection(double x, double y, Transformer transformer);
}
