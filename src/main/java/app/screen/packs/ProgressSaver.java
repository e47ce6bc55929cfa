/*
 * Keeps pack progress in two places: the QuestionDatabase, and the progress field of packs in the
 * stored order JSON. saveProgress updates the database, then decodes the stored list, updates the
 * matching entries and writes the list back. clearPackProgress touches the database only: it
 * resets the pack's topic progress and deletes the user responses for each of its topics.
 */
package app.screen.packs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bc.leg.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import leg.bc.models.Pack;

import app.pack.QuestionDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ProgressSaver implements ProgressStore {
    public Context context;

    public ProgressSaver(Context context) {
        this.context = context;
    }

    @Override
    public void saveProgress(String pack ,String packID, int progress) {
        new QuestionDatabase(context).updatePackProgress(progress, packID);
        SharedPreferences saved_packs = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonProgresses = saved_packs.getString(context.getResources().getString(R.string.pref_arranged_packs), null);
        Gson parser = new Gson();
        Type progress_type = new TypeToken<ArrayList<Pack>>() {
        }.getType();
        ArrayList<Pack> saved_progress = (ArrayList<Pack>) parser.fromJson(jsonProgresses, progress_type);
        // Gson returns null for a null string. So with no stored order, only the database is
        // updated and nothing is written back.
        if (saved_progress != null) {
            for (Pack mPack : saved_progress) {
                // Updates every entry whose guid matches, ignoring case. Progress is stored as a
                // string, so 0 becomes "0".
                if (mPack.getGuid().equalsIgnoreCase(pack)) mPack.setProgress(String.valueOf(progress));
            }

            SharedPreferences.Editor editor = saved_packs.edit();
            Gson jsonParser = new Gson();
            String packs = jsonParser.toJson(saved_progress);
            editor.putString(context.getResources().getString(R.string.pref_arranged_packs), packs);
            editor.commit();
        }
    }

    @Override
    public void clearPackProgress(String ID) {
        QuestionDatabase questionDatabase = new QuestionDatabase(context);
        questionDatabase.resetTopicProgress(ID);
        List<String> packOrTopicIds = questionDatabase.getTopicIdsForPack(ID);
        for (String topicId : packOrTopicIds) {
            questionDatabase.deleteUserResponsesByTopic(topicId);
        }
    }
}
