/*
 * Progress writes and resets used by PackListPresenter.resetPack.
 */
package app.screen.packs;

public interface ProgressStore {
    void saveProgress(String pack, String packID, int progress);

    void clearPackProgress(String packID);
}
