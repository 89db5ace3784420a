package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.model.Transformer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * Stand-in for the charting library's default renderer (outside code): a LINE set as one path
 * through its entries in order, a LINEPEAKS set as a stick from zero up to each entry.
 */
public class LineRenderer implements DataSetRenderer {

  public void render(Graphics g, DataSet dataSet, Transformer transformer) {
    final Graphics2D g2 = (Graphics2D) g;
    if (dataSet.getValueType() == DataSet.ValueType.LINEPEAKS) {
      final double base = transformer.getVerticalPixel(0);
      for (DataSetEntry entry : dataSet) {
        final double px = transformer.getHorizontalPixel(entry.getLocation());
        g2.draw(new Line2D.Double(px, base, px, transformer.getVerticalPixel(entry.getValue())));
      }
      return;
    }
    final GeneralPath path = new GeneralPath();
    for (DataSetEntry entry : dataSet) {
      final double px = transformer.getHorizontalPixel(entry.getLocation());
      final double py = transformer.getVerticalPixel(entry.getValue());
      if (path.getCurrentPoint() == null) {
        path.moveTo(px, py);
      } else {
        path.lineTo(px, py);
      }
    }
    g2.draw(path);
  }
}
