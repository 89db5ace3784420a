package beldetia.chart.model;

import beldetia.chart.dataset.DataSource;

import java.awt.Color;

/**
 * Stand-in for the charting library's chart entry (outside code): a source, whether the mouse
 * selects and highlights through it, its colour and its legend name. It holds no per-chart state,
 * so one entry may be in two charts.
 */
public class ChartEntry {

  private final DataSource source;
  private final boolean selectable;
  private final Color color;
  private String name;

  public ChartEntry(DataSource source, boolean selectable, Color color) {
    this.source = source;
    this.selectable = selectable;
    this.color = color;
  }

  /** The legend text; an entry without a name is left out of the legend. */
  public void setName(String name) {
    this.name = name;
  }

  // stand-in internals, used by the other stand-ins

  public DataSource getSource() {
    return source;
  }

  public boolean isSelectable() {
    return selectable;
  }

  public Color getColor() {
    return color;
  }

  public String getName() {
    return name;
  }
}
