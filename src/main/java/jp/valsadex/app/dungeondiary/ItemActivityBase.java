/*
 * Shared base for the item-list screens, where the player reorders, sells, moves, identifies and
 * opens treasure boxes in either the bag or the chest list. Subclasses supply listItem, adapter
 * and itemArray. Row checks live in the ListView while the single selected row lives in the
 * adapter, and every operation reads and updates both. Selling, identifying and opening boxes are
 * two steps: first a confirmation dialog is started with a request code, then onActivityResult
 * runs the matching action when the answer is RESULT_OK. sell_price carries the computed amount or
 * fee from the first step to the second.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/*
 * アイテム一覧を扱う画面の共通部分
 * ・派生クラスが changeButtonEnable(int) を実装する。
 * ・メッセージダイアログからの応答は onActivityResult で受け付ける。
 */
public abstract class ItemActivityBase extends CheckableForegroundActivity implements AdapterView.OnItemLongClickListener {
	/*******************************************************
	 *
	 * 定数
	 *
	 *******************************************************/
	protected static final int REQUEST_SELL = 0;
	/**
	 * Request codes passed to DialogActivity and ItemSpecialActivity; onActivityResult uses them
	 * to tell which confirmation came back.
	 */
	protected static final int REQUEST_SELL_CHEST = 1;
	protected static final int REQUEST_IDENTIFY = 2;
	protected static final int REQUEST_SPECIAL = 11;
	protected static final int REQUEST_OPEN_TREASURE = 12;
	protected static final int REQUEST_OPEN_TREASURE_ALL = 13;
	/**
	 * Fee taken for each treasure box opened, both singly and in the open-all action.
	 */
	protected static final int PRICE_OPEN_TREASURE_BOX = 500;
	
	// ステータスを保存する必要がある時trueにする
	protected boolean flag_status_save = false;
	// ウィジットのアップデート必要性の有無
	protected boolean flag_widget_update = false;
	// 売却額・鑑定料を保持する
	protected int sell_price = 0;

	/**
	 * Set up by the subclass. ListView check states are kept by row position, not by item, so any
	 * code that moves or removes items has to update them itself.
	 */
	ListView listItem;
	// アイテムリストオブジェクト
	ItemArrayAdapter adapter;
	// アイテムを格納した配列オブジェクト
	ArrayList<ItemInfo> itemArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBarActivity.replaceActionBarIcon(this, R.drawable.image_icon_quest);
	}
	
	/************************************************
	 *
	 * 共通イベント処理
	 *
	 ************************************************/
	protected void doUpDownItem (boolean flag_up_down) {
		// The swap needs a selected row (-1 means none) and a neighbour in the chosen direction:
		// true moves up, false moves down. For example, a selection at 3 moving up swaps rows 3
		// and 2, and the selection follows to 2.
		int pos = adapter.getSelect_id();
		int count = adapter.getCount() - 1;
		
		if (pos == -1) {
			return;
		}
		if (flag_up_down) {
			if (pos == 0) {
				// 先頭に居るため、これ以上上には動けない
				return;
			}
		} else {
			if (pos >= adapter.getCount() - 1) {
				// 末尾に居るため、これ以下には動けない
				return;
			}
		}
		
		int pos2 = pos+1;
		if (flag_up_down) {
			pos2 = pos-1;
		}
		
		if (! Lib.isRange(pos, 0, count)) {
			return;
		}
		if (! Lib.isRange(pos2, 0, count)) {
			return;
		}
		
		// Swapping in itemArray assumes it is the list the adapter shows, so that list positions
		// and array indexes match.
		Collections.swap(itemArray, pos, pos2);
		// アイテムは上下で入れ替わるだけなので隣とチェック状態を入れ替える
		boolean flag_checked = listItem.isItemChecked(pos);
		boolean flag_checked2 = listItem.isItemChecked(pos2);
		listItem.setItemChecked(pos, flag_checked2);
		listItem.setItemChecked(pos2, flag_checked);
		// 選択位置を移動してステータス保存フラグ変更
		adapter.setSelect_id(pos2);
		// 移動先の位置までスクロールする
		listItem.setSelectionFromTop(pos2, 100);
		flag_status_save = true;
	}
	
	protected void doUpDownItemAfter () {
		// Scrolls so that the row above the selection sits at the top with a 50 pixel offset; with
		// no selection (-1) or the first row selected this clamps to row 0.
		int pos = adapter.getSelect_id()-1;
		if (pos < 0) {
			pos = 0;
		}
		listItem.setSelectionFromTop(pos, 50);
	}
	
	/**
	 *  アイテム売却の確定処理。 保存先を引数で変えられるようにしておく
	 */
	protected void removeSelledItem (ArrayList<ItemInfo> setItemArray) {
		// リスト削除・更新処理
		int select_id = adapter.getSelect_id();
		// 売却後に選択したものを探す用のリスト参照
		ItemInfo selectItemObj = null;
		// select_idが指定されて、選択が配列の範囲内にあればselect中アイテムを取得
		if (select_id != -1 && select_id < adapter.getCount()) {
			// The selected item is remembered by reference so that it can be found again after the
			// removals shift positions.
			selectItemObj = adapter.getItem(select_id);
		}
		// 売却済みを削除していく データとList UIは連動してるので後ろから削除
		int last_item_id = listItem.getCount() - 1;
		// Going from the last row to the first means each removal only shifts rows that have
		// already been visited.
		for (int currPos = last_item_id; currPos >= 0; currPos--) {
			if (listItem.isItemChecked(currPos)) {
				ItemInfo removeItemObj = adapter.getItem(currPos);
				// isCanSell is checked again because equip state can differ from when the price
				// was added up.
				if (isCanSell(removeItemObj)) {
					// 装備中のアイテムならウィジットを更新させる
					if (removeItemObj.isEquip()) {
						flag_widget_update = true;
					}
					// setItemArray is indexed with list positions, so it must be the same list the
					// adapter is showing.
					setItemArray.remove(currPos);
					// 選択しているIDのものを削除した場合、選択を外す
					if (select_id == currPos) {
						adapter.setSelect_id(-1);
					}
					// チェックを外す
					listItem.setItemChecked(currPos, false);
				}
			}
		}
		// お金増加
		G.girl.getStatus().setGoldPlus(sell_price);
		// 売却額は使用済みなのでリセットする
		sell_price = 0;
		
		// リスト再表示→選択が残ってたら選択状態に戻す
		adapter.notifyDataSetChanged();
		int select_id_new_pos = -1;
		// 選択されてたものが残ってないかループで調べて選択状態にする
		for (int pos = 0; pos < listItem.getCount(); pos++) {
			// Compares by identity. If the selected item was sold, nothing matches and the
			// selection ends up at -1.
			if (selectItemObj == adapter.getItem(pos)) {
				select_id_new_pos = pos;
			}
		}
		// 見つかったか無くなったかどちらの位置を取得して、ボタン更新処理など
		adapter.setSelect_id(select_id_new_pos);
		changeButtonEnable(adapter.getSelect_id());
		// 持ち金が変わったのでステータスを再表示させる
		updateStatus();
		
		// アクションが終了したタイミングでメッセージ
		Lib.showToastChara(this, R.drawable.image_dialog_shop, R.array.toast_sell_result, 0);
		// ステータスを保存する必要があるのでtrueにする
		flag_status_save = true;
	}
	/**
	 * 売り払い可能判定
	 * @return true :売却可能
	 */
	protected boolean isCanSell (ItemInfo itemObj) {
		EquipCustomSet equipSet = EquipCustomSet.getInstance(this);
		// An item can be sold only if it is not equipped and its unique id is not in any saved
		// equipment set.
		return !itemObj.isEquip() && !equipSet.isExistInEquipSet(itemObj.item_unique_id);
	}
	/**
	 *  売却額を算出して確認ダイアログを表示する
	 *  @param flag_chest : true :チェストから売却 false :所持品から売却
	 */
	protected void sellItem (boolean flag_chest) {
		// 初期化
		int check_count = 0;
		// sell_price is rebuilt from scratch here and kept for removeSelledItem after the dialog
		// is confirmed.
		sell_price = 0;
		boolean flag_selected = false;
		// 売却できないアイテムは選択解除・その他は選択済みアイテムの総数と売却額を算出
		for (int pos = 0; pos<listItem.getCount(); pos++) {
			if (listItem.isItemChecked(pos)) {
				ItemInfo itemObj = adapter.getItem(pos);
				if (isCanSell(itemObj)) {
					flag_selected = true;
					check_count++;
					sell_price += itemObj.getPriceSellShop();
				} else {
					Lib.showToastFormatString(this, R.string.toast_format_cant_sell_equip, itemObj.getItemName(this));
					// Unsellable items are unchecked here, so the later removal pass only sees
					// rows that were counted in the price.
					listItem.setItemChecked(pos, false);
				}
			}
		}
		// 何も選択してない場合は不動作で終了
		if (sell_price == 0 && !flag_selected) {
			// When no sellable item is checked, no dialog is shown and sell_price stays 0.
			return;
		}
		
		// 二択のダイアログ表示
		String strMsgFormat = null;
		String strMsg = null;
		// For several items the message format takes the count and the total; for one item it
		// takes only the price.
		if (check_count > 1) {
			strMsgFormat = Lib.getRandomText(this, R.array.dialog_sell_format);
			strMsg = String.format(strMsgFormat, check_count,  sell_price);
		} else {
			strMsgFormat = Lib.getRandomText(this, R.array.dialog_sell_one_format);
			strMsg = String.format(strMsgFormat, sell_price);
		}
		// The request code records which list to sell from, because onActivityResult picks the
		// list from it.
		int request_code = REQUEST_SELL;
		if (flag_chest) {
			request_code = REQUEST_SELL_CHEST;
		}
		DialogActivity.startDialog(this, strMsg, R.drawable.image_dialog_shop, request_code);
	}
	
	protected void moveItem(ArrayList<ItemInfo>getItemArray,
			ArrayList<ItemInfo>setItemArray) {
		// リスト削除・更新処理
		int select_id = adapter.getSelect_id();
		// 移動後に選択したものを探す用のリスト参照
		ItemInfo selectItemObj = null;
		// select_idが指定されて、選択が配列の範囲内にあればselect中アイテムを取得
		if (select_id != -1 && select_id < adapter.getCount()) {
			selectItemObj = adapter.getItem(select_id);
		}

		ArrayList<ItemInfo> itemInfoArray = G.girl.getStatus().getItem();
		ArrayList<ItemInfo> chestItemInfoArray = G.girl.getSystemSetting().getItem();
		// 移動先がチェストなのにチェストが無い場合はエラーで処理を返す
		if (setItemArray == chestItemInfoArray) {
			// A chest capacity of 0 means the player has no chest, so nothing is moved.
			if (G.girl.getSystemSetting().max_chest_item == 0) {
				Lib.showToastString(this, R.string.toast_no_exist_chest);
				return;
			}
		}
		// 後ろから前に移動させていく
		int last_item_id = listItem.getCount() - 1;
		// 移動させたアイテムの個数をトースト表示に使うので保持しておく
		int moved_item_count = 0;
		for (int currPos = last_item_id; currPos >= 0; currPos--) {
			if (listItem.isItemChecked(currPos)) {
				// 移動先が所持品の場合、一杯で追加できなければループから抜ける
				if (setItemArray == itemInfoArray && G.girl.getStatus().isItemFull()) {
					Lib.showToastString(this, R.string.toast_full_item);
					break;
				}
				// 移動先がチェストの場合、一杯で追加できなければループから抜ける
				if (setItemArray == chestItemInfoArray
						&& G.girl.getSystemSetting().isItemFull()) {
					Lib.showToastString(this, R.string.toast_full_chest);
					break;
				}
				ItemInfo itemInfo = adapter.getItem(currPos);
				if (! itemInfo.isEquip()) {
					// Takes the item out of the source list at the row position and adds it to the
					// end of the target list. Equipped items are only unchecked and a toast names
					// them.
					setItemArray.add(getItemArray.remove(currPos));
					// 選択しているIDのものを削除した場合、選択を外す
					if (select_id == currPos) {
						adapter.setSelect_id(-1);
					}
					// チェックを外す
					listItem.setItemChecked(currPos, false);
					moved_item_count++;
				} else {
					Lib.showToastFormatString(this, R.string.toast_format_cant_move_equip, itemInfo.getItemName(this));
					listItem.setItemChecked(currPos, false);
				}
			}
		}
		
		// リスト再表示→選択が残ってたら選択状態に戻す
		adapter.notifyDataSetChanged();
		// Looks up the remembered selected item by identity, in the same way as after a sale.
		int select_id_new_pos = -1;
		// 選択されてたものが残ってないかループで調べて選択状態にする
		for (int pos = 0; pos < listItem.getCount(); pos++) {
			if (selectItemObj == adapter.getItem(pos)) {
				select_id_new_pos = pos;
			}
		}
		// 見つかったか無くなったかどちらの位置を取得して、ボタン更新処理など
		adapter.setSelect_id(select_id_new_pos);
		changeButtonEnable(adapter.getSelect_id());
		// ステータスを再表示させる
		updateStatus();
		
		// アクションが終了したタイミングでメッセージ
		if (moved_item_count > 0) {
			Lib.showToastString(this,
					String.format(getString(R.string.toast_format_moved_item),
							moved_item_count));
		}
		// ステータスを保存する必要があるのでtrueにする
		flag_status_save = true;
	}
	
	/**
	 * 鑑定処理（チェック中の未鑑定アイテムを鑑定する）
	 */
	private void identifyItem(){
		// まず所持金チェック
		if (! G.girl.isCheckMoney(this, sell_price, R.array.toast_not_enough_money, R.drawable.image_dialog_shop)) {
			// sell_price holds the fee set by identifyItemCheck. If the player cannot pay, nothing
			// is identified and the fee is kept.
			return;
		}

		// 鑑定処理してる部分
		for (int pos = 0; pos<listItem.getCount(); pos++) {
			if (listItem.isItemChecked(pos)) {
				ItemInfo itemObj = adapter.getItem(pos);
				if (! itemObj.isIdentified()) {
					// Marks this item identified and records its item_id as identified in the
					// system settings.
					itemObj.flag_identified = true;
					// 鑑定済みIDに追加
					G.girl.getSystemSetting().setIdentifiedItemId(
							(int)itemObj.item_id);
				}
			}
		}
		// お金減少
		G.girl.getStatus().setGoldMinus(sell_price);
		// 鑑定料が使用済みなのでリセットする
		sell_price = 0;
		adapter.notifyDataSetChanged();
		
		changeButtonEnable(adapter.getSelect_id());
		// 持ち金が変わったのでステータスを再表示させる
		updateStatus();
		
		// アクションが終了したタイミングでメッセージ
		Lib.showToastChara(this, R.drawable.image_dialog_shop, R.array.toast_sell_result, 0);
		// ステータスを保存する必要があるのでtrueにする
		flag_status_save = true;
	}

	/**
	 * 鑑定料を算出して確認ダイアログを表示する。チェック中の未鑑定アイテムが無ければトーストのみ
	 */
	protected void identifyItemCheck() {
		// 鑑定料の合計
		int itemPrice = 0;
		boolean isLeft = false;
		for (int pos = 0; pos<listItem.getCount(); pos++) {
			if (listItem.isItemChecked(pos)) {
				ItemInfo itemObj = adapter.getItem(pos);
				if (! itemObj.isIdentified()) {
					isLeft = true;
					// Fee per unidentified item is two thirds of getPriceUndefined(), with the
					// integer division done first: a value of 100 gives 100/3 = 33, then 33*2 =
					// 66.
					itemPrice += itemObj.getPriceUndefined()/3*2;
				} else {
					// 鑑定済みは選択解除
					listItem.setItemChecked(pos, false);
				}
			}
		}
		// Stored before the early return, so sell_price is 0 whenever nothing is left to identify.
		sell_price = itemPrice;
		// 未鑑定が残ってない場合の処理
		if (!isLeft) {
			Lib.showToastChara(this, R.drawable.image_dialog_shop, R.array.toast_identifyed_all, 0);
			return;
		}
		
		// 二択のダイアログ表示
		String strMsgFormat = Lib.getRandomText(this, R.array.dialog_identify_format);
		String strMsg = String.format(strMsgFormat, sell_price);
		Intent i = new Intent(this, DialogActivity.class);
		i.putExtra("msg", strMsg);
		i.putExtra("id.img", R.drawable.image_dialog_shop);
		startActivityForResult(i, REQUEST_IDENTIFY);
	}

	/**
	 *  ステータスを再計算して再表示する
	 */
	protected void updateStatus () {
		G.girl.getStatus().calcStatus();
		G.girl.getStatus().printStatus(this);
	}
	
	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// A cancel or other result does nothing. sell_price keeps its value until the next
		// sellItem or identifyItemCheck overwrites it.
		switch (request) {
		case REQUEST_SELL:
			if (result == RESULT_OK) {
				// 所持品から売却
				removeSelledItem(G.girl.getStatus().getItem());
			}
			break;
		case REQUEST_SELL_CHEST:
			if (result == RESULT_OK) {
				// チェストから売却
				removeSelledItem(G.girl.getSystemSetting().getItem());
			}
			break;
		case REQUEST_IDENTIFY:
			if (result == RESULT_OK) {
				identifyItem();
			}
			break;
		case REQUEST_OPEN_TREASURE_ALL:
			if (result == RESULT_OK) {
				openTreasureAll();
			}
			break;
		case REQUEST_OPEN_TREASURE:
			if (result == RESULT_OK) {
				openTreasure();
			}
			break;
		}
	}

	/**
	 * 宝箱開封 処理
	 *
	 */
	protected void openTreasure (int item_pos) {
		// The fee is taken here without a balance check. openTreasure() and openTreasureAll check
		// the money before they call this.
		G.girl.getStatus().setGoldMinus(PRICE_OPEN_TREASURE_BOX);
		ItemInfo treasureBoxItemInfo = itemArray.get(item_pos);
		
		int treasure_item_id = treasureBoxItemInfo.treasure_item_id;
		
		// The contents are made from the box's dungeon type, its stored treasure_item_id and its
		// floor, and then take over the box's name.
		ItemInfo obtainItemInfo = G.girl.getStatus().getPickupItem(
				treasureBoxItemInfo.dungeon_type
				, treasure_item_id
				, treasureBoxItemInfo.floor);

		// 名前は宝箱のものを引き継ぐ
		obtainItemInfo.name_id = treasureBoxItemInfo.name_id;

		if (Lib.isDebugLog()) {
		Lib.Logd("openTreasure",
				String.format("item: %s (%s:B%dF産)",
						obtainItemInfo.getItemName(this),
						Dungeon.getInstance(this).getDungeonInfo(
							treasureBoxItemInfo.dungeon_type
							).name,
						treasureBoxItemInfo.floor+1
						));
		}
		
		// 同じポジションに入れる
		itemArray.remove(item_pos);
		// The new item takes the box's index, so list order and other positions do not change.
		itemArray.add(item_pos, obtainItemInfo);
		
		// アイテムに変化が起きたので保存フラグ立てる
		flag_status_save = true;
	}

	/**
	 * 宝箱開封 処理
	 *
	 */
	protected void openTreasure () {
		// 所持金チェック・足りなければメッセージを出して終了
		if (! G.girl.isCheckMoney(this,
				PRICE_OPEN_TREASURE_BOX,
				R.array.toast_not_enough_money,
				R.drawable.image_dialog_shop)) {
			return;
		}

		// Opens the row selected in the adapter. onItemLongClick sets that row before the
		// confirmation dialog appears.
		openTreasure(adapter.getSelect_id());
		// 結果メッセージ
		Lib.showToastChara(this, R.drawable.image_dialog_shop, R.array.toast_sell_result, 0);
	}

	/**
	 * 宝箱一斉開封 処理・個数数える
	 *
	 */
	protected void openTreasureAll () {
		int open_count = 0;
		
		// Only identified boxes are opened, and gold is checked before each one, so opening stops
		// once gold drops below the fee. Starting with 1200 gold opens two boxes (1200 to 700 to
		// 200).
		for (int item_pos=0; item_pos<adapter.getCount(); item_pos++) {
			ItemInfo itemInfo = adapter.getItem(item_pos);
			boolean flag_all_open = false;
			
			// 鑑定済みの宝箱を所持金が足りる限り開封
			if (itemInfo.isThisItem(ItemInfo.code.TREASURE_BOX)
					&& itemInfo.isIdentified()
					&& G.girl.getStatus().gold >= PRICE_OPEN_TREASURE_BOX) {
				openTreasure(item_pos);
				flag_all_open = true;
				open_count++;
			}
			// Afterwards exactly the opened rows are checked and every other row is unchecked.
			listItem.setItemChecked(item_pos, flag_all_open);
		}
		adapter.notifyDataSetChanged();
		G.girl.getStatus().printStatus(this);
		// 派生クラスごとのボタン状態切り替えなど
		updateActivity();
		int format_key = R.array.dialog_item_open_treasure_all_opened_format;
		if (open_count == 0) {
			format_key = R.array.dialog_item_open_treasure_all_opened_zero_format;
		}
		String str_msg_tmp = Lib.getRandomText(this, format_key);
		String str_msg = String.format(str_msg_tmp, open_count);
		// アクションが終了したタイミングでメッセージ
		Lib.showToastChara(this, R.drawable.image_dialog_shop, str_msg);
	}
	
	@Override
	public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id) {
		// アダプタのselectを長押しした位置に設定
		adapter.setSelect_id(position);
		// 長押しでアイテムごとの処理へ
		return onItemLongClick(position);
	}

	/**
	 *  アイテムごとの長押し処理
	 *  @params pos 参照位置
	 */
	protected boolean onItemLongClick (int pos) {
		if (pos == -1) {
			return true;
		}
		ItemInfo itemObj = adapter.getItem(pos);
		if (itemObj == null) {
			return true;
		}
		
		// item_id is used as an index into ItemInfo.code.values(), so it must be a valid ordinal
		// of that enum.
		switch(ItemInfo.code.values()[(int)itemObj.item_id]) {
		case TREASURE_BOX:
			if (!itemObj.isIdentified()) {
				// 未鑑定時は特殊メニューへ
				break;
			}
			
			// ダイアログ表示して、もし所持金が足りなければ、そのタイミングでトースト。
			String msg = Lib.getRandomText(this, R.array.dialog_open_treasure_format);
			msg = String.format(msg, itemObj.getItemName(this), PRICE_OPEN_TREASURE_BOX);
			// The money check waits until the dialog returns OK, at which point openTreasure()
			// runs it.
			DialogActivity.startDialog(this, msg, R.drawable.image_dialog_shop, REQUEST_OPEN_TREASURE);
			
			// ここで処理終了
			return true;
		default:
			// その他のアイテムは特殊メニューへ
			break;
		}
	
		// 特殊メニューを開く
		openSpecialMenu(pos);
		return true;
	}
	
	/**
	 *  アイテムの特殊メニュー画面を開く
	 *  @param item_list_pos リスト上の位置
	 */
	protected void openSpecialMenu(int item_list_pos){
		if (item_list_pos == -1) {
			return;
		}
		Intent i = new Intent(this, ItemSpecialActivity.class);
		// Sends the list position under the "item_id" key. is_chest is added only when the shown
		// array is the chest list itself.
		i.putExtra("item_id", item_list_pos);
		
		// チェストのアイテムかどうかを渡す
		if (itemArray == G.girl.getSystemSetting().getItem()) {
			i.putExtra("is_chest", true);
		}
		startActivityForResult(i, REQUEST_SPECIAL);
	}
	
	/**
	 * アイテムのソートをする関数(ItemArrayの並びを変更する)
	 *
	 */
	protected void sortItem(){
		// アイテムオブジェクトの配列を並び替える
		Item.sort(itemArray);
		// 並びが変わるのでチェック・選択を解除する
		for (int pos = 0; pos < adapter.getCount(); pos++) {
			// The check states would point at the wrong items after sorting, so all of them are
			// cleared along with the selection.
			do {
				// チェックを外す
				listItem.setItemChecked(pos, false);
			}while(false);
		}
		adapter.setSelect_id(-1);
		
		// ステータスを保存する状態にする
		flag_status_save = true;
	}
	
	/**
	 * 
	 * 未鑑定のアイテムだけをチェック状態にする。
	 *
	 */
	protected void selectItemAllUndefined() {
		// Sets every row: unidentified items become checked and identified items become unchecked.
		for (int pos = 0; pos < adapter.getCount(); pos++) {
			ItemInfo itemObj = adapter.getItem(pos);
			// チェックするか否かは未鑑定か否か
			boolean flag_select = !itemObj.isIdentified();
			listItem.setItemChecked(pos, flag_select);
		}
	}
	
	/************************************************
	 *
	 * 派生クラスで実装する処理
	 *
	 ************************************************/

	/**
	 * ボタン状態変更
	 * @param position : adapter.getSelect_id()の返却値
	 */
	abstract void changeButtonEnable(int position);
	
	/**
	 * 画面の更新時に呼ぶ
	 */
	protected void updateActivity(){
	}
	
	/**
	 * 一斉開封の確認ダイアログの表示
	 *
	 */
	public void openTreasureCheck() {
		int id_tmp = R.string.item_bag;
		// Chooses the bag or chest label by comparing against the chest list object.
		if (itemArray == G.girl.getSystemSetting().getItem()) {
			id_tmp = R.string.item_chest;
		}
		
		String msg_tmp = Lib.getRandomText(this,
				R.array.dialog_item_open_treasure_all_format);
		String str_msg = String.format(msg_tmp, getString(id_tmp),
				PRICE_OPEN_TREASURE_BOX);
		// ダイアログ表示して、もし所持金が足りなければ、そのタイミングでトースト。
		DialogActivity.startDialog(this, str_msg, R.drawable.image_dialog_shop, REQUEST_OPEN_TREASURE_ALL);
	}
}
