/*
 * Sends app usage events, screen views and user profile attributes to Localytics through one
 * shared instance. getInstance creates the instance lazily. init stores the Context and sets
 * enabled; until then every tracking and profile method returns without doing anything. Event
 * names and parameter keys are read from string resources through the stored Context, and each
 * event call builds a fresh String map of parameter key to value before calling
 * Localytics.tagEvent. The set methods write APPLICATION-scoped profile attributes instead of
 * events, using separate keys for the text and int forms of the same progress values.
 */
package app.analytics;

import android.content.Context;

import bc.leg.R;

import com.localytics.android.Localytics;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Analytics {

    /**
     * Created by the first getInstance call while it is null; later calls return this same object.
     */
    public static Analytics instance;
    /**
     * Used for every getString lookup of event names, keys and profile names. It is null until
     * init runs, which is why each method checks enabled before touching it.
     */
    public Context context;
    /**
     * Gate for all tracking and profile methods; init is the only shown code that sets it to true,
     * and nothing shown sets it back.
     */
    public boolean enabled = false;

    /**
     * Get {@link Analytics} instance.
     *
     * @return instance
     */
    public static Analytics getInstance() {
        // A freshly created instance has no Context and stays disabled until init is called on it.
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * @param context context for localytics
     */
    public void init(Context context) {
        // Calling init again replaces the stored Context and leaves tracking enabled.
        this.context = context;
        this.enabled = true;
    }

    public void trackReviewAnswers(String packName, String topicName) {
        if (!enabled) {
            return;
        }
        // HashMap accepts null values, so a null pack or topic name is passed on to Localytics
        // unchanged under its key.
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_pack_name), packName);
        args.put(context.getString(R.string.event_param_topic_name), topicName);
        // A new map is built on every call, so parameters never carry over from one event to the
        // next.
        Localytics.tagEvent(context.getString(R.string.event_review_answers_pressed), args);
    }

    public void trackPracticePackFinished(String packName) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_pack_name), packName);
        Localytics.tagEvent(context.getString(R.string.event_practice_pack_finished), args);
    }

    /**
     * Track the event, when the continue button clicked.
     *
     * @param mode  pack mode
     * @param guid  pack guid
     * @param topic topic name
     */
    public void trackContinue(String mode, String guid, String topic) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_mode), mode);
        // The guid argument goes under the pack-name key, the same key that
        // trackPracticePackFinished fills with a pack name.
        args.put(context.getString(R.string.event_param_pack_name), guid);
        args.put(context.getString(R.string.event_param_topic_name), topic);
        Localytics.tagEvent(context.getString(R.string.event_continue_pressed), args);
    }

    /**
     * Track the event, when custom event happened.
     *
     * @param customEvent event
     * @param eventParam  event parameter
     * @param eventName   event parameter value
     */
    public void trackCustomEvent(String customEvent, String eventParam, String eventName) {
        if (!enabled) {
            return;
        }
        // Unlike the other event methods, the event and key are used exactly as given, not looked
        // up in resources. eventName is the parameter's value, not the event's name. For example,
        // trackScreen passes the enter-screen event, the screen-name key and the screen name.
        Map<String, String> args = new HashMap<>();
        args.put(eventParam, eventName);
        Localytics.tagEvent(customEvent, args);
    }

    public void trackPracticeReset(String guid) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        // The guid is stored under the pack-name key, as in trackPracticeTopicFinished,
        // trackPracticeTopicStarted and trackTestPackStarted.
        args.put(context.getString(R.string.event_param_pack_name), guid);
        Localytics.tagEvent(context.getString(R.string.event_practice_reset_pack), args);
    }

    public void trackPracticeTopicEdit(String packName) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_pack_name), packName);
        Localytics.tagEvent(context.getString(R.string.event_practice_topic_edit_pack), args);
    }

    public void trackPracticeTopicFinished(String guid) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_pack_name), guid);
        Localytics.tagEvent(context.getString(R.string.event_practice_topic_finished), args);
    }

    public void trackPracticeTopicStarted(String guid) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_pack_name), guid);
        Localytics.tagEvent(context.getString(R.string.event_practice_topic_started), args);
    }

    public void trackShare(String via) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_via), via);
        Localytics.tagEvent(context.getString(R.string.event_share), args);
    }

    public void trackTestPackStarted(String guid) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_pack_name), guid);
        Localytics.tagEvent(context.getString(R.string.event_test_pack_started), args);
    }

    public void setLanguageProfile(String lang) {
        if (!enabled) {
            return;
        }
        // Recorded as a profile attribute rather than an event, so no parameter map is built; the
        // value goes straight to setProfileAttribute with APPLICATION scope.
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_Language),
                lang, Localytics.ProfileScope.APPLICATION);
    }

    public void setLastPracticePack(String guid) {
        if (!enabled) {
            return;
        }
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastPracticePackPlayed),
                guid, Localytics.ProfileScope.APPLICATION);
    }

    public void setLastPracticePackProgress(String progress) {
        if (!enabled) {
            return;
        }
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastPracticePackProgress),
                progress, Localytics.ProfileScope.APPLICATION);
    }

    public void setLastPracticeTopicPercentage(String percentage) {
        if (!enabled) {
            return;
        }
        // Text form of the percentage; setLastPracticeTopicPercentageNumber writes the int form
        // under its own key.
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastPracticeTopicCurrentPercentage),
                percentage, Localytics.ProfileScope.APPLICATION);
    }

    public void setLastPracticeTopic(String topic) {
        if (!enabled) {
            return;
        }
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastPracticeTopicPlayed),
                topic, Localytics.ProfileScope.APPLICATION);
    }

    public void setLastPracticeTopicProgress(String progress) {
        if (!enabled) {
            return;
        }
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastPracticeTopicProgress),
                progress, Localytics.ProfileScope.APPLICATION);
    }

    public void setLastTestPack(String guid) {
        if (!enabled) {
            return;
        }
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastTestPackPlayed),
                guid, Localytics.ProfileScope.APPLICATION);
    }

    public void setLastTestPackProgress(String progress) {
        if (!enabled) {
            return;
        }
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastTestPackProgress),
                progress, Localytics.ProfileScope.APPLICATION);
    }

    public void trackScreen(String name) {
        if (!enabled) {
            return;
        }
        // Records the screen twice: once as a Localytics screen view and once as an enter-screen
        // event whose screen-name parameter holds the same name. The nested call checks enabled
        // again, which always passes here.
        Localytics.tagScreen(name);
        trackCustomEvent(context.getString(R.string.event_enter_screen),
                context.getString(R.string.event_param_screen_name), name);
    }

    public boolean isEnabled() {
        // Reports only whether init has run; no Localytics call happens.
        return enabled;
    }

    public void trackPracticeTopicReset(String pack, String topic) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_pack_name), pack);
        args.put(context.getString(R.string.event_param_topic_name), topic);
        // Pack and topic go under the same two keys trackReviewAnswers uses; only the event name
        // differs.
        Localytics.tagEvent(context.getString(R.string.event_practice_topic_reset_pack), args);
    }

    public void trackTestPackFinished(String pack) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_pack_name), pack);
        Localytics.tagEvent(context.getString(R.string.event_test_pack_finished), args);
    }

    public void trackFacebookPressed() {
        if (!enabled) {
            return;
        }
        // Uses the tagEvent overload without a map, so the event carries only its name.
        Localytics.tagEvent(context.getString(R.string.event_join_us_on_facebook_pressed));
    }

    public void trackPracticeEditClicked() {
        if (!enabled) {
            return;
        }
        Localytics.tagEvent(context.getString(R.string.event_practice_edit_clicked));
    }

    public void trackPrivacyPolicyPressed() {
        if (!enabled) {
            return;
        }
        Localytics.tagEvent(context.getString(R.string.event_privacy_policy_pressed));
    }

    public void trackRateAppPressed() {
        if (!enabled) {
            return;
        }
        Localytics.tagEvent(context.getString(R.string.event_rate_the_app_pressed));
    }

    public void trackVisitWebsitePressed() {
        if (!enabled) {
            return;
        }
        Localytics.tagEvent(context.getString(R.string.event_visit_the_british_council_pressed));
    }

    public void setFirstLaunch() {
        if (!enabled) {
            return;
        }
        // The value is the current Date, not a string. This method does not check whether the
        // attribute was already set, so the caller decides when to record the first launch.
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_firstLaunched),
                Calendar.getInstance().getTime(), Localytics.ProfileScope.APPLICATION);
    }

    public void setLastTimePlayed() {
        if (!enabled) {
            return;
        }
        // Same current-Date value as setFirstLaunch, under the last-played key.
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastTimePlayed),
                Calendar.getInstance().getTime(), Localytics.ProfileScope.APPLICATION);
    }

    public void trackFeedbackPressed() {
        if (!enabled) {
            return;
        }
        Localytics.tagEvent(context.getString(R.string.event_feedback_pressed));
    }

    public void trackAdLoaded(String xRowName, String packBannerAdUnit, String x) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        // The three ad methods share these three keys: placement row name, ad unit id, and the row
        // interval that callers pass as text. Loaded, dismissed and clicked differ only in the
        // event name resource.
        args.put(context.getString(R.string.event_param_ads_clicked_name), xRowName);
        args.put(context.getString(R.string.event_param_ads_clicked_unitId), packBannerAdUnit);
        args.put(context.getString(R.string.event_param_ads_clicked_x), x);
        Localytics.tagEvent(context.getString(R.string.event_param_ads_loaded), args);
    }

    public void trackPracticePackStarted(String guid) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_pack_name), guid);
        Localytics.tagEvent(context.getString(R.string.event_practice_pack_started), args);
    }

    public void trackReorder(String order) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        // The order arrives as one string and is sent as given; its format is set by the caller.
        args.put(context.getString(R.string.event_param_order), order);
        Localytics.tagEvent(context.getString(R.string.event_reorder), args);
    }

    public void trackLanguageSelected(String lang) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_language_selected), lang);
        Localytics.tagEvent(context.getString(R.string.event_language_selected), args);
    }

    public void trackDownloadMoreApp(String appName) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_app_name), appName);
        Localytics.tagEvent(context.getString(R.string.event_download_more_app_pressed), args);
    }

    public void trackLearnOnlinePressed() {
        if (!enabled) {
            return;
        }
        Localytics.tagEvent(context.getString(R.string.event_learn_english_online_pressed));
    }

    public void trackAdDismissed(String xRowName, String packBannerAdUnit, String x) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_ads_clicked_name), xRowName);
        args.put(context.getString(R.string.event_param_ads_clicked_unitId), packBannerAdUnit);
        args.put(context.getString(R.string.event_param_ads_clicked_x), x);
        Localytics.tagEvent(context.getString(R.string.event_param_ads_dismissed), args);
    }

    public void trackAdClicked(String xRowName, String packBannerAdUnit, String x) {
        if (!enabled) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put(context.getString(R.string.event_param_ads_clicked_name), xRowName);
        args.put(context.getString(R.string.event_param_ads_clicked_unitId), packBannerAdUnit);
        args.put(context.getString(R.string.event_param_ads_clicked_x), x);
        Localytics.tagEvent(context.getString(R.string.event_param_ads_clicked), args);
    }

    public void setLastPracticeTopicProgressNumber(int progress) {
        if (!enabled) {
            return;
        }
        // Int counterpart of setLastPracticeTopicProgress, written under its own _number key so
        // string and numeric values sit in separate attributes.
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastPracticeTopicProgress_number),
                progress, Localytics.ProfileScope.APPLICATION);
    }

    public void setLastTestPackProgressNumber(int progress) {
        if (!enabled) {
            return;
        }
        // Int counterpart of setLastTestPackProgress, under its own _number key.
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastTestPackProgress_number),
                progress, Localytics.ProfileScope.APPLICATION);
    }

    public void setLastPracticeTopicPercentageNumber(int percentage) {
        if (!enabled) {
            return;
        }
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastPracticeTopicCurrentPercentage_number),
                percentage, Localytics.ProfileScope.APPLICATION);
    }

    public void setLastPracticePackProgressNumber(int progress) {
        if (!enabled) {
            return;
        }
        Localytics.setProfileAttribute(context.getString(R.string.profile_name_lastPracticePackProgress_number),
                progress, Localytics.ProfileScope.APPLICATION);
    }
}
