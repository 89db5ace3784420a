package beldetia.chart.renderer;

import beldetia.chart.dataset.Interval;

import java.awt.Color;

/**
 * Stand-in for the charting library's rendering state of one view (outside code): the drawn
 * domain and range, the pixel extent, what is shown, and the colours.
 */
public class RenderOptions {

  private Interval range;
  private Interval domain;
  private Interval horizontalPixels;
  private Interval verticalPixels;
  private boolean horizontalGridlineVisible = true;
  private boolean verticalGridlineVisible = true;
  private boolean horizontalScalingVisible = true;
  private boolean verticalScalingVisible = true;
  private boolean displayLegend;
  private Color gridlineColor = Color.lightGray;
  private Color highlightColor = Color.orange;
  private Color selectionColor = Color.blue;
  private int horizontalDecimals = -1;
  private int verticalDecimals = -1;

  public RenderOptions(Interval range, Interval domain) {
    this.range = range;
    this.domain = domain;
  }

  public Interval getDomain() {
    return domain;
  }

  public Interval getRange() {
    return range;
  }

  /** Pixel extent across; bounds are numbers. */
  public void setHorizontalPixels(Interval horizontalPixels) {
    this.horizontalPixels = horizontalPixels;
  }

  /** Pixel extent down; bounds are numbers. */
  public void setVerticalPixels(Interval verticalPixels) {
    this.verticalPixels = verticalPixels;
  }

  /** Lines across the plot at the range ticks. */
  public void setHorizontalGridlineVisible(boolean visible) {
    this.horizontalGridlineVisible = visible;
  }

  /** Lines down the plot at the domain ticks. */
  public void setVerticalGridlineVisible(boolean visible) {
    this.verticalGridlineVisible = visible;
  }

  /** The domain scale under the plot, with the x-axis name. */
  public void setHorizontalScalingVisible(boolean visible) {
    this.horizontalScalingVisible = visible;
  }

  /** The range scale left of the plot. */
  public void setVerticalScalingVisible(boolean visible) {
    this.verticalScalingVisible = visible;
  }

  public void setGridlineColor(Color gridlineColor) {
    this.gridlineColor = gridlineColor;
  }

  public void setHighlightColor(Color highlightColor) {
    this.highlightColor = highlightColor;
  }

  public void setSelectionColor(Color selectionColor) {
    this.selectionColor = selectionColor;
  }

  public void setDisplayLegend(boolean displayLegend) {
    this.displayLegend = displayLegend;
  }

  /** Whether data can be mapped to pixels: domain, range and pixels set, none of them empty. */
  public boolean isValid() {
    return domain != null && range != null && horizontalPixels != null && verticalPixels != null
            && domain.length() > 0 && range.length() > 0 && horizontalPixels.length() > 0
            && verticalPixels.length() > 0;
  }

  // stand-in internals, used by the other stand-ins

  public void setDomain(Interval domain) {
    this.domain = domain;
  }

  public void setRange(Interval range) {
    this.range = range;
  }

  public Interval getHorizontalPixels() {
    return horizontalPixels;
  }

  public Interval getVerticalPixels() {
    return verticalPixels;
  }

  public boolean isHorizontalGridlineVisible() {
    return horizontalGridlineVisible;
  }

  public boolean isVerticalGridlineVisible() {
    return verticalGridlineVisible;
  }

  public boolean isHorizontalScalingVisible() {
    return horizontalScalingVisible;
  }

  public boolean isVerticalScalingVisible() {
    return verticalScalingVisible;
  }

  public boolean isDisplayLegend() {
    return displayLegend;
  }

  public Color getGridlineColor() {
    return gridlineColor;
  }

  public Color getHighlightColor() {
    return highlightColor;
  }

  public Color getSelectionColor() {
    return selectionColor;
  }

  /** Decimals of the scale labels, -1 for as many as the tick step needs. */
  public void setDecimals(int horizontal, int vertical) {
    this.horizontalDecimals = horizontal;
    this.verticalDecimals = vertical;
  }

  public int getHorizontalDecimals() {
    return horizontalDecimals;
  }

  public int getVerticalDecimals() {
    return verticalDecimals;
  }
}
