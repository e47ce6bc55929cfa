/*
 * A question pack: guid, name, database id, path and progress, with progress held as text and
 * parsed when read. findPacks builds one pack per row of the questionPack table through
 * QuestionDatabase.queryPacks. As a Parcelable, writeToParcel writes the five fields as strings in
 * a fixed order, and CREATOR must read them back in that same order.
 */
package leg.bc.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.pack.QuestionDatabase;

/**
 * A question pack. Gson stores lists of packs in the preferences under these field names, and the
 * pack travels between screens as a Parcelable.
 */
public class Pack implements Parcelable {
    private String guid;
    private String name;
    private String qpID;
    private String path;
    /**
     * Kept as text, not a number; getProgress parses it, so a pack that never had setProgress
     * called reports 0.
     */
    private String progress = "0";

    public Pack(String guid, String name) {
        this.guid = guid;
        this.name = name;
    }

    /**
     * Every pack stored in the questionPack table, in table order.
     */
    public static List<Pack> findPacks(Context context) {
        List<Pack> packs = new ArrayList<>();
        // Each call opens its own QuestionDatabase; the cursor is closed only after every row has
        // been read.
        Cursor cursor = new QuestionDatabase(context).queryPacks();
        while (cursor.moveToNext()) {
            Pack pack = new Pack(cursor.getString(cursor.getColumnIndexOrThrow("qpGUID")),
                    cursor.getString(cursor.getColumnIndexOrThrow("qpTitle")));
            pack.setQpID(cursor.getString(cursor.getColumnIndexOrThrow("qpID")));
            // The integer column is stored as its decimal text, e.g. 40 becomes "40", which
            // getProgress parses back to 40.
            pack.setProgress(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("qpProgress"))));
            packs.add(pack);
        }
        cursor.close();
        return packs;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getQpID() {
        return qpID;
    }

    public void setQpID(String qpID) {
        this.qpID = qpID;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Progress in percent; an unset or unreadable value counts as 0.
     */
    public int getProgress() {
        try {
            // "75" gives 75; null or "abc" make parseInt throw NumberFormatException, so both give
            // 0.
            return Integer.parseInt(progress);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order guid, name, qpID, path, progress must match the reads in createFromParcel.
        dest.writeString(guid);
        dest.writeString(name);
        dest.writeString(qpID);
        dest.writeString(path);
        dest.writeString(progress);
    }

    public static final Creator<Pack> CREATOR = new Creator<Pack>() {
        @Override
        public Pack createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first read string is the guid and the
            // second the name.
            Pack pack = new Pack(in.readString(), in.readString());
            pack.qpID = in.readString();
            pack.path = in.readString();
            pack.progress = in.readString();
            return pack;
        }

        @Override
        public Pack[] newArray(int size) {
            return new Pack[size];
        }
    };
}
