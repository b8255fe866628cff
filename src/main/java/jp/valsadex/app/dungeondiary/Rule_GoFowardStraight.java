/*
 * Moves one row forward, meaning y+1, whenever that tile is movable, and faces forward, counting
 * the step.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import jp.valsadex.app.dungeondiary.DungeonData.DIR;

public class Rule_GoFowardStraight extends RuleBasic implements Rule {
	Rule_GoFowardStraight(Context context) {
		super(context,  R.string.rule_go_forward_straight, true);
	}
	
	@Override
	public boolean execute(Quest quest, DungeonData data) {
		DIR v = DIR.forward;
		
		if (isMove(data, 0, 1)) {
			data.incrementWalkCounter();
			data.pos.y++;
			data.dir = v;
			return true;
		}
		return false;
	}
}
