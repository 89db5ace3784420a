package beldetia.calculations.nmr;

import beldetia.calculations.training.DescriptorMatrix;
import beldetia.calculations.training.FittingAlgorithm;
import beldetia.calculations.training.ParallelTrainer;
import beldetia.calculations.training.TrainingModel;

/**
 * A NMRShiftTrainer is general utility if the user wishes the make some customization that
 * which algorithm and matrixCreator classes will be initialized for each thread.
 */
public class NMRShiftTrainer extends ParallelTrainer {

    /**
     * Constructs a NMRShiftTrainer with given algorithm, matrixCreator and training model.
     * @param algorithm The fitting algorithm clones of which will use each threads to fit.
     * @param matrixCreator The descriptor matrix clones of which will use each thread to create matrix from data.
     * @param trainingModel The training model used to assign descriptor values.
     */
    protected NMRShiftTrainer(FittingAlgorithm algorithm, DescriptorMatrix matrixCreator, TrainingModel trainingModel) {
        // Passes a single training model to the parallel trainer.
        super(algorithm, matrixCreator, trainingModel);
    }

    /**
     * Takes any number of training models. The factory passes one per thread.
     */
    public NMRShiftTrainer(FittingAlgorithm algorithm, DescriptorMatrix matrixCreator, TrainingModel... trainingModels) {
        super(algorithm, matrixCreator, trainingModels);
    }
}
