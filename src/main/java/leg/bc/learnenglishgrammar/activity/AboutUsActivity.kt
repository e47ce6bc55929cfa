/*
 * Shows the About Us screen: a toolbar and a vertical RecyclerView filled from a localized JSON
 * asset. onCreate picks the asset from the stored locale index. loadAboutUs parses it with Gson
 * into AboutUs, hands it to AboutUsAdapter and registers this activity as the adapter's listener.
 * Each listener callback logs to both AnalyticsHelper and Analytics and opens its link in an
 * outside app. When analytics is enabled, a background task fetches the Localytics customer id and
 * sends it to the adapter's first item, so the adapter must exist before that task starts.
 */
package leg.bc.learnenglishgrammar.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bc.leg.R

import com.google.gson.Gson
import com.localytics.android.Localytics

import app.adapter.AboutUsAdapter
import app.analytics.Analytics
import app.grammar.util.AnalyticsHelper
import app.grammar.util.PackLoader
import app.grammar.util.SettingsPrefs

import leg.bc.models.AboutUs

class AboutUsActivity : BaseActivity(), AboutUsAdapter.AboutUsListener {

    private lateinit var toolbar: Toolbar
    private lateinit var aboutRecyclerView: RecyclerView
    /**
     * Every file name is read under this asset folder; for example, locale index 4 reads
     * "aboutus/italian_aboutus_android.json".
     */
    private val basePath = "aboutus/"
    private val englishFile = "english_aboutus_android.json"
    private val arabicFile = "arabic_aboutus_android.json"
    private val chineseTradFile = "chinese_trad_aboutus_android.json"
    private val chineseSimpFile = "chinese_simp_aboutus_android.json"
    private val italianFile = "italian_aboutus_android.json"
    private val japaneseFile = "japanese_aboutus_android.json"
    private val spanishFile = "spanish_aboutus_android.json"


    /**
     * Assigned in loadAboutUs before LoadCustomerIdTask can start, so onPostExecute always finds
     * it set.
     */
    private lateinit var aboutUsAdapter: AboutUsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = getString(R.string.ABOUTUS_HOMESCREEN)
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        aboutRecyclerView = findViewById<RecyclerView>(R.id.aboutUs_item_recyclerView)
        aboutRecyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        aboutRecyclerView.layoutManager = layoutManager

        val localeIndex = SettingsPrefs.getLocaleIndex(applicationContext)
        val jsonFileName: String

        // Index 3 and any value out of range, such as -1 or 7, both give the English file.
        jsonFileName = when (localeIndex) {
            0 -> arabicFile
            1 -> chineseTradFile
            2 -> chineseSimpFile
            3 -> englishFile
            4 -> italianFile
            5 -> japaneseFile
            6 -> spanishFile
            else -> englishFile
        }

        loadAboutUs(jsonFileName)
    }

    private fun loadAboutUs(jsonFileName: String) {
        val jsonData = PackLoader.readAsset(applicationContext, basePath + jsonFileName)
        val gson = Gson()
        val aboutUs = gson.fromJson<AboutUs>(jsonData, AboutUs::class.java)
        aboutUsAdapter = AboutUsAdapter(aboutUs)
        aboutUsAdapter.listener = this
        aboutRecyclerView.adapter = aboutUsAdapter


        val analytics = Analytics.getInstance()
        if (analytics.isEnabled) {
            // Without analytics the task never runs, so the first item never gets a customer id
            // payload.
            LoadCustomerIdTask().execute()
        }
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        // The slide-out animation runs after every back action, including the toolbar's navigation
        // button, which calls this method.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from an opened link logs the screen again.
        AnalyticsHelper.getInstance().logScreen(this, resources.getString(R.string.screen_about))
        Analytics.getInstance().trackScreen(resources.getString(R.string.screen_about))

    }

    override fun onWebsiteClick(link: String) {
        AnalyticsHelper.getInstance().logEventName(getString(R.string.event_about_aboutbritishcouncil))
        Analytics.getInstance().trackVisitWebsitePressed()
        openLink(link)
    }

    override fun onLearnOnlineClick(link: String) {
        AnalyticsHelper.getInstance().logEventName(getString(R.string.event_about_learnenglishonline))
        Analytics.getInstance().trackLearnOnlinePressed()

        openLink(link)
    }


    override fun onPrivacyPolicyClick() {
        AnalyticsHelper.getInstance().logEventName(getString(R.string.event_about_privacy_policy))
        Analytics.getInstance().trackPrivacyPolicyPressed()
        // This link is fixed in code, not read from the JSON, so the adapter passes no link for
        // it.
        openLink("https://www.publisher.example/privacy-cookies/data-protection")
    }

    override fun onItemClick(link: String, appName: String) {

        openLink(link)
        // The app name lets analytics record which listed app was chosen.
        Analytics.getInstance().trackDownloadMoreApp(appName)
        AnalyticsHelper.getInstance().logEventName(getString(R.string.event_about_moreapps))
    }

    override fun onRateAppClick(link: String) {
        AnalyticsHelper.getInstance().logEventName(getString(R.string.event_about_rate))
        Analytics.getInstance().trackRateAppPressed()
        openLink(link)
    }


    private fun openLink(link: String) {
        // ACTION_VIEW hands the URI to whatever app handles it; startActivity throws
        // ActivityNotFoundException when no app does.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        startActivity(intent)
    }

    override fun onFacebookClick(link: String) {
        AnalyticsHelper.getInstance().logEventName(getString(R.string.event_about_facebook))
        Analytics.getInstance().trackFacebookPressed()
        openLink(link)
    }

    /**
     * The customer id is read off the main thread, and the result is delivered on the main thread
     * in onPostExecute.
     */
    private inner class LoadCustomerIdTask : AsyncTask<Void, String, String?>() {

        override fun doInBackground(vararg voids: Void): String? {
            return Localytics.getCustomerId()
        }

        override fun onPostExecute(customerId: String?) {
            super.onPostExecute(customerId)
            // The row is not updated once the activity is finishing. Row 0 gets the id as a change
            // payload, which can be null, so the adapter can apply it without a full rebind.
            if (!isFinishing) {
                aboutUsAdapter.notifyItemChanged(0, customerId)
            }
        }
    }

}
