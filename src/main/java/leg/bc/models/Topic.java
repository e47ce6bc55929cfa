/*
 * A topic of a pack, built either from a pack file's topic object, with its questions parsed at
 * once, or from a topics-table row through findTopics, with no questions. For a database topic,
 * setQuestiontoTopic fills the question list afterwards, pairing each question with its stored
 * user response. The enable flag comes from the question count for file topics and from the
 * enabled column for database topics.
 */
package leg.bc.models;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.pack.QuestionDatabase;

/**
 * A topic of a pack, with the questions of the topic once setQuestiontoTopic has loaded them.
 */
public class Topic {
    private int topicId;
    private String title;
    private int progress;
    private boolean enable;
    /**
     * Stays empty for a topic read from the database until setQuestiontoTopic fills it.
     */
    private ArrayList<Question> question = new ArrayList<>();

    /**
     * From a topic object of a pack file: {"title": "...", "questions": [...]}.
     */
    public Topic(JsonObject json) {
        // A title is required: without the key, Gson's get returns null and getAsString throws
        // NullPointerException.
        title = json.get("title").getAsString();
        JsonArray questions = json.has("questions") ? json.getAsJsonArray("questions") : new JsonArray();
        for (JsonElement element : questions) {
            question.add(new Question(element.getAsJsonObject()));
        }
        // A file topic is enabled only when it has at least one question.
        enable = !question.isEmpty();
    }

    private Topic(Cursor cursor) {
        topicId = cursor.getInt(cursor.getColumnIndexOrThrow("topicID"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("topicTitle"));
        progress = cursor.getInt(cursor.getColumnIndexOrThrow("topicProgress"));
        // Only a stored 1 enables the topic; any other value disables it.
        enable = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1;
    }

    /**
     * The topics stored for a pack id, never null.
     */
    public static List<Topic> findTopics(Context context, String qpID) {
        List<Topic> topics = new ArrayList<>();
        // Each call opens its own QuestionDatabase; the cursor is closed after all rows are read.
        Cursor cursor = new QuestionDatabase(context).queryTopicsByPack(qpID);
        while (cursor.moveToNext()) {
            topics.add(new Topic(cursor));
        }
        cursor.close();
        return topics;
    }

    /**
     * Loads the topic's questions from the database into topic, each with its stored answer: a
     * question with a stored answer counts as played.
     */
    public void setQuestiontoTopic(Context context, Topic topic) {
        // Fills the list of the topic passed in, not of this; a caller may pass the same object
        // for both.
        QuestionDatabase database = new QuestionDatabase(context);
        // A new list each call, so loading twice replaces the questions instead of appending
        // duplicates.
        topic.question = new ArrayList<>();
        Cursor cursor = database.queryQuestionsByTopic(String.valueOf(topic.topicId));
        while (cursor.moveToNext()) {
            Question item = new Question(cursor);
            // One response query per question; its cursor is closed before the next question is
            // read.
            Cursor response = database.queryUserResponses(item.getqID());
            // Only the first response row is used; a question without one keeps playStatus false
            // and an empty userResponses.
            if (response.moveToFirst()) {
                // The blob is decoded with the platform default charset.
                item.setUserResponses(new String(response.getBlob(response.getColumnIndexOrThrow("responseData"))));
                item.isCorrect = response.getInt(response.getColumnIndexOrThrow("isCorrect")) == 1;
                item.setPlayStatus(true);
            }
            response.close();
            topic.question.add(item);
        }
        cursor.close();
    }

    public int getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isEnable() {
        return enable;
    }

    public ArrayList<Question> getQuestion() {
        return question;
    }
}
