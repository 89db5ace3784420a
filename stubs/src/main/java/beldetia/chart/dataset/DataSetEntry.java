package beldetia.chart.dataset;

/**
 * Stand-in for the charting library's sample (outside code): a location (x), a value (y) and an
 * optional object carried along.
 */
public class DataSetEntry {

  private double location;
  private double value;
  private Object object;

  public DataSetEntry() {
  }

  public DataSetEntry(double location, double value, Object object) {
    this.location = location;
    this.value = value;
    this.object = object;
  }

  public double getLocation() {
    return location;
  }

  public double getValue() {
    return value;
  }

  public void setLocation(double location) {
    this.location = location;
  }

  public void setValue(double value) {
    this.value = value;
  }

  public Object getObject() {
    return object;
  }
}
