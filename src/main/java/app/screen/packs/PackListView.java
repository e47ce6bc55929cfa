/*
 * Actions the practice pack screen sends to its presenter, covering opening, resetting, loading,
 * editing and reordering packs.
 */
package app.screen.packs;

import java.util.List;

import leg.bc.models.Pack;
import leg.bc.models.PackItem;

public interface PackListView {
	void openPack(Pack pack);

	void openPackByGuid(String guid);

	void start();

	void onBannerClicked();

	void onPackReset(String packName);

	void onEditClicked();

	void resetPack(String pack,String packId);

	void saveOrder(List<PackItem> items);

	void loadPacks();

	void showEditList();

	void onBannerLoaded();
}
