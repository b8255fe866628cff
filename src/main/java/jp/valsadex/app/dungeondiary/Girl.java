/*
 * Holds the player character's CharacterStatus and a SystemSetting, and stores both in the app's
 * SharedPreferences under flat string keys. The constructor calls load, which reads every value
 * with a default. load then rebuilds the carried and chest item lists from per-slot indexed keys,
 * adds starter items on first boot, and finally recalculates derived status. save writes the same
 * keys back and commits, so load and save must stay in step key for key. The remaining methods are
 * inventory and message helpers: free-space counting, removal by item id, dropping unequipped
 * items, and unique-id assignment that saves only when something changed. Several of these helpers
 * read through G.girl rather than through this.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The most recently constructed instance is published through a static field, so getInstance
 * returns whichever Girl was built last, or null before any is built.
 */
public class Girl {

	/** システム設定群の保持 */
	private SystemSetting system = new SystemSetting();
	
	
	// ---- プリファレンスキー群
	
	private static final String KEY_HP = "hp";
	/**
	 * Each string is the exact preference key written by save and read by load. Renaming one means
	 * existing saved data is no longer found, and load silently falls back to the default.
	 */
	private static final String KEY_HP_MAX = "hp.max";
	private static final String KEY_MP = "mp";
	private static final String KEY_MP_MAX = "mp.max";
	/**
	 * The stored string for stamina differs from the constant's name. Only the string matters for
	 * persistence.
	 */
	private static final String KEY_SP = "st";
	private static final String KEY_SP_MAX = "st.max";
	private static final String KEY_NAME = "name";
	private static final String KEY_SPEED = "speed";
	private static final String KEY_LUCKY = "lucky";
	private static final String KEY_STR = "str";
	private static final String KEY_DEF = "def";
	private static final String KEY_GDR = "gdr";
	private static final String KEY_STATUS = "status";
	private static final String KEY_GOLD = "gold";
	
	/**
	 * This is the only public key in the group. In the code shown it is used only by load and
	 * save.
	 */
	public static final String KEY_SYSTEM_UNIQUE_GAME_ID = "system.unique_game_id";
	private static final String KEY_SYSTEM_TURN_SPEED = "system.turn_speed";
	private static final String KEY_SYSTEM_TIME_DATE = "system.time_date";
	private static final String KEY_SYSTEM_ITEM_UNIQUE_ID = "system.item.unique_id";
	private static final String KEY_SYSTEM_GOLD_DEPT = "system.gold.dept";
	private static final String KEY_SYSTEM_GOLD_PAYBACK = "system.gold.payback";
	private static final String KEY_SYSTEM_GOLD_PAYBACK_SLEEP = "system.gold.payback.sleep";
	private static final String KEY_SYSTEM_FLAG_EXIST_QUEST = "system.flag.quest";
	/** 前回魂の助言を受け取った時刻 */
	private static final String KEY_SYSTEM_LAST_GETTED_ADVICE = "system.time.last_getted_advice";
	
	/**
	 * load defaults this flag to true when the key is absent.
	 */
	private static final String KEY_SYSTEM_PREF_FLAG_FREE_VERSION = "flag.update.info";
	private static final String KEY_SYSTEM_LAST_UPDATE_TIME = "last.update.time";
	
	private static final String KEY_SYSTEM_COUNT_DELIVERY_MUSHROOM = "system.count.delivery.mushroom";
	private static final String KEY_SYSTEM_COUNT_DELIVERY_GRASS = "system.count.delivery.grass";
	private static final String KEY_SYSTEM_COUNT_QUEST_CLEAR = "system.count.quest.clear";
	private static final String KEY_SYSTEM_FLAG_ENDING = "system.flag.ending";
	private static final String KEY_SYSTEM_FLAG_ENDING_ITEM = "system.flag.ending.item";

	private static final String KEY_SYSTEM_COUNT_MAX_PLUS_ITEM = "system.count.max_plus_item";
	private static final String KEY_SYSTEM_COUNT_MAX_PLUS_CHEST = "system.count.max_plus_chest";

    /** アイテムが鑑定済みかどうかのリスト */
	private static final String KEY_SYSTEM_FLAG_IDENTIFY_ITEM_LIST = "system.flag.identify_item_list";
	
	/**
	 * This is the carried-item capacity; its default is DEFAULT_MAX_HAVE_ITEM.
	 */
	private static final String KEY_MAX_HAVE_ITEM = "item.maxhave";
	/** チェストに保存されているアイテム数 */
	private static final String KEY_ITEM_CHEST_SAVE_COUNT = "item.chest.count";
	private static final String KEY_ITEM_CHEST_MAX_HAVE = "item.chest.maxhave";
	/**
	 * load defaults this to -1L when absent, so callers can tell that no id has been assigned yet.
	 */
	private static final String KEY_SYSTEM_UNIQUE_ID = "user.unique.id";
	private static final String KEY_SYSTEM_FLAG_FIRST_BOOT = "system.time.flag.firstboot";
	
	/** とりあえずエラーコード用のIDをいれるリスト */
	private static final String KEY_SYSTEM_LIST_INVALID_ID = "list.invalid.id";
	
	/**
	 * Holds the number of carried-item slots. Each slot's fields live under keys built from
	 * KEY_ITEM_FORMAT.
	 */
	private static final String KEY_ITEM_SAVE_COUNT = "item.count";

	/**
	 * These suffixes fill the %s of a slot format. For example, slot 3 of carried items with
	 * KEY_ITEM_ID becomes "item.03.id".
	 */
	private static final String KEY_ITEM_ID = "id";
	private static final String KEY_ITEM_COUNT = "count";
	private static final String KEY_ITEM_CURSE = "curse";
	private static final String KEY_ITEM_EQUIP = "equip";
	/**
	 * The exact spelling is the stored key. Changing it would make every item load as unidentified
	 * (default false).
	 */
	private static final String KEY_ITEM_IDENTIFIED = "identifief";
	private static final String KEY_ITEM_PLUS = "plus";
	private static final String KEY_ITEM_COLOR = "color";
	private static final String KEY_ITEM_PLACE = "place";
	private static final String KEY_ITEM_FLOOR = "floor";
	private static final String KEY_ITEM_NAME_ID = "name_id";
	private static final String KEY_ITEM_TREASURE_ITEM_ID = "treasure_item_id";

	/** アイテムユニークIDキー */
	private static final String KEY_ITEM_UNIQUE_ID = "unique_id";
	
	
	/** お魔法少女魂ステータスずら */
	private static final String KEY_ITEM_CHARM_PARAM = "charm.param";
	private static final String KEY_ITEM_CHARM_TYPE = "charm.type";
	private static final String KEY_ITEM_CHARM_MAGIC_TYPE = "charm.magic_type";
	private static final String KEY_ITEM_CHARM_STATUS_PLUS = "charm.status.plus";
	private static final String KEY_ITEM_CHARM_COUNT= "charm.count";
	private static final String KEY_ITEM_CHARM_PERCENT = "charm.percent";
	private static final String KEY_ITEM_CHARM_NAME = "charm.name";

	/**
	 * An item with no stored color key loads with this value.
	 */
	private static final int DEFAULT_ITEM_COLOR = -1;

	// ---- ここまでプリファレンスキー
	
	
	/** 自動的に保存するインスタンスに値を入れる */
	private CharacterStatus status = new CharacterStatus();

	public SystemSetting getSystemSetting(){
		return system;
	}

	// デフォルトステータスこまけえなあ・・・

	public static final int DEFAULT_HP_MAX = 20;
	public static final int DEFAULT_MP_MAX = 0;
	public static final int DEFAULT_SP_MAX = 100;
	private static final int DEFAULT_SPD_MAX = 1;
	private static final int DEFAULT_LUK_MAX = 0;
	public static final int DEFAULT_STR_MAX = 1;
	public static final int DEFAULT_DEF_MAX = 0;
	public static final int DEFAULT_GRD_MAX = 0;
	public static final int DEFAULT_MAX_HAVE_ITEM = 10;
	private static final int DEFAULT_GOLD = 0;
	/**
	 * The trailing comment marks this value as milliseconds; it is the default for
	 * system.turn_speed.
	 */
	private static final int DEFAULT_TURN_SPEED = 50; //ms
	public static final int DEFAULT_MAX_HAVE_ITEM_CHEST = 0;
	
	/**
	 * These are defaults for system.gold_dept and system.gold_sleep_payback when their keys are
	 * absent.
	 */
	private static final int DEFAULT_GOLD_DEPT = 30000000;
	private static final int DEFAULT_GOLD_PAYBACK_SLEEP = 1000;
	
	public CharacterStatus getStatus() {
		return status;
	}

	Context context;
	/**
	 * load runs before this.context is assigned, so load must use its parameter and not the field.
	 */
	Girl(Context context){
		load(context);
		instance = this;
		this.context = context;
	}
	
	static Girl instance;
	
	static Girl getInstance() {
		return instance;
	}
	
	public String getName(){
		return status.name;
	}
	
	public boolean isCanSwim(){
		return status.isSwimming();
	}
	
	public boolean isFlying(){
		return status.isFlying();
	}
	
	public int getItemCount(){
		return status.getItem().size();
	}

	/**
	 * Each value is read with a default, so a fresh install gets a full starting character. The
	 * order matters: several defaults depend on values read just before them, and calcStatus must
	 * run last.
	 */
	void load(Context context){
		SharedPreferences pref = DataStore.getDefaultSharedPreferences(context);

		status.max_hp = pref.getInt(KEY_HP_MAX, DEFAULT_HP_MAX);
		// The default for current HP is the max just read, so a missing hp key means full health.
		// The same applies to MP and SP below.
		status.hp = pref.getInt(KEY_HP, status.max_hp);
		status.max_mp = pref.getInt(KEY_MP_MAX, DEFAULT_MP_MAX);
		status.mp = pref.getInt(KEY_MP, status.max_mp);
		status.max_sp = pref.getInt(KEY_SP_MAX, DEFAULT_SP_MAX);
		// SP's default is the calculated max, and it is computed here before calcStatus has run at
		// the end of load.
		status.sp = pref.getInt(KEY_SP, status.getMaxSpCalced());
		
		// A random default name is drawn on every load, even when a stored name exists and the
		// draw is discarded.
		String default_name = Lib.getRandomText(context,R.array.default_girl_name);
		status.name = pref.getString(KEY_NAME, default_name);
		status.speed = pref.getInt(KEY_SPEED, DEFAULT_SPD_MAX);
		status.lucky = pref.getInt(KEY_LUCKY, DEFAULT_LUK_MAX);
		status.strength = pref.getInt(KEY_STR, DEFAULT_STR_MAX);
		status.defense = pref.getInt(KEY_DEF, DEFAULT_DEF_MAX);
		status.guardrate = pref.getInt(KEY_GDR, DEFAULT_GRD_MAX);
		
		status.abnormal_status = pref.getInt(KEY_STATUS, 0);

		status.gold = pref.getInt(KEY_GOLD, DEFAULT_GOLD);
		// A negative stored gold value is replaced with 999999999 rather than kept.
		if ( status.gold < 0 ) status.gold = 999999999;
		// ゴールドのプラス・マイナスをとりあえずリセット
		status.setGoldPlus(0);
		
		status.max_have_item = pref.getInt(KEY_MAX_HAVE_ITEM, DEFAULT_MAX_HAVE_ITEM);
		
		system.turn_speed = pref.getInt(KEY_SYSTEM_TURN_SPEED, DEFAULT_TURN_SPEED);
		system.time = pref.getLong(KEY_SYSTEM_TIME_DATE, getDefaultStartDate());
		system.max_chest_item = pref.getInt(KEY_ITEM_CHEST_MAX_HAVE, DEFAULT_MAX_HAVE_ITEM_CHEST);
		
		system.gold_dept = pref.getInt(KEY_SYSTEM_GOLD_DEPT, DEFAULT_GOLD_DEPT);
		// The stored payback goes through addGoldPayback instead of a direct assignment, with 0
		// when the key is absent.
		system.addGoldPayback(context, pref.getInt(KEY_SYSTEM_GOLD_PAYBACK, 0));
		system.gold_sleep_payback = pref.getInt(KEY_SYSTEM_GOLD_PAYBACK_SLEEP, DEFAULT_GOLD_PAYBACK_SLEEP);
		
		system.isExistQuest = pref.getBoolean(KEY_SYSTEM_FLAG_EXIST_QUEST,false);
		system.last_getted_advice = pref.getLong(KEY_SYSTEM_LAST_GETTED_ADVICE, 0);
		system.count_mushroom_delivery = pref.getInt(KEY_SYSTEM_COUNT_DELIVERY_MUSHROOM, 0);
		system.count_grass_delivery = pref.getInt(KEY_SYSTEM_COUNT_DELIVERY_GRASS, 0);
		system.count_quest_clear = pref.getInt(KEY_SYSTEM_COUNT_QUEST_CLEAR, 0);

		system.flag_ending = pref.getBoolean(KEY_SYSTEM_FLAG_ENDING, false);
		system.flag_ending_item = pref.getBoolean(KEY_SYSTEM_FLAG_ENDING_ITEM, false);
		system.setItem_unique_id(pref.getLong(KEY_SYSTEM_ITEM_UNIQUE_ID, 0));
		system.count_plus_max_item = pref.getInt(KEY_SYSTEM_COUNT_MAX_PLUS_ITEM, 0);
		system.count_plus_max_chest = pref.getInt(KEY_SYSTEM_COUNT_MAX_PLUS_CHEST, 0);
		// システムをゲーム開始日時にしてみたり
		system.unique_game_id = pref.getLong(KEY_SYSTEM_UNIQUE_GAME_ID, Lib.getCurrentTime());

        // とりあえずもし鑑定済みアイテム保存キーがあったら取得したり
        String[] tmp_identifed_item_id_list = pref.getString(KEY_SYSTEM_FLAG_IDENTIFY_ITEM_LIST, "").split(",");
        int ct=0;
        for (String id_str : tmp_identifed_item_id_list) {
            // Only the exact text "1" counts as true. Any other token, including an empty one,
            // stores false at that position.
            system.flag_list_identified_item[ct++] = id_str.compareTo("1") ==0 ? true : false;
        }
	
        // Carried items and chest items share one loader and differ only in their count key and
        // slot key format.
        loadItem(context, pref, status.item , KEY_ITEM_SAVE_COUNT , KEY_ITEM_FORMAT );
		loadItem(context, pref, system.chestItem, KEY_ITEM_CHEST_SAVE_COUNT, KEY_ITEM_CHEST_FORMAT );
		system.flag_free_version = pref.getBoolean(KEY_SYSTEM_PREF_FLAG_FREE_VERSION, true);
		system.last_update_time = pref.getLong(KEY_SYSTEM_LAST_UPDATE_TIME, 0);
		system.user_unique_id = pref.getLong(KEY_SYSTEM_UNIQUE_ID, -1L);
		// This defaults to true when absent. load itself never clears it, so the starter items
		// below are added on every load until some other code sets the flag false and saves.
		system.isFirstBoot = pref.getBoolean(KEY_SYSTEM_FLAG_FIRST_BOOT, true);
		
		// システムデータのロードがここまでで終わったはずのでここでデフォルトリロード
		// 最初の初回起動ならここで全て初期化しなきゃダメね
		if ( system.isFirstBoot ) {
			// The starter kit has two items created equipped with random colors, then two
			// unequipped items. They are appended after any items loaded above.
			ItemInfo item = Item.getInstance(context).getNewItem(ItemInfo.code.T_SHIRTS.ordinal());
			item.flag_equip = true;
			item.color = Lib.getRandomColor();
			status.getItem().add(item);
			item = Item.getInstance(context).getNewItem(ItemInfo.code.SHORT_PANTS.ordinal());
			item.flag_equip = true;
			item.color = Lib.getRandomColor();
			status.getItem().add(item);
			item = Item.getInstance(context).getNewItem(ItemInfo.code.NAMEKO.ordinal());
			status.getItem().add(item);
			item = Item.getInstance(context).getNewItem(ItemInfo.code.GLASS_MARBLE.ordinal());
			status.getItem().add(item);
		}
		
        
		// Invalid ids are stored as a comma-joined string. The list is cleared first so a reload
		// does not duplicate entries.
		String tmp_str = pref.getString(KEY_SYSTEM_LIST_INVALID_ID, "" );
		String[] tmp_tmp_arr = tmp_str.split(",");
		system.list_invalid_id.clear();
		// "" is skipped explicitly because splitting it yields one empty token, which
		// Integer.valueOf would reject.
		if ( ! tmp_str.equals("") ) {
			for ( int i=0; i < tmp_tmp_arr.length; i++ ) {
				try {
					system.list_invalid_id.add(Integer.valueOf(tmp_tmp_arr[i]) );
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		
		// This runs after items are loaded, so derived stats can reflect equipped items.
		status.calcStatus();
	}

	/** アイテム保存キー群のデータフォーマット */
	private static final String KEY_ITEM_FORMAT = "item.%02d.%s";
	private static final String KEY_ITEM_CHEST_FORMAT = "item.chest.%03d.%s";
	
	/**
	 * アイテムのロード
	 */
	private void loadItem(Context context, SharedPreferences pref, ArrayList<ItemInfo> item_list, String format_save_key, String format_item_data_key) {
		
		// An absent count yields 0, so no slot keys are read.
		int item_count = pref.getInt(format_save_key, 0);
		
		Item item = Item.getInstance(context);
		
		ItemInfo tmp_object = null;
		for ( int i=0 ; i < item_count ; i++) {
			// キーデータの保存形式が0埋めなのであれば、これはそうしないとねぇ
			int item_id = pref.getInt(String.format(format_item_data_key, i, KEY_ITEM_ID), -1);
			
			// あんまりありえないがIDが存在しない場合は次へ
			if ( item_id <= 0 ) continue;
			
			// The item is created fresh from its id, then its per-instance fields are overwritten
			// with the stored values.
			tmp_object = item.getNewItem(item_id);
			tmp_object.count = pref.getInt(String.format(format_item_data_key, i, KEY_ITEM_COUNT), 0);
			tmp_object.power_plus = pref.getInt(String.format(format_item_data_key, i, KEY_ITEM_PLUS), 0);
			tmp_object.flag_curse = pref.getBoolean(String.format(format_item_data_key, i, KEY_ITEM_CURSE), false);
			tmp_object.flag_equip = pref.getBoolean(String.format(format_item_data_key, i, KEY_ITEM_EQUIP), false);
			tmp_object.flag_identified = pref.getBoolean(String.format(format_item_data_key, i, KEY_ITEM_IDENTIFIED), false);
			tmp_object.color = pref.getInt(String.format(format_item_data_key, i, KEY_ITEM_COLOR), DEFAULT_ITEM_COLOR);

			// The stored value is an enum ordinal, written by saveItem, and is used to index
			// values(). It round-trips only while the declaration order of DungeonInfo.Type stays
			// the same. The charm enums below follow the same rule.
			DungeonInfo.Type item_dungeon_type = DungeonInfo.Type.values()[pref.getInt(String.format(format_item_data_key, i, KEY_ITEM_PLACE), 0)];
			tmp_object.dungeon_type = item_dungeon_type;
			tmp_object.floor = pref.getInt(String.format(format_item_data_key, i, KEY_ITEM_FLOOR), 0);
			
			tmp_object.name_id = pref.getInt(String.format(format_item_data_key, i, KEY_ITEM_NAME_ID), -1);
			tmp_object.treasure_item_id = pref.getInt(String.format(format_item_data_key, i, KEY_ITEM_TREASURE_ITEM_ID), 0);
			tmp_object.item_unique_id = pref.getLong(String.format(format_item_data_key, i, KEY_ITEM_UNIQUE_ID), -1L);
			
			// Charm fields are read only for charm-type items, mirroring saveItem, which writes
			// them only for charms.
			if ( tmp_object.item_type == ItemInfo.ItemType.charm ) {
				tmp_object.charm_param = ItemInfo.CHARM_PARAM.values()[ pref.getInt( String.format(format_item_data_key, i, KEY_ITEM_CHARM_PARAM), 0 ) ];
				tmp_object.charm_type = ItemInfo.CHARM_TYPE.values()[ pref.getInt( String.format(format_item_data_key, i, KEY_ITEM_CHARM_TYPE), 0 ) ];
				tmp_object.charm_percent = pref.getInt( String.format(format_item_data_key, i, KEY_ITEM_CHARM_PERCENT), 0 );
				tmp_object.charm_count = pref.getInt( String.format(format_item_data_key, i, KEY_ITEM_CHARM_COUNT), 0 );
				tmp_object.charm_name = pref.getString( String.format(format_item_data_key, i, KEY_ITEM_CHARM_NAME), "" );
				tmp_object.charm_magic_type = Magic.Type.values()[ pref.getInt( String.format(format_item_data_key, i, KEY_ITEM_CHARM_MAGIC_TYPE), 0 ) ];
				tmp_object.charm_status_plus = pref.getInt( String.format(format_item_data_key, i, KEY_ITEM_CHARM_STATUS_PLUS), 0 );
			}
			item_list.add(tmp_object);
			// アクセスのしやすさのためにアイテムのIDインテジャーを取得しておく。
			if ( tmp_object.isIdentified() ) system.flag_list_identified_item[(int)tmp_object.item_id] = true;
		}
	}
	
	/**
	 * リストに保存されている鑑定済みアイテムを更新していく
	 */
	void updateItemIdentifiedList() {
		// Only sets flags, for both carried and chest items; it never clears a flag, so once an id
		// is identified it stays marked.
		for (ItemInfo item : status.getItem()) {
			if ( item.isIdentified() ) system.setIdentifiedItemId( (int)item.item_id);
		}
		for (ItemInfo item : system.getItem()) {
			if ( item.isIdentified() ) system.setIdentifiedItemId( (int)item.item_id);
		}
	}

	
	/**
	 * Writes every key that load reads, then commits. Fields are taken from status and system as
	 * they are now, so any pending change must be applied to them before calling.
	 */
	void save(Context context){
		SharedPreferences.Editor editor = DataStore.getDefaultSharedPreferences(context).edit();

		editor.putInt(KEY_HP, status.hp);
		editor.putInt(KEY_HP_MAX, status.max_hp);
		editor.putInt(KEY_MP, status.mp);
		editor.putInt(KEY_MP_MAX, status.max_mp);
		editor.putInt(KEY_SP, status.sp);
		editor.putInt(KEY_SP_MAX, status.max_sp);
		editor.putString(KEY_NAME, status.name);
		editor.putInt(KEY_SPEED, status.speed);
		editor.putInt(KEY_LUCKY, status.lucky);
		editor.putInt(KEY_STR, status.strength);
		editor.putInt(KEY_DEF, status.defense);
		editor.putInt(KEY_GDR, status.guardrate);
		
		editor.putInt(KEY_STATUS, status.abnormal_status);
		
		editor.putInt(KEY_GOLD, status.gold);
		editor.putInt(KEY_MAX_HAVE_ITEM, status.max_have_item);
		editor.putInt(KEY_SYSTEM_TURN_SPEED, system.turn_speed);
		editor.putLong(KEY_SYSTEM_TIME_DATE, system.time);
		editor.putInt(KEY_ITEM_CHEST_MAX_HAVE, system.max_chest_item);
		editor.putInt(KEY_SYSTEM_GOLD_DEPT, system.gold_dept);
		// Payback is read through getGoldPayback, matching load, which restores it through
		// addGoldPayback.
		editor.putInt(KEY_SYSTEM_GOLD_PAYBACK, system.getGoldPayback());
		editor.putInt(KEY_SYSTEM_GOLD_PAYBACK_SLEEP, system.gold_sleep_payback);
		
		editor.putBoolean(KEY_SYSTEM_FLAG_EXIST_QUEST, system.isExistQuest);
		editor.putLong(KEY_SYSTEM_LAST_GETTED_ADVICE, system.last_getted_advice);
		editor.putInt(KEY_SYSTEM_COUNT_DELIVERY_MUSHROOM, system.count_mushroom_delivery);
		editor.putInt(KEY_SYSTEM_COUNT_DELIVERY_GRASS, system.count_grass_delivery);
		editor.putInt(KEY_SYSTEM_COUNT_QUEST_CLEAR, system.count_quest_clear);
		editor.putBoolean(KEY_SYSTEM_FLAG_ENDING, system.flag_ending);
		editor.putBoolean(KEY_SYSTEM_FLAG_ENDING_ITEM, system.flag_ending_item);
		editor.putLong(KEY_SYSTEM_ITEM_UNIQUE_ID, system.getItem_unique_id());
		editor.putInt(KEY_SYSTEM_COUNT_MAX_PLUS_ITEM, system.count_plus_max_item);
		editor.putInt(KEY_SYSTEM_COUNT_MAX_PLUS_CHEST, system.count_plus_max_chest);
		editor.putLong(KEY_SYSTEM_UNIQUE_GAME_ID, system.unique_game_id );


        // いったん最新の情報を取得
        updateItemIdentifiedList();
        // 鑑定済みアイテム保存
        String identify_flg_item_id = "";
        // Joins flags by position, e.g. [true, false, true] gives "1,0,1", which load parses back
        // by the same positions.
        for (boolean itemInt : system.flag_list_identified_item) {
            if ( identify_flg_item_id.length() > 0 ) identify_flg_item_id += ",";
            identify_flg_item_id += itemInt ? "1" : "0";
        }
        editor.putString(KEY_SYSTEM_FLAG_IDENTIFY_ITEM_LIST , identify_flg_item_id);
        
		// アイテムも出来たのでここでプリファレンスに保存しておく
		saveItem( editor, status.getItem(), KEY_ITEM_SAVE_COUNT, KEY_ITEM_FORMAT);
		saveItem( editor, system.getItem(), KEY_ITEM_CHEST_SAVE_COUNT, KEY_ITEM_CHEST_FORMAT);
		
		editor.putBoolean(KEY_SYSTEM_PREF_FLAG_FREE_VERSION, system.flag_free_version);
		// The current clock time is stored, not system.last_update_time, so the value load
		// restores is always the time of the last save.
		editor.putLong(KEY_SYSTEM_LAST_UPDATE_TIME, Calendar.getInstance().getTimeInMillis());
		
		editor.putLong(KEY_SYSTEM_UNIQUE_ID, system.user_unique_id);
		editor.putBoolean(KEY_SYSTEM_FLAG_FIRST_BOOT , system.isFirstBoot);
		
		// Joins the ids with commas, e.g. [3, 7] gives "3,7". An empty list gives "", which load
		// recognizes and skips.
		String tmp_str = "";
		for ( int item_id : system.list_invalid_id ) {
			if ( tmp_str.length() != 0 ) tmp_str += ",";
			tmp_str += String.valueOf(item_id);
		}
		editor.putString(KEY_SYSTEM_LIST_INVALID_ID, tmp_str );

		// commit writes synchronously, so the data is stored when save returns.
		editor.commit();
	}
	
	/** アイテムを保存 */
	private void saveItem(SharedPreferences.Editor editor, ArrayList<ItemInfo> item_list, String item_count_save_key, String item_data_key_format){
		// The count key is written first. load trusts it as the number of slots to read.
		int item_count = item_list.size();
		editor.putInt(item_count_save_key, item_count);
		// アイテムも保存
		for ( int i=0 ; i < item_count ; i++) {
			ItemInfo tmp_object = item_list.get(i);
			// The id is narrowed to int for storage. load reads it back with getInt.
			editor.putInt( String.format(item_data_key_format, i, KEY_ITEM_ID),(int)tmp_object.item_id);
			editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_COUNT), tmp_object.count);
			editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_PLUS), tmp_object.power_plus);
			editor.putBoolean(String.format(item_data_key_format, i, KEY_ITEM_CURSE), tmp_object.flag_curse);
			editor.putBoolean(String.format(item_data_key_format, i, KEY_ITEM_EQUIP), tmp_object.flag_equip);
			editor.putBoolean(String.format(item_data_key_format, i, KEY_ITEM_IDENTIFIED), tmp_object.flag_identified);
			editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_COLOR), tmp_object.color);
			editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_PLACE), tmp_object.dungeon_type.ordinal());
			editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_FLOOR), tmp_object.floor);
			editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_NAME_ID), tmp_object.name_id);
			editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_TREASURE_ITEM_ID), tmp_object.treasure_item_id);
			editor.putLong(String.format(item_data_key_format, i, KEY_ITEM_UNIQUE_ID), tmp_object.item_unique_id);
			
			// Charm fields use ordinals for their enum values, and loadItem maps them back through
			// values() in the same order.
			if ( tmp_object.item_type == ItemInfo.ItemType.charm ) {
				editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_CHARM_PARAM), tmp_object.charm_param.ordinal() );
				editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_CHARM_TYPE), tmp_object.charm_type.ordinal() );
				editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_CHARM_PERCENT), tmp_object.charm_percent );
				editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_CHARM_COUNT), tmp_object.charm_count );
				editor.putString(String.format(item_data_key_format, i, KEY_ITEM_CHARM_NAME), tmp_object.charm_name );
				editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_CHARM_MAGIC_TYPE), tmp_object.charm_magic_type.ordinal() );
				editor.putInt(String.format(item_data_key_format, i, KEY_ITEM_CHARM_STATUS_PLUS), tmp_object.charm_status_plus );
			}
		}
	}
	
	/** ゲーム開始時刻のデフォルト値を返す */
	private long getDefaultStartDate() {
		// Builds a fixed calendar instant at local midnight with milliseconds zeroed. load uses it
		// as the default game time when none is stored.
		Calendar calcal = Calendar.getInstance();
		calcal.set(2012, Calendar.FEBRUARY, 1, 0, 0, 0);					// 時間設定
		calcal.set(Calendar.MILLISECOND, 0);
		
		return calcal.getTimeInMillis();
	}
	

	/**
	 * Restores HP and MP to their calculated maxima and SP through setSpBySleep, advances game
	 * time with TimeManager.passSleep, then shows a random sleep message with the name. It does
	 * not save.
	 */
	public void doSleep(Context context) {
		// 正常化度MAXHPを持って来ちゃったよ
		status.hp = status.getMaxHpCalced();
		status.mp = status.getMaxMpCalced();
		status.setSpBySleep();
		TimeManager.passSleep();
		
		Lib.showToastString(context, String.format(Lib.getRandomText(context, R.array.toast_sleep), G.girl.getName()));
	}
	/**
	 * Returns true when gold is at least the required amount, so gold 100 against a need of 100
	 * passes. With 99, a character toast is shown and false is returned.
	 */
	public boolean isCheckMoney(Activity activity, int necessaryMoney, int messageId, int charaId) {
		int nowMoney = getStatus().gold;
		if ( nowMoney < necessaryMoney ) {
			Lib.showToastChara(activity, charaId, messageId, 0);
			return false;
		}
		
		return true;
	}
	
	public boolean isItemFullAll(){
		// True only when both the carried inventory and the chest report full.
		return getStatus().isItemFull() && getSystemSetting().isItemFull();
	}
	
	/** アイテムをあと何個いれることができるかを主にアイテム溶接用に算出する */
	public int getCountItemSpace() {
		// Adds the carried room (capacity minus item count) to the chest room (chest capacity
		// minus chest size), each passed through Lib.getMinZero. It reads through G.girl, not this
		// instance.
		return Lib.getMinZero(G.girl.getStatus().max_have_item - G.girl.getItemCount()) + 
		Lib.getMinZero(G.girl.getSystemSetting().max_chest_item - G.girl.getSystemSetting().getItem().size());
	}
	
	
	/** 
	 * 名前出力付きランダムでメッセージを表示する 
	 * とりあえずToastのMakeTextの仕様に沿ってcontext, mes, int で送っている
	 * */
	public void showToastRandomMessageWithName(Context context, int resId) {
		// The name is passed as the format argument for a random string from the array resource.
		Lib.showToastFormatArrayString(context, resId, G.girl.getName());
	}
	
	/**
	 * ランダムで自分の名前の入った文字を出す
	 * @param context
	 * @param resId
	 */
	public String getRandomStringWithName(Context context, int resId) {
		return String.format(Lib.getRandomText(context, resId), G.girl.getName());
	}
	
	/** 本体とチェストの中身についてユニークIDが振られていないものにユニークIDをふる */
	public void setItemUniqueId(Context context) {
		// Unique ids are assigned across carried and chest items. setItemUniqueId returns true
		// when it assigned one, and save runs only if at least one did.
		boolean isChanged = false;
		
		for ( ItemInfo item : status.getItem() ) {
			if ( item.setItemUniqueId() ) isChanged = true;
		}
		for ( ItemInfo item : system.getItem() ) {
			if ( item.setItemUniqueId() ) isChanged = true;
		}
		
		if ( isChanged ) save(context);
	}
	
	
	/** 装着してない持ち物を全てロストさせそのロストした持ち物を出力する */
	public void lostUnEquipmentItem() {
		ArrayList<ItemInfo> ites = status.getItem();
		EquipCustomSet equipCustomSet = EquipCustomSet.getInstance(G.item.getContext());
		// The loop runs backwards so that removing index i does not shift the items still to be
		// visited.
		for ( int i=ites.size()-1;i>=0;i--) {
			ItemInfo item = ites.get(i);
			if ( ! item.isEquip() ) {
				// 装着装備としてセットされているか確認して紐がついているなら消そう
				equipCustomSet.removeItemByUnidueId(G.item.getContext(), item.item_unique_id);
				// アイテムとして削除する
				ites.remove(i);	
				G.log.setNextLogColor(Log.COLOR.DEAD);
				G.log.AddLogFormatStr(R.string.log_format_lost_item, item.getItemName(G.item.getContext()));
				
			}
		}
	}

	
	/** アイテムをインデックスでなくIDでカウントしたい主に重複IDカウント用 */
	public int getCountRemoveItemAll (int find_item_id) {
		// Removes every item with this id from both carried and chest lists and returns the total
		// removed.
		return getCountRemoveItem(find_item_id, status.getItem()) + getCountRemoveItem(find_item_id, system.getItem());
	}

	/** その指定したアイテムを消す アイテムがないとかいろいろありえる場合はfalseが返る */
	public static boolean removeItemOne(int find_item_id, ArrayList<ItemInfo> item_list) {
		// Only the first match is removed, and the method returns at once. Continuing the for-each
		// after remove would make the iterator throw ConcurrentModificationException.
		int index = 0;
		for ( ItemInfo item : item_list ) {
			if ( item.item_id == find_item_id ) {
				item_list.remove(index);
				return true;
			}
			index++;
		}
		return false;
	}
	
	/**
	 * その指定したアイテムを全移除指定 、その移除住んだアイテムの数を戻り値として返す
	 */
	public static int getCountRemoveItem(int find_item_id,
			ArrayList<ItemInfo> item_list) {
		int remove_count = 0;
		// Each pass rescans from the start and removes one match until none is left. For ids [5,
		// 2, 5] and target 5, it returns 2 and leaves [2].
		while ( removeItemOne(find_item_id, item_list) ) {
			remove_count++;
		}
		return remove_count;
	}


	/** ゴブ子は宝物庫の鍵を入手しているか */
	public boolean isGetTreasureHouseKey() {
		// Only carried items are checked; the chest is not searched.
		for ( ItemInfo item : status.getItem() ) {
			if ( item.item_id == ItemInfo.code.KEY_OF_TREASURE_HOUSE.ordinal() ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Always returns false, whatever the inventory holds.
	 */
	public boolean isHaveKey() {
		return false;
	}
}
