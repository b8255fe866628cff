/*
 * Manages the charm item that acts as a companion pet. It rolls a new charm's random effect, name
 * and stat-bonus flags, and copies those flags onto the item's bonus fields. It builds the pet's
 * battle status from a monster template scaled by the charm's power, and spends one charge when
 * the pet uses a potion or healing magic. Each runtime method looks the equipped charm up again
 * through getEquipCharm instead of caching it, and the pet status lives in the shared static field
 * status. setCharmParameter prepares a new item, and resetCharmCount refills the charges that use
 * consumes.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class CharmPet {
	
	// チャームペットのステータス変動
	public static CharacterStatus status;
	
	// プラス効果のパーセント確率
	public static final int PERCENT_1 = 60;
	/**
	 * Cumulative thresholds for a roll out of 100: below 60 gives one stat, 60 to 89 two, 90 to 98
	 * three, and 99 strength only.
	 */
	public static final int PERCENT_2 = PERCENT_1 + 30;
	public static final int PERCENT_3 = PERCENT_2 +  9;
	public static final int PERCENT_4 = PERCENT_3 +  1;
	
	// 強化されるステータス設定値
	public static final int PLUS_STR = 1; // 攻撃力
	/**
	 * Each flag is a distinct power of two, so several can be ORed into charm_status_plus and
	 * tested with a bitwise AND.
	 */
	public static final int PLUS_DEF = 2; // 防御力
	public static final int PLUS_GDR = 4; // ガード率
	public static final int PLUS_SPD = 8; // 素早さ
	public static final int PLUS_LUK =16; // 運
	public static final int PLUS_HP  =32; // HP上限
	public static final int PLUS_MP  =64; // MP上限
	public static final int PLUS_SP  =128;// SP上限
	/**
	 * Caps how many flags setCharmStatusPlus will pick.
	 */
	private static final int STATUS_PLUS_MAX = 3; // チャームのステータスブースト最大数
	
	// ステータスプラスレート
	public static final float PLUS_RATE = 0.05f;
	
	// プラスパーセント最大単位
	public static final int CHARM_PERCENT_UNIT = 16;
	
	// プラスパーセント算出用定数 (チャームパーセントは 10 ~ 85 の範囲)
	public static final int CHARM_PERCENT_POW = 5;
	/**
	 * With the draw in setCharmParameter, a roll of 0 gives 10 and a roll of 15 gives 15*5+10 =
	 * 85.
	 */
	public static final int CHARM_PERCENT_PLUS = CHARM_PERCENT_POW * 2;
	
	// ステータス初期化
	public static void initStatus() {
		
		ItemInfo charm_item = getEquipCharm(G.girl.getStatus());
		if (charm_item == null) {
			status = null;
			
			return;
		}
		// ステータス初期化
		// 初期値から再設定
		status = G.monster.getNewMonsterStatus((int)charm_item.item_id + Monster.CHARMPET_ID - ItemInfo.code.CHARM.ordinal());
		
		// 必ず変動する分
		int bresult = charm_item.power_plus; // 基本値
		// getEquipCharm only returns items whose item_id equals CHARM's ordinal, so the template
		// id above reduces to CHARMPET_ID. Each maximum is scaled by power_plus from a fresh
		// template and the current value is set to it, so the pet starts full and repeated calls
		// do not stack bonuses.
		status.max_hp       = calcParameterPlus(status.max_hp,       PLUS_RATE, bresult);
		status.hp           = status.max_hp;
		status.max_mp       = calcParameterPlus(status.max_mp,       PLUS_RATE, bresult);
		status.mp           = status.max_mp;
		status.max_sp       = calcParameterPlus(status.max_sp,       PLUS_RATE, bresult);
		status.sp           = status.max_sp;
		status.max_strength = calcParameterPlus(status.max_strength, PLUS_RATE, bresult);
		status.strength     = status.max_strength;
		status.max_defense  = calcParameterPlus(status.max_defense,  PLUS_RATE, bresult);
		status.defense      = status.max_defense;
		status.max_guardrate= calcParameterPlus(status.max_guardrate,PLUS_RATE, bresult);
		status.guardrate    = status.max_guardrate;
		status.max_speed    = calcParameterPlus(status.max_speed,    PLUS_RATE, bresult);
		status.speed        = status.max_speed;
		status.max_lucky    = calcParameterPlus(status.max_lucky,    PLUS_RATE, bresult);
		status.lucky        = status.max_lucky;
		
		// 魔法効果タイプ
		status.magic_type = charm_item.charm_magic_type;
		
		// モンスターではない
		status.flag_monster = false;		
		
		// チャームの能力値アップ効果設定は、
		// ステータスそのものではなく、チャームアイテム自体を修正
	}
	
	// 装備しているチャームを取得
	public static ItemInfo getEquipCharm() {
		
		return getEquipCharm(G.girl.getStatus());
	}
	
	/**
	 * Returns the first item that is equipped, not cursed and has the charm item id, or null, so a
	 * cursed charm counts as no charm.
	 */
	public static ItemInfo getEquipCharm(CharacterStatus status) {
		
		for (ItemInfo iti : status.getItem()) {
			if (iti.isEquip() && !iti.flag_curse && iti.item_id == ItemInfo.code.CHARM.ordinal()) {
				return iti;
			}
		}
		
		return null;
	}
	
	// 装着しているペットを使う
	public static boolean use(CharacterStatus from, CharacterStatus to) {
		
		Quest quest = Quest.getCurrentQuest();
		DungeonData dungeon = G.dungeonData;
		ItemInfo charm_item = getEquipCharm(from);
		
		// The charm fires only when it exists, has charges left and charm_flag_used is still
		// false.
		if (charm_item == null) {
			return false;
		}
		
		if (charm_item.charm_count <= 0) {
			return false;
		}
		
		if (charm_item.charm_flag_used) {
			return false;
		}
		
		// 安全のため チャーム以外は使えない
		if (charm_item.item_id != ItemInfo.code.CHARM.ordinal()) {
			return false;
		}
		
		// Only USE_ITEM with HP, MP or SP, and USE_MAGIC with HP, do anything; any other pairing
		// leaves flag_use false and spends no charge.
		boolean flag_use = false;
		
		switch (charm_item.charm_type) {
			case USE_ITEM:
				switch (charm_item.charm_param) {
					case HP:
						// HPアイテム使用
						flag_use = Rule_UsePotionHP.execute(
								quest,
								dungeon, 
								charm_item.charm_percent,
								true
								);
						break;
					case MP:
						// MPアイテム使用
						flag_use = Rule_UsePotionMP.execute(
								quest, 
								dungeon, 
								charm_item.charm_percent, 
								true
								);
						break;
					case SP:
						// SPアイテム使用
						flag_use = Rule_UsePotionSP.execute(
								quest,
								dungeon, 
								charm_item.charm_percent, 
								true
								);
						break;
				}
				break;
			
			case USE_MAGIC:
				switch (charm_item.charm_param) {
					case HP:
						// 魔法使用
						flag_use = Rule_UseMagicHealing.healing(charm_item.charm_percent, true);
						break;
				}
				break;
		}
		
		// アイテムかスキルを1回発動した!
		if (flag_use) {
			// The charge is spent and the flag set only when the rule reports that it acted.
			charm_item.charm_count--;
			charm_item.charm_flag_used = true;
		}
		
		return flag_use;
	}
	
	// ログにチャーム使用開始の旨を追加
	public static void addLogCharmStart() {
		
		ItemInfo charm_item = getEquipCharm(G.girl.getStatus());
		
		// Without a charm the log falls back to the generic charm item; otherwise it shows the
		// pet's given name.
		if (charm_item == null) {
			G.log.AddLogWithItem(R.string.log_format_use_charm, ItemInfo.code.CHARM.ordinal());
		}
		else {
			G.log.AddLogFormatStr(R.string.log_format_use_charm, charm_item.charm_name);
		}
	}
	
	/**
	 * Builds a name from one randomly chosen character of each of two string resources, followed
	 * by a random suffix from a string array.
	 */
	public static String makePetName(Context context) {

		String naka = context.getString(R.string.charm_pet_name_a);
		String ato = context.getString(R.string.charm_pet_name_b);
		String after = Lib.getRandomText(context, R.array.charm_pet_name_after);
		
		int nindex = Lib.getRandNext(naka.length());
		int aindex = Lib.getRandNext(ato.length());
		
		return naka.substring(nindex, nindex+1)
				+ ato.substring(aindex, aindex+1) + after;
	}
	
	/**
	 * All bonus fields are zeroed first, so flags that were cleared leave no bonus behind. Basic
	 * stats get a flat 1, while the HP, MP and SP caps get charm_percent: flags PLUS_DEF|PLUS_HP
	 * (2|32 = 34) with charm_percent 7 give def 1, max_hp_plus 7 and 0 for the rest.
	 */
	public static void setStatusPlus(ItemInfo iti) {
		
		if (!isCharm(iti)) {
			return;
		}
		
		if (iti.item_id != ItemInfo.code.CHARM.ordinal()) {
			return;
		}
		
		iti.str = 0;
		iti.def = 0;
		iti.guard_rate = 0;
		iti.spd = 0;
		iti.luc = 0;
		
		iti.max_hp_plus = 0;
		iti.max_mp_plus = 0;
		iti.max_sp_plus = 0;
		
		if (isPlusStr(iti)) iti.str = 1;
		if (isPlusDef(iti)) iti.def = 1;
		if (isPlusGdr(iti)) iti.guard_rate = 1;
		if (isPlusSpd(iti)) iti.spd = 1;
		if (isPlusLuk(iti)) iti.luc = 1;
		if (isPlusHp(iti)) iti.max_hp_plus = iti.charm_percent;
		if (isPlusMp(iti)) iti.max_mp_plus = iti.charm_percent;
		if (isPlusSp(iti)) iti.max_sp_plus = iti.charm_percent;
	}

	public static boolean isCharm(ItemInfo iti) {
		return iti.item_type == ItemInfo.ItemType.charm;
	}	
	
	/**
	 * Each isPlus check also requires a charm item, so non-charm items never report a bonus.
	 */
	public static boolean isPlusStr(ItemInfo iti) {
		return isCharm(iti) && ((iti.charm_status_plus & PLUS_STR) != 0);		
	}

	public static boolean isPlusDef(ItemInfo iti) {
		return isCharm(iti) && ((iti.charm_status_plus & PLUS_DEF) != 0);		
	}

	public static boolean isPlusGdr(ItemInfo iti) {
		return isCharm(iti) && ((iti.charm_status_plus & PLUS_GDR) != 0);		
	}

	public static boolean isPlusSpd(ItemInfo iti) {
		return isCharm(iti) && ((iti.charm_status_plus & PLUS_SPD) != 0);		
	}

	public static boolean isPlusLuk(ItemInfo iti) {
		return isCharm(iti) && ((iti.charm_status_plus & PLUS_LUK) != 0);		
	}

	public static boolean isPlusHp(ItemInfo iti) {
		return isCharm(iti) && ((iti.charm_status_plus & PLUS_HP) != 0);		
	}

	public static boolean isPlusMp(ItemInfo iti) {
		return isCharm(iti) && ((iti.charm_status_plus & PLUS_MP) != 0);		
	}

	public static boolean isPlusSp(ItemInfo iti) {
		return isCharm(iti) && ((iti.charm_status_plus & PLUS_SP) != 0);		
	}
	
	// プラスにするパーセントを取得
	// 1 ~ 10
	public static int getPlusPercent() {
		
		int val1 = Lib.getRandNext(CHARM_PERCENT_POW);
		int val2 = Lib.getRandNext(CHARM_PERCENT_POW + 1);
		
		// Draws of 0 and 0 give the lowest value, 1, and draws of 4 and 5 give the highest, 10.
		return val1 + val2 + 1;
	}
	
	// チャームパラメータセット
	public static void setCharmParameter(ItemInfo iti) {
		
		// チャーム効果のパーセント
		iti.charm_percent = Lib.getRandNext(CHARM_PERCENT_UNIT) * CHARM_PERCENT_POW + CHARM_PERCENT_PLUS; 
		
		// チャーム発動回数
		iti.charm_count = 0;
		// パラメータ
		iti.charm_param = ItemInfo.CHARM_PARAM.values()[Lib.getRandNext(ItemInfo.CHARM_PARAM.MAX.ordinal())];
		// 発動タイプ
		iti.charm_type = ItemInfo.CHARM_TYPE.values()[Lib.getRandNext(ItemInfo.CHARM_TYPE.MAX.ordinal())];
		// 仕様上、回復以外の薬と魔法の使用は未対応なので
		// 回復系以外は強制的にアイテム発動
		if (iti.charm_param != ItemInfo.CHARM_PARAM.HP) {
			// Forcing USE_ITEM here means USE_MAGIC is only ever paired with HP, the one magic
			// case that use handles.
			iti.charm_type = ItemInfo.CHARM_TYPE.USE_ITEM;
		}
		// ペットの名前
		iti.charm_name = CharmPet.makePetName(G.context);
		// 魔法のタイプ
		iti.charm_magic_type = Magic.Type.values()[Lib.getRandNext(Magic.Type.max.ordinal())];
		
		// item_id indexes ItemInfo.code, so only CHARM items get the small percent and the stat
		// flags below; other codes keep the percent drawn above.
		switch (ItemInfo.code.values()[(int)iti.item_id]) {
			case CHARM:
				// ステータスパーセント
				iti.charm_percent = getPlusPercent();
				// プラスするステータス
				int pr = Lib.getRandNext(100);
				// pr 99 falls in the strength-only band, the only path that sets PLUS_STR.
				if (pr < CharmPet.PERCENT_1) {
					// 1ステータス
					iti.charm_status_plus = setCharmStatusPlus(1);
				}
				else if (pr < CharmPet.PERCENT_2) {
					// 2ステータス
					iti.charm_status_plus = setCharmStatusPlus(2);
				}
				else if (pr < CharmPet.PERCENT_3) {
					// 3ステータス
					iti.charm_status_plus = setCharmStatusPlus(3);
				}
				else if (pr < CharmPet.PERCENT_4) {
					// 攻撃力のみ
					iti.charm_status_plus = PLUS_STR;
				}
				else {
					// 後のため pr = CharmPet.PERCENT_4 の場合は1ステータスバージョン
					iti.charm_status_plus = setCharmStatusPlus(1);
				}
				break;
				
			default:
				break;
		}
	}
	
	// プラスするステータスをセット
	private static int setCharmStatusPlus(int plus_count) {
		
		// PLUS_STR is left out here, so strength is only granted by the dedicated branch in
		// setCharmParameter.
		int[] status_plus = new int[]{
				PLUS_DEF,
				PLUS_GDR,
				PLUS_SPD,
				PLUS_LUK,
				PLUS_HP,
				PLUS_MP,
				PLUS_SP
				};
		
		int result = 0;
		
		int set_count = 0;
		
		if (plus_count > STATUS_PLUS_MAX) {
			plus_count = STATUS_PLUS_MAX;
		}
		
		// A pick already in result hits continue, which jumps to the loop test without counting,
		// so draws repeat until plus_count distinct flags are set. Because this is a do-while, a
		// plus_count of zero or less still sets one flag.
		do {
			int setvalue = status_plus[Lib.getRandNext(status_plus.length)];
			if ((result & setvalue) != 0) {
				continue;
			}
			
			// set
			result |= setvalue;
			
			set_count++;
		} while(set_count < plus_count);
		
		return result;
	}
	
	// カウントリセット
	public static void resetCharmCount() {
		
		ItemInfo charm_item = getEquipCharm(G.girl.getStatus());
		
		if (charm_item != null) {
			// Charges refill to power_plus, the same value that scales the pet's stats in
			// initStatus.
			charm_item.charm_count = charm_item.power_plus;
		}
	}
	
	// 名前のリネーム
	public static void renameCharmName(String new_name) {
		
		ItemInfo charm_item = getEquipCharm(G.girl.getStatus());
		
		if (charm_item != null) {
			charm_item.charm_name = new_name;
		}
	}
	
	// チャームによる、パラメータアップの初期化計算
	public static int calcParameterPlus(int source, float plus_rate, int power_plus) {
		
		// The bonus is truncated toward zero: source 100, rate 0.05 and power 3 give 100 + 15 =
		// 115, while source 10 with power 1 gives 10 + (int)0.5 = 10.
		return source + (int)((float)source * (plus_rate * (float)power_plus));
	}

}
