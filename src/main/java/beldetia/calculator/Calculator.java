package beldetia.calculator;

import java.util.List;

/**
 * <p>
 * Definition of JChem Calculator interface.
 * <p>
 * The Calculator computes a quantity (numerical, structural, 
 * descriptor or other) of a molecule. E.g. the Calculator may compute 
 * the (predicted) solubility of a molecule, or the aromatic rings of a
 * molecule.
 * <p>
 * Calculators typically get their input as a molecule. They return a single
 * object. In the case of molecule output, the object returned is of the class
 * <tt>Molecule</tt>. The getFormatter() method provides
 * a formatter that may convert the object to a string.
 */

public interface Calculator<T> {

  /**
   * Returns the formatter of this calculator.
   * @return the formatter
   */
  public CalculatorFormatter getFormatter();
  
  /**
   * Checks and reports on applicability of the calculator to
   * the supplied object. The returned objects may be
   * problem descriptions, or standard predefined error codes.
   * An empty list (not <tt>null</tt>) indicates that the check was successful.
   * @param obj object to be checked for applicability
   * @return list of error objects
   */
  public List check(T obj);
    
  /**
   * Invokes calculation; the result is not a string but an
   * object
   * @param obj the object (not necessarily a molecule) to calculate on
   * @return the calculation result
   * @throws IllegalArgumentException if the input is not of the chemically correct type
   */
  public Object calculate(T obj) throws IllegalArgumentException;

}
