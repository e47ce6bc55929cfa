/*
 * Builds one question from any of three sources: a pack-file JSON object, a database row, or a
 * Parcel. All three feed the list columns through the same helpers: elements makes BaseElement
 * lists, jsonList keeps raw Gson elements, and parseAnswers reads the answer list. writeToParcel
 * writes each list as its toString text and the Parcel constructor parses that text back, so
 * BaseElement.toString must keep producing JSON for the list text to stay a JSON array. Answers go
 * through a small hand-written parser because their List.toString text has unquoted strings and is
 * not JSON.
 */
package leg.bc.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * One question, read from a pack's JSON or from a row of the questions table. The list columns are
 * stored as their toString() text, which the constructors read back.
 * <p>
 * Answers keep numbers and number lists as Gson elements, and turn strings and string lists into
 * String and List&lt;String&gt;, the forms the question views read.
 */
public class Question implements Parcelable {
    /**
     * The JSON constructor never sets qID or tID, so questions read from a pack file keep these
     * empty strings.
     */
    private String qID = "";
    private String tID = "";
    private String questionType = "";
    private String responseType = "";
    private String questionLayout = "";
    private String optionsLayout = "";
    private String modelParagraph = "";
    private ArrayList<BaseElement> commandLabel = new ArrayList<>();
    private ArrayList<BaseElement> questionBody = new ArrayList<>();
    private ArrayList<JsonElement> leftCol = new ArrayList<>();
    private ArrayList<JsonElement> rightCol = new ArrayList<>();
    private ArrayList<BaseElement> choices = new ArrayList<>();
    /**
     * After normalise, each entry is a JsonPrimitive number, a JsonArray of numbers, a String, or
     * a List<String>.
     */
    private List<Object> answers = new ArrayList<>();
    private String userResponses = "";
    private boolean playStatus;
    /**
     * Public as well as behind the accessors; Topic.setQuestiontoTopic assigns it directly.
     */
    public boolean isCorrect;

    /**
     * From a question object of a pack file.
     */
    public Question(JsonObject json) {
        questionType = text(json, "questionType");
        responseType = text(json, "responseType");
        questionLayout = text(json, "questionLayout");
        optionsLayout = text(json, "optionsLayout");
        modelParagraph = text(json, "modelParagraph");
        commandLabel = elements(array(json, "commandLabel"));
        questionBody = elements(array(json, "questionBody"));
        leftCol = jsonList(array(json, "leftCol"));
        rightCol = jsonList(array(json, "rightCol"));
        choices = elements(array(json, "choices"));
        // The answers array is turned back into JSON text so it takes the same parseAnswers path
        // as database and parcel text; a missing "answers" key gives "[]" and so an empty list.
        answers = parseAnswers(array(json, "answers").toString());
    }

    /**
     * From a row of "questions joined with questionMappings".
     */
    public Question(Cursor cursor) {
        // Both ids are read as integers and kept as their decimal text.
        qID = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("qID")));
        tID = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("topicID")));
        questionType = cursor.getString(cursor.getColumnIndexOrThrow("qType"));
        responseType = cursor.getString(cursor.getColumnIndexOrThrow("qResponseType"));
        questionLayout = cursor.getString(cursor.getColumnIndexOrThrow("qLayout"));
        optionsLayout = cursor.getString(cursor.getColumnIndexOrThrow("qOpLayout"));
        modelParagraph = cursor.getString(cursor.getColumnIndexOrThrow("modelParagraph"));
        // qRubric is read as text, while the other list columns are blobs decoded by blob.
        commandLabel = elements(JsonParser.parseString(cursor.getString(cursor.getColumnIndexOrThrow("qRubric"))).getAsJsonArray());
        questionBody = elements(JsonParser.parseString(blob(cursor, "qText")).getAsJsonArray());
        leftCol = jsonList(JsonParser.parseString(blob(cursor, "qLeftCol")).getAsJsonArray());
        rightCol = jsonList(JsonParser.parseString(blob(cursor, "qRightCol")).getAsJsonArray());
        choices = elements(JsonParser.parseString(blob(cursor, "qOptions")).getAsJsonArray());
        answers = parseAnswers(blob(cursor, "qAnswers"));
    }

    private static String blob(Cursor cursor, String column) {
        // The raw bytes are decoded as UTF-8 before being parsed as JSON.
        return new String(cursor.getBlob(cursor.getColumnIndexOrThrow(column)), Charset.forName("UTF-8"));
    }

    private static String text(JsonObject json, String key) {
        // A missing key or a JSON null both give "".
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static JsonArray array(JsonObject json, String key) {
        // A missing key or a value that is not an array gives an empty array, so an absent column
        // becomes an empty list.
        return json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : new JsonArray();
    }

    private static ArrayList<BaseElement> elements(JsonArray array) {
        ArrayList<BaseElement> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(new BaseElement(element));
        }
        return list;
    }

    private static ArrayList<JsonElement> jsonList(JsonArray array) {
        ArrayList<JsonElement> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element);
        }
        return list;
    }

    /**
     * Reads an answer list in JSON or in List.toString() form, e.g. [2, 4], [[1, 4]] or
     * [[they aren't, they're not]]. Commas separate entries, so an answer holds none.
     */
    public static List<Object> parseAnswers(String text) {
        // A one-element array lets every recursive parseEntry call read and advance the same
        // position.
        int[] at = {0};
        Object parsed = parseEntry(text.trim(), at);
        // Text that does not start with '[' parses to a plain string, so "" or "5" yield an empty
        // list.
        return parsed instanceof List ? normalise((List<Object>) parsed) : new ArrayList<>();
    }

    private static Object parseEntry(String text, int[] at) {
        // List branch: step past '[', parse entries until ']', skipping commas and spaces between
        // them, then step past the closing bracket.
        if (at[0] < text.length() && text.charAt(at[0]) == '[') {
            at[0]++;
            List<Object> items = new ArrayList<>();
            while (at[0] < text.length() && text.charAt(at[0]) != ']') {
                if (text.charAt(at[0]) == ',' || text.charAt(at[0]) == ' ') {
                    at[0]++;
                    continue;
                }
                items.add(parseEntry(text, at));
            }
            at[0]++;
            return items;
        }
        // A scalar runs up to the next comma or ']', so inner spaces stay: in "[[they aren't,
        // they're not]]" the tokens are "they aren't" and, after the comma and space are skipped,
        // "they're not".
        int start = at[0];
        while (at[0] < text.length() && text.charAt(at[0]) != ',' && text.charAt(at[0]) != ']') {
            at[0]++;
        }
        String token = text.substring(start, at[0]).trim();
        // "4" becomes Integer 4 and "2.5" becomes Double 2.5, both wrapped in JsonPrimitive; a
        // digit run beyond int range makes Integer.valueOf throw NumberFormatException.
        if (token.matches("-?\\d+(\\.\\d+)?")) {
            return new JsonPrimitive(token.contains(".") ? (Number) Double.valueOf(token) : (Number) Integer.valueOf(token));
        }
        // One leading and one trailing double quote are removed, so the JSON form "GAP" and the
        // List.toString form GAP give the same string.
        return token.replaceAll("^\"|\"$", "");
    }

    /**
     * A nested list of numbers stays a Gson array; a nested list of words becomes a String list.
     */
    private static List<Object> normalise(List<Object> items) {
        // Only top-level entries are inspected; top-level numbers and strings are left as they
        // are.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof List) {
                List<Object> inner = (List<Object>) items.get(i);
                // An empty inner list starts with numbers false, so it becomes an empty String
                // list rather than an empty JsonArray.
                boolean numbers = !inner.isEmpty();
                for (Object o : inner) {
                    numbers &= o instanceof JsonPrimitive;
                }
                // Example: [[1, 4]] has the inner list [1, 4], all JsonPrimitive, so it becomes
                // the JsonArray [1,4]; an inner list holding a word or a nested list becomes
                // strings from each entry's toString.
                if (numbers) {
                    JsonArray array = new JsonArray();
                    for (Object o : inner) {
                        array.add((JsonPrimitive) o);
                    }
                    items.set(i, array);
                } else {
                    List<String> words = new ArrayList<>();
                    for (Object o : inner) {
                        words.add(o.toString());
                    }
                    items.set(i, words);
                }
            }
        }
        return items;
    }

    public String getqID() {
        return qID;
    }

    public String gettID() {
        return tID;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getQuestionLayout() {
        return questionLayout;
    }

    public String getOptionsLayout() {
        return optionsLayout;
    }

    public String getModelParagraph() {
        return modelParagraph;
    }

    public ArrayList<BaseElement> getCommandLabel() {
        return commandLabel;
    }

    public ArrayList<BaseElement> getQuestionBody() {
        return questionBody;
    }

    public ArrayList<JsonElement> getLeftCol() {
        return leftCol;
    }

    public ArrayList<JsonElement> getQuestionRightCol() {
        return rightCol;
    }

    public ArrayList<BaseElement> getChoice() {
        return choices;
    }

    public List<Object> getAnswers() {
        return answers;
    }

    public String getUserResponses() {
        return userResponses;
    }

    public void setUserResponses(String userResponses) {
        this.userResponses = userResponses;
    }

    public boolean getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(boolean playStatus) {
        this.playStatus = playStatus;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These 14 strings must stay in the order that the Parcel constructor reads as values[0]
        // to values[13]; answers.toString gives text such as "[2, [1,4]]", which parseAnswers
        // reads back to the same shapes.
        dest.writeStringArray(new String[]{qID, tID, questionType, responseType, questionLayout, optionsLayout,
                modelParagraph, commandLabel.toString(), questionBody.toString(), leftCol.toString(),
                rightCol.toString(), choices.toString(), answers.toString(), userResponses});
        // The two flags follow the string array as 1 or 0 and are read back in this order.
        dest.writeInt(playStatus ? 1 : 0);
        dest.writeInt(isCorrect ? 1 : 0);
    }

    private Question(Parcel in) {
        String[] values = in.createStringArray();
        qID = values[0];
        tID = values[1];
        questionType = values[2];
        responseType = values[3];
        questionLayout = values[4];
        optionsLayout = values[5];
        modelParagraph = values[6];
        // The list texts written by writeToParcel are JSON arrays, so they parse back into the
        // same element types.
        commandLabel = elements(JsonParser.parseString(values[7]).getAsJsonArray());
        questionBody = elements(JsonParser.parseString(values[8]).getAsJsonArray());
        leftCol = jsonList(JsonParser.parseString(values[9]).getAsJsonArray());
        rightCol = jsonList(JsonParser.parseString(values[10]).getAsJsonArray());
        choices = elements(JsonParser.parseString(values[11]).getAsJsonArray());
        // Example: answers [2, JsonArray [1,4]] were written as "[2, [1,4]]"; parseEntry yields
        // [2, [1, 4]], and normalise turns the inner list back into a JsonArray.
        answers = parseAnswers(values[12]);
        userResponses = values[13];
        playStatus = in.readInt() == 1;
        isCorrect = in.readInt() == 1;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
