/*
 * Rests while standing on a plain floor tile, as long as HP is under param1 percent (30 by
 * default) and SP is above zero. Each resting call advances dungeon time, subtracts one from the
 * walk counter and returns true. count tracks the streak so only the first call logs a start and
 * the end is logged once. init resets it.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import jp.valsadex.app.dungeondiary.DungeonData.PARTS;

public class Rule_Rest extends RuleBasic implements Rule {
	private static final int PERCENT = 30;
	private static final int MAX_COUNT = 5;
	/**
	 * The number of consecutive resting calls. It is reset to 0 when resting stops, and by init.
	 */
	private int count = 0;
	
	Rule_Rest(Context context) {
		super(context, R.string.rule_rest, true, PERCENT);
		param1_res_id = R.string.rule_edit_percent_hp;
	}
	
	Rule_Rest(Context context, int id, boolean use_default) {
		super(context, id, use_default);
	}
	
	@Override
	public void init() {
		count = 0;
	}
	
	@Override
	public boolean execute(Quest quest, DungeonData data) {
		return rest(data, param1);
	}
	
	private boolean isRestPlace(DungeonData data) {
		PARTS p = getParts(data);
		switch (p) {
		case floor:
			return true;
		default:
			return false;
		}
	}
	
	protected boolean rest(DungeonData data, int per) {
		if (!isRestPlace(data)) return false;
		
		if (G.girl.getStatus().isHpUnderPercent(per) && (G.girl.getStatus().getSp() > 0)) {
			if (count == 0) {
				G.log.AddLogFormatStr(R.string.log_format_rest_start, G.girl.getName());
			}
			count += 1;
			// HP comes back only on every fifth resting call: counts 5, 10, 15 and so on.
			if (count % MAX_COUNT == 0) {
				G.girl.getStatus().plusHpByRest();
			}
			
			TimeManager.passDungeonRest();
			// Resting lowers the walk counter that the movement rules raise with
			// incrementWalkCounter.
			data.decrementWalkCounter();
			return true;
		}
		else {
			if (count > 0) {
				G.log.AddLogFormatStr(R.string.log_format_rest_end, G.girl.getName());
			}
			count = 0;
			return false;
		}
	}
}
