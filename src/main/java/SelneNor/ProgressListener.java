/*
 * Callback that receives progress as a percentage through onProgress.
 */
package SelneNor;

public interface ProgressListener {
    void onProgress(int percent);
}
