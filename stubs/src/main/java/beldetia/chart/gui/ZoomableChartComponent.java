package beldetia.chart.gui;

import beldetia.chart.dataset.Interval;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

/**
 * Stand-in for the charting library's zoomable component (outside code). It shows a visible
 * window of the chart, with scales and gridlines; a new chart shows whole. Changing the window
 * fires "domain" and "range" for the parts that changed. The mouse is handled by a zoom policy,
 * a DefaultZoomEventPolicy unless replaced or turned off.
 */
public class ZoomableChartComponent extends DefaultChartComponent {

  /** Stand-in for the library's built-in mouse policy kinds: DEFAULT, or NONE for no policy. */
  public enum ZoomPolicyType {
    DEFAULT, NONE
  }

  private static final double ZOOM_FACTOR = 0.8;

  private DefaultZoomEventPolicy policy;
  private Rectangle zoomRectangle;

  public ZoomableChartComponent() {
    setZoomPolicyType(ZoomPolicyType.DEFAULT);
  }

  public void setZoomPolicyType(ZoomPolicyType type) {
    setZoomPolicy(type == ZoomPolicyType.NONE ? null : new DefaultZoomEventPolicy(this));
  }

  /** Installs the policy as mouse, motion and wheel listener in place of the current one. */
  public void setZoomPolicy(DefaultZoomEventPolicy policy) {
    if (this.policy != null) {
      removeMouseListener(this.policy);
      removeMouseMotionListener(this.policy);
      removeMouseWheelListener(this.policy);
    }
    this.policy = policy;
    if (policy != null) {
      addMouseListener(policy);
      addMouseMotionListener(policy);
      addMouseWheelListener(policy);
    }
  }

  public Interval getVisibleDomain() {
    return copy(getOptions().getDomain());
  }

  public Interval getVisibleRange() {
    return copy(getOptions().getRange());
  }

  /**
   * Shows the window (a null part means the whole chart). A part narrower than the minimum is
   * widened about its middle.
   */
  public void setVisibleArea(Interval domain, Interval range) {
    final Interval oldDomain = getOptions().getDomain();
    final Interval oldRange = getOptions().getRange();
    final Interval newDomain = atLeast(domain != null ? domain : getFullDomain(), getMinimumDomain());
    final Interval newRange = atLeast(range != null ? range : getFullRange(), getMinimumRange());
    getOptions().setDomain(newDomain);
    getOptions().setRange(newRange);
    if (!Objects.equals(oldDomain, newDomain)) {
      getPropertyChangeSupport().firePropertyChange("domain", oldDomain, copy(newDomain));
    }
    if (!Objects.equals(oldRange, newRange)) {
      getPropertyChangeSupport().firePropertyChange("range", oldRange, copy(newRange));
    }
    repaint();
  }

  /** One step closer along the type's axes, about the middle of the window. */
  public void zoomIn(GuidelineChartComponent.ZoomType type) {
    zoom(type, ZOOM_FACTOR);
  }

  /** One step farther along the type's axes, kept inside the whole chart. */
  public void zoomOut(GuidelineChartComponent.ZoomType type) {
    zoom(type, 1 / ZOOM_FACTOR);
  }

  @Override
  protected void chartChanged() {
    setVisibleArea(getFullDomain(), getFullRange());
  }

  @Override
  protected void paintOverlay(Graphics g) {
    if (zoomRectangle != null) {
      g.setColor(Color.darkGray);
      g.drawRect(zoomRectangle.x, zoomRectangle.y, zoomRectangle.width, zoomRectangle.height);
    }
  }

  // stand-in internals, used by the other stand-ins

  /** The rectangle a drag is drawing, in pixels, or null. */
  void setZoomRectangle(Rectangle zoomRectangle) {
    this.zoomRectangle = zoomRectangle;
    repaint();
  }

  Rectangle getZoomRectangle() {
    return zoomRectangle;
  }

  private void zoom(GuidelineChartComponent.ZoomType type, double factor) {
    if (!getOptions().isValid()) {
      return;
    }
    setVisibleArea(type.isDomain() ? scale(getOptions().getDomain(), factor, getFullDomain()) : getOptions().getDomain(),
            type.isRange() ? scale(getOptions().getRange(), factor, getFullRange()) : getOptions().getRange());
  }

  private static Interval scale(Interval interval, double factor, Interval bounds) {
    final double middle = (interval.lower() + interval.upper()) / 2;
    final double half = interval.length() * factor / 2;
    return new Interval(Math.max(bounds.lower(), middle - half), Math.min(bounds.upper(), middle + half));
  }

  private static Interval atLeast(Interval interval, double width) {
    if (interval == null || interval.length() >= width) {
      return copy(interval);
    }
    final double middle = (interval.lower() + interval.upper()) / 2;
    return new Interval(middle - width / 2, middle + width / 2);
  }

  private static Interval copy(Interval interval) {
    return interval == null ? null : new Interval(interval.getMin(), interval.getMax());
  }
}
