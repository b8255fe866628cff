/*
 * Casts flying only when the girl is not already flying, so repeated turns don't spend the spell
 * again. It returns false while flying.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_UseMagicFlying extends RuleBasic implements Rule {
	Rule_UseMagicFlying(Context context) {
		super(context, R.string.rule_use_flying, true);
	}

	@Override
	public boolean execute(Quest quest, DungeonData data) {
		if (!G.girl.isFlying()) {
			return Magic.useFly(G.girl.getStatus());
		}
		return false;
	}

	@Override
	public String getName() {
		return initMagicName(2);
	}
}
