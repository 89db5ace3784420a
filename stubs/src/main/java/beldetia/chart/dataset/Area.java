package beldetia.chart.dataset;

import java.util.Objects;

/**
 * Stand-in for the charting library's area (outside code): a domain (x) and a range (y) interval,
 * either of which may be null. Equality is by value.
 */
public class Area {

  private Interval domain;
  private Interval range;

  public Area() {
  }

  public Area(Interval domain, Interval range) {
    this.domain = domain;
    this.range = range;
  }

  public Interval getDomain() {
    return domain;
  }

  public Interval getRange() {
    return range;
  }

  public void setDomain(Interval domain) {
    this.domain = domain;
  }

  public void setRange(Interval range) {
    this.range = range;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Area && Objects.equals(domain, ((Area) o).domain)
            && Objects.equals(range, ((Area) o).range);
  }

  @Override
  public int hashCode() {
    return Objects.hash(domain, range);
  }
}
