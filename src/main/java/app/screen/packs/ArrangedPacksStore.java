/*
 * Persists a pack order taken from a displayed list of pack items.
 */
package app.screen.packs;

import java.util.List;

import leg.bc.models.PackItem;

public interface ArrangedPacksStore {
    void saveArrangedPacks(List<PackItem> pack);
}
