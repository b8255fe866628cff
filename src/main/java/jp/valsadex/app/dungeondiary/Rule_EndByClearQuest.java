/*
 * Ends the run when the quest generator reports the quest complete: it sets flag_finished, logs
 * the clear and returns true; otherwise it returns false.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_EndByClearQuest extends RuleBasic implements Rule {

    Rule_EndByClearQuest(Context c) {
        super(c, R.string.rule_end_by_clear_quest, true);
    }

    public boolean execute(Quest quest, DungeonData data) {
        if( quest.generator.isCompleted(quest, data) ) {
            data.flag_finished = true;
            G.log.AddLogFormatStr(R.string.log_format_clear_quest, G.girl.getName()) ;
            return true;
        }
        return false;
    }

}
