/*
 * When a monster sits one step ahead in the current direction, turns to a direction picked at
 * random from the others; it returns false either way.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_ChangeDirectionForEnemy extends RuleBasic implements Rule {

    Rule_ChangeDirectionForEnemy(Context c) {
        super(c, R.string.rule_change_direction_for_enemy, false);
    }

    public boolean execute(Quest quest, DungeonData data) {
        int offset_x = 0;
        int offset_y = 0;
        // Offset of the tile ahead: forward (0,1), back (0,-1), right (1,0), left (-1,0).
        switch(data.dir) {
            case forward:
                offset_x = 0;
                offset_y = 1;
                break;
            case back:
                offset_x = 0;
                offset_y = -1;
                break;
            case right:
                offset_x = 1;
                offset_y = 0;
                break;
            case left:
                offset_x = -1;
                offset_y = 0;
                break;
        }

        if( getObjectType(data, offset_x, offset_y ) == DungeonData.OBJTYPE.monster ) {
            // The candidates are every direction before max except the current one; e.g. with four
            // directions, each of the other three has a 1 in 3 chance.
            int len = DungeonData.DIR.max.ordinal()-1;
            int[] list = new int[len];
            int count = 0;
            for(int i = 0; i < DungeonData.DIR.max.ordinal(); i++) {
                if( i == data.dir.ordinal() ) {
                    continue;
                }
                list[count] = i;
                count++;
            }
            int pos = Lib.rand_seed.nextInt(len);
            data.dir = DungeonData.DIR.values()[list[pos]];
        }
        return false;
    }
}
