package app.pack.callback;

import java.util.List;

import leg.bc.models.PackItem;

public interface PackListListener {

    /**
     * Receives the pack items once they have been loaded.
     */
    void onPacksLoaded(List<PackItem> packItems);
}
