package beldetia.calculations.training;

/**
 * Collects objects with their known values and trains on them.
 *
 * @param <T> the type of the objects trained on
 * @param <R> the type of the training results
 */
public interface Trainer<T, R> {

    /**
     * Adds an object with its known value to the training set.
     * @param obj the object
     * @param value the known value of the object
     */
    public void add(T obj, double value);

    /**
     * Trains on the objects added so far and returns the results, which a {@link Predictor}
     * takes. The added objects are used up: the next <code>add</code> starts a new training set.
     * @return the training results, never null
     */
    public R getResults();
}
