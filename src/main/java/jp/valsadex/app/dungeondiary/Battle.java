/*
 * Runs one turn-based fight between the player's party and a monster party. After the parties are
 * added, turnInit orders everyone by a luck-boosted speed. Each call to turnExecute then lets the
 * next combatant act: status effects, confusion, skill or magic use, normal attack and poison.
 * When one side falls, it updates the shared dungeon state, logs and loot. turnInit must run
 * before turnExecute, because turn and turn_index are only set there.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Battle {
    Battle(Context c) {
        context = c;
        girls = new ArrayList<>();
        monsters = new ArrayList<>();
    }

    //PC
    void addGirlParty(CharacterStatus st) {
        st.flag_monster = false;
        girls.add(st);
    }

    //Monster
    void addMonsterParty(CharacterStatus st) {
        st.flag_monster = true;
        monsters.add(st);
    }

    //begin battle
    ArrayList<CharacterStatus> turnInit() {
        // Girls are added before monsters, and Collections.sort is stable, so on equal battle
        // speed a girl acts before a monster.
        turn = new ArrayList<>();	//remove all
        turn_index = 0;
        turn.addAll(girls);
        turn.addAll(monsters);

        int i;
        for( CharacterStatus obj : turn ) {
            obj.speed_battle = obj.speed;
            // Luck adds a random bonus in [0, lucky/20); for example, lucky 45 gives i = 2 and a
            // bonus of 0 or 1, while luck under 20 gives none.
            i = ( obj.lucky /20);
            if( i != 0 ) {
                obj.speed_battle += Lib.rand_seed.nextInt(i);
            }
        }

        // Sorts by speed_battle in descending order, so the fastest combatant is first in the turn
        // order.
        Collections.sort(turn, new Comparator<CharacterStatus>() {
            @Override
            public int compare(CharacterStatus left, CharacterStatus right) {
                //降順にソート
                if(left.speed_battle == right.speed_battle) {
                    return 0;
                } else if(left.speed_battle < right.speed_battle) {
                    return 1;
                } else {
                    return -1;
                }
            }

            @Override
            public boolean equals(Object obj) {
                return super.equals(obj);
            }
        });

        if (Lib.isDebugLog()) {
            for (CharacterStatus obj : turn) {
                Lib.Logd("turnInit", String.format("%s: %3d %3d",
                                obj.name,
                                obj.speed, obj.speed_battle)
                );
            }
        }

        return turn;
    }

    /**
     * Always returns true; the battle's end is signalled by clearing G.dungeonData.flag_battle
     * instead.
     */
    boolean turnExecute() {
        boolean ret = false;
        CharacterStatus actor, cell;
        boolean isMonster;

        actor = turn.get(turn_index);
        // The index moves on before any early return, so a dead, sleeping or confused actor still
        // hands the turn to the next combatant.
        turnGotoNext(actor);
        if (actor.isDead()) {
            return true;
        }
        if(isClearAbnormalStatus(actor)) {
            return true;
        }

        isMonster = actor.flag_monster;
        if(actor.isConfuse()) {
            // Confusion gives a 50% chance of targeting its own side, a 25% chance of losing the
            // turn and a 25% chance of acting normally.
            if( Lib.rand_seed.nextBoolean() ) {	//敵味方を入れ替える
                actor.flag_monster = !actor.flag_monster;
            } else if( Lib.rand_seed.nextBoolean() ){	//その場で混乱
                G.log.AddLogNameAndRandom( R.string.log_format_status_random, R.array.status_confuse, actor.name );
                return true;
            }
        }
        if(actor.flag_monster) {
            cell = getAimForAttack(girls);
        } else {
            cell = getAimForAttack(monsters);
        }

        // The side flag is restored right after the target is picked, so the skill choice and the
        // death colour below use the real side.
        actor.flag_monster = isMonster;
        // When a skill was used, setDamage is still called with 0 so that a target already brought
        // to 0 HP by the skill gets its death logged and ends the battle.
        if( cell != null ) {
            boolean used;
            if( actor.flag_monster ) {
                used = ( Lib.isSRandomPercent(MONSTER_USE_SKILL_PARCENT) )
                        && actor.magic_type != Magic.Type.none
                        && Magic.useMagic(actor.magic_type, actor, cell);
            } else {
                // The player's own character never attacks here; CharmPet.use gets a freshly
                // picked random living monster instead of cell.
                if( actor == G.girl.getStatus() ) {
                    used = CharmPet.use( actor, getAimForAttack(monsters) );
                } else {
                    // Allies heal themselves at 30% HP or lower; for example, max HP 50 gives a
                    // threshold of 15.
                    used = ( actor.getHp() <= ( (actor.getMaxHpCalced() * 30) /100 ) )
                            //回復魔法
                            && Magic.useMagic( Magic.Type.healing, actor, actor );
                    if( !used && ( Lib.isSRandomPercent(CLIENT_USE_SKILL_PARCENT) ) ){
                        //スキル攻撃
                        used = actor.magic_type != Magic.Type.none
                                && Magic.useMagic(actor.magic_type, actor, cell);
                    }
                }
            }
            //スキルを使わなかった場合は通常攻撃
            ret = setDamage(cell, !used ? getDamageNormalAttack(actor, cell) : 0);
        }
        // Poison ticks after the action, so a poisoned actor can fall on its own turn and still
        // trigger the end check.
        if( damagePoison(actor) ) ret = true;
        if (ret) {
            if (checkBattleEnd()) {
                G.dungeonData.flag_battle = false;
            }
        }
        return true;
    }
    /**
     * Deals 1 damage to a poisoned actor and clears poison once abnormal_count has reached 0;
     * returns true if the actor died from it.
     */
    static boolean damagePoison(CharacterStatus actor) {
        boolean ret = false;

        if( actor.isPoison() ) {
            G.log.AddLogFormatStrInt( R.string.log_format_poison_damage, actor.name, 1 );
            ret = setDamage( actor, 1 );
            if( actor.abnormal_count == 0 ) {
                actor.setPoison( false );
                G.log.AddLogStatus(R.string.log_format_status_clear, actor.name, CharacterStatus.STATUS_POISON);
            }
        }
        return ret;
    }
    private CharacterStatus getAimForAttack(ArrayList<CharacterStatus> party) {
        //再取得ではなくクリアして再利用する
        temp.clear();
        // Only combatants whose HP is above 0 can be targets; temp is a shared scratch list,
        // overwritten on each call.
        for( CharacterStatus girl : party ) {
            if( girl.getHp() > 0 ) {
                temp.add(girl);
            }
        }

        // A null result means that side is wiped out, and turnExecute then skips the attack.
        if (temp.size() == 0) {
            return null;
        }

        return temp.get(Lib.rand_seed.nextInt(temp.size()));
    }

    /**
     * Returns true on defeat, when the player's character has 0 HP, or on victory, when every
     * monster has 0 HP; only victory removes the dungeon object and hands out loot.
     */
    private boolean checkBattleEnd() {
        boolean result = true;
        if(G.girl.getStatus().getHp() == 0) {
            return true;
        }

        for( CharacterStatus obj : monsters ) {
            if( obj.hp != 0 ) {
                result = false;
                break;
            }
        }

        if( result ) {
            G.dungeonData.removeObject();
            for( CharacterStatus obj : girls ) {
                //倒れた仲間の所持品を拾う
                if( obj != G.girl.getStatus() && obj.hp == 0 )
                    pickupDropItem(obj);

                //cure all
                if( obj == G.girl.getStatus() ) {
                    obj.clearAbnormalStateExceptPoison();
                } else {
                    obj.clearAbnormalState();
                }
            }

            for( CharacterStatus obj : monsters ) {
                pickupDropItem(obj);
            }
        }
        return result;
    }

    /**
     * Tries each item one at a time, so if the player's pickup fails the item is logged as left
     * behind and the loop goes on to the next one.
     */
    private void pickupDropItem(CharacterStatus st) {
        for (ItemInfo obj : st.getItem()) {
            String name = obj.undefined_name;
            if (G.girl.getStatus().pickupItem(G.dungeonData.type, (int) obj.item_id, G.dungeonData.current_floor)) {
                G.log.AddLogFormatStrStr(R.string.log_format_dropitem_pickup, st.name, name);
            } else {
                G.log.AddLogFormatStrStr(R.string.log_format_dropitem_pickup_cant, st.name, name);
            }
        }
        if (st.gold > 0) {
            G.girl.getStatus().setGoldPlus(st.gold);
            // The gold amount is formatted with the default locale's grouping before it is logged.
            NumberFormat nf = NumberFormat.getInstance();
            G.log.AddLogFormatStrStr(R.string.log_format_get_money, G.girl.getName(), nf.format(st.gold));
        }
    }

    //apply damage
    private static boolean setDamage(CharacterStatus cell, int damage) {
        boolean dead = false;
        // HP is clamped at zero; for example, HP 3 and damage 5 gives 0, which logs a death in the
        // monster or ally colour.
        cell.hp = Lib.getMinZero(cell.hp - damage);

        //death check
        if (cell.hp == 0) {
            Log.COLOR color = Log.COLOR.DEAD;
            if (cell.flag_monster) {
                color = Log.COLOR.DEAD_MONSTER;
            }
            G.log.setNextLogColor(color);
            G.log.AddLogNameAndRandom(R.string.log_format_death_random, R.array.status_death, cell.name);
            dead = true;
        }
        return dead;
    }
    /**
     * A guard roll of guardrate + lucky/10 percent only blocks when the target is not asleep,
     * paralyzed, bound or confused.
     */
    private int getDamageNormalAttack( CharacterStatus actor, CharacterStatus cell ) {
        int damage = 0;

        //行動不能・混乱中でなければガード判定
        if( Lib.isRandomPercent( cell.guardrate + ( cell.lucky /10) )
                && ( !cell.isSleep() && !cell.isParalyze() && !cell.isBinding() && !cell.isConfuse() )
        ) {
            G.log.AddLogNormalAttackBlock( actor.name, cell.name );
        } else {
            // Example: strength 10 against defense 7 gives 10 - 3 = 7, then +1 at actor.lucky*2
            // percent and -1 at cell.lucky percent.
            damage = Lib.getMinZero( actor.strength - (cell.defense/2) );
            if( Lib.isRandomPercent( actor.lucky *2 ) ) {
                damage++;
            }

            if( Lib.isRandomPercent( cell.lucky ) ) {
                damage--;
            }
            damage = Lib.getMinZero(damage);

            // Sleeping targets take double damage.
            if( cell.isSleep() ) {
                damage *= 2;
            }

            G.log.AddLogNormalAttack(actor.name, cell.name, damage);
            // A sleeper wakes only if it survives the hit; HP has not been reduced yet, so it
            // compares against the damage still to come.
            if(cell.isSleep() && cell.hp > damage ) {
                G.log.AddLogStatus(R.string.log_format_status_clear, cell.name, CharacterStatus.STATUS_SLEEP);
                cell.setSleep( false );
            }
        }
        return damage;
    }

    //状態異常の継続時間を進める
    boolean isClearAbnormalStatus(CharacterStatus st) {

        // Counts down the remaining status duration; returning true means the actor loses this
        // turn.
        if(st.abnormal_count > 0) {
            st.abnormal_count--;
        }

        // When the count reaches 0, only one of paralysis or sleep is cleared per call, and that
        // recovery still costs the turn. Binding clears without costing the turn, but clearing
        // confusion costs it.
        if( st.abnormal_count == 0 ) {
            //時間経過による回復
            if(st.isParalyze()) {
                st.setParalyze(false);
                G.log.AddLogStatus(R.string.log_format_status_clear, st.name, CharacterStatus.STATUS_PARALYZE);
                return true;
            } else if(st.isSleep()) {
                st.setSleep(false);
                G.log.AddLogStatus(R.string.log_format_status_clear, st.name, CharacterStatus.STATUS_SLEEP);
                return true;
            } else {
                if( st.isBinding() ) {
                    st.setBinding(false);
                    G.log.AddLogStatus(R.string.log_format_status_clear, st.name, CharacterStatus.STATUS_BINDING);
                }
                if( st.isConfuse() ) {
                    st.setConfuse( false );
                    G.log.AddLogStatus( R.string.log_format_status_clear, st.name, CharacterStatus.STATUS_CONFUSE );
                    return true;
                }
            }
        } else { //状態異常継続中
            // While a status lasts, paralysis, sleep and binding each skip the turn; confusion
            // only logs, and turnExecute then handles its random behaviour.
            if(st.isParalyze()) {
                G.log.AddLogStatus(R.string.log_format_status, st.name, CharacterStatus.STATUS_PARALYZE);
                return true;
            } else if(st.isSleep()) {
                G.log.AddLogStatus(R.string.log_format_status, st.name, CharacterStatus.STATUS_SLEEP);
                return true;
            } else {
                if( st.isBinding() ) {
                    G.log.AddLogStatus(R.string.log_format_status, st.name, CharacterStatus.STATUS_BINDING);
                    return true;
                }
                if( st.isConfuse() ) {
                    G.log.AddLogStatus( R.string.log_format_status, st.name, CharacterStatus.STATUS_CONFUSE );
                }
            }
        }
        return false;
    }

    /**
     * Wraps turn_index to 0 after the last combatant, so the turn order repeats as a loop.
     */
    void turnGotoNext(CharacterStatus actor) {
        turn_index ++;
        if( turn_index >= turn.size() ) {
            turn_index = 0;
        }
    }

    /**
     * Rebuilt by each turnInit call; it holds both parties and dead members stay in it.
     */
    ArrayList<CharacterStatus> turn;
    int turn_index;
    Context context;

    ArrayList<CharacterStatus> girls;
    ArrayList<CharacterStatus> monsters;
    /**
     * Scratch list reused by getAimForAttack to avoid allocating on every turn.
     */
    ArrayList<CharacterStatus> temp = new ArrayList<>();

    /**
     * Chance in percent that an ally who did not heal uses its own skill instead of a normal
     * attack.
     */
    private static final int CLIENT_USE_SKILL_PARCENT = 20;
    /**
     * Chance in percent that a monster with a magic type uses it instead of a normal attack.
     */
    private static final int MONSTER_USE_SKILL_PARCENT = 18;
}
