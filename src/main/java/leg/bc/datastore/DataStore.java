/*
 * Holds one question list and one pack guid in static fields shared by every caller.
 * getItemTestResult returns the same list as getQuestionTest, so setting a new list replaces what
 * both return.
 */
package leg.bc.datastore;

import java.util.List;

import leg.bc.models.Question;

public class DataStore {

    private static List<Question> mQuestionTest;
    private static String mPackId;

    private DataStore() {
    }

    public static List<Question> getQuestionTest() {
        return mQuestionTest;
    }

    public static void setQuestionTest(List<Question> mQuestionTest) {
        DataStore.mQuestionTest = mQuestionTest;
    }

    public static List<Question> getItemTestResult() {
        return mQuestionTest;
    }

    public static String getPackGuid() {
        return DataStore.mPackId;
    }

    public static void setPackGuid(String guid) {
        DataStore.mPackId = guid;
    }
}
