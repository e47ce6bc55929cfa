/*
 * Supplies the stored pack order; PackListPresenter treats null as none saved.
 */
package app.screen.packs;

import java.util.ArrayList;

import leg.bc.models.Pack;

public interface ArrangedPacksSource {
    ArrayList<Pack> getArrangedPacks();
}
