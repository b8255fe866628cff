/*
 * Shows the working rule list (RuleChoice.ruleList) and lets the user select, reorder, delete and
 * edit rules, load the default rules or a stored custom set, and save the list as a custom set.
 * init runs only after LoadingDialog reports that data is ready, either straight from onCreate or
 * later through callbackLoadFinished. Sub-screens are started with startActivityForResult, and
 * onActivityResult sends each result by request code; results that arrive before init has run are
 * ignored. Any change sets flag_status_save, and onPause then saves RuleChoice once and clears the
 * flag.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

public class RuleChoiceActivity extends RuleActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoadingDialogCallback {
	/**
	 * Request codes that onActivityResult uses to tell apart which sub-screen or confirmation
	 * dialog is returning.
	 */
	private final static int REQUEST_LIST = 0;
	private final static int REQUEST_DELETE=1;

	private final static int REQUEST_LOAD_DEFAULT=2;
	private final static int REQUEST_REGISTER_CUSTOMSET=3;
	private final static int REQUEST_LOAD_CUSTOMSET=4;

	private final static int REQUEST_EDIT_RULE=5;

	/**
	 * Index in G.ruleCustomSet of the stored set that matches the working list, or -1 if none
	 * matches; refreshed by init, after a custom-set load and before the register screen opens.
	 */
	private int customset_id = -1;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule);

        Lib.Logd("RuleChoiceActivity", "onCreate >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        TitleBarActivity.replaceTitle(this);

        // When the loading dialog is still running, init is deferred to callbackLoadFinished, so
        // the list, adapter and flag_initialized stay unset until then.
        if(!LoadingDialog.isInitialized(this, this)){
        	return;
        }
        init();
	}

    @Override
    public void callbackLoadFinished() {
    	init();
    }

    /**
     * Guards onActivityResult: before init has run, the list and adapter do not exist yet.
     */
    boolean flag_initialized = false;
    /**
     * Used by loadCustomSet to run its work on a later pass of the main thread's message loop.
     */
    Handler handler = new Handler();

	private void init() {
		ruleArray = RuleChoice.ruleList;
		adapter = new RuleArrayAdapter(this, R.layout.list_rule, ruleArray);
		listItem = (ListView) findViewById(R.id.listViewItem);
		listItem.setAdapter(adapter);

		listItem.setOnItemClickListener(this);
		listItem.setOnItemLongClickListener(this);

		// -1 means nothing is selected, so the up and down buttons start disabled.
		changeButtonEnable(-1);

		customset_id = findSameCustomSetId();
		Lib.Logd("RuleChoiceActivity", "customset_id: " + customset_id);

		flag_initialized = true;
	}

	/**
	 * Returns the index of the first stored set with the same number of rules as ruleArray and,
	 * position by position, equal id, param1 and param2; paramString is not compared. For example,
	 * with 3 working rules, a set 0 of 2 rules and a set 1 of 3 matching rules, set 0 is skipped
	 * on size and the result is 1. Returns -1 when no set matches.
	 */
	private int findSameCustomSetId()
	{
        final RuleCustomSet ruleCustomSet = G.ruleCustomSet;

		int result_id = -1;
		int check_id = 0;

		for( RuleSet ruleSet : ruleCustomSet.getList())
		{
			if( ruleSet.listRule.size() == ruleArray.size())
			{
				boolean flag_check = true;
				int check_entry_id = 0;

				for(Rule ruleSetRule: ruleArray)
				{
					Rule ruleCheckRule = ruleSet.listRule.get(check_entry_id);

					if(ruleSetRule.getId() != ruleCheckRule.getId() ||
							ruleSetRule.getParam1() != ruleCheckRule.getParam1() ||
									ruleSetRule.getParam2() != ruleCheckRule.getParam2())
					{
						flag_check = false;
						break;
					}
					check_entry_id ++;
				}

				if(flag_check == true)
				{
					result_id = check_id;
					break;
				}
			}
			// check_id advances for every set, including sets skipped on size, so the result stays
			// the set's index in the list.
			check_id ++;
		}

		return result_id;
	}

	/* Rule Event*/
	@Override
    protected void onPause() {
      super.onPause();
      Lib.Logd("RuleChoiceActivity", "onPause >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

  		// Saves only when something changed, then clears the flag so the next pause does not write
  		// again.
  		if (flag_status_save == true) {
			RuleChoice.save(this);
  			flag_status_save = false;
  		}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelect_id(position);

        changeButtonEnable(position);

        adapter.notifyDataSetChanged();
    }

    public void changeButtonEnable(int position) {
        boolean flag_up = false;
        boolean flag_down = false;

        // With 5 rows, position 0 enables only down, position 4 enables only up, and -1 enables
        // neither.
        if (position != -1) {
            flag_up = position > 0 ? true : false;
            flag_down = position < adapter.getCount() - 1 ? true : false;
        }

        // Deleting needs at least one checked row and more than one row in the list, so a single
        // remaining rule cannot be deleted.
        boolean flag_delete = listItem.getCheckItemIds().length > 0 && listItem.getCount() > 1 ? true : false;

        ((Button) findViewById(R.id.buttonDelete)).setEnabled(flag_delete);

        ((Button) findViewById(R.id.buttonUp)).setEnabled(flag_up);
        ((Button) findViewById(R.id.buttonDown)).setEnabled(flag_down);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonDelete) {
        	deleteItemDialog();
        }else if (id == R.id.buttonGoList) {
            doGoList();
        } else if (id == R.id.buttonUp) {
            doUpDownItem(true);
        } else if (id == R.id.buttonDown) {
            doUpDownItem(false);
        } else if (id == R.id.buttonBack) {
            // Returns before updateActivity so the adapter is not refreshed for an activity that
            // is finishing.
            finish();
            return;
        }

        updateActivity();

        // Scrolling runs after updateActivity so it uses the refreshed adapter and selection.
        if (id == R.id.buttonUp || id == R.id.buttonDown) {
        	doUpDownItemAfter();
        }
    }

    private void updateActivity() {
		adapter.notifyDataSetChanged();

		changeButtonEnable(adapter.getSelect_id());
    }

    private void doGoList() {
        Intent intent = new Intent(this, RuleListActivity.class);
        startActivityForResult(intent, REQUEST_LIST);
    }

    private void deleteItemDialog() {
    	// Asks for confirmation first; the deletion itself happens in deleteItem when the dialog
    	// returns RESULT_OK under REQUEST_DELETE.
    	DialogActivity.startDialog(this,
    			String.format(Lib.getRandomText(this, R.array.dialog_master_question_delete_format), listItem.getCheckItemIds().length, Lib.getRandomText(this, R.array.dialog_master_question_delete_plus)),
    			R.drawable.image_dialog_master,
    			REQUEST_DELETE);
    }

    private void deleteItem() {
    	// Walks from the last row down, so removing row i does not shift rows not yet visited.
    	// With rows 1 and 3 of 5 checked, row 3 is removed first and row 1 is still at index 1.
    	for (int i = listItem.getCount()-1; i >= 0; i--) {
    		if( listItem.isItemChecked(i) == true ) {
    			ruleArray.remove(i);

    			// Clears the check at this position so the row that moves into it does not inherit
    			// the checked state.
    			listItem.setItemChecked(i, false);
    		}
    	}

		updateActivity();

		// セーブ
		flag_status_save = true;

		Lib.showToastChara(this, R.drawable.image_dialog_master, R.array.toast_master_delete_custom_set);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

        Lib.Logd("RuleChoiceActivity", "onActivityResult >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        // A result can arrive before init has run, while the loading dialog is still open; in that
        // case it is dropped.
        if(flag_initialized == false){
        	return;
        }

		switch(requestCode){
			case REQUEST_EDIT_RULE:
			{
		        if(resultCode == RESULT_OK){
		        	updateActivity();

		        	flag_status_save = true;
		        }
			}
			break;
			// The list screen's result code is not checked; the view is refreshed whenever it
			// returns.
			case REQUEST_LIST:{
				updateActivity();
			}
			break;

			case REQUEST_LOAD_DEFAULT:{
		        if(resultCode == RESULT_OK){
		        	loadDefault();
		        }
			}
			break;
			case REQUEST_DELETE:{
                if(resultCode == RESULT_OK){
	                deleteItem();
                }
			}
			break;
			case REQUEST_LOAD_CUSTOMSET:{
				if(resultCode == RESULT_OK){
					// -1 is the default when the extra is missing, and in that case nothing is
					// loaded.
					int set_id = intent.getIntExtra(RuleCustomSetActivity.SET_ID, -1);

					if(set_id != -1)
					{
						loadCustomSet(set_id);
						// Records the loaded index right away, even though the load itself runs
						// later on the handler.
						customset_id = set_id;
					}
				}
			}
			break;
			case REQUEST_REGISTER_CUSTOMSET:{
				if(resultCode == RESULT_OK){
					registerCustomSet(intent);
				}
			}
			break;
		}
	}

	/**
	 * The register screen either names a new set, which is appended, or gives the index of an
	 * existing set, which is overwritten with the working list.
	 */
	private void registerCustomSet(Intent intent)
	{
		if(RuleCustomSetAddActivity.isAdd(intent) == true)
		{
			registerCustomSet(RuleCustomSetAddActivity.getName(intent));
		}else{
			int id = RuleCustomSetAddActivity.getUpdateCustomSetId(intent);

			registerCustomSet(id);
		}
	}

	/**
	 * Index read by the posted Runnable when it runs, not when it is posted, so a second call
	 * before it runs changes which set is loaded.
	 */
	private int load_customset_id;

	private void loadCustomSet(int id)
	{
		load_customset_id = id;
    	handler.post(new Runnable(){
    		public void run() {

    	        final RuleCustomSet ruleCustomSet = G.ruleCustomSet;

    	        // Has to run before ruleArray.clear: resetCheckAll loops over listItem.getCount(),
    	        // so clearing first would leave stale checks.
    	        resetCheckAll();

    			ruleArray.clear();

    			// Adds getNewCopy() of each stored rule rather than the stored Rule objects
    			// themselves.
    			for(Rule cmd : ruleCustomSet.getList().get(load_customset_id).listRule)
    			{
    				ruleArray.add(cmd.getNewCopy());
    			}

    			updateActivity();

    			Lib.showToastChara(RuleChoiceActivity.this, R.drawable.image_dialog_master, R.array.toast_master_load_custom_set, 0);

    			flag_status_save = true;
    		}
    	});
	}

	/**
	 * Overwrites the set at index id: its rules are cleared and refilled from the working list,
	 * and its name is kept.
	 */
	private void registerCustomSet(int id)
	{
        RuleCustomSet ruleCustomSet = G.ruleCustomSet;

        final RuleSet ruleSet = ruleCustomSet.getList().get(id);

        ruleSet.listRule.clear();

        registerCustomSetContents(ruleSet, false);
	}

	/**
	 * Appends a copy of each working rule to ruleSet, adds the set to the collection only when
	 * isAdd is true, then saves the whole collection at once.
	 */
	private void registerCustomSetContents(RuleSet ruleSet, boolean isAdd)
	{
        RuleCustomSet ruleCustomSet = G.ruleCustomSet;

		for(Rule command: ruleArray)
		{
			ruleSet.listRule.add(command.getNewCopy());
		}

		if(isAdd)
		{
			ruleCustomSet.getList().add(ruleSet);
		}

		ruleCustomSet.save(this);

		Lib.showToastChara(this, R.drawable.image_dialog_master, R.array.toast_master_register_custom_set, 0);
	}

	private void registerCustomSet(String name)
	{
		RuleSet ruleSet = new RuleSet();

		ruleSet.name = name;

		registerCustomSetContents(ruleSet, true);
	}

    private void resetCheckAll()
    {
        for(int pos=0; pos < listItem.getCount(); pos++){
        	listItem.setItemChecked(pos, false);
        }

        adapter.setSelect_id(-1);
    }

    /**
     * Clears checks and selection before the list is refilled, so no checked positions are left
     * over from the old contents.
     */
    private void loadDefault() {
    	resetCheckAll();

    	RuleBook.setDefaultRule(ruleArray);

		Lib.showToastChara(this, R.drawable.image_dialog_master, R.array.toast_master_load_custom_set, 0);

		updateActivity();

		flag_status_save = true;
    }

    private void doEditCustomSetName()
    {
        Intent intent = new Intent(this, RuleCustomSetAddActivity.class);
        // Recomputed here because the working list may have changed since init; the register
        // screen receives the matching index, or -1.
        customset_id = findSameCustomSetId();
        RuleCustomSetAddActivity.setCustomSetId(intent, customset_id);

        startActivityForResult(intent, REQUEST_REGISTER_CUSTOMSET);
    }

    // Menu Event
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rule, menu);
    	return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Loading a custom set is possible only when at least one stored set exists.
        boolean flag_load = G.ruleCustomSet.getList().size() == 0 ? false : true;

        menu.findItem(R.id.menu_rule_load_custom_set).setEnabled(flag_load);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.menu_rule_load_default){
            // Loading the default rules goes through a confirmation dialog; loadDefault runs only
            // when REQUEST_LOAD_DEFAULT comes back with RESULT_OK.
            DialogActivity.startDialog(this, R.array.dialog_master_question_load_default_rule, R.drawable.image_dialog_master, REQUEST_LOAD_DEFAULT);
        }else if(id == R.id.menu_rule_load_custom_set){
            doOpenCustomSetActivity();
        }else if(id == R.id.menu_rule_register_custom_set) {
        	doEditCustomSetName();
        }
        return super.onOptionsItemSelected(item);
    }

    private void doOpenCustomSetActivity()
    {
        Intent intent = new Intent(this, RuleCustomSetActivity.class);
        startActivityForResult(intent, REQUEST_LOAD_CUSTOMSET);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, RuleParamEditActivity.class);

        Rule rule = adapter.getItem(position);

        // The Rule object itself goes through a static setter and only its two int parameters go
        // as extras; the result is handled under REQUEST_EDIT_RULE.
        RuleParamEditActivity.setRule(rule);

        intent.putExtra("param1", rule.getParam1());
        intent.putExtra("param2", rule.getParam2());

        startActivityForResult(intent, REQUEST_EDIT_RULE);

		// Returning false reports the long press as not consumed.
		return false;
    }
}
