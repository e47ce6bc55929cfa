/*
 * Reads the stored pack order JSON from the default shared preferences under pref_arranged_packs
 * and decodes it with Gson into a list of packs.
 */
package app.screen.packs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bc.leg.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import leg.bc.models.Pack;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class SavedPackLoader implements ArrangedPacksSource {
    public Context context;

    public SavedPackLoader(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<Pack> getArrangedPacks() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson parser = new Gson();
        String jsonList = preferences.getString(context.getResources().getString(R.string.pref_arranged_packs), null);
        Type type = new TypeToken<ArrayList<Pack>>() {
        }.getType();
        // A missing key yields null rather than an empty list. PackListPresenter takes that null
        // as the cue to load packs through PackQuery instead.
        return jsonList != null ? (ArrayList<Pack>) parser.fromJson(jsonList, type) : null;
    }
}
