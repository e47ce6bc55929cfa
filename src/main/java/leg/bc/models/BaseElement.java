package leg.bc.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * One element of a question column: {"data": "...", "type": "text"}. A bare JSON string such as
 * "GAP" becomes an element with that type and no data.
 */
public class BaseElement {
    private String data;
    private String type;

    public BaseElement() {
    }

    public BaseElement(BaseElement element) {
        data = element.data;
        type = element.type;
    }

    public BaseElement(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            data = object.has("data") && !object.get("data").isJsonNull() ? object.get("data").getAsString() : null;
            type = object.has("type") && !object.get("type").isJsonNull() ? object.get("type").getAsString() : "text";
        } else {
            type = element.getAsString();
        }
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The JSON form, as stored in the database column lists.
     */
    @Override
    public String toString() {
        if (data == null) {
            return new JsonPrimitive(type).toString();
        }
        JsonObject object = new JsonObject();
        object.addProperty("data", data);
        object.addProperty("type", type);
        return object.toString();
    }
}
