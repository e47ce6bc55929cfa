package app.pack.callback;

import java.util.List;

import leg.bc.models.PackItem;

public interface PackListListener {

    /**
     * Receives the pack items in their new order after a row was moved.
     */
    void onPacksReordered(List<PackItem> packItems);
}
