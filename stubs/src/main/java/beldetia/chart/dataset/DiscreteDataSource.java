package beldetia.chart.dataset;

import beldetia.chart.model.SelectionModel;

import java.util.Arrays;

/**
 * Stand-in for the charting library's source of discrete samples (outside code), as made by
 * DataSourceFactory: points (x, y) drawn as a curve (LINE) or as sticks (LINEPEAKS).
 */
public class DiscreteDataSource implements DataSource {

  private final double[] x;
  private final double[] y;
  private final DataSet.ValueType valueType;
  private Interval domain;
  private Interval range;
  private SelectionModel selectionModel;

  /** Stand-in internal: the points in any order; their bounds are the domain and range. */
  DiscreteDataSource(double[] xs, double[] ys, DataSet.ValueType valueType) {
    final Integer[] order = new Integer[xs.length];
    for (int i = 0; i < order.length; i++) {
      order[i] = i;
    }
    Arrays.sort(order, (a, b) -> Double.compare(xs[a], xs[b]));
    x = new double[xs.length];
    y = new double[xs.length];
    for (int i = 0; i < order.length; i++) {
      x[i] = xs[order[i]];
      y[i] = ys[order[i]];
    }
    this.valueType = valueType == null ? DataSet.ValueType.LINE : valueType;
    if (x.length > 0) {
      domain = new Interval(x[0], x[x.length - 1]);
      range = new Interval(Arrays.stream(y).min().getAsDouble(), Arrays.stream(y).max().getAsDouble());
    }
  }

  public void setSelectionModel(SelectionModel selectionModel) {
    this.selectionModel = selectionModel;
  }

  public SelectionModel getSelectionModel() {
    return selectionModel;
  }

  public Interval getDomain() {
    return domain;
  }

  public Interval getRange() {
    return range;
  }

  public void setRange(Interval range) {
    this.range = range;
  }

  /**
   * The points inside the view's domain; a curve also keeps the nearest point on each side, so it
   * runs to the edges of the view.
   */
  public DataSet getDataSet(double resolution, Area area) {
    final DefaultDataSet result = new DefaultDataSet();
    result.setValueType(valueType);
    final double min = area.getDomain().lower();
    final double max = area.getDomain().upper();
    int from = 0;
    while (from < x.length && x[from] < min) {
      from++;
    }
    int to = from;
    while (to < x.length && x[to] <= max) {
      to++;
    }
    if (valueType == DataSet.ValueType.LINE) {
      from = Math.max(0, from - 1);
      to = Math.min(x.length, to + 1);
    }
    for (int i = from; i < to; i++) {
      result.add(new DataSetEntry(x[i], y[i], null));
    }
    return result;
  }

  // stand-in internals, used by the other stand-ins

  void setDomain(Interval domain) {
    this.domain = domain;
  }

  /** The points higher than the one before and not lower than the one after, on the same axes. */
  DiscreteDataSource localMaxima() {
    int count = 0;
    final double[] mx = new double[x.length];
    final double[] my = new double[x.length];
    for (int i = 0; i < x.length; i++) {
      if ((i == 0 || y[i - 1] < y[i]) && (i == x.length - 1 || y[i + 1] <= y[i])) {
        mx[count] = x[i];
        my[count++] = y[i];
      }
    }
    final DiscreteDataSource maxima = new DiscreteDataSource(Arrays.copyOf(mx, count), Arrays.copyOf(my, count), valueType);
    maxima.domain = domain;
    maxima.range = range;
    return maxima;
  }
}
