/*
 * Backs the app's question store with a prebuilt SQLite file, copied from assets into the app's
 * app_database folder when absent. Every other method opens that file by path, runs one query or
 * change, and either closes it or returns an open cursor. Within this class the SQLiteOpenHelper
 * base serves only for the constructor, one getWritableDatabase call after copying, and close;
 * onCreate and onUpgrade do nothing. Content changes are applied as fixed row patches in the
 * migrateTo methods, which PackManager calls in ascending order. Pack removal walks questions,
 * responses, mappings, topics and the pack row through separate helper calls, while pack insertion
 * runs as one transaction.
 */
package app.pack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import app.questions.QuestionUpdater;
import leg.bc.models.ItemPack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

public class QuestionDatabase extends SQLiteOpenHelper {
    /**
     * Shared by all instances and rewritten by each constructor. It is empty until the first
     * QuestionDatabase is built, and every method builds its file path from it.
     */
    public static String 	databasePath = "";
    /**
     * Used both as the asset file name and as the file name under databasePath.
     */
    public static String databaseName = "vocab1212";

    public final Context context;

    /**
     * Constructor Takes and keeps a reference of the passed context in order to access to the application assets and
     * resources.
     *
     * @param context
     */
    public QuestionDatabase(Context context) {
        // Helper version 1 with no cursor factory. Because onCreate and onUpgrade are empty, the
        // helper never builds or upgrades a schema itself.
        super(context, databaseName, null, 1);
        this.context = context;
        // The path must be set before prepareDatabase, which checks and writes the file at
        // databasePath + databaseName.
        updateDatabasePath(context);
        try {
            // prepareDatabase turns a copy IOException into an Error, so that failure escapes this
            // catch and aborts construction.
            prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        // Not used
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Not used

    }

    public void updateDatabasePath(Context context) {
        // Example: package x.y gives /data/data/x.y/app_database/, and the file is then
        // /data/data/x.y/app_database/vocab1212.
        databasePath = "/data/data/" + context.getPackageName() + "/app_database/";
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where
     * it can be accessed and handled. This is done by transferring byte stream.
     */
    public final void copyDatabaseFromAssets() throws IOException {
        // Streams the asset named databaseName into databasePath + databaseName. FileOutputStream
        // truncates an existing file, so a present copy is replaced entirely.
        InputStream input;
        OutputStream output;
        String outFileName;

        // Open your local db as the input stream
        input = context.getAssets().open(databaseName);

        // Path to the just created empty db
        outFileName = databasePath + databaseName;

        // Create the database directory if it does not exist
        File dir = new File(databasePath);
        // mkdirs also creates missing parent folders. Its result is not checked, so a failure
        // shows up when the output stream opens.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Check if database exists, and if not create it
        File fileDB = new File(outFileName);
        if (!fileDB.exists()) {
            fileDB.createNewFile();
        }

        // Open the empty db as the output stream
        output = new FileOutputStream(outFileName);

        // Transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;

        // read returns -1 at end of stream, and the loop also stops on a 0-byte read. Copying 1024
        // bytes at a time, a 2500-byte asset takes writes of 1024, 1024 and 452 bytes.
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }

        // Close the streams
        output.flush();
        output.close();
        input.close();
    }

    public final void prepareDatabase() throws IOException {
        // Copies only when databaseExists reports false, so an existing, openable file keeps its
        // stored responses and progress.
        if (!databaseExists()) {
            try {
                copyDatabaseFromAssets();
                this.getWritableDatabase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Adds nothing to the helper's close. Handles opened with openDatabase in the other methods
     * are closed in those methods, not here.
     */
    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Writes the text (column code 100) of the question identified by guid, topicTitle and
     * qPosition through QuestionUpdater.updateQuestion. The sibling methods differ only in the
     * column code (102 options, 103 answers, 104 options layout, 105 layout). Returns the count
     * updateQuestion reports.
     */
    public final int updateQuestionText(SQLiteDatabase db, String guid, String topicTitle, int qPosition, String qText) {
        return QuestionUpdater.updateQuestion(db,
                guid,
                topicTitle,
                qPosition,
                100,
                qText);
    }

    public final int updateQuestionOptions(SQLiteDatabase db, String guid, String topicTitle, int qPosition, String jsonOptions) {
        return QuestionUpdater.updateQuestion(db,
                guid,
                topicTitle,
                qPosition,
                102,
                jsonOptions);
    }

    public final int updateQuestionAnswers(SQLiteDatabase db, String guid, String topicTitle, int qPosition, String jsonAnswers) {
        return QuestionUpdater.updateQuestion(db,
                guid,
                topicTitle,
                qPosition,
                103,
                jsonAnswers);
    }

    public final int updateQuestionOptionsLayout(SQLiteDatabase db, String guid, String topicTitle, int qPosition, String layout) {
        return QuestionUpdater.updateQuestion(db,
                guid,
                topicTitle,
                qPosition,
                104,
                layout);
    }

    public final int updateQuestionLayout(SQLiteDatabase db, String guid, String topicTitle, int qPosition, String layout) {
        return QuestionUpdater.updateQuestion(db,
                guid,
                topicTitle,
                qPosition,
                105,
                layout);
    }

    /**
     * Each migrateTo method opens its own read-write handle and applies fixed content patches
     * addressed by pack GUID, topic title and question position. The handle is closed in finally.
     * An exception is printed and ends that method early, so later patches in it are skipped,
     * while the caller still goes on to the next migration.
     */
    public void migrateToV2() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            int updated = updateQuestionText(db,
                    "bcqp0001",
                    "Can, could",
                    4,
                    "[{\"data\":\"smith_bcqp0001.mp3\",\"type\":\"audio\"}]");
            // Logs only when at least one row changed; a total of zero passes silently.
            if (updated > 0) {
                Log.v(this.getClass().getName(), "# question base migrated to v2 updated: " + updated);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public void migrateToV3() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            String options_ecqp0001_m6 = "[[they aren't, they're not, they are not]]";
            String options_acqp0001_m8 = "[[use], [used to], [get used]]";
            String options_bcqp0001_m10 = "[[don't, do not, can't, cannot, mustn't, must not]]";
            // Counts from the three patches are summed, so the log shows the total; for example,
            // results of 1, 0 and 1 log 2.
            int updated = 0;
            updated += updateQuestionAnswers(db,
                    "ecqp0001",
                    "Going to",
                    19,
                    options_ecqp0001_m6);

            updated += updateQuestionAnswers(db,
                    "acqp0001",
                    "Used to",
                    21,
                    options_acqp0001_m8);

            updated += updateQuestionAnswers(db,
                    "bcqp0001",
                    "Simple Present",
                    22,
                    options_bcqp0001_m10);
            if (updated > 0) {
                Log.v(this.getClass().getName(), "# question base migrated to v3 updated: " + updated);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public void migrateToV4() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // Current Pack
            String dialogue_bcqp0001_3 = "[{\"data\":\"Jon's got two brothers.\",\"type\":\"text\"},"
                    + "{\"data\":\"Jon's got one brother.\",\"type\":\"text\"},"
                    + "{\"data\":\"Jon hasn't got a sister.\",\"type\":\"text\"},"
                    + "{\"data\":\"Jon's got one sister.\",\"type\":\"text\"}]";
            String options_ecqp0001_m6 = "[[they aren't, they're not, they are not]]";
            String qText_bcqp0001_1 = "[{\"data\":\"A: \",\"type\":\"text\"},\"GAP\",{\"data\":\" you Salem?<br />B: No, I \",\"type\":\"text\"},\"GAP\",{\"data\":\".\",\"type\":\"text\"}]";
            String options_bcqp0001_m10 = "[[don't, do not, can't, cannot, mustn't, must not]]";
            String dialogue_icqp0001_21 = "[{\"data\":\"said\",\"type\":\"text\"},"
                    + "{\"data\":\"asked\",\"type\":\"text\"},"
                    + "{\"data\":\"told\",\"type\":\"text\"},"
                    + "{\"data\":\"explained\",\"type\":\"text\"}]";
            String modelParagraph_icqp0001_6 = "[[1,4]]";
            String oLayout_icqp0001_0 = "2COL";
            String qTitle_icqp0001_7 = "";

            // Two of these patches repeat the v3 ones (Going to 19 and Simple Present 22) with the
            // same values. They are therefore written again whenever migration starts at v1, v2 or
            // v3.
            int updated = 0;
            updated += updateQuestionOptions(db,
                    "bcqp0001",
                    "Have got",
                    1,
                    dialogue_bcqp0001_3);

            updated += updateQuestionAnswers(db,
                    "ecqp0001",
                    "Going to",
                    19,
                    options_ecqp0001_m6);

            updated += updateQuestionText(db,
                    "bcqp0001",
                    "Questions",
                    10,
                    qText_bcqp0001_1);

            updated += updateQuestionAnswers(db,
                    "bcqp0001",
                    "Simple Present",
                    22,
                    options_bcqp0001_m10);

            updated += updateQuestionOptions(db,
                    "icqp0001",
                    "Reported Speech",
                    8,
                    dialogue_icqp0001_21);

            // Targets the same question as the previous call (icqp0001, Reported Speech, 8), but
            // through the answers code 103 instead of options 102.
            updated += updateQuestionAnswers(db,
                    "icqp0001",
                    "Reported Speech",
                    8,
                    modelParagraph_icqp0001_6);

            updated += updateQuestionOptionsLayout(db,
                    "icqp0001",
                    "Would expressing habit in the past",
                    4,
                    oLayout_icqp0001_0);

            // Writes an empty string through code 105 for the same question whose options layout
            // was set just before.
            updated += updateQuestionLayout(db,
                    "icqp0001",
                    "Would expressing habit in the past",
                    4,
                    qTitle_icqp0001_7);

            if (updated > 0) {
                Log.v(this.getClass().getName(), "# question base migrated to v4 updated: " + updated);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Opens and closes the file read-write without changing it. Unlike the migrations it catches
     * nothing, so an open failure propagates to PackManager's constructor.
     */
    public void verifyDatabase() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        db.close();
    }

    /**
     * Returns an open cursor over every questionPack row. The database handle stays open behind
     * it, and the caller closes the cursor.
     */
    public Cursor queryPacks() {
        Cursor cursor;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
        cursor = db.rawQuery("SELECT * FROM questionPack", null);
        return cursor;
    }

    /**
     * packID is matched against topics.qpID. Topic IDs are read as integers and returned as
     * decimal strings in query order.
     */
    public List<String> getTopicIdsForPack(String packID) {
        Cursor cursor;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
        List<String> topicIds = new ArrayList<>();
        try {
            cursor = db.rawQuery("select topicID from topics where qpID=?", new String[]{packID});
            if (cursor.moveToFirst()) {
                do {
                    // Any exception is swallowed by the empty catch, so a failed query returns
                    // whatever was collected so far, possibly an empty list.
                    topicIds.add("" + cursor.getInt(cursor.getColumnIndex("topicID")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }

        return topicIds;
    }

    /**
     * Joins questions to their mappings and keeps rows whose topicID equals the single bound
     * value. Because the IN list has one placeholder, a comma-separated string is not expanded
     * into several IDs. The cursor stays open for the caller.
     */
    public Cursor queryQuestionsByTopic(String topicId) {
        Cursor cursor;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
        cursor = db.rawQuery("select * from questions, questionMappings" +
                " where questions.qID = questionMappings.qID" +
                " and" +
                " questionMappings.topicID in (?)", new String[]{topicId});
        return cursor;
    }

    /**
     * The argument is matched against topics.qpID. The returned cursor keeps its handle open until
     * the caller closes it.
     */
    public Cursor queryTopicsByPack(String GUID) {
        Cursor cursor;
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM topics  where topics.qpID = ?", new String[]{GUID});
        return cursor;
    }

    /**
     * Returns an open cursor over the stored responses for one question. saveUserResponse deletes
     * earlier rows before inserting, so responses written through it leave one row per qID.
     */
    public Cursor queryUserResponses(String qID) {
        Cursor cursor;
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM userResponses where qID=?", new String[]{qID});
        return cursor;
    }

    /**
     * Returns true only when the file exists and opens read-write. A missing file, or an
     * SQLiteException on open, gives false, and prepareDatabase then copies over the file.
     */
    public final boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = databasePath + databaseName;
            File dbfile = new File(myPath);

            if (dbfile.exists()) {
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READWRITE);
            }
        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }
        // Closes the probe handle so the check leaves no connection open.
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Removes every response for one question. Failures are printed and logged rather than thrown,
     * and the handle is closed in finally.
     */
    public void deleteUserResponsesByQuestion(String questionId) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);

        String deleteQuery = "qID=?";
        String deleteWhereCriteria[] = new String[]{questionId};
        try {
            database.delete("userResponses", deleteQuery, deleteWhereCriteria);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(this.getClass().getName(), "# deleteUserResponsesbyQID >>" + "cannot delete row in userResponses");
        } finally {
            database.close();
        }
    }

    /**
     * Reads question IDs through questionMappings, so it must run before deleteQuestionMappings
     * removes those rows. Errors are swallowed as in getTopicIdsForPack.
     */
    public final List<String> getQuestionIdsForTopic(String topicId) {
        Cursor cursor;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
        List<String> questionIds = new ArrayList<>();
        try {
            cursor = db.rawQuery("select qID from questionMappings where topicID=?", new String[]{topicId});
            if (cursor.moveToFirst()) {
                do {
                    questionIds.add("" + cursor.getInt(cursor.getColumnIndex("qID")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }

        return questionIds;
    }

    /**
     * Runs in one transaction. On any exception, endTransaction is called without
     * setTransactionSuccessful, so every row inserted for this pack is rolled back.
     */
    public void insertPack(ItemPack itemPack) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);

        SQLiteStatement sqlStat;
        try {
            db.beginTransaction();
            String insertSQL = "INSERT INTO questionPack(qpGUID,qpTitle) VALUES (?,?)";
            sqlStat = db.compileStatement(insertSQL);
            sqlStat.bindString(1, itemPack.getGuid());
            sqlStat.bindString(2, itemPack.getTitle());
            // The new row ID returned by executeInsert becomes the qpID that links the topic rows
            // below.
            long qpID = sqlStat.executeInsert();
            List<Topic> topics = itemPack.getTopics();

            String topicSQL = "INSERT INTO topics(qpID,topicTitle,enabled) VALUES (?,?,?)";
            // Each statement is compiled once and rebound for every row. All of its parameters are
            // set again each iteration, so no value carries over from the previous row.
            SQLiteStatement topicSQLStatement = db.compileStatement(topicSQL);

            String questionSQL = "INSERT INTO questions " +
                    "(qType,qRubric," +
                    "qText,qLeftCol,qRightCol,qLayout," +
                    "qOpLayout,qResponseType,qOptions,qAnswers,modelParagraph)" +
                    "VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement questionSQLStatement = db.compileStatement(questionSQL);

            String questionMappingSQL = "INSERT INTO questionMappings(qID,topicID) VALUES (?,?)";
            SQLiteStatement questionMappingSQLStatement = db.compileStatement(questionMappingSQL);

            for (Topic topic : topics) {
                topicSQLStatement.bindLong(1, qpID);
                topicSQLStatement.bindString(2, topic.getTitle());
                // enabled is 1 when the topic has at least one question, else 0.
                topicSQLStatement.bindLong(3, topic.getQuestion().size() > 0 ? 1 : 0);
                long topicID = topicSQLStatement.executeInsert();
                // A result of -1 means the topic insert failed. It is only logged, and because
                // topicID is not positive, the mapping step below is skipped for that topic's
                // questions.
                if (topicID < 0) {
                    Log.v(this.getClass().getName(), "# insertData >>" + "cannot insert into topics");
                }
                for (Question question : topic.getQuestion()) {
                    String qType = question.getQuestionType();
                    String qRubric = question.getCommandLabel().toString();
                    // Body, columns, options and answers are stored as UTF-8 blobs of their
                    // toString() text. A null value here throws NullPointerException and rolls
                    // back the whole pack.
                    byte[] qText = question.getQuestionBody().toString().getBytes(Charset.forName("UTF-8"));
                    byte[] qLeftCol = question.getLeftCol().toString().getBytes(Charset.forName("UTF-8"));
                    byte[] qRightCol = question.getQuestionRightCol().toString().getBytes(Charset.forName("UTF-8"));
                    String qLayout = question.getQuestionLayout();
                    String qOpLayout = question.getOptionsLayout();
                    String qResponseType = question.getResponseType();
                    byte[] qOptions = question.getChoice().toString().getBytes(Charset.forName("UTF-8"));
                    byte[] qAnswers = question.getAnswers().toString().getBytes(Charset.forName("UTF-8"));
                    String modelParagraph = question.getModelParagraph();
                    // bindString rejects null, so a null type, layout, options layout, response
                    // type or model paragraph also throws and rolls the pack back.
                    questionSQLStatement.bindString(1, qType);
                    questionSQLStatement.bindString(2, qRubric);
                    questionSQLStatement.bindBlob(3, qText);
                    questionSQLStatement.bindBlob(4, qLeftCol);
                    questionSQLStatement.bindBlob(5, qRightCol);
                    questionSQLStatement.bindString(6, qLayout);
                    questionSQLStatement.bindString(7, qOpLayout);
                    questionSQLStatement.bindString(8, qResponseType);
                    questionSQLStatement.bindBlob(9, qOptions);
                    questionSQLStatement.bindBlob(10, qAnswers);
                    questionSQLStatement.bindString(11, modelParagraph);

                    long qID = questionSQLStatement.executeInsert();
                    if (qID < 0) {
                        Log.v(this.getClass().getName(), "# insertData >>" + "cannot insert into questions");
                    }
                    // A mapping is written only when both inserts gave real row IDs. Example: a
                    // pack with topics of 3 and 0 questions yields one pack row, two topic rows
                    // (enabled 1 and 0), three question rows and three mappings.
                    if (qID > 0 && topicID > 0) {
                        questionMappingSQLStatement.bindLong(1, qID);
                        questionMappingSQLStatement.bindLong(2, topicID);
                        long qmID = questionMappingSQLStatement.executeInsert();
                        if (qmID > 0) {
                            Log.v(this.getClass().getName(), "# insertData >>" + "can insert into questionMappings");
                        } else {
                            Log.v(this.getClass().getName(), "# insertData >>" + "cannot insert into questionMappings");
                        }
                    }
                }
            }
            // Marking success before endTransaction commits all of the pack's rows at once.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.endTransaction();
        } finally {
            db.close();
        }
    }

    /**
     * Deletes child rows before parents, because question IDs are found through questionMappings
     * and topic IDs through topics; deleting those first would leave questions and responses
     * unreachable. Each helper opens and closes its own handle with no shared transaction, so a
     * failure in one step does not undo earlier ones. An unknown packId finds no topics and
     * deletes nothing.
     */
    public void deletePack(String packId) {
        List<String> topicIds = getTopicIdsForPack(packId);
        for (String topicId : topicIds) {
            List<String> questionIds = getQuestionIdsForTopic(topicId);
            deleteQuestions(questionIds);
            deleteUserResponses(questionIds);
        }
        deleteQuestionMappings(topicIds);
        deleteTopicsForPack(packId);
        deletePackRow(packId);
    }

    /**
     * Removes the questionPack row itself, the last step of deletePack.
     */
    public final void deletePackRow(String packId) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        String deleteQuery = "qpID=?";
        String deleteWhereCriteria[] = new String[]{packId};
        try {
            database.delete("questionPack", deleteQuery, deleteWhereCriteria);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    public final void deleteTopicsForPack(String packId) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        String deleteQuery = "qpID=?";
        String deleteWhereCriteria[] = new String[]{packId};
        try {
            database.delete("topics", deleteQuery, deleteWhereCriteria);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Reuses one argument array, rewriting its single slot for each topic. An exception stops the
     * loop and leaves the remaining topics' mappings in place.
     */
    public final void deleteQuestionMappings(List<String> topicIds) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        String deleteQuery = "topicID=?";
        String deleteWhereCriteria[] = new String[1];
        try {
            for (String topicId : topicIds) {
                deleteWhereCriteria[0] = topicId;
                database.delete("questionMappings", deleteQuery, deleteWhereCriteria);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

    }

    /**
     * Deletes one questions row per ID in list order. An empty list opens and closes the handle
     * without deleting anything, and an exception stops the remaining deletes.
     */
    public final void deleteQuestions(List<String> questionIds) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        String deleteQuery = "qID=?";
        String deleteWhereCriteria[] = new String[1];
        try {
            for (String questionId : questionIds) {
                deleteWhereCriteria[0] = questionId;
                database.delete("questions", deleteQuery, deleteWhereCriteria);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Removes responses question by question, with the same early stop on an exception.
     */
    public void deleteUserResponses(List<String> questionIds) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        String deleteQuery = "qID=?";
        String deleteWhereCriteria[] = new String[1];
        try {
            for (String questionId : questionIds) {
                deleteWhereCriteria[0] = questionId;
                database.delete("userResponses", deleteQuery, deleteWhereCriteria);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Collects, as decimal strings, the qIDs that have a stored response in the topic. Errors are
     * swallowed, so the list may be partial.
     */
    public List<String> getResponseIdsForTopic(String topicId) {
        Cursor cursor;
        String sql = "select qID from userResponses where topicID=?";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName,
                null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> questionIds = new ArrayList<>();
        try {
            cursor = db.rawQuery(sql, new String[]{topicId});
            if (cursor.moveToFirst()) {
                do {
                    questionIds.add("" + cursor.getInt(cursor.getColumnIndex("qID")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }

        return questionIds;
    }

    /**
     * Clears every stored response whose topicID matches, in a single delete.
     */
    public void deleteUserResponsesByTopic(String topicId) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath + databaseName,
                null,
                SQLiteDatabase.OPEN_READWRITE);

        String deleteQuery = "topicID=?";
        String deleteWhereCriteria[] = new String[]{topicId};
        try {
            database.delete("userResponses", deleteQuery, deleteWhereCriteria);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Writes topicProgress for one topic row. A failure is only logged.
     */
    public void updateTopicProgress(int progress, String topicId) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath + databaseName,
                null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues contentValues;
        try {
            contentValues = new ContentValues();
            contentValues.put("topicProgress", progress);
            database.update("topics", contentValues, "topicID=?", new String[]{topicId});
        } catch (Exception e) {
            Log.v(QuestionDatabase.class.getName(), "# updateTopicProgress >>cannot update into topics");
        }
    }

    /**
     * Sets topicProgress to 0 on every topic row of the pack in a single update.
     */
    public void resetTopicProgress(String packId) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath + databaseName,
                null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues contentValues;
        try {
            contentValues = new ContentValues();
            contentValues.put("topicProgress", 0);
            database.update("topics", contentValues, "qpID=?", new String[]{packId});
        } catch (Exception e) {
            Log.v(QuestionDatabase.class.getName(), "# updateTopicProgress >>cannot update into topics");
        }
    }

    /**
     * Writes qpProgress on the pack's questionPack row. A failure is only logged.
     */
    public void updatePackProgress(int progress, String packId) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath + databaseName,
                null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues contentValues;
        try {
            contentValues = new ContentValues();
            contentValues.put("qpProgress", progress);
            database.update("questionPack", contentValues, "qpID=?", new String[]{packId});
        } catch (Exception e) {
            Log.v(QuestionDatabase.class.getName(), "# updatePAckProgress >>cannot update into topics");
        }
    }

    /**
     * Replaces the stored response for a question: the old rows are deleted on a separate handle
     * before the insert runs.
     */
    public void saveUserResponse(String qID, String topicID, String responseData, boolean isCorrect) {
        deleteUserResponsesByQuestion(qID);
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath + databaseName,
                null,
                SQLiteDatabase.OPEN_READWRITE);
        SQLiteStatement sqlStat;
        try {
            String insertSQL = "INSERT INTO userResponses(qID,topicID,responseData,isCorrect) VALUES (?,?,?,?)";
            sqlStat = database.compileStatement(insertSQL);
            // qID and topicID must be decimal integers. A NumberFormatException is caught and
            // printed, and by then the earlier response has already been deleted.
            sqlStat.bindLong(1, Integer.parseInt(qID));
            sqlStat.bindLong(2, Integer.parseInt(topicID));
            // The response text is stored as UTF-8 bytes, and isCorrect becomes 1 or 0.
            sqlStat.bindBlob(3, responseData.getBytes("utf-8"));
            sqlStat.bindLong(4, isCorrect ? 1 : 0);
            sqlStat.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

}
