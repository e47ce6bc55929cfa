/*
 * Saves the pack order. It turns the list items into their packs, encodes them as JSON with Gson,
 * and writes the result to the default shared preferences under the pref_arranged_packs key.
 * SavedPackLoader reads that key back, and ProgressSaver rewrites it when progress changes.
 */
package app.screen.packs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bc.leg.R;

import java.util.ArrayList;
import java.util.List;

import leg.bc.models.Pack;
import leg.bc.models.PackItem;

import com.google.gson.Gson;

public class ArrangedPacksWriter implements ArrangedPacksStore {
    public Context context;

    public ArrangedPacksWriter(Context context) {
        this.context = context;
    }

    @Override
    public void saveArrangedPacks(List<PackItem> items) {
        ArrayList<Pack> packList = new ArrayList<>();
        // Stores one entry per pack, keeping the list order; placeholder items carry no pack.
        for (PackItem item : items) {
            if (item.getPack() != null)
                packList.add(item.getPack());
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson jsonParser = new Gson();
        String packsPref = jsonParser.toJson(packList);
        prefsEditor.putString(context.getResources().getString(R.string.pref_arranged_packs), packsPref);
        // commit writes synchronously, so it returns only after the preference file is written.
        prefsEditor.commit();
    }
}
