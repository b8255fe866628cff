/*
 * Steps one tile in a random direction drawn from a set chosen by param1, a
 * Rule_ChangeDirectionRandom.DIR value, filtered by param2, a Rule_GoDirection.TYPE. addDir
 * collects the candidates, first excluding walked tiles. For NONE and NO_ENEMY it retries with
 * walked tiles allowed if nothing was found. A chosen move bumps the walk counter and returns
 * true.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import java.util.ArrayList;

public class Rule_GoDirectionRandom extends RuleBasic implements Rule {
	/**
	 * DLR is the default set: forward, left and right, with back excluded.
	 */
	private static final Rule_ChangeDirectionRandom.DIR DEFAULT_DIR = Rule_ChangeDirectionRandom.DIR.DLR;
	
	Rule_GoDirectionRandom(Context context) {
		super(context, R.string.rule_go_direction_random, true, DEFAULT_DIR.ordinal(), Rule_GoDirection.TYPE.NONE.ordinal());
		param1_res_id = R.string.rule_edit_go_direction_random;
		param2_res_id = R.string.rule_edit_go_direction_random2;
	}
	
	@Override
	public boolean execute(Quest quest, DungeonData data) {
		ArrayList<DungeonData.DIR> list = new ArrayList<DungeonData.DIR>();
		
		// The retry mirrors Rule_EternalLoopKiller. The NO_WALKING filters would reject walked
		// tiles anyway, so they get no second pass.
		if (addDir(data, list, true) == 0) {
			switch (Rule_GoDirection.TYPE.values()[param2]) {
			case NONE:
			case NO_ENEMY:
				addDir(data, list, false);
				break;
			}
		}
		
		if (list.size() > 0) {
			data.dir = list.get(Lib.rand_seed.nextInt(list.size()));
			data.incrementWalkCounter();
			data.pos.x = getX(data, getDirToOffsetX(data.dir));
			data.pos.y = getY(data, getDirToOffsetY(data.dir));
			return true;
		}
		else {
			return false;
		}
	}
	
	private int addDir(DungeonData data, ArrayList<DungeonData.DIR> list, boolean check_walkeded) {
		// Left and right are always allowed. back needs UDLR or ULR, and forward needs UDLR or
		// DLR. So ULR gives back/left/right, and DLR gives forward/left/right.
		Rule_ChangeDirectionRandom.DIR next_dir = Rule_ChangeDirectionRandom.DIR.values()[param1];
		
		for (int i = 0; i < DungeonData.DIR.max.ordinal(); i++) {
			boolean next = false;
			DungeonData.DIR dir = DungeonData.DIR.values()[i];
			switch (dir) {
			case back:
				if (next_dir == Rule_ChangeDirectionRandom.DIR.UDLR || next_dir == Rule_ChangeDirectionRandom.DIR.ULR) next = true;
				break;
			case left:
			case right:
				next = true;
				break;
			case forward:
				if (next_dir == Rule_ChangeDirectionRandom.DIR.UDLR || next_dir == Rule_ChangeDirectionRandom.DIR.DLR) next = true;
				break;
			}
			if (!next) continue;
			dir = DungeonData.DIR.values()[i];
			
			if (check_walkeded && isWalkedPlace(data, dir)) continue;
			if (!isMove(data, dir)) continue;
			
			switch (Rule_GoDirection.TYPE.values()[param2]) {
			case NONE:
				list.add(dir);
				break;
			case NO_ENEMY:
				if (!isExistEnemy(data, dir)) {
					list.add(dir);
				}
				break;
			case NO_WALKING:
				if (!isWalkedPlace(data, dir)) {
					list.add(dir);
				}
				break;
			case NO_ENEMY_NO_WALKING:
				if (!isExistEnemy(data, dir) && !isWalkedPlace(data, dir)) {
					list.add(dir);
				}
				break;
			}
		}
		return list.size();
	}
	
	@Override
	public String getName() {
		// Starts from the constructor's name id; the three filtered types swap in their own format
		// string. Either way, the param1 label from rule_edit_change_direction is inserted.
		int name_id = this.name_id;
		
		switch (Rule_GoDirection.TYPE.values()[param2]) {
		case NO_ENEMY: name_id = R.string.rule_go_direction_random_no_enemy; break;
		case NO_WALKING: name_id = R.string.rule_go_direction_random_no_walking; break;
		case NO_ENEMY_NO_WALKING: name_id = R.string.rule_go_direction_random_no_enemy_no_walking; break;
		}
		
		name = String.format(context.getResources().getString(name_id), context.getResources().getStringArray(R.array.rule_edit_change_direction)[param1]);
		return name;
	}
}
