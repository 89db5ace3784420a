package beldetia.chart.dataset;

import beldetia.chart.renderer.DataSetRenderer;

import java.util.List;

/**
 * Stand-in for the charting library's data set (outside code): the samples of a source for one
 * view, with how to draw them.
 */
public interface DataSet extends List<DataSetEntry> {

  /** How the samples are drawn: LINE as a curve, LINEPEAKS as a stick at each sample. */
  enum ValueType {
    LINE, LINEPEAKS
  }

  Interval getDomain();

  Interval getRange();

  void setDomain(Interval domain);

  void setRange(Interval range);

  ValueType getValueType();

  /** A renderer of its own, or null for the default one of the value type. */
  DataSetRenderer getRenderer();
}
