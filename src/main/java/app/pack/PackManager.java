/*
 * Runs pack synchronisation at construction time. It removes packs 1 to 3 from the question
 * database and loads the saved pack order from shared preferences. Each catalog pack whose GUID is
 * not already listed is passed to PackLoader.loadPack and appended. The extended order is then
 * saved, pending database migrations run, and the listener's onComplete is called. The public
 * packs list is the shared state: loadArrangedPacks replaces it and the constructor appends to it,
 * so callers read the final order from that field once the constructor returns.
 */
package app.pack;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bc.leg.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.grammar.util.PackCatalog;
import app.grammar.util.PackLoader;
import app.grammar.util.Prefs;

import leg.bc.models.Pack;

public class PackManager {

    /**
     * Used only by the constructor's progress and completion callbacks.
     */
    public ProgressListener listener;
    public List<Pack> packs = new ArrayList<>();

    /**
     * All work runs synchronously here, so onProgress and onComplete fire on the constructing
     * thread before it returns. listener must be non-null, because onComplete is called at the
     * end.
     */
    public PackManager(Context context,
                       ProgressListener listener) {
        this.listener = listener;
        // delete old packs
        deletePackById(context, "1");
        deletePackById(context, "2");
        deletePackById(context, "3");
        // First get the pack catalog
        List<Pack> libraryPacks = new PackCatalog().getPacks();
        // get all installed packs
        packs = loadArrangedPacks(context);
        // Guards against a null result so the size check and the add calls below work.
        if (packs == null) packs = new ArrayList<>();
        // Determine the QPID of the last installed pack
        int lastQPID = 3; //< default, old packs used
        if (packs.size() > 0) {
            // New IDs continue from the last listed pack's qpID, which must parse as an integer.
            // Example: the last pack has qpID "7" and two catalog packs are new, so they get "8"
            // and "9"; with no listed packs they start at "4".
            lastQPID = Integer.parseInt(packs.get(packs.size() - 1).getQpID());
        }
        // Check if we need to add new packs
        int newTotal = libraryPacks.size();
        // discovered is a 1-based catalog position, not a count of new packs, so progress can
        // jump. With 5 catalog packs of which the first 2 are already listed, onProgress reports
        // 3/5, 4/5 and 5/5.
        for (int discovered = 1; discovered <= newTotal; discovered++) {
            // skip pack installation if it's already in the library
            if (containsPackGuid(packs, libraryPacks.get(discovered - 1).getGuid())) {
                continue;
            }
            // Update the counter
            listener.onProgress(discovered, newTotal);
            // Load the pack with the provided guid
            PackLoader.loadPack(context,
                    libraryPacks.get(discovered - 1));
            // assign pack ID (qp_id)
            lastQPID++;
            // The qpID is set on the catalog Pack object itself, and that same object is appended,
            // so the saved order carries the ID into the next start.
            libraryPacks.get(discovered - 1).setQpID(Integer.toString(lastQPID));
            packs.add(libraryPacks.get(discovered - 1));
        }
        // save the packs arrangement for later use
        savePackOrder(context, packs);

        // migrate the database if necessary
        int currentPakVersion = Prefs.getInt(context, "current_pack_version", 5);

        // Constructing the helper copies the prebuilt database from assets if it is missing, so
        // the migrations have a file to open.
        QuestionDatabase dbh = new QuestionDatabase(context);
        // A missing preference defaults to 5, so only a stored value of 1 to 4 triggers migration.
        if (currentPakVersion < 5) {
            // The cases have no break, so execution falls through. A stored version of 2 runs
            // migrateToV3, migrateToV4 and verifyDatabase in that order.
            switch (currentPakVersion) {
                case 1:
                    dbh.migrateToV2();
                case 2:
                    dbh.migrateToV3();
                case 3:
                    dbh.migrateToV4();
                case 4:
                    dbh.verifyDatabase();
                default:
            }
        }
        // Stored after the migrations so a later start skips them. The migrate methods catch their
        // own errors, so a failed patch is not retried.
        Prefs.putInt(context, "current_pack_version", 5);

        listener.onComplete();
    }

    public final boolean containsPackGuid(Collection<Pack> list, String find) {
        for(Pack p: list) {
            if (p == null) continue;
            // GUIDs match after trimming and ignoring case, so " ABC01 " matches "abc01". Null
            // entries are skipped, and find must be non-null.
            if (p.getGuid().trim().equalsIgnoreCase(find.trim())) return true;
        }
        return false;
    }

    /**
     * qpid is matched against the qpID column. Each call builds a fresh QuestionDatabase, which
     * also prepares the database file if it is absent.
     */
    public final void deletePackById(Context context, String qpid) {
        QuestionDatabase dbh = new QuestionDatabase(context);
        dbh.deletePack(qpid);
    }

    public final void savePackOrder(Context context, List<Pack> packs) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson parser = new Gson();
        String arrangedPacksJson = parser.toJson(packs);
        editor.putString(context.getResources().getString(R.string.pref_arranged_packs), arrangedPacksJson);
        // commit writes synchronously, so the order is stored before the migration step that
        // follows in the constructor.
        editor.commit();
    }

    /**
     * Also replaces the packs field with the result. Without a saved order it falls back to
     * Pack.findPacks; with one, it decodes the JSON list and drops packs whose name contains
     * "Free".
     */
    public final List<Pack> loadArrangedPacks(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson parser = new Gson();
        String arrangedPacksJson = sharedPreferences.getString(context.getResources().getString(R.string.pref_arranged_packs), null);
        Type listOfPacks = new TypeToken<ArrayList<Pack>>() {
        }.getType();
        // Clears the current list first; when called from the constructor this is the empty
        // initial list.
        packs.clear();
        if (arrangedPacksJson == null) {
            packs = Pack.findPacks(context);
        } else {
            packs = excludeFreePacks((ArrayList<Pack>) parser.fromJson(arrangedPacksJson, listOfPacks));
        }
        return packs;
    }

    public final List<Pack> excludeFreePacks(List<Pack> packs) {
        ArrayList<Pack> newList = new ArrayList<>();
        for (Pack pack : packs) {
            String name = pack.getName();
            // The check is case-sensitive: "Free Starter" is dropped but "free starter" is kept. A
            // pack with a null name would throw here. A new list is returned and the input is left
            // as it was.
            if (!name.contains("Free")) newList.add(pack);
        }
        return newList;
    }
}
