package beldetia.calculations.nmr.clustering;

import beldetia.calculations.training.Predictor;

/**
 * Use with a TreeNode trainer. Will predict by the coefficients in the
 * appropriate leaf of tree.
 * 
 */
public class TreeNodePredictor implements Predictor<Object, TreeNode> {

	private TreeNode node;
	private final Predictor predictor;

	public TreeNodePredictor(Predictor predictor) {
		this.predictor = predictor;
	}

	/**
	 * The "model"
	 */
	@Override
	public void setTrainingResults(TreeNode node) {
		this.node = node;
	}

	@Override
	public double predict(Object obj) {
		// The inner predictor is loaded with this leaf's coefficients on every call, then the
		// leaf's constant is added to its prediction.
		TreeNode leaf = node.getNodeFor(obj);
		predictor.setTrainingResults(leaf.getCoefficient());
		return predictor.predict(obj) + leaf.getConstant();
	}

	@Override
	public void setPredictOnlyTrainables(boolean predictOnlyTrainables) {
		predictor.setPredictOnlyTrainables(predictOnlyTrainables);
	}

	@Override
	public boolean isPredictOnlyTrainables() {
		return predictor.isPredictOnlyTrainables();
	}
}
