package beldetia.chart.dataset;

/**
 * Stand-in for the charting library's function source (outside code): y = getValueAt(x).
 */
public interface Function extends DataSource {

  double getValueAt(double location);
}
