package beldetia.chart.gui;

import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.Interval;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the charting library's overview component (outside code). It always shows the whole
 * chart, with no scales or gridlines, and a guide rectangle (setArea). Dragging inside the
 * rectangle moves it; dragging elsewhere draws a new one along the axes of the drag type bound to
 * the pressed modifier keys. Either fires "area" with the new Area. setArea fires nothing.
 */
public class GuidelineChartComponent extends DefaultChartComponent {

  /**
   * Stand-in for the library's zoom or drag type: a code whose bit 1 means the domain (x) and bit
   * 4 the range (y). Compared by identity.
   */
  public static class ZoomType {

    public static final ZoomType HORIZONTAL = new ZoomType(1);
    public static final ZoomType VERTICAL = new ZoomType(4);
    /** The range only. */
    public static final ZoomType RANGE = new ZoomType(4);

    private final int code;

    public ZoomType(int code) {
      this.code = code;
    }

    // stand-in internals, used by the other stand-ins

    public boolean isDomain() {
      return (code & 1) != 0;
    }

    public boolean isRange() {
      return (code & 4) != 0;
    }
  }

  private final Map<Integer, ZoomType> selectionModes = new LinkedHashMap<>();
  private Interval domain;
  private Interval range;
  private int pressX;
  private int pressY;
  private Area moved;
  private ZoomType drawing;
  private Rectangle drawn;

  public GuidelineChartComponent() {
    getOptions().setHorizontalScalingVisible(false);
    getOptions().setVerticalScalingVisible(false);
    getOptions().setHorizontalGridlineVisible(false);
    getOptions().setVerticalGridlineVisible(false);
    final MouseAdapter mouse = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        pressed(e);
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        dragged(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        released(e);
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
  }

  /** Binds a drag type to a mask of modifier keys (InputEvent.*_DOWN_MASK); 0 is no key. */
  public void setSelectionMode(int modifiersMask, ZoomType type) {
    selectionModes.put(modifiersMask, type);
  }

  /** Moves the guide rectangle. */
  public void setArea(Interval domain, Interval range) {
    this.domain = copy(domain);
    this.range = copy(range);
    repaint();
  }

  /** The guide rectangle's domain, or null before one is set. */
  public Interval getDomain() {
    return copy(domain);
  }

  public Interval getRange() {
    return copy(range);
  }

  @Override
  protected void chartChanged() {
    getOptions().setDomain(getFullDomain());
    getOptions().setRange(getFullRange());
  }

  @Override
  protected void paintOverlay(Graphics g) {
    final Rectangle r = drawn != null ? drawn : toPixels(domain, range);
    if (r != null) {
      g.setColor(new Color(128, 128, 128, 60));
      g.fillRect(r.x, r.y, r.width, r.height);
      g.setColor(Color.darkGray);
      g.drawRect(r.x, r.y, r.width, r.height);
    }
  }

  private void pressed(MouseEvent e) {
    moved = null;
    drawing = null;
    if (e.getButton() != MouseEvent.BUTTON1 || !getOptions().isValid()) {
      return;
    }
    pressX = e.getX();
    pressY = e.getY();
    final Rectangle r = toPixels(domain, range);
    if (r != null && r.contains(e.getPoint())) {
      moved = new Area(domain, range);
    } else {
      drawing = typeFor(e.getModifiersEx());
    }
  }

  private void dragged(MouseEvent e) {
    if (moved != null) {
      final double dx = getTransformer().getDomainElement(e.getX()) - getTransformer().getDomainElement(pressX);
      final double dy = getTransformer().getRangeElement(e.getY()) - getTransformer().getRangeElement(pressY);
      domain = shift(moved.getDomain(), dx, getFullDomain());
      range = shift(moved.getRange(), dy, getFullRange());
      repaint();
    } else if (drawing != null) {
      final Rectangle plot = getTransformer().getPlotArea();
      final Rectangle r = new Rectangle(e.getX(), e.getY(), 0, 0);
      r.add(pressX, pressY);
      drawn = plot.intersection(new Rectangle(drawing.isDomain() ? r.x : plot.x, drawing.isRange() ? r.y : plot.y,
              drawing.isDomain() ? r.width : plot.width, drawing.isRange() ? r.height : plot.height));
      repaint();
    }
  }

  private void released(MouseEvent e) {
    final Area old = moved;
    if (drawing != null && drawn != null && !drawn.isEmpty()) {
      final Interval newDomain = drawing.isDomain() ? ordered(getTransformer().getDomainElement(drawn.x),
              getTransformer().getDomainElement(drawn.x + drawn.width)) : (domain != null ? domain : getFullDomain());
      final Interval newRange = drawing.isRange() ? ordered(getTransformer().getRangeElement(drawn.y + drawn.height),
              getTransformer().getRangeElement(drawn.y)) : (range != null ? range : getFullRange());
      if (newDomain.length() >= getMinimumDomain() && newRange.length() >= getMinimumRange()
              && Math.max(drawn.width, drawn.height) > 2) {
        domain = newDomain;
        range = newRange;
        getPropertyChangeSupport().firePropertyChange("area", null, new Area(getDomain(), getRange()));
      }
    } else if (old != null) {
      getPropertyChangeSupport().firePropertyChange("area", old, new Area(getDomain(), getRange()));
    }
    moved = null;
    drawing = null;
    drawn = null;
    repaint();
  }

  private ZoomType typeFor(int modifiers) {
    ZoomType type = getType();
    int best = -1;
    for (Map.Entry<Integer, ZoomType> mode : selectionModes.entrySet()) {
      if ((modifiers & mode.getKey()) == mode.getKey() && Integer.bitCount(mode.getKey()) > best) {
        best = Integer.bitCount(mode.getKey());
        type = mode.getValue();
      }
    }
    return type;
  }

  private Rectangle toPixels(Interval d, Interval r) {
    if (d == null || r == null || !getOptions().isValid()) {
      return null;
    }
    final Rectangle rect = new Rectangle((int) getTransformer().getHorizontalPixel(d.lower()),
            (int) getTransformer().getVerticalPixel(r.lower()), 0, 0);
    rect.add(getTransformer().getHorizontalPixel(d.upper()), getTransformer().getVerticalPixel(r.upper()));
    return rect;
  }

  /** The interval moved by delta, but kept inside the bounds where it fits. */
  private static Interval shift(Interval interval, double delta, Interval bounds) {
    if (interval == null) {
      return null;
    }
    double min = interval.lower() + delta;
    if (bounds != null && interval.length() <= bounds.length()) {
      min = Math.max(bounds.lower(), Math.min(bounds.upper() - interval.length(), min));
    }
    return new Interval(min, min + interval.length());
  }

  private static Interval ordered(double a, double b) {
    return new Interval(Math.min(a, b), Math.max(a, b));
  }

  private static Interval copy(Interval interval) {
    return interval == null ? null : new Interval(interval.getMin(), interval.getMax());
  }
}
