/*
 * Display callbacks PackListPresenter uses for one pack, the selected pack, and item lists.
 */
package app.screen.packs;

import java.util.List;

import leg.bc.models.Pack;
import leg.bc.models.PackItem;

public interface PackListRenderer {
    void renderPack(Pack pack);

    void renderItems(List<PackItem> items);

    void renderSelected(Pack pack);

    void renderGrid(List<PackItem> list);

    void renderRows(List<PackItem> items);
}
