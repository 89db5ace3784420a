package beldetia.calculations.ui.dipole;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.formats.MolExporter;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import java.io.StringReader;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;

import org.openscience.cdk.charges.GasteigerMarsiliPartialCharges;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

/**
 * Computes the dipole moment of a molecule and shows it in a message dialog over the sketch panel.
 * The molecule gets explicit hydrogens and a 3D structure, its atoms Gasteiger-Marsili partial
 * charges; the dipole is the vector sum of charge times position.
 */
public class DipolePrediction {

	/** debye in one elementary charge times one angstrom */
	private static final double DEBYE_PER_E_ANGSTROM = 4.80320;

	private SketchPanel sketchPanel;

	public DipolePrediction(SketchPanel sketchPanel) {
		this.sketchPanel = sketchPanel;
	}

	/**
	 * Shows the dipole moment of the molecule, or why it could not be calculated. The molecule
	 * itself is not changed.
	 */
	public void predict(Molecule mol) {
		try {
			double dipole = calculate(mol);
			JOptionPane.showMessageDialog(sketchPanel, "Dipole moment: " + new DecimalFormat("0.00").format(dipole) + " D",
					"Dipole Moment", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(sketchPanel, "The dipole moment could not be calculated: " + e.getMessage(),
					"Dipole Moment", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The dipole moment in debye, calculated on a copy of the molecule. Positions are taken from
	 * the centre of the atoms, which matters only for ions.
	 */
	private static double calculate(Molecule mol) throws Exception {
		Molecule m = mol.cloneMolecule();
		Hydrogenize.convertImplicitHToExplicit(m);
		if (!Cleaner.clean(m, 3, null)) {
			throw new Exception("no 3D structure could be built");
		}
		// atom i of the molfile is atom i of the molecule
		IAtomContainer c = new MDLV2000Reader(new StringReader(MolExporter.exportToFormat(m, "mol")))
				.read(SilentChemObjectBuilder.getInstance().newAtomContainer());
		new GasteigerMarsiliPartialCharges().assignGasteigerMarsiliSigmaPartialCharges(c, true);
		int n = m.getAtomCount();
		double[] centre = new double[3];
		for (int i = 0; i < n; i++) {
			centre[0] += m.getAtom(i).getX() / n;
			centre[1] += m.getAtom(i).getY() / n;
			centre[2] += m.getAtom(i).getZ() / n;
		}
		double[] dipole = new double[3];
		for (int i = 0; i < n; i++) {
			double q = c.getAtom(i).getCharge();
			dipole[0] += q * (m.getAtom(i).getX() - centre[0]);
			dipole[1] += q * (m.getAtom(i).getY() - centre[1]);
			dipole[2] += q * (m.getAtom(i).getZ() - centre[2]);
		}
		return Math.sqrt(dipole[0] * dipole[0] + dipole[1] * dipole[1] + dipole[2] * dipole[2]) * DEBYE_PER_E_ANGSTROM;
	}
}
