/*
 * Turns the facing to the opposite direction. It always returns false, so it changes direction
 * only and leaves the move to later rules.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import jp.valsadex.app.dungeondiary.DungeonData.DIR;

public class Rule_ReverseDirection extends RuleBasic implements Rule {
	Rule_ReverseDirection(Context context) {
		super(context,  R.string.rule_reverse_direction, false);
	}
	
	@Override
	public boolean execute(Quest quest, DungeonData data) {
		switch (data.dir) {
		case left:
			data.dir = DIR.right;
			break;
		case right:
			data.dir = DIR.left;
			break;
		case forward:
			data.dir = DIR.back;
			break;
		case back:
			data.dir = DIR.forward;
			break;
		}
		return false;
	}
}
