package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.model.Transformer;

import java.awt.Graphics;

/**
 * Stand-in for the charting library's data set renderer (outside code). It draws in the
 * Graphics' current colour.
 */
public interface DataSetRenderer {

  void render(Graphics g, DataSet dataSet, Transformer transformer);
}
