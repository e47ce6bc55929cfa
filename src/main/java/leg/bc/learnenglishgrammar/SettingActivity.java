/*
 * Shows the settings screen and keeps its check marks, language spinner and toggles in step with
 * values stored through SettingUtils. On creation, findViewId wires one shared click listener to
 * each row, reads the stored settings and draws the matching icons. Each row click writes its new
 * value back through SettingUtils at once, then updates the icon. Picking a spinner entry stores
 * its index and, after the first callback, changes the app locale and restarts this activity so
 * the layout reloads in the new language. The feedback row opens a mail chooser with device and
 * app details appended.
 */
package leg.bc.learnenglishgrammar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bc.leg.R;

import java.util.Locale;

import leg.bc.utils.AnalyticsTracker;
import leg.bc.utils.GeneralUtils;
import leg.bc.utils.SettingUtils;

public class SettingActivity extends Activity {
    private static final String TAG = "SettingActivity";
    private Spinner mSpinner;
    private ImageView mIvRemember;
    /**
     * Mirrors the stored remember-answer flag; the remember row flips it and saves the new value
     * before redrawing its icon.
     */
    private boolean mIsRemember;
    /**
     * Starts false in every new instance, and setLocale always starts a new instance, so the
     * restarted screen's own first callback does not trigger another restart.
     */
    private boolean mFirstEnterActivity;
    private ImageView mIvResetWhole;
    private ImageView mIvResetIncorrectAnswer;
    private ImageView mIvPlaySound;
    /**
     * Mirrors the stored play-sound flag, toggled and saved by the sound row in the same way as
     * mIsRemember.
     */
    private boolean mPlaySound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewId();
    }

    /**
     * Must run after setContentView, since every lookup here reads the inflated activity_setting
     * layout.
     */
    private void findViewId() {
        // First Title
        TextView tv = (TextView) findViewById(R.id.tv_title_first);

        tv.setText(getString(R.string.SETTINGS_HOMESCREEN));

        // go back
        findViewById(R.id.imgBack).setOnClickListener(mOnClickListener);

        // set reset incorrect answer
        findViewById(R.id.root_reset_incorrect_answers).setOnClickListener(mOnClickListener);
        
        findViewById(R.id.root_reset_whole).setOnClickListener(mOnClickListener);
        findViewById(R.id.root_setting_remember).setOnClickListener(mOnClickListener);
        findViewById(R.id.root_help).setOnClickListener(mOnClickListener);
        findViewById(R.id.imgBack).setOnClickListener(mOnClickListener);
        findViewById(R.id.root_sound).setOnClickListener(mOnClickListener);
        findViewById(R.id.root_feedback).setOnClickListener(mOnClickListener);

        mSpinner = (Spinner) findViewById(R.id.spinner);
        mIvRemember = (ImageView) findViewById(R.id.img_reset_remember);
        mIvResetWhole = (ImageView) findViewById(R.id.img_reset_whole);
        mIvResetIncorrectAnswer = (ImageView) findViewById(R.id.img_reset_incorrect_answers);
        mIvPlaySound = (ImageView) findViewById(R.id.img_reset_sound);
        // Spinner positions are indices into setting_lang_array; the same index is stored by
        // SettingUtils and mapped to a locale in onItemSelected and to an analytics label in
        // LogChangeLanguage.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.setting_lang_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        Context context = getApplicationContext();
        mPlaySound = SettingUtils.getPlaySound(context);
        mIsRemember = SettingUtils.getRememberAnswer(context);
        if (mIsRemember) {
            mIvRemember.setImageResource(R.drawable.correct);
        } else {
            mIvRemember.setImageResource(R.drawable.bg_circle);
        }

        // Only one of the two reset check marks is visible at a time: true shows the whole-reset
        // mark, false shows the incorrect-answers mark, the same pairing the two row clicks use.
        boolean resetWhole = SettingUtils.isResetWholeAnswer(getApplicationContext());
        if (resetWhole) {
            mIvResetWhole.setImageResource(R.drawable.icon_check_green);
            mIvResetWhole.setVisibility(View.VISIBLE);
            mIvResetIncorrectAnswer.setVisibility(View.INVISIBLE);
        } else {
            mIvResetWhole.setVisibility(View.INVISIBLE);
            mIvResetIncorrectAnswer.setImageResource(R.drawable.icon_check_green);
            mIvResetIncorrectAnswer.setVisibility(View.VISIBLE);
        }

        if (mPlaySound) {
            mIvPlaySound.setImageResource(R.drawable.correct);
        } else {
            mIvPlaySound.setImageResource(R.drawable.bg_circle);
        }

        // The stored index is restored before the listener is attached.
        int idxLocale = SettingUtils.getSelectLocaleHelp(context);
        mSpinner.setSelection(idxLocale);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Log
                LogChangeLanguage(position);

                // The index is saved on every callback, including the first, so the choice is
                // already stored when setLocale restarts the screen.
                SettingUtils.setSelectLocaleHelp(SettingActivity.this, position);
                // the first call comes from the initial setSelection and must not restart the activity
                if (mFirstEnterActivity) {
                    // Position 4 maps to "ja", 5 to "es", and any other position to "en"; for
                    // example position 2 gives "en".
                    if (position == 4) { // Japanese
                        setLocale("ja");
                    } else if (position == 5) { // Spanish
                        setLocale("es");
                    } else { // english
                        setLocale("en");
                    }
                }
                mFirstEnterActivity = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing here

            }
        });
    }

    /**
     * Switches the locale for this activity's resources, the base context, the application context
     * and the JVM default, then replaces this activity with a fresh copy so all text is loaded
     * again.
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Updates the activity's own resources first, so the restarted screen's strings resolve in
        // the new language.
        res.updateConfiguration(conf, dm);
        Configuration newConfig = new Configuration();
        newConfig.locale = myLocale;
        Locale.setDefault(newConfig.locale);
        // A separate Configuration carrying only the locale is applied to the base and application
        // contexts, so code that reads strings through them also gets the new language.
        getBaseContext().getResources().updateConfiguration(newConfig,
                getResources().getDisplayMetrics());
        getApplicationContext().getResources().updateConfiguration(newConfig,
                getBaseContext().getResources().getDisplayMetrics());

        // NO_ANIMATION suppresses the default launch animation, and finish removes the old copy,
        // so the back stack keeps a single settings screen.
        Intent refresh = new Intent(this, SettingActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(refresh);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Single listener shared by all rows; it dispatches on the clicked view's id, and ids without
     * a case are ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.root_help:
                    Intent intent = new Intent(SettingActivity.this, HelpActivity.class);
                    // Passes the spinner's displayed label text, not its index, as the "lang"
                    // extra.
                    String text = mSpinner.getSelectedItem().toString();
                    intent.putExtra("lang", text);
                    startActivity(intent);
                    break;
                case R.id.root_setting_remember:
                    mIsRemember = !mIsRemember;
                    SettingUtils.setRememberResetAnswer(getApplicationContext(),mIsRemember);
                    if (mIsRemember) {
                        mIvRemember.setImageResource(R.drawable.correct);
                    } else {
                        mIvRemember.setImageResource(R.drawable.bg_circle);
                    }
                    break;
                case R.id.imgBack:
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    break;
                // Stores false for the reset mode and shows only the incorrect-answers mark;
                // root_reset_whole below is its mirror with true.
                case R.id.root_reset_incorrect_answers:
                    SettingUtils.setResetAnswer(getApplicationContext(),false);
                    mIvResetWhole.setVisibility(View.INVISIBLE);
                    mIvResetIncorrectAnswer.setImageResource(R.drawable.icon_check_green);
                    mIvResetIncorrectAnswer.setVisibility(View.VISIBLE);
                    break;
                case R.id.root_reset_whole:
                    SettingUtils.setResetAnswer(getApplicationContext(),true);
                    mIvResetWhole.setImageResource(R.drawable.icon_check_green);
                    mIvResetWhole.setVisibility(View.VISIBLE);
                    mIvResetIncorrectAnswer.setVisibility(View.INVISIBLE);
                    break;
                case R.id.root_sound:
                    mPlaySound = !mPlaySound;
                    SettingUtils.setPlaySound(getApplicationContext(),mPlaySound);
                    if (mPlaySound) {
                        mIvPlaySound.setImageResource(R.drawable.correct);
                    } else {
                        mIvPlaySound.setImageResource(R.drawable.bg_circle);
                    }
                    break;
                case R.id.root_feedback:
                    // If getPackageInfo throws, the exception comes before any text is added, so
                    // the mail body holds only the feedback prompt.
                    String deviceInfo = "";
                    PackageManager pm = getPackageManager();
                    PackageInfo p;
                    try {
                        p = pm.getPackageInfo(getPackageName(), 0);
                        deviceInfo = "App version: " + p.versionName + "\n";
                        deviceInfo += "Device model: " + Build.MODEL + "\n";
                        deviceInfo += "OS version: " + Build.VERSION.RELEASE + "\n";
                        deviceInfo += "Path version: 34" + "\n";
                        deviceInfo += "Device language: " + GeneralUtils.sDEVICE_LOCALE + "\n";
                        // Reads setting_lang_item at the spinner's position, so that array needs
                        // an entry for every position in setting_lang_array.
                        int idx =  mSpinner.getSelectedItemPosition();
                        String[] arr = getResources().getStringArray(R.array.setting_lang_item);
                        deviceInfo += "App language: " + arr[idx];
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL,
                            new String[] {
                                "feedback@grammar-app.example"
                            });
                    i.putExtra(Intent.EXTRA_SUBJECT, "Feedback on LearnEnglish Grammar");
                    i.putExtra(Intent.EXTRA_TEXT, "My feedback:\n\n\n\n\n\n\n" + deviceInfo);
                    // The chooser lets the user pick a mail app; with none available,
                    // ActivityNotFoundException is caught and shown as a toast instead of
                    // crashing.
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(SettingActivity.this,
                                "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only indices 2, 4 and 5 map to a label ("En", "Jpn", "Spa"); any other index logs a null
     * label and sends no analytics event. For example, index 5 sends "Spa".
     */
    private void LogChangeLanguage(int index) {

        String label = null;
        switch (index) {
            case 2:
                label = "En";
                break;
            case 4:
                label = "Jpn";
                break;
            case 5:
                label = "Spa";
                break;

            default:
                break;
        }

        Log.d(TAG, "LogChangeLanguage # label: " + label);
        if (label != null) {
            AnalyticsTracker.getInstance().eventAppLanguage(label);
        }
    }

    /**
     * Closes with the same slide animation as the back arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
