/*
 * Gives the girl a way out once the walk counter reaches param1, which defaults to 15 steps.
 * param2 picks the action, defaulting to BACK_ENTRANCE. BACK_ENTRANCE teleports to the start row
 * and costs SP. GIVE_UP sets HP to 0. The GO_RANDOM family steps one tile in a random allowed
 * direction. execute returns true only when one of these actions happened, so the caller can tell
 * whether this rule acted on the turn.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import java.util.ArrayList;

import jp.valsadex.app.dungeondiary.DungeonData.DIR;

public class Rule_EternalLoopKiller extends RuleBasic implements Rule {
	
	enum TYPE2 { BACK_ENTRANCE, GO_RANDOM, GO_RANDOM_NO_ENEMY, GO_RANDOM_NO_WALKING, GO_RANDOM_NO_ENEMY_NO_WALKING, GIVE_UP, MAX };
	public static final int MAX_WALKCOUNT = 15;
	public static final int SP_USE_STEP = 5;
	
	Rule_EternalLoopKiller(Context context) {
		super(context, R.string.rule_eternal_loop_killer, true, MAX_WALKCOUNT, TYPE2.BACK_ENTRANCE.ordinal());
		param1_res_id = R.string.rule_edit_eternal_loop_killer;
		param2_res_id = R.string.rule_edit_eternal_loop_killer2;
	}
	
	@Override
	public boolean execute(Quest quest, DungeonData data) {
		// The result indexes TYPE2.values() in the switches here and in addDir, and its bounds are
		// 0 and MAX.ordinal()-1, which is 5.
		param2 = Lib.getSafeRange(param2, 0, TYPE2.MAX.ordinal() - 1);
		
		if (data.getWalkCount() >= param1) {
			switch (TYPE2.values()[param2]) {
			case BACK_ENTRANCE:
				{
					// length is the number of rows to the target row and drives the SP cost.
					// Normally the target is row 0, so at y=4 the cost is 4*5=20 SP. In an inverse
					// tower the target is max_height-1, so with max_height=10 and y=6 the cost is
					// 3*5=15 SP.
					int length = data.pos.y;
					int target = 0;
					if (data.type == DungeonInfo.Type.inverse_tower) {
						target = data.max_height - 1;
					    length = target - data.pos.y;
					}
					// Already on the target row, so nothing is logged, no SP is charged and false
					// is returned.
					if (data.pos.y == target) {
						return false;
					}
					G.log.AddLogFormatStr(R.string.log_format_loop_killer, G.girl.getName());
					int x = Lib.rand_seed.nextInt(data.max_width);
					G.girl.getStatus().setSpPlus(-length * SP_USE_STEP);
					// After teleporting, face away from the entrance: forward normally, back in an
					// inverse tower.
					data.dir = DIR.forward;
					if (data.type == DungeonInfo.Type.inverse_tower) {
						data.dir = DIR.back;
					}
					QuestManager.setTeleportXY(x, target, false);
				}
				return true;
			case GIVE_UP:
				{
					G.girl.getStatus().hp = 0;
					G.log.AddLogFormatStr(R.string.log_format_loop_killer_giveup, G.girl.getName());
					return true;
				}
			case GO_RANDOM:
			case GO_RANDOM_NO_ENEMY:
			case GO_RANDOM_NO_WALKING:
			case GO_RANDOM_NO_ENEMY_NO_WALKING:
				// Unwalked tiles are tried first. If none pass, GO_RANDOM and GO_RANDOM_NO_ENEMY
				// retry with walked tiles allowed. The NO_WALKING variants would reject those
				// tiles anyway, so they get no retry.
				ArrayList<DIR> list = new ArrayList<DIR>();
				
				if (addDir(data, list, true) == 0) {
					switch (TYPE2.values()[param2]) {
					case GO_RANDOM:
					case GO_RANDOM_NO_ENEMY:
						addDir(data, list, false);
						break;
					}
				}
				
				if (list.size() > 0) {
					data.dir = list.get(Lib.rand_seed.nextInt(list.size()));
					// Unlike the plain go rules, this move does not call incrementWalkCounter.
					data.pos.x = getX(data, getDirToOffsetX(data.dir));
					data.pos.y = getY(data, getDirToOffsetY(data.dir));
					return true;
				}
				break;
			}
		}
		
		return false;
	}
	
	/**
	 * Adds to list each movable direction that passes the param2 filter, skipping walked tiles
	 * when check_walkeded is set, and returns the new list size.
	 */
	private int addDir(DungeonData data, ArrayList<DIR> list, boolean check_walkeded) {
		for (int i = 0; i < DIR.max.ordinal(); i++) {
			DIR dir = DIR.values()[i];
			if (check_walkeded && isWalkedPlace(data, dir)) continue;
			if (!isMove(data, dir)) continue;
			
			switch (TYPE2.values()[param2]) {
			case GO_RANDOM:
				list.add(dir);
				break;
			case GO_RANDOM_NO_ENEMY:
				if (!isExistEnemy(data, dir)) {
					list.add(dir);
				}
				break;
			case GO_RANDOM_NO_WALKING:
				if (!isWalkedPlace(data, dir)) {
					list.add(dir);
				}
				break;
			case GO_RANDOM_NO_ENEMY_NO_WALKING:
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
		return initName(R.array.rule_edit_external_loop_killer_long, param2, param1);
	}
}
