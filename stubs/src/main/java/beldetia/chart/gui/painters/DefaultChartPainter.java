package beldetia.chart.gui.painters;

import beldetia.chart.dataset.Interval;
import beldetia.chart.model.Chart;
import beldetia.chart.model.ChartEntry;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.ChartRenderer;
import beldetia.chart.renderer.RenderOptions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;

/**
 * Stand-in for the charting library's default painter (outside code): a white background, the
 * gridlines, the entries, a frame, the scales with their labels, the x-axis name (HTML allowed)
 * and the legend of the named entries.
 */
public class DefaultChartPainter implements ChartPainter {

  public void paintChart(Graphics g, RenderOptions options, Chart chart, ChartRenderer renderer, Transformer transformer) {
    if (options.getHorizontalPixels() == null || options.getVerticalPixels() == null) {
      return;
    }
    final Interval h = options.getHorizontalPixels();
    final Interval v = options.getVerticalPixels();
    g.setColor(Color.white);
    g.fillRect((int) h.lower(), (int) v.lower(), (int) h.length(), (int) v.length());
    if (!options.isValid()) {
      return;
    }
    final Rectangle plot = transformer.getPlotArea();
    final FontMetrics metrics = g.getFontMetrics();
    final double xStep = step(options.getDomain().length(), plot.width / 90);
    final double yStep = step(options.getRange().length(), plot.height / 50);
    final List<Double> xTicks = ticks(options.getDomain(), xStep);
    final List<Double> yTicks = ticks(options.getRange(), yStep);

    g.setColor(options.getGridlineColor());
    if (options.isVerticalGridlineVisible()) {
      for (double x : xTicks) {
        final int px = (int) Math.round(transformer.getHorizontalPixel(x));
        g.drawLine(px, plot.y, px, plot.y + plot.height);
      }
    }
    if (options.isHorizontalGridlineVisible()) {
      for (double y : yTicks) {
        final int py = (int) Math.round(transformer.getVerticalPixel(y));
        g.drawLine(plot.x, py, plot.x + plot.width, py);
      }
    }

    renderer.render(g, chart);

    g.setColor(Color.black);
    if (options.isHorizontalScalingVisible()) {
      final int decimals = decimals(options.getHorizontalDecimals(), xStep);
      g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
      for (double x : xTicks) {
        final int px = (int) Math.round(transformer.getHorizontalPixel(x));
        final String text = format(x, decimals);
        g.drawLine(px, plot.y + plot.height, px, plot.y + plot.height + 4);
        g.drawString(text, px - metrics.stringWidth(text) / 2, plot.y + plot.height + 6 + metrics.getAscent());
      }
      if (chart.getAxisXName() != null) {
        final JLabel label = new JLabel(chart.getAxisXName());
        final Dimension size = label.getPreferredSize();
        label.setSize(size);
        final Graphics lg = g.create(plot.x + (plot.width - size.width) / 2,
                plot.y + plot.height + 8 + metrics.getHeight(), size.width, size.height);
        label.paint(lg);
        lg.dispose();
      }
    }
    if (options.isVerticalScalingVisible()) {
      final int decimals = decimals(options.getVerticalDecimals(), yStep);
      g.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
      for (double y : yTicks) {
        final int py = (int) Math.round(transformer.getVerticalPixel(y));
        final String text = format(y, decimals);
        g.drawLine(plot.x - 4, py, plot.x, py);
        g.drawString(text, plot.x - 6 - metrics.stringWidth(text), py + metrics.getAscent() / 2);
      }
    }

    if (options.isDisplayLegend()) {
      paintLegend(g, chart, plot, metrics);
    }
  }

  private void paintLegend(Graphics g, Chart chart, Rectangle plot, FontMetrics metrics) {
    final List<ChartEntry> named = new ArrayList<>();
    int width = 0;
    for (ChartEntry entry : chart.getEntries()) {
      if (entry.getName() != null) {
        named.add(entry);
        width = Math.max(width, metrics.stringWidth(entry.getName()));
      }
    }
    if (named.isEmpty()) {
      return;
    }
    final int line = metrics.getHeight();
    final Rectangle box = new Rectangle(plot.x + plot.width - width - 45, plot.y + 5, width + 40, named.size() * line + 8);
    g.setColor(Color.white);
    g.fillRect(box.x, box.y, box.width, box.height);
    g.setColor(Color.black);
    g.drawRect(box.x, box.y, box.width, box.height);
    for (int i = 0; i < named.size(); i++) {
      final int y = box.y + 4 + i * line;
      g.setColor(named.get(i).getColor());
      g.drawLine(box.x + 6, y + line / 2, box.x + 26, y + line / 2);
      g.setColor(Color.black);
      g.drawString(named.get(i).getName(), box.x + 32, y + metrics.getAscent());
    }
  }

  /** A step of 1, 2 or 5 times a power of ten giving about count ticks. */
  private static double step(double span, int count) {
    final double raw = span / Math.max(1, count);
    final double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
    final double n = raw / magnitude;
    return (n < 1.5 ? 1 : n < 3 ? 2 : n < 7 ? 5 : 10) * magnitude;
  }

  private static List<Double> ticks(Interval interval, double step) {
    final List<Double> ticks = new ArrayList<>();
    final long last = (long) Math.floor(interval.upper() / step + 1e-9);
    for (long k = (long) Math.ceil(interval.lower() / step - 1e-9); k <= last; k++) {
      ticks.add(k * step);
    }
    return ticks;
  }

  private static int decimals(int fixed, double step) {
    return fixed >= 0 ? fixed : Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9));
  }

  private static String format(double value, int decimals) {
    return String.format(Locale.ROOT, "%." + decimals + "f", value == 0 ? 0.0 : value);
  }
}
