/*
 * Named getters and setters over Prefs for app settings, counters and ad configuration, each
 * pairing a fixed key with a default used when nothing is stored. Ad unit IDs are strings, counts
 * and intervals are stored as longs but returned as ints, and toggles are booleans.
 * setTestWholeMode keeps the whole-test and incorrect-answer flags opposite, and getLocaleIndex
 * supplies the index that LocaleHelper maps to a Locale.
 */
package app.grammar.util;

import android.content.Context;

import java.util.Locale;

import leg.bc.learnenglishgrammar.activity.SettingActivity;

public class SettingsPrefs {

    /**
     * Starts at 0 before anything is stored; callers store the new count themselves, so
     * incrementing is a read followed by a write.
     */
    public static int getLaunchCount(Context context) {
        return Prefs.getInt(context, "key_num_launch", 0);
    }

    public static void setLaunchCount(Context context, int count) {
        Prefs.putInt(context, "key_num_launch", count);
    }

    /**
     * Same pattern as the launch count, under its own key, starting at 0.
     */
    public static int getQuestionPlayCount(Context context) {
        return Prefs.getInt(context, "key_num_question_play", 0);
    }

    public static void setQuestionPlayCount(Context context, int count) {
        Prefs.putInt(context, "key_num_question_play", count);
    }

    /**
     * Both banner ad unit IDs return an empty string until a value is stored under their keys.
     */
    public static String getPackBannerAdUnit(Context context) {
        return Prefs.getString(context, "KEY_BANNER_QUESTION_PACK_AD_UNIT", "");
    }

    public static void setPackBannerAdUnit(Context context, String value) {
        Prefs.putString(context, "KEY_BANNER_QUESTION_PACK_AD_UNIT", value);
    }

    public static String getTopicBannerAdUnit(Context context) {
        return Prefs.getString(context, "KEY_BANNER_QUESTION_TOPIC_AD_UNIT", "");
    }

    public static void setTopicBannerAdUnit(Context context, String value) {
        Prefs.putString(context, "KEY_BANNER_QUESTION_TOPIC_AD_UNIT", value);
    }

    public static int getInterstitialLaunchAfterFirst(Context context) {
        // The stored long is narrowed with an int cast, so a value above Integer.MAX_VALUE wraps;
        // defaults are 3 here and for the practice-next interval, 5 for both exit intervals.
        return (int) Prefs.getLong(context, "KEY_INTERSTITIAL_LAUNCH_AFTER_FIRST", 3L);
    }

    public static void setInterstitialLaunchAfterFirst(Context context, long value) {
        Prefs.putLong(context, "KEY_INTERSTITIAL_LAUNCH_AFTER_FIRST", value);
    }

    public static int getPracticeNextInterval(Context context) {
        return (int) Prefs.getLong(context, "KEY_INTERSTITIAL_PRACTICE_NEXT", 3L);
    }

    public static void setPracticeNextInterval(Context context, long value) {
        Prefs.putLong(context, "KEY_INTERSTITIAL_PRACTICE_NEXT", value);
    }

    public static int getPracticeExitInterstitialEvery(Context context) {
        return (int) Prefs.getLong(context, "KEY_INTERSTITIAL_PRACTICE_EXIT_OVER_X_QUESTION", 5L);
    }

    public static void setPracticeExitInterstitialEvery(Context context, long value) {
        Prefs.putLong(context, "KEY_INTERSTITIAL_PRACTICE_EXIT_OVER_X_QUESTION", value);
    }

    public static int getTestExitInterstitialEvery(Context context) {
        return (int) Prefs.getLong(context, "KEY_INTERSTITIAL_TEST_EXIT_OVER_X_QUESTION", 5L);
    }

    public static void setTestExitInterstitialEvery(Context context, long value) {
        Prefs.putLong(context, "KEY_INTERSTITIAL_TEST_EXIT_OVER_X_QUESTION", value);
    }


    /**
     * The four interstitial ad unit IDs follow the same pattern as the banner IDs, each under its
     * own key.
     */
    public static String getAfterFirstAdUnit(Context context) {
        return Prefs.getString(context, "KEY_INTERSTITAIL_AFTER_FIRST_AD_UNIT", "");
    }

    public static void setAfterFirstAdUnit(Context context, String value) {
        Prefs.putString(context, "KEY_INTERSTITAIL_AFTER_FIRST_AD_UNIT", value);
    }

    public static String getNextQuestionAdUnit(Context context) {
        return Prefs.getString(context, "KEY_INTERSTITAIL_NEXT_QUESTION_AD_UNIT", "");
    }

    public static void setNextQuestionAdUnit(Context context, String value) {
        Prefs.putString(context, "KEY_INTERSTITAIL_NEXT_QUESTION_AD_UNIT", value);
    }

    public static String getExitOverAdUnit(Context context) {
        return Prefs.getString(context, "KEY_INTERSTITAIL_EXIT_OVER_AD_UNIT", "");
    }

    public static void setExitOverAdUnit(Context context, String value) {
        Prefs.putString(context, "KEY_INTERSTITAIL_EXIT_OVER_AD_UNIT", value);
    }

    public static String getTestExitAdUnit(Context context) {
        return Prefs.getString(context, "KEY_INTERSTITAIL_TEST_EXIT_AD_UNIT", "");
    }

    public static void setTestExitAdUnit(Context context, String value) {
        Prefs.putString(context, "KEY_INTERSTITAIL_TEST_EXIT_AD_UNIT", value);
    }


    public static int getNativeExpressTopicEvery(Context context) {
        // Defaults to 0, unlike the interstitial intervals, until a value is stored.
        return (int) Prefs.getLong(context, "KEY_NATIVE_EXPRESS_TOPIC_LIST_EVERY", 0L);
    }

    public static void setNativeExpressTopicEvery(Context context, long value) {
        Prefs.putLong(context, "KEY_NATIVE_EXPRESS_TOPIC_LIST_EVERY", value);
    }

    public static int getNativeExpressQuestionEvery(Context context) {
        return (int) Prefs.getLong(context, "KEY_NATIVE_EXPRESS_QUESTION_AT_EVERY_X_ROW", 0L);
    }

    public static void setNativeExpressQuestionEvery(Context context, long value) {
        Prefs.putLong(context, "KEY_NATIVE_EXPRESS_QUESTION_AT_EVERY_X_ROW", value);
    }

    /**
     * Stores whether the whole test mode is on; the incorrect answer mode gets the opposite value.
     */
    public static void setTestWholeMode(Context context, boolean isWholeTest) {
        // Both branches write the two flags as opposites: for true the incorrect-answer flag
        // becomes false, for false it becomes true.
        if (isWholeTest) {
            Prefs.putBoolean(context, "TAG_SETTING_WHOLE", isWholeTest);
            Prefs.putBoolean(context, "TAG_SETTING_INCORRECT_ANSWER", !isWholeTest);
        } else {
            Prefs.putBoolean(context, "TAG_SETTING_WHOLE", false);
            Prefs.putBoolean(context, "TAG_SETTING_INCORRECT_ANSWER", true);
        }
    }


    /**
     * Sound is on by default, while remember-setting and whole-test default to off.
     */
    public static boolean getPlaySound(Context context) {
        return Prefs.getBoolean(context, "TAG_PLAY_SOUND", true);
    }

    public static void setPlaySound(Context context, boolean isPlaySound) {
        Prefs.putBoolean(context, "TAG_PLAY_SOUND", isPlaySound);
    }

    public static void setRememberSetting(Context context, boolean remember) {
        Prefs.putBoolean(context, "TAG_REMEMBER_SETTING", remember);
    }

    /**
     * @return the currently stored remembered settings preference
     */
    public static boolean getRememberSetting(Context context) {
        return Prefs.getBoolean(context, "TAG_REMEMBER_SETTING", false);
    }

    public static int getLocaleIndex(Context context) {
        // 1 = traditional Chinese, 2 = simplified Chinese, 3 = English (default),
        // 5 = Japanese, 6 = Spanish

        if (Prefs.getInt(context, "TAG_SETTING_INDEX_LOCALE", -1) == -1) {
            // -1 marks an index that was never saved; the device language then picks the index
            // without storing it, so a later device language change still takes effect.
            Locale currentLocale = Locale.getDefault();
            String lang = currentLocale.getLanguage();
            // Example: a device set to Spanish with nothing stored gets 6, while one set to
            // Chinese gets 3, since 1 and 2 come only from a stored choice.
            if ("ja".equalsIgnoreCase(lang)) {
                return 5;
            } else if ("es".equalsIgnoreCase(lang)) {
                return 6;
            } else {
                return 3;
            }
        } else {
            return Prefs.getInt(context, "TAG_SETTING_INDEX_LOCALE", 3);
        }
    }

    /**
     * @return the currently stored whole test preference
     */
    public static boolean getWholeTest(Context context) {
        return Prefs.getBoolean(context, "TAG_SETTING_WHOLE", false);
    }

    /**
     * Writes through the activity's application context; the value is read back by getLocaleIndex
     * and applied by LocaleHelper.
     */
    public static void setLocaleIndex(SettingActivity language, int selection) {
        Prefs.putInt(language.getApplicationContext(), "TAG_SETTING_INDEX_LOCALE", selection);
    }

}
