package leg.bc.learnenglishgrammar.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.grammar.util.LocaleHelper;

/**
 * Base of every screen: it shows the screen in the language chosen in the settings.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        LocaleHelper.applyToContext(this);
        super.attachBaseContext(newBase);
    }
}
