/*
 * Shows the user's practice packs in a list, opens a pack's topics when a row is tapped, and
 * offers an edit mode for resetting or deleting packs. initPack loads packs through
 * Pack.findPacks, sorts them, moves the free packs to the top in GUID prefix order PRE_E, PRE_I,
 * PRE_A, and localises their names before binding a new PackAdapter. The adapter, the item
 * listener, both confirmation dialogs and DeletePackTask all read the shared mListPack. The Edit
 * label sets toggleEdit and mPressedEdit, which decide which row icons show and whether taps
 * navigate. Returning from a started activity rebuilds the list, and a delete removes the row only
 * after the database delete has run.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import leg.bc.datastore.DataBaseHelper;
import leg.bc.models.Pack;
import leg.bc.utils.GeneralUtils;

public class PackActivity extends Activity {
    private static final String TAG = "PackActivity";

    /**
     * Flipped on every Edit tap along with toggleEdit; getView fades in the arrow only when this
     * is set and the adapter is not in edit mode.
     */
    private boolean mPressedEdit;
    /**
     * True while edit mode is on: the Edit label then reads Done and the item click listener
     * ignores taps.
     */
    private boolean toggleEdit;
    /**
     * Shared by the adapter, the click handlers and DeletePackTask; initPack swaps in a new
     * instance, so code reads the field at use time rather than holding a reference.
     */
    private List<Pack> mListPack = new ArrayList<Pack>();
    private PackAdapter mPackAdapter;
    private ListView mLvPack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack);

        // initialize title
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_first);
        tvTitle.setText(getString(R.string.PRACTICE_BUTTON));

        // make tv_edit visible
        TextView tvEdit = (TextView) findViewById(R.id.tv_edit);
        tvEdit.setVisibility(View.VISIBLE);

        // attach listeners
        ImageView backImView = (ImageView) findViewById(R.id.imgBack);
        backImView.setOnClickListener(mClickTopBar);
        tvEdit.setOnClickListener(mClickTopBar);

        // find pack list view
        mLvPack = (ListView) findViewById(R.id.lv_pack);
        mLvPack.setOnItemClickListener(mListViewClick);
        // Must run after mLvPack is assigned, because initPack sets the adapter on it.
        initPack();

        mLvPack.setOnItemClickListener(mListViewClick);
        findViewById(R.id.bt_purchase).setOnClickListener(mClickPurchase);

    }

    /**
     * Rebuilds the list and a fresh adapter; runs from onCreate and after every activity result,
     * so progress changed on other screens shows up here.
     */
    private void initPack() {
        // load the packs and attach them to the listview
        this.mListPack.clear();
        // The clear above empties the old list before this field is replaced by the newly loaded
        // one.
        this.mListPack = Pack.findPacks(this.getApplicationContext());

        // order list
        Collections.sort(this.mListPack);

        List<Pack> listFreePack = new ArrayList<Pack>();

        // Free packs are picked by the "Free" name prefix, so this must run before the names are
        // localised further down.
        for(Pack p : this.mListPack){
            if(p.getName().startsWith("Free") ){
                listFreePack.add(p);
            }
        }
        this.mListPack.removeAll(listFreePack);
        // take the free packs out so they can be put at the top in a fixed order
        Pack pElem = null, pInter = null, pAdv = null;
        // If two free packs share a prefix, the one later in sorted order wins and the other stays
        // out of the list.
        for(Pack p : listFreePack){
            if(p.getGuid().startsWith("PRE_E"))
                pElem = p;
            if(p.getGuid().startsWith("PRE_I"))
                pInter = p;
            if(p.getGuid().startsWith("PRE_A"))
                pAdv = p;
        }
        // Inserting at index 0 in reverse order puts pElem first, then pInter, then pAdv; for
        // example [X, Y] becomes [pElem, pInter, pAdv, X, Y].
        this.mListPack.add(0, pAdv);
        this.mListPack.add(0, pInter);
        this.mListPack.add(0, pElem);

        for(Pack p : this.mListPack){
            // Rewrites the name on each Pack object itself, so the adapter and the topic screen
            // see the localised name.
            p.setName(GeneralUtils.setNamePackByLang(this.getApplicationContext(), p.getName()));
        }

        // A new adapter starts with editMode false, whatever toggleEdit currently holds.
        mPackAdapter = new PackAdapter();

        mLvPack.setAdapter(mPackAdapter);
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    class PackHolder {
        ImageView ivDeletePack;
        TextView tvPackName;
        ImageView ivRefreshPack;
        ProgressBar pgPercent;
        ImageView ivArrow;
        TextView tvPercent;
    }

    public class PackAdapter extends BaseAdapter {
        /**
         * Changed only through setEditMode and read on every getView, so a change appears only
         * after notifyDataSetChanged.
         */
        private boolean editMode;
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return mListPack.size();
        }

        @Override
        public Pack getItem(int position) {
            return mListPack.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click listener works from the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PackHolder holder;
            // Inflates only when the list view has no recycled row; the holder stored as the tag
            // carries that row's cached views to later binds.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pack, null, false);

                holder = new PackHolder();
                holder.ivDeletePack = (ImageView) convertView.findViewById(R.id.img_delete);
                holder.ivRefreshPack = (ImageView) convertView.findViewById(R.id.img_refresh);
                holder.tvPackName = (TextView) convertView.findViewById(R.id.tv_pack_name);
                holder.pgPercent = (ProgressBar) convertView.findViewById(R.id.pg_pack);
                holder.ivArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
                holder.tvPercent = (TextView) convertView.findViewById(R.id.tv_pack_percent);

                convertView.setTag(holder);
            } else {
                holder = (PackHolder) convertView.getTag();
            }

            final Pack pack = mListPack.get(position);

            holder.tvPackName.setText(pack.getName());
            holder.pgPercent.setProgress(pack.getProgress());
            // The same integer drives the bar and the label, for example 40 gives "40 %".
            holder.tvPercent.setText(pack.getProgress() + " %");


            // set image after edit
            if (editMode) {
                // show icon edit mode
                holder.ivDeletePack.setVisibility(View.VISIBLE);
                holder.ivRefreshPack.setVisibility(View.VISIBLE);
                holder.ivArrow.setVisibility(View.INVISIBLE);

                // animate
                ObjectAnimator anim = ObjectAnimator.ofFloat(holder.ivDeletePack, "alpha", 0f, 1.0f);
                anim.setDuration(500);
                anim.start();
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(holder.ivRefreshPack, "alpha", 0f, 1.0f);
                anim1.setDuration(500);
                anim1.start();
            } else {
                // hide edit icons, show arrow
                holder.ivDeletePack.setVisibility(View.GONE);
                holder.ivRefreshPack.setVisibility(View.GONE);
                holder.ivArrow.setVisibility(View.VISIBLE);

                // animate
                if (mPressedEdit) {

                    ObjectAnimator anim = ObjectAnimator.ofFloat(holder.ivArrow, "alpha", 0f, 1.0f);
                    anim.setDuration(500);
                    anim.start();
                }
            }

            // when refresh icon clicked
            holder.ivRefreshPack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pack pack = mListPack.get(position);
                    showDialogRefresh(pack);
                }
            });

            // when delete icon clicked
            holder.ivDeletePack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get the selected pack to be deleted
                    Pack pack = mListPack.get(position);
                    // Packs whose GUID starts with "PRE" are refused with a toast and never reach
                    // the delete dialog.
                    if(pack.getGuid().startsWith("PRE")){
                        Toast.makeText(getApplicationContext(), getString(R.string.CONNOT_DELETE_FREEPACK), Toast
                                .LENGTH_SHORT).show();
                        return;
                    }

                    showDialogDelete(pack);
                }
            });
            return convertView;
        }

        public void setEditMode(boolean enabled) {
            this.editMode = enabled;
        }
    }
    /**
     * Outside edit mode a tap opens TopicActivity with the Pack as the "item" extra under request
     * code 2; the result lands in onActivityResult, which reloads the list.
     */
    private AdapterView.OnItemClickListener mListViewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

            if (!toggleEdit) {
                Pack pack = (Pack) adapter.getItemAtPosition(position);

                Intent intent = new Intent(PackActivity.this, TopicActivity.class);
                intent.putExtra("item", pack);

                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        }
    };

    /**
     * Opens the purchase screen in practice mode under request code 3; onActivityResult finishes
     * this screen for request code 3, whatever the result.
     */
    private View.OnClickListener mClickPurchase = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(PackActivity.this, PurchaseItemActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_getMore", true);
            intent.putExtra("getMore_Type", "practice");
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    };

    private View.OnClickListener mClickTopBar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_edit:
                    // Flips the mode first, then updates the label and pushes the new mode into
                    // the adapter before the redraw, so rows bind with the current value.
                    toggleEdit = !toggleEdit;
                    TextView tvEdit = (TextView) findViewById(R.id.tv_edit);
                    if (toggleEdit) {
                        tvEdit.setText(getString(R.string.DONE_BUTTON));
                    } else {
                        tvEdit.setText(getString(R.string.EDIT_BUTTON));
                    }
                    mPackAdapter.setEditMode(toggleEdit);
                    mPackAdapter.notifyDataSetChanged();

                    mPressedEdit = mPressedEdit ? false : true;
                    break;
                case R.id.imgBack:
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Kept as a field so the button listeners, created before the dialog exists, can dismiss it
     * later.
     */
    Dialog dialogRefresh;

    private void showDialogRefresh(final Pack pack) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View child = inflater.inflate(R.layout.dialog_2_buttons, null);

        TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
        tvTitle.setText("");
        tvTitle.setVisibility(View.GONE);

        TextView tvDetail = (TextView) child.findViewById(R.id.tv_detail);
        // The title is blanked and hidden, so only the reset message shows.
        tvDetail.setText(getString(R.string.RESET_MESSEAGE));

        final Button btnCancel = (Button) child.findViewById(R.id.bt_cancel);
        final Button btnOk = (Button) child.findViewById(R.id.bt_ok);

        btnCancel.setText(getString(R.string.CANCEL));
        btnOk.setText(getString(R.string.CONTINUE));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRefresh.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset pack on database
                DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
                dataBaseHelper.clearTopicProgress(pack.getQpID());
                // get the pack's topics
                List<String> topicList = dataBaseHelper.findTopicIDByPackId(pack.getQpID());
                // delete user responses for each topic
                for(String topicID : topicList){
                   dataBaseHelper.clearUserResponsesByTopic(topicID);
                }
                // reset pack progress
                int packProgress = 0;
                dataBaseHelper.updatePackProgress(packProgress, pack.getQpID());
                pack.setProgress("0");

                // The refresh icon only shows in edit mode, so this click turns edit mode off and
                // redraws the list with the reset progress.
                findViewById(R.id.tv_edit).performClick();
                mPackAdapter.setEditMode(toggleEdit);

                dialogRefresh.dismiss();
            }
        });

        builder.setView(child);
        dialogRefresh = builder.create();
        // A dialog just returned by create is not yet showing, so this shows it.
        if (!dialogRefresh.isShowing()) {
            dialogRefresh.show();
        }
    }

    Dialog dialogDelete;

    private void showDialogDelete(final Pack pack) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View child = inflater.inflate(R.layout.dialog_2_buttons, null);

        TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
        String delete_title = getString(R.string.delete_title_pack);
        tvTitle.setText(delete_title);
        // The title text is set but hidden, the same as in the reset dialog.
        tvTitle.setVisibility(View.GONE);

        TextView tvDetail = (TextView) child.findViewById(R.id.tv_detail);
        String delete_pack = getString(R.string.delete_pack);
        tvDetail.setText(delete_pack);

        final Button btnCancel = (Button) child.findViewById(R.id.bt_cancel);
        final Button btnOk = (Button) child.findViewById(R.id.bt_ok);

        btnCancel.setText(getString(R.string.CANCEL));
        btnOk.setText(getString(R.string.CONTINUE));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is zeroed on the Pack object before the task runs; the task gets only
                // the pack's QpID.
                dialogDelete.dismiss();
                pack.setProgress("0");
                new DeletePackTask().execute(pack.getQpID());
            }
        });

        builder.setView(child);
        dialogDelete = builder.create();
        if (!dialogDelete.isShowing()) {
            dialogDelete.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2001 from any child, or any return from the purchase screen, closes this
        // screen; initPack still runs afterwards.
        if (resultCode == 2001 || requestCode == 3) {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }

        initPack();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * onPreExecute leaves edit mode and shows a blocking progress dialog, doInBackground deletes
     * the pack from the database and finds its entry, and onPostExecute drops that entry and
     * redraws on the UI thread.
     */
    private class DeletePackTask extends AsyncTask<String, Void, Void> {
        ProgressDialog dialog;
        /**
         * Carries the matched pack from the background step to onPostExecute; it stays null when
         * no QpID matches.
         */
        Pack tempPack;

        @Override
        protected Void doInBackground(String... params) {
            String qPackID = params[0];
            Context context = getApplicationContext();
            // Remove Pack from database
            DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
            dataBaseHelper.deletePack(qPackID);

            // Find it in the list; onPostExecute removes it on the UI thread, which the
            // list view reads from.
            // IDs are compared case-insensitively. If several packs match, only the last one is
            // removed.
            for (Pack pack : mListPack) {
                if (pack.getQpID().equalsIgnoreCase(qPackID)) {
                    tempPack = pack;
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The confirm button has already dismissed this dialog, so the check avoids a second
            // dismiss.
            if (dialogDelete != null && dialogDelete.isShowing()) {
                dialogDelete.dismiss();
            }

            // The delete icon only shows in edit mode, so this click switches edit mode off before
            // the work starts.
            findViewById(R.id.tv_edit).performClick();

            dialog = new ProgressDialog(PackActivity.this);
            dialog.setMessage(getString(R.string.PLEASE_WAIT));
            dialog.setIndeterminate(false);
            // Not cancelable, so the user cannot leave the wait before the list is updated.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The list only changes here, after the background step has removed the pack from
            // the database.
            if (tempPack != null) {
                mListPack.remove(tempPack);
            }
            // Redraws even when no pack matched, so rows also pick up the mode change from
            // onPreExecute.
            mPackAdapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }
}
