package beldetia.common.util;

/**
 * Stand-in for the toolkit's progress monitor interface (outside code).
 */
public interface MProgressMonitor {

  boolean setProgressValue(int value);
  void setMaximum(int max);
  MProgressMonitor newInstance();
  boolean isDialogVisible();
  boolean isCanceled();
  void initProgressMonitor(String msg, int min, int max);
  int getMaximum();
  int getLevel();
  MProgressMonitor getChild();
}
