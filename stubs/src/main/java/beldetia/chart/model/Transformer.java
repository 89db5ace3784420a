package beldetia.chart.model;

import beldetia.chart.dataset.Interval;
import beldetia.chart.renderer.RenderOptions;

import java.awt.Rectangle;

/**
 * Stand-in for the charting library's coordinate mapping (outside code): data (domain x, range y)
 * to pixels and back, within the plot area of a RenderOptions, read live on every call. The plot
 * area is the options' pixel extent less room for the scales that are shown. With a reversed
 * domain, x runs from right to left; pixel y grows downward.
 */
public class Transformer {

  private static final int LEFT_SCALE = 60;
  private static final int BOTTOM_SCALE = 40;
  private static final int TOP = 10;
  private static final int RIGHT = 20;

  private final RenderOptions options;
  private boolean reverseDomain;

  public Transformer(RenderOptions options) {
    this.options = options;
  }

  public void setReverseDomain(boolean reverseDomain) {
    this.reverseDomain = reverseDomain;
  }

  public boolean isReverseDomain() {
    return reverseDomain;
  }

  /** Pixels per domain unit. */
  public double getHorizontalRatio() {
    return getPlotArea().width / options.getDomain().length();
  }

  public double getHorizontalPixel(double x) {
    final Rectangle plot = getPlotArea();
    final double offset = (x - options.getDomain().lower()) * getHorizontalRatio();
    return reverseDomain ? plot.x + plot.width - offset : plot.x + offset;
  }

  public double getVerticalPixel(double y) {
    final Rectangle plot = getPlotArea();
    return plot.y + plot.height - (y - options.getRange().lower()) * getVerticalRatio();
  }

  public double getDomainElement(int px) {
    final Rectangle plot = getPlotArea();
    final double offset = reverseDomain ? plot.x + plot.width - px : px - plot.x;
    return options.getDomain().lower() + offset / getHorizontalRatio();
  }

  public double getRangeElement(int py) {
    final Rectangle plot = getPlotArea();
    return options.getRange().lower() + (plot.y + plot.height - py) / getVerticalRatio();
  }

  // stand-in internals, used by the other stand-ins

  public RenderOptions getOptions() {
    return options;
  }

  /** Pixels per range unit. */
  public double getVerticalRatio() {
    return getPlotArea().height / options.getRange().length();
  }

  /** The pixels the data are drawn in. */
  public Rectangle getPlotArea() {
    final Interval h = options.getHorizontalPixels();
    final Interval v = options.getVerticalPixels();
    final boolean scales = options.isHorizontalScalingVisible() || options.isVerticalScalingVisible();
    final int left = (int) h.lower() + (options.isVerticalScalingVisible() ? LEFT_SCALE : 0);
    final int right = (int) h.upper() - (scales ? RIGHT : 0);
    final int top = (int) v.lower() + (scales ? TOP : 0);
    final int bottom = (int) v.upper() - (options.isHorizontalScalingVisible() ? BOTTOM_SCALE : 0);
    return new Rectangle(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
  }
}
