/*
 * Turns an incoming deep link into a screen launch, then closes itself. The link comes from the
 * intent's data, or else from a "deeplink" string extra, and its authority picks a branch of the
 * when. Most branches place FirstActivity beneath a target screen so that Back lands on it. Some
 * branches instead start FirstActivity alone, with a Boolean extra.
 */
package leg.bc.learnenglishgrammar.activity.scheme

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tbruyelle.rxpermissions2.RxPermissions

import leg.bc.learnenglishgrammar.activity.AboutUsActivity
import leg.bc.learnenglishgrammar.activity.SettingActivity
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity
import leg.bc.learnenglishgrammar.activity.pack.PackActivity
import leg.bc.learnenglishgrammar.activity.testmode.TestTopicActivity

class SchemeActivity : AppCompatActivity() {

  /**
   * Each host value is compared with the link's authority; an authority matching none of them, or
   * a missing link, starts nothing.
   */
  private val homeHost = "home"
  private val practiceHost = "practice"
  private val testHost = "test"
  private val practiceTopicHost = "practiceTopic"
  private val aboutHost = "about"
  private val settingHost = "setting"
  private val locationPermissionHost = "locationPermission"
  private val notificationPermissionHost = "notificationPermission"
  private val rateAppHost = "rateApp"
  private val shareAppHost = "shareApp"
  /**
   * Query key whose value is passed on as the pack GUID for the practiceTopic link.
   */
  private val guidQueryParam = "qpGUID"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // URI data takes precedence over the extra; when both are absent, deeplink and host are null.
    val deeplink = intent.data ?: intent.getStringExtra("deeplink")?.let { Uri.parse(it) }
    val host = deeplink?.authority

    RxPermissions(this)
    // If FirstActivity already exists in the task, CLEAR_TOP closes whatever sits above it, so
    // every link restarts from that root.
    val mainIntent = Intent(this, FirstActivity::class.java)
      .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // finish() only marks this activity to close, so the launches below still run and this screen
    // does not stay in the back stack.
    finish()

    when (host) {
      homeHost -> startActivity(mainIntent)
      practiceHost -> {
        val practiceIntent = Intent(this, PackActivity::class.java)
        // startActivities stacks the intents in order, so PackActivity shows on top and Back
        // returns to FirstActivity.
        startActivities(arrayOf(mainIntent, practiceIntent))
      }
      testHost -> {
        val testIntent = Intent(this, TestTopicActivity::class.java)
        startActivities(arrayOf(mainIntent, testIntent))
      }
      practiceTopicHost -> {
        // The GUID is null when the link has no qpGUID parameter.
        val packIntent = Intent(this, PackActivity::class.java).putExtra("extra_guid_scheme", deeplink?.getQueryParameter(guidQueryParam))
        startActivities(arrayOf(mainIntent, packIntent))
      }
      aboutHost -> {
        val aboutIntent = Intent(this, AboutUsActivity::class.java)
        startActivities(arrayOf(mainIntent, aboutIntent))
      }
      settingHost -> {
        val settingIntent = Intent(this, SettingActivity::class.java)
        startActivities(arrayOf(mainIntent, settingIntent))
      }
      locationPermissionHost -> {
        // No second screen is stacked here; the request travels only as an extra on the
        // FirstActivity intent.
        mainIntent.putExtra("isRequestPermission", true)
        startActivity(mainIntent)
      }
      rateAppHost -> {
        val settingIntent = Intent(this, SettingActivity::class.java)
        startActivities(arrayOf(mainIntent, settingIntent))
      }
      shareAppHost -> {
        mainIntent.putExtra("isShowPopupShare", true)
        startActivity(mainIntent)
      }
      notificationPermissionHost -> {
        startActivity(mainIntent)
      }
    }
  }
}
