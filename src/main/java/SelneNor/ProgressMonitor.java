package SelneNor;

/**
 * Told how far a transfer has come, as a percentage.
 */
interface ProgressMonitor
{
  void setProgress(int percent);
}
