/*
 * Receives the outcome of a pack load: the parsed packs on success, or a failure signal.
 */
package leg.bc.http;

import java.util.ArrayList;

import leg.bc.models.Pack;

public interface DownloadQuestionPackListener {
    public void onSuccess(ArrayList<Pack> listPack);

    public void onFail();
}
