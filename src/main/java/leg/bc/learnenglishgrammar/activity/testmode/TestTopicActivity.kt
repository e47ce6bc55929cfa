/*
 * Shows the test packs as a list with native banner ads between them, and opens test mode for a
 * tapped pack. onCreate sets up the RecyclerView, builds TestTopicPresenter from a repository, a
 * row-interval provider and BannerPackActions, and asks it for packs. The presenter answers
 * through showPackItems and openTestMode. Banner rows each get an ad wrapper, are sized once the
 * list has a width, and are then loaded one after another through chained listeners.
 */
package leg.bc.learnenglishgrammar.activity.testmode

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bc.leg.R

import app.adapter.PackListAdapter
import app.ads.NativeAdWrapper
import app.grammar.feature.banner.pack.BannerAdListener
import app.banner.pack.BannerPackActions
import app.banner.pack.ContextRowIntervalProvider
import app.grammar.feature.banner.pack.PackRepository
import app.grammar.feature.banner.pack.TestTopicPresenter
import app.grammar.feature.banner.pack.TestTopicView
import app.grammar.util.SettingsPrefs
import app.grammar.view.PackSpacingDecoration

import leg.bc.learnenglishgrammar.activity.BaseActivity
import leg.bc.learnenglishgrammar.activity.TestModeActivity
import leg.bc.models.Pack
import leg.bc.models.PackItem

class TestTopicActivity : BaseActivity(), TestTopicView, PackListAdapter.PackClickListener {

  lateinit var topicTestModeRecyclerView: RecyclerView
  private lateinit var presenter: TestTopicPresenter
  private lateinit var testTopicAdapter: PackListAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_test_topic)
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    toolbar.setNavigationIcon(R.drawable.ic_back)
    toolbar.setTitleTextColor(Color.WHITE)
    toolbar.setNavigationOnClickListener { onBackPressed() }
    toolbar.setTitle(getString(R.string.TEST))
    topicTestModeRecyclerView = findViewById(R.id.topicTestMode_item_recyclerView)
    topicTestModeRecyclerView.setHasFixedSize(true)
    topicTestModeRecyclerView.addItemDecoration(PackSpacingDecoration(applicationContext))
    topicTestModeRecyclerView.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
    val repository = PackRepository(applicationContext)
    val layoutInterval = ContextRowIntervalProvider(applicationContext)
    val packActions = BannerPackActions(this)
    // The activity is passed as the view, so presenter results come back through the TestTopicView
    // overrides below.
    presenter = TestTopicPresenter(this, repository, layoutInterval, packActions)
    loadPacks()
  }

  private fun loadPacks() {
    presenter.loadPacks()
  }

  override fun onStart() {
    super.onStart()
    // start() runs on every onStart, including on return from test mode, while loadPacks runs only
    // once, from onCreate.
    presenter.start()
  }

  override fun showPackItems(packs: List<PackItem>) {
    // Banner rows are those with no pack; each one gets a fresh ad wrapper for the topic banner ad
    // unit read from settings.
    val topicWithBanner = packs.filter { it.isBanner }
    for (item in topicWithBanner) {
      item.adView = NativeAdWrapper(this@TestTopicActivity, SettingsPrefs.getTopicBannerAdUnit(applicationContext))
    }
    sizeBannerAds(topicWithBanner)
    // Each call replaces the adapter with a new one holding the whole list, banners included.
    testTopicAdapter = PackListAdapter(packs)
    testTopicAdapter.listener = this
    topicTestModeRecyclerView.adapter = testTopicAdapter
  }

  private fun sizeBannerAds(packs: List<PackItem>) {
    // post waits until after layout, when the RecyclerView has its real width, which the ads need
    // for their size.
    topicTestModeRecyclerView.post {
      val density = resources.displayMetrics.density
      for (item in packs) {
        // Every banner got an adView in showPackItems, so the !! holds on that path.
        if (item.isBanner) item.adView!!.setSize(topicTestModeRecyclerView.width, density)
      }
      loadBannerAds(packs)
    }
  }

  // Each banner's listener is given the next banner; loading starts with the first one.
  private fun loadBannerAds(packs: List<PackItem>) {
    val ads = ArrayList<PackItem>()
    for (item in packs) if (item.isBanner) ads.add(item)
    // With no banners there is nothing to start, and ads[0] below would throw.
    if (ads.isEmpty()) return
    var i = 0
    for (item in ads) {
      // For example, with banners A, B and C, A's listener gets B, B's gets C, and C's gets null,
      // which ends the chain.
      val next: PackItem? = ads.getOrNull(i + 1)
      item.adView?.listener = BannerAdListener(presenter, item.adView!!, next?.adView)
      i++
    }
    ads[0].adView?.start()
  }

  override fun onPackClick(pack: Pack) {
    presenter.onPackClick(pack)
  }

  override fun openTestMode(pack: Pack) {
    TestModeActivity.launch(this, pack)
    // The new screen slides in from the right; onBackPressed uses the reverse pair.
    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
  }


  override fun onBackPressed() {
    super.onBackPressed()
    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
  }
}
