package leg.bc;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.pack.PackManager;
import app.pack.ProgressListener;
import leg.bc.learnenglishgrammar.activity.InsertProgressActivity;

/**
 * Installs the catalog packs that the database lacks, off the main thread, and reports the
 * progress to InsertProgressActivity: the share of packs done, then the end of the install.
 */
public class InsertDatabaseService extends IntentService {

    public InsertDatabaseService() {
        super("InsertDatabaseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        new PackManager(getApplicationContext(), new ProgressListener() {
            @Override
            public void onProgress(int discovered, int numberOfpacks) {
                broadcasts.sendBroadcast(new Intent(InsertProgressActivity.BROADCAST_PERCENT)
                        .putExtra("percent", (discovered - 1) * 100 / numberOfpacks)
                        .putExtra("ok", true));
            }

            @Override
            public void onComplete() {
                broadcasts.sendBroadcast(new Intent(InsertProgressActivity.BROADCAST_PERCENT)
                        .putExtra("percent", 100)
                        .putExtra("ok", true)
                        .putExtra("install", true));
            }
        });
    }
}
