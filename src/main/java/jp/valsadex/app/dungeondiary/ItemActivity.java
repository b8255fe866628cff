/*
 * Shows the character's carried items in a list where the player can equip, reorder, sell,
 * identify or move them to the chest, and opens screens for equipment sets, gold and item
 * addition. onCreate binds an adapter to the status item list, and each button press goes through
 * onClick, which runs an action and then refreshes the list and button states through
 * updateActivityOnlyListUpdate or updateActivity. Changes only raise flag_status_save and
 * flag_widget_update; onPause then saves G.girl and updates widgets. Child screens started with
 * request codes report back through onActivityResult, which raises the same flags and refreshes
 * the view.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * Long clicks reach the base class, since onCreate passes this as the long-click listener without
 * that interface being declared here.
 */
public class ItemActivity extends ItemActivityBase implements AdapterView.OnItemClickListener, WallpaperSetting {
	
	// Request code
	protected static final int REQUEST_CHEST = 10;
	/**
	 * These codes must differ from each other and from the literal codes 0, 11 and 12 in
	 * onActivityResult, because a switch cannot repeat a case label.
	 */
	protected static final int REQUEST_REGISTER_EQUIP_SET = 20;
	protected static final int REQUEST_LOAD_EQUIP_SET = 21;
	protected static final int REQUEST_ADD_ITEM_DIALOG = 22;
	protected static final int REQUEST_SET_GOLD_DIALOG = 23;

	/**
	 * Created last in onCreate, so it stays null when onCreate finishes early; closePopupWindow
	 * checks for that.
	 */
	private PopupManagerItemMenu popupManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item);
		
		// Nearly every later method uses G.girl without a null check, so the screen closes before
		// any view setup when there is no character.
		if(G.girl == null) {
			finish();
			return;
		}
		
		/*****************************************
		 * 不正な装備アイテムをチェックする
		 ****************************************/
		Item.checkInvalidEquipItem(this);
		
		((WallpaperLinearLayout)findViewById(R.id.linearLayoutList)).setWallpaperSetting(this);
		
		// The action methods index G.girl.getStatus().getItem() with the adapter's positions, so
		// the adapter's list and the status list must keep the same order.
		itemArray = G.girl.getStatus().getItem();

		adapter = new ItemArrayAdapter(this, R.layout.list_item, itemArray);
		listItem = (ListView)findViewById(R.id.listViewItem);
		listItem.setAdapter(adapter);
		listItem.setOnItemClickListener(this);
		listItem.setOnItemLongClickListener(this);
		
		updateStatus();
		
		// -1 means no row is selected, which disables equip, up, down, option and help.
		changeButtonEnable(-1);
		
		// A chest capacity of zero disables both buttons that open the chest screen.
		if(G.girl.getSystemSetting().max_chest_item == 0) {
			findViewById(R.id.buttonGoChest).setEnabled(false);
			findViewById(R.id.buttonGoChestBottom).setEnabled(false);
		}

		popupManager = new PopupManagerItemMenu(this, R.layout.popup_item_menu);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		Lib.Logd("ItemActivity", "onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Lib.Logd("ItemActivity", "onPause");
		
		// Saving and widget refresh are deferred to here, so several edits on this screen cost one
		// save when it leaves the foreground.
		if(flag_status_save == true) {
			G.girl.save(this);
			flag_status_save = false;
		}
		if(flag_widget_update == true) {
			WidgetBase.updateAllWidget(this);
			flag_widget_update = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}


	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// 選択位置を保存
		adapter.setSelect_id(position);
		
		Lib.Logd("onItemClick", "id:" + id + " view:" + view.getId() + " parent:" + parent.getId());
		
		changeButtonEnable(position);
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Position -1 turns off every per-row button. For example, with 5 items, position 0 enables
	 * only [↓], position 4 enables only [↑], and position 2 enables both. [Equip] also needs the
	 * row to be an equipment type.
	 */
	@Override 
	public void changeButtonEnable(final int position) {
		boolean isCanEquip = false;
		boolean isCanUp = false;
		boolean isCanDown = false;
		boolean isItemSelected = false;

		if(position != -1) {
			// アイテムを選択している時の処理
			
			if(adapter.getItem(position).isTypeEquip() == true) {
				// 選択したアイテムが装備アイテムであれば、[装着]を有効化
				isCanEquip = true;
			} else {
				isCanEquip = false;
			}
			
			if(position > 0) {
				// 選択したアイテムが１番目以外あれば、[↑]を有効化
				isCanUp = true;
			} else {
				isCanUp = false;
			}
			
			if(position < adapter.getCount() - 1) {
				// 選択したアイテムが最後以外あれば、[↓]を有効化
				isCanDown = true;
			} else {
				isCanDown = false;
			}
			isItemSelected = true;
		} else {
			// アイテムを選択していない時の処理
			isCanEquip = false;
			isCanUp = false;
			isCanDown = false;
			isItemSelected = false;
			
		}
		
		boolean isCanSell = false;
		// Sell, move-to-chest and identify act on the checked rows, so they depend only on how
		// many ids are checked, not on the highlighted position.
		if(listItem.getCheckItemIds().length > 0) {
			isCanSell = true;
		} else {
			isCanSell = false;
		}
		
		Button buttonObj = null;
		ImageButton imageButtonObj = null;

		buttonObj = (Button)findViewById(R.id.buttonEquip);
		buttonObj.setEnabled(isCanEquip);
		buttonObj = (Button)findViewById(R.id.buttonSell);
		buttonObj.setEnabled(isCanSell);		
		buttonObj = (Button)findViewById(R.id.buttonChest);
		buttonObj.setEnabled(isCanSell);
		buttonObj = (Button)findViewById(R.id.buttonIdentify);
		buttonObj.setEnabled(isCanSell);
		
		imageButtonObj = (ImageButton)findViewById(R.id.buttonUp);
		imageButtonObj.setEnabled(isCanUp);
		imageButtonObj = (ImageButton)findViewById(R.id.buttonDown);
		imageButtonObj.setEnabled(isCanDown);

		imageButtonObj = (ImageButton)findViewById(R.id.buttonOption);
		imageButtonObj.setEnabled(isItemSelected);
		imageButtonObj = (ImageButton)findViewById(R.id.buttonHelp);
		imageButtonObj.setEnabled(isItemSelected);
	}
	
	public void onClick(final View view1) {
		// Clicks that arrive while another screen or dialog is in front are dropped.
		if(isForeground() == false) {
			// フォアグラウンドでない時は処理しない
			return;
		}
		int viewId = view1.getId();

		if(viewId == R.id.buttonSell) {
			// [売却]ボタンを押したときの処理
			sellItem(false);
			// Selling and reordering use the lighter refresh. Equip and move-to-chest use
			// updateActivity, which also redraws the wallpaper.
			updateActivityOnlyListUpdate();
		} else if(viewId == R.id.buttonEquip) {
			// [装備]ボタンを押したときの処理
			if(chengeEquip() == true) {
				updateActivity();
			}
		} else if(viewId == R.id.buttonUp) {
			// [↑]ボタンを押したときの処理
			doUpDownItem(true);
			updateActivityOnlyListUpdate();
		} else if(viewId == R.id.buttonDown) {
			// [↓]ボタンを押したときの処理
			doUpDownItem(false);
			updateActivityOnlyListUpdate();
		} else if(viewId == R.id.buttonChest) {
			// [倉庫へ移す]ボタンを押したときの処理
			moveItem(G.girl.getStatus().getItem(), G.girl.getSystemSetting().getItem());
			updateActivity();
		} else if (viewId == R.id.buttonGoChest || viewId == R.id.buttonGoChestBottom) { 
			// [倉庫へ行く]ボタンを押したときの処理
			doGoChest();
		} else if (viewId == R.id.buttonIdentify) {
			// [鑑定する]ボタンを押したときの処理
			identifyItemCheck();
			updateActivityOnlyListUpdate();
		} else if (viewId == R.id.buttonMenu) {
			// [メニュー]ボタンを押されたとき
			togglePopupMenu();
		} else if(viewId == R.id.buttonOption) {
			// [オプション]ボタンを押したときの処理
			onItemLongClick(adapter.getSelect_id());
		} else if(viewId == R.id.buttonHelp) {
			// [アイテム説明]ボタンを押したときの処理
			ItemSpecialActivity.doItemHelp(this, G.girl.getStatus().getItem().get(adapter.getSelect_id()));					
		} else if(viewId == R.id.buttonBack) {
			// 戻るボタンを押したときの処理
			finish();
		}

		// Runs after the list has already been refreshed for the move.
		if (viewId == R.id.buttonUp || viewId == R.id.buttonDown) {
			doUpDownItemAfter();
		}
	}
	
	/** 倉庫へ行く */
	private void doGoChest() {
        Intent intent;
        intent = new Intent(this, ItemChestActivity.class);
        startActivityForResult(intent, REQUEST_CHEST);
	}
	
	/**指定したアイテムタイプの装備アイテムを全て外す
	 * 呪われている場合はfalseを返す
	 * @param equip_item_type
	 * @return true:成功
	 */
	private boolean excludeEquip(final ItemInfo.ItemType equip_item_type) {
		for (ItemInfo item : G.girl.getStatus().getItem()) {
			if (item.item_type != equip_item_type) {
				// アイテムタイプが異なるとき
				continue;
			}
			if (item.isEquip() == false) {
				// 装備していないとき
				continue;
			}
			
			if (item.isCurse()) {
				// 呪われているアイテムのとき
				// このアイテムと置き換えられない
				Lib.showToastFormatString(this, R.string.toast_format_cant_change_equip, item.getItemName(this));
				return false;
			}
			// アイテムの装備を外す
			item.flag_equip = false;
		}
		return true;
	}
	
	/**アイテムの装備/装備解除を行う
	 * @return stateの変更を行ったらtrue
	 * */
	private boolean chengeEquip() {
		final int position = adapter.getSelect_id();
		ItemInfo item = G.girl.getStatus().getItem().get(position);

		// 装備状態を設定
		if (item.isCurse()) {
			// 呪われている
			if (item.isEquip()) {
				// 呪われて装備中
				// 装備は外せない
				Lib.showToastFormatString(this, R.string.toast_format_cant_take_equip, item.getItemName(this));
				return false;
			}
			if (excludeEquip(item.item_type) == false) {
				return false;
			}
			// アイテムを装備
			item.flag_equip = true;
			Lib.showToastFormatString(this, R.string.toast_format_equip_is_cursed, item.getItemName(this));
			item.flag_identified = true;
		} else {
			// 呪われていない
			if (item.isEquip() == false) {
				// 装備されていない
				if (excludeEquip(item.item_type) == false) {
					// 既に装備されたアイテムと置ける状態でないとき
					return false;
				}
			}
			item.flag_equip = !item.flag_equip;
		}

		// Unchecks the row so that the item just equipped or removed does not stay in the set used
		// by sell, chest and identify.
		listItem.setItemChecked(position, false);
		flag_status_save = true;
		flag_widget_update = true;
		return true;
	}
	
	/**宝箱を所有しているか*/
	public boolean isHaveTreasure() {
		return G.item.isHaveTreasure(itemArray);
	}
	
	/**全ての未鑑定アイテムを選択する*/
	public void doSelectItemAllUndefined() {
		selectItemAllUndefined();
		// The checked rows changed, so the sell, chest and identify buttons are recomputed for the
		// current highlight.
		changeButtonEnable(adapter.getSelect_id());
	}
	
	/**アイテムのソート*/
	public void doSortItem() {
		sortItem();
		updateActivity();
	}
	
	/**所持金変更ダイアログを起動*/
	public void doSetGoldDialog() {
		// The dialog is prefilled with the current gold as text. REQUEST_SET_GOLD_DIALOG parses
		// the edited value back.
		DialogActivity.startDialog(this, "SetGold", R.drawable.image_dialog_pub_master, REQUEST_SET_GOLD_DIALOG, R.string.button_save, -1, true, false, String.valueOf(G.girl.getStatus().gold));
	}
	
	/**アイテム追加ダイアログを起動*/
	public void doAddItemDialog() {
		Intent intent = new Intent(this, AddItemDebugActivity.class);
		startActivityForResult(intent, REQUEST_ADD_ITEM_DIALOG);
	}
	
	/**装備セットを登録*/
	public void registerEquipSet() {
		Intent intent = new Intent(this, EquipCustomSetAddActivity.class);
		startActivityForResult(intent, REQUEST_REGISTER_EQUIP_SET);
	}
	
	/**装備セットを読み込み画面へ遷移*/
	public void loadEquipSet() {
		// Takes a snapshot of item unique ids before loading a set. checkCurrentItemUniqueIdList
		// compares against it after the set is applied.
		Item.saveCurrentItemUniqueIdList();
		
		Intent intent = new Intent(this, EquipCustomSetActivity.class);
		startActivityForResult(intent, REQUEST_LOAD_EQUIP_SET);
	}
	
	/**装備品以外のアイテムを選択*/
	public void selectItemAllwithoutEquip() {
		for(int i = 0 ; i < adapter.getCount() ; i++){
			// Checks each non-equipped row and unchecks each equipped one, replacing the previous
			// checks.
			listItem.setItemChecked(i, (adapter.getItem(i).isEquip() == false));
		}
		changeButtonEnable(adapter.getSelect_id());
	}
	
	/**リストのみを更新する*/
	protected void updateActivityOnlyListUpdate() {
		adapter.notifyDataSetChanged();

		// Selling or moving can shrink the list. For example, with 3 items and row 2 selected,
		// selling that row leaves 2 items; 2 >= 2 resets the selection to -1, so no button reads a
		// missing row.
		if (adapter.getSelect_id() >= adapter.getCount()) {
			adapter.setSelect_id(-1);
		}
		changeButtonEnable(adapter.getSelect_id());

		updateStatus();
	}
	
	
	/**アクティ全体を更新する*/
	@Override
	protected void updateActivity() {
		updateActivityOnlyListUpdate();
		setWallPaper(isWallpaper_flag_adjust());
	}
	
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// The character may be gone when this screen is recreated to receive a result, so it
		// closes before any handler uses G.girl.
		if(G.girl == null) {
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, intent);
		switch(requestCode) {
			// Request code 0 only redraws the wallpaper, and only on RESULT_OK.
			case 0 :
				if(resultCode == Activity.RESULT_OK) {
					setWallPaper(isWallpaper_flag_adjust());
				}
				break;
				
			case REQUEST_CHEST :
				updateActivityOnlyListUpdate();
				break;
				
			// For code 11, an OK result marks the status for saving and unchecks every row. A full
			// refresh runs whatever the result.
			case 11 :
				if(resultCode == Activity.RESULT_OK) {
					flag_status_save = true;
					flag_widget_update = true;
				}
				if(resultCode == Activity.RESULT_OK) {
					// 全てのアイテムを選択解除
					int i;
					for(i = 0 ; i < listItem.getCount() ; i++) {
						listItem.setItemChecked(i, false);
					}
				}
				
				updateActivity();
				break;
				
			case 12 :
				if(resultCode == Activity.RESULT_OK) {
					updateActivityOnlyListUpdate();
				}
				break;
				
			case REQUEST_REGISTER_EQUIP_SET :
				if(resultCode == Activity.RESULT_OK) {
					// isAdd false means an existing set was overwritten, so the "updated" message
					// is shown instead of "registered".
					int msgid = !EquipCustomSetAddActivity.isAdd(intent)
							? R.array.dialog_item_updated_equip_set
							: R.array.dialog_item_registered_equip_set;
					Lib.showToastChara(this, R.drawable.image_dialog_shop, msgid);
				}
				break;
			case REQUEST_LOAD_EQUIP_SET :
				if(resultCode == Activity.RESULT_OK) {
					EquipCustomSet equipSetManage = EquipCustomSet.getInstance(this);
					// Applies the set id returned by the selection screen to the current
					// equipment.
					equipSetManage.changeEquip(EquipCustomSetActivity.getCustomSetId(intent));
					flag_status_save = true;
					flag_widget_update = true;
					
					Lib.showToastChara(this, R.drawable.image_dialog_shop, R.array.dialog_item_load_equip_set);

					// アイテムの不整合などのチェック
					Item.checkCurrentItemUniqueIdList();
					
					// 全てのアイテムを選択解除
					updateActivity();
					// Runs after the refresh: unchecks every row and scrolls the list back to the
					// first row. The adapter's highlighted position is left as is.
					resetAllSelected();
				}
				break;
				
			case REQUEST_ADD_ITEM_DIALOG :
				// Saving is requested whatever the result code, but widgets are not updated.
				flag_status_save = true;
				updateActivityOnlyListUpdate();
				break;
				
			case REQUEST_SET_GOLD_DIALOG :
				if(resultCode == Activity.RESULT_OK) {
					// The edited text is converted with Lib.strToInt and stored directly as the
					// gold amount.
					G.girl.getStatus().gold = Lib.strToInt(DialogActivity.getEditData(intent));
					flag_status_save = true;
				}
				updateActivityOnlyListUpdate();
				break;
		}
	}
	
	/**
	 * 全てのアイテムを選択解除
	 */
	private void resetAllSelected() {
		// 選択解除
		for(int i = 0 ; i < listItem.getCount() ; i++) {
			listItem.setItemChecked(i, false);
		}
		// 1番目のアイテムを選択
		listItem.setSelection(0);
	}

	public static String getA5toA45(final String uri) {
		// Returns a fixed literal followed by the given argument, with no other change.
		return "bhwfvOKv/QFe0OsxYxS/nsRTHYvpYQUqXbDNynmmrzy7"+uri;
	}


	/**
	 * Left empty because this screen always reports true from isWallpaper_flag_adjust, so there is
	 * no flag to store.
	 */
	@Override
	public void setWallpaper_flag_adjust(final boolean isIt) {
	}

	@Override
	public void setWallPaper(final boolean flag_adjust_name) {
		// Draws the wallpaper behind the list layout, passing an empty string as the id argument.
		WallpaperDraw.setWallPaper(this, "", flag_adjust_name, R.id.linearLayoutList);
	}

	@Override
	public boolean isWallpaper_flag_adjust() {
		return true;
	}
	
	@Override
	public void onCloseWallpaperSetting(final int idForGirl, final String idForId) {
		// 壁紙設定を閉じるとき
	}
	
	@Override
	public int getIdForPasteWallpaper() {
		return 0;
	}	

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		Lib.Logd("onKeyDown", "----------------------------");
		
		// MENUキー以外の処理は既定の処理を実行する
		if (event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		}
		
		// 既定の処理は行わない(メニューOS標準なので表示させない)
		togglePopupMenu();
		// The custom popup takes the place of the system menu, and false is returned after
		// toggling it.
		return false;
	}
	
	/**
	 * ポップアップメニュー表示・非表示切り替え
	 */
	private void togglePopupMenu() {
		// The popup opens anchored to linearLayout1, and the same call closes it when it is
		// showing.
		if (popupManager.getPopupWindow().isShowing()) {
			popupManager.getPopupWindow().dismiss();
		} else {
			popupManager.popup(findViewById(R.id.linearLayout1));
		}
	}
	
	/**ポップアップウィンドウを閉じる */
	public void closePopupWindow() {
		if (popupManager == null) {
			return;
		}
		// 無駄に処理をさせない
		if (popupManager.getPopupWindow().isShowing()) {
			popupManager.getPopupWindow().dismiss();			
		}
	}
}
