/*
 * Receives pack-install progress as position out of total, then completion.
 */
package app.pack;

public interface ProgressListener {
    void onProgress(int discovered, int numberOfpacks);
    void onComplete();
}
