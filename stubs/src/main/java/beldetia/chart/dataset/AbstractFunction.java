package beldetia.chart.dataset;

import beldetia.chart.model.SelectionModel;

/**
 * Stand-in for the charting library's base function source (outside code). It keeps an area as
 * its domain and range, and samples getValueAt over the requested view as a LINE data set.
 */
public abstract class AbstractFunction implements Function {

  private final Area area;

  public AbstractFunction() {
    this(new Area());
  }

  public AbstractFunction(Area area) {
    this.area = area;
  }

  public Interval getDomain() {
    return area.getDomain();
  }

  public Interval getRange() {
    return area.getRange();
  }

  public void setRange(Interval range) {
    area.setRange(range);
  }

  public abstract double getValueAt(double location);

  public DataSet getDataSet(double resolution, Area view) {
    final DefaultDataSet result = new DefaultDataSet();
    result.setValueType(DataSet.ValueType.LINE);
    final Interval domain = getDomain();
    double start = view.getDomain().lower();
    double end = view.getDomain().upper();
    if (domain != null) {
      start = Math.max(start, domain.lower());
      end = Math.min(end, domain.upper());
    }
    for (double x = start; x < end; x += resolution) {
      result.add(new DataSetEntry(x, getValueAt(x), null));
    }
    if (end >= start) {
      result.add(new DataSetEntry(end, getValueAt(end), null));
    }
    return result;
  }

  public SelectionModel getSelectionModel() {
    return null;
  }
}
