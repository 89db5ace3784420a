package beldetia.calculator;

/**
 * Exception for calculator errors.
 */
public class CalculatorException extends Exception {

    private static final long serialVersionUID = 1L;


    public CalculatorException(String msg) {
        super(msg);
    }

    public CalculatorException(Throwable experienced) {
        super(experienced);
    }

    public CalculatorException(String msg, Throwable experienced) {
        super(msg,experienced);
    }

    /**
     * Returns the cause of the exception, or this exception if it has no cause.
     *
     * @return <tt>Throwable</tt> the cause of the exception, or this exception
     * @see Throwable#getCause()
     */
    public Throwable getException() {
        // Never returns null: with no cause the exception itself is returned, so callers can
        // always report or rethrow the result.
        return getCause() == null? this: getCause();
    }
}
