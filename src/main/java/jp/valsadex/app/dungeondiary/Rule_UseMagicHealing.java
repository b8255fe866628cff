/*
 * Casts healing on the girl herself when her HP is under param1 percent, which defaults to 20. The
 * static healing is also callable with pet_charm set, which grants 2 MP and logs a charm start
 * before the cast.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_UseMagicHealing extends RuleBasic implements Rule {
	private static final int DEFAULT_PERCENT = 20;
	
	Rule_UseMagicHealing(Context context) {
		super(context, R.string.rule_use_healing, true, DEFAULT_PERCENT);
		param1_res_id = R.string.rule_edit_percent_hp;
	}
	
	@Override
	public boolean execute(Quest quest, DungeonData data) {
		return healing(param1, false);
	}
	
	public static boolean healing(int per, boolean pet_charm) {
		CharacterStatus stat = G.girl.getStatus();
		
		if (stat.isHpUnderPercent(per)) {
			if (pet_charm) {
				// The MP is added before Magic.useHealing, so the cast can use it.
				stat.setMpPlus(2);
				CharmPet.addLogCharmStart();
			}
			return Magic.useHealing(stat, stat);
		}
		return false;
	}

	@Override
	public String getName() {
		return initMagicName(2);
	}
}
