/*
 * Wraps another data set and forwards the list, domain and range operations to it, so reads and
 * writes act on the wrapped set. Only the value type, rendering properties, renderer and empty-set
 * factory are its own. They mark the data as a line drawn by IntegralRenderer, which is how the
 * integral curves returned by IntegralDatasource get their own drawing.
 */
package beldetia.calculations.ui.nmr.spectrum;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.DefaultDataSet;
import beldetia.chart.dataset.Interval;
import beldetia.chart.renderer.DataSetRenderer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class IntegralDataSet implements DataSet {

  /**
   * Backing set that holds all entries; changes made through this wrapper land in it.
   */
  private final DataSet source;

  public IntegralDataSet(DataSet source) {
    this.source = source;
  }

  public int size() {
    return source.size();
  }

  public boolean isEmpty() {
    return source.isEmpty();
  }

  public boolean contains(Object o) {
    return source.contains(o);
  }

  public Iterator iterator() {
    return source.iterator();
  }

  public Object[] toArray() {
    return source.toArray();
  }

  public Object[] toArray(Object[] a) {
    return source.toArray(a);
  }

  public boolean add(DataSetEntry entry) {
    return source.add(entry);
  }

  public boolean remove(Object o) {
    return source.remove(o);
  }

  public boolean containsAll(Collection c) {
    return source.containsAll(c);
  }

  public boolean addAll(Collection c) {
    return source.addAll(c);
  }

  public boolean addAll(int index, Collection c) {
    return source.addAll(index, c);
  }

  public boolean removeAll(Collection c) {
    return source.removeAll(c);
  }

  public boolean retainAll(Collection c) {
    return source.retainAll(c);
  }

  public void clear() {
    source.clear();
  }

  public DataSetEntry get(int index) {
    return source.get(index);
  }

  public DataSetEntry set(int index, DataSetEntry element) {
    return source.set(index, element);
  }

  public void add(int index, DataSetEntry element) {
    source.add(index, element);
  }

  public DataSetEntry remove(int index) {
    return source.remove(index);
  }

  public int indexOf(Object o) {
    return source.indexOf(o);
  }

  public int lastIndexOf(Object o) {
    return source.lastIndexOf(o);
  }

  public ListIterator listIterator() {
    return source.listIterator();
  }

  public ListIterator listIterator(int index) {
    return source.listIterator(index);
  }

  public List subList(int fromIndex, int toIndex) {
    return source.subList(fromIndex, toIndex);
  }

  public Interval getDomain() {
    return source.getDomain();
  }

  public Interval getRange() {
    return source.getRange();
  }

  public void setDomain(Interval domain) {
    source.setDomain(domain);
  }

  public void setRange(Interval range) {
    source.setRange(range);
  }

  /**
   * Fixed to LINE whatever value type the wrapped set reports.
   */
  public ValueType getValueType() {
    return ValueType.LINE;
  }

  /**
   * Returns null rather than the wrapped set's properties.
   */
  public Map getRenderingProperties() {
    return null;
  }

  /**
   * A new renderer is created on each call; it makes these entries draw as separate integral
   * segments instead of one plain line.
   */
  public DataSetRenderer getRenderer() {
    return new IntegralRenderer();
  }

  /**
   * Wraps a fresh DefaultDataSet so that empty sets made from this one keep the integral renderer.
   */
  public DataSet createEmptySet() {
    return new IntegralDataSet(new DefaultDataSet());
  }

}
