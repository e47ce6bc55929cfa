/*
 * Manages a prebuilt SQLite database of question packs, topics, questions, topic-question mappings
 * and user responses, which is copied from the app's assets on first use. The constructor tries to
 * open the file under DB_PATH and copies the asset there when it cannot. Every other method then
 * opens the file by path itself rather than through the SQLiteOpenHelper. Each method closes its
 * own handle, except the query methods that return cursors. insertData writes a whole pack in one
 * transaction, while deletePack walks topics, mapped questions and responses through a series of
 * helpers, each on its own connection.
 */
package leg.bc.datastore;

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

import leg.bc.models.ItemPack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String SQL_QP = "SELECT * FROM questionPack";
    private static final String SQL_TOPIC_IN_PACK = "SELECT * FROM topics  where topics.qpID = ?";
    private static final String SQL_QP_PROGRESS = "SELECT qpProgress FROM questionPack qp WHERE qp.GUID=?";
    private static final String SQL_TOPIC_PROGRESS = "SELECT topicProgress FROM topics t WHERE t.topicID=?";
    /**
     * The single placeholder inside in (?) binds one value, so each call matches one topic id.
     * Rows join each question with its mapping row.
     */
    private static final String SQL_QUESTION_IN_TOPIC = "select * from questions, questionMappings where questions.qID = questionMappings.qID and questionMappings.topicID in (?)";
    private static final String SQL_USER_RESPONSES = "SELECT * FROM userResponses where qID=?";
    private static final String SQL_DELETE_USER_RESPONSES = "DELETE FROM userResponses WHERE EXISTS(SELECT * FROM topics WHERE topics.qpID = ? AND topics.topicID = userResponses.topicID)";
    private static final String TABLE_USER_RESPONSE = "userResponses";
    private static final String TABLE_QUESTION_PACK = "questionPack";
    private static final String TABLE_TOPICS = "topics";
    private static final String TABLE_QUESTION = "questions";
    private static final String TABLE_QUESTION_MAPPING = "questionMappings";
    /**
     * Directory used with DB_NAME to build the full file path that every method below opens
     * directly.
     */
    private static String DB_PATH = "/data/data/bc.leg/app_database/";

    /**
     * Also the asset name copied on first run and the name handed to SQLiteOpenHelper.
     */
    private static String DB_NAME = "vocab1212";

    /**
     * Used only to open the bundled asset in copyDataBase.
     */
    private final Context myContext;


    /**
     * Keeps a reference of the passed context in order to access the
     * application assets, and makes sure the database is in place.
     */
    public DataBaseHelper(Context context) {

        // Version 1, with empty onCreate and onUpgrade: the schema comes entirely from the copied
        // asset.
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        try {
            // createDataBase throws an Error, not an IOException, when copying fails, so that
            // failure is not caught here and escapes the constructor.
            createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Copies the bundled database into place if it does not exist yet.
     */
    private void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();

        if (dbExist) {
            // do nothing - database already exist
        } else {
            try {

                copyDataBase();
                this.getWritableDatabase();


            } catch (IOException e) {

                throw new Error("Error copying database");

            }

        }

    }

    /**
     * Checks whether the database already exists to avoid re-copying the file
     * each time the application is opened.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + DB_NAME;
            // Opening read-write serves as the existence test. A SQLiteException leaves checkDB
            // null, the method returns false, and createDataBase then copies the asset.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

        } catch (SQLiteException e) {

            // database does't exist yet.

        }

        if (checkDB != null) {

            checkDB.close();

        }

        return checkDB != null ? true : false;
    }

    /**
     * Copies the database from the local assets-folder to the database
     * path, from where it can be accessed and handled. This is done by
     * transfering bytestream.
     */
    private void copyDataBase() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the target db file
        String outFileName = DB_PATH + DB_NAME;

        // Creates the directory and an empty file first so FileOutputStream has somewhere to
        // write. The copy then replaces the file's contents.
        File fileDir = new File(DB_PATH);
        if (!fileDir.exists())
            fileDir.mkdirs();
        File dbFile = new File(outFileName);
        if (!dbFile.exists())
            dbFile.createNewFile();

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies in chunks of up to 1024 bytes until read reports end of stream with -1.
        while ((length = myInput.read(buffer)) > 0) {

            myOutput.write(buffer, 0, length);

        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public Cursor queryQuestionByTopics(String topicId) {

        // Opens a separate read-only handle for this query. It is not closed here because the
        // returned cursor reads through it.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery(SQL_QUESTION_IN_TOPIC, new String[]{topicId});
        return cursor;
    }

    public Cursor queryTopicsByPack(String packId) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery(SQL_TOPIC_IN_PACK, new String[]{packId});
        return cursor;
    }

    public Cursor queryPacks() {

        SQLiteDatabase database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        // No selection arguments, so every row of questionPack is returned.
        Cursor cursor = database.rawQuery(SQL_QP, null);
        return cursor;
    }

    /**
     * insert pack
     */
    public void insertData(ItemPack helper) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // Rows are inserted in one transaction. Any exception, such as a null passed to
            // bindString, ends the whole insert, is printed and rolls back the rows already
            // written.
            db.beginTransaction();
            // The pack row goes in first because its generated row id becomes the qpID of each
            // topic below.
            String strSQL = "INSERT INTO questionPack(qpGUID,qpTitle) VALUES (?,?)";
            SQLiteStatement insertCmd = db.compileStatement(strSQL);
            insertCmd.bindString(1, helper.getGuid());
            insertCmd.bindString(2, helper.getTitle());
            long questionPackID = insertCmd.executeInsert();
            insertCmd.close();

            List<Topic> listTopic = helper.getTopics();
            String sql1 = "INSERT INTO topics(qpID,topicTitle,enabled) VALUES (?,?,?)";
            for (Topic topic : listTopic) {
                SQLiteStatement insertTopicsCmd = db.compileStatement(sql1);
                insertTopicsCmd.bindLong(1, questionPackID);
                insertTopicsCmd.bindString(2, topic.getTitle());
                // enabled is 1 when the topic has at least one question and 0 for an empty list.
                // An empty topic gets a row but no questions or mappings.
                insertTopicsCmd.bindLong(3, topic.getQuestion().size() > 0 ? 1 : 0);
                long topicID = insertTopicsCmd.executeInsert();
                insertTopicsCmd.close();
                // executeInsert returns -1 on failure. The loop still inserts the topic's
                // questions, but with topicID -1 the mapping step below is skipped for all of
                // them.
                if (topicID < 0) {
                    Log.v(getClass().getName(), "# insertData >>cannot insert into topics");

                }

                ArrayList<Question> listQuestions = topic.getQuestion();

                for (Question question : listQuestions) {
                    String questionSQL = "INSERT INTO questions (qType,qRubric,qText,qLeftCol,qRightCol,qLayout,qOpLayout,qResponseType,qOptions,qAnswers,modelParagraph)VALUES (?,?,?,?,?,?,?,?,?,?,?)";
                    String qType = question.getQuestionType();
                    // Body, left and right columns, options and answers are stored as UTF-8 blobs
                    // of their toString output. Type, rubric, layouts, response type and model
                    // paragraph are bound as strings.
                    String qRubric = question.getCommandLabel().toString();
                    String sText = question.getQuestionBody().toString();
                    byte[] qText = sText.getBytes(Charset.forName("UTF-8"));
                    String sLeft = question.getLeftCol().toString();
                    byte[] qLeft = sLeft.getBytes(Charset.forName("UTF-8"));
                    String sRight = question.getQuestionRightCol().toString();
                    byte[] qRight = sRight.getBytes(Charset.forName("UTF-8"));
                    String qLayout = question.getQuestionLayout();
                    String qOpLayout = question.getAnswerLayout();
                    String qResponseType = question.getResponseType();
                    String sOption = question.getChoice().toString();
                    byte[] qOption = sOption.getBytes(Charset.forName("UTF-8"));
                    String sAnswer = question.getAnswers().toString();
                    byte[] qAnswer = sAnswer.getBytes(Charset.forName("UTF-8"));
                    String modelParagraph = question.getModelParagraph();
                    SQLiteStatement insertQuestionCmd = db.compileStatement(questionSQL);
                    insertQuestionCmd.bindString(1, qType);
                    insertQuestionCmd.bindString(2, qRubric);
                    insertQuestionCmd.bindBlob(3, qText);
                    insertQuestionCmd.bindBlob(4, qLeft);
                    insertQuestionCmd.bindBlob(5, qRight);
                    insertQuestionCmd.bindString(6, qLayout);
                    insertQuestionCmd.bindString(7, qOpLayout);
                    insertQuestionCmd.bindString(8, qResponseType);
                    insertQuestionCmd.bindBlob(9, qOption);
                    insertQuestionCmd.bindBlob(10, qAnswer);
                    insertQuestionCmd.bindString(11, modelParagraph);
                    long questionID = insertQuestionCmd.executeInsert();
                    insertQuestionCmd.close();

                    if (questionID < 0) {
                        Log.v(getClass().getName(), "# insertData >>cannot insert into questions");
                    }
                    // A question is linked to its topic only when both inserts returned a positive
                    // row id, so a failed question insert leaves nothing to map.
                    if ((questionID > 0) && (topicID > 0)) {
                        String questionMappingSQL = "INSERT INTO questionMappings(qID,topicID) VALUES (?,?)";
                        SQLiteStatement insertMappingsCmd = db.compileStatement(questionMappingSQL);
                        insertMappingsCmd.bindLong(1, questionID);
                        insertMappingsCmd.bindLong(2, topicID);
                        if (insertMappingsCmd.executeInsert() > 0) {
                            Log.v(getClass().getName(), "# insertData >>can insert into questionMappings");
                        } else {
                            Log.v(getClass().getName(), "# insertData >>cannot insert into questionMappings");
                        }
                        insertMappingsCmd.close();
                    }
                }
            }
            // Reached only when nothing threw, so endTransaction commits; otherwise endTransaction
            // rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }


    }

    /**
     * query the user responses of a question
     */

    public Cursor queryUserResponse(String qID) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery(SQL_USER_RESPONSES, new String[]{qID});
        return cursor;

    }

    public static void closeDatabase() {
        // Opens a fresh read-write handle on the file and closes it at once; the handles opened by
        // the other methods are separate objects.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        database.close();
    }

    public void deleteUserResponses(String qID) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

        try {
            db.delete(TABLE_USER_RESPONSE, "qID=?", new String[]{qID});

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(getClass().getName(), "# deleteUserResponsesbyQID >>cannot delete row in userResponses");
        } finally {
            db.close();
        }
    }

    /**
     * All deletes share one connection with no transaction. An exception stops the loop, so
     * responses for the remaining ids stay, and earlier deletes are not undone.
     */
    public void deleteUserResponses(List<String> listQID) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

        try {

            for (String qid : listQID)
                db.delete(TABLE_USER_RESPONSE, "qID=?", new String[]{qid});

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(getClass().getName(), "# deleteUserResponsesbyQID >>cannot delete row in userResponses");
        } finally {
            db.close();
        }
    }


    public void clearUserResponsesByTopic(String topicID) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // Removes responses by their topicID column instead of by question, so all answers
            // recorded for the topic go in one statement.
            db.delete(TABLE_USER_RESPONSE, "topicID=?", new String[]{topicID});
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(getClass().getName(), "# deleteUserResponsesbyQID >>cannot delete row in userResponses");
        } finally {
            db.close();
        }
    }

    public void insertUserResponse(String qID, String tID, String responseData, boolean isCorrect) {
        // Removing the earlier row first keeps one response per question when all writes go
        // through here. This delete runs on its own connection and has already happened if the
        // insert below fails.
        deleteUserResponses(qID);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

        try {

            String strSQL = "INSERT INTO userResponses(qID,topicID,responseData,isCorrect) VALUES (?,?,?,?)";
            SQLiteStatement insertCmd = db.compileStatement(strSQL);
            // Ids arrive as strings and are bound as integers. A non-numeric value throws
            // NumberFormatException, which the catch prints, leaving no response row for the
            // question.
            int qidInt = Integer.parseInt(qID);
            int tidInt = Integer.parseInt(tID);
            insertCmd.bindLong(1, qidInt);
            insertCmd.bindLong(2, tidInt);
            byte[] myJson_byte = null;
            // The response text is stored as a UTF-8 blob, the same way insertData stores question
            // text.
            myJson_byte = responseData.getBytes("utf-8");
            insertCmd.bindBlob(3, myJson_byte);


            // Stored as 1 for correct and 0 otherwise.
            insertCmd.bindLong(4, isCorrect == true ? 1 : 0);
            insertCmd.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }


    }


   public void updateTopicProgress(int p, String topicID) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            ContentValues cv = new ContentValues();
            cv.put("topicProgress", p);
            // Matches on topicID. An id with no row updates nothing and raises no error.
            db.update(TABLE_TOPICS, cv, "topicID=?", new String[]{topicID});

        } catch (Exception e) {
            Log.v(getClass().getName(), "# updateTopicProgress >>cannot update into topics");
        } finally {
            db.close();
        }


    }


    public void clearTopicProgress(String packID) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            ContentValues cv = new ContentValues();
            cv.put("topicProgress", 0);
            // Resets topicProgress to 0 for every topic of the pack in one update; user responses
            // are not touched.
            db.update(TABLE_TOPICS, cv, "qpID=?", new String[]{packID});

        } catch (Exception e) {
            Log.v(getClass().getName(), "# updateTopicProgress >>cannot update into topics");
        } finally {
            db.close();
        }


    }


    public void updatePackProgress(int p, String pID) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

        try {
            ContentValues cv = new ContentValues();
            cv.put("qpProgress", p);
            // Matches the qpID column of questionPack, not qpGUID.
            db.update("questionPack", cv, "qpID=?", new String[]{pID});

        } catch (Exception e) {
            Log.v(getClass().getName(), "# updatePAckProgress >>cannot update into topics");
        } finally {
            db.close();
        }


    }

    /**
     * Ids are read as int and returned as decimal strings. Exceptions are swallowed, so a failed
     * query returns whatever ids were collected before the failure, possibly none.
     */
    public List<String> findTopicIDByPackId(String qpID) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        List<String> kq = new ArrayList<String>();
        try {
            String strSQL = "select topicID from topics where qpID=?";
            Cursor c = db.rawQuery(strSQL, new String[]{qpID});
            int topicID = 0;
            if (c.moveToFirst()) {
                do {
                    topicID = c.getInt(c.getColumnIndex("topicID"));
                    kq.add(topicID + "");
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return kq;
    }

    private void deleteQuestionMappingsByTopic(List<String> listTopicID) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

        try {
            // One delete per topic id on a single connection. An exception ends the loop, leaving
            // the mappings of later topics in place.
            for (String tid : listTopicID)
                db.delete(TABLE_QUESTION_MAPPING, "topicID=?", new String[]{tid});

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(getClass().getName(), "# deleteQuestionMappingsByTopic >>cannot delete into questionMappings");
        } finally {
            db.close();
        }

    }

    private void deleteTopicsByPack(String qpID) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

        try {
            db.delete(TABLE_TOPICS, "qpID=?", new String[]{qpID});

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(getClass().getName(), "# deleteTopicsByPack >>cannot delete into topics");
        } finally {
            db.close();
        }

    }

    private void deleteQuestions(List<String> listQIDInTopic) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {

            for (String qid : listQIDInTopic)
                db.delete(TABLE_QUESTION, "qID=?", new String[]{qid});


        } catch (Exception e) {
            e.printStackTrace();
            Log.v(getClass().getName(), "# deleteQuestions >>cannot delete into questions");
        } finally {
            db.close();
        }

    }

    private List<String> findQuestionIDByTopicID(String topicID) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        List<String> kq = new ArrayList<String>();
        try {
            // Question ids come from the mapping table, so a question without a mapping for this
            // topic is not found.
            String strSQL = "select qID from questionMappings where topicID=?";
            Cursor c = db.rawQuery(strSQL, new String[]{topicID});
            int qID = 0;
            if (c.moveToFirst()) {
                do {
                    qID = c.getInt(c.getColumnIndex("qID"));
                    kq.add(qID + "");
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return kq;


    }

    private void deletePackByPackID(String packID) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.delete(TABLE_QUESTION_PACK, "qpID=?", new String[]{packID});

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(getClass().getName(), "# deleteQuestions >>cannot delete into questions");
        } finally {
            db.close();
        }

    }

    /**
     * Order matters: question ids are looked up through questionMappings, so questions and their
     * responses are deleted before the mappings that locate them, and topics and the pack row go
     * last. The given value is matched against the qpID column of topics and questionPack. Each
     * helper opens its own connection with no shared transaction, so a failure partway leaves the
     * earlier deletes in place.
     */
    public void deletePack(String guid) {

        List<String> listTID = findTopicIDByPackId(guid);

        for (String tid : listTID) {

            List<String> ListQID = findQuestionIDByTopicID(tid);

            deleteQuestions(ListQID);
            // Responses are removed by question id, using the same list that located the
            // questions.
            deleteUserResponses(ListQID);

        }

        deleteQuestionMappingsByTopic(listTID);
        deleteTopicsByPack(guid);
        deletePackByPackID(guid);


    }


    /**
     * Returns the qpGUID of every pack in query order. An exception yields the values read before
     * it.
     */
    public List<String> findPackGUID() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        List<String> kq = new ArrayList<String>();
        try {
            String strSQL = "select qpGUID from questionPack";
            Cursor c = db.rawQuery(strSQL, null);
            String packID = null;
            if (c.moveToFirst()) {
                do {
                    packID = c.getString(c.getColumnIndex("qpGUID"));
                    kq.add(packID);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return kq;

    }

    /**
     * Returns the ids of questions that have a response in the topic, so the count is the list's
     * size; e.g. three answered questions give a list of three ids.
     */
    public List<String> countUserResponseByTopicID(String topicID) {

        String strSQL = "select qID from userResponses where topicID=?";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        List<String> listQIDInTopic = new ArrayList<String>();
        try {

            Cursor c = db.rawQuery(strSQL, new String[]{topicID});
            int qID = 0;
            if (c.moveToFirst()) {
                do {
                    qID = c.getInt(c.getColumnIndex("qID"));
                    listQIDInTopic.add(qID + "");
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
        } finally {
            db.close();
        }
        return listQIDInTopic;

    }
}
