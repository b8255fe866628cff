/*
 * Keeps the catalogue of auto-play rules, using the Name enum's ordinals as rule ids. getNewRule
 * turns a Name into a new Rule subclass built with the shared static context and stamps its id.
 * init stores one RuleBookData per Name in ordinal order, so list index equals ordinal, then calls
 * load. load restores each rule's getted and opened flags from SharedPreferences by index, forces
 * the default tables on and saves back. getNewRule needs init to have set the context first,
 * because rule constructors format their names through it.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * ルールブック.
 * 自動生成ルールシステムのルール一覧
 * 
 * 
 */
public class RuleBook
{
	enum Name {
		EternalLoopKiller,
		PickupItem,
		BattleMonster,
		GoForwardStraight,
		SelectDirectionLR,
		GoDirection,
		ReverseDirection,
		Rest,
		UseMagicBroken,
		UseMagicUnlock,
		UseMagicHealing,
		UseMagicFlying,
		UseMagicTeleport,
		GoDirectionFind,
		GoDirectionRandom,
		ChangeDirectionRandom,
		ChangeDirectionForEnemy,
		UsePotionHP,
		UsePotionMP,
		UsePotionSP,
		EndByClearQuest,
		UseMagicIdentify,
		SendItemToChest,
		DropItem,
		DoctorMushroom,
		DoctorGrass,
		/**
		 * getNewRule has no case for this entry and returns null, so init stores a RuleBookData
		 * with a null rule at the last index.
		 */
		max,
	};

	static Context context = null;
	static ArrayList<RuleBookData> ruleList = new ArrayList<RuleBookData>();

	//教えることができるルールの最大数
	public final static int MAX_TEACHABLE_RULE = 4;
	
	/**
	 * Every load marks these rules as opened.
	 */
	static Name [] table_default_opened = {
		Name.EternalLoopKiller,
		Name.PickupItem,
		Name.GoForwardStraight,
		Name.SelectDirectionLR,
		Name.GoDirection,
		Name.ReverseDirection,
		Name.Rest,
		Name.GoDirectionFind,
		Name.GoDirectionRandom,
		Name.ChangeDirectionRandom,
		Name.ChangeDirectionForEnemy,
		Name.UsePotionHP,
		Name.UsePotionMP,
		Name.UsePotionSP,
		Name.EndByClearQuest,
		Name.DropItem,
	};
	/**
	 * Every load marks these rules as both getted and opened; setDefaultRule also builds the
	 * starting rule list from them, so the repeated GoDirection yields two separate instances.
	 */
	static Name [] table_default = {
		Name.EternalLoopKiller,
		Name.PickupItem,
		Name.GoForwardStraight,
		Name.SelectDirectionLR,
		Name.GoDirection,
		Name.ReverseDirection,
		Name.GoDirection,
	};
	static RuleBookData getRuleBookData(Name rule)
	{
		// Relies on init having stored entries in ordinal order.
		return ruleList.get(rule.ordinal());
	}
	static Rule get(Name rule)
	{
		return ruleList.get(rule.ordinal()).rule;
	}
	static Rule get(int index)
	{
		// Any failed lookup falls back to the first entry, so index -1 or 99 returns the
		// EternalLoopKiller rule.
		try{
			return ruleList.get(index).rule;
		}catch(Exception e){
			return ruleList.get(0).rule;
		}
	}
	static RuleBookData addRule(Rule rule)
	{
		RuleBookData data = new RuleBookData();
		data.rule = rule;
		ruleList.add(data);
		return data;
	}
	static Rule getNewRule(int rule)
	{
		// The int is an ordinal; a value outside Name throws ArrayIndexOutOfBoundsException.
		return getNewRule(Name.values()[rule]);
	}
	static Rule getNewRule(Name rule) 
	{
		Rule new_rule = null;
		
		switch(rule){
		case EternalLoopKiller: new_rule = new Rule_EternalLoopKiller(context); break;
		case PickupItem: new_rule = new Rule_PickupItem(context); break;
		case BattleMonster: new_rule = new Rule_BattleMonster(context); break;
		case GoForwardStraight: new_rule = new Rule_GoFowardStraight(context); break;
		case SelectDirectionLR: new_rule = new Rule_SelectDirectionLR(context); break;
		case GoDirection: new_rule = new Rule_GoDirection(context); break;
		case ReverseDirection: new_rule = new Rule_ReverseDirection(context); break;
		case Rest: new_rule = new Rule_Rest(context); break;
		case UseMagicBroken: new_rule = new Rule_UseMagicBroken(context); break;
		case UseMagicUnlock: new_rule = new Rule_UseMagicUnlock(context); break;
		case UseMagicHealing: new_rule = new Rule_UseMagicHealing(context); break;
		case UseMagicFlying: new_rule = new Rule_UseMagicFlying(context); break;
		case UseMagicTeleport: new_rule = new Rule_UseMagicTeleport(context); break;
		case UseMagicIdentify: new_rule = new Rule_UseMagicIdentify(context); break;
		case GoDirectionFind: new_rule = new Rule_GoDirectionFind(context); break;
		case GoDirectionRandom: new_rule = new Rule_GoDirectionRandom(context); break;
		case ChangeDirectionRandom: new_rule = new Rule_ChangeDirectionRandom(context); break;
		case ChangeDirectionForEnemy: new_rule = new Rule_ChangeDirectionForEnemy(context); break;
		case UsePotionHP: new_rule = new Rule_UsePotionHP(context); break;
		case UsePotionMP: new_rule = new Rule_UsePotionMP(context); break;
		case UsePotionSP: new_rule = new Rule_UsePotionSP(context); break;
		case EndByClearQuest: new_rule = new Rule_EndByClearQuest(context); break;
		case SendItemToChest: new_rule = new Rule_SendItemToChest(context); break;
		case DropItem: new_rule = new Rule_DropItem(context); break;
		case DoctorMushroom: new_rule = new Rule_DoctorMushroom(context); break;
		case DoctorGrass: new_rule = new Rule_DoctorGrass(context); break;
		}
		if(new_rule != null)
		{
			// The id equals the ordinal, which getNewCopy and the saved rule lists use to rebuild
			// the rule.
			new_rule.setId(rule.ordinal());
		}
		return new_rule;
	}
	static void init(Context context)
	{
		RuleBook.context = context;
		// Clearing first keeps repeated init calls from appending duplicate entries.
		ruleList.clear();
		
		for(Name roolName: Name.values())
		{
			addRule(getNewRule(roolName));
		}
		// load must follow the filling loop because it reads and writes ruleList by index.
		load(context);
	}
	/*****************************************************************************/
	private static final String KEY_COUNT = "rule.book.count";
	/**
	 * The index is zero-padded to three digits, so index 7 gives rule.book.007.getted.
	 */
	private static final String KEY_FORMAT_GETTED = "rule.book.%03d.getted";
	private static final String KEY_FORMAT_OPENED = "rule.book.%03d.opened";
	public static void save(Context context) 
	{
		SharedPreferences pref = DataStore.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		//ルール情報保存
		editor.putInt(KEY_COUNT, ruleList.size());
		int index = 0;
		for(RuleBookData it: ruleList)
		{
			// Flags are keyed by list position, which equals the Name ordinal, so reordering Name
			// would attach saved flags to different rules.
			editor.putBoolean(String.format(KEY_FORMAT_GETTED, index), it.flag_getted);
			editor.putBoolean(String.format(KEY_FORMAT_OPENED, index), it.flag_opened);
			index++;
		}
		editor.commit();
	}
	public static void load(Context context) 
	{
		SharedPreferences pref = DataStore.getDefaultSharedPreferences(context);
		
		//ルール情報読み込み
		int count = pref.getInt(KEY_COUNT,0);
		if(count > 0){
			for(int index=0; index<count; index++)
			{
				// Saved entries beyond the current list are ignored, and rules with no saved key
				// default to false.
				if(index < ruleList.size())
				{
					RuleBookData rule = ruleList.get(index);
					rule.flag_getted = pref.getBoolean(String.format(KEY_FORMAT_GETTED, index), false);
					rule.flag_opened = pref.getBoolean(String.format(KEY_FORMAT_OPENED, index), false);
				}
			}
		}
		// デフォルトのルールは強制的に取得済み・表示済みとする
		for(Name roolName: table_default)
		{
			RuleBookData rule = getRuleBookData(roolName);
			rule.flag_getted = true;
			rule.flag_opened = true;
		}
		// 最初から表示するルールは強制的に表示済みとする
		for(Name roolName: table_default_opened)
		{
			RuleBookData rule = getRuleBookData(roolName);
			rule.flag_opened = true;
		}
		// Writes the forced flags back so the stored state matches memory.
		save(context);
	}
	static void setDefaultRule(ArrayList<Rule> ruleList)
	{
		// The parameter shadows the static field, so the caller's list is cleared and refilled,
		// not the catalogue.
		ruleList.clear();
		for(Name roolName: table_default)
		{
			ruleList.add(getNewRule(roolName));
		}
	}
	/**
	 * 教えることができるルールの一覧を返す.
	 * 個数が設定最大時には、ランダムで設定最大値になるよう、削除する。
	 * @return
	 */
	public static ArrayList<Rule> getCanTeachRule()
	{
		// This local list shadows the static one; the catalogue is reached as RuleBook.ruleList.
		ArrayList<Rule> ruleList = new ArrayList<Rule>();

		// デバッグ表示用
		String debayString_detail = "";
		debugString = "";
		
		// 表示済みで未取得のルールを集める
		for(RuleBookData it : RuleBook.ruleList)
		{
			// Candidates are rules already shown as obtainable but not yet obtained.
			if(it.flag_opened == true && it.flag_getted == false)
			{
				ruleList.add(it.rule);
			}
		}
		if (Lib.isDebugLog()) {
			// フラグの状況を調査
			int count_11 = 0;
			int count_01 = 0;
			int count_10 = 0;
			int count_00 = 0;
			
			for(RuleBookData it : RuleBook.ruleList)
			{
				if(it.flag_opened == true && it.flag_getted == true)
				{
					++count_11;
					boolean is_find = false;
					for(Rule getted : RuleList.ruleList)
					{
						if(it.rule.getId() == getted.getId())
						{
							is_find = true;
							break;
						}
					}
					if(is_find == false)
					{
						debayString_detail += String.format("bug: %s\n",it.rule.getName());
					}
				}
				if(it.flag_opened == false && it.flag_getted == true){++count_01;}
				if(it.flag_opened == true && it.flag_getted == false){++count_10;}
				if(it.flag_opened == false && it.flag_getted == false){++count_00;}
			}
			debugString += String.format("size: %d / %d / %d \n",ruleList.size(),RuleList.ruleList.size(),RuleBook.ruleList.size());
			debugString += String.format("og: 11:%d 01:%d 10:%d 00:%d \n",count_11,count_01,count_10,count_00);
			debugString += debayString_detail;
		}
		//最大個数を超える分はランダムで省略する
		Lib.setRandomSeed(G.girl.getSystemSetting().time);
		while(true)
		{
			if(ruleList.size() <= MAX_TEACHABLE_RULE){break;}
			ruleList.remove(Lib.rand_seed.nextInt(ruleList.size()));
		}
		return ruleList;
	}
	/**
	 * debug表示用
	 */
	public static String debugString = "";
	
	/**
	 * 取得したルールの設定.
	 * @param id
	 */
	public static void setGettedRule(int id)
	{
		// The id is a Name ordinal. The rule is marked getted and saved, then immediately added to
		// RuleList and that list saved too.
		getRuleBookData(Name.values()[id]).flag_getted = true;
		save(context);
		//取得したルールは即設定
		RuleList.add(context, id);
		RuleList.save(context);
	}
	/**
	 * 表示されたルールの設定.
	 * @param rule
	 */
	public static void setOpenedRule(Name rule)
	{
		// Marks the rule as shown and persists the change at once.
		getRuleBookData(rule).flag_opened = true;
		save(context);
	}
}
