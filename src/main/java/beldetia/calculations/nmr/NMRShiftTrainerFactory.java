package beldetia.calculations.nmr;

import beldetia.calculations.training.CachedMatrix;
import beldetia.calculations.training.DescriptorMatrix;
import beldetia.calculations.training.FittingAlgorithm;
import beldetia.calculations.training.SVDFitting;

/**
 * Factory class for creating different types of NMRShiftTrainers
 */
public class NMRShiftTrainerFactory {
    /**
     * Create a NMRShiftTrainer with default parameters
     * @return A trainer which uses as much thread as much process available
     */
    public static final NMRShiftTrainer createNMRShiftTrainer(){
        // The thread count defaults to the number of processors the JVM reports.
        return createNMRShiftTrainer(Runtime.getRuntime().availableProcessors());
    }

    /**
     * Create a NMRShiftTrainer with the given parameters
     * @param nrOfThreads number of threads user for train
     * @return A trainer which uses as much thread as nrOfThreads describes
     */
    public static final NMRShiftTrainer createNMRShiftTrainer(int nrOfThreads){
        // Defaults are SVD fitting with a cached descriptor matrix.
        return createNMRShiftTrainer(new SVDFitting(),
                new CachedMatrix(),
                nrOfThreads);
    }

    /**
     * Create a NMRShiftTrainer with the given parameters using as much thread as much process available
     * @return A trainer which uses as much thread as much process available
     */
    public static final NMRShiftTrainer createNMRShiftTrainer(FittingAlgorithm algorithm, DescriptorMatrix matrixCreator){
        return createNMRShiftTrainer(algorithm, matrixCreator, Runtime.getRuntime().availableProcessors());

    }

    /**
     * Create a NMRShiftTrainer with the given parameters.
     * @return A trainer which uses as much thread as nrOfThreads describes
     */
    public static final NMRShiftTrainer createNMRShiftTrainer(FittingAlgorithm algorithm,
                                           DescriptorMatrix matrixCreator,
                                           int nrOfThreads){
        // One separate SphericalNMRTrainingModel per thread, so threads do not share a model. A
        // count of 0 gives an empty array, and a negative count throws NegativeArraySizeException.
        SphericalNMRTrainingModel[] trainingModels = new SphericalNMRTrainingModel[nrOfThreads];
        for (int i = 0; i < trainingModels.length; i++) {
            trainingModels[i] = new SphericalNMRTrainingModel();
        }

        return new NMRShiftTrainer(algorithm, matrixCreator, trainingModels);
    }

}
