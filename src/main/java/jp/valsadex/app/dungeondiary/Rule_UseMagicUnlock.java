/*
 * A rule whose execute passes G.girl's status and the dungeon data straight to Magic.useUnlock and
 * returns its result unchanged.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_UseMagicUnlock extends RuleBasic implements Rule {

	Rule_UseMagicUnlock(Context context){
		super(context, R.string.rule_use_unlock, true);
	}

	@Override
	public boolean execute(Quest quest, DungeonData d) {
		return Magic.useUnlock(G.girl.getStatus(), d);
	}

	@Override
	public String getName() {
		return initMagicName(1);
	}

}
