package app.topic.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bc.leg.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.pack.QuestionDatabase;
import leg.bc.models.Pack;

public class TopicNavigator implements TopicNavigation {

    public Context context;

    public TopicNavigator(Context context) {
        this.context = context;
    }

    /**
     * Save pack progress.
     *
     * @param packGuid        pack guid
     * @param qpId            pack database id
     * @param averageProgress progress
     */
    @Override
    public void savePackProgress(String packGuid, String qpId, int averageProgress) {
        // The database row is matched by its id, while the cached list below is matched by guid.
        QuestionDatabase dbHelper = new QuestionDatabase(context);
        dbHelper.updatePackProgress(averageProgress, qpId);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<Pack> packs = new Gson().fromJson(sharedPreferences.
                getString(context.getResources().getString(R.string.pref_arranged_packs), null), new TypeToken<ArrayList<Pack>>() {
        }.getType());
        // Gson returns null when the preference is missing; in that case only the database is
        // updated.
        if (packs != null) {
            for (Pack pack : packs) {
                // The match ignores case, and every pack with that guid is updated; progress is
                // stored as a string.
                if (pack.getGuid().equalsIgnoreCase(packGuid)) {
                    pack.setProgress(String.valueOf(averageProgress));
                }
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String packList = new Gson().toJson(packs);
            editor.putString(context.getResources().getString(R.string.pref_arranged_packs), packList);
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }

    /**
     * Reset the topic progress and delete its answers.
     *
     * @param topicId selected topic's id
     */
    @Override
    public void resetTopic(String topicId) {
        // Progress is set to 0 before the topic's answers are deleted; both steps match by topic
        // id.
        QuestionDatabase dbHelper = new QuestionDatabase(context);
        dbHelper.updateTopicProgress(0, topicId);
        dbHelper.deleteUserResponsesByTopic(topicId);
    }
}
