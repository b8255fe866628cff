package jp.valsadex.app.dungeondiary;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shared base for screens that reorder a list of rules shown through a RuleArrayAdapter.
 * doUpDownItem moves the adapter's selected rule one place up or down in ruleArray, carries the
 * ListView checked states along, and sets flag_status_save. doUpDownItemAfter then scrolls so the
 * moved row stays in view. adapter, ruleArray and listItem must be assigned before either is
 * called.
 */
public class RuleActivityBase extends CheckableForegroundActivity {

	//******************************************************************************
	//*   変更があったことを示すフラグ
	//******************************************************************************
	protected boolean flag_status_save = false;
	
	
	
	RuleArrayAdapter adapter;
	ArrayList<Rule> ruleArray;
	ListView listItem;
	
	//******************************************************************************
	//*   アイテムの上下 
	//* @param up
	//******************************************************************************
	protected void doUpDownItem(boolean up)
	{
		// Locks on the activity so that two moves cannot interleave their swaps.
		synchronized (this) {
			doUpDownItemReal(up);
		}
	}
	private void doUpDownItemReal(boolean up)
	{
		int id = adapter.getSelect_id();
		int max_pos = adapter.getCount() - 1;

		//まだ選択されていなかったら何もしない
		if ( -1 == id ) return;
		//一番先頭で押されたら何もしない
		if ( up && 0 == id ) return;
		//一番後で押されたら何もしない
		if ( false == up && id >= adapter.getCount() - 1 ) return;
		
		int new_pos = id + 1;
		if ( up ) {
			new_pos = id - 1;
		}
		
		//インデックスが範囲内か確認
		if ( false == Lib.isRange(id, 0, max_pos) ) return;
		if ( false == Lib.isRange(new_pos, 0, max_pos) ) return;


		//交換
		Collections.swap(ruleArray, id, new_pos);
		
		//チェックを変更
		boolean check = listItem.isItemChecked(id);
		boolean check_next = listItem.isItemChecked(new_pos);

		listItem.setItemChecked(id, check_next);
		listItem.setItemChecked(new_pos, check);

		//アイテムを選択状態にする
		adapter.setSelect_id(new_pos);
		
		//データに変更があったことを通知
		flag_status_save = true;
	}
	
	//******************************************************************************
	//*   アイテムの上下の後の表示 
	//******************************************************************************
	protected void doUpDownItemAfter()
	{
		// Scrolls to the row above the selection, or to row 0, and places it 50 pixels from the
		// top, which keeps one row visible above the selected row.
		int pos = adapter.getSelect_id() - 1;
		if ( pos < 0 ) pos = 0;
		listItem.setSelectionFromTop(pos, 50);
	}
	
	
}
