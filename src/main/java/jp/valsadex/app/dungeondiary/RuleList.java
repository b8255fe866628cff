/*
 * Keeps the player's rule list in a static ArrayList and mirrors it in shared preferences as a
 * count plus one id per index. init loads only when the list is empty. load rebuilds the list from
 * the stored ids, or, when nothing is stored, fills it with RuleBook's default rules and saves.
 * add refuses ids already present, so entries added through add are unique.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Preferencesに記録するためのテーブル
 *
 */
public class RuleList
{
	/**
	 * Shared by all callers; RuleListActivity uses this same object as its adapter data.
	 */
	static ArrayList<Rule> ruleList = new ArrayList<Rule>();

	//-----------------------------------------------------
	//	Preferences Const Key
	//-----------------------------------------------------
	private static final String KEY_COUNT = "rule.list.count";
	/**
	 * Key for each position: index 7 is stored as rule.list.id.007, and the padding still allows
	 * indexes above 999.
	 */
	private static final String KEY_FORMAT_ID = "rule.list.id.%03d";

	//-----------------------------------------------------
	//	rule list methods.
	//-----------------------------------------------------
	static void init(Context context)
	{
		if(0 == ruleList.size())
		{
			load(context);
		}
	}

	static boolean isExist(int id)
	{
		for(Rule rule : ruleList)
		{
			if(rule.getId() == id)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * The change stays in memory only; callers call save to persist it.
	 */
	static boolean add(Context context, int id)
	{
		if(isExist(id))
		{
			// 既に登録済み
			return false;
		}

		ruleList.add(RuleBook.get(id));

		return true;
	}

	static void setDefaultRule(Context context)
	{
		// RuleBook.setDefaultRule fills the passed list, and each rule then goes through add, so
		// rules already present are skipped.
		ArrayList<Rule> defaultRuleList = new ArrayList<Rule>();

		RuleBook.setDefaultRule(defaultRuleList);

		for(Rule rule : defaultRuleList)
		{
			add(context, rule.getId());
		}

		save(context);
	}

	//-----------------------------------------------------
	//	Preference methods.
	//-----------------------------------------------------
	static void save(Context context)
	{
		// Writes the count and then the ids in list order, and commit writes them synchronously.
		// Keys beyond the new count from an earlier, longer save remain stored, but load reads
		// only count keys.
		SharedPreferences.Editor sp = DataStore.getDefaultSharedPreferences(context).edit();

		sp.putInt(KEY_COUNT, ruleList.size());

		int idx = 0;
		for(Rule rule : ruleList)
		{
			sp.putInt(String.format(KEY_FORMAT_ID, idx), rule.getId());
			++idx;
		}

		sp.commit();
	}

	static void load(Context context)
	{
		ruleList.clear();

		SharedPreferences sp = DataStore.getDefaultSharedPreferences(context);

		int count = sp.getInt(KEY_COUNT, 0);

		Lib.Logd("RuleList.load", "count:" + Integer.valueOf(count));

		if(0 < count)
		{
			// 記録がある
			int rule_book_size = RuleBook.ruleList.size();
			boolean[] chk = new boolean[rule_book_size];
			for(int i = 0; i < rule_book_size; ++i)
			{
				chk[i] = false;
			}

			for(int i = 0; i < count; ++i)
			{
				// Each stored id is looked up with RuleBook.get and added as it is, without the
				// duplicate check that add makes.
				int id = sp.getInt(String.format(KEY_FORMAT_ID, Integer.valueOf(i)), -1);

				ruleList.add(RuleBook.get(id));

				chk[id] = true;
			}
		}
		else
		{
			// 記録が無いので初期値を設定
			setDefaultRule(context);
		}
	}
}
