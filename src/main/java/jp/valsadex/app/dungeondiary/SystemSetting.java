/*
 * Holds game-wide state: the in-game clock, the debt and how much of it is repaid, chest items and
 * capacity bonuses, identified-item flags, the quest-clear count used for advice, and widget ids
 * marked invalid. Many fields are package-visible and written directly, as TimeManager does with
 * time and SleepActivity with gold_sleep_payback. The methods add capped increments, pick unique
 * item ids and apply death penalties.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

class SystemSetting
{
	long time;

	/**
	 * Total debt. isDeptZero compares gold_payback to it, and plusDeptByDead raises it.
	 */
	int gold_dept;

	/** 寝る時に返済する金額 */
	int gold_sleep_payback;

	/** 時短のターン速度 */
	int turn_speed;

	SystemSetting()
	{
	}

	boolean flag_ending = false;
	boolean flag_ending_item = false;
	int count_quest_clear = 0;

	/**
	 * One flag per ItemInfo.code ordinal below MAX.
	 */
	boolean[] flag_list_identified_item = new boolean[ItemInfo.code.MAX.ordinal()];

	int count_mushroom_delivery = 0;
	int count_grass_delivery = 0;

	public void incrementCountQuestClear()
	{
		count_quest_clear++;
	}

	private static final int PASS_GET_RULE_COUNT_CLEAR_QUEST = 3;

	/**
	 * アドバイス爺ルール取得判定.
	 * @return
	 */
	public boolean isWorkedQuestClear()
	{
		// True after three quest clears; isCanGetAdvice then allows advice whatever the time since
		// the last one.
		return count_quest_clear >= PASS_GET_RULE_COUNT_CLEAR_QUEST;
	}

	public void resetCountQuestClear()
	{
		count_quest_clear = 0;
	}

	public void setIdentifiedItemId(int num)
	{
		// An out-of-range num throws inside the try, which is caught, and the array is left
		// unchanged.
		try
		{
			flag_list_identified_item[num] = true;
		}
		catch (Exception e)
		{
		}
	}

	boolean isFirstBoot = false;

	boolean isExistQuest = false;

	// 返済金
	private int gold_payback = 0;

	public static final int MAX_PLUS_ITEM = 65;
	public static final int MAX_PLUS_CHEST = 300;

	private long item_unique_id = 0L;

	/**
	 * 最大所持数の増加.
	 * @param num
	 */
	public int addMaxItem(int num)
	{
		// Adds num to the running bonus, clamps it at MAX_PLUS_ITEM and returns the part that fit.
		// For example, at 60, adding 10 clamps to 65 and returns 5; at 65 it returns 0.
		count_plus_max_item += num;
		if (MAX_PLUS_ITEM < count_plus_max_item)
		{
			num -= (count_plus_max_item - MAX_PLUS_ITEM);
			count_plus_max_item = MAX_PLUS_ITEM;
		}
		return num;
	}
	public int addMaxChest(int num)
	{
		// Same clamp at MAX_PLUS_CHEST: at 298, adding 5 returns 3.
		count_plus_max_chest += num;
		if (MAX_PLUS_CHEST < count_plus_max_chest)
		{
			num -= (count_plus_max_chest - MAX_PLUS_CHEST);
			count_plus_max_chest = MAX_PLUS_CHEST;
		}
		return num;
	}
	public int count_plus_max_item = 0;
	public int count_plus_max_chest = 0;


	boolean flag_get_advice = true;

	ArrayList<ItemInfo> chestItem = new ArrayList<ItemInfo>();
	int max_chest_item = 0;

	long user_unique_id = 0L;
	long last_update_db_time = 0L;
	int last_update_day = 0;
	long last_update_time = 0L;
	boolean flag_free_version = true;

	// 非表示のWidgetは保持して再び表示された場合IDが変更される
	// よってIDが有効かどうかをここで保持する
	// ValidなIDをvalid_id等とするとWidget配置時に1つしかセーブされないため
	// InvalidなIDを保持することで1つでも1つしかセーブされない問題をごまかす
	ArrayList<Integer> list_invalid_id = new ArrayList<Integer>();

	long last_getted_advice = 0L;
	long unique_game_id = 0L;

	public long getItem_unique_id()
	{
		return item_unique_id;
	}

	public void setItem_unique_id(long item_unique_id)
	{
		this.item_unique_id = item_unique_id;
	}

	/**
	 * 新しいユニークIDを取得する.
	 * @param girl
	 * @return
	 */
	public long getNewUniqueId(Girl girl)
	{
		// 重複を調べる
		ArrayList<ItemInfo> alternative = new ArrayList<ItemInfo>();
		// Candidate ids are gathered from both the girl's bag and this chest, so the new id
		// clashes with neither.
		for(ItemInfo it : girl.getStatus().getItem()){
			alternative.add(it);
		}
		for(ItemInfo it : getItem()){
			alternative.add(it);
		}
		Collections.sort(alternative, new Comparator<ItemInfo>()
		{
			@Override
			public int compare(ItemInfo o1, ItemInfo o2)
			{
				if(o1.item_unique_id == o2.item_unique_id)
					return 0;
				if(o1.item_unique_id < o2.item_unique_id)
					return -1;
				return 1;
			}
			@Override
			public boolean equals(Object o)
			{
				return super.equals(o);
			}
		});
		// Walking the sorted ids, last goes up by one each time it matches, which gives the first
		// free value from 0. For example, ids 0,1,3 give 2, ids 0,0,1 give 2, and no items give 0.
		long last = 0L;
		for(ItemInfo it : alternative){
			if(it.item_unique_id == last){
				last++;
			}
		}
		Lib.Logd("item_unique_id", "new: "+last);
		return last;
	}

	/**
	 * 返済金を加算.
	 * @param gold
	 */
	public int addGoldPayback(Context context, int gold)
	{
		// Anything past gold_dept is cut off and returned for a refund. For example, with debt
		// 10000 and 9000 repaid, adding 3000 returns 2000 and stores 10000. levelManager gets the
		// capped total when it exists.
		gold_payback += gold;
		if (gold_payback > gold_dept)
		{
			int touch = gold_payback - gold_dept;
			gold_payback = gold_dept;
			if (G.levelManager != null)
				G.levelManager.setGoldPayback(context, gold_payback);
			return touch;
		}
		if (G.levelManager != null)
			G.levelManager.setGoldPayback(context, gold_payback);
		return 0;
	}

	/**
	 * 借金返済済み判定.
	 * @return
	 */
	public boolean isDeptZero()
	{
		// True only when repaid equals debt exactly; a later rise in gold_dept from plusDeptByDead
		// makes it false again.
		return gold_payback == gold_dept;
	}

	/**
	 * 本当のエンディング完了判定.
	 * @return
	 */
	public boolean isFinishedPayback()
	{
		// Reads flag_ending through G.girl.getSystemSetting(), not through this object's own
		// field.
		return isDeptZero() && !G.girl.getSystemSetting().flag_ending;
	}
	
	public boolean isAfterEnding(){
		return flag_ending;
	}

	public int getGoldPayback()
	{
		return gold_payback;
	}

	public ArrayList<ItemInfo> getItem()
	{
		return chestItem;
	}

	/**
	 * 金庫のアイテムが満タンかどうか.
	 * @return
	 */
	public boolean isItemFull()
	{
		// With max_chest_item at 0 the chest counts as full, so addItem returns null.
		return chestItem.size() >= max_chest_item;
	}

	public ItemInfo addItemWithInfo(int id)
	{
		// Item parameters are added only when an item was actually created.
		ItemInfo it = addItem(id);
		if (it != null)
			Item.addItemInfoParameter(it);
		return it;
	}

	/**
	 * アイテムを追加（金庫）.
	 * @param id
	 * @return
	 */
	public ItemInfo addItem(int id)
	{
		if (isItemFull())
		{
			return null;
		}
		// A new item gets its unique id before it is appended to the chest.
		ItemInfo it = Item.getInstance().getNewItem(id);
		it.setItemUniqueId();
		chestItem.add(it);
		return it;
	}

	public long getTimeGetAdviceLast()
	{
		return last_getted_advice;
	}

	public void setTimeGetAdviceLast()
	{
		last_getted_advice = Calendar.getInstance().getTimeInMillis();
	}

	public void setTimeGetAdviceLast(long l)
	{
		last_getted_advice = l;
	}

	public boolean isCanGetAdvice()
	{
		Calendar now = Calendar.getInstance();
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(last_getted_advice);
		// 1日(ミリ秒)以上経過
		boolean daygap = (now.getTimeInMillis() - last_getted_advice >= Lib.day_of_millisecond);
		daygap |= now.get(Calendar.DATE) != last.get(Calendar.DATE);
		return isWorkedQuestClear() ? true : daygap;
	}

	public void setFlagGetAdvice(boolean b)
	{
		flag_get_advice = b;
	}

	public int getLast_update_day()
	{
		return last_update_day;
	}

	public void setLast_update_day(int last_update_day)
	{
		this.last_update_day = last_update_day;
	}

	public long getLast_update_time()
	{
		return last_update_time;
	}

	public void setLast_update_time(long last_update_time)
	{
		this.last_update_time = last_update_time;
	}

	public boolean isFlag_free_version()
	{
		return flag_free_version;
	}

	public void setFlag_free_version(boolean flag_free_version)
	{
		this.flag_free_version = flag_free_version;
	}

	public void addInvalidId(int id)
	{
		// Ids already in the list are not added again.
		if (list_invalid_id.contains(id))
			return;
		list_invalid_id.add(id);
	}

	public boolean isInvalidId(int id)
	{
		return list_invalid_id.contains(id);
	}

	public void removeInvalidId(int id)
	{
		// Uses indexOf and remove(int index), so the int id is never taken as a position by
		// remove.
		int index = list_invalid_id.indexOf(id);
		if (index == -1)
			return;
		list_invalid_id.remove(index);
	}

	/**
	 * Invalidを無視して数を取得する.
	 * @param ids
	 * @return
	 */
	public int getCountValidateWidgetId(int[] ids)
	{
		// Counts the ids that are not in list_invalid_id.
		int n = 0;
		for (int v : ids)
			if (!isInvalidId(v))
				n++;
		return n;
	}

	private static final int DEAD_PRICE_BY_LEVEL = 1000; // 失敗時支払い価格
	/**
	 * 借金加算.
	 * @return
	 */
	public int plusDeptByDead()
	{
		// Charges level × 1000. If gold covers it, the amount is subtracted. Otherwise gold keeps
		// only its remainder below 1000, and the unpaid rest becomes debt. For example, at level 5
		// with 3250 gold, 250 gold is left and 2000 is added to debt. Returns the full charge
		// either way.
		int val = G.levelManager.getLevel() * DEAD_PRICE_BY_LEVEL;
		if (val > G.girl.getStatus().gold)
		{
			int gold_plus = G.girl.getStatus().gold % DEAD_PRICE_BY_LEVEL;
			int pays = val - ((G.girl.getStatus().gold - gold_plus));
			G.girl.getStatus().gold = gold_plus;
			gold_dept += pays;
		}
		else
		{
			G.girl.getStatus().setGoldMinus(val);
		}
		return val;
	}
}
