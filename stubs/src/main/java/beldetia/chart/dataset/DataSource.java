package beldetia.chart.dataset;

import beldetia.chart.model.SelectionModel;

/**
 * Stand-in for the charting library's plottable source (outside code). It has a full domain and
 * range and gives a data set sampled for a requested view.
 */
public interface DataSource {

  Interval getDomain();

  Interval getRange();

  void setRange(Interval range);

  /**
   * The samples for the requested view; resolution is the (positive) step in domain units,
   * usually one pixel's width.
   */
  DataSet getDataSet(double resolution, Area area);

  /** The hit test for the mouse, or null when the source takes no part in it. */
  SelectionModel getSelectionModel();
}
