/*
 * Source of the default pack list, used when no order is stored.
 */
package app.screen.packs;

import java.util.List;

import leg.bc.models.Pack;

public interface PackQuery {
    List<Pack> findPacks();
}
