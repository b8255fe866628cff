/*
 * A rule that casts teleport, with G.girl's status as both caster and target, once getWalkCount(d,
 * 0, 0) reaches param1 (default EXECUTE_WALKCOUNT, 20). Below that count, execute returns false.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_UseMagicTeleport extends RuleBasic implements Rule {

	public static final int EXECUTE_WALKCOUNT = 20;

	Rule_UseMagicTeleport(Context context){
		super(context, R.string.rule_use_teleport, true, EXECUTE_WALKCOUNT);
		param1_res_id = R.string.rule_edit_teleport;
	}

	@Override
	public boolean execute(Quest quest, DungeonData d) {
		if(getWalkCount(d, 0, 0) >= param1){
			return Magic.useTeleport(G.girl.getStatus(), G.girl.getStatus(), d);
		}
		return false;
	}

	@Override
	public String getName() {
		return initMagicName(1);
	}

}
