package beldetia.calculations.training;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Trains a linear model: collects the added objects with their values, builds their descriptor
 * rows in one thread per training model, and fits the coefficients to them. Each thread uses its
 * own training model and a clone of the descriptor matrix; the fit uses a clone of the fitting
 * algorithm, so the given prototypes are never changed.
 */
public class ParallelTrainer implements Trainer<Object, double[]> {

    private final FittingAlgorithm algorithm;
    private final DescriptorMatrix matrixCreator;
    private final TrainingModel[] trainingModels;
    private List objects = new ArrayList();
    private List values = new ArrayList();

    /**
     * @param algorithm the fitting algorithm, cloned for the fit
     * @param matrixCreator the descriptor matrix, cloned for each thread
     * @param trainingModels the training models, one per thread
     */
    public ParallelTrainer(FittingAlgorithm algorithm, DescriptorMatrix matrixCreator, TrainingModel... trainingModels) {
        this.algorithm = algorithm;
        this.matrixCreator = matrixCreator;
        this.trainingModels = trainingModels;
    }

    @Override
    public synchronized void add(Object obj, double value) {
        objects.add(obj);
        values.add(Double.valueOf(value));
    }

    /**
     * Fits the objects added so far and drops them. An object the training model cannot describe
     * completely is left out of the fit.
     * @return the coefficients, one per descriptor followed by the constant term; an empty array
     * when no object could be described
     */
    @Override
    public double[] getResults() {
        final List data;
        final List dataValues;
        synchronized (this) {
            data = objects;
            dataValues = values;
            objects = new ArrayList();
            values = new ArrayList();
        }
        final int threadCount = trainingModels.length;
        DescriptorMatrix matrix = matrixCreator.clone();
        if (threadCount == 0) {
            return algorithm.clone().fit(matrix);
        }
        ExecutorService ex = Executors.newFixedThreadPool(threadCount);
        List<Future<DescriptorMatrix>> parts = new ArrayList<Future<DescriptorMatrix>>();
        for (int t = 0; t < threadCount; t++) {
            final int thread = t;
            parts.add(ex.submit(new Callable<DescriptorMatrix>() {
                @Override
                public DescriptorMatrix call() {
                    // Thread t takes the objects t, t + threadCount, t + 2 * threadCount, ...
                    DescriptorMatrix part = matrixCreator.clone();
                    for (int i = thread; i < data.size(); i += threadCount) {
                        double[] descriptors = trainingModels[thread].getDescriptors(data.get(i), false);
                        if (descriptors.length > 0) {
                            part.addRow(descriptors, ((Double) dataValues.get(i)).doubleValue());
                        }
                    }
                    return part;
                }
            }));
        }
        ex.shutdown();
        try {
            for (Future<DescriptorMatrix> part : parts) {
                DescriptorMatrix rows = part.get();
                double[][] m = rows.getMatrix();
                double[] v = rows.getValues();
                for (int i = 0; i < m.length; i++) {
                    matrix.addRow(m[i], v[i]);
                }
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
        return algorithm.clone().fit(matrix);
    }
}
