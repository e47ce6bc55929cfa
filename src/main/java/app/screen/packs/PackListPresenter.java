/*
 * Builds and drives the practice pack list. Each list-building method takes packs from the stored
 * order when one exists and from PackQuery otherwise. rebuildItems mixes empty banner slots into
 * the list at the configured interval. Resets go to ProgressStore, and reorders are saved through
 * ArrangedPacksStore and then redrawn. Tracking calls are forwarded to PackScreenView.
 */
package app.screen.packs;

import java.util.ArrayList;
import java.util.List;

import leg.bc.models.Pack;
import leg.bc.models.PackItem;

public class PackListPresenter implements PackListView {
    public PackCountSource countSource;
    public ArrangedPacksSource arrangedSource;
    public ArrangedPacksStore orderStore;
    public List<Pack> packs = new ArrayList<>();
    public List<PackItem> items = new ArrayList<>();
    public int bannerInterval;
    public PackScreenView screenView;
    public PackQuery packFinder;
    public ProgressStore progressStore;
    public PackListRenderer renderer;


    public PackListPresenter(PackListRenderer renderer,
                             ProgressSaver progressStore,
                             PackFinder packFinder,
                             SavedPackLoader arrangedSource,
                             PackCountProvider countSource,
                             ArrangedPacksStore orderStore,
                             PackScreen screenView) {
        this.renderer = renderer;
        this.progressStore = progressStore;
        this.packFinder = packFinder;
        this.countSource = countSource;
        this.arrangedSource = arrangedSource;
        this.orderStore = orderStore;
        this.screenView = screenView;
    }

    @Override
    public void openPack(Pack item) {
        renderer.renderPack(item);
    }

    /**
     * Matches guids ignoring case. With no match, renderSelected receives null; with several
     * matches, the last one wins.
     */
    @Override
    public void openPackByGuid(String guid) {
        packs.clear();
        Pack selectedPack = null;
        if (arrangedSource.getArrangedPacks() == null) {
            packs = packFinder.findPacks();
        } else {
            packs = arrangedSource.getArrangedPacks();
        }

        for (Pack item : packs) {
            if (item.getGuid().equalsIgnoreCase(guid)) {
                selectedPack = item;
            }
        }
        renderer.renderSelected(selectedPack);
    }

    @Override
    public void onPackReset(String packName) {
        screenView.trackPackReset(packName);
    }

    public void trackPackReordered(String packName) {
        screenView.trackPackReordered(packName);
    }

    @Override
    public void start() {
        screenView.trackPracticeScreen();
    }

    @Override
    public void onBannerLoaded() {
        screenView.trackBannerLoaded();
    }

    @Override
    public void onEditClicked() {
        screenView.trackEditClicked();
    }

    @Override
    public void loadPacks() {
        rebuildItems();
        renderer.renderItems(items);
    }

    /**
     * Wraps every pack in an item with no banner slots, so the edit grid shows packs only.
     */
    @Override
    public void showEditList() {
        List<PackItem> packItems = new ArrayList<>();
        packs.clear();
        if (arrangedSource.getArrangedPacks() == null) {
            packs = packFinder.findPacks();
        } else {
            packs = arrangedSource.getArrangedPacks();
        }

        for (Pack item : packs) {
            packItems.add(new PackItem(item));
        }
        renderer.renderGrid(packItems);
    }

    /**
     * Refills items from scratch on each call. It reads the banner interval first; -1 leaves items
     * empty and packs unchanged.
     */
    public final void rebuildItems() {
        bannerInterval = countSource.getBannerInterval();
        items.clear();
        if (bannerInterval == -1) {
            return;
        }
        if (arrangedSource.getArrangedPacks() == null) {
            packs = packFinder.findPacks();
        } else {
            packs = arrangedSource.getArrangedPacks();
        }

        int packs_count = 0;
        int slotCount = 0;
        // An interval of 0 would make the modulo below divide by zero, and 1 would never place a
        // pack. Both values, and any other value below 2, give packs alone.
        if (bannerInterval <= 1) {
            for (Pack packItem : packs) {
                items.add(new PackItem(packItem));
            }
        } else {
            // every bannerInterval-th slot gets an empty item, packs fill the others
            while (packs_count != packs.size()) {
                // With interval 3 and four packs, the slots are pack 0, pack 1, empty, pack 2,
                // pack 3. The loop stops once the last pack is placed, so no empty slot trails the
                // list.
                if (++slotCount % bannerInterval == 0) {
                    items.add(new PackItem(null));
                } else {
                    items.add(new PackItem(packs.get(packs_count)));
                    packs_count++;
                }
            }
        }
    }

    public void renderRows() {
        rebuildItems();
        renderer.renderRows(items);
    }

    /**
     * Clears progress for the id, then writes 0. ProgressSaver matches the first argument against
     * the guids in the stored order.
     */
    @Override
    public void resetPack(String pack, String ID) {
        progressStore.clearPackProgress(ID);
        progressStore.saveProgress(pack, ID, 0);
    }

    @Override
    public void onBannerClicked() {
        screenView.trackBannerClicked();
    }

    @Override
    public void saveOrder(List<PackItem> pack) {
        String packsOrder = "";
        for (PackItem item : pack) {
            if (item.getPack() != null)
                packsOrder += ", " + item.getPack().getName();
        }
        // For packs A and B the loop builds ", A, B", and dropping the first separator gives "A,
        // B".
        trackPackReordered(packsOrder.replaceFirst(", ",""));
        orderStore.saveArrangedPacks(pack);
        // Redraws from the order just saved.
        renderRows();
    }
}
