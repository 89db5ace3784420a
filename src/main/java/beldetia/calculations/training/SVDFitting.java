package beldetia.calculations.training;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Least squares fitting through a singular value decomposition. The pseudo-inverse drops the
 * vanishing singular values, so a rank-deficient matrix (columns that are always zero, or that
 * depend on each other) gives the solution of least norm instead of failing.
 */
public class SVDFitting implements FittingAlgorithm {

    @Override
    public double[] fit(DescriptorMatrix matrix) {
        double[][] rows = matrix.getMatrix();
        if (rows.length == 0) {
            return new double[0];
        }
        int columns = rows[0].length;
        // One more column of ones carries the constant term.
        double[][] a = new double[rows.length][columns + 1];
        for (int i = 0; i < rows.length; i++) {
            System.arraycopy(rows[i], 0, a[i], 0, columns);
            a[i][columns] = 1;
        }
        SingularValueDecomposition svd = new SingularValueDecomposition(new Array2DRowRealMatrix(a, false));
        return svd.getSolver().solve(new ArrayRealVector(matrix.getValues())).toArray();
    }

    @Override
    public SVDFitting clone() {
        return new SVDFitting();
    }
}
