/*
 * Advances and formats the in-game clock, which is kept as milliseconds in the system setting's
 * time field. A dungeon turn adds one minute and a rest adds ten; sleep jumps to the next 06:00 or
 * 18:00. passSleep and getTimeString share one static Calendar and reset it from time before each
 * use.
 */
package jp.valsadex.app.dungeondiary;

import android.text.format.DateFormat;

import java.util.Calendar;

public class TimeManager {
	
	static Calendar calendar = Calendar.getInstance();
	
	/**
	 * システム時刻を更新.
	 * @param minutes
	 */
	static void plusSystemTime(int minutes){
		G.girl.getSystemSetting().time += minutes;
	}
	
	/** ターンごとの経過時間（分） */
	static final int DUNGEON_TURN_MINUTE = 1;
	/** 休息時の経過時間（分） */
	static final int DUNGEON_REST_MINUTE = 10;
	
	/** ターン経過加算 */
	static void passDungeonTurn(){
		plusSystemTime(getLongMinutes(DUNGEON_TURN_MINUTE));
	}
	/** 休息経過加算 */
	static void passDungeonRest(){
		plusSystemTime(getLongMinutes(DUNGEON_REST_MINUTE));
	}
	
	/** 睡眠時間経過加算 */
	static void passSleep(){
		Calendar c = calendar;
		c.setTimeInMillis(G.girl.getSystemSetting().time);
		// Any AM time moves to 18:00 the same day, and any PM time to 06:00 the next day. For
		// example, 09:15 becomes 18:00 and 20:30 becomes 06:00 tomorrow.
		if(c.get(Calendar.AM_PM) == Calendar.AM){
			c.set(Calendar.HOUR_OF_DAY, 18);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		else {
			c.add(Calendar.DATE, 1);
			c.set(Calendar.HOUR_OF_DAY, 6);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		G.girl.getSystemSetting().time = c.getTimeInMillis();
	}
	
	/** システム時間の文字列を取得 */
	static String getTimeString(){
		Calendar c = calendar;
		c.setTimeInMillis(G.girl.getSystemSetting().time);
		// デフォルトの文字列だと表示がおかしいのでformatを与える
		return DateFormat.format("yyyy/MM/dd E kk:mm", c).toString();
	}
	
	static final int LONG_MINUTE = 60 * 1000;
	static int getLongMinutes(int num){
		// Converts minutes to milliseconds; for example, 10 gives 600000.
		return num * LONG_MINUTE;
	}


}
