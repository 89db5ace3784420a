/*
 * Runs k-fold cross-validation over stored objects and target values. Items are split into
 * contiguous index folds. Each fold is predicted from results trained on every other item, and the
 * predictions are scored against the targets per fold and then pooled. The same trainer and
 * predictor serve every fold, so each fold is trained only on what trainOnFolds feeds the trainer.
 */
package beldetia.calculations.nmr.clustering;

import beldetia.calculations.training.Stat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClusteringCrossValidator{

	ClusteringTrainer trainer;
	ClusteringPredictor predictor;
	List objects = new ArrayList();
	List values = new ArrayList();
	
	public ClusteringCrossValidator(ClusteringTrainer trainer, ClusteringPredictor predictor){
		this.trainer = trainer;
		this.predictor = predictor;
	}
	
	public void add(Object mol, double value){
		objects.add(mol);
		values.add(Double.valueOf(value));
	}
	
	/**
	 * foldCount must be positive, since createFolds divides by it.
	 */
	public double crossValidate(int foldCount) {
		List folds = createFolds(foldCount);
		double[] predicted = new double[objects.size()];
		double[] real = new double[objects.size()];
		int i = 0;
		for (int foldIndex = 0; foldIndex < folds.size(); foldIndex++){
			System.out.println("\n"+(foldIndex+1) + " / " + folds.size()+" ("+((List)folds.get(foldIndex)).size()+" db) \n");
			List pred = validate((List)folds.get(foldIndex));
			double[] foldPredicted = new double[pred.size()];
			double[] foldReal = new double[pred.size()];
			// The running index i lines up with values because folds cover indices 0, 1, 2 and so
			// on in order, so the j-th prediction of a fold belongs to item i.
			for (int j = 0; j < pred.size(); j++){
				predicted[i] = ((Double)pred.get(j)).doubleValue();
				real[i] = ((Double)values.get(i)).doubleValue();
				foldPredicted[j] = predicted[i];
				foldReal[j] = real[i];
				i++;
			}
			System.out.println("R2: "+Stat.pearsonR2(foldReal, foldPredicted));
		}
		
		return Stat.pearsonR2(predicted, real);
	}
	
	public List validate(List validationSet){
		
		Map trainingResult = trainOnFolds(validationSet);
		
		List predictedValues = new ArrayList();
		for (int i = 0; i < validationSet.size(); i++){
			// Fold entries are Integer indices into objects, not the objects themselves.
			predictedValues.add(Double.valueOf(predictWith(trainingResult, objects.get(((Integer)validationSet.get(i)).intValue()))));
		}
		return predictedValues;
	}
	
	private Map trainOnFolds(List validationSet) {
		for (int i = 0; i < objects.size(); i++) {
			// contains boxes i to an Integer, matching the indices stored in the fold.
			if (!validationSet.contains(i)){
				trainer.add(objects.get(i), ((Double)values.get(i)).doubleValue());
			}
		}
		return trainer.getResults();
	}

	private double predictWith(Map map, Object obj) {
		// Training results are reinstalled for every object, and each call builds a new classifier
		// inside the predictor.
		predictor.setTrainingResults(map);
		return predictor.predict(obj);
	}

	private List createFolds(int foldCount) {
		// The remainder forms an extra fold. For example, 10 items with foldCount 3 give foldSize
		// 3 and folds {0-2}, {3-5}, {6-8}, {9}. More folds than items give one item per fold.
		int foldSize = Math.max(1, values.size() / foldCount);
		List folds = new ArrayList();
		for (int i = 0; i < (values.size() / foldSize) + 1; i++){
			List fold = new ArrayList();
			for (int j = 0; j < foldSize && i*foldSize+j < values.size(); j++){
				fold.add(Integer.valueOf(i*foldSize+j));
			}
			if (!fold.isEmpty()){
				folds.add(fold);				
			}
		}
		return folds;
	}
}
