/*
 * Tells the user that the device looks rooted. Tapping OK stores "is_accepted_root" so
 * PreSplashActivity skips the check from then on, then opens SplashScreenActivity without the
 * original launch extras and finishes.
 */
package leg.bc.learnenglishgrammar.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import app.grammar.util.Prefs

class RootedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(bc.leg.R.layout.activity_rooted_notice)
        val btnOk = findViewById<Button>(bc.leg.R.id.rooted_ok_button)
        btnOk.setOnClickListener {

            Prefs.setBoolean(this, "is_accepted_root", true)
            startActivity(Intent(this, SplashScreenActivity::class.java))
            finish()
        }
    }
}
