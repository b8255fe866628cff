/*
 * Holds a static list of up to 128 rule choices and persists each entry's id, param1, param2 and
 * parameter string to SharedPreferences under index-numbered keys. init loads only when the list
 * is empty. load rebuilds each entry from its id through RuleBook.getNewRule, or fills the list
 * with RuleBook's default rules when no count is saved.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * ルール選択肢.
 * 自動生成ルールが判定するルールの内容
 * 
 * 
 */
public class RuleChoice
{
	public final static int MAX_CHOICE = 128;
	static ArrayList<Rule> ruleList = new ArrayList<Rule>();

	static void init(Context context)
	{
		// Loads only into an empty list, so entries already in memory survive repeated init calls.
		if(ruleList.size() == 0){
			load(context);
		}
	}
	static boolean add(int rule_id) 
	{
		// Refuses once 128 entries exist and reports the refusal by returning false.
		if(ruleList.size() >= MAX_CHOICE)
		{
			//これ以上登録できない
			return false;
		}
		Rule rule = RuleBook.getNewRule(rule_id);
		ruleList.add(rule);
		return true;
	}
	/*****************************************************************************/
	private static final String KEY_COUNT = "rule.choice.count";
	/**
	 * Keys carry a three-digit index, so entry 5 uses rule.choice.id.005.
	 */
	private static final String KEY_FORMAT_ID = "rule.choice.id.%03d";
	private static final String KEY_FORMAT_PARAM1 = "rule.choice.param1.%03d";
	private static final String KEY_FORMAT_PARAM2 = "rule.choice.param2.%03d";
	private static final String KEY_FORMAT_PARAM_STRING = "rule.choice.paramString.%03d";
	
	static void save(Context context) 
	{
		SharedPreferences pref = DataStore.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		//ルール情報保存
		editor.putInt(KEY_COUNT, ruleList.size());
		Lib.Logd("RuleChoice", "save: " + ruleList.size());
		int index = 0;
		for(Rule it: ruleList)
		{
			editor.putInt(String.format(KEY_FORMAT_ID, index), it.getId());
			editor.putInt(String.format(KEY_FORMAT_PARAM1, index), it.getParam1());
			editor.putInt(String.format(KEY_FORMAT_PARAM2, index), it.getParam2());
			editor.putString(String.format(KEY_FORMAT_PARAM_STRING, index), it.getParamString());
			index++;
		}
		// commit writes synchronously, so the stored count and entries are in place when save
		// returns.
		editor.commit();
	}

	static void load(Context context) 
	{
		// Clearing first makes load replace the list instead of appending to it.
		ruleList.clear();
		
		SharedPreferences pref = DataStore.getDefaultSharedPreferences(context);
		
		//ルール情報読み込み
		int count = pref.getInt(KEY_COUNT,0);
		Lib.Logd("RuleChoice", "load: " + count);
		if(count > 0){
			for(int index=0; index<count; index++)
			{
				//保存されているルールを読み込み
				int id = pref.getInt(String.format(KEY_FORMAT_ID, index), -1);
				
				int param1 = pref.getInt(String.format(KEY_FORMAT_PARAM1, index), 0);
				int param2 = pref.getInt(String.format(KEY_FORMAT_PARAM2, index), 0);
				String paramString = pref.getString(String.format(KEY_FORMAT_PARAM_STRING, index), "");
				
				// Parameters are set after construction; the rule's name is recomputed from them
				// when getName is called.
				Rule new_rule = RuleBook.getNewRule(id);
				new_rule.setParam1(param1);
				new_rule.setParam2(param2);
				new_rule.setParamString(paramString);
				
				ruleList.add(new_rule);
			}
		}else{
			// デフォルトデータを作成
			RuleBook.setDefaultRule(RuleChoice.ruleList);
		}
	}

}
