/*
 * Sets the walking direction at random from the set chosen by param1, which indexes the DIR modes
 * and defaults to LR; it always returns false.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_ChangeDirectionRandom extends RuleBasic implements Rule {

    /**
     * Mode order must match the rule_edit_change_direction array, since the edit screen stores the
     * spinner position as param1.
     */
    public enum DIR {
        LR,
        DLR,
        UDLR,
        ULR,
        MAX
    }

    Rule_ChangeDirectionRandom(Context c) {
        super(c, R.string.rule_change_direction_random, false, DIR.LR.ordinal());
        this.param1_res_id = R.string.rule_edit_change_direction;
    }

    public boolean execute(Quest quest, DungeonData data) {
        switch( DIR.values()[param1] ) {
            case LR :
                if( Lib.getRandNextBoolean() ) {
                    data.dir = DungeonData.DIR.left;
                }
                else {
                    data.dir = DungeonData.DIR.right;
                }
                break;
            case DLR :
                // Picks ordinals 0 to back.ordinal()-1.
                data.dir = DungeonData.DIR.values()[Lib.rand_seed.nextInt(DungeonData.DIR.back.ordinal())];
                break;
            case UDLR :
                // Picks any direction before max.
                data.dir = DungeonData.DIR.values()[Lib.rand_seed.nextInt(DungeonData.DIR.max.ordinal())];
                break;
            case ULR :
                // Shifted by one: ordinals 1 to back.ordinal().
                data.dir = DungeonData.DIR.values()[Lib.rand_seed.nextInt(DungeonData.DIR.back.ordinal())+1];
                break;
            // MAX leaves the direction unchanged.
            default :
                break;
        }
        return false;
    }

    public String getName() {
        return initName(R.array.rule_edit_change_direction, param1);
    }
}
