/*
 * Shows a pack-install progress dialog that listens for local broadcasts from onCreate until
 * onDestroy. The percent broadcasts move the bar and its label. At 100% a rotating "Installing"
 * state takes over. The screen finishes when a broadcast carries the install flag or a false ok
 * flag.
 */
package leg.bc.learnenglishgrammar.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import bc.leg.R;

/**
 * Modal progress screen of the pack install, driven by InsertDatabaseService's local broadcasts. Back presses and outside taps are ignored, so
 * only a broadcast closes it.
 */
public class InsertProgressActivity extends BaseActivity {

    /**
     * The percent and completion action. BROADCAST_START_PURCHASE only replaces the title with the
     * broadcast's "name" extra.
     */
    public static final String BROADCAST_PERCENT = "leg.bc.learnenglishgrammar.BROADCAST_PERCENT";
    public static final String BROADCAST_START_PURCHASE = "leg.bc.learnenglishgrammar.BROADCAST_START_PURCHASE";
    private ProgressBar mProgress;
    private TextView mTvProgress;
    private TextView mTitleProgress;

    /**
     * Taken from the launching intent and handed back in the result data once the install ends.
     */
    private String mSku = "";
    private AlertDialog mDownloadAlertDialog;

    /**
     * Started on the progress bar once a broadcast reports 100 or more.
     */
    private Animation mRotationAnim;

    private PercentReceiver percentReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download);
        mProgress = (ProgressBar) findViewById(R.id.circle_progress_bar);
        mTvProgress = (TextView) findViewById(R.id.compliance_percentage);



        mTitleProgress = (TextView) findViewById(R.id.compliance_observed_compliance);
        String name = getIntent().getStringExtra("name");
        mSku = getIntent().getStringExtra("sku");

        mTitleProgress.setText(name);
        mTitleProgress.setVisibility(View.VISIBLE);

        mTvProgress.setText("0%");
        mProgress.setProgress(0);

        // Loaded here so that the receiver can start the animation without reloading it.
        mRotationAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_PERCENT);
        intentFilter.addAction(BROADCAST_START_PURCHASE);
        percentReceiver = new PercentReceiver();

        // Registered with LocalBroadcastManager, so only broadcasts sent within this process reach
        // it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(percentReceiver, intentFilter);

        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(percentReceiver);
    }

    @Override
    public void onBackPressed() {
    }

    class PercentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(BROADCAST_START_PURCHASE)) {
                String name = intent.getExtras().getString("name");
                mTitleProgress.setText(name);
            } else if (action.equalsIgnoreCase(BROADCAST_PERCENT)) {
                // InsertDatabaseService sends (discovered - 1) * 100 / packs, so the third of four
                // packs gives 50. A missing extra reads as 0.
                int percent = intent.getIntExtra("percent", 0);
                boolean ok = intent.getBooleanExtra("ok", false);
                boolean install = intent.getBooleanExtra("install", false);
                // finish() does not return, so the completion broadcast (percent 100, ok true)
                // still goes through the percent branch below and schedules the Installing state.
                if(install){
                    Intent data = new Intent();
                    data.putExtra("sku", mSku);
                    InsertProgressActivity.this.setResult(RESULT_CANCELED, data);
                    finish();
                }
                if(ok) {
                    // At exactly 100 both branches run: "100%" shows first, and 100 ms later the
                    // label switches to Installing. Values above 100 skip straight to Installing.
                    if(percent<=100) {
                        mTvProgress.setText(percent + "%");
                        mProgress.setProgress(percent);
                    }
                    if(percent>=100){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTvProgress.setText("Installing");
                                ((TextView) findViewById(R.id.tv_lbl_load)).setText("");
                                mProgress.startAnimation(mRotationAnim);
                            }
                        }, 100);
                    }
                }else{
                    // A false or missing ok flag ends the screen with result code 1 and no data,
                    // unlike the install path.
                    InsertProgressActivity.this.setResult(1);
                    InsertProgressActivity.this.finish();
                    return;
                }

            }
        }

    }
    /**
     * Created with the activity on the main thread, so the delayed Installing update runs on the
     * main looper.
     */
    Handler handler = new Handler();

}
