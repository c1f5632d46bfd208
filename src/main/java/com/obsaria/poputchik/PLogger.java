package com.obsaria.poputchik;

import android.util.Log;

/**
 * Класс-обертка для логгирования сообщений и ошибок приложения
 * 
 */
public class PLogger {	
	private static final String LOGGING_TAG = "poputchik3";

	public static final String TAG_PREFS = "prefs";
	public static final String TAG_SESSION = "session";
	
	/**
	 * Longest piece passed to a single Log.i call.
	 */
	private static final int SLICE_SIZE = 1024;

	/**
	 * Лог объекта (вывод сейчас отключен)
	 * 
	 * @param tag - тег вывода
	 * @param exception - объект для логирования
	 */
	public static void log(String tag, Object exception) {		
	}
	
	/**
	 * Лог ошибки БЕЗ тега
	 * 
	 * @param exception - ошибка
	 */
	public static void log(Object exception) {
		// Passes a null tag.
		log(null, exception);
	}	
	
	/**
	 * Печатает длинную строку в несколько этапов
	 *
	 * @param tag - тег вывода
	 * @param strException - строка для логирования
	 */
	private static void splitAndLog(String tag, String strException) {
		int offset = 0;
		while (true) {
			// The last slice may be shorter: 2500 chars log as 1024, 1024 and 452. An empty string
			// logs nothing.
			int size = Math.min(strException.length() - offset, SLICE_SIZE);
			if (size <= 0)
				break;
			Log.i(LOGGING_TAG + tag, strException.substring(offset, offset + size));
			offset += size;
		} 

	}
}
