/*
 * Opens the settings, help, about, web and in-app purchase screens and checks what each one
 * stores, shows and starts. Settings is reached by tapping the home settings button of an
 * installed app. The other screens are reached by a tap or by starting the intents from their own
 * createIntent. Stored choices are read back through SettingsPrefs, started intents through
 * started(), and dialogs through ShadowDialog's latest dialog, so each read has to come after the
 * action that produces it.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.grammar.util.SettingsPrefs;
import bc.leg.R;
import leg.bc.learnenglishgrammar.activity.AboutUsActivity;
import leg.bc.learnenglishgrammar.activity.HelpActivity;
import leg.bc.learnenglishgrammar.activity.SettingActivity;
import leg.bc.learnenglishgrammar.activity.WebActivity;
import leg.bc.learnenglishgrammar.activity.purchase.InAppPurchaseActivity;

/**
 * Settings, help, about, web and in-app purchase screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    /**
     * Installs the app up to the home screen, taps its settings button, and casts the activity
     * that opens.
     */
    private SettingActivity settings() {
        return as(tap(installed(), R.id.firstPage_bgSettings_imageView), SettingActivity.class);
    }

    @Test
    public void resetModesExcludeEachOtherAndTogglesFlip() {
        SettingActivity settings = settings();

        // Whole and incorrect-only reset share one preference. Whole sets getWholeTest true and
        // shows only its own tick; incorrect-only sets it false and hides the whole tick again.
        settings.findViewById(R.id.setting_resetWhole_relative).performClick();
        assertTrue(SettingsPrefs.getWholeTest(context()));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_resetWhole_imageView).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.setting_resetIncorrectAnswers_imageView).getVisibility());
        settings.findViewById(R.id.setting_resetIncorrectAnswers_relative).performClick();
        assertFalse(SettingsPrefs.getWholeTest(context()));
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.setting_resetWhole_imageView).getVisibility());

        // Each of these rows flips one boolean. A single click turns remember on and sound off, so
        // remember starts off and sound starts on.
        settings.findViewById(R.id.setting_settingRemember_relative).performClick();
        assertTrue(SettingsPrefs.getRememberSetting(context()));
        settings.findViewById(R.id.setting_sound_relative).performClick();
        assertFalse(SettingsPrefs.getPlaySound(context()));
    }

    @Test
    public void feedbackMailCarriesTheFooter() {
        SettingActivity settings = settings();
        // A mail handler is installed so the feedback click can start its intent, which started()
        // then returns.
        installMailApp();

        settings.findViewById(R.id.setting_feedback_relative).performClick();

        Intent mail = started(settings);
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body ends with a footer holding the app version and the current language code.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 3.10.0"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App language: en"));
    }

    @Test
    public void choosingJapaneseStoresIndexFiveAndShowsIt() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.setting_aboutSetting_relative).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        ListView list = languages.findViewById(R.id.lang_lv);
        // The language dialog lists seven entries, and position 5 is Japanese.
        assertEquals(7, list.getAdapter().getCount());

        list.performItemClick(null, 5, 5);
        languages.findViewById(R.id.bt_ok).performClick();
        // Confirming restarts the settings screen. settle returns the activity left on top, which
        // shows the chosen language name, and the default locale has switched.
        Activity restarted = runner.settle();

        assertEquals(5, SettingsPrefs.getLocaleIndex(context()));
        assertEquals("ja", java.util.Locale.getDefault().getLanguage());
        assertEquals(SettingActivity.class, restarted.getClass());
        assertEquals("Japanese", ((TextView) restarted.findViewById(R.id.setting_currentLang_textView)).getText().toString());
    }

    @Test
    public void helpShowsTheChosenLanguagesText() {
        SettingActivity settings = settings();
        // Both the stored index and the activity's selectedLanguage field are set to 6, which is
        // Spanish. The help screen must show that language's text.
        SettingsPrefs.setLocaleIndex(settings, 6);
        settings.selectedLanguage = 6;

        HelpActivity help = as(tap(settings, R.id.setting_help_relative), HelpActivity.class);

        String text = ((TextView) help.findViewById(R.id.tv_help)).getText().toString();
        assertTrue(text, text.contains("(Spanish)"));
    }

    @Test
    public void aboutRowsOpenTheirLinks() {
        AboutUsActivity about = as(tap(installed(), R.id.icon_about), AboutUsActivity.class);
        RecyclerView list = about.findViewById(R.id.aboutUs_item_recyclerView);
        // The list has no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would find nothing without these calls.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // Position 0 is the header with the version and its link rows; position 1 is a row that
        // opens a store page.
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) header.findViewById(R.id.aboutUs_version_textView)).getText().toString().contains("3.10.0"));

        header.findViewById(R.id.aboutUs_visitWebsite_relativeLayout).performClick();
        assertEquals("https://www.example.org", started(about).getDataString());
        header.findViewById(R.id.aboutUs_privacyPolicy_relativeLayout).performClick();
        // Only the action of the privacy row's intent is checked, not its address.
        assertEquals(Intent.ACTION_VIEW, started(about).getAction());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=org.example.words", started(about).getDataString());
    }

    @Test
    public void webShowsTheGivenPage() {
        // The page is given through WebActivity's createIntent; the WebView's shadow records the
        // last URL that was loaded.
        Activity web = Robolectric.buildActivity(WebActivity.class,
                WebActivity.Companion.createIntent(context(), "https://www.example.org/grammar")).setup().get();

        WebView page = web.findViewById(R.id.webView);
        assertEquals("https://www.example.org/grammar", shadowOf(page).getLastLoadedUrl());
        assertEquals(web.getString(R.string.app_name), ((androidx.appcompat.widget.Toolbar) web.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * Installs the app first, then starts the purchase screen. The flag decides whether the sales
     * banner shows: visible for true, gone for false.
     */
    private Activity purchase(boolean sales) {
        installed();
        return runner.start(InAppPurchaseActivity.Companion.createIntent(context(), sales));
    }

    @Test
    public void purchaseShowsTheOfferAndEndsUnpaid() {
        Activity purchase = purchase(true);
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.contentLayout).getVisibility());
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.salesBanner).getVisibility());
        assertEquals("Remove ads", ((TextView) purchase.findViewById(R.id.title)).getText().toString());

        // No purchase completes in the test, so after settle the alert shows the purchase-failed
        // message.
        purchase.findViewById(R.id.purchaseButton).performClick();
        runner.settle();

        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(purchase.getString(R.string.purchase_failed_message),
                ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void restoreAsksToConfirmAndFindsNothingBought() {
        Activity purchase = purchase(false);
        assertEquals(View.GONE, purchase.findViewById(R.id.salesBanner).getVisibility());

        // Restore asks for confirmation first. The positive button runs the restore, which reports
        // that nothing was bought.
        purchase.findViewById(R.id.restoreButton).performClick();
        runner.settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(purchase.getString(R.string.purchase_for_free_message),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();

        assertEquals(purchase.getString(R.string.restore_nothing_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
