/*
 * Runs a quest's dungeon exploration one turn at a time, using only static shared state. tickTime
 * counts ticks, and on every tenth tick of an unfinished, unpaused quest it calls turnExecute.
 * turnExecute first works down any active teleport, fall or finish countdown, and each of these
 * blocks all other processing while it runs. Otherwise it logs floor entry, handles the floor
 * bottom, and steps either the battle or the walking rules, then applies the current tile's event
 * through turnExecuteEventParts. questStart must run first, since it stores the context and resets
 * the counters, and questEnd releases the service adapter. When a run ends with no view attached,
 * tickTime saves the data and posts an end notification.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

//! クエストを構築し、管理し、進行する
/*!	クエストの中でも、ダンジョン、洞窟、迷宮関係の工程を司る */
public class QuestManager {
	/**
	 * Set by questStart and cleared by questEnd; questStart does nothing while it is true.
	 */
	static boolean flag_exist;							//!< クエストが進行中であるか否か
	/**
	 * After setTeleportXY the position changes on the fifth turnExecute call (count 10 down to 5),
	 * and the arrival log is written on the tenth (count reaches 0).
	 */
	static final int TELEPORT_COUNT_MAX = 10;			//!< テレポート状態の持続ターン数
	static int teleport_count;							//!< テレポート状態の持続ターン数カウンタ
	static int teleport_x;								//!< テレポート先のX座標
	static int teleport_y;								//!< テレポート先のY座標
	static boolean flag_teleport;						//!< テレポートであるか否か
	/**
	 * Zero means idle. Setting it to 1 starts a descent, and each turn increments it; the turn it
	 * passes FALL_COUNT_MAX (1 to 6, five turns) resets it and moves to the next floor.
	 */
	static int fall_count;								//!< 床が落ちた状態の持続カウンター
	static final int FALL_COUNT_MAX = 5;				//!< 床が落ちる際の時定数
	/**
	 * Decremented once per turn while positive. With FINISH_COUNT_MAX 6, the fifth call brings it
	 * to 1, and that call sets flag_finished.
	 */
	static int finish_count;							//!< クエスト終了までの残りカウント
	static final int FINISH_COUNT_MAX = 6;				//!< 成功脱出した後の時定数
	/**
	 * questStart sets this to -1, so the first turn always logs the floor entry.
	 */
	static int last_floor;								//!< 一時保存
	/**
	 * Application context stored by questStart; used for strings, saving and notifications.
	 */
	static Context context;
    static DungeonServiceAdapter serviceAdapter;

	// タイマーやスレッド
	static int time_count;
	/**
	 * Used by giveUp: counting down from 15 takes fourteen turns before flag_finished is set,
	 * against five for a normal finish.
	 */
	private static final int FINISH_COUNT_MAX_GIVEUP = 15;		//!< 諦めた後の時定数

	// ダメージ関係
	static final int PIT_DAMAGE = 8;							//!< 落とし穴のダメージ定数
	/**
	 * Both pit constants are divisors of the calculated max HP. With max HP 100, falling to the
	 * next floor costs 100/4 = 25 and a pit on the last floor costs 100/8 = 12.
	 */
	static final int PIT_DAMAGE_NEXT_FLOOR = 4;					//!< 最大HPに対する割合。落とし穴のダメージ定数

	/**
	 * SP cost per walking turn: 1 normally, 2+1 = 3 when swimming, and 4+1 = 5 plus 1 HP on magma.
	 */
	private static final int SP_MINUS_NORMAL = 1;				//!< 基礎SP消費量
	private static final int SP_MINUS_WATER = 2;				//!< 水場でのSP消費量
	private static final int SP_MINUS_MAGMA = 4;				//!< 溶岩でのSP消費量
	private static final int HP_MINUS_MAGMA = 1;				//!< 溶岩でのHP消費量

	// スプリングの関係
	private static final int SPRING_UP_PAR = 4;		// 回復量

	/**
	 * Lock held while setDungeonView replaces view and while the pause button and progress are
	 * updated.
	 */
	static Object view_sync = new Object();
	static DungeonView view;									//!< 画面

	public QuestManager() {									//!< コンストラクタ
	}
	/**
	 * Starts a TELEPORT_COUNT_MAX-turn teleport. The flag only decides whether the arrival log is
	 * written when the count runs out.
	 */
	static void setTeleportXY(int x, int y, boolean _flag_teleport) {		//!< テレポート先を指定
		teleport_x = x;
		teleport_y = y;
		teleport_count = TELEPORT_COUNT_MAX;
		flag_teleport = _flag_teleport;
	}

	/**
	 * Every path returns true. The checks run in priority order, and an active countdown or a
	 * finished dungeon returns before TimeManager.passDungeonTurn, so those turns do not advance
	 * game time.
	 */
	static boolean turnExecute() {										//!< 1ターン分の処理
		boolean ret = false;
		Quest quest = G.quest;
		DungeonData dungeon_data = G.dungeonData;
		CharacterStatus status = G.girl.getStatus();
		if(teleport_count>0) {											//!< テレポート処理
			teleport_count--;
			// Moving halfway through lets the turns before and after the jump show the teleport in
			// progress.
			if(teleport_count == 5) {	// 持続ターンの途中で移動
				dungeon_data.pos.x = teleport_x;
				dungeon_data.pos.y = teleport_y;
			}
			if(teleport_count < 1) {
				teleport_count = 0;
				if(flag_teleport)
					G.log.AddLogFormatStr(R.string.log_format_teleport, G.girl.getName());
			}
			return true;
		}
		// The fall is checked before the finish countdown, so a fall started together with a
		// failure finishes with nextFloor before the finish countdown runs.
		if(fall_count>0) {												//!< 落とし穴処理
			fall_count++;
			if(fall_count > FALL_COUNT_MAX) {
				fall_count = 0;
				dungeon_data.nextFloor();
			}
			return true;
		}
		if(finish_count>0) {
			finish_count--;
			if(finish_count <= 1) {		//!< ダンジョン自動終了・中断処理
				dungeon_data.flag_finished = true;
			}
			return true;
		}
		if(dungeon_data.isFinished()) {									//!< ダンジョンが終了しているなら何もしない
			return true;
		}
		// current_floor is shown as index plus one, so index 0 is logged as floor 1.
		if(last_floor != G.dungeonData.current_floor) {		//!< 一時保存変数と違うなら入場したフロアを表示
			last_floor = G.dungeonData.current_floor;
			G.log.setNextLogColor(Log.COLOR.FLOOR_INFO);
			G.log.AddLogStr(
					String.format(context.getString(R.string.log_format_floor_start_separate), dungeon_data.name, last_floor + 1)
			);
			G.log.AddLogStr(
					String.format(context.getString(R.string.log_format_floor_start), G.girl.getName(), dungeon_data.name, last_floor + 1)
			);
			G.log.AddLogStatus(quest);
		}
		// On the last floor, reaching the bottom marks the quest cleared and starts the finish
		// countdown; flag_finished is set again once that countdown reaches 1. On other floors a
		// fall to the next floor begins.
		if(dungeon_data.isFloorBottom()) {								//!< もしフロアの一番下なら
			int log_format = R.string.log_format_next_floor;
			if(!dungeon_data.isExistNextFloor()) {
				G.log.setNextLogColor(Log.COLOR.FLOOR_INFO);
				log_format = R.string.log_format_clear_dungeon;
				quest.info.flag_clear = true;
				finish_count = FINISH_COUNT_MAX;
				dungeon_data.flag_finished = false;
			}
			else {
				fall_count = 1;
			}
			// A generator failure replaces the clear or next-floor log with a finish countdown.
			if(quest.generator.isFailed(quest, dungeon_data, true)) {
				finish_count = FINISH_COUNT_MAX;
			} else {
				G.log.AddLogFormatStr(log_format, G.girl.getName());
			}
			return true;
		}
		// Pause is disabled while a battle is running and enabled again on walking turns.
		if(dungeon_data.isBattling()) {									//!< バトル中の処理
			//!< バトルエンジンの1ターン分の実行をすすめる
			synchronized(view_sync) {
				if(view != null) {
					view.setEnablePauseButton(false);
				}
			}
			G.battle.turnExecute();
		}
		else {												//!< 一般時の処理（歩行処理）
			synchronized(view_sync) {
				if(view != null) {
					view.setEnablePauseButton(true);
				}
			}
			Rule result_rule = null;
			// The monster-battle rule is drawn first. If it does not fire, RuleChoice rules are
			// tried in list order and the first that returns true ends the search. The walk
			// counter advances only when no rule fired.
			if(!RuleBook.get(RuleBook.Name.BattleMonster).execute(quest, dungeon_data)) {//!< 戦闘開始ルールでの抽選を実行
				for(Rule one_rule: RuleChoice.ruleList) {
					Lib.Logd("turnExecute", one_rule.getName() + " P1:" +one_rule.getParam1() + " P2:" + one_rule.getParam2());
					if(one_rule.execute(quest, dungeon_data)) {
						result_rule = one_rule;
						break;
					}
				}
				if(result_rule == null) {					//!< 歩数のカウント加算
					dungeon_data.incrementWalkCounter();
				}
			}
			// The abnormal counter is lowered by one, never below zero, and poison damage is
			// applied only on walking turns.
			status.abnormal_count = Lib.getMinZero(status.abnormal_count - 1);
			Battle.damagePoison(status);
		}
		// Tile events are skipped once HP reaches zero, so a dead character triggers no pit,
		// spring or switch.
		if(G.girl.getStatus().getHp() > 0) {	//!< 死んでいたら動作は中止
			turnExecuteEventParts(quest, dungeon_data);	//!< そのパーツのイベントを行う
		}

		// 死亡フラグと連動する場合
		if(G.girl.getStatus().isDead() || dungeon_data.isFinished()) {// ダンジョンが終了/死亡
			// Death or a finished dungeon starts the normal finish countdown. For dungeon types at
			// or after inverse_tower in declaration order, death also drops all non-initial items.
			finish_count = QuestManager.FINISH_COUNT_MAX;
			dungeon_data.flag_finished = false;
			G.log.AddLogQuestEnd(dungeon_data);
			// 不思議のダンジョンサポート
			if(G.girl.getStatus().isDead() && dungeon_data.type.ordinal()>=DungeonInfo.Type.inverse_tower.ordinal()){
				G.girl.lostUnEquipmentItem();	//!< 初期状態以外の所持アイテムをすべて破棄
			}
		}
		TimeManager.passDungeonTurn();	//!< 時間経過処理
		ret = true;
		return ret;
	}
	/**
	 * Clearing flag_pause lets tickTime keep calling turnExecute, so the finish countdown can run
	 * down.
	 */
	static void turnStop() {												//!< クエストの吐き出し
		finish_count = FINISH_COUNT_MAX;
		G.log.AddLogFormatStr(R.string.log_format_quest_stop, G.girl.getName());
		Quest quest = Quest.getCurrentQuest();
		if(quest != null)
			quest.info.flag_pause = false;
	}
	/**
	 * Sets HP to 0 and starts the longer give-up countdown, unpausing the quest so the countdown
	 * proceeds.
	 */
	static void giveUp() {
		G.girl.getStatus().setHp(0);	//!< 殺す
		finish_count = FINISH_COUNT_MAX_GIVEUP;
		G.log.AddLogFormatStr(R.string.log_format_giveup, G.girl.getName());
		Quest quest = Quest.getCurrentQuest();
		if(quest != null)
			quest.info.flag_pause = false;
		// 不思議のダンジョンサポート
        if(G.dungeonData!=null) {
            if(G.dungeonData.type.ordinal()>=DungeonInfo.Type.inverse_tower.ordinal()) {
                G.girl.lostUnEquipmentItem();	//!< 初期状態以外の所持アイテムをすべて破棄
            }
        }
	}

	/**
	 * Cost starts at the base SP. A hall adds its pit damage to the HP cost. Water raises the SP
	 * cost only for a character who is not flying, while magma charges SP and HP even when flying.
	 */
	static void turnExecuteEventParts(Quest quest, DungeonData dungeon_data) {
		int sp_minus = SP_MINUS_NORMAL;
		int hp_minus = 0;
		switch(RuleBasic.getParts(dungeon_data)) {	//!< パターンマッチでパーツの判別
		case hall:
			hp_minus += turnExecuteEvent_Hall(quest, dungeon_data);
			break;
		case spring:
			turnExecuteEvent_Spring(quest, dungeon_data);
            break;
		case ladder_down:
			turnExecuteEvent_LadderDown(quest, dungeon_data);
            break;
		case water:
			if(!G.girl.isFlying()) {
                G.log.AddLogWithName(R.string.log_format_swim_water);
                sp_minus = SP_MINUS_WATER + SP_MINUS_NORMAL;
			}
			break;
        case magma:
            G.log.AddLogWithName(R.string.log_format_flying_magma);
            sp_minus = SP_MINUS_MAGMA + SP_MINUS_NORMAL;
            hp_minus += HP_MINUS_MAGMA;
			break;
		case keydoor_treasure_house:
			turnExecuteEvent_KeydoorTreasureHouse(quest, dungeon_data);
			break;
		case switch_point_a:
			turnExecuteEvent_Switch(quest, dungeon_data);
			break;
		default:
		}
		
		G.girl.getStatus().setSpPlus(-sp_minus);
		// Running out of SP costs one extra HP this turn. HP is then clamped at zero before the
		// death check.
		if(G.girl.getStatus().getSp() == 0) {
			hp_minus += 1;
		}
		G.girl.getStatus().hp = Lib.getMinZero(G.girl.getStatus().hp - hp_minus);
        // 死亡判定
        if(G.girl.getStatus().isDead()) {
            G.log.setNextLogColor(Log.COLOR.DEAD);
            G.log.AddLogNameAndRandom(R.string.log_format_death_random, R.array.status_death, G.girl.getName());
        }
	}

	/**
	 * The door tile becomes floor, and one treasure-house key is removed from the inventory.
	 */
	static void turnExecuteEvent_KeydoorTreasureHouse(Quest quest, DungeonData dungeon_data) {
		dungeon_data.setParts(DungeonData.PARTS.floor);
		Girl.removeItemOne(ItemInfo.code.KEY_OF_TREASURE_HOUSE.ordinal(), G.girl.getStatus().getItem());
		G.log.setNextLogColor(Log.COLOR.INFO);
		G.log.AddLogFormatStrStr(R.string.log_format_use_item,
				G.girl.getName(), Item.getInstance().getItem(ItemInfo.code.KEY_OF_TREASURE_HOUSE.ordinal()).name);
		G.log.AddLogStr(context, R.string.log_format_open_treasure_house_door);
	}

	/**
	 * Flips switch A to B. Switch-control quests open one floor tile at a random column in the
	 * next row (the previous row in inverse_tower); other quests scatter treasure boxes and
	 * monsters.
	 */
	static void turnExecuteEvent_Switch(Quest quest, DungeonData dungeon_data) {
		RuleBasic.setParts(dungeon_data, DungeonData.PARTS.switch_point_b);
		G.log.AddLogWithName(R.string.log_format_change_switch);
		if(quest.type == Quest.Type.switch_control) {
			int next_y = dungeon_data.pos.y;
			next_y += 1;

			// 不思議のダンジョンです
			if(dungeon_data.type == DungeonInfo.Type.inverse_tower) {
				next_y = dungeon_data.pos.y - 1;
			}
			dungeon_data.setParts(dungeon_data.current_floor, Lib.rand_seed.nextInt(dungeon_data.max_width), next_y, DungeonData.PARTS.floor);
			G.log.AddLogStr(context, R.string.log_format_quest_switch_chenged);
		}
		else {
			// 宝箱かモンスターか
			int max = dungeon_data.max_height/15;
			// The loop makes up to max_height tries at rows 1 to max_height-2, and a try counts
			// only on a movable tile with object id 0. Each placed object is a box or a monster
			// with even odds. For max_height 45 the cap is 3. Below 15 the cap is 0, so the loop
			// stops after the first placement.
			int set_count = 0;
			TableData monster_table = DungeonTable.getMonsterTable(dungeon_data.type, dungeon_data.current_floor);
			for(int i =0; i<dungeon_data.max_height; i++) {
				int x = Lib.rand_seed.nextInt(dungeon_data.max_width);
				int y = Lib.rand_seed.nextInt(dungeon_data.max_height - 2) + 1;
				if(!RuleBasic.isMove(RuleBasic.getParts(dungeon_data.current_floor, x, y, dungeon_data))) {continue;}
				if(dungeon_data.getObjectId(dungeon_data.current_floor, x, y) == 0) {
					if(Lib.rand_seed.nextBoolean()) {
						dungeon_data.setItem(dungeon_data.current_floor, x, y, ItemInfo.code.TREASURE_BOX.ordinal());
					}
					else {
						dungeon_data.setMonster(dungeon_data.current_floor, x, y,monster_table.getRandomIdNotNone());
					}
					set_count++;
					if(set_count >= max) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the HP to deduct. Flying skips the pit with no damage. With a next floor, the
	 * character falls and the pitfall count rises. In inverse_tower, a floor whose index ends in 9
	 * clears the dungeon with no damage. Otherwise the pit becomes floor and the smaller
	 * PIT_DAMAGE share is charged.
	 */
	static int turnExecuteEvent_Hall(Quest quest, DungeonData dungeon_data) {
		int hp_minus = 0;
		int log_format = R.string.log_format_fall_pit_next_floor;
		int log_format_party = R.string.log_format_fall_pit_next_floor_party_format;
		if(G.girl.isFlying()) {
			G.log.AddLogWithName(R.string.log_format_fall_pit_flying);
			return hp_minus;
		}
		int par = PIT_DAMAGE_NEXT_FLOOR;
		if(dungeon_data.isExistNextFloor()) {
		  fall_count = 1;
		  quest.info.count_pitfall++;
		}
		else {
			// 不思議のダンジョンです
			if(dungeon_data.type == DungeonInfo.Type.inverse_tower &&
			   dungeon_data.current_floor % 10 == 9) {
				G.log.setNextLogColor(Log.COLOR.FLOOR_INFO);
				log_format = R.string.log_format_clear_dungeon;
				G.log.AddLogFormatStr(log_format, G.girl.getName());
				quest.info.flag_clear = true;
				finish_count = FINISH_COUNT_MAX;
				dungeon_data.flag_finished = false;
				return hp_minus;
			}
			log_format = R.string.log_format_fall_pit;
			log_format_party = R.string.log_format_fall_pit_party_format;
			dungeon_data.setParts(DungeonData.PARTS.floor);
			par = PIT_DAMAGE;
		}
		// Integer division: a max HP of 30 with par 8 gives 3.
		int hp_falldown = G.girl.getStatus().getMaxHpCalced() / par;
		G.log.AddLogFormatStrStr(log_format, G.girl.getName(), String.valueOf(hp_falldown));
		if(quest.info.listPerson!=null) {
			for(CharacterStatus status: quest.info.listPerson){
				if(log_format_party == R.string.log_format_fall_pit_next_floor_party_format){
					G.log.AddLogFormatStrStr(log_format_party, status.name, G.girl.getName());
				} else {
					G.log.AddLogNameAndRandom(log_format_party, R.array.log_pit_party_reaction,status.name);
                }
			}
		}
		if(quest.generator.isFailed(quest, dungeon_data, true)) {
			finish_count = FINISH_COUNT_MAX;
		}
		hp_minus += hp_falldown;
		return hp_minus;
	}

	/**
	 * At the floor bottom nothing happens, because turnExecute handles that case before tile
	 * events.
	 */
	static void turnExecuteEvent_LadderDown(Quest quest, DungeonData dungeon_data) {
		int log_format = R.string.log_format_ladder_down_next_floor;
		if(dungeon_data.isFloorBottom()) {
			return;
		}
		if(dungeon_data.isExistNextFloor()) {
			fall_count = 1;
		}
		else {
            log_format = R.string.log_format_ladder_down_cant_next_floor;
		}
		G.log.AddLogWithName(log_format);
		if(quest.generator.isFailed(quest, dungeon_data, true)) {
			finish_count = FINISH_COUNT_MAX;
		}
	}

	/**
	 * One roll from 0 to 2 is shared by the whole party, and each member recovers a quarter of the
	 * chosen maximum.
	 */
	static void turnExecuteEvent_Spring(Quest quest, DungeonData dungeon_data) {
		// 湧水の処理
		int effect = Lib.rand_seed.nextInt(3);
		RuleBasic.setParts(dungeon_data, DungeonData.PARTS.floor);
		ArrayList<CharacterStatus> list_target = new ArrayList<CharacterStatus>();
		list_target.add(G.girl.getStatus());
		if(quest.info.listPerson != null) {
			for(CharacterStatus status: quest.info.listPerson) {
				list_target.add(status);
			}
		}
		G.log.setNextLogColor(Log.COLOR.INFO);
		G.log.AddLogFormatStr(R.string.log_format_find_spring, G.girl.getName());
		// The default branch cannot be reached with nextInt(3); it keeps log_format and plus_value
		// definitely assigned.
		for(CharacterStatus target : list_target) {


			int log_format;
			int plus_value;
			switch(effect) {							// ダイスの結果とイベント処理のマッチング
			case 0:	// HP回復
				plus_value = target.getMaxHpCalced() / SPRING_UP_PAR;
				log_format = R.string.log_format_spring_hp;
				target.hp = target.getParamPlus(target.hp, plus_value, target.getMaxHpCalced());
				break;
			case 1:	// MP回復
				plus_value = target.getMaxMpCalced() / SPRING_UP_PAR;
				log_format = R.string.log_format_spring_mp;
				target.mp = target.getParamPlus(target.mp, plus_value, target.getMaxMpCalced());
				break;
			case 2:	// SP回復
				plus_value = target.getMaxSpCalced() / SPRING_UP_PAR;
				log_format = R.string.log_format_spring_sp;
				target.setSpPlus(plus_value);
				// The SP amount is logged divided by 10, so a recovery of 100 SP is shown as 10.
				plus_value /= 10;
				break;
			default:		// ダイスが足りない
				continue;
			}
			G.log.setNextLogColor(Log.COLOR.INFO);
			G.log.AddLogFormatStrStr(log_format, target.name, String.valueOf(plus_value));
		}
	}

	/**
	 * Returns true only on ticks where time_count reached 10 and the dungeon was unfinished,
	 * including when the quest is paused and no turn runs. The progress bar receives
	 * time_count*10, which is 10 to 100 on the ticks before a reset.
	 */
	static boolean tickTime() {		//!< 1ターンの経過
		boolean ret = false;
		time_count++;
		synchronized(view_sync) {
			if(view != null) {
				view.updateProgress(time_count*10);
			}
		}
		Quest quest = G.quest;
		DungeonData dungeon_data = G.dungeonData;
		if((time_count >= 10)&&(!dungeon_data.isFinished())) {
			time_count = 0;
			if(!quest.info.flag_pause) {							// 一時停止中じゃないか？
				turnExecute();
				// 歩行処理
				if(dungeon_data.isFinished()) {	///!< ダンジョンが終了、つまり何もできない状態なら

					// viewを持たない時はここで記録
					if(view == null) {
						G.quest.save(context);
						G.girl.getSystemSetting().isExistQuest = true;
						G.girl.save(context);
						G.log.save(context);
						G.QUEST_STATE state = G.QUEST_STATE.SUCCESS;
						if(G.girl.getStatus().getHp() == 0) {
							state = G.QUEST_STATE.DEAD_END;
						}
						else if(quest.generator.isFailed(quest, dungeon_data, false)) {
							state = G.QUEST_STATE.FAILED;
						}
						notifyEnd(state);
						G.setQuestState(state);
						WidgetBase.updateAllWidget(context);
					}
					// 処理終了
					questEnd();
				}
			}

			synchronized(view_sync) {
				if(view != null) {
					view.updateView();
				}
			}
			ret = true;
		}
		return ret;
	}

	//! 画面処理のセッター
	/**
	 * データに含まれる画面処理ビューのセット
	 * @param _view
	 */
	static void setDungeonView(DungeonView _view) {
		synchronized(view_sync){
			view = _view;
		}
	}
	//! クエスト進行中フラグの確認
	/**
	 * @return	クエスト進行中
	 */
	static boolean isExist() {
		return flag_exist;
	}
	/**
	 * The application context is stored before the adapter connects, and every rule is reset so no
	 * state carries over from an earlier quest.
	 */
	static void questStart(Context context) {
		if(isExist()) {return;}
		G.girl.getStatus().calcStatus();
		serviceAdapter = new DungeonServiceAdapter();
        QuestManager.context = context.getApplicationContext();
		serviceAdapter.connect(context);

		last_floor = -1;
		flag_exist = true;
		finish_count = 0;
		fall_count = 0;
		for(Rule rule: RuleChoice.ruleList) {
			rule.init();
		}
		G.quest.info.flag_pause = false;
	}
	/**
	 * Must follow questStart, since it uses the serviceAdapter that questStart created.
	 */
	static void questEnd() {
		serviceAdapter.release(context);
		serviceAdapter = null;
		flag_exist = false;
	}
	
	/**
	 * These three methods forward to the adapter and do nothing when no quest is running.
	 */
	static void startForegroundService() {
		if(serviceAdapter != null)
			serviceAdapter.startForegroundService();
	}

	static void stopForegroundService() {
		if(serviceAdapter != null)
			serviceAdapter.stopForegroundService();
	}

	static void setTurnSpeed(int period) {
		if(serviceAdapter != null)
			serviceAdapter.setTurnSpeed(period);
	}

    /**
     * On API 26 and later it returns when notifications are disabled, and the channel's vibration
     * pattern and sound override the app preferences. On earlier versions it returns when both
     * vibration and sound are off.
     */
    static void notifyEnd(G.QUEST_STATE state) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean is_vibration = G.isNotifyVibration(context);
        boolean is_sound = G.isNotifySound(context);
        if(Build.VERSION.SDK_INT >= 26){
            if(!G.isNotifySetting(context))
                return;

            NotificationChannel channel = manager.getNotificationChannel("DungeonDiaryChannel");
            if(channel != null) {
                is_vibration = (channel.getVibrationPattern()!=null);
                is_sound = (channel.getSound()!=null);
                Lib.Logd("QuestManager", String.format("vibe:%b sound:%b", is_vibration, is_sound));
            }
        } else {
            if(!is_vibration && !is_sound)
                return;
        }

        int icon_res = R.drawable.icon_notice_end;
        switch (state) {
            case SUCCESS:
                icon_res = R.drawable.icon_notice_end;
                break;
            case DEAD_END:
                icon_res = R.drawable.icon_notice_deadend;
                break;
            case FAILED:
                icon_res = R.drawable.icon_notice_failed;
                break;
        }
        Intent intent = new Intent(context, HomeBarActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE);


        String title = context.getResources().getString(R.string.app_name);
        String text;
        text = context.getResources().getString(R.string.notice_msg);

        NotificationCompat.Builder builder;
        if(Build.VERSION.SDK_INT >= 26){
            builder = new NotificationCompat.Builder(context, "DungeonDiaryChannel");
        }
        else {
            builder = new NotificationCompat.Builder(context);
            setChannel(context, builder);
        }

        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon_res)
                .setContentIntent(contentIntent);

        Notification n = builder.build();
        // Assignment replaces any flags the builder set, leaving only auto-cancel, so tapping the
        // notification dismisses it.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        if(is_vibration)
            n.defaults |= Notification.DEFAULT_VIBRATE;
        if(is_sound)
            n.defaults |= Notification.DEFAULT_SOUND;
        manager.notify(DungeonService.NOTIFY_ID_QUEST_FINISHED, n);
    }

    /**
     * Used on the pre-26 path to configure the builder for the quest-complete channel.
     */
    public static void setChannel(Context context, NotificationCompat.Builder builder) {
        NotificationHelper.SetChannel(
                context,
                "DungeonDiaryChannel",
                R.string.notify_channel_complete_name,
                R.string.notify_channel_complete_desc,
                NotificationManager.IMPORTANCE_DEFAULT,
                builder);
    }
}
