/*
 * Callbacks for a download: start, failure, success, and progress counted against a total.
 */
package leg.bc.http;

public interface DownloadListener {

    public void onStart();

    public void onFail();

    public void onSuccess();

    public void onProgress(int progress, int total);

}
