/*
 * Draws integral data as separate polylines, each with short horizontal stubs at its ends, on a
 * copy of the graphics context. Entries are walked in order; a zero value, or a value above the
 * previous nonzero one, ends the current segment, so within a drawn segment the value never rises.
 */
package beldetia.calculations.ui.nmr.spectrum;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.LineRenderer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Iterator;

public class IntegralRenderer extends LineRenderer {

  /**
   * Length in pixels of the horizontal stub added at each end of a segment.
   */
  private static final int PIXEL_OFFSET = 10;

  public void render(Graphics g, DataSet dataSet, Transformer transformer) {

    // Drawing on a copy that is disposed at the end leaves the caller's graphics state untouched.
    final Graphics2D g2 = (Graphics2D) g.create();

    GeneralPath line = null;
    double previousValue = 0;
    for (Iterator i = dataSet.iterator(); i.hasNext();) {
      final DataSetEntry entry = (DataSetEntry) i.next();
      // When no segment is open, the entry is skipped without updating previousValue.
      if (entry.getValue() == 0 || (previousValue != 0 && previousValue < entry.getValue())) {
        if (line == null) {
          continue;
        }
        line.lineTo(line.getCurrentPoint().getX() - PIXEL_OFFSET, line.getCurrentPoint().getY());
        g2.draw(line);
        line = null;
      } else if (line == null) {
        line = new GeneralPath();
        // A new segment begins with a stub running from PIXEL_OFFSET pixels right of the first
        // point back to it.
        line.moveTo(transformer.getHorizontalPixel(entry.getLocation()) + PIXEL_OFFSET,
                transformer.getVerticalPixel(entry.getValue()));
        line.lineTo(transformer.getHorizontalPixel(entry.getLocation()),
                transformer.getVerticalPixel(entry.getValue()));
      } else {
        line.lineTo(transformer.getHorizontalPixel(entry.getLocation()),
                transformer.getVerticalPixel(entry.getValue()));
      }
      previousValue = entry.getValue();
    }

    // The last open segment is closed the same way as at a break, with a stub to the left.
    if (line != null) {
      line.lineTo(line.getCurrentPoint().getX() - PIXEL_OFFSET, line.getCurrentPoint().getY());
      g2.draw(line);
    }

    g2.dispose();
  }

}
