/*
 * Shows the practice pack list with native ad rows mixed in, and lets the user reorder packs by
 * dragging or reset a pack's progress. onCreate builds the toolbar, the list and a
 * PackListPresenter fed with storage and navigation helpers. handleIntent then either opens a
 * deep-linked pack or asks the presenter to load packs, and the presenter answers through the
 * render callbacks. renderRows and renderItems give each row without a pack an ad view, copy the
 * rows into pageItems, then size and load the ads one slot at a time. renderGrid and
 * onPacksReordered keep allItems, which saveOrder receives when edit mode ends.
 */
package leg.bc.learnenglishgrammar.activity.pack;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bc.leg.R;

import java.util.ArrayList;
import java.util.List;

import app.core.adapter.PackAdapter;
import app.ads.NativeAdWrapper;
import app.screen.packs.ArrangedPacksWriter;
import app.screen.packs.PackCountProvider;
import app.screen.packs.PackFinder;
import app.screen.packs.PackListPresenter;
import app.screen.packs.PackListRenderer;
import app.screen.packs.PackListView;
import app.screen.packs.PackScreen;
import app.screen.packs.ProgressSaver;
import app.screen.packs.SavedPackLoader;
import app.pack.callback.HolderBinder;
import app.pack.callback.PackListListener;
import app.grammar.util.AnimatedView;
import app.grammar.util.ItemTouchCallback;
import app.grammar.util.SettingsPrefs;
import app.core.view.ItemDivider;

import leg.bc.learnenglishgrammar.activity.BaseActivity;
import leg.bc.learnenglishgrammar.activity.topic.TopicActivity;
import leg.bc.models.Pack;
import leg.bc.models.PackItem;

/**
 * Acts as the presenter's renderer and as the adapter's listener and holder binder, so both the
 * presenter and the adapter call back into this activity.
 */
public class PackActivity extends BaseActivity implements PackListRenderer, HolderBinder, PackAdapter.Listener, PackListListener {
    private Dialog dialog;
    /**
     * Built as a PackListPresenter in onCreate; menu, click, ad and load events are all forwarded
     * to it.
     */
    private PackListView presenter;
    private PackAdapter adapter;

    RecyclerView recyclerView;
    /**
     * Gap between ad rows, read from settings in onCreate; a value of 1 or less turns ad sizing
     * and loading off.
     */
    private int bannerInterval;
    /**
     * Flipped by the edit menu item; while true, pack clicks are ignored and each adapter refresh
     * is put in edit mode.
     */
    private boolean editing;

    /**
     * Last list from renderGrid or onPacksReordered; it is the order handed to saveOrder.
     */
    private List<PackItem> allItems = new ArrayList<>();
    /**
     * Rows built by renderRows or renderItems; those methods refill this same list in place, and
     * the ad code indexes into it.
     */
    private List<PackItem> pageItems = new ArrayList<>();
    private ItemTouchHelper touchHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TopicActivity sets result 2001 when its own question screen comes back with code 3, so
        // this screen closes as well and the exit runs back past the pack list.
        if (resultCode == 2001 || requestCode == 3) {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        // This runs even after finish(), so the list is still refreshed, or the linked pack opened,
        // on every return.
        handleIntent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(getString(R.string.label_practice_button));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.inflateMenu(R.menu.menu_edit_practice);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_edit_pack) {
                    // The presenter is told about the tap before the flag flips, so it sees the
                    // mode that was active when the user tapped.
                    presenter.onEditClicked();
                    // Edit mode shows the packs without ad rows. Leaving it shows allItems again,
                    // as last stored by renderGrid or onPacksReordered.
                    editing = !editing;
                    if (editing) {
                        item.setIcon(R.drawable.icon_edit_done);
                        presenter.showEditList();
                    } else {
                        item.setIcon(R.drawable.icon_edit);
                        // Leaving edit mode hands allItems, including any order stored by
                        // onPacksReordered, to the presenter to keep.
                        presenter.saveOrder(allItems);
                    }
                }
                return true;
            }
        });

        recyclerView = findViewById(R.id.pack_item_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ItemDivider(getApplicationContext()));
        LinearLayoutManager recyleLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(recyleLayoutManager);

        bannerInterval = SettingsPrefs.getNativeExpressQuestionEvery(getApplicationContext());

        presenter = new PackListPresenter(
                this,
                new ProgressSaver(getApplicationContext()),
                new PackFinder(getApplicationContext()),
                new SavedPackLoader(getApplicationContext()),
                new PackCountProvider(getApplicationContext()),
                new ArrangedPacksWriter(getApplicationContext()),
                new PackScreen(this)
        );

        // The adapter starts on pageItems; this activity fills the three callback roles the
        // adapter takes.
        adapter = new PackAdapter(pageItems, this, this, this);
        recyclerView.setAdapter(adapter);

        // Drag support: the callback works on the adapter, and startDrag at the bottom lets a row
        // begin a drag through touchHelper.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        // The same call runs again from onActivityResult each time a launched screen returns.
        handleIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, after onCreate has already asked the presenter to load packs.
        presenter.start();
    }



    /**
     * An "extra_guid_scheme" extra (a deep link's pack guid) makes this screen open that pack and
     * close instead of loading packs.
     */
    private void handleIntent() {
        if (getIntent() != null && (getIntent().getStringExtra("extra_guid_scheme") != null)) {
            String guid = getIntent().getStringExtra("extra_guid_scheme");
            presenter.openPackByGuid(guid);
            finish();
        } else {
            presenter.loadPacks();
        }
    }

    // Ad slots sit at every bannerInterval-th position: size them to the list width, then start loading the first one.
    private void updateAdSizes() {
        if (bannerInterval <= 1)return;

        // Posting waits until the RecyclerView has been laid out, so getWidth gives the measured
        // width rather than 0.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                // With bannerInterval 3 and 8 items this visits indexes 2 and 5. Each item at these
                // positions must already carry an ad view.
                for (int index = bannerInterval -1; index < pageItems.size(); index = index + bannerInterval) {
                    int recyclerViewWidth = recyclerView.getWidth();
                    pageItems.get(index).getAdView().setSize(recyclerViewWidth, density);
                }

                // Only the first slot is started here; loadAd moves on to the later slots itself.
                loadAd(bannerInterval - 1);
            }
        });
    }


    @Override
    public void renderPack(Pack pack) {
        // A null pack means nothing to open, so no topic screen is launched.
        if (pack == null) return;

        TopicActivity.launch(this, pack);
    }

    @Override
    public void renderGrid(List<PackItem> items) {
        // allItems keeps its own copy, while the adapter is given the presenter's list itself.
        allItems.clear();
        allItems.addAll(items);

        adapter.setItems(items);
        adapter.setEditMode(editing);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void renderRows( List<PackItem> items) {

        // A row without a pack is an ad row; each one gets a fresh NativeAdWrapper for the pack
        // banner ad unit before the list is shown.
        for (int index = 0; index < items.size(); index++) {
            PackItem item = items.get(index);
            if (item.getPack() == null) {
                NativeAdWrapper adView = new NativeAdWrapper(getApplicationContext(), SettingsPrefs.getPackBannerAdUnit(getApplicationContext()));
                item.setAdView(adView);
            }
        }
        // pageItems is cleared and refilled rather than replaced, so the ad code below indexes the
        // rows just shown.
        pageItems.clear();
        pageItems.addAll(items);

        updateAdSizes();

        adapter.setItems(items);
        adapter.setEditMode(editing);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void renderSelected(Pack pack) {
        if (pack == null) {
            return;
        }

        TopicActivity.launch(this, pack);
    }

    // Loads the ad slots one after another; either finishing callback moves on to the next slot.
    private void loadAd(final int index) {

        // The chain stops once the next index passes the end; with bannerInterval 3 and 8 rows it
        // loads 2, then 5, and stops at 8.
        if (index >= pageItems.size() )return;

        pageItems.get(index).getAdView().setListener(new AnimatedView.AnimatedViewListener() {
            @Override
            public void onAdLoaded() {
                // The next slot starts before the presenter hears of this load, so one slot's ad
                // load does not hold back the rest.
                loadAd(index + bannerInterval);
                presenter.onBannerLoaded();
            }

            @Override
            public void onAdFailedToLoad() {
                loadAd(index + bannerInterval);
            }

            @Override
            public void onAdClicked() {
                presenter.onBannerClicked();
            }
        });

        pageItems.get(index).getAdView().start();

    }


    @Override
    public void renderItems(List<PackItem> items) {
        for (int index = 0; index < items.size(); index++) {
            PackItem item = items.get(index);
            if (item.getPack() == null) {
                NativeAdWrapper adView = new NativeAdWrapper(getApplicationContext(), SettingsPrefs.getPackBannerAdUnit(getApplicationContext()));
                item.setAdView(adView);
            }
        }
        pageItems.clear();
        pageItems.addAll(items);

        updateAdSizes();

        // Unlike renderRows, the adapter is handed pageItems itself, the list the ad code reads.
        adapter.setItems(pageItems);
        adapter.setEditMode(editing);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onPacksReordered(List<PackItem> items) {
        // Keeps allItems in step with a drag reorder, so leaving edit mode saves the new order.
        allItems.clear();
        allItems.addAll(items);
    }

    @Override
    public void showResetDialog(Pack pack) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        builder.setPositiveButton(R.string.CONTINUE, (dialog, id) -> {
            // Progress is stored as the string "0" before the presenter is told to reset the pack.
            pack.setProgress(Integer.toString(0));
            // The reset is keyed by the pack's guid and qp id; onPackReset then gets the pack
            // name.
            presenter.resetPack(pack.getGuid(), pack.getQpID());
            presenter.onPackReset(pack.getName());
            // Redraws the rows so the reset pack shows its new progress, keeping the current edit
            // mode.
            adapter.setEditMode(editing);
            adapter.notifyDataSetChanged();
        });
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.setMessage(R.string.RESET_MESSEAGE);

        dialog = builder.create();

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    @Override
    public void onPackClicked(Pack pack) {
        // In edit mode a tap is for dragging or resetting, so it does not open the pack.
        if (!editing) {
            presenter.openPack(pack);
        }
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // Called from a row's drag handle through the HolderBinder role; the touch helper then
        // moves the row.
        touchHelper.startDrag(viewHolder);
    }

}
