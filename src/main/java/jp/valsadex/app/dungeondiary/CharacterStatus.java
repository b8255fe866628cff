/*
 * Keeps one character's numbers (HP, MP, SP, gold, combat stats), a bit mask of abnormal states
 * and the list of carried items, plus the arithmetic that keeps them in range. calcStatus rebuilds
 * strength, defense, guard rate, speed, luck and the HP/MP/SP bonuses from the equipped items, so
 * it must be rerun after equipment changes before the getters reflect them. SP is held internally
 * multiplied by SP_INSIDE_RATE, while max_sp stays in display units, and the Sp methods convert
 * between the two. printStatus copies the current values, some of them read through G.girl, into
 * views of the given Activity.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class CharacterStatus {
	/**
	 * Each state is its own bit so several can be set at once in abnormal_status; poison and sleep
	 * together give 2 | 4 = 6.
	 */
	static final int STATUS_BINDING = 32;
	static final int STATUS_PARALYZE = 16;
	static final int STATUS_CONFUSE = 8;
	static final int STATUS_SLEEP = 4;
	static final int STATUS_POISON = 2;
	/**
	 * The sp field holds displayed SP times this rate, so SP can drop by a tenth of a displayed
	 * point.
	 */
	public static final int SP_INSIDE_RATE = 10;
	/**
	 * Cap applied by setGoldPlus; it fits in an int, so the cast back from long cannot overflow
	 * after capping.
	 */
	public static final long MAX_GOLD = 999999999L;
	public static final int DEFAULT_MAX_ITEM = 20;
	/**
	 * Percent chance for each curse roll in getPickupItem; PERCENT_BLESSED is used the same way
	 * for the blessing rolls.
	 */
	private static final int PERCENT_CURSED = 15;
	private static final int PERCENT_BLESSED = 15;
	String name;
	int name_id = -1;
	int id_2;
	int chara_type;
	int gold;
	int max_hp;
	int max_hp_plus;
	int hp;
	int max_mp;
	int max_mp_plus;
	int mp;
	int max_sp;
	int max_sp_plus = 0;
	/**
	 * Internal units, i.e. displayed SP times SP_INSIDE_RATE; read it through getSp for display.
	 */
	int sp;
	int lucky;
	int max_lucky;
	int strength;
	int max_strength;
	int max_strength_plus;
	int defense;
	int max_defense;
	int max_defense_plus;
	int guardrate;
	int max_guardrate;
	int max_guardrate_plus;
	int speed;
	int max_speed;
	int max_spped_plus;
	boolean flag_monster;
	boolean flag_flying = false;
	boolean flag_swimming = false;
	boolean flag_boss = false;
	int speed_battle;
	Magic.Type magic_type = Magic.Type.none;
	int abnormal_status; /* 状態異常のフラグ */
	int abnormal_count;
	ArrayList<ItemInfo> item = new ArrayList<ItemInfo>();
	/**
	 * Limit checked by isItemFull; every add path below refuses once the list size reaches it.
	 */
	int max_have_item = DEFAULT_MAX_ITEM;

	public void setGoldPlus(int plus) {
		// The sum is done in long so a large gain cannot wrap the int before the cap; gold
		// 999,999,990 plus 20 becomes 999,999,999.
		long gold_new = (long) gold + plus;
		if(gold_new > MAX_GOLD) {
			gold_new = MAX_GOLD;
		}
		gold = (int)(gold_new);
	}

	public void setGoldMinus(int minus) {
		// Done in long and floored at zero; gold 50 minus 80 leaves 0.
		long gold_new = (long) gold - minus;
		if(gold_new < 0) {
			gold_new = 0;
		}
		gold = (int)(gold_new);
	}

	public void setFlagFlying() {
		flag_flying = true;
	
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public int getMax_hp() {
		return max_hp;
	}

	public void setMax_hp(int max_hp) {
		this.max_hp = max_hp;
	}

	public int getMp() {
		return mp;
	}

	public void setMp(int mp) {
		this.mp = mp;
	}

	public int getMax_mp() {
		return max_mp;
	}

	public void setMax_mp(int max_mp) {
		this.max_mp = max_mp;
	}

	/**
	 * Display units, the same sum as getMaxSpForView; multiply by SP_INSIDE_RATE to compare with
	 * the internal sp.
	 */
	public int getViewMaxSp() {
		return max_sp + max_sp_plus;
	}

	public int getMax_sp() {
		return max_sp;
	}

	public void setMax_sp(int max_sp) {
		this.max_sp = max_sp;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getLucky() {
		return lucky;
	}

	public void setLucky(int lucky) {
		this.lucky = lucky;
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public int getDefense() {
		return defense;
	}

	public void setDefense(int defense) {
		this.defense = defense;
	}

	public int getGuardrate() {
		return guardrate;
	}

	public void setGuardrate(int guardrate) {
		this.guardrate = guardrate;
	}

	public int getAbnormal_status() {
		return abnormal_status;
	}

	public void setAbnormal_status(int abnormal_status) {
		this.abnormal_status = abnormal_status;
	}

	public ArrayList<ItemInfo> getItem() {
		return item;
	}

	public void setItem(ArrayList<ItemInfo> item) {
		this.item = item;
	}

	public boolean isFlying() {
		return flag_flying;
	}

	public boolean isSwimming() {
		return flag_swimming;
	}

	// 状態異常が有効か否か
	public boolean isStateCheck(int status) {
		// True if any bit of the given mask is set, so passing a combined mask tests whether any
		// of those states is active.
		return (abnormal_status & status) != 0;
	}

	// 毒以外の状態異常を管理するフラグを消す
	public void clearAbnormalStateExceptPoison() {
		// Poison is read before the mask is wiped and then restored alone; unlike
		// clearAbnormalState, abnormal_count is left untouched.
		boolean is_poison = isPoison();
		abnormal_status = 0;
		setState(STATUS_POISON, is_poison);
	}

	// 全ての状態異常を管理するフラグを消す
	public void clearAbnormalState() {
		abnormal_status = 0;
		abnormal_count = 0;
	}

	// 毒状態か否か
	public boolean isPoison() {
		return isStateCheck(STATUS_POISON);
	}

	// 睡眠状態か否か
	public boolean isSleep() {
		return isStateCheck(STATUS_SLEEP);
	}

	// 混乱状態か否か
	public boolean isConfuse() {
		return isStateCheck(STATUS_CONFUSE);
	}

	// 麻痺状態か否か
	public boolean isParalyze() {
		return isStateCheck(STATUS_PARALYZE);
	}

	//拘束状態か否か
	public boolean isBinding() {
		return isStateCheck(STATUS_BINDING);
	}

	// 状態異常のフラグを設定する
	public void setState(int id, boolean value) {
		// OR sets the bits of id and AND with its complement clears them; all other state bits are
		// kept.
		if (value) {
			abnormal_status |= id;
		} else {
			abnormal_status &= ~id;
		}
	}

	// 毒状態のフラグを設定する
	public void setPoison(boolean value) {
		setState(STATUS_POISON, value);
	}

	// 睡眠状態のフラグを設定する
	public void setSleep(boolean value) {
		setState(STATUS_SLEEP, value);
	}

	// 混乱状態のフラグを設定する
	public void setConfuse(boolean value) {
		setState(STATUS_CONFUSE, value);
	}

	// 麻痺状態のフラグを設定する
	public void setParalyze(boolean value) {
		setState(STATUS_PARALYZE, value);
	}

	//拘束状態のフラグを設定する
	public void setBinding(boolean value) {
		setState(STATUS_BINDING, value);
	}

	// 1ターン分のタイミングで状態が変化する処理
	public void changeTurnParam() {
		if (isPoison()) {
			// Poison costs 1 HP per turn, floored at 0 by minusParam; noticing death is left to
			// isDead.
			hp = minusParam(hp, 1);
		}
	}

	// アイテムスロットが一杯か否か
	public boolean isItemFull() {
		return item.size() >= max_have_item;
	}

	// アイテムスロットに「アイテム番号」のアイテムを追加する
	public ItemInfo addItemWithInfo(int item_code) {
		ItemInfo item_have = addItem(item_code);
		// addItem returns null when the slots are full, and only an item that was actually added
		// gets the extra parameters.
		if (item_have != null) {
			Item.addItemInfoParameter(item_have);
		}
		return item_have;
	}

	// アイテムスロットに「アイテム」のアイテムを追加する
	public boolean addItem(ItemInfo item_have) {
		// Both addItem overloads give the item a unique id just before storing it; when full, the
		// passed item is neither changed nor added.
		if (isItemFull()) {
			return false;
		}
		item_have.setItemUniqueId();
		item.add(item_have);
		return true;
	}

	// アイテムスロットに「アイテム番号」のアイテムを追加する
	public ItemInfo addItem(int item_code) {
		if (isItemFull()) {
			return null;
		}
		ItemInfo item_have = Item.getInstance().getNewItem(item_code);
		item_have.setItemUniqueId();
		item.add(item_have);
		return item_have;
	}

	// アイテムスロットに アイテムをピックアップする
	public boolean pickupItem(DungeonInfo.Type dungeon_type, int item_code, int dungeon_level) {
		if (isItemFull()) {
			return false;
		}
		// getPickupItem already assigns the unique id, so none is set here.
		ItemInfo item_have = getPickupItem(dungeon_type, item_code, dungeon_level);
		item.add(item_have);
		return true;
	}

	// アイテムスロットに アイテムをピックアップして返す
	public ItemInfo getPickupItem(DungeonInfo.Type dungeon_type, int item_code, int dungeon_level) {
		// Builds the item without adding it to the list; picked-up items start unidentified and
		// with a random color.
		ItemInfo item = Item.getInstance().getNewItem(item_code);
		item.setItemUniqueId();
		item.flag_identified = false;
		item.dungeon_type = dungeon_type;
		item.color = Lib.getRandomColor();
		// In the inverse tower, hair and face items keep the ordinary random color and every other
		// type gets an ARGB one.
		if(dungeon_type == DungeonInfo.Type.inverse_tower) {
			switch(item.item_type) {
				case hair:
				case face:
					break;
				default:
					item.color = Lib.getRandomColorARGB();	/* 逆塔で使用するランダムカラー */
			}
		}
		if(item_code == ItemInfo.code.TREASURE_BOX.ordinal()) {
			// A treasure box draws its content id from the table for this dungeon type and level.
			item.treasure_item_id = DungeonTable.getTreasureTable(dungeon_type, dungeon_level).getRandomId();
		}
		if (item_code == ItemInfo.code.CHARM.ordinal()) {
			item.setCharmParameter();
		}
		// Equipment roll: 15% to be cursed, which sets power_plus to -1 and rolls 15% again for a
		// further getRandNext(2) penalty; otherwise 15% to be blessed with +1 and a second roll
		// for more. Blessing is only tried after the curse roll fails, so about 0.85 × 0.15 =
		// 12.75% of equipment is blessed.
		if(item.isTypeEquip()) {
			if(Lib.isRandomPercent(PERCENT_CURSED)) {
				item.flag_curse = true;
				item.power_plus = -1;
				if(Lib.isRandomPercent(PERCENT_CURSED)) {
					item.power_plus -= Lib.getRandNext(2);
				}
			} else if(Lib.isRandomPercent(PERCENT_BLESSED)) {
				item.power_plus += 1;
				if(Lib.isRandomPercent(PERCENT_BLESSED)) {
					item.power_plus += Lib.getRandNext(2);
				}
			}
		}
		return item;
	}

	public boolean isDead() {
		// Negative HP is clamped to 0 as a side effect, so later displays never show a negative
		// value.
		if (hp <= 0) {
			hp = 0;
			return true;
		}
		return false;
	}

	/**
	 * 指定textViewIDにtextを設定します。
	 * 不正IDが指定されたような場合はif(view != null)による例外回避を行います。
	 */
	public void printData(Activity act, int id, String text) {
		View view = act.findViewById(id);
		if(view != null) {
			TextView text_view = (TextView) view;
			text_view.setText(text);
		}
	}

	public void printData(Activity act, int id, int val) {
		// %3d pads to at least three characters, so 7 becomes "  7".
		printData(act, id, String.format("%3d", val));
	}

	public void setParamColor(Activity act, int id, int val, int val_max) {
		View view = act.findViewById(id);
		if(view != null) {
			int color = R.color.param_max;
			// 30 of 100 gives 30, which lands in param_50; above 75 keeps param_max, and a zero
			// max counts as 100 through getPercent.
			int percent = getPercent(val, val_max);
			if(percent <= 25) {
				color = R.color.param_25;
			} else if(percent <= 50) {
				color = R.color.param_50;
			} else if(percent <= 75) {
				color = R.color.param_75;
			}
			TextView text_view = (TextView)view;
			text_view.setTextColor(act.getResources().getColor(color));
		}
	}

	public void printStatus(Activity act) {
		NumberFormat nf = NumberFormat.getInstance();
		// Maxima include equipment bonuses, and SP is shown in display units for both current and
		// max so the color comparison matches units.
		int max_hp = getMaxHpCalced();
		int max_mp = getMaxMpCalced();
		int max_sp = getMaxSpForView();
		int sp_view = getSp();
		printData(act, R.id.textViewHP, hp);					// HP
		setParamColor(act, R.id.textViewHP, hp, max_hp);
		printData(act, R.id.textViewMP, mp);					// MP
		setParamColor(act, R.id.textViewMP, mp, max_mp);
		printData(act, R.id.textViewSP, sp_view);				// SP
		setParamColor(act, R.id.textViewSP, sp_view, max_sp);
		printData(act, R.id.textViewHpMax, max_hp);				// MAX HP
		printData(act, R.id.textViewMpMax, max_mp);				// MAX MP
		printData(act, R.id.textViewSpMax, max_sp);				// MAX SP
		printData(act, R.id.textViewStr, strength);				// 攻撃力
		printData(act, R.id.textViewDef, defense);				// 守備力
		printData(act, R.id.textViewGdr, guardrate);			// 防御力
		printData(act, R.id.textViewSpd, speed);				// 行動速度
		printData(act, R.id.textViewLuk, lucky);				// 幸運
		printData(act, R.id.textViewGold, nf.format(gold));		// 所持金
		printData(act, R.id.textViewName, name);
		int dept = G.girl.getSystemSetting().gold_dept;
		int payback = G.girl.getSystemSetting().getGoldPayback();
		printData(act, R.id.textViewDept, nf.format(dept));
		printData(act, R.id.textViewPayback, nf.format(payback));
		// The shortfall is the debt minus what has been paid back, both taken from G.girl's system
		// setting.
		printData(act, R.id.textViewGoldShort, nf.format(dept - payback));	//不足金
		printData(act, R.id.textViewChest, G.girl.getSystemSetting().getItem().size()); //ラルネのチェスト
		printData(act, R.id.textViewChestMax, G.girl.getSystemSetting().max_chest_item);
		printData(act, R.id.textViewItem, G.girl.getItemCount());		//アイテム数
		printData(act, R.id.textViewItemMax, G.girl.getStatus().max_have_item);
		printData(act, R.id.textViewDate, TimeManager.getTimeString());	//時刻表示
		setVisible(act, R.id.textViewStatusFlying, isFlying());
		setVisible(act, R.id.textViewStatusSwimming, isSwimming());
		setVisible(act, R.id.textViewStatusPoison, isPoison());
		setVisible(act, R.id.textViewStatusParalyze, isParalyze());
		setVisible(act, R.id.textViewStatusSleep, isSleep());
		setVisible(act, R.id.textViewStatusBinding, isBinding());
		setVisible(act, R.id.textViewStatusConfuse, isConfuse());
	}

	// 指定場所(act以下) visible/goneの処理
	private void setVisible(Activity act, int id, boolean is_visible) {
		View view = act.findViewById(id);
		if(view != null) {
			// GONE removes the view from the layout rather than leaving blank space as INVISIBLE
			// would.
			view.setVisibility(is_visible ? View.VISIBLE : View.GONE);
		}
	}
	// パラメータ計算
	public void calcStatus() {
		int val_str = 0;
		int val_def = 0;
		int val_gdr = 0; // ガード
		int val_spd = 0;
		int val_luc = 0;
		int val_hp = 0;
		int val_mp = 0;
		int val_sp = 0;
		// Reset first so that only items equipped right now can turn these flags back on.
		flag_flying = false;
		flag_swimming = false;
		for (ItemInfo info : item) {
			if (info.isEquip()) {
				// Called for each equipped item before its stats are read below.
				CharmPet.setStatusPlus(info);
				// A positive base stat adds power_plus as well, so str 5 with power_plus -1 adds
				// 4; a stat of zero gets nothing, whatever the power_plus.
				if (info.str > 0) {
					val_str += info.str + info.power_plus;
				}
				if (info.def > 0) {
					val_def += info.def + info.power_plus;
				}
				if (info.guard_rate > 0) {
					val_gdr += info.guard_rate + info.power_plus;
				}
				if (info.spd > 0) {
					val_spd += info.spd + info.power_plus;
				}
				if (info.luc > 0) {
					val_luc += info.luc + info.power_plus;
				}
				if (info.max_hp_plus > 0) {
					// The bonus is a percent of base max_hp scaled by power_plus: max_hp 200,
					// max_hp_plus 10, power_plus 2 gives 200 × 0.10 × 2 = 40, and power_plus 0
					// gives nothing.
					val_hp += (int) ((float) max_hp
							* ((float) info.max_hp_plus / 100)
							* info.power_plus);
				}
				if (info.max_mp_plus > 0) {
					val_mp += (int) ((float) max_mp
							* ((float) info.max_mp_plus / 100)
							* info.power_plus);
				}
				if (info.max_sp_plus > 0) {
					val_sp += (int) ((float) max_sp
							* ((float) info.max_sp_plus / 100)
							* info.power_plus);
				}
				if(info.flag_fly) {
					flag_flying = true;
				}
				if(info.flag_swim) {
					flag_swimming = true;
				}
			}
		}
		val_str += 1;		// 攻撃力の元の力は1とする
		// Every stat is replaced outright from the item totals, and each max_ copy records that
		// equipment value.
		strength = Lib.getMinZero(val_str);
		max_strength = strength;
		defense = Lib.getMinZero(val_def);
		max_defense = defense;
		guardrate = Lib.getMinZero(val_gdr);
		max_guardrate = guardrate;
		speed = Lib.getMinZero(val_spd);
		max_speed = speed;
		lucky = Lib.getMinZero(val_luc);
		max_lucky = lucky;
		max_hp_plus = Lib.getMinZero(val_hp);
		max_mp_plus = Lib.getMinZero(val_mp);
		max_sp_plus = Lib.getMinZero(val_sp);
	}

	// バトル用ステータスの生成
	public void calcBattleStatus() {
		// do nothing
	}

	public int getSpInside() {
		return sp;
	}

	public int getSp() {
		// Integer division converts to display units, but any positive remainder under 10 shows as
		// 1 so SP that is nearly gone is not shown as 0: 35 → 3, 5 → 1, 0 → 0.
		int int_sp = sp / SP_INSIDE_RATE;
		if(int_sp == 0 && sp > 0) {
			int_sp = 1;
		}
		return int_sp;
	}

	public void setSp(int sp) {
		// Takes display units and stores them scaled up by SP_INSIDE_RATE.
		this.sp = sp * SP_INSIDE_RATE;
	}

	public void setSpMax() {
		sp = getMaxSpCalced();
	}

	public void setSpBySleep() {
		// Adds a whole maximum, capped by getParamPlus, so sleeping always refills SP completely.
		setSpPlus(getMaxSpCalced());
	}

	public void setSpPlus(int val) {
		sp = getParamPlus(sp, val, getMaxSpCalced());
	}

	public int getMaxHpCalced() {
		return max_hp + max_hp_plus;
	}

	public int getMaxMpCalced() {
		return max_mp + max_mp_plus;
	}

	public int getMaxSpCalced() {
		// Scaled to internal units so it can cap and compare with the sp field directly.
		return getMaxSpForView() * SP_INSIDE_RATE;
	}

	public int getMaxSpForView() {
		return max_sp + max_sp_plus;
	}

	/**
	 * Integer percent, truncated; a zero max returns 100 to avoid dividing by zero.
	 */
	public int getPercent(int current, int max) {
		if(max == 0) {
			return 100;
		}
		return current * 100 / max;
	}

	public boolean isHpUnderPercent(int percent) {
		// Strictly below: with max HP 150 and percent 20 the threshold is 30.0, so HP 29 is true
		// and HP 30 is false.
		return getMaxHpCalced() / 100.0f * percent > getHp();
	}

	public boolean isMpUnderPercent(int percent) {
		return getMaxMpCalced() / 100.0f * percent > getMp();
	}

	public boolean isSpUnderPercent(int percent) {
		// Compared with internal sp because getMaxSpCalced is already in internal units.
		return getMaxSpCalced() / 100.0f * percent > getSpInside();
	}

	public void plusHpByRest() {
		// Resting heals 5% of max HP by integer division, only while displayed SP is above 0; max
		// 110 heals 5.
		if(getSp() > 0) {
			int max_hp = getMaxHpCalced();
			hp = getParamPlus(hp, max_hp / 20, max_hp);
		}
	}

	/**
	 * クライアント名を取得する
	 * @param id : 日本語名に対するID
	 * @return String : client_nameのstring-array結果の日本語名
	 */
	static public String getClientName(Context context, int id) {
		Resources res = context.getResources();
		String[] name = res.getStringArray(R.array.client_name);
		// The id is passed through Lib.getSafeRange with bounds 0 and length − 1 before indexing.
		id = Lib.getSafeRange(id, 0, name.length - 1);
		return name[id];
	}

	////////////////////////////////////////  HP/MP/SP関連  ////////////////////////////////////////
	public void setHpMinus(int minus) {
		hp = minusParam(hp, minus);
	}

	public boolean setMpMinus(int minus) {
		// Returns false and leaves mp unchanged when there is not enough MP, so callers can refuse
		// the action.
		if(mp < minus) {
			return false;
		} else {
			mp = minusParam(mp, minus);
		}
		return true;
	}

	public void setHpPlus(int plus) {
		hp = getParamPlus(hp, plus, getMaxHpCalced());
	}

	public void setMpPlus(int plus) {
		mp = getParamPlus(mp, plus, getMaxMpCalced());
	}

	// パラメータを加算する
	public int getParamPlus(int param, int plus, int max) {
		// Floors at 0, then caps at max, so a negative plus works as a subtraction; 90 + 20 with
		// max 100 gives 100.
		int val = param + plus;
		val = val < 0 ? 0 : val;
		return val <= max ? val : max;
	}

	// パラメータを減算する HP/MPに対して
	public int minusParam(int param, int minus) {
		// Only floors at 0; there is no upper cap because subtraction cannot exceed the starting
		// value unless minus is negative.
		int val = param - minus;
		val = val < 0 ? 0 : val;
		return val;
	}

}
