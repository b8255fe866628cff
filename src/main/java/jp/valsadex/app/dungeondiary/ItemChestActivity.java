/*
 * Shows the items stored in the chest (the system setting's item list) in a checkable list, where
 * the player can take, sell, inspect, reorder or sort them. A row tap records the selected
 * position in the adapter. Every button handler ends in updateActivity, which redraws the list,
 * works out which buttons are enabled from the selection and the character's free carrying space,
 * and refreshes the status. Results from the item option screen set flag_status_save, and onPause
 * then writes the character once and clears the flag. onCreate and onActivityResult finish the
 * activity when G.girl is null.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * 宝箱のアイテム保管庫アクティビティ。
 */
public class ItemChestActivity extends ItemActivityBase implements AdapterView.OnItemClickListener {
	/** ポップアップメニューのマネージャー **/
	private PopupManagerChestMenu popupManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemchest);
		// Without a loaded character there is no chest list to show. Returning here, before
		// popupManager is created, leaves it null, and closePopupWindow checks for that.
		if(G.girl == null) {
			finish();
			return ;
		}
		// The ArrayAdapter works on this same list object, so moves, sorts and sales applied to
		// itemArray appear after notifyDataSetChanged without rebuilding the adapter.
		itemArray = G.girl.getSystemSetting().getItem();
		adapter = new ItemArrayAdapter(this, R.layout.list_item, itemArray);
		listItem = (ListView)this.findViewById(R.id.listViewItem);
		listItem.setAdapter(adapter);
		listItem.setOnItemClickListener(this);
		
		listItem.setOnItemLongClickListener(this);
		
		Button gobutton = (Button)findViewById(R.id.buttonGoChest);
		gobutton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_icon_go_item, 0, 0, 0);
		
		//選択解除
		changeButtonEnable(-1);
		//状態更新
		updateStatus();
		
		popupManager = new PopupManagerChestMenu(this, R.layout.popup_chest_menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		//データが変更されてるならば保存する
		if(flag_status_save){
			// The character is saved only when something was flagged. Clearing the flag afterwards
			// means a batch of changes is written once, not on every later pause.
			G.girl.save(this);
			flag_status_save = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* (非 Javadoc)
	 *
	 * 選択アイテムが有効かどうかを表示・非表示する
	 */
	@Override
	public void changeButtonEnable(int position) {
		// Up, down, option and help start out false, so position -1 (nothing selected) turns all
		// of them off.
		boolean bUpItem = false;
		boolean bDownItem = false;
		boolean bBtnOption = false;
		//--- 一覧アイテム
		if(position != -1){
			//上は一つ目以外は有効
			bUpItem = position > 0;
			//下は一番下以外は有効
			bDownItem = position < (adapter.getCount()-1);
			bBtnOption = true;
		}
		
		// アイテム非選択状態
		boolean isItemSelectingZero = listItem.getCheckItemIds().length <= 0;
		
		// 宝箱
		boolean bTake = false;
		// 所持できる残りのアイテム数
		int selectedItemCount = G.girl.getStatus().max_have_item - G.girl.getItemCount(); 
		// Take needs at least one checked row and no more checked rows than free slots. For
		// example, max_have_item 20 with 18 held leaves 2 free slots, so 2 checked rows enable
		// Take and 3 disable it. With zero or fewer free slots it is always off.
		if(!isItemSelectingZero) {
			bTake = true;
			if(selectedItemCount > 0) {
				bTake = (listItem.getCheckItemIds().length <= selectedItemCount);
			} else {
				bTake = false;
			}
		}
		final Button buttonTake = (Button)findViewById(R.id.buttonTake);
		buttonTake.setEnabled(bTake);
		
		// 売る, 情報
		final Button buttonSell = (Button)findViewById(R.id.buttonSell);
		final Button buttonIdentify = (Button)findViewById(R.id.buttonIdentify);
		
		// Sell and info act on the checked rows, so they only need a non-empty check set, whatever
		// single position is selected.
		buttonSell.setEnabled(!isItemSelectingZero);
		buttonIdentify.setEnabled(!isItemSelectingZero);
		
		ImageButton buttonUp = (ImageButton)findViewById(R.id.buttonUp);
		ImageButton buttonDown = (ImageButton)findViewById(R.id.buttonDown);
		ImageButton buttonOption = (ImageButton)findViewById(R.id.buttonOption);
		ImageButton buttonHelp = (ImageButton)findViewById(R.id.buttonHelp);
		
		buttonUp.setEnabled(bUpItem);
		buttonDown.setEnabled(bDownItem);
		buttonOption.setEnabled(bBtnOption);
		// Help reuses the option flag, so it is enabled exactly when a row position is selected.
		buttonHelp.setEnabled(bBtnOption);
	}

	/** 選択イベント */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//押下アイテムを保存する
		adapter.setSelect_id(position);
		Lib.Logd("onItemClick", "id:" + id + " view:" + view.getId() + " parent:" + parent.getId());
		//選択が変化したときのイベント
		//判定処理をする
		changeButtonEnable(position);
		//選択アイテムを更新する
		adapter.notifyDataSetChanged();
	}

	/** 汎用ボタンイベント処理 */
	public void onClick(View v) {
		
		// Clicks that arrive while the activity is not in the foreground are ignored.
		if(!isForeground()) return ;
		
		int viewID = v.getId();

		if(viewID == R.id.buttonSell) {
			//売る
			sellItem(true);
		} else if(viewID == R.id.buttonIdentify) {
			//情報
			identifyItemCheck();
		} else if(viewID == R.id.buttonUp) {
			//上押下
			doUpDownItem(true);
		} else if(viewID == R.id.buttonDown) {
			//下押下
			doUpDownItem(false);
		} else if(viewID == R.id.buttonTake) { 
			//宝箱押下
			moveItem(G.girl.getSystemSetting().getItem(), G.girl.getStatus().getItem());
		} else if(viewID == R.id.buttonGoChest || viewID == R.id.buttonGoChestBottom) {
			//決定
			finish();
		} else if(viewID == R.id.buttonMenu) {
			//メニュー
			togglePopupMenu();
		} else if(viewID == R.id.buttonOption) {
			//オプション
			onItemLongClick(adapter.getSelect_id());
		} else if(viewID == R.id.buttonHelp) {
			// The adapter's selected position is used as the index into the chest list.
			// changeButtonEnable enables help only while a position is selected.
			ItemSpecialActivity.doItemHelp(this, G.girl.getSystemSetting().getItem().get(adapter.getSelect_id()));
		}
		
		// This runs after every branch, so the list, button states and status follow the change.
		// For up and down, doUpDownItemAfter runs only after this refresh.
		updateActivity();
		
		if(viewID == R.id.buttonUp || viewID == R.id.buttonDown){
			doUpDownItemAfter();
		}
	}

	@Override
	protected void updateActivity() {
		adapter.notifyDataSetChanged();
		//UI更新処理
		changeButtonEnable(adapter.getSelect_id());
		//状態更新
		updateStatus();
	}

	/**
	 * 呼び出したアクティビティの結果を受け取る
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The check comes before super and the switch because updateActivity, reached below, reads
		// G.girl.
		if(G.girl == null) {
			finish();
			return ;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// アイテムオプションの結果を待つ
		case REQUEST_SPECIAL:
			// On a successful option result, the data is marked for saving in onPause and every
			// check mark is cleared, so take, sell and info start from an empty selection. The
			// screen is refreshed whatever the result.
			if(resultCode == RESULT_OK){
				//データを保存する
				flag_status_save = true;
			}
			//選択解除
			if(resultCode == RESULT_OK){
				for(int i=0;i<listItem.getCount();i++)
					listItem.setItemChecked(i, false);
			}
			//画面描画更新&ボタン表示更新
			updateActivity();
			break;
		// A treasure-opening result refreshes the screen only on success.
		case REQUEST_OPEN_TREASURE:
			if(resultCode == RESULT_OK){
				updateActivity();
			}
			break;
		}
	}

	/**
	 * Each of these helpers pairs a list change with updateActivity, so the buttons and status
	 * follow it.
	 */
	public void doSelectItemAllUndefined() {
		selectItemAllUndefined();
		updateActivity();
	}

	public void doSortType() {
		sortItem();
		updateActivity();
	}
	
	/**
	 * Delegates to G.item, checking the chest list itself rather than the character's items.
	 */
	public boolean isHaveTreasure() {
		return G.item.isHaveTreasure(itemArray);
	}
	

	/**
	 * イベントをハンドリングします。
	 * 
	 * メニューボタン押下時：アイテムソートメニュー表示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Lib.Logd("onKeyDown", "----------------------------");
		// The menu key toggles the popup and returns false without calling super; every other key
		// gets the default handling.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
			togglePopupMenu();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * ポップアップメニューのトグル
	 **/
	private void togglePopupMenu() {
		
		// A press while the popup is showing dismisses it; otherwise the popup opens anchored to
		// the bottom layout.
		if(popupManager.getPopupWindow().isShowing()) {
			popupManager.getPopupWindow().dismiss();
		} else {
			popupManager.popup(findViewById(R.id.linearLayoutBottom));
		}
	}
	
	/**
	 * メニューのポップアップウィンドウを閉じる。
	 */
	public void closePopupWindow() {
		// popupManager is null when onCreate finished early because there was no character.
		if(popupManager != null && popupManager.getPopupWindow().isShowing()) 
			popupManager.getPopupWindow().dismiss();
	}

}
