/*
 * Fetches the default pack list through Pack.findPacks with the held context; the presenter uses
 * it when no stored order exists.
 */
package app.screen.packs;

import android.content.Context;

import java.util.List;

import leg.bc.models.Pack;

public class PackFinder implements PackQuery {
    public Context context;

    public PackFinder(Context context) {
        this.context = context;
    }

    @Override
    public List<Pack> findPacks() {
        return Pack.findPacks(context);
    }
}
