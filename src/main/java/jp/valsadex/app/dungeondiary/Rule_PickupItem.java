/*
 * Picks up the item on the current tile when the floor threshold in param2 is reached and the item
 * matches the category in param1. Single categories compare the item's icon_id with the TYPE
 * ordinal. Combined categories map icon_id back to a TYPE and test group membership. pickupItem
 * decides the final result.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import jp.valsadex.app.dungeondiary.DungeonData.OBJTYPE;

public class Rule_PickupItem extends RuleBasic implements Rule {

	/**
	 * MUSHROOM through SOCKS have ordinals compared directly with ItemInfo.icon_id. Entries from
	 * MUSHROOM_AND_GRASS on are groups of those single types.
	 */
	enum TYPE { ALL, MUSHROOM, GRASS, TOPS, BOTTOMS, WEAPON, SHIELD,
			GLASSES, RIBBON, SHOES, BALL, BOX, BRA, PANTY, SOCKS,
			MUSHROOM_AND_GRASS, EXCEPT_MUSHROOM_AND_GRASS,
			CAN_EQUIP, WEAPON_AND_SHIELD, TOPS_AND_BOTTOMS, UNDERWEAR, BALL_BOX, GLASSES_AND_RIBBON, MAX };

	Rule_PickupItem(Context context) {
		super(context,  R.string.rule_pickup_item, true, TYPE.ALL.ordinal(), 1);
		param1_res_id = R.string.rule_edit_pickup_item;
		param2_res_id = R.string.rule_edit_pickup_item_floor;
	}

	@Override
	public boolean execute(Quest quest, DungeonData data) {
		// param2 is a one-based floor, while current_floor counts from 0. With param2=3, floors 0
		// and 1 are skipped because 2 > 1, and picking starts at current_floor 2.
		if (param2 - 1 > data.current_floor) return false;
		
		if (getObjectType(data, 0, 0) != OBJTYPE.item) return false;
		
		int id = getObjectId(data, 0, 0);
		ItemInfo item = G.item.getItem(id);
		boolean is_ok = true;
		
		if (param1 == TYPE.ALL.ordinal()) {
		}
		else if (param1 < TYPE.MUSHROOM_AND_GRASS.ordinal()) {
			// A single category needs an exact match. With param1 WEAPON, only items whose icon_id
			// equals WEAPON.ordinal() are taken.
			if (item.icon_id != param1) is_ok = false;
		}
		else {
			try {
				// An icon_id outside TYPE's range throws here; the catch turns it into a
				// rejection.
				TYPE type = TYPE.values()[item.icon_id];
				switch (TYPE.values()[param1]) {
				case MUSHROOM_AND_GRASS:
					if (type != TYPE.MUSHROOM && type != TYPE.GRASS) is_ok = false;
					break;
				case EXCEPT_MUSHROOM_AND_GRASS:
					if (type == TYPE.MUSHROOM || type == TYPE.GRASS) is_ok = false;
					break;
				case CAN_EQUIP:
					if (type != TYPE.WEAPON && type != TYPE.SHIELD
							&& type != TYPE.TOPS && type != TYPE.BOTTOMS
							&& type != TYPE.BRA && type != TYPE.PANTY
							&& type != TYPE.SOCKS && type != TYPE.SHOES
							&& type != TYPE.GLASSES && type != TYPE.RIBBON
							) is_ok = false;
					break;
				case WEAPON_AND_SHIELD:
					if (type != TYPE.WEAPON && type != TYPE.SHIELD) is_ok = false;
					break;
				case TOPS_AND_BOTTOMS:
					if (type != TYPE.TOPS && type != TYPE.BOTTOMS) is_ok = false;
					break;
				case UNDERWEAR:
					if (type != TYPE.BRA && type != TYPE.PANTY) is_ok = false;
					break;
				case BALL_BOX:
					if (type != TYPE.BALL && type != TYPE.BOX) is_ok = false;
					break;
				case GLASSES_AND_RIBBON:
					if (type != TYPE.GLASSES && type != TYPE.RIBBON) is_ok = false;
					break;
				default:
					is_ok = false;
					break;
				}
			}
			catch (Exception e) {
				is_ok = false;
			}
		}
		
		if (is_ok) {
			return pickupItem(data);
		}
		
		return false;
	}
	
	@Override
	public String getName() {
		return initName(R.array.rule_edit_pickup_item, param1, param2);
	}
}
