package beldetia.calculator;

public interface CalculatorBuilder {
  
  /**
   * Creates the calculator from the settings given to this builder.
   */
  public Calculator build();

  /**
   * Sets the logger of the calculator.
   * @param logger an instance of the CalculatorLogger class.
   * @return <code>CalculatorBuilder</code> for chaining
   */
  public CalculatorBuilder setLogger(CalculatorLogger logger);
  
}
