/*
 * Checks for root before launch. If the stored "is_accepted_root" flag is not set and RootBeer
 * reports a rooted device, it opens RootedActivity. Otherwise it sets the flag and opens
 * SplashScreenActivity. It finishes either way, so Back never returns here.
 */
package leg.bc.learnenglishgrammar.activity

import android.content.Intent
import android.os.Bundle

import app.grammar.util.Prefs

import com.scottyab.rootbeer.RootBeer

class PreSplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Once "is_accepted_root" is set, the root check is skipped on every later launch.
        if (Prefs.getBoolean(this, "is_accepted_root", false)) {
            openSplashScreen()
        } else {
            checkRootAndNavigate()
        }
    }

    private fun checkRootAndNavigate() {
        if (RootBeer(this).isRooted) {
            openRootedScreen()
        } else {

            Prefs.setBoolean(this, "is_accepted_root", true)

            openSplashScreen()
        }
    }

    private fun openRootedScreen() {
        startActivity(Intent(this, RootedActivity::class.java))
        finish()
    }

    private fun openSplashScreen() {
        // The extras of the launch intent, such as a notification's data, are copied onto the
        // splash intent.
        startActivity(Intent(this, SplashScreenActivity::class.java)
                .putExtras(intent)
        )
        finish()
    }
}
