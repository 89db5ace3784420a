package beldetia.chart.dataset;

import java.util.Objects;

/**
 * Stand-in for the charting library's closed interval [min, max] (outside code). The bounds are
 * boxed numbers (Double for data, Integer for pixels); equality is by value.
 */
public class Interval {

  private Object min;
  private Object max;

  public Interval(Object min, Object max) {
    this.min = min;
    this.max = max;
  }

  public Object getMin() {
    return min;
  }

  public Object getMax() {
    return max;
  }

  public void setMin(Object min) {
    this.min = min;
  }

  public void setMax(Object max) {
    this.max = max;
  }

  /** Whether the number lies in the interval, both bounds included. */
  public boolean contains(Object value) {
    final double v = ((Number) value).doubleValue();
    return lower() <= v && v <= upper();
  }

  /** Whether the other interval lies wholly inside this one. */
  public boolean contains(Interval other) {
    return lower() <= other.lower() && other.upper() <= upper();
  }

  public boolean intersects(Interval other) {
    return lower() <= other.upper() && other.lower() <= upper();
  }

  /** Grows this interval in place to the hull of both. */
  public void append(Interval other) {
    if (other.lower() < lower()) {
      min = other.min;
    }
    if (other.upper() > upper()) {
      max = other.max;
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Interval && Objects.equals(min, ((Interval) o).min)
            && Objects.equals(max, ((Interval) o).max);
  }

  @Override
  public int hashCode() {
    return Objects.hash(min, max);
  }

  @Override
  public String toString() {
    return "[" + min + ", " + max + "]";
  }

  // stand-in internals, used by the other stand-ins

  public double lower() {
    return ((Number) min).doubleValue();
  }

  public double upper() {
    return ((Number) max).doubleValue();
  }

  public double length() {
    return upper() - lower();
  }

  /** The smallest interval holding both; either may be null. */
  public static Interval hull(Interval a, Interval b) {
    if (a == null || b == null) {
      return a == null ? (b == null ? null : new Interval(b.min, b.max)) : new Interval(a.min, a.max);
    }
    return new Interval(Math.min(a.lower(), b.lower()), Math.max(a.upper(), b.upper()));
  }
}
