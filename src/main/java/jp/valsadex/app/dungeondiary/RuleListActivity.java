/*
 * Shows the player's rule list from RuleList and lets them move rules up or down and copy checked
 * rules into RuleChoice. Set-up waits for LoadingDialog: if the data is not ready yet, init runs
 * later from callbackLoadFinished. init first brings RuleList up to date with RuleBook's gotten
 * flags, then binds that same list as the adapter's data. Changes are written to preferences in
 * onPause when flag_status_save is set.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Preferencesに記録したアドバイス一覧を表示するクラス
 *
 */
public class RuleListActivity extends RuleActivityBase implements AdapterView.OnItemClickListener, LoadingDialogCallback
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_stock);

		TitleBarActivity.replaceTitle(this);

		// While data is still loading, isInitialized returns false and the callback runs init
		// later, so init must not run here as well.
		if(!LoadingDialog.isInitialized(this, this))
		{
			return;
		}

		init();
	}

	@Override	// LoadingDialogCallback
	public void callbackLoadFinished()
	{
		init();
	}

	private void init()
	{
		synchronizedRuleList();

		// ruleArray is the same object as RuleList.ruleList, so reordering it reorders the stored
		// list that save writes.
		ruleArray = RuleList.ruleList;

		adapter = new RuleArrayAdapter(this, R.layout.list_rule, ruleArray);

		listItem = (ListView)findViewById(R.id.listViewItem);
		listItem.setAdapter(adapter);
		listItem.setOnItemClickListener(this);

		changeButtonEnable(-1);
	}

	/**
	 * When RuleBook holds more gotten rules than RuleList, each gotten rule is passed to add,
	 * which skips those already present, so only the missing ones are appended before saving. With
	 * 5 gotten and 3 listed, the 2 missing rules are added at the end.
	 */
	private void synchronizedRuleList()
	{
		int getted_count = 0;

		for(RuleBookData ruleBookData : RuleBook.ruleList)
		{
			if(ruleBookData.flag_getted)
			{
				++getted_count;
			}
		}

		if(RuleList.ruleList.size() < getted_count)
		{
			for(RuleBookData ruleBookData : RuleBook.ruleList)
			{
				if(ruleBookData.flag_getted)
				{
					RuleList.add(this, ruleBookData.rule.getId());
				}
			}

			RuleList.save(this);

			if(Lib.isDebugLog())
			{
				Lib.showDebugToast(this, "repaired rule list!", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// flag_status_save marks unsaved changes; clearing it after writing keeps a later pause
		// from saving again.
		if(flag_status_save)
		{
			RuleList.save(this);

			flag_status_save = false;
		}
	}

	public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
	{
		// 位置を保存する
		adapter.setSelect_id(position);

		changeButtonEnable(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Up needs a row above the selected one and Down needs one below: with 4 rows, position 3
	 * enables only Up. Add depends on checked rows, not on the selection.
	 */
	public void changeButtonEnable(int position)
	{
		boolean flag_active_up = false;
		boolean flag_active_down = false;
		boolean flag_active_add = false;
		if(-1 != position)
		{
			flag_active_up = (position > 0);
			flag_active_down = (position < adapter.getCount() - 1);
		}

		long[] selected = listItem.getCheckItemIds();
		if(selected.length > 0)
		{
			flag_active_add = true;
		}

		boolean flag_enabled_add = flag_active_add;
		Button buttonAdd = (Button)findViewById(R.id.buttonAdd);
		buttonAdd.setEnabled(flag_enabled_add);

		boolean flag_enabled_up = flag_active_up;
		Button buttonUp = (Button)findViewById(R.id.buttonUp);
		buttonUp.setEnabled(flag_enabled_up);

		boolean flag_enabled_down = flag_active_down;
		Button buttonDown = (Button)findViewById(R.id.buttonDown);
		buttonDown.setEnabled(flag_enabled_down);
	}

	public void onClick(View view)
	{
		if(!isForeground())
		{
			return;
		}

		int id = view.getId();

		if(id == R.id.buttonAdd)
		{
			addItem();
		}
		else if(id == R.id.buttonBack)
		{
			finish();
		}
		else if(id == R.id.buttonUp)
		{
			doUpDownItem(true);
		}
		else if(id == R.id.buttonDown)
		{
			doUpDownItem(false);
		}

		// The buttons are refreshed after every action; for up and down the post-move step runs
		// after that refresh.
		updateActivity();

		if(id == R.id.buttonUp || id == R.id.buttonDown)
		{
			doUpDownItemAfter();
		}
	}

	private void updateActivity()
	{
		adapter.notifyDataSetChanged();

		changeButtonEnable(adapter.getSelect_id());
	}

	/**
	 * Each checked row is passed to RuleChoice.add, and each success is unchecked and counted. The
	 * first failure shows a toast and stops, leaving later checked rows as they are, but rules
	 * already added are still saved below.
	 */
	private void addItem()
	{
		String message;

		int added_count = 0;

		for(int i = 0; i < listItem.getCount(); ++i)
		{
			if(listItem.isItemChecked(i))
			{
				if(RuleChoice.add(adapter.getItem(i).getId()))
				{
					listItem.setItemChecked(i, false);

					// Sets the flag that onPause checks before saving RuleList.
					flag_status_save = true;
					++added_count;
				}
				else
				{
					Lib.showToastString(this, String.format(getString(R.string.toast_moved_rule_add_failed_format), Integer.valueOf(128)), Toast.LENGTH_LONG);

					break;
				}
			}
		}

		if(0 < added_count)
		{
			message = String.format(getString(R.string.toast_moved_rule_format), Integer.valueOf(added_count));
			Lib.showToastString(this, message, Toast.LENGTH_SHORT);

			RuleChoice.save(this);
		}
	}
}
