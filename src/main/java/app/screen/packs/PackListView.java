package app.screen.packs;

import java.util.List;

import leg.bc.models.Pack;
import leg.bc.models.PackItem;

/**
 * PackListPresenter implements this; most methods only forward to the screen view.
 */
public interface PackListView {
	void showPack(Pack pack);

	void showError(String pack);

	void showPackList();

	void showLoading();

	void showMessage(String pack);

	void hideLoading();

	void showPackDetail(String pack,String packId);

	void showPackItems(List<PackItem> items);

	void refreshList();

	void clearList();

	void hideList();
}
