/*
 * Moves one tile towards an adjacent, never-walked tile holding what param1 asks for: an item or
 * mimic (ITEM), a spring, or a down ladder. When several neighbours qualify one is picked at
 * random, and the walk counter is bumped before the position changes. It returns false when no
 * neighbour matches.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import java.util.ArrayList;

import jp.valsadex.app.dungeondiary.DungeonData.DIR;
import jp.valsadex.app.dungeondiary.DungeonData.OBJTYPE;

public class Rule_GoDirectionFind extends RuleBasic implements Rule {
	
	enum TYPE { ITEM, SPRING, DOWNFLOOR, MAX };
	
	Rule_GoDirectionFind(Context context) {
		super(context, R.string.rule_go_direction_find, true, TYPE.ITEM.ordinal());
		param1_res_id = R.string.rule_edit_go_direction_find;
	}
	
	@Override
	public boolean execute(Quest quest, DungeonData data) {
		ArrayList<DIR> list = new ArrayList<DIR>();
		
		for (int i = 0; i < DIR.max.ordinal(); i++) {
			DIR dir = DIR.values()[i];
			int ox = getDirToOffsetX(dir);
			int oy = getDirToOffsetY(dir);
			int walk = getWalkCount(data, ox, oy);
			// walk == 0 limits candidates to tiles never stepped on, so the rule does not keep
			// returning to a tile it already checked.
			if (isMove(data, dir) && walk == 0) {
				switch (TYPE.values()[param1]) {
				case SPRING:
					if (getParts(data, dir, 0) == DungeonData.PARTS.spring.ordinal()) {
						list.add(dir);
					}
					break;
				case DOWNFLOOR:
					if (getParts(data, dir, 0) == DungeonData.PARTS.ladder_down.ordinal()) {
						list.add(dir);
					}
					break;
				// Reached for ITEM. A monster counts only when Monster.isMimic says its id is a
				// mimic, so mimics are treated like items here.
				default:
					OBJTYPE go = getObjectType(data, dir);
					int ogid = getObjectId(data, dir);
					if (go == OBJTYPE.item || (go == OBJTYPE.monster && Monster.isMimic(ogid))) {
						list.add(dir);
					}
					break;
				}
			}
		}
		
		if (list.size() > 0) {
			// One candidate is drawn with equal chance from the list.
			data.dir = list.get(Lib.rand_seed.nextInt(list.size()));
			data.incrementWalkCounter();
			data.pos.x = getX(data, getDirToOffsetX(data.dir));
			data.pos.y = getY(data, getDirToOffsetY(data.dir));
			return true;
		}
		return false;
	}
	
	@Override
	public String getName() {
		return initName(R.array.rule_edit_go_direction_find, param1);
	}
}
