package beldetia.chart.model;

import beldetia.chart.dataset.Interval;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the charting library's chart (outside code): the entries to draw and the x-axis
 * name. Its full domain and range are the hulls of its entries' sources.
 */
public class Chart {

  private final List<ChartEntry> entries = new ArrayList<>();
  private String axisXName;

  public boolean add(ChartEntry entry) {
    return entries.add(entry);
  }

  /** The x-axis name; HTML is allowed. */
  public void setAxisXName(String axisXName) {
    this.axisXName = axisXName;
  }

  public Interval getDomain() {
    Interval domain = null;
    for (ChartEntry entry : entries) {
      domain = Interval.hull(domain, entry.getSource().getDomain());
    }
    return domain;
  }

  public Interval getRange() {
    Interval range = null;
    for (ChartEntry entry : entries) {
      range = Interval.hull(range, entry.getSource().getRange());
    }
    return range;
  }

  // stand-in internals, used by the other stand-ins

  public List<ChartEntry> getEntries() {
    return entries;
  }

  public String getAxisXName() {
    return axisXName;
  }
}
