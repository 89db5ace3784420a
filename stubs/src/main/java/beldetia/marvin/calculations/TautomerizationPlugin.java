package beldetia.marvin.calculations;

import beldetia.common.util.MProgressMonitor;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's tautomer generator plug-in (outside code). It is a licensed plug-in:
 * {@link #run()} goes through the host's licence check, which always refuses here, so it yields
 * no tautomers. The input check is done without a licence.
 */
public class TautomerizationPlugin {

  /** The product name the plug-in checks its licence under. */
  private static final String PRODUCT = "Tautomerization Plugin";

  private MProgressMonitor progressMonitor;
  private boolean dominantTautomerDistribution;
  private boolean takeDominantTautomers;
  private boolean cleanResultStructures;
  private Molecule molecule;
  /** results of the last run, with the share (in %) of each */
  private final List<Molecule> structures = new ArrayList<>();
  private final List<Double> distribution = new ArrayList<>();

  public TautomerizationPlugin() {
  }

  public void setProgressMonitor(MProgressMonitor monitor) {
    progressMonitor = monitor;
  }

  public void setDominantTautomerDistributionCalculation(boolean calculate) {
    dominantTautomerDistribution = calculate;
  }

  public void setTakeDominantTautomers(boolean dominant) {
    takeDominantTautomers = dominant;
  }

  public void setCleanResultStructures(boolean clean) {
    cleanResultStructures = clean;
  }

  public void setMolecule(Molecule mol) {
    molecule = mol;
  }

  /**
   * Generates the tautomers of the molecule, after the licence check (which throws the unchecked
   * LicenseException). The generator itself is not part of this stand-in.
   */
  public boolean run() throws PluginException {
    structures.clear();
    distribution.clear();
    LicenseHandler.getInstance().checkLicense(PRODUCT, null);
    throw new PluginException("The tautomer generator is not available.");
  }

  public int getStructureCount() {
    return structures.size();
  }

  public Molecule getStructure(int i) {
    return structures.get(i);
  }

  /** Share of the i-th tautomer in %. */
  public double getDominantTautomerDistribution(int i) {
    return distribution.get(i);
  }

  /** Rejects input the generator does not take: no atoms, a reaction or a query structure. */
  public void checkMolecule(Molecule mol) throws PluginException {
    if (mol == null || mol.getAtomCount() == 0) {
      throw new PluginException("No molecule.");
    }
    if (mol.isReaction()) {
      throw new PluginException("Reactions are not supported.");
    }
    if (mol.isQuery()) {
      throw new PluginException("Query structures are not supported.");
    }
  }
}
