/*
 * A rule that uses one HP potion when the girl's HP is under a percentage. The instance execute
 * passes the editable param1 (default 30) and never logs to the nest. The static overload takes
 * its own percent and nest flag.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import java.util.ArrayList;

public class Rule_UsePotionHP extends RuleBasic implements Rule {

	/** HPの割合(デフォルト) */
	private static final int PERCENT = 30;

	Rule_UsePotionHP(Context context){
		super(context, R.string.rule_use_potion_hp, true, PERCENT);
		param1_res_id = R.string.rule_edit_percent_hp_item;
	}

	@Override
	public boolean execute(Quest quest, DungeonData d) {
		return execute(quest, d, param1, false);
	}

	/**
	 * HP回復アイテムを使用.
	 * @param quest
	 * @param d
	 * @param percent
	 * @param nest true=ネストに表示
	 * @return
	 */
	public static boolean execute(Quest quest, DungeonData d, int percent, boolean nest){		
		final CharacterStatus status = G.girl.getStatus();
		final ArrayList<ItemInfo> item = G.girl.getStatus().getItem();
		final ItemInfo.ItemType type = ItemInfo.ItemType.potion_hp;
		// Nothing is used and false is returned unless HP is under percent and at least one
		// potion_hp item is carried.
		if(status.isHpUnderPercent(percent)
				&& Item.getCountTypeItem(item, type) > 0){
			// The charm-start log is written before the potion is used, and only when nest is
			// true.
			if(nest)
				CharmPet.addLogCharmStart();
			Item.useItem(item, type);
			return true;
		}
		return false;
	}

}
