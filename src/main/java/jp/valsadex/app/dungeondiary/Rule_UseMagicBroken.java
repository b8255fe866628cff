/*
 * Casts Magic.useBroken with the girl's status and the dungeon, returning its result.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_UseMagicBroken extends RuleBasic implements Rule {
	Rule_UseMagicBroken(Context context) {
		super(context, R.string.rule_use_broken, true);
	}

	@Override
	public boolean execute(Quest quest, DungeonData data) {
		return Magic.useBroken(G.girl.getStatus(), data);
	}

	@Override
	public String getName() {
		return initMagicName(1);
	}
}
