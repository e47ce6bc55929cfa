/*
 * Builds an About screen from a JSON asset chosen by the saved help-locale index. onCreate picks
 * the file name, and initData parses the file. initData stores four links in fields, fills a
 * header view with button labels and a version line, and gives the "about_us_list" array to an
 * inner adapter that makes the list rows. Header buttons and rows open their links in a browser
 * through openLink. The back arrow and the system back key both finish with the same slide-out
 * animation.
 */
package leg.bc.learnenglishgrammar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bc.leg.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import leg.bc.utils.CreateItemPack;
import leg.bc.utils.SettingUtils;

public class AboutActivity extends Activity {

    private String mFileNameAboutUs = "%s_aboutus_android.json";

    /**
     * These link fields are set by initData during onCreate and read later, when a header view is
     * clicked.
     */
    private String LINK_WEBSITE;
    private String LINK_LEARNING_WEBSITE;
    private String LINK_FACEBOOK;
    private String LINK_RATEAPP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tv_title_first = (TextView) findViewById(R.id.tv_title_first);
        tv_title_first.setText(getString(R.string.ABOUTUS_HOMESCREEN));
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                 ((Activity)AboutActivity.this).overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        ListView lv_about = (ListView) findViewById(R.id.lv_about);
        // This English file stays as the fallback for any index outside 0 to 5, such as -1 or 6.
        String fileName = "english_aboutus_android.json";
        int indexLocale = SettingUtils.getSelectLocaleHelp(AboutActivity.this.getApplicationContext());

        if (indexLocale == 0) {
            fileName = "arabic_aboutus_android.json";
        } else if (indexLocale == 1) {
            fileName = "chinese_aboutus_android.json";
        } else if (indexLocale == 2) {
            fileName = "english_aboutus_android.json";
        } else if (indexLocale == 3) {
            fileName = "italian_aboutus_android.json";
        } else if (indexLocale == 4) {
            fileName = "japanese_aboutus_android.json";
        } else if (indexLocale == 5) {
            fileName = "spanish_aboutus_android.json";
        }

        initData(lv_about, fileName);
    }

    private void initData(ListView lv, String filename) {

        // Every key read from this object must exist in the asset. For a missing key Gson's get
        // returns null, and the getAsString call then throws a NullPointerException out of
        // onCreate.
        String ab = CreateItemPack.ReadFromAssets("aboutus/" + filename, getApplicationContext());
        JsonParser parser = new JsonParser();
        final JsonObject jsonObject = parser.parse(ab).getAsJsonObject();
        LINK_WEBSITE            = jsonObject.get("website").getAsString();
        LINK_LEARNING_WEBSITE   = jsonObject.get("learning_website").getAsString();
        LINK_FACEBOOK           = jsonObject.get("facebook").getAsString();
        LINK_RATEAPP            = jsonObject.get("rate_app").getAsString();
        final JsonArray ja = jsonObject.getAsJsonArray("about_us_list");

        AboutAdapter aboutAdapter = new AboutAdapter(ja);
        // The header is added before setAdapter, which older ListView versions require. The header
        // takes list position 0, but getView still receives adapter positions, so array index 0 is
        // the first row under the header.
        LayoutInflater viewInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerList = viewInflater.inflate(R.layout.about_us_header_list, null, false);
        lv.addHeaderView(headerList);
        lv.setAdapter(aboutAdapter);

        // The variable names differ from the ids: bt_rate_app holds the bt_visit_website view, and
        // bt_join_fb holds the bt_rate_app view. The click handling and labels below follow the
        // ids.
        TextView bt_learn_online    = (TextView)  headerList.findViewById(R.id.bt_learn_online);
        TextView bt_rate_app        = (TextView)  headerList.findViewById(R.id.bt_visit_website);
        TextView tv_join_fb         = (TextView)  headerList.findViewById(R.id.tv_join_fb);
        TextView bt_join_fb         = (TextView)  headerList.findViewById(R.id.bt_rate_app);
        TextView tv_download_more   = (TextView)  headerList.findViewById(R.id.tv_download_more);

        bt_learn_online.setOnClickListener(mClickHeaderView);
        bt_rate_app.setOnClickListener(mClickHeaderView);
        // The whole about_fb view opens the Facebook link, while tv_join_fb only shows text.
        // tv_download_more gets a label but no click listener.
        View aboutFB = headerList.findViewById(R.id.about_fb);
        aboutFB.setOnClickListener(mClickHeaderView);
        bt_join_fb.setOnClickListener(mClickHeaderView);

        // Each label key pairs with the view of the same id. For example, "rate_app_button" text
        // lands on the bt_rate_app view, through the bt_join_fb variable.
        String learn_online     = jsonObject.get("learn_english_online_button").getAsString();
        String rate_app         = jsonObject.get("visit_website_button").getAsString();
        String join_fb          = jsonObject.get("join_us_button").getAsString();
        String join_fb_text     = jsonObject.get("rate_app_button").getAsString();
        String more_download    = jsonObject.get("download_more_button").getAsString();

        bt_learn_online.setText(learn_online);
        bt_rate_app.setText(rate_app);
        tv_join_fb.setText(join_fb);
        bt_join_fb.setText(join_fb_text);
        tv_download_more.setText(more_download);
        // The version line joins the asset's label with the installed versionName. A label
        // "Version" with versionName "1.2" shows "Version [ 1.2 ]". If the package lookup fails,
        // the layout's own text stays.
        try {
            PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            String version = info.versionName;
            TextView tvVersion = (TextView) headerList.findViewById(R.id.tv_version);
            String version_app = jsonObject.get("version").getAsString();
            tvVersion.setText(version_app + " [ " + version + " ]");
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Hands the link to whichever app handles ACTION_VIEW for that URI. startActivity throws
     * ActivityNotFoundException if no app can.
     */
    private void openLink(String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }

    /**
     * The listener is built when the activity object is constructed, before onCreate. It reads the
     * link fields only at click time, so it sees the values that initData set.
     */
    private View.OnClickListener mClickHeaderView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_learn_online:
                    openLink(LINK_LEARNING_WEBSITE);
                    break;
                case R.id.bt_visit_website:
                    openLink(LINK_WEBSITE);
                    break;
                case R.id.about_fb:
                    openLink(LINK_FACEBOOK);
                    break;
                case R.id.bt_rate_app:
                    openLink(LINK_RATEAPP);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Called right after the activity finishes, so the slide-out animation replaces the
        // default exit transition.
        super.onBackPressed();
        ((Activity)AboutActivity.this).overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Adapter with one row per element of the about array. Each element must hold "title",
     * "detail", "link" and "image_name" strings.
     */
    class AboutAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JsonArray aboutArray;

        public AboutAdapter(JsonArray ja) {

            aboutArray = ja;
            inflater = (LayoutInflater) AboutActivity.this.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return aboutArray.size();
        }

        @Override
        public Object getItem(int i) {
            return aboutArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the same id 0, so row ids cannot tell rows apart.
            return 0;
        }

        class AboutHolder {
            ImageView ivIconApp;
            TextView tvTitle;
            TextView tvDetail;
            String link;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row keeps its holder in the view tag, so the child lookups run only when
            // a row is first inflated.
            AboutHolder holder = null;
            if (null == view) {
                view = inflater.inflate(R.layout.item_about_us, null, false);
                holder = new AboutHolder();
                holder.ivIconApp = (ImageView) view.findViewById(R.id.img_icon_app);
                holder.tvTitle = (TextView) view.findViewById(R.id.tv_name_app);
                holder.tvDetail = (TextView) view.findViewById(R.id.tv_detail_app);
                view.setTag(holder);
            } else {
                holder = (AboutHolder) view.getTag();
            }
            JsonObject jsonObject = aboutArray.get(position).getAsJsonObject();
            holder.tvTitle.setText(jsonObject.get("title").getAsString());
            holder.tvDetail.setText(jsonObject.get("detail").getAsString());
            // The link is kept in the holder rather than captured from position. The click handler
            // reads it from the tag, so a recycled row opens the link of the item it currently
            // shows.
            holder.link = jsonObject.get("link").getAsString();
            // Removes every ".png" from the file name to get a drawable resource name; for
            // example, "icon.png" becomes "icon".
            String iconName = jsonObject.get("image_name").getAsString().replace(".png", "");

            // getIdentifier returns 0 when no drawable has that name.
            int resImageId = getResourceId(iconName, "drawable", getPackageName());
            holder.ivIconApp.setImageResource(resImageId);

            // A new listener is set on every bind. It reads the holder from the clicked view
            // itself, not from this call's variables.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutHolder aholder = (AboutHolder) view.getTag();

                    openLink(aholder.link);
                }
            });
            return view;
        }

        /**
         * Returns -1 only if getIdentifier throws. Otherwise it returns the identifier, which is 0
         * when the name is not found.
         */
        private int getResourceId(String pVariableName, String pResourceName, String pPackageName) {
            int resId = -1;

            try {
                resId = getResources().getIdentifier(pVariableName, pResourceName, pPackageName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resId;
        }
    }
}
