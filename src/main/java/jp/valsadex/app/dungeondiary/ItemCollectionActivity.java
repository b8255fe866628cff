/*
 * Builds a catalogue of every item kind and shows what percentage of them the player has
 * identified. init creates a fresh ItemInfo for each item code from 1 up to MAX. Kinds not yet
 * identified get a placeholder name, message, id and icon. init then sorts the list and hands it
 * to ItemCollectionArrayAdapter. Tapping an identified equipment row toggles a detail popup for
 * that item, and onPause closes the popup.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ItemCollectionActivity extends CheckableForegroundActivity implements AdapterView.OnItemClickListener {

	/** 対応する ListView */
	private ListView listView;
	/** 対応する ListArrayAdapter */
	private ItemCollectionArrayAdapter adapter;
	
	/** ポップアップメニューのマネージャー **/
	private PopupManagerItemCollection popupManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.item_collection);
		
		if(G.girl == null) {
			finish();
			return ;
		}
		
		init();
		
		// タイトル差し替え
		TitleBarActivity.replaceTitle(this);
	}
	
	private void init() {

		final ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
		
		// Codes run from 0 to MAX-1. Code 0 is used only as the template for the placeholder name,
		// so the catalogue covers maxItem - 1 kinds.
		final int maxItem = ItemInfo.code.MAX.ordinal();
		
		ItemInfo dummy = G.item.getNewItem(0);
		dummy.name = getString(R.string.item_collection_dummy_name);
		dummy.help_message = dummy.name;
		
		// Indexed by item code; true means that kind has been identified.
		final boolean[] flag_list_identified_item = G.girl.getSystemSetting().flag_list_identified_item;
		
		int count = 0;
		
		final String strUndefinedItem = getString(R.string.item_collection_undefined_item);
		for(int i=1; i<maxItem; i++) {
			ItemInfo item = G.item.getNewItem(i);
			// 未識別の場合はダミー情報で上書き
			// 識別済みのアイテム数を取得
			if(!flag_list_identified_item[i]) {
				// ダミーアイテムの設定
				item.name = dummy.name;
				item.help_message = strUndefinedItem;
			} else {
				count ++;
			}
			list.add(item);
		}
		
		// リストにソートをかける
		Item.sort(list);
		
		for(ItemInfo item : list) {
			// Ids are masked only after sorting: this lookup needs the real id, and the sort then
			// works on real ids. The 0 id and icon afterwards mark the row as a placeholder, both
			// for the adapter and for onItemClick.
			if(!flag_list_identified_item[(int)item.item_id]) {
				// IDをダミー IDに設定
				item.item_id = 0;
				// アイコン ID を変更
				item.icon_id = 0;
			}
		}
		
		adapter = new ItemCollectionArrayAdapter(this, R.layout.list_item_collection, list);
		listView = (ListView)findViewById(R.id.listViewItemCollection);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		NumberFormat f = NumberFormat.getInstance();
		// Allows at most two decimals in the title percentage, e.g. 37 identified of 100 kinds
		// gives 37, and 1 of 3 gives 33.33.
		f.setMaximumFractionDigits(2);
		
		// 空白を除くのでアイテム種別数 -1 となる。
		final String strTitle = String.format(getString(R.string.item_collection_title_format), f.format(((float)count / (float)(maxItem - 1)) * 100));
		
		((TextView)findViewById(R.id.textViewTitle)).setText(strTitle);
		
		// ポップアップウィンドウ初期化
		popupManager = new PopupManagerItemCollection(this, R.layout.item_collection_view);
	}
	
	/**
	 * 画面全体のイベントを処理。
	 * 
	 * ・戻る、先頭へ、末尾へ
	 */
	public void onClick(View v) {
		if(!isForeground()) return ;
		
		final int viewID = v.getId();
		
		if(viewID == R.id.buttonBack) {
			finish();
		} else if(viewID == R.id.buttonTop) {
			// Top jumps to the first row and bottom to the last.
			listView.setSelection(0);
		} else if(viewID == R.id.buttonBottom) {
			listView.setSelection(listView.getCount() - 1);
		}
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		Lib.Logd("onItemClick", "pos:"+pos);
		// 装備品のみ
		ItemInfo item = adapter.getItem(pos);
		
		// 装備品の場合のみステータスを表示する。
		if(!item.isTypeEquip() || item.item_id == 0){
			// Placeholders (id 0) and non-equipment have no stats to show, so the tap does
			// nothing.
			return ;
		}
		
		// A tap while the popup is open only closes it; the next tap opens it with that row's
		// item.
		if(popupManager.getPopupWindow().isShowing()) {
			popupManager.getPopupWindow().dismiss();
		} else {
			popupManager.setItem(item);
			popupManager.popup(findViewById(R.id.linearLayoutItemCollection));
		}
	}
	
	
	/**
	 * アイテムの詳細ポップアップを閉じる処理。
	 */
	private void closePopupWindow() {
		if(popupManager.getPopupWindow().isShowing()) 
			popupManager.getPopupWindow().dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// No popup is left showing while the screen is paused.
		closePopupWindow();
	}
}
