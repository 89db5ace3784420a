package beldetia.core.calculations.stereo;

import beldetia.struc.CDKConverter;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.stereo.Stereocenters;

import java.util.Arrays;

/**
 * Stand-in for the toolkit's stereo utilities (outside code): the atoms that can be tetrahedral
 * stereocentres, judged by constitution alone (CDK's Stereocenters). Isotopes count: a CHD atom
 * whose other two neighbours differ is one.
 */
public class StereoUtil {

  /** Indices of the atoms that can be tetrahedral (atom-centred) stereocentres. */
  public static int[] getPossibleAtomCenteredStereoAtoms(Molecule mol) {
    IAtomContainer c = CDKConverter.toCDK(mol);
    Stereocenters centres = Stereocenters.of(c);
    int[] found = new int[c.getAtomCount()];
    int n = 0;
    for (int i = 0; i < c.getAtomCount(); i++) {
      // double bond ends and allenes are not atom-centred; a lone pair counts as a neighbour,
      // so sulfoxides and phosphines are tetracoordinate
      if (centres.isStereocenter(i) && centres.elementType(i) == Stereocenters.Type.Tetracoordinate) {
        found[n++] = i;
      }
    }
    return Arrays.copyOf(found, n);
  }
}
