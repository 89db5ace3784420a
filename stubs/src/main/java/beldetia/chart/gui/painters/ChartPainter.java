package beldetia.chart.gui.painters;

import beldetia.chart.model.Chart;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.ChartRenderer;
import beldetia.chart.renderer.RenderOptions;

import java.awt.Graphics;

/**
 * Stand-in for the charting library's chart painter (outside code): paints a whole chart picture
 * into the options' pixel extent.
 */
public interface ChartPainter {

  void paintChart(Graphics g, RenderOptions options, Chart chart, ChartRenderer renderer, Transformer transformer);
}
