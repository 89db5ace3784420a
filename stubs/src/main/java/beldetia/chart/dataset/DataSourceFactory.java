package beldetia.chart.dataset;

import beldetia.chart.model.SelectionModel;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.DataSetRenderer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;

/**
 * Stand-in for the charting library's factory of data sources (outside code): discrete sources
 * from a function or from arrays, and text label sources.
 */
public final class DataSourceFactory {

  private DataSourceFactory() {
  }

  /**
   * The function (a Function at run time) sampled at the given places only. It keeps the
   * function's domain and range, so it is drawn on the same axes.
   */
  public static DataSource createSource(DataSource function, double[] places, DataSet.ValueType valueType) {
    final double[] values = new double[places.length];
    for (int i = 0; i < places.length; i++) {
      values[i] = ((Function) function).getValueAt(places[i]);
    }
    final DiscreteDataSource source = new DiscreteDataSource(places, values, valueType);
    if (function.getDomain() != null) {
      source.setDomain(function.getDomain());
    }
    if (function.getRange() != null) {
      source.setRange(function.getRange());
    }
    return source;
  }

  /**
   * A measured curve from arrays. As LINEPEAKS only its local maxima are kept, each a stick; a
   * null value type means LINE.
   */
  public static DataSource createSource(double[] x, double[] y, DataSet.ValueType valueType) {
    final DiscreteDataSource source = new DiscreteDataSource(x, y, valueType);
    return valueType == DataSet.ValueType.LINEPEAKS ? source.localMaxima() : source;
  }

  /** Labels over the middles of the intervals, at the given heights. */
  public static DataSource createInfoSource(List<Interval> locations, double[] heights, String[] texts) {
    final double[] x = new double[locations.size()];
    for (int i = 0; i < x.length; i++) {
      x[i] = (locations.get(i).lower() + locations.get(i).upper()) / 2;
    }
    return createInfoSource(x, heights, texts);
  }

  /** Labels at the points (x, height). */
  public static DataSource createInfoSource(double[] x, double[] heights, String[] texts) {
    return new InfoSource(x, heights, texts);
  }

  /** Text labels; each is drawn centred a few pixels over its point. */
  private static final class InfoSource implements DataSource {

    private final double[] x;
    private final double[] heights;
    private final String[] texts;
    private Interval domain;
    private Interval range;

    InfoSource(double[] x, double[] heights, String[] texts) {
      this.x = x;
      this.heights = heights;
      this.texts = texts;
      for (int i = 0; i < x.length; i++) {
        domain = Interval.hull(domain, new Interval(x[i], x[i]));
        range = Interval.hull(range, new Interval(heights[i], heights[i]));
      }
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

    public DataSet getDataSet(double resolution, Area area) {
      final DefaultDataSet result = new DefaultDataSet() {
        @Override
        public DataSetRenderer getRenderer() {
          return LABELS;
        }
      };
      for (int i = 0; i < x.length; i++) {
        if (area.getDomain().contains(x[i])) {
          result.add(new DataSetEntry(x[i], heights[i], texts[i]));
        }
      }
      return result;
    }

    public SelectionModel getSelectionModel() {
      return null;
    }
  }

  private static final DataSetRenderer LABELS = new DataSetRenderer() {
    public void render(Graphics g, DataSet dataSet, Transformer transformer) {
      final FontMetrics metrics = g.getFontMetrics();
      for (DataSetEntry entry : dataSet) {
        final String text = String.valueOf(entry.getObject());
        g.drawString(text, (int) transformer.getHorizontalPixel(entry.getLocation()) - metrics.stringWidth(text) / 2,
                (int) transformer.getVerticalPixel(entry.getValue()) - 4);
      }
    }
  };
}
