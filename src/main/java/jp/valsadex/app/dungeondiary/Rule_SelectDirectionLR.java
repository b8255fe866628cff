/*
 * When facing forward or back, turns left or right with a random boolean. Left or right facing is
 * kept. It always returns false, so movement is left to other rules.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import jp.valsadex.app.dungeondiary.DungeonData.DIR;

public class Rule_SelectDirectionLR extends RuleBasic implements Rule {
	Rule_SelectDirectionLR(Context context) {
		super(context,  R.string.rule_select_direction, false);
	}
	
	@Override
	public boolean execute(Quest quest, DungeonData data) {
		DIR d = data.dir;
		
		switch (data.dir) {
		case forward:
		case back:
			d = Lib.getRandNextBoolean() ? DIR.left : DIR.right;
			break;
		}

		data.dir = d;
		
		return false;
	}
}
