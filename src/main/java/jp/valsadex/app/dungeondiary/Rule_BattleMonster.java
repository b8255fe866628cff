/*
 * Starts a battle when the object at offset (0, 0) is a monster with a nonzero id. It builds a new
 * global Battle holding the girl, her living companions and one monster, then logs the encounter.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_BattleMonster extends RuleBasic implements Rule {

    /**
     * Boss multipliers for power_floor parts, each result truncated to int; e.g. max_hp 40 becomes
     * 200 and defense 13 becomes 15 (15.6).
     */
    private final float BOSS_POWERUP_HP_RATE  = 5.0f;
    private final float BOSS_POWERUP_RATE = 1.2f;

    Rule_BattleMonster(Context c) {
        super(c, R.string.rule_battle, true);
    }

    public boolean execute(Quest quest, DungeonData data) {
        int next_monster_id = getObjectId(data, 0, 0 );
        if( (getObjectType(data, 0, 0 ) == DungeonData.OBJTYPE.monster) && (next_monster_id != 0) ) {
            data.flag_battle = true;
            G.battle = new Battle(context);
            G.battle.addGirlParty(G.girl.getStatus());

            if(quest.info.listPerson != null){
                for(CharacterStatus person:quest.info.listPerson){
                    // Companions at 0 HP or below are left out of the party.
                    if(person.getHp() > 0){
                        G.battle.addGirlParty(person);
                    }
                }
            }
            CharacterStatus monster = G.monster.getNewMonsterStatus(next_monster_id);

            // ボス調整
            if( getParts(data) == DungeonData.PARTS.power_floor ) {
                // hp is set to the raised maximum so the boss starts at full health.
                monster.hp = monster.max_hp = (int)(monster.max_hp*BOSS_POWERUP_HP_RATE);
                monster.defense = (int)(monster.defense*BOSS_POWERUP_RATE);
                monster.strength = (int)(monster.strength*BOSS_POWERUP_RATE);
            }

            quest.last_battle_monster_name = monster.name;
            G.battle.addMonsterParty(monster);
            G.battle.turnInit();

            G.log.AddLogFormatStr(R.string.log_format_meet_monster, G.monster.getMonsterInfo(next_monster_id).name);
            G.log.AddLogStatus(quest);

            // True only when a battle was set up.
            return true;
        }
        return false;
    }
}
