/*
 * Installs a content pack in the background. The intent's sku and name extras drive a zip download
 * through DownloadContent, and the listener callbacks turn progress, success and failure into
 * local broadcasts. A start broadcast carrying the name goes out first when the name is non-empty.
 * The download then runs on a new thread, so onHandleIntent returns before the download ends. On
 * success the downloaded data.json is renamed after the sku, copied into the app's files directory
 * and passed to CreateItemPack.insertData, and the sku is recorded in shared preferences.
 */
package leg.bc;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import leg.bc.http.DownloadListener;
import leg.bc.models.Pack;
import leg.bc.utils.CreateItemPack;
import leg.bc.utils.DownloadContent;
import leg.bc.utils.SharePrefs;

import org.apache.commons.io.FileUtils;

public class DownloadService extends IntentService {
    private static String TAG = "DownloadService";
    /**
     * Set from each intent's sku extra and read later by the download thread and every listener
     * callback, rather than from a local copy.
     */
    private String mSku;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        mSku = intent.getStringExtra("sku");
        final String name = intent.getStringExtra("name");

        // announce which pack is being installed
        if (name != null && name.length() > 0) {
            Intent startIntent = new Intent("leg.bc.learnenglishgrammar.BROADCAST_START_PURCHASE");
            startIntent.putExtra("name", name);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(startIntent);
        }

        // The download runs on its own thread, so onHandleIntent returns at once and the
        // IntentService can move on to the next queued intent while this download is still
        // running.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadContent download = new DownloadContent();
                try {
                    download.downloadZip(getApplicationContext(), mSku, new DownloadListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {

                            Log.v(TAG, "on success");
                            // Maps the lower-cased sku to the pack name before any file step runs,
                            // and whether or not the data.json steps below succeed.
                            SharePrefs.setPreference(getApplicationContext(), mSku.toLowerCase(), name);
                            File file = new File("sdcard/.BCVocab/assets/" + "data.json");
                            // When data.json is missing or the rename fails, the copy and the
                            // database insert are skipped, but the purchase is still recorded and
                            // a success broadcast is still sent below.
                            if (file.exists()) {
                                boolean isSuccess = file.renameTo(new File("sdcard/.BCVocab/assets/" + mSku + ".json"));

                                if (isSuccess) {
                                    try {
                                        FileUtils.copyFileToDirectory(new File("sdcard/.BCVocab/assets/" + mSku + ".json"), getFilesDir());
                                        Pack aPack = new Pack(mSku, "", "");

                                        CreateItemPack.insertData(getApplicationContext(), aPack);
                                        // This broadcast marks the install. A second ok broadcast
                                        // carrying the name follows below, so a fully successful
                                        // install sends two.
                                        Intent done = new Intent("leg.bc.learnenglishgrammar.BROADCAST_PERCENT");
                                        done.putExtra("ok", true);
                                        done.putExtra("install", true);
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(done);
                                    } catch (IOException e) {
                                        e.printStackTrace();

                                        Intent done = new Intent("leg.bc.learnenglishgrammar.BROADCAST_PERCENT");
                                        done.putExtra("ok", false);
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(done);
                                    }
                                }


                            }


                            String currenPur = SharePrefs.getPreferenceString(getApplicationContext(), "TAG_BUY_ITEM", "");
                            // The purchase list is one comma-terminated string and contains is a
                            // substring test. A sku not found is appended, e.g. "a," becomes
                            // "a,b,".
                            if (!currenPur.contains(mSku)) {
                                SharePrefs.setPreference(getApplicationContext(), "TAG_BUY_ITEM", currenPur += mSku + ",");
                            }

                            Intent done = new Intent("leg.bc.learnenglishgrammar.BROADCAST_PERCENT");
                            done.putExtra("ok", true);
                            done.putExtra("name", name);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(done);
                        }

                        @Override
                        public void onFail() {
                            Log.v(TAG, "on fail");
                            Intent done = new Intent("leg.bc.learnenglishgrammar.BROADCAST_PERCENT");
                            done.putExtra("ok", false);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(done);
                        }

                        @Override
                        public void onProgress(int p, int max) {
                            Log.v(TAG, "onProgress:" + p + ",max=" + max);
                            // Scaled in float, then truncated: p 37 of max 200 gives 0.185 * 100 =
                            // 18.5, which is sent as 18. With max 0 the division yields Infinity
                            // or NaN, which the cast turns into Integer.MAX_VALUE or 0.
                            int percentage = (int) (p / (max * 1.0f) * 100);

                            Intent intent = new Intent("leg.bc.learnenglishgrammar.BROADCAST_PERCENT");
                            intent.putExtra("ok", true);
                            intent.putExtra("percent", percentage);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // failed
                    Log.v(TAG, "on fail");
                    Intent done = new Intent("leg.bc.learnenglishgrammar.BROADCAST_PERCENT");
                    done.putExtra("ok", false);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(done);
                }
            }
        }).start();
    }
}
