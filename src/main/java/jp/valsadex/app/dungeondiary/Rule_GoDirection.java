/*
 * Moves one tile in the current facing direction when the tile is movable and the param1 filter
 * allows it. Before updating the position it bumps the walk counter. It returns false and leaves
 * the position unchanged when blocked or filtered, so later rules get the turn.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_GoDirection extends RuleBasic implements Rule {
	
	enum TYPE { NONE, NO_ENEMY, NO_WALKING, NO_ENEMY_NO_WALKING, MAX };
	
	Rule_GoDirection(Context context) {
		super(context, R.string.rule_go_direction, true, TYPE.NONE.ordinal());
		param1_res_id = R.string.rule_edit_go_direction;
	}
	
	@Override
	public boolean execute(Quest quest, DungeonData data) {
		int ox = getDirToOffsetX(data.dir);
		int oy = getDirToOffsetY(data.dir);
		
		if (isMove(data, ox, oy)) {
			// NONE matches no case, so only isMove decides.
			switch (TYPE.values()[param1]) {
			case NO_ENEMY:
				if (isExistEnemy(data, data.dir)) return false;
				break;
			case NO_WALKING:
				if (isWalkedPlace(data, data.dir)) return false;
				break;
			case NO_ENEMY_NO_WALKING:
				if (isExistEnemy(data, data.dir)) return false;
				if (isWalkedPlace(data, data.dir)) return false;
				break;
			}
			
			data.incrementWalkCounter();
			data.pos.x = getX(data, ox);
			data.pos.y = getY(data, oy);
			return true;
		}
		return false;
	}
	
	@Override
	public String getName() {
		return initName(R.array.rule_edit_go_direction, param1);
	}
}
