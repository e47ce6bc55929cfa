/*
 * Shows the settings screen, where a single click listener handles every settings row and both
 * buttons of the language dialog, telling them apart by view id. Each toggle flips a field, writes
 * it to SettingsPrefs and swaps its check image. setupViews must run after setContentView, because
 * it fills the view fields and seeds selectedLanguage from the saved locale index. The language
 * dialog only moves selectedLanguage as rows are tapped. OK applies the locale, saves it, logs it
 * to analytics and restarts the screen, while Cancel puts back the saved index.
 */
package leg.bc.learnenglishgrammar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.os.ConfigurationCompat;

import app.analytics.Analytics;
import app.grammar.util.AnalyticsHelper;
import app.grammar.util.LocaleHelper;
import app.grammar.util.SettingsPrefs;

import bc.leg.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * These mirror the stored preferences: setupViews loads them and the click handlers flip them,
     * so each field and its preference stay equal.
     */
    public boolean rememberEnabled, soundEnabled;
    public Dialog languageDialog;
    public ImageView rememberImage, resetWholeImage, resetIncorrectImage, soundImage;
    public TextView currentLangText;
    /**
     * Holds -1 until setupViews or bindView reads the saved index. It is an index into
     * setting_lang_array and holds the dialog's pending choice until OK or Cancel.
     */
    public int selectedLanguage = -1;
    public LanguageAdapter languageAdapter;
    public ArrayList<String> languages;

    /**
     * Set on the seven settings rows in setupViews, and on the dialog's cancel and OK buttons each
     * time the dialog is built.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The two reset modes exclude each other, so each branch makes exactly one of the
                // two check images visible.
                case R.id.setting_resetIncorrectAnswers_relative:
                    SettingsPrefs.setTestWholeMode(getApplicationContext(), false);
                    resetWholeImage.setVisibility(View.INVISIBLE);
                    resetIncorrectImage.setImageResource(R.drawable.icon_check_green);
                    resetIncorrectImage.setVisibility(View.VISIBLE);
                    break;
                case R.id.setting_resetWhole_relative:
                    SettingsPrefs.setTestWholeMode(getApplicationContext(), true);
                    resetWholeImage.setImageResource(R.drawable.icon_check_green);
                    resetWholeImage.setVisibility(View.VISIBLE);
                    resetIncorrectImage.setVisibility(View.INVISIBLE);
                    break;
                case R.id.setting_settingRemember_relative:
                    // The field is flipped before it is written, so the stored value is always the
                    // one now shown.
                    rememberEnabled = !rememberEnabled;
                    SettingsPrefs.setRememberSetting(getApplicationContext(), rememberEnabled);
                    if (rememberEnabled) {
                        rememberImage.setImageResource(R.drawable.setting_checked);
                    } else {
                        rememberImage.setImageResource(R.drawable.setting_unchecked);
                    }
                    break;
                case R.id.setting_help_relative:
                    // selectedLanguage is used as an index into the language labels, so it must
                    // lie inside that array.
                    String language = getResources().getStringArray(R.array.setting_lang_array)[selectedLanguage];
                    HelpActivity.start(SettingActivity.this, language);
                    break;
                case R.id.setting_sound_relative:
                    soundEnabled = !soundEnabled;
                    SettingsPrefs.setPlaySound(getApplicationContext(), soundEnabled);
                    if (soundEnabled) {
                        soundImage.setImageResource(R.drawable.setting_checked);
                    } else {
                        soundImage.setImageResource(R.drawable.setting_unchecked);
                    }
                    break;
                case R.id.setting_feedback_relative:
                    Analytics.getInstance().trackFeedbackPressed();
                    String result;
                    // The saved locale index picks the entry, so it must be a valid position in
                    // setting_lang_item.
                    String[] languageItems = getResources().getStringArray(R.array.setting_lang_item);
                    int currentLanguageIndex = SettingsPrefs.getLocaleIndex(getApplicationContext());

                    // The footer is filled with a version string, the device model, the OS
                    // release, the system locale's language and the app's chosen language.
                    // Resources.getSystem() gives the device setting, not the locale the app has
                    // applied.
                    result = getString(R.string.label_footer, "3.10.0", Build.MODEL, Build.VERSION.RELEASE, ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage(), languageItems[currentLanguageIndex]);

                    // ACTION_SENDTO with mailto: data limits the handlers to mail apps. The
                    // resolveActivity check below skips the launch when none is installed, which
                    // avoids ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_email_feedback));
                    // The blank lines leave room for the user's text above the diagnostic footer.
                    intent.putExtra(Intent.EXTRA_TEXT, "My feedback:\n\n\n\n\n\n\n" + result);
                    if (intent.resolveActivity(SettingActivity.this.getPackageManager()) != null) {
                        SettingActivity.this.startActivity(intent);
                    }
                    break;
                case R.id.setting_aboutSetting_relative:
                    // The dialog is sized from the display metrics: 90% of the width and 80% of
                    // the height. For example, 1080x1920 gives 972x1536.
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int sw = displayMetrics.widthPixels;
                    int sh = displayMetrics.heightPixels;
                    languageDialog = new Dialog(SettingActivity.this);
                    languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    languageDialog.setContentView(R.layout.dialog_languages);
                    languageDialog.getWindow().setLayout(Math.round(sw * 0.9f), Math.round(sh * 0.8f));
                    ListView languageListView = (ListView) languageDialog.findViewById(R.id.lang_lv);
                    languageListView.setOnItemClickListener(SettingActivity.this);
                    String[] languageArray = getResources().getStringArray(R.array.setting_lang_array);
                    // The labels are copied into a list, which the OK branch later reads to show
                    // the chosen label.
                    languages = new ArrayList<>(Arrays.asList(languageArray));
                    languageAdapter = new LanguageAdapter(getApplicationContext(), languages);
                    languageListView.setAdapter(languageAdapter);
                    languageAdapter.notifyDataSetChanged();
                    languageDialog.show();
                    // Touches outside the dialog are ignored, so the user must pick cancel or OK
                    // to leave it.
                    languageDialog.setCanceledOnTouchOutside(false);
                    TextView cancelTextView = (TextView) languageDialog.findViewById(R.id.bt_cancel);
                    TextView okTextView = (TextView) languageDialog.findViewById(R.id.bt_ok);
                    // Both buttons go back into this same listener, where they reach the bt_cancel
                    // and bt_ok cases.
                    cancelTextView.setOnClickListener(clickListener);
                    okTextView.setOnClickListener(clickListener);
                    break;
                case R.id.bt_cancel:
                    // The choice made in the dialog is dropped for the saved one.
                    selectedLanguage = SettingsPrefs.getLocaleIndex(getApplicationContext());
                    languageDialog.dismiss();
                    break;
                // Order: apply the locale, save it, relabel, track, dismiss, then restart. The
                // label reads back the index just saved, which equals selectedLanguage.
                case R.id.bt_ok:
                    // Apply user select
                    LocaleHelper.applyLocaleIndex(getApplicationContext(), selectedLanguage);
                    // Save the selection
                    SettingsPrefs.setLocaleIndex(SettingActivity.this, selectedLanguage);
                    // Update layout to reflect new language
                    currentLangText.setText(languages.get(SettingsPrefs.getLocaleIndex(getApplicationContext())));
                    trackLanguageChange(selectedLanguage);
                    // Close dialog
                    languageDialog.dismiss();
                    // Restart activity
                    intent = new Intent(getApplicationContext(), SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    break;
            }
        }
    };

    /**
     * The layout must be set first, because setupViews looks up its views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupViews();
    }

    /**
     * Runs each time the screen becomes visible, so returning from help or mail logs the screen
     * again to both analytics services.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.getInstance().logScreen(this, getResources().getString(R.string.screen_settings));
        Analytics.getInstance().trackScreen(getResources().getString(R.string.screen_settings));
    }

    /**
     * Both back presses and the toolbar's navigation icon end here, leaving with the same slide
     * transition as the OK restart.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public final void setupViews() {
        findViewById(R.id.setting_resetIncorrectAnswers_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_resetWhole_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_settingRemember_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_help_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_sound_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_feedback_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_aboutSetting_relative).setOnClickListener(clickListener);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(getString(R.string.SETTINGS_HOMESCREEN));
        toolbar.setTitleTextColor(Color.WHITE);

        // Seeds the selection with the saved index, so the dialog first marks the current language
        // and help receives a valid index.
        selectedLanguage = SettingsPrefs.getLocaleIndex(getApplicationContext());

        rememberImage = (ImageView) findViewById(R.id.setting_resetRemember_imageView);
        resetWholeImage = (ImageView) findViewById(R.id.setting_resetWhole_imageView);
        resetIncorrectImage = (ImageView) findViewById(R.id.setting_resetIncorrectAnswers_imageView);
        soundImage = (ImageView) findViewById(R.id.setting_resetSound_imageView);
        currentLangText = (TextView) findViewById(R.id.setting_currentLang_textView);
        String languageArray[] = getResources().getStringArray(R.array.setting_lang_array);
        // The saved locale index must be within setting_lang_array, or this lookup throws.
        currentLangText.setText(languageArray[SettingsPrefs.getLocaleIndex(getApplicationContext())]);

        soundEnabled = SettingsPrefs.getPlaySound(getApplicationContext());
        rememberEnabled = SettingsPrefs.getRememberSetting(getApplicationContext());

        if (rememberEnabled)
            rememberImage.setImageResource(R.drawable.setting_checked);
        else
            rememberImage.setImageResource(R.drawable.setting_unchecked);

        // Shows the stored reset mode in the same way as the two click branches: exactly one check
        // image is visible.
        if (SettingsPrefs.getWholeTest(getApplicationContext())) {
            resetWholeImage.setImageResource(R.drawable.icon_check_green);
            resetWholeImage.setVisibility(View.VISIBLE);
            resetIncorrectImage.setVisibility(View.INVISIBLE);
        } else {
            resetWholeImage.setVisibility(View.INVISIBLE);
            resetIncorrectImage.setImageResource(R.drawable.icon_check_green);
            resetIncorrectImage.setVisibility(View.VISIBLE);
        }

        if (soundEnabled)
            soundImage.setImageResource(R.drawable.setting_checked);
        else
            soundImage.setImageResource(R.drawable.setting_unchecked);

    }

    /**
     * Only moves the pending choice and redraws the list so the check mark follows the tap.
     * Nothing is saved until OK.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedLanguage = position;
        languageAdapter.notifyDataSetChanged();
    }

    /**
     * Passes resource id 0 because getView inflates its own row layout. The check mark reads the
     * outer selectedLanguage, so a change there shows after notifyDataSetChanged.
     */
    public class LanguageAdapter extends ArrayAdapter<String> {

        public LanguageAdapter(Context context, ArrayList<String> languages) {
            super(context, 0, languages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when one is given, and a new one is inflated only when none
            // is.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_language, parent, false);
            }

            // The child views are looked up on every call, and the holder only carries them to
            // bindView.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_item_layout);
            viewHolder.label = (TextView) convertView.findViewById(R.id.lang_tv);
            viewHolder.checkMark = (ImageView) convertView.findViewById(R.id.lang_check_mark);

            bindView(viewHolder, position);

            return convertView;
        }

        public void bindView(ViewHolder viewHolder, int position) {
            String language = getItem(position);
            viewHolder.label.setText(language);

            // Nothing selected yet: fall back to the saved locale
            if (selectedLanguage == -1)
                selectedLanguage = SettingsPrefs.getLocaleIndex(getApplicationContext());

            // INVISIBLE keeps the mark's space, so rows do not shift. For example, with
            // selectedLanguage 2, only row 2 shows the mark.
            if (position == selectedLanguage)
                viewHolder.checkMark.setVisibility(View.VISIBLE);
            else
                viewHolder.checkMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Groups the three row views that getView hands to bindView.
     */
    public class ViewHolder {
        public RelativeLayout rootLayout;
        public TextView label;
        public ImageView checkMark;
    }

    /**
     * Only indexes 3, 5 and 6 map to their own labels. Every other index is reported with the
     * English labels. lang is always non-null after the switch, so all three analytics calls
     * always run.
     */
    public final void trackLanguageChange(int selectedLanguage) {
        String lang = null, langLocalytics = null;
        switch (selectedLanguage) {
            case 3:
                lang = getString(R.string.label_en);
                langLocalytics = getString(R.string.label_localytics_en);
                break;
            case 5:
                lang = getString(R.string.label_ja);
                langLocalytics = getString(R.string.label_localytics_ja);
                break;
            case 6:
                lang = getString(R.string.label_es);
                langLocalytics = getString(R.string.label_localytics_es);
                break;
            default:
                lang = getString(R.string.label_en);
                langLocalytics = getString(R.string.label_localytics_en);
                break;
        }
        if (lang != null) {
            // One helper receives the display label, and the other service receives the second
            // label both as an event and as a profile value.
            AnalyticsHelper.getInstance().logAppLanguage(lang);
            Analytics.getInstance().trackLanguageSelected(langLocalytics);
            Analytics.getInstance().setLanguageProfile(langLocalytics);
        }
    }
}
