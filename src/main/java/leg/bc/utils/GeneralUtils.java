package leg.bc.utils;

import android.app.ActivityManager;
import android.content.Context;

import bc.leg.R;

import java.util.List;

/**
 *  Các hàm kiểm tra chung cho ứng dụng
 *
 */
public class GeneralUtils {
	private GeneralUtils(){}
	
	public static String sDEVICE_LOCALE;
	
	
	/**
	 * Ứng dụng có đang chạy phía nền hay không
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Since Android 5.0 the task list holds only the app's own tasks, so the importance of the
	    // app's process tells instead. No entry for it counts as foreground and returns false.
	    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
	    if (processes != null) {
	        for (ActivityManager.RunningAppProcessInfo process : processes) {
	            if (process.processName.equals(context.getPackageName())) {
	                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	            }
	        }
	    }
	    return false;
	}
	
	/**
	 * Đổi tên của mỗi pack theo ngôn ngữ của ứng dụng.
	 */
	public static String setNamePackByLang(Context context, String namePack) {
		// Only the first matching prefix is translated, but replace swaps every occurrence of it.
		// Any suffix is kept, so "Beginner Pack 2" becomes the localized name plus " 2". Names
		// matching no prefix are returned unchanged.
		if (namePack.startsWith("Free Elementary Pack")) {
			namePack = namePack.replace("Free Elementary Pack", context.getString(R.string.FREE_ELEMENTARY_PACK));
		}else if (namePack.startsWith("Free Advanced Pack")) {
			namePack = namePack.replace("Free Advanced Pack", context.getString(R.string.FREE_ADVANCED_PACK));
		}else if (namePack.startsWith("Free Intermediate Pack")) {
			namePack = namePack.replace("Free Intermediate Pack", context.getString(R.string.FREE_INTERMEDIATE_PACK));
		}else if (namePack.startsWith("Beginner Pack")) {
			namePack = namePack.replace("Beginner Pack", context.getString(R.string.BEGINNER_PACK));
		}else if (namePack.startsWith("Elementary Pack")) {
			namePack = namePack.replace("Elementary Pack", context.getString(R.string.ELEMENTARY_PACK));
		}else if (namePack.startsWith("Advanced Pack")) {
			namePack = namePack.replace("Advanced Pack", context.getString(R.string.ADVANCE_PACK));
		}else if (namePack.startsWith("Intermediate Pack")) {
			namePack = namePack.replace("Intermediate Pack", context.getString(R.string.INTERMEDIATE_PACK));
		}
		return namePack;
	}
}
