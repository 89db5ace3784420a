package beldetia.chart.dataset;

import beldetia.chart.renderer.DataSetRenderer;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the charting library's list-backed data set (outside code). Unless set, its domain
 * and range are the bounds of its entries.
 */
public class DefaultDataSet extends ArrayList<DataSetEntry> implements DataSet {

  private ValueType valueType = ValueType.LINE;
  private Map renderingProperties;
  private Interval domain;
  private Interval range;

  public void setValueType(ValueType valueType) {
    this.valueType = valueType;
  }

  public ValueType getValueType() {
    return valueType;
  }

  /** Rendering hints; the stand-in's renderers use none. */
  public void setRenderingProperties(Map renderingProperties) {
    this.renderingProperties = renderingProperties;
  }

  public Interval getDomain() {
    if (domain != null || isEmpty()) {
      return domain;
    }
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    for (DataSetEntry e : this) {
      min = Math.min(min, e.getLocation());
      max = Math.max(max, e.getLocation());
    }
    return new Interval(min, max);
  }

  public Interval getRange() {
    if (range != null || isEmpty()) {
      return range;
    }
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    for (DataSetEntry e : this) {
      min = Math.min(min, e.getValue());
      max = Math.max(max, e.getValue());
    }
    return new Interval(min, max);
  }

  public void setDomain(Interval domain) {
    this.domain = domain;
  }

  public void setRange(Interval range) {
    this.range = range;
  }

  public DataSetRenderer getRenderer() {
    return null;
  }
}
