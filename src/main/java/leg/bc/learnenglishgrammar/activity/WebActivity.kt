/*
 * Shows a web page under a white-titled toolbar. createIntent stores the URL as an extra, and
 * onCreate reads it back and loads it into the WebView.
 */
package leg.bc.learnenglishgrammar.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import bc.leg.R
import bc.leg.databinding.ActivityWebBinding

internal class WebActivity : BaseActivity() {

	private lateinit var binding: ActivityWebBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = ActivityWebBinding.inflate(layoutInflater)
		setContentView(binding.root)

		binding.toolbar.setNavigationIcon(R.drawable.ic_back)
		binding.toolbar.setNavigationOnClickListener {
			onBackPressed()
		}
		binding.toolbar.title = getString(R.string.app_name)
		binding.toolbar.setTitleTextColor(Color.WHITE)

		// A missing URL extra makes onCreate return early, so the toolbar is set up but the web
		// view stays blank.
		val url = intent.getStringExtra(EXTRA_URL) ?: return
		binding.webView.loadUrl(url)
	}

	companion object {

		private const val EXTRA_URL = "EXTRA_URL"

		fun createIntent(context: Context, url: String): Intent {
			return Intent(context, WebActivity::class.java)
				.putExtra(EXTRA_URL, url)
		}
	}
}
