/*
 * Holds the app's process-wide static state: the current quest outcome, the shared game objects
 * that Init builds, and the notification preferences stored through Lib. Init must run before any
 * of the static game fields are read. It fills them only while girl is still null, so later calls
 * do nothing. The objects are built while holding the public lock widget_sync_object.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class G {
	public static Object widget_sync_object = new Object();

	/**
	 * NONE means no outcome has been recorded; isQuestFinished treats every other value as
	 * finished.
	 */
	enum QUEST_STATE {
		NONE,
		DEAD_END,
		SUCCESS,
		FAILED,
		MAX,
	}

	private static QUEST_STATE quest_state = QUEST_STATE.NONE;
	public static void setQuestState(QUEST_STATE state) { quest_state = state; }
	public static boolean isQuestFinished() { return (quest_state != QUEST_STATE.NONE); }
	public static QUEST_STATE getQuestState() { return quest_state; }

	static Context context;
	static Girl girl;  /* シングルトン */
	public static Log  log;
	static DungeonData dungeonData;
	static Monster monster;
	static Item item;
	static LevelManager levelManager;
	static RuleChoice ruleChoice;
	static RuleCustomSet ruleCustomSet;
	static Battle battle;
	static Quest quest;
	static AutoSetting autoSetting;

	/*---------------------------*/
	static void Init(Context c) {
		if (girl == null) {
			// Keeping the application context rather than the caller's context means no Activity
			// stays referenced by these statics.
			Context ac = c.getApplicationContext();
			context = ac;
			DungeonTable.init(ac);
			synchronized(G.widget_sync_object){
				girl = new Girl(ac);
				girl.setItemUniqueId(ac);
				log = Log.load(ac);
				monster = new Monster(ac);
				item = Item.getInstance(ac);
				RuleBook.init(ac);
				RuleChoice.init(ac);
				RuleList.init(ac);
				ruleCustomSet = new RuleCustomSet(ac);
				// This must follow girl's creation, because the gold payback value is read from
				// girl's system setting.
				levelManager = new LevelManager(ac, girl.getSystemSetting().getGoldPayback());
				Magic.init(ac);
				autoSetting = new AutoSetting(ac);
			}
		}
	}

	/*-------------------------------*/
	private static final String KEY_NOTIFY_SETTING     = "notify.setting";
	private static final String KEY_NOTIFY_VIBRATION   = "notify.vibration";
	private static final String KEY_NOTIFY_SOUND       = "notify.sound";

	public static boolean isNotifySetting(Context context) {
		// A stored setting always wins; otherwise the value is derived once and saved, so later
		// calls take this branch.
		if (Lib.isExistData(context, KEY_NOTIFY_SETTING)) {
			return Lib.loadBooleanData(context, KEY_NOTIFY_SETTING, false);
		}
		/*
		 * 環境設定が保存されていない場合。
		 * 通知の振動、音声のいずれかが有効の場合に限って有効とする。
		 */
		boolean isNotify = (G.isNotifyVibration(context) || G.isNotifySound(context));
		// For example, vibration on and sound off gives true, which is saved and returned.
		G.setNotifySetting(context, isNotify);
		return isNotify;
	}

	public static void setNotifySetting(Context context, boolean f) { Lib.saveBooleanData(context, KEY_NOTIFY_SETTING, f); }

	public static boolean isNotifyVibration(Context context) { return Lib.loadBooleanData(context, KEY_NOTIFY_VIBRATION, false); }


	public static boolean isNotifySound(Context context) { return Lib.loadBooleanData(context, KEY_NOTIFY_SOUND, false); }


	public static void setNotifyVibration(Context context, boolean f) { Lib.saveBooleanData(context, KEY_NOTIFY_VIBRATION, f); }

	public static void setNotifySound(Context context, boolean f) { Lib.saveBooleanData(context, KEY_NOTIFY_SOUND, f); }

	/*-------------------------------*/

	public static String getA3() {
		String s = "QPm8";
		s += "XMa"+"9";
		s += "Wvn"+"ptC";
		s += "fvc"+"cj";
		return s;
	}

	/*-------------------------------*/
}
