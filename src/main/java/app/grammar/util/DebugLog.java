/*
 * Writes verbose log lines only while a debugger is attached.
 */
package app.grammar.util;

import android.os.Debug;
import android.util.Log;

public class DebugLog {
	public static void log(String tag, String message) {
		if(Debug.isDebuggerConnected()) {
			Log.v(tag, message);
		}
	}
}
