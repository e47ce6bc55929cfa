/*
 * Gets the list of question packs for a listener, either from a JSON string cached in shared
 * preferences or by an asynchronous GET to the pack search URL with a cookie-backed client. The
 * cache is used only when it is not empty and its stored date string equals today's. A fetched
 * body is wrapped under an "asset" key, parsed by Gson into a PackList, and passed to the
 * listener. Only after a successful fetch are the wrapped text and today's date stored. A failed
 * request reaches the listener's onFail.
 */
package leg.bc.http;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import leg.bc.models.PackList;
import leg.bc.utils.SharePrefs;

import org.apache.http.Header;

public class DownloadQuestionPack {
    String url = "http://packs.example/search?appid=1";
    private String TAG_KEY_PACK = "TAG_KEY_PACK";
    private String TAG_KEY_PACK_VERSION = "TAG_KEY_PACK_VERSION";

    public void loadPacks(final DownloadQuestionPackListener listener, final Context context){
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(myCookieStore);

        String cache = SharePrefs.getPreferenceString(context, TAG_KEY_PACK, "");

        // The cached pack list is only used on the day it was stored
        String version = SharePrefs.getPreferenceString(context, TAG_KEY_PACK_VERSION, "");
        // The date string only has day precision, so a cache stored earlier the same day matches
        // and one stored the previous day does not.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        String dateStr = dateFormat.format(date);
        boolean upToDate = version.equalsIgnoreCase(dateStr);
        // An empty cache forces a fetch, even when the stored date matches.
        if(cache.length()>0 && upToDate){
            Gson gson = new Gson();
            PackList packList = gson.fromJson(cache, PackList.class);
            // On this branch the listener is called before loadPacks returns. On the fetch branch
            // it is called later, from the response handler.
            listener.onSuccess(packList.getPacks());

        }else {
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // The bytes are decoded with the platform's default charset.
                    String raw = new String(bytes);
                    // The body becomes the value of an "asset" field, so it parses as a single
                    // PackList object.
                    raw = "{ \"asset\":" + raw + "}";
                    Gson gson = new Gson();
                    PackList packList = gson.fromJson(raw, PackList.class);
                    listener.onSuccess(packList.getPacks());
                    // The wrapped text is cached, so the cached branch can parse it as it is,
                    // without wrapping again. Only a fetch that succeeded dates the cache.
                    SharePrefs.setPreference(context, TAG_KEY_PACK, raw);
                    // dateStr was taken when loadPacks was called, not when the response came
                    // back. A request sent just before midnight that completes after it therefore
                    // dates the cache to the earlier day.
                    SharePrefs.setPreference(context, TAG_KEY_PACK_VERSION, dateStr);
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    listener.onFail();
                }
            });
        }
    }
}
