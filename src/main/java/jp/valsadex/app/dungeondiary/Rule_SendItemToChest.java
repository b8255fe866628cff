/*
 * Sends the item given by param1, which defaults to NAMEKO's code ordinal, through
 * Magic.useDelivery, and returns whatever that call reports. The name shows the item's name looked
 * up from G.item.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class Rule_SendItemToChest extends RuleBasic implements Rule {
	private static final int DEFAULT_ITEM = ItemInfo.code.NAMEKO.ordinal();

	Rule_SendItemToChest(Context context) {
		super(context, R.string.rule_send_item_to_chest, true, DEFAULT_ITEM);
		param1_res_id = R.string.rule_edit_send_item_to_chest;
	}

	@Override
	public boolean execute(Quest quest, DungeonData data) {
		return Magic.useDelivery(G.girl.getStatus(), data, param1);
	}

	@Override
	public String getName() {
		return String.format(context.getString(name_id), 2, G.item.getItem(param1).name);
	}
}
