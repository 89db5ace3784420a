package beldetia.chart.renderer;

import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.Interval;
import beldetia.chart.model.Chart;
import beldetia.chart.model.ChartEntry;
import beldetia.chart.model.Transformer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.List;

/**
 * Stand-in for the charting library's chart renderer (outside code): asks each source for its
 * data set over the drawn view, one pixel apart, and draws it inside the plot area in the entry's
 * colour, with the set's own renderer or a LineRenderer.
 */
public class ChartRenderer {

  private static final DataSetRenderer DEFAULT = new LineRenderer();

  private final Transformer transformer;

  public ChartRenderer(Transformer transformer) {
    this.transformer = transformer;
  }

  // stand-in internals, used by the other stand-ins

  /** Draws every entry of the chart. */
  public void render(Graphics g, Chart chart) {
    for (ChartEntry entry : chart.getEntries()) {
      render(g, entry.getSource(), entry.getColor(), 1f, transformer.getPlotArea());
    }
  }

  /** Draws the source again, thicker, in the colour, over each area's domain only. */
  public void render(Graphics g, DataSource source, List areas, Color color) {
    final Rectangle plot = transformer.getPlotArea();
    for (Object o : areas) {
      final Interval domain = ((Area) o).getDomain();
      final int a = (int) Math.floor(transformer.getHorizontalPixel(domain.lower()));
      final int b = (int) Math.ceil(transformer.getHorizontalPixel(domain.upper()));
      final Rectangle clip = plot.intersection(new Rectangle(Math.min(a, b), plot.y, Math.abs(b - a) + 1, plot.height));
      if (!clip.isEmpty()) {
        render(g, source, color, 2f, clip);
      }
    }
  }

  private void render(Graphics g, DataSource source, Color color, float width, Rectangle clip) {
    final RenderOptions options = transformer.getOptions();
    final DataSet dataSet = source.getDataSet(1 / transformer.getHorizontalRatio(),
            new Area(options.getDomain(), options.getRange()));
    final DataSetRenderer renderer = dataSet.getRenderer() != null ? dataSet.getRenderer() : DEFAULT;
    final Graphics2D g2 = (Graphics2D) g.create();
    g2.clip(clip);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setStroke(new BasicStroke(width));
    g2.setColor(color);
    renderer.render(g2, dataSet, transformer);
    g2.dispose();
  }
}
