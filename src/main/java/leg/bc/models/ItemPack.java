package leg.bc.models;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A pack file: {"guid": "...", "title": "...", "topics": [...]}. Gson fills guid and title, and
 * setTopics builds the topics from the raw "topics" array.
 */
public class ItemPack {
    private String guid;
    private String title;
    private transient List<Topic> topics = new ArrayList<>();

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(JsonElement json) {
        topics = new ArrayList<>();
        for (JsonElement topic : json.getAsJsonArray()) {
            topics.add(new Topic(topic.getAsJsonObject()));
        }
    }
}
