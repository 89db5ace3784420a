package beldetia.calculations.training;

/**
 * Describes an object by a descriptor vector for training and prediction.
 *
 * @param <T> the type of the described objects
 */
public interface TrainingModel<T> {

    /**
     * Returns the descriptor vector of the object.
     * @param data the object to describe
     * @param fixedLength if true the vector always has the model's full length, and whatever the
     * model cannot describe is left out of it; if false an object the model cannot describe
     * completely gives an empty array
     * @return the descriptor vector
     */
    public double[] getDescriptors(T data, boolean fixedLength);
}
