/*
 * Decodes an image stored under the assets folder "allpack" into a Bitmap; an open failure is
 * printed and not rethrown.
 */
package app.grammar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapLoader {
	public static Bitmap loadBitmap(Context context, String uri) {
		InputStream stream = null;
		try {
			stream = context.getAssets().open("allpack/" + uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return BitmapFactory.decodeStream(stream);
	}
}
