/*
 * Static helpers shared across the app: two random sources (one free-running, one reseedable
 * through setRandomSeed for repeatable rolls), debug logging and debug toasts gated by log_flag,
 * midnight-based date arithmetic and yyyy/MM/dd formatting, outlined text drawing, a moon-age
 * formula, custom-layout toasts, typed SharedPreferences save and load, locale checks and integer
 * clamping. The toast helpers funnel into showToastString or the four-argument showToastChara. The
 * resource-array variants pick their text through getRandomText, which draws from getRandNext.
 * Each preference save commits synchronously before returning.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Lib {
	/**
	 * Defaults to false, so every Log helper and showDebugToast does nothing until it is set true;
	 * isDebugLog exposes it.
	 */
	private static boolean log_flag;

	/**
	 * Free-running source behind getRandNext, getRandNextBoolean, the colour helpers and
	 * isRandomPercent; it is never reseeded in this class.
	 */
	private static Random rand = new Random( System.currentTimeMillis());

	// 特定の種に従う乱数
	static Random rand_seed = new Random(System.currentTimeMillis());
	public static boolean isDebugLog()
	{
		return log_flag;
	}

	/**
	 * Reseeding makes the following isSRandomPercent results repeat exactly for the same seed
	 * value, independent of rand.
	 */
	static void setRandomSeed( long hmsd_pos ){
		rand_seed.setSeed( hmsd_pos );
	}
	/**
	 * 乱数を取得（0以上、max未満）
	 *
	 * @param max
	 * @return
	 */
	public static int getRandNext(int max) {
		// Random.nextInt rejects a bound of 0, so zero is answered with 0 directly; a negative max
		// still throws IllegalArgumentException.
		if (max == 0) {
			return 0;
		}
		return rand.nextInt(max);
	}

	public static boolean getRandNextBoolean() {
		return rand.nextBoolean();
	}

	static int getRandomColor()
	{
		// Packs three random 0–255 channels as red*65536 + green*256 + blue, then subtracting
		// 16777216 (0x1000000) turns the top byte into 0xFF for an opaque colour; e.g. 1, 2, 3
		// gives 65536+512+3-16777216 = -16711165, which is 0xFF010203.
		return getRandNext( 256 ) * 65536 + getRandNext( 256 ) * 256 + getRandNext( 256 ) * 1 - 16777216;
	}

	static int getRandomColorARGB()
	{
		// The alpha byte is a random 0–255 shifted into the top byte and OR-ed with the sign bit,
		// so alpha always lies in 128–255 (a random 5 gives 0x85); the RGB sum stays below
		// 0x1000000 and cannot carry into it.
		return getRandNext( 256 ) * 65536 + getRandNext( 256 ) * 256 + getRandNext( 256 ) * 1 + ( getRandNext( 256 ) * 16777216 | -2147483648 );
	}

	public static void Logc( Object obj, String str)
	{
		if( log_flag )
		{
			// Tags the message with the caller's runtime class name, so obj must not be null while
			// logging is on.
			Log.d( obj.getClass().getName() , str );
		}
	}
	public static void Logd(String tag, String str)
	{
		if( log_flag )
		{
			Log.d( tag , str );
		}
	}
	public static void Logd(String tag, String str, int data)
	{
		if( log_flag )
		{
			// Appends the value after ": ", e.g. str "hp" and data 12 log "hp: 12"; the long and
			// float overloads format the same way.
			Log.d( tag , str + ": " + String.valueOf( data ) );
		}
	}
	public static void Logd(String tag, String str, long data)
	{
		if( log_flag )
		{
			Log.d( tag , str + ": " + String.valueOf( data ) );
		}
	}
	public static void Logd(String tag, String str, float data)
	{
		if( log_flag )
		{
			Log.d( tag , str + ": " + String.valueOf( data ) );
		}
	}

	/**
	 * 現在時刻をミリ秒で取得
	 */
	public static long getCurrentTime(){
		// Same value as System.currentTimeMillis at the moment of the call.
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();
	}

	static void LogdCalendar(String tag, Calendar cal )
	{
		if( log_flag )
		{
			Log.d( tag , getCalendarString(cal));
		}
	}

	static void LogdCalendar(String tag, long temp_time ){
		if(log_flag){
			Calendar cal = Calendar.getInstance();
			// Kept inside the log_flag check so the Calendar is built only when it will be logged.
			cal.setTimeInMillis(temp_time);
			LogdCalendar( tag, cal );
		}
	}

	static final long day_of_millisecond = 24 * 60 * 60 * 1000;

	/**
	 * 現在と指定した日付の差分日数を返す
	 * 指定日が今日より前か後かは判断できない
	 * @param _time
	 * @return
	 */
	static long countDateToToday(long _time ){
		// The gap is measured from today's local midnight, not from the current time.
		long today = getTodayTimeLong();

		// Ordering the two values into max and min makes the difference non-negative, which is why
		// the direction of the gap is lost.
		long max=today;
		long min=_time;
		if(today<_time){
			max = _time;
			min = today;
		}
		long diff = max - min;
		// Integer division truncates partial days; e.g. a time 36 hours before today's midnight
		// gives 129600000 / 86400000 = 1.
		diff /= day_of_millisecond;//day.
		return diff;
	}

	static String getCalendarString(long temp_time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(temp_time);
		return getCalendarString( cal );
	}
	static String getCalendarString(Calendar cal) {
		// Calendarクラスで日付を取得
		String strCal = "";

		// Four-digit year, two-digit month and two-digit day, zero-padded and separated by
		// slashes, taken from the calendar's own fields.
		strCal  = DateFormat.format( "yyyy/MM/dd"  , cal ).toString();

		return strCal;
	}

	/**
	 * 現在の今日の０時０分０秒のオブジェクトを取得する。
	 * @return
	 */
	static Calendar getToday0oclockCalendar(){
		Calendar cal = Calendar.getInstance();
		// HOUR_OF_DAY (0–23) is set rather than HOUR, so afternoon calls still land on midnight of
		// the same day.
		cal.set( Calendar.HOUR_OF_DAY, 0);
		cal.set( Calendar.MINUTE, 0);
		cal.set( Calendar.SECOND, 0);
		// Clearing milliseconds too makes every call on the same day return an identical value,
		// which keeps countDateToToday and getMoonPhaseInToday stable within a day.
		cal.set( Calendar.MILLISECOND, 0 );
		return cal;
	}

	/**
	 * 現在の今日の０時０分０秒の時刻を取得する。
	 * @return
	 */
	static long getTodayTimeLong(){
		Calendar cal = getToday0oclockCalendar();
		return cal.getTimeInMillis();
	}

	static String dateFormat(Date date, int format) {
		String retStr = "";
		retStr = DateFormat.format("yyyy/MM/dd", date).toString();
		return retStr;
	}

	/**
	 * int型の配列を合成する。
	 * @param a
	 * @param b
	 * @return
	 */
	static int[] addIntArray(int[] a, int[] b) {
		// The result holds all of a followed by all of b; either array may be empty but neither
		// may be null.
		int[] c = new int[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/**
	 * 縁どりフォントで描画
	 * @param c
	 * @param str
	 * @param x
	 * @param y
	 * @param paint
	 * @param font_color
	 * @param edge_color
	 */
	static void paintEdgeFont(Canvas c,String str,int x,int y,Paint paint,int font_color,int edge_color){
		// The caller's paint colour is saved so the shared Paint is handed back unchanged after
		// drawing.
		int backfill_color = paint.getColor();

		paint.setColor( edge_color );

		// Draws the text nine times, at every offset of -1, 0 and +1 pixel on both axes, in the
		// edge colour, producing a one-pixel outline.
		for(int temp_x=-1;temp_x<2;temp_x++){
			for(int temp_y=-1;temp_y<2;temp_y++){
				c.drawText( str , (x+temp_x), (y+temp_y) , paint);
			}
		}

		paint.setColor(font_color);
		// Drawn last so the fill sits on top of the outline copies.
		c.drawText( str , x, y, paint);

		paint.setColor( backfill_color );
	}

	/**
	 * Per-month offsets indexed by Calendar.MONTH (0 for January to 11 for December) and added
	 * into the getMoonPhase sum.
	 */
	private static final int[] magicMonth = { 0, 2, 0, 2, 2, 4, 5, 6, 7, 8, 9, 10 };
	/**
	 * 今日の月齢を取得
	 * @return
	 */
	public static int getMoonPhaseInToday(){
		// Uses today's midnight, so the result is the same for every call within one local day.
		long c = getTodayTimeLong();
		return getMoonPhase( c );
	}

	public static int getMoonPhase( long c ){
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis( c );
		int year = today.get( Calendar.YEAR );
		int day = today.get( Calendar.DAY_OF_MONTH );

		int month = today.get( Calendar.MONTH );


		// The year term is the remainder of (year - 11) by 19 times 11; the month offset and day
		// of month are added and the sum is reduced modulo 30, so for years from 11 on the value
		// lies in 0–29; e.g. a remainder of 3, offset 4 and day 20 give (33 + 4 + 20) % 30 = 27.
		int ans = ( (( (year)-11 )%19)*11+(magicMonth[month])+day)%30;
		return ans;
	}

	/**
	 * デバッグ版のトースト表示
	 */

	public static void showDebugToast(Context context, CharSequence text ){
		// Defaults to the long duration.
		showDebugToast(context, text, Toast.LENGTH_LONG );
	}

	public static void showDebugToast(Context context, CharSequence text, int mode ){
		if( log_flag ){
			// Shown only while log_flag is true; text must not be null because toString is called
			// on it.
			showToastString( context, text.toString(), mode );
		}
	}


	/**
	 * 文字列を数値に変換する。
	 * 数値に変換できなければ0を返す。
	 * @param str
	 * @return
	 */
	public static int strToInt(String str){
		int ret=0;
		if( str == null ){
			return ret;
		}
		// Null and empty strings short-circuit to 0 without entering the parse.
		if( str.length()== 0 ){
			return ret;
		}
		try{
			// Text such as "12a", a blank or a value outside the int range throws
			// NumberFormatException and leaves ret at 0, so a failed parse cannot be told apart
			// from a real "0".
			ret = Integer.valueOf(str);
		}catch(NumberFormatException e){
			//ignore.
		}
		return ret;
	}

	/**
	 * ファイルに複写する。
	 * @param src
	 * @param dest
	 * @return
	 */
	public static boolean copyFile(String src, String dest) {
		// Stays true unless an exception is caught while opening or copying; a missing source or
		// an unwritable destination yields false.
		boolean ans = true;
		FileChannel fcin = null;
		FileChannel fcout = null;
		try {
			// 入力ファイルおよび出力ファイル
			File inFile = new File(src);
			File outFile = new File(dest);
			// 入力ファイルおよび出力ファイルのFileChannel
			fcin = new FileInputStream(inFile).getChannel();
			// FileOutputStream truncates an existing destination file before the copy.
			fcout = new FileOutputStream(outFile).getChannel();
			// ファイル複写
			fcin.transferTo(0, fcin.size(), fcout);
		} catch (IOException e) {
			//  エラー処理
			ans = false;
		} catch (Exception e) {
			// エラー処理
			ans = false;
		} finally {
			// Closing in finally releases a channel that was opened before a later step failed.
			try {
				if (fcin != null)
					fcin.close();
				if (fcout != null)
					fcout.close();
			} catch (IOException e) {
				//ignore.
			}
		}
		return ans;
	}

	/**
	 * resource に登録した文字列の配列から、任意に識別子で指定し取得する。
	 * @param context
	 * @param array_id
	 * @param index
	 * @return
	 */
	public static String getArrayText(Context context, int array_id, int index){
		// index must lie within the array; no bounds check is done here.
		return context.getResources().getStringArray( array_id )[index];
	}

	/**
	 * resource に登録した文字列の配列からランダムに取得する。
	 * @param context
	 * @param array_id
	 * @return
	 */
	public static String getRandomText(Context context,int array_id){
		String [] tmp = context.getResources().getStringArray(array_id);
		if( tmp == null ){
			return "";
		}
		// getRandNext(tmp.length) yields 0 to length-1, so every entry is equally likely.
		return tmp[ Lib.getRandNext( tmp.length ) ];
	}

	/**
	 * ランダムで指定した割合の確率を発生させます。
	 * @param compareNum 0 以上 100 未満の数字
	 * @return 当たりくじがでたなら true
	 */
	public static boolean isRandomPercent( int compareNum ){
		// 0 から 99
		int tgt_num = Lib.getRandNext( 100 );
		// Strict comparison against a draw of 0–99 gives exactly compareNum percent: 30 hits on
		// draws 0–29, 30 of 100; 0 never hits and 100 or more always hits.
		if( compareNum > tgt_num ){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 特定の種からランダムで指定した割合の確率を発生させます。
	 * @param compareNum 0 以上 100 未満の数字
	 * @return 当たりくじがでたなら true
	 */
	public static boolean isSRandomPercent( int compareNum ){
		// 0 から 99
		int tgt_num = rand_seed.nextInt( 100 );
		// Same rule as isRandomPercent but drawn from rand_seed, so the outcome sequence follows
		// the last setRandomSeed call.
		if( compareNum > tgt_num ){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 　トーストを発動します。
	 * @param context 呼び出しもとのアクティビティ
	 * @param array_id 文字列の配列が置かれたID
	 * @param arg0 String.format で使用される入れ込み文字列
	 */
	public static void showToastFormatArrayString(Context context,int array_id, String arg0){
		// The randomly picked array entry serves as the format string and arg0 fills its
		// placeholder, shown with the short duration.
		showToastString( context ,String.format(  Lib.getRandomText( context, array_id ) , arg0) ,Toast.LENGTH_SHORT );
	}

	/**
		 *　トーストを発動します。
		 * @param context 呼び出しもとのアクティビティ
		 * @param string_id 挿入する文字列が入った String 文字列
		 * @param arg0 String.format で使用される入れ込み文字列
		 */
		public static void showToastFormatString(Context context,int string_id, String arg0, int length){
			// The resource text becomes the format string; converting it to a plain String drops
			// any styling spans.
			showToastString( context ,String.format( context.getResources().getText( string_id ).toString(), arg0 ) , length );
		}

	public static void showToastFormatString(Context context,int string_id, String arg0 ){
		showToastFormatString(context, string_id,arg0, Toast.LENGTH_SHORT);
	}


	public static void showToastRamdomString(Context context,int array_id){
		// Short toast with a random entry from the array, without formatting.
		showToastString(context,Lib.getRandomText(context, array_id),Toast.LENGTH_SHORT);
	}

	public static void showToastString(Context _context, String string, int length ){
		// Inflates the simple toast layout without a parent, then puts the message into its
		// textViewMessage view.
		LayoutInflater inflater = (LayoutInflater)_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View root = inflater.inflate( R.layout.toast_simple, null );
		TextView stv = ( TextView )root.findViewById( R.id.textViewMessage );
		stv.setText( string );
		// custom toast
		Toast toast01 = new Toast( _context );
		toast01.setView( root );
		// length goes straight to Toast.setDuration, so callers pass Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast01.setDuration( length );
		toast01.show();
	}
	public static void showToastString(Context _context, String string ) {
		showToastString( _context, string, Toast.LENGTH_SHORT );
	}

	public static void showToastString( Context _context, int stringId, int length ){
		// Resolves the string resource first and reuses the String path.
		showToastString( _context, _context.getString( stringId ), length );
	}

	public static void showToastString( Context _context, int stringId ){
		showToastString( _context, stringId, Toast.LENGTH_SHORT );
	}


	/**
	 * トーストの表示
	 * @param _context 呼び出しもとのアクティビティ
	 * @param resource_id 任意のイメージ
	 * @param view_string 被せしたい文字列
	 */
	public static void showToastChara(Activity _context,int resource_id, String view_string, int length ){
		LayoutInflater inflater = _context.getLayoutInflater();
		// The character layout holds an image in imageViewPicture and the message in
		// textViewMessage, and the toast is centred vertically.
		View root = inflater.inflate( R.layout.toast_chara, null );

		ImageView piv = ( ImageView )root.findViewById( R.id.imageViewPicture );
		piv.setImageResource( resource_id );

		TextView stv = ( TextView )root.findViewById( R.id.textViewMessage );
		stv.setText( view_string );

		// custom toast
		Toast toast01 = new Toast( _context );
		toast01.setView( root );
		toast01.setDuration( length );

		// 位置は真ん中へ
		toast01.setGravity( Gravity.CENTER_VERTICAL, 0, 0 );
		toast01.show();
	}


	public static void showToastChara(Activity _context,int resource_id, String view_string ) {
		// Long duration default.
		showToastChara( _context, resource_id, view_string,Toast.LENGTH_LONG );
	}

	public static void showToastChara(Activity _context,int resource_id, int string_resource_id ){
		showToastChara( _context, resource_id, string_resource_id, Toast.LENGTH_LONG );
	}

	/**
	 * トーストの表示
	 * @param _context
	 * @param resource_id
	 * @param string_resource_id
	 */
	public static void showToastChara(Activity _context,int resource_id, int string_resource_id, int length ){
		// string_resource_id names a string array, not a single string; one entry is picked at
		// random.
		String view_string = Lib.getRandomText( _context , string_resource_id );
		showToastChara( _context, resource_id, view_string, length );
	}

	/**
	 * セルフデータの保存。
	 * @param _context
	 * @param key
	 * @param val
	 */
	public static void saveData(Context _context, String key, String val){
		// Goes through the application context rather than the caller's, and commit writes
		// synchronously; its success result is not checked.
		SharedPreferences.Editor editor =  DataStore.getDefaultSharedPreferences( _context.getApplicationContext() ).edit();
		editor.putString(key, val );
		editor.commit();
	}

	/**
	 * セルフデータの読出し。
	 * @param _context
	 * @param key
	 * @param default_val
	 * @return
	 */
	public static String loadData(Context _context, String key, String default_val){
		SharedPreferences save = DataStore.getDefaultSharedPreferences( _context.getApplicationContext() );
		// Returns default_val when the key is absent; a key stored with another type makes
		// SharedPreferences.getString throw ClassCastException.
		return save.getString( key  ,  default_val  );
	}

	public static void saveIntData(Context _context, String key, int val){
		SharedPreferences.Editor editor =  DataStore.getDefaultSharedPreferences( _context.getApplicationContext() ).edit();
		editor.putInt(key, val );
		editor.commit();
	}
	/**
	 * セルフデータの読出し。
	 * @param _context
	 * @param key
	 * @param default_val
	 * @return
	 */
	public static int loadIntData(Context _context, String key, int default_val){
		SharedPreferences save = DataStore.getDefaultSharedPreferences( _context.getApplicationContext() );
		return save.getInt( key  ,  default_val  );
	}

	/**
	 * セルフデータの保存。
	 * @param _context
	 * @param key
	 * @param val
	 */
	public static void saveBooleanData(Context _context, String key, boolean val){
		SharedPreferences.Editor editor =  DataStore.getDefaultSharedPreferences( _context.getApplicationContext() ).edit();
		editor.putBoolean(key, val );
		editor.commit();
	}

	/**
	 * セルフデータの読出し。
	 * @param _context
	 * @param key
	 * @param default_val
	 * @return
	 */
	public static boolean loadBooleanData(Context _context, String key, boolean default_val){
		SharedPreferences save = DataStore.getDefaultSharedPreferences( _context.getApplicationContext() );
		return save.getBoolean( key  ,  default_val  );
	}

	/**
	 * セルフデータの保存。
	 * @param _context
	 * @param key
	 * @param val
	 */
	public static void saveLongData(Context _context, String key, long val){
		SharedPreferences.Editor editor =  DataStore.getDefaultSharedPreferences( _context.getApplicationContext() ).edit();
		editor.putLong(key, val );
		editor.commit();
	}

	/**
	 * セルフデータの読出し。
	 * @param _context
	 * @param key
	 * @param default_val
	 * @return
	 */
	public static long loadLongData(Context _context, String key, long default_val){
		SharedPreferences save = DataStore.getDefaultSharedPreferences( _context.getApplicationContext() );
		return save.getLong( key  ,  default_val  );
	}

	public static boolean isExistData(Context _context, String key){
		SharedPreferences save = DataStore.getDefaultSharedPreferences( _context.getApplicationContext() );
		// True once any save helper has stored the key, whatever its type, so a stored default
		// value can be told apart from a missing one.
		return save.contains( key  );
	}


	/**
	 * 現在日本語ロケール状態か
	 * @return true 日本語
	 */
	public static boolean isLocaleJP(){
		Locale l = Locale.getDefault();
		String languageCode = l.getLanguage();
		// Compares only the language, so Japanese with any region counts.
		return (languageCode.compareTo("ja")==0);
	}

	/**
	 * 現在スウェーデン語ロケールか
	 * @return true スウェーデン語
	 */
	public static boolean isLocaleSV(){
		Locale l = Locale.getDefault();
		String languageCode = l.getLanguage();
		return (languageCode.compareTo("sv")==0);
	}
	/**
	 * 現在韓国語ロケールか
	 * @return true 韓国語
	 */
	public static boolean isLocaleKO(){
		Locale l = Locale.getDefault();
		String languageCode = l.getLanguage();
		return (languageCode.compareTo("ko")==0);
	}


	/**
	 * 現在イギリスロケールか
	 * @return true イギリス英語
	 */
	public static boolean isLocaleEnBr(){
		Locale l = Locale.getDefault();
		String languageCode = l.getLanguage();
		String countryCode  = l.getCountry();
		// Needs both language "en" and country "GB"; English with any other country returns false.
		return ( (languageCode.compareTo("en")==0) && (countryCode.compareTo("GB")==0) );
	}

	public static int getMinZero(int val){
		// Negative values become 0; zero and positive values pass through.
		return Math.max(val, 0);
	}

	/**
	 * 値の安全化。範囲の最大値以下、最小値以上のみの値。
	 * @param pattern
	 * @param min
	 * @param max
	 * @return
	 */
	static int getSafeRange(int pattern,int min,int max){
		// 最小値は下回るな
		pattern = Math.max(pattern, min);
		// 最大値は超えるな
		pattern = Math.min(pattern, max);

		// The lower bound is applied first and the upper second, so when min exceeds max the
		// result is always max; e.g. 150 with 0..100 gives 100, and 5 with 10..3 gives 3.
		return pattern;
	}

	/**
	 * x が min 以上 max 以下か
	 * @param x
	 * @param min
	 * @param max
	 * @return
	 */
	static boolean isRange(int x,int min, int max){
		// Both bounds are inclusive; false for every x when min > max.
		if(  (min<=x) && (x<=max) ){
			return true;
		}else{
			return false;
		}
	}
}
