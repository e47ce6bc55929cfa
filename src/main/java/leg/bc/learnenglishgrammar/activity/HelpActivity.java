/*
 * Shows help text under a fixed title, read as HTML from an asset file picked by a language label
 * passed in the launch intent. start puts that label in the "lang" extra, onCreate maps it to a
 * file under helpme/, and the back icon finishes with a slide-out animation.
 */
package leg.bc.learnenglishgrammar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import bc.leg.R;

import java.util.Locale;

import app.grammar.util.PackLoader;

public class HelpActivity extends BaseActivity {

	/**
	 * The label is compared in onCreate against setting_lang_array entries.
	 */
	public static void start(Context context, String languageLabel) {
		context.startActivity(new Intent(context, HelpActivity.class).putExtra("lang", languageLabel));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title_first);
		tv_title.setText(getString(R.string.HOW_CAN_THIS_APP_HELP_ME));
		
		Intent launcher = getIntent();

		// With no "lang" extra, or a value matching no entry, the English help is shown.
		String pathName = "helpme/%s.txt";
		String lang = "";
		if (launcher.hasExtra("lang")) {

			lang = launcher.getStringExtra("lang");
			// The order of setting_lang_array must be Arabic, Chinese (traditional), Chinese
			// (simplified), English, Italian, Japanese, Spanish to match these branches. Comparison
			// ignores case.
			String[] arrLanguage = getResources().getStringArray(
					R.array.setting_lang_array);

			if (lang.equalsIgnoreCase(arrLanguage[0])) {

				pathName = String.format(Locale.US, pathName,
						"arabic_help");

			} else if (lang.equalsIgnoreCase(arrLanguage[1])) {
				pathName = String.format(Locale.US, pathName,
						"chinese_trad_help");

			} else if (lang.equalsIgnoreCase(arrLanguage[2])) {
				pathName = String.format(Locale.US, pathName,
						"chinese_simp_help");

			} else if (lang.equalsIgnoreCase(arrLanguage[3])) {
				pathName = String.format(Locale.US, pathName,
						"english_help");

			} else if (lang.equalsIgnoreCase(arrLanguage[4])) {
				pathName = String.format(Locale.US, pathName,
						"italian_help");

			} else if (lang.equalsIgnoreCase(arrLanguage[5])) {
				pathName = String.format(Locale.US, pathName,
						"japanese_help");

			} else if (lang.equalsIgnoreCase(arrLanguage[6])) {
				pathName = String.format(Locale.US, pathName,
						"spanish_help");
			}
		}
		// A surviving placeholder is how a miss is detected, since every matched branch replaced
		// it. For example, a label "xyz" is formatted here to helpme/english_help.txt.
		if (pathName.contains("%s"))
			pathName = String.format(Locale.US, pathName, "english_help");

		TextView tv = (TextView) findViewById(R.id.tv_help);
		String content = PackLoader.readAsset(getApplicationContext(), pathName);
		// The asset is rendered as HTML, so the help files can carry markup.
		// ScrollingMovementMethod lets the TextView scroll on its own.
		tv.setText(Html.fromHtml(content));
		tv.setMovementMethod(new ScrollingMovementMethod());
		
		findViewById(R.id.imgBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						// Replaces the default exit animation with a slide toward the right.
						overridePendingTransition(R.anim.pull_in_left,
								R.anim.push_out_right);
					}
				});
		
	}

}
