/*
 * Lets the player pick which identified items a drop-item rule covers, using a multi-check list.
 * The caller hands over the rule through the static rule_dropItem field before starting the
 * activity. initControl checks the items the rule already lists, and save writes the checked item
 * ids back into that same object and returns RESULT_OK. onDestroy clears the field, so every
 * launch needs it set again.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * ドロップアイテムを選択する
 *
 */
public class RuleDropItemSelectActivity extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Both the input and the output of this screen: set by the caller before launch, edited in
	 * place by save and cleared in onDestroy.
	 */
	static public Rule_DropItem rule_dropItem;

	private RuleDropItemArrayAdapter adapter;
	private ListView listView;
	private ArrayList<ItemInfo> listIdentifiedItemInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_drop_item_select);

		initControl();
		// initControl may already have called finish; the result stays cancelled until save
		// succeeds.
		setResult(Activity.RESULT_CANCELED);
	}

	private void initControl()
	{
		if(null == rule_dropItem)
		{
			finish();
			return;
		}

		initList();

		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		adapter = RuleDropItemArrayAdapter.setListAdapter(this, R.id.listView, listIdentifiedItemInfo);

		int first = -1;
		// Checks the row of each item id in the rule. first keeps the row of the first rule item
		// found, in the rule's order, so the list can scroll to it. Ids with no row among the
		// identified items are not checked, so save does not keep them.
		for(Integer item_id : rule_dropItem.getListItem())
		{
			for(int i = 0; i < listIdentifiedItemInfo.size(); ++i)
			{
				if(item_id == listIdentifiedItemInfo.get(i).item_id)
				{
					listView.setItemChecked(i, true);
					if(-1 == first)
					{
						first = i;
					}
					break;
				}
			}
		}

		updateButton();

		if(-1 != first)
		{
			listView.setSelection(first);
		}
	}

	/**
	 * A click toggles the check state inside the ListView itself; this only redraws the rows and
	 * refreshes the buttons.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		updateUI();
	}

	private void updateUI()
	{
		adapter.notifyDataSetChanged();
		updateButton();
	}

	public void onClick(View view)
	{
		int id = view.getId();

		if(id == R.id.buttonSelectAll)
		{
			selectAll();
		}
		else if(id == R.id.buttonReset)
		{
			reset();
		}
		else if(id == R.id.buttonSave)
		{
			save();
		}
	}

	private void selectAll()
	{
		int count = listView.getCount();

		for(int i = 0; i < count; ++i)
		{
			listView.setItemChecked(i, true);
		}

		updateUI();
	}

	private void reset()
	{
		int count = listView.getCount();

		for(int i = 0; i < count; ++i)
		{
			listView.setItemChecked(i, false);
		}

		updateUI();
	}

	/**
	 * Collects the ids of checked rows in list order. With nothing checked it does nothing and the
	 * screen stays open.
	 */
	private void save()
	{
		int list_size = listIdentifiedItemInfo.size();

		ArrayList<Integer> list = new ArrayList<Integer>();
		for(int i = 0; i < list_size; ++i)
		{
			if(listView.isItemChecked(i))
			{
				list.add((int)listIdentifiedItemInfo.get(i).item_id);
			}
		}

		if(0 < list.size())
		{
			rule_dropItem.setListItem(list);
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Save and Reset need at least one checked row; Select all stays enabled while any row is
	 * unchecked.
	 */
	private void updateButton()
	{
		int checked_count = listView.getCheckedItemCount();

		findViewById(R.id.buttonSave).setEnabled(checked_count > 0);
		findViewById(R.id.buttonSelectAll).setEnabled(checked_count < listView.getCount());
		findViewById(R.id.buttonReset).setEnabled(checked_count > 0);
	}

	/**
	 * flag_list_identified_item is indexed by item id, so a true value at index i means item i is
	 * listed. Item.sort then reorders the list, so row positions do not match ids.
	 */
	private void initList()
	{
		listIdentifiedItemInfo = new ArrayList<ItemInfo>();

		int id = 0;
		for(boolean flag : G.girl.getSystemSetting().flag_list_identified_item)
		{
			if(flag)
			{
				if(0 != id)	// id 0 は登録しない
				{
					listIdentifiedItemInfo.add(G.item.getItem(id));
				}
			}

			++id;
		}

		Item.sort(listIdentifiedItemInfo);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		rule_dropItem = null;
	}
}
