/*
 * Shows the topics of one pack and lets the user open an unlocked topic, buy a locked one, or
 * reset a topic's progress. The pack arrives as the "item" extra. TopicTask loads its topics into
 * the static mListTopic on a worker thread, stores the averaged pack progress, and only then
 * builds TopicAdapter, so mTopicAdapter stays null until the first load ends. The Edit button
 * switches rows into a mode where a refresh icon opens the reset dialog. Returning screens report
 * back through onActivityResult, which reloads the topics unless it closes this screen.
 */
package leg.bc.learnenglishgrammar;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bc.leg.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import leg.bc.DownloadService;
import leg.bc.datastore.DataBaseHelper;
import leg.bc.datastore.DataStore;
import leg.bc.models.Pack;
import leg.bc.models.Topic;
import leg.bc.utils.AnalyticsTracker;
import leg.bc.utils.SettingUtils;
import leg.bc.utils.SharePrefs;

public class TopicActivity extends Activity {

    private static final String TAG = TopicActivity.class.getSimpleName();

    /**
     * This is the request code for DownloadProgressActivity. onActivityResult has no branch for
     * it, so its result only triggers the reload.
     */
    private static final int REQ_DIALOG_DOWNLOAD = 300;

    /**
     * The list is static, so it is shared by every instance of this activity. TopicTask swaps it
     * on a worker thread, while the adapter, the click handlers and calculatePackProgress all read
     * it.
     */
    private static List<Topic> mListTopic = new ArrayList<Topic>();

    private ListView mLvTopic;

    private Pack mPack;

    private TopicAdapter mTopicAdapter;

    /**
     * Flipped by each Edit press and cleared by an item click or a reset. Every path that changes
     * toggleEdit changes this the same way, so the two stay equal.
     */
    private boolean mPressedEdit;

    /**
     * Holds the current edit state, which setEditMode copies into the adapter. It is true while
     * the label reads DONE.
     */
    private boolean toggleEdit;

    /**
     * The reset dialog's button listeners are created before the dialog exists, so they reach it
     * through this field. Each showDialogRefresh call replaces it.
     */
    Dialog dialog;

    private View.OnClickListener mClickPurchase = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TopicActivity.this, PurchaseItemActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_purchase", false);

            // Request code 3 makes onActivityResult close this screen with result 2001.
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    };

    private AdapterView.OnItemClickListener mListViewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Any tap first leaves edit mode and redraws the rows.
            mPressedEdit = false;
            toggleEdit = false;
            mTopicAdapter.setEditMode(toggleEdit);
            mTopicAdapter.notifyDataSetChanged();

            final Topic topic = mListTopic.get(position);

            if (!topic.isEnable()) {
                // For example, GUID "PRE_AB2" gives the sku "AB2".
                final String sku = mPack.getGuid().replace("PRE_", "");

                // TAG_BUY_ITEM holds purchased ids as one comma-separated string. An empty value
                // splits into a single empty entry, which never equals the id looked up.
                String buyItems = SharePrefs.getPreferenceString(TopicActivity.this, "TAG_BUY_ITEM", "");
                // The last character of the sku is swapped for "1", so "AB2" becomes "AB1". That
                // id is compared against each purchase, ignoring case.
                String rePlaceLastIdSku = sku.substring(0, sku.length() - 1) + "1";

                boolean isFound = false;
                String[] arrBuy = buyItems.split(",");
                for (String i : arrBuy) {
                    if (i.equalsIgnoreCase(rePlaceLastIdSku)) {
                        isFound = true;
                        break;
                    }
                }

                // When the id is found, only a toast is shown and the topic stays locked in this
                // list.
                if (isFound) {
                    Toast.makeText(TopicActivity.this, mPack.getName() + " has already been purchased.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(TopicActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View child = inflater.inflate(R.layout.dialog_2_buttons, null);

                TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
                String title = SettingUtils.getProperties(getApplicationContext(), "BUY");
                tvTitle.setText(title);

                TextView tvDetail = (TextView) child.findViewById(R.id.tv_detail);
                String detail = getString(R.string.detail_download_already);

                // The message depends on whether the sku's lower-cased content file, such as
                // "ab2.json" in the app's files dir, exists. If it exists, detail_download_already
                // is kept; if not, the BUY_CONFIRM_MESSAGE property is used.
                File file = new File(getFilesDir() + "/" + sku.toString().toLowerCase() + ".json");
                if (!file.exists()) {
                    String detail_topic_buy = SettingUtils.getProperties(getApplicationContext(), "BUY_CONFIRM_MESSAGE");
                    detail = detail_topic_buy;
                }

                tvDetail.setText(detail);

                builder.setView(child);
                // The dialog cannot be cancelled, so only Now or Later closes it.
                builder.setCancelable(false);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // The shared two-button layout's title is shown here, while the reset dialog hides
                // it.
                child.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);

                TextView viewOk = (TextView) child.findViewById(R.id.bt_ok);
                String nowBtn = SettingUtils.getProperties(getApplicationContext(), "NOW");
                viewOk.setText(nowBtn);

                TextView viewCancel = (TextView) child.findViewById(R.id.bt_cancel);
                String laterBtn = SettingUtils.getProperties(getApplicationContext(), "Later");
                viewCancel.setText(laterBtn);

                viewOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        Log.v(TAG, "onItemClick # Buy Dialog -> Now");
                        AnalyticsTracker.getInstance().eventBuyDialog("Now");

                        Intent intent = new Intent(TopicActivity.this, PurchaseItemActivity.class);
                        intent.putExtra("BuyId", sku);
                        // Request code 201: if the result carries a "sku" extra, onActivityResult
                        // starts the download.
                        startActivityForResult(intent, 201);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });

                viewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        Log.v(TAG, "onItemClick # Buy Dialog -> Later");
                        AnalyticsTracker.getInstance().eventBuyDialog("Later");
                    }
                });
            } else {
                // setQuestiontoTopic runs before getQuestion is read. The questions reach
                // MainActivity through DataStore rather than the intent, and the ids are sent as
                // strings.
                topic.setQuestiontoTopic(getApplicationContext(), topic);
                Intent intent = new Intent(TopicActivity.this, MainActivity.class);
                intent.putExtra("filename", mPack.getPath());
                intent.putExtra("position", position);
                intent.putExtra("packId", ""+mPack.getQpID());
                intent.putExtra("packGUID", mPack.getGuid());
                intent.putExtra("packName", mPack.getName());
                intent.putExtra("topicName", topic.getTitle());
                intent.putExtra("topicID", ""+topic.getTopicId());
                DataStore.setQuestionTest(topic.getQuestion());
                // Request code 5. A result code of 3 from this screen also closes this activity,
                // because onActivityResult joins the request and result checks with OR.
                startActivityForResult(intent, 5);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_first);
        // Every method here reads mPack, so the pack must be supplied as the parcelable "item"
        // extra.
        mPack = (Pack) getIntent().getParcelableExtra("item");
        DataStore.setPackGuid(mPack.getGuid());
        tvTitle.setText(mPack.getName());

        TextView tvEdit = (TextView) findViewById(R.id.tv_edit);
        tvEdit.setVisibility(View.VISIBLE);

        ImageView imgImage = (ImageView) findViewById(R.id.imgBack);
        imgImage.setOnClickListener(mClickTopBar);

        tvEdit.setOnClickListener(mClickTopBar);

        this.mLvTopic = (ListView) findViewById(R.id.lv_pack);
        this.mLvTopic.setOnItemClickListener(this.mListViewClick);

        // The load is asynchronous: the list stays empty until TopicTask's onPostExecute attaches
        // the adapter.
        initItemPack(mPack);
        this.mLvTopic.setOnItemClickListener(this.mListViewClick);
        findViewById(R.id.btn_test).setVisibility(View.GONE);

        findViewById(R.id.bt_purchase).setOnClickListener(mClickPurchase);
    }

    private void initItemPack(Pack pack) {
        new TopicTask().execute(pack.getQpID());
    }

    /**
     * Sums progress over all topics but divides by the enabled ones only, then rounds up. For
     * example, 50 and 25 (enabled) plus 0 (disabled) give 75 / 2 = 37.5, returned as 38. With no
     * enabled topics the division is by 0: a zero sum gives NaN, cast to 0, and a positive sum
     * gives Infinity, cast to Integer.MAX_VALUE.
     */
    private int calculatePackProgress() {
        float sumProgress = 0;

        for (Topic topic : mListTopic) {
            sumProgress += topic.getProgress();
        }

        float activeTopic = 0;
        for (Topic topic : mListTopic){
            if (topic.isEnable()){
                activeTopic++;
            }
        }

        float p = sumProgress / activeTopic;
        int progress = (int) Math.ceil(p);
        return progress;
    }

    public class TopicAdapter extends BaseAdapter {

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private boolean editMode;

        @Override
        public int getCount() {
            return mListTopic.size();
        }

        @Override
        public Object getItem(int position) {
            return mListTopic.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position.
            return 0;
        }

        /**
         * The holder is a field shared by all getView calls. Each call reassigns it before using
         * it.
         */
        PackHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_topic, null, false);

                holder = new PackHolder();
                holder.ivRefreshPack = (ImageView) convertView.findViewById(R.id.img_refresh);
                holder.tvPackName = (TextView) convertView.findViewById(R.id.tv_pack_name);
                holder.pgPercent = (ProgressBar) convertView.findViewById(R.id.pg_pack);
                holder.ivArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
                holder.tvPercent = (TextView) convertView.findViewById(R.id.tv_pack_percent);
                convertView.setTag(holder);
            } else {
                holder = (PackHolder) convertView.getTag();
            }
            final Topic topic = mListTopic.get(position);
            holder.tvPackName.setText(topic.getTitle());
            // The same value feeds the label and the bar, so 40 shows "40 %" and a bar at 40.
            holder.tvPercent.setText(topic.getProgress() + " %");
            holder.pgPercent.setProgress(topic.getProgress());

            // Locked topics are drawn at half opacity. Opacity is set on every bind because
            // recycled rows keep their previous alpha.
            if (topic.isEnable()) {
                holder.tvPackName.setAlpha(1);
                holder.ivRefreshPack.setAlpha(1f);
                holder.pgPercent.setAlpha(1);
                holder.tvPercent.setAlpha(1);
            } else {
                holder.tvPackName.setAlpha(0.5f);
                holder.ivRefreshPack.setAlpha(0.5f);
                holder.pgPercent.setAlpha(0.5f);
                holder.tvPercent.setAlpha(0.5f);
            }

            // In edit mode the refresh icon fades in over 500 ms up to the row's own opacity: 1
            // when unlocked, 0.5 when locked.
            if (editMode) {
                holder.ivRefreshPack.setVisibility(View.VISIBLE);
                ObjectAnimator anim1;
                if (topic.isEnable()) {
                    anim1 = ObjectAnimator.ofFloat(holder.ivRefreshPack, "alpha", 0.0f, 1.0f);
                } else {
                    anim1 = ObjectAnimator.ofFloat(holder.ivRefreshPack, "alpha", 0.0f, 0.5f);
                }
                anim1.setDuration(500);
                anim1.start();
            } else {
                holder.ivRefreshPack.setVisibility(View.GONE);
                // Outside edit mode, the arrow fades in only while mPressedEdit is set.
                if (mPressedEdit) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(holder.ivArrow, "alpha", 0.0f, 1.0f);
                    anim.setDuration(500);
                    anim.start();
                }
            }

            // The listener is replaced on every bind. The topic is looked up again by this row's
            // position when the click happens.
            holder.ivRefreshPack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Topic topic = mListTopic.get(position);
                    showDialogRefresh("" + topic.getTopicId());
                }
            });
            return convertView;
        }

        public void setEditMode(boolean b) {
            editMode = b;
        }

    }

    private View.OnClickListener mClickTopBar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgBack:
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    break;
                case R.id.tv_edit:
                    // Each press flips edit mode and swaps the label between DONE and EDIT. This
                    // relies on mTopicAdapter, which TopicTask sets once it finishes.
                    toggleEdit = !toggleEdit;
                    TextView tvEdit = (TextView) findViewById(R.id.tv_edit);
                    if (toggleEdit) {
                        tvEdit.setText(getString(R.string.DONE_BUTTON));
                    } else {
                        tvEdit.setText(getString(R.string.EDIT_BUTTON));
                    }

                    mTopicAdapter.setEditMode(toggleEdit);
                    mTopicAdapter.notifyDataSetChanged();
                    mPressedEdit = !mPressedEdit ? true : false;
                    break;
            }

        }
    };

    class PackHolder {
        TextView tvPackName;
        ProgressBar pgPercent;
        TextView tvPercent;
        ImageView ivArrow;
        ImageView ivRefreshPack;
    }

    private void showDialogRefresh(final String topicID) {

        AlertDialog.Builder builder = new AlertDialog.Builder(TopicActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View child = inflater.inflate(R.layout.dialog_2_buttons, null);

        TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
        tvTitle.setText(TopicActivity.this.getString(R.string.RESET_TOPIC));
        // The title text is set but hidden, so only the message shows.
        tvTitle.setVisibility(View.GONE);

        TextView tvDetail = (TextView) child.findViewById(R.id.tv_detail);
        tvDetail.setText(getString(R.string.RESET_MESSEAGE));

        Button btnCancel = (Button) child.findViewById(R.id.bt_cancel);
        Button btnOk = (Button) child.findViewById(R.id.bt_ok);
        btnCancel.setText(getString(R.string.CANCEL));
        btnOk.setText(getString(R.string.CONTINUE));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
                // The topic's progress is set to 0 and its stored responses are deleted, matched
                // by the topic id as a string.
                dataBaseHelper.updateTopicProgress(0, topicID);
                dataBaseHelper.clearUserResponsesByTopic(topicID);
                // Recomputed from the in-memory list once this topic is set to 0 there too, so
                // the pack total reflects the reset.
                for (Topic topic : mListTopic) {
                    if (("" + topic.getTopicId()).equals(topicID))
                        topic.setProgress(0);
                }
                int packProgress = calculatePackProgress();
                dataBaseHelper.updatePackProgress(packProgress, mPack.getQpID());

                // A reset also leaves edit mode and redraws the rows so they show 0 %.
                toggleEdit = false;
                mTopicAdapter.setEditMode(toggleEdit);
                mTopicAdapter.notifyDataSetChanged();
                mPressedEdit = false;
                dialog.dismiss();
            }
        });

        builder.setView(child);
        // Each call creates a new dialog, so isShowing is false here and the dialog is always
        // shown.
        dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 from the purchase button, or a result code of 3 from any screen, closes this
        // screen, reports 2001 to its caller and skips the reload.
        if (requestCode == 3 || resultCode == 3) {
            setResult(2001);
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            return;
        }

        if (requestCode == 201) {
            // Only a result with a "sku" extra starts a download. If "name" is absent,
            // getStringExtra returns null.
            if (data != null && data.hasExtra("sku")) {
                String sku = data.getStringExtra("sku");
                String name = data.getStringExtra("name");
                downloadContent(name, sku);
            }
        }

        // Runs after every result that leaves this screen open, so topics unlocked by a purchase
        // and their progress are reloaded.
        initItemPack(mPack);
    }

    private void downloadContent(String name, String sku) {
        // The progress screen and DownloadService get the same name and sku. The screen is opened
        // first, for result 300.
        Intent intentDownloadDialog = new Intent(getApplicationContext(), DownloadProgressActivity.class);
        intentDownloadDialog.putExtra("name", name);
        intentDownloadDialog.putExtra("sku", sku);
        startActivityForResult(intentDownloadDialog, REQ_DIALOG_DOWNLOAD);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        Intent serviceDownload = new Intent(TopicActivity.this, DownloadService.class);
        serviceDownload.putExtra("sku", sku);
        serviceDownload.putExtra("name", name);
        startService(serviceDownload);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private class TopicTask extends AsyncTask<String, Void, Void> {

        ProgressDialog dialog;

        @Override
        protected Void doInBackground(String... params) {
            String qPackID = params[0];
            // On the worker thread the static list is swapped, and pack progress is computed from
            // the new list and written to the database. No rows are shown meanwhile, because
            // onPreExecute detached the adapter.
            mListTopic = Topic.findTopics(getApplicationContext(), "" + qPackID);

            int packProgress = calculatePackProgress();

            DataBaseHelper dataBaseHelper = new DataBaseHelper(TopicActivity.this);
            dataBaseHelper.updatePackProgress(packProgress, mPack.getQpID());
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list lets go of the old adapter, since doInBackground replaces the list it reads.
            mLvTopic.setAdapter(null);
            dialog = new ProgressDialog(TopicActivity.this);
            dialog.setMessage(getString(R.string.PLEASE_WAIT));
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread: a new adapter over the loaded list starts with edit mode
            // off, and mTopicAdapter becomes non-null.
            mTopicAdapter = new TopicAdapter();
            mLvTopic.setAdapter(mTopicAdapter);

            dialog.dismiss();
        }
    }
}
