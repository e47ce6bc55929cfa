package leg.bc.utils;

import android.content.Context;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;

import leg.bc.learnenglishgrammar.SettingActivity;

/**
 *  Lưu trữ các thuộc tính mà ứng dụng cần lưu
 *
 */
public class SettingUtils {
	
	private SettingUtils() {
		
	}
	
	private final static String TAG_SETTING_WHOLE = "TAG_SETTING_WHOLE";
	private final static String TAG_SETTING_INCORRECT_ANSWER = "TAG_SETTING_INCORRECT_ANSWER";
	private final static String TAG_REMEMBER_SETTING = "TAG_REMEMBER_SETTING";
	private final static String TAG_PLAY_SOUND = "TAG_PLAY_SOUND";
	private final static String TAG_SETTING_INDEX_LOCALE = "TAG_SETTING_INDEX_LOCALE";
	
	
	/**
	 * Lấy thuộc tính xác định reset tất cả câu trả lời
	 */
	public static boolean isResetWholeAnswer(final Context context) {
		return SharePrefs.getPreferenceBoolean(context, TAG_SETTING_WHOLE, false);
	}
	
	/**
	 *  Lấy thuộc tính xác định reset các câu trả lời sai
	 */
	public static boolean isResetWrongAnswer(final Context context) {
		return SharePrefs.getPreferenceBoolean(context, TAG_SETTING_INCORRECT_ANSWER, false);
	}

	/**
	 * Lưu kiểu reset: tất cả câu trả lời hoặc chỉ các câu trả lời sai
	 */
	public static void setResetAnswer(final Context context, final boolean reset) {
		// Keeps the two flags exclusive: after any call exactly one of them is true.
		if (reset){
			/*
			 *  Reset tất cả các câu trả lời
			 */
			SharePrefs.setPreference(context, TAG_SETTING_WHOLE, reset);
			SharePrefs.setPreference(context, TAG_SETTING_INCORRECT_ANSWER, false);
		}else {
			/*
			 *  Reset các câu trả lời sai
			 */
			SharePrefs.setPreference(context, TAG_SETTING_WHOLE, false);
			SharePrefs.setPreference(context, TAG_SETTING_INCORRECT_ANSWER, true);
		}
	}
	
	public static void setRememberResetAnswer(final Context context, final boolean remember) {
		SharePrefs.setPreference(context, TAG_REMEMBER_SETTING, remember);
	}
	
	public static boolean getRememberAnswer(final Context context) {
		return SharePrefs.getPreferenceBoolean(context, TAG_REMEMBER_SETTING, false);
	}
	
	public static void setPlaySound(final Context context, final boolean isPlaySound) {
		SharePrefs.setPreference(context, TAG_PLAY_SOUND, isPlaySound);
	}
	public static boolean getPlaySound(final Context context) {
		// Sound stays on until the user saves otherwise.
		return SharePrefs.getPreferenceBoolean(context, TAG_PLAY_SOUND, true);
	}
	
	/**
	 * Lưu ID ngôn ngữ được chọn để sử dụng cho việc trợ giúp(dịch)
	 */
	public static void setSelectLocaleHelp (SettingActivity activity, int id) {
		SharePrefs.setPreference(activity.getApplicationContext(), 
				TAG_SETTING_INDEX_LOCALE, id);
	}
	
	/**
	 * Lấy ID ngôn ngữ được cho là sử dụng cho việc trợ giúp(dịch)
	 * @param context
	 * @return id ngôn ngữ của ứng dụng cần sử dụng  
	 */
	public static int getSelectLocaleHelp(final Context context) {
		// -1 means no language was ever saved. The device-based default chosen below is returned
		// but not stored, so it follows later locale changes.
		int id = SharePrefs.getPreferenceInt(context, TAG_SETTING_INDEX_LOCALE, -1);
		
		
		/*
		 * Xác định id mặc định của ứng dụng dựa vào locale của thiết bị
		 * 
		 * 3 ngôn ngữ được trợ giúp: 
		 * En: index 2, 
		 * ja: index 4
		 * es: index 5
		 */
		if (id == -1) {
			Locale locale = Locale.getDefault();
			String mSDeviceLocale = locale.getLanguage();
			if ("ja".equalsIgnoreCase(mSDeviceLocale)) {
				id = 4;
			} else if ("es".equalsIgnoreCase(mSDeviceLocale)) {
				id = 5;
			} else {
				// Đối với các ngôn ngữ khác đều là English
				id = 2;
				
			}
		} else {
			// The key exists here, so the stored id is returned and the default 2 is not used.
			id = SharePrefs.getPreferenceInt(context, TAG_SETTING_INDEX_LOCALE, 2);
		}
		return id;
	}
	
	/**
	 * Lấy giá trị của key trong file ngôn ngữ trợ giúp phù hợp với id
	 * @param context 
	 * @param key
	 * @return giá trị của key, null nếu không có
	 */
	public static String getProperties(final Context context, String key) {
		
		// English is the fallback for every id except 4 and 5.
		String fileName="buy/Localizable_en.strings";
		
		int id = getSelectLocaleHelp(context);
		
		if (id == 4) {
			fileName= "buy/Localizable_ja.strings";
		} else if (id == 5) {
			fileName= "buy/Localizable_es.strings";
		}
		
		String ss = CreateItemPack.ReadFromAssets(fileName, context);
		
		// Stays empty if the asset text is null or loading fails. getProperty gives null when the
		// key is missing.
		String value = "";
		
		if (null != ss) {
			Properties props = new Properties();
			try {
				StringReader stringReader = new StringReader(ss);
				// Properties.load reads key=value or key:value lines with backslash escapes.
				props.load(stringReader);
				value = props.getProperty(key);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
}
