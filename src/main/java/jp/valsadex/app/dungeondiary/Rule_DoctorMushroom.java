/*
 * Identifies every unidentified mushroom-icon item the girl carries, logs one line if any were
 * found and returns whether any were.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_DoctorMushroom extends RuleBasic implements Rule {

    Rule_DoctorMushroom(Context c) {
        super(c, R.string.rule_doctor_mushroom, true);
    }

    public boolean execute(Quest quest, DungeonData data) {

        boolean flag_found = false;
        for(ItemInfo item : G.girl.getStatus().getItem() ) {
            // Items already identified are skipped, so they don't count as found.
            if( !item.isIdentified() && (item.icon_id == ItemInfo.ICON_TYPE.MUSHROOM.ordinal()) ) {
                flag_found = true;
                item.flag_identified = true;
            }
        }
        if( flag_found == true ) {
            G.log.AddLogWithName(R.string.log_format_doctor_mushroom);
        }
        return flag_found;
    }
}
