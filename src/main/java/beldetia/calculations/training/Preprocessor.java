package beldetia.calculations.training;

/**
 * Turns an object into the form a clustering is built on.
 */
public interface Preprocessor {

    /**
     * @param obj the object
     * @return the preprocessed object
     */
    public Object preprocess(Object obj);
}
