package beldetia.chart.gui;

import beldetia.chart.dataset.Interval;
import beldetia.chart.model.Transformer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Stand-in for the charting library's default mouse policy of a zoomable component (outside
 * code): a drag draws a rectangle along the axes of the component's type, and the release zooms
 * to it; each wheel notch zooms one step, out when rotated forward (positive).
 */
public class DefaultZoomEventPolicy extends MouseAdapter {

  private final ZoomableChartComponent component;
  private Point start;

  public DefaultZoomEventPolicy(ZoomableChartComponent component) {
    this.component = component;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    start = e.getButton() == MouseEvent.BUTTON1 && component.getOptions().isValid() ? e.getPoint() : null;
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (start == null) {
      return;
    }
    final GuidelineChartComponent.ZoomType type = component.getType();
    final Rectangle plot = component.getTransformer().getPlotArea();
    final Rectangle r = new Rectangle(start);
    r.add(e.getPoint());
    component.setZoomRectangle(plot.intersection(new Rectangle(type.isDomain() ? r.x : plot.x,
            type.isRange() ? r.y : plot.y, type.isDomain() ? r.width : plot.width,
            type.isRange() ? r.height : plot.height)));
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    final Rectangle r = component.getZoomRectangle();
    component.setZoomRectangle(null);
    start = null;
    if (r == null || r.width < 3 || r.height < 3 || !component.getOptions().isValid()) {
      return;
    }
    final Transformer t = component.getTransformer();
    final double x1 = t.getDomainElement(r.x);
    final double x2 = t.getDomainElement(r.x + r.width);
    component.setVisibleArea(new Interval(Math.min(x1, x2), Math.max(x1, x2)),
            new Interval(t.getRangeElement(r.y + r.height), t.getRangeElement(r.y)));
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e) {
    for (int i = 0; i < Math.abs(e.getWheelRotation()); i++) {
      if (e.getWheelRotation() > 0) {
        component.zoomOut(component.getType());
      } else {
        component.zoomIn(component.getType());
      }
    }
  }
}
