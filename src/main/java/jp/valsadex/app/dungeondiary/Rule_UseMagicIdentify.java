/*
 * Casts identify once on entering each floor that is a nonzero multiple of param1 (5 by default).
 * old_floor remembers the floor seen on the previous call, and init resets it to 0.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_UseMagicIdentify extends RuleBasic implements Rule {
	private static final int DEFAULT_FLOOR_COUNT = 5;
	private int old_floor = 0;

	Rule_UseMagicIdentify(Context context) {
		super(context, R.string.rule_use_identify, true, DEFAULT_FLOOR_COUNT);
		param1_res_id = R.string.rule_edit_identify;
	}

	@Override
	public void init() {
		old_floor = 0;
	}

	@Override
	public boolean execute(Quest quest, DungeonData data) {
		return idenfity(param1, data);
	}

	protected boolean idenfity(int floor, DungeonData data) {
		int last_floor = old_floor;

		// Updated before the check, so only the first call on a new floor can trigger. With
		// floor=5, moving 4 to 5 casts, and later calls on floor 5 don't.
		old_floor = data.current_floor;

		// フロアが変わったなら
		if (last_floor != data.current_floor) {
			// 1F以外 かつ floor の倍数なら1回だけ鑑定発動
			if (data.current_floor > 0 && data.current_floor % floor == 0) {
				return Magic.useIdentify(G.girl.getStatus(), data);
			}
		}
		return false;
	}

	@Override
	public String getName() {
		return initMagicName(1);
	}
}
