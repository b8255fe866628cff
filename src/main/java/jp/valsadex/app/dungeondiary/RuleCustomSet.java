/*
 * Keeps the named rule sets in memory and mirrors them to the default shared preferences under
 * index-based keys. The constructor loads the stored sets, callers change the list returned by
 * getList, and save writes the whole list back. Keys use three-digit set and rule indexes; for
 * example, rule 5 of set 2 stores its id under "rule.customlist.002.005.id". save writes the set
 * count, each set's name and rule count, and each rule's id, param1, param2 and paramString, then
 * commits them all through one editor.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class RuleCustomSet {
	private ArrayList<RuleSet> list = new ArrayList<RuleSet>();

	private static final String KEY_SET_COUNT = "rule.customlist.set_count";
	private static final String KEY_FORMAT_NAME = "rule.customlist.%03d.name";
	private static final String KEY_COUNT = "rule.customlist.%03d.count";

	private static final String KEY_FORMAT_ID = "rule.customlist.%03d.%03d.id";
	private static final String KEY_FORMAT_PARAM1 = "rule.customlist.%03d.%03d.param1";
	private static final String KEY_FORMAT_PARAM2 = "rule.customlist.%03d.%03d.param2";
	private static final String KEY_FORMAT_PARAM_STRING = "rule.customlist.%03d.%03d.paramString";

    RuleCustomSet(Context context){
    	load(context);
    }

    public ArrayList<RuleSet> getList()
    {
    	return list;
    }

	/**
	 * A set's position in the list decides its keys, so after sets are reordered or removed their
	 * data is written under the new indexes.
	 */
	void save(Context context)
	{
        SharedPreferences preferences = DataStore.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		int count_set = 0;

		editor.putInt(KEY_SET_COUNT, list.size());

		for(RuleSet ruleSet: list)
		{
			String key_name = String.format(KEY_FORMAT_NAME, count_set);
			String key_count = String.format(KEY_COUNT, count_set);

			editor.putString(key_name, ruleSet.name);
			editor.putInt(key_count, ruleSet.listRule.size());

			int count = 0;
			for(Rule rule: ruleSet.listRule)
			{
				String key_id = String.format(KEY_FORMAT_ID, count_set, count);
				String key_param1 = String.format(KEY_FORMAT_PARAM1, count_set, count);
				String key_param2 = String.format(KEY_FORMAT_PARAM2, count_set, count);
				String key_param_string = String.format(KEY_FORMAT_PARAM_STRING, count_set, count);

				editor.putInt(key_id, rule.getId());
				editor.putInt(key_param1, rule.getParam1());
				editor.putInt(key_param2, rule.getParam2());
				editor.putString(key_param_string, rule.getParamString());

				count ++;
			}

			count_set ++;
		}

		editor.commit();
	}

	void load(Context context) {
		// Empties the list first, so calling load again replaces the contents instead of adding to
		// them.
		list.clear();

        SharedPreferences preferences = DataStore.getDefaultSharedPreferences(context);

		int count_set = preferences.getInt(KEY_SET_COUNT, 0);
		Lib.Logd("RuleCustomSet.load", "count:" + count_set);

		if( count_set > 0 ) {

			for( int set=0; set < count_set; set++ ){
				RuleSet ruleSet = new RuleSet();

				int count = 0;
				String key_name = String.format(KEY_FORMAT_NAME, set);

				ruleSet.name = preferences.getString(key_name, "");

				String key_count = String.format(KEY_COUNT, set);
				count = preferences.getInt(key_count, 0);

				for( int rule=0; rule < count; rule++ ){
					String key_id = String.format(KEY_FORMAT_ID, set, rule);

					int id = preferences.getInt(key_id, -1);

					// A rule whose id key is missing reads back as -1 and is skipped, so a set can
					// end up with fewer rules than its stored count.
					if(id != -1)
					{
						Rule rule_command = RuleBook.getNewRule(id);

						String key_param1 = String.format(KEY_FORMAT_PARAM1, set, rule);
						String key_param2 = String.format(KEY_FORMAT_PARAM2, set, rule);
						String key_param_string = String.format(KEY_FORMAT_PARAM_STRING, set, rule);

						// Missing parameter keys default to -1 for the ints and "" for the string.
						rule_command.setParam1(preferences.getInt(key_param1, -1));
						rule_command.setParam2(preferences.getInt(key_param2, -1));
						rule_command.setParamString(preferences.getString(key_param_string, ""));

						ruleSet.listRule.add(rule_command);
					}
				}
				list.add(ruleSet);
			}
		}
	}
}
