/*
 * Holds a binary decision tree over descriptor vectors. Each inner node splits on one descriptor
 * index and threshold, and each leaf carries a coefficient object and a constant. Lookups from a
 * molecule first turn it into descriptors through the node's converterModel, then descend from
 * this node to a leaf.
 */
package beldetia.calculations.nmr.clustering;

import beldetia.calculations.training.TrainingModel;

public class TreeNode {

    private final TrainingModel converterModel;
    private TreeNode leftNode;
    private TreeNode rightNode;
    private TreeNode parentNode;
    private final int cutIndex;
    private final double cutValue;
    private Object coefficient;
    private double constant;

    public TreeNode(TrainingModel converterModel, int cutIndex, double cutValue) {
        this.cutIndex = cutIndex;
        this.cutValue = cutValue;
        this.converterModel = converterModel;
    }

    public TreeNode getLeftNode() {
        return leftNode;
    }

    public void setLeftNode(TreeNode leftNode) {
        this.leftNode = leftNode;
        // Keeps the parent link in step; a null child throws NullPointerException here.
        this.leftNode.setParentNode(this);
    }

    public TreeNode getRightNode() {
        return rightNode;
    }

    public void setRightNode(TreeNode rightNode) {
        this.rightNode = rightNode;
        this.rightNode.setParentNode(this);
    }

    public TreeNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(TreeNode parentNode) {
        this.parentNode = parentNode;
    }

    public Object getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(Object coefficient) {
        this.coefficient = coefficient;
    }

    public int getCutIndex() {
        return cutIndex;
    }

    public double getCutValue() {
        return cutValue;
    }

    public TrainingModel getConverterModel() {
        return converterModel;
    }

    public Object getCoefficientFor(Object mol) {
        return getCoefficientFor(converterModel.getDescriptors(mol, true));
    }

    public Object getCoefficientFor(double[] data) {
        return findLeaf(data).getCoefficient();
    }

    /**
     * A node with exactly one child counts as inner, and descending into the missing side throws,
     * so inner nodes need both children.
     */
    public boolean isLeaf() {
        return getLeftNode() == null && getRightNode() == null;
    }

    protected TreeNode findLeaf(double[] data) {
        if (isLeaf()) {
            return this;
        } else if (data == null || data.length <= cutIndex) {
            return null;
        } else if (data[cutIndex] <= cutValue) {
            return this.getLeftNode().findLeaf(data);
        } else {
            return this.getRightNode().findLeaf(data);
        }

    }

    public int getCoeffcientCount() {
        // Counts leaves: a root whose left child splits into two leaves and whose right child is a
        // leaf gives 2 + 1 = 3.
        if (this.isLeaf()) {
            return 1;
        } else {
            return this.getLeftNode().getCoeffcientCount() + this.getRightNode().getCoeffcientCount();
        }
    }

    public double getConstant() {
        return constant;
    }

    public void setConstant(double constant) {
        this.constant = constant;
    }

    public double getConstantFor(Object mol) {
        return getConstantFor(converterModel.getDescriptors(mol, true));
    }

    public double getConstantFor(double[] data) {
        return findLeaf(data).getConstant();
    }

    public TreeNode getNodeFor(Object mol) {
        return getNodeFor(converterModel.getDescriptors(mol, true));
    }

    public TreeNode getNodeFor(double[] data) {
        return findLeaf(data);
    }
}
