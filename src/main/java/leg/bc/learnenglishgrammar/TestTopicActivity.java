/*
 * Lists the test packs and opens the tapped one in TestModeActivity. onCreate wires the back
 * button, the list and the purchase button, then calls initPack. initPack loads and sorts the
 * packs, moves the ones named "Free…" aside, puts the PRE_E, PRE_I and PRE_A picks back at the
 * head of the list, and relabels every pack for the current language. PackAdapter reads mListPack
 * on every call, so the list has to be complete before the adapter is attached.
 */
package leg.bc.learnenglishgrammar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bc.leg.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import leg.bc.models.Pack;
import leg.bc.utils.GeneralUtils;

public class TestTopicActivity extends Activity {

    private static String TAG = TestTopicActivity.class.getSimpleName();

    private ListView mLvPack;

    private PackAdapter mPackAdapter;

    /**
     * initPack replaces this field outright. The adapter reads the field itself, not a copy, so it
     * always sees the current list.
     */
    private List<Pack> mListPack = new ArrayList<Pack>();

    private View.OnClickListener mClickPurchase = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TestTopicActivity.this, PurchaseItemActivity.class);
            // CLEAR_TOP means that if PurchaseItemActivity is already in the task, the activities
            // above it are closed and that instance is reused.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_getMore", true);
            intent.putExtra("getMore_Type", "test");
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    };
    private AdapterView.OnItemClickListener mListViewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition goes through PackAdapter.getItem, so this is the same Pack held in
            // mListPack, already carrying its language-specific name.
            Pack pack = (Pack) parent.getItemAtPosition(position);
            Intent intent = new Intent(TestTopicActivity.this, TestModeActivity.class);
            intent.putExtra("item", pack);
            // The row index is passed along. Slots 0 to 2 belong to the PRE_E, PRE_I and PRE_A
            // packs inserted by initPack.
            intent.putExtra("position", position);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_topic);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_first);
        tvTitle.setText(getString(R.string.TESTS));

        TextView tvEdit = (TextView) findViewById(R.id.tv_edit);
        tvEdit.setVisibility(View.INVISIBLE);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(mClickTopBar);

        this.mLvPack = (ListView) findViewById(R.id.lv_pack);
        mLvPack.setOnItemClickListener(this.mListViewClick);
        initPack();
        mLvPack.setOnItemClickListener(this.mListViewClick);
        findViewById(R.id.bt_purchase).setOnClickListener(mClickPurchase);
    }

    private void initPack() {

        mListPack.clear();
        // findPacks supplies a new list. The clear above only empties the previous list object.
        mListPack = Pack.findPacks(getApplicationContext());

        // Sorting uses Pack's natural order. The three free packs are inserted after the sort, so
        // they stay on top whatever that order is.
        Collections.sort(mListPack);
        ArrayList<Pack> packs = new ArrayList<Pack>();
        Iterator<Pack> iterator = mListPack.iterator();
        while (iterator.hasNext()) {
            Pack pack = iterator.next();
            String packName = pack.getName();
            // Every pack whose name starts with "Free" leaves the sorted run. Only the ones picked
            // by GUID prefix below come back.
            if (packName.startsWith("Free")) {
                packs.add(pack);
            }
        }
        mListPack.removeAll(packs);

        List<Pack> listPack = new ArrayList<Pack>();

        Pack pack1 = null, pack2 = null, pack3 = null;
        iterator = packs.iterator();
        while (iterator.hasNext()) {
            Pack p = iterator.next();
            // When several free packs share a prefix, the last one in sorted order wins, because
            // each match overwrites the variable.
            if (p.getGuid().startsWith("PRE_E")) {
                pack1 = p;
            }
            if (p.getGuid().startsWith("PRE_I")) {
                pack2 = p;
            }
            if (p.getGuid().startsWith("PRE_A")) {
                pack3 = p;
            }
        }
        // Inserting at index 0 in reverse order gives pack1, pack2, pack3. For example, [X, Y]
        // becomes [pack1, pack2, pack3, X, Y].
        mListPack.add(0, pack3);
        mListPack.add(0, pack2);
        mListPack.add(0, pack1);

        iterator = mListPack.iterator();
        while (iterator.hasNext()) {
            Pack p = iterator.next();
            // The name is overwritten in place with the label from GeneralUtils, and that text is
            // what the row shows.
            String nameOfPack = GeneralUtils.setNamePackByLang(getApplicationContext(), p.getName());
            p.setName(nameOfPack);
        }

        mPackAdapter = new PackAdapter();
        mLvPack.setAdapter(mPackAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private View.OnClickListener mClickTopBar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgBack:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public class PackAdapter extends BaseAdapter {

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private boolean editMode;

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
            // Every row reports id 0, so the id passed to onItemClick carries nothing; rows are
            // identified by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PackHolder holder;
            // A view is inflated, and its children cached in a PackHolder tag, only when nothing
            // is recycled. Recycled rows reuse the cached holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_test, null, false);

                holder = new PackHolder();
                holder.tvPackName = (TextView) convertView.findViewById(R.id.tv_pack_name);
                holder.ivArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
                convertView.setTag(holder);
            } else {
                holder = (PackHolder) convertView.getTag();
            }
            final Pack pack = mListPack.get(position);
            holder.tvPackName.setText(pack.getName());
            holder.ivArrow.setVisibility(View.VISIBLE);

            return convertView;
        }

    }

    class PackHolder {
        TextView tvPackName;
        ImageView ivArrow;
    }
}
