/*
 * Keeps the player's named equipment sets, each a list of item unique IDs, as a lazily created
 * singleton that is loaded from and saved to the default shared preferences. A set is recorded
 * from the items currently equipped in the bag. Loading a set unequips everything and re-equips
 * the stored IDs, pulling items from the chest into the bag and, when the bag is full, swapping
 * out the bag's last non-equipped item. Cleanup methods strip IDs of deleted or non-equipment
 * items and re-save only when something changed.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class EquipCustomSet {

	private static EquipCustomSet instance;

	/**
	 * The first call builds the instance with the given context and loads from preferences. Later
	 * calls ignore their context and return the cached instance, so call load to re-read stored
	 * data.
	 */
	public static EquipCustomSet getInstance(Context ctx) {
		if (instance == null) {
			instance = new EquipCustomSet(ctx);
		}
		return instance;
	}

	private ArrayList<EquipSet> listSet = new ArrayList<EquipSet>();

	EquipCustomSet(Context ctx) {
		load(ctx);
	}

	/**
	 * Returns the live list, not a copy. The list screen's adapter wraps it directly, so swaps and
	 * removals made there change this object's state.
	 */
	public ArrayList<EquipSet> getList() {
		return listSet;
	}

	/**
	 * Set i is stored under zero-padded keys. For example, set 2's name is
	 * "equip.customlist.002.name", its ID count is "equip.customlist.002.count", and its fifth ID
	 * is "equip.customlist.002.004.id".
	 */
	private static final String KEY_SET_COUNT = "equip.customlist.set_count";

	private static final String KEY_FORMAT_NAME = "equip.customlist.%03d.name";
	private static final String KEY_FORMAT_ID = "equip.customlist.%03d.%03d.id";
	private static final String KEY_COUNT = "equip.customlist.%03d.count";

	/**
	 * Clears the in-memory list first, so calling it again replaces rather than appends. With no
	 * stored count it leaves the list empty.
	 */
	public void load(Context ctx) {
		listSet.clear();

		SharedPreferences pref = DataStore.getDefaultSharedPreferences(ctx);
		int count = pref.getInt(KEY_SET_COUNT, 0);

		Lib.Logd("EquipCustomSet.load", "count:" + count);

		if (count > 0) {

			for (int i = 0; i < count; i++) {
				EquipSet equip = new EquipSet();
				equip.name = pref.getString(String.format(KEY_FORMAT_NAME, i), "");

				int id_count = pref.getInt(String.format(KEY_COUNT, i), 0);
				for (int j = 0; j < id_count; j++) {
					// A missing key yields the default -1, which is skipped, so a set may come
					// back with fewer IDs than its stored count.
					long id = pref.getLong(String.format(KEY_FORMAT_ID, i, j), -1);
					if (id != -1) {
						equip.listUniqueId.add(id);
					}
				}

				listSet.add(equip);
			}

		}
	}

	/**
	 * Overwrites keys for indexes below the current sizes only. Keys left from a larger earlier
	 * save stay in preferences, but load never reads past the stored counts.
	 */
	public void save(Context ctx) {
		SharedPreferences.Editor editor = DataStore.getDefaultSharedPreferences(ctx).edit();

		editor.putInt(KEY_SET_COUNT, listSet.size());

		{
			int i = 0;
			for (EquipSet equip : listSet) {
				editor.putString(String.format(KEY_FORMAT_NAME, i), equip.name);
				editor.putInt(String.format(KEY_COUNT, i), equip.listUniqueId.size());
				int id_count = 0;
				for (long id : equip.listUniqueId) {
					editor.putLong(String.format(KEY_FORMAT_ID, i, id_count), id);
					id_count++;
				}

				i++;
			}
		}

		editor.commit();
	}

	/**
	 * Returns false as soon as any bag item is both equipped and cursed, because such an item
	 * cannot be taken off. An empty bag gives true.
	 */
	public static boolean isChangeEquip() {
		boolean result = true;

		ArrayList<ItemInfo> listItem = G.girl.getStatus().getItem();
		for (ItemInfo item : listItem) {
			if (item.isEquip() && item.isCurse()) {
				// 装備解除できないので抜ける
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Records the unique IDs of every equipped bag item, in bag order, under the given name.
	 * Duplicate names are allowed. The change is in memory only until save is called.
	 */
	public boolean addEquipSet(String name) {

		EquipSet equip = new EquipSet();

		ArrayList<ItemInfo> listItem = G.girl.getStatus().getItem();
		for (ItemInfo item : listItem) {
			if (item.isEquip()) {
				equip.listUniqueId.add(item.item_unique_id);
			}
		}

		equip.name = name;

		listSet.add(equip);

		return true;
	}

	/**
	 * Takes a list index, not a unique ID, and replaces that set's IDs with those of the items
	 * equipped now. The set's name is kept.
	 */
	public boolean updateEquipSet(int id) {

		EquipSet equip = listSet.get(id);
		if (equip == null) {
			return false;
		}

		ArrayList<Long> listUpdateUniqueId = new ArrayList<Long>();

		ArrayList<ItemInfo> listItem = G.girl.getStatus().getItem();
		for (ItemInfo item : listItem) {
			if (item.isEquip()) {
				listUpdateUniqueId.add(item.item_unique_id);
			}
		}

		equip.listUniqueId.clear();
		for (long unique_id : listUpdateUniqueId) {
			equip.listUniqueId.add(unique_id);
		}

		return true;
	}

	/**
	 * Nothing changes if a cursed item is equipped. Otherwise every bag item is unequipped before
	 * the set's IDs are applied. IDs with no matching item are skipped. If a move fails, it
	 * returns false at once: items handled earlier stay equipped and the rest stay unequipped.
	 */
	public boolean changeEquip(int id) {

		if (!isChangeEquip()) {
			// 装備解除できないので抜ける
			return false;
		}

		// 一旦外す
		{
			ArrayList<ItemInfo> listItem = G.girl.getStatus().getItem();
			for (ItemInfo item : listItem) {
				if (item.isEquip()) {
					item.flag_equip = false;
				}
			}
		}

		// ユニークIDからアイテムを探す
		EquipSet equip = listSet.get(id);
		for (long unique_id : equip.listUniqueId) {

			ItemInfo item = Item.getItemInfoByUniqueId(unique_id);
			if (item != null) {
				item.flag_equip = true;

				if (!moveItem(unique_id)) {
					// どうしようもない
					return false;
				}
			}
		}

		// 整列
		Item.sortEquipItemOnly();

		return true;
	}

	// 装備アイテムを所持アイテムに移動させ、足りない場合荷物袋を圧迫する
	private boolean moveItem(long unique_id) {
		boolean result = true;

		ItemInfo set_item = Item.getItemInfoByUniqueId(unique_id);

		ArrayList<ItemInfo> bag = G.girl.getStatus().getItem();
		ArrayList<ItemInfo> chest = G.girl.getSystemSetting().getItem();

		// 常に異動が発生するわけではない
		if (!Item.isItemExistInBag(unique_id)) {

			int chest_index = findChestItem(unique_id);

			if (!G.girl.getStatus().isItemFull()) {

				if (chest_index != -1) {
					chest.remove(chest_index);
					bag.add(set_item);
				} else {
					// 本来はありえないのでエラー
					result = false;
				}

			} else {

				int unequip_item_index = findLastNonEquipItem();
				if (unequip_item_index != -1) {

					ItemInfo unequip_item = bag.get(unequip_item_index);

					bag.remove(unequip_item_index);
					chest.remove(chest_index);

					bag.add(unequip_item_index, set_item);
					chest.add(unequip_item);

				} else {
					// 装備じゃないものがない場合はエラー
					result = false;
				}
			}

		}

		return result;
	}

	// 装備品以外の最後のid取得
	private int findLastNonEquipItem() {

		ArrayList<ItemInfo> bag = G.girl.getStatus().getItem();
		for (int i = bag.size() - 1; i >= 0; i--) {
			ItemInfo item = bag.get(i);
			if (!item.isEquip()) {
				return i;
			}
		}

		return -1;
	}

	// ユニークID一致したアイテムのindexを返す
	private int findChestItem(long unique_id) {
		// Returns the index of the first chest item with this unique ID, or -1 if there is none.
		int result = -1;

		ArrayList<ItemInfo> listItem = G.girl.getSystemSetting().getItem();

		int count = 0;
		for (ItemInfo item : listItem) {
			if (item.item_unique_id == unique_id) {
				result = count;
				break;
			}
			count++;
		}

		return result;
	}

	/**
	 * The break leaves only the inner loop. The result stays true once any set holds the ID, so
	 * the outer scan continuing does not change the answer.
	 */
	public boolean isExistInEquipSet(long id) {

		boolean result = false;

		for (EquipSet equipset : listSet) {

			for (long unique_id : equipset.listUniqueId) {

				if (unique_id == id) {
					result = true;
					break;
				}

			}

		}

		return result;
	}

	// 装備セットで設定されているデータで消されているuniqueIdが入っていた場合消す
	public void removeItemByUnidueId(Context ctx, long unique_id) {

		boolean flag_ok = false;

		for (EquipSet equipset : listSet) {

			while (equipset.listUniqueId.contains(unique_id)) {
				// Because the argument is a long, it boxes to Long and calls remove(Object), which
				// deletes by value rather than by index. Each call drops one occurrence, so the
				// while loop clears duplicates.
				equipset.listUniqueId.remove(unique_id);
				flag_ok = true;
			}

		}

		// いらいないと思うけど
		if (flag_ok) {
			// セーブ
			save(ctx);
		}

		if (Lib.isDebugLog()) {
			{
				ItemInfo iteminfo = Item.getItemInfoByUniqueId(unique_id);
				String name = "null";
				if (iteminfo != null) {
					name = iteminfo.name;
				}
				G.log.AddLogStr(String.format("removeItemByUnidueId : %s (id: %d) isExistInEquipSet:%b",
						name, unique_id, isExistInEquipSet(unique_id)));
			}
			if (isExistInEquipSet(unique_id)) {

				Lib.Logd("removeItemByUnidueId", "failed remove item !!!!!!!!!!!!!!!! : " + unique_id);
				// デバッグ時は意図的に例外を起こして止める
				int a = 1;
				a = a / 0;
				a = a / a;
			}
		}
	}

	/**
	 * Drops IDs whose item no longer exists or is not an equipment type. IDs are first gathered
	 * into list_remove so the list is not changed while it is being iterated.
	 */
	public void removeInvalidUniqueId(Context ctx) {

		boolean flag_remove = false;

		for (EquipSet equipset : listSet) {
			ArrayList<Long> list_remove = new ArrayList<Long>();

			for (long unique_id : equipset.listUniqueId) {

				boolean flag_remove_item = false;
				ItemInfo iteminfo = Item.getItemInfoByUniqueId(unique_id);
				if (iteminfo != null) {

					if (iteminfo != null) {
						if (iteminfo != null && !iteminfo.isTypeEquip()) {
							flag_remove_item = true;
						}
					}

				} else {
					flag_remove_item = true;
				}

				if (flag_remove_item) {
					list_remove.add(unique_id);
					if (Lib.isDebugLog()) {
						String name = "null";
						if (iteminfo != null) {
							name = iteminfo.name;
						}
						Lib.Logd("removeInvalidUniqueId",
								String.format("removeInvalidUniqueId : %s - %s (id:%d)", equipset.name, name, unique_id));
					}
				}
			}

			for (long unique_id : list_remove) {
				// Removes by value through remove(Object), not by index. An ID that appears twice
				// in the set is also collected twice, so both copies go.
				equipset.listUniqueId.remove(unique_id);

				flag_remove = true;
			}

		}

		// いらいないと思うけど
		if (flag_remove) {
			// セーブ
			save(ctx);
		}
	}

	/**
	 * True when the bag holds an equipment-type item that is not equipped but belongs to some
	 * saved set.
	 */
	public boolean isExistEquipItemWithNowareInEsuipSet() {
		boolean result = false;

		ArrayList<ItemInfo> listItem = G.girl.getStatus().getItem();
		for (ItemInfo item : listItem) {
			if (item.isTypeEquip() && (!item.isEquip()) && isExistInEquipSet(item.item_unique_id)) {
				result = true;
				break;
			}
		}

		return result;
	}
}
