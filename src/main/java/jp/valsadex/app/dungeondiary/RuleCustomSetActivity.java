/*
 * Lists the stored custom rule sets and lets the user select one, move it up or down, rename or
 * delete it through a dialog, or open a preview screen to load it. If the load is confirmed, the
 * activity finishes with RESULT_OK and the selected index under SET_ID; otherwise it ends with
 * RESULT_CANCELED, set in onCreate. The adapter works directly on G.ruleCustomSet's list, so edits
 * change the shared collection. Any change sets flag_status_save, and onPause saves the whole
 * collection. The activity finishes at once if G.girl is null.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class RuleCustomSetActivity extends CheckableForegroundActivity implements ListView.OnItemClickListener{
    private final static int REQUEST_EDIT = 0;
    private final static int REQUEST_LOAD = 1;

    public static final String SET_ID="set_id";

	private ListView listItem;
	private RuleCustomSetArrayAdapter adapter;

	private RuleCustomSet ruleCustomSet;

    /**
     * Starts as true, so the first pause saves even when nothing was changed.
     */
    protected boolean flag_status_save = true;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rule_customset);

        TitleBarActivity.replaceTitle(this);

        // Set first, so backing out or finishing early reports a cancel to the caller.
        setResult(RESULT_CANCELED);

        if(G.girl == null){
        	finish();
        	return;
        }

        ruleCustomSet = G.ruleCustomSet;

        adapter = new RuleCustomSetArrayAdapter(this, R.layout.list_rule_custom, ruleCustomSet.getList());

        listItem = (ListView) findViewById(R.id.listViewItem);

        listItem.setAdapter(adapter);
		listItem.setOnItemClickListener(this);

        changeButtonEnable(-1);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	adapter.setSelect_id(position);
    	adapter.notifyDataSetChanged();

        changeButtonEnable(position);
    }

    public void changeButtonEnable(int position) {
        boolean flag_delete = false;
        boolean flag_up = false;
        boolean flag_down = false;

        // Edit and load need a selected row; up and down also depend on the row's position, for
        // example position 0 of 3 enables only down.
        if(position != -1) {
            flag_delete = true;
            flag_up = position > 0 ? true : false;
            flag_down = position < adapter.getCount() - 1 ? true : false;

        }

        findViewById(R.id.buttonEdit).setEnabled(flag_delete);
        findViewById(R.id.buttonLoad).setEnabled(flag_delete);
        findViewById(R.id.buttonUp).setEnabled(flag_up);
        findViewById(R.id.buttonDown).setEnabled(flag_down);
    }

    public void onClick(View v) {
        // Clicks are ignored while isForeground() is false.
        if(!isForeground())
        {
            return;
        }

        int id = v.getId();
        if(id == R.id.buttonEdit) {
        	RuleSet ruleSet = adapter.getItem(adapter.getSelect_id());
        	// Opens a dialog that offers update and delete, pre-filled with the set's current
        	// name; the outcome is handled under REQUEST_EDIT.
        	DialogActivity.startDialog(this, R.array.dialog_master_question_edit_custom_set, R.drawable.image_dialog_master, REQUEST_EDIT, R.string.button_update, R.string.button_delete, true, true, ruleSet.name);

        }else if(id == R.id.buttonLoad) {
        	loadCustomSetDialog();
        }else if (id == R.id.buttonBack) {
            finish();
        } else if (id == R.id.buttonUp) {
            doUpDownItem(true);
        } else if (id == R.id.buttonDown) {
            doUpDownItem(false);
        }
        updateActivity();

        if (id == R.id.buttonUp || id == R.id.buttonDown) {
        	doUpDownItemAfter();
        }
    }

    private void loadCustomSetDialog()
    {
    	Intent intent = new Intent(this, RuleCustomSetPreloadActivity.class);
    	// Passes the selected index to the preview screen; loadCustomSet returns it to the caller
    	// only if the preview comes back with RESULT_OK.
    	RuleCustomSetPreloadActivity.setCustomSetId(intent, adapter.getSelect_id());
    	startActivityForResult(intent, REQUEST_LOAD);
    }

    private void loadCustomSet()
    {
    	Intent data = new Intent();

    	data.putExtra(SET_ID, adapter.getSelect_id());

        setResult(RESULT_OK, data);
    	finish();
    }

    private void updateActivity() {
		adapter.notifyDataSetChanged();

		changeButtonEnable(adapter.getSelect_id());
    }

	/**
	 * Swaps the selected set with its neighbour in the shared list, swaps their check states too,
	 * and moves the selection along. For example, moving index 2 up swaps it with 1 and selects 1.
	 * Nothing happens for up at the first row or down at the last row.
	 */
	protected void doUpDownItem(boolean flag_up)
	{
		int select_id = adapter.getSelect_id();

		if(flag_up && select_id == 0) {
			return;
		}

		if(!flag_up && select_id >= adapter.getCount() - 1) {
			return;
		}

		int swap_id = select_id + 1;

		if(flag_up)
		{
			swap_id = select_id - 1;
		}

		Collections.swap(ruleCustomSet.getList(), select_id, swap_id);

		boolean flag_select = listItem.isItemChecked(select_id);
		boolean flag_swap = listItem.isItemChecked(swap_id);

		listItem.setItemChecked(select_id, flag_swap);
		listItem.setItemChecked(swap_id, flag_select);

		adapter.setSelect_id(swap_id);

		flag_status_save = true;
	}

	/**
	 * Scrolls so the row above the selection sits 50 pixels from the top, clamped to row 0 when
	 * the first row is selected.
	 */
	protected void doUpDownItemAfter() {
		int pos_index = adapter.getSelect_id() - 1;

		if(pos_index < 0) {
			pos_index = 0;
		}

		listItem.setSelectionFromTop(pos_index,50);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

        if(G.girl == null){
        	finish();
        	return;
        }

		switch(requestCode){
			case REQUEST_EDIT:{
				// Any non-OK result other than DialogActivity.RESULT_DELETE, such as a plain
				// cancel, leaves the set unchanged.
				if(resultCode != RESULT_OK){
					if(resultCode == DialogActivity.RESULT_DELETE){
			        	ruleCustomSet.getList().remove(adapter.getSelect_id());
						// Clears the selection because the removed index no longer refers to the
						// same set.
						adapter.setSelect_id(-1);

						updateActivity();

						Lib.showToastRamdomString(this, R.array.toast_master_delete_custom_set);

						flag_status_save = true;
					}
				}else{
					RuleSet ruleSet = adapter.getItem(adapter.getSelect_id());

					// On update, the new name comes from the dialog's "edit.string" extra.
					String name = intent.getStringExtra("edit.string");
					ruleSet.name = name;

					updateActivity();

					Lib.showToastRamdomString(this, R.array.toast_master_update_custom_set);

					flag_status_save = true;
				}
			}
			break;
			case REQUEST_LOAD:{
				if(resultCode == RESULT_OK){
					loadCustomSet();
				}
			}
			break;
		}
	}

    @Override
    protected void onPause() {
  		// Saves before super.onPause, while the activity still holds the collection.
  		if (flag_status_save == true) {
			ruleCustomSet.save(this);
  			flag_status_save = false;
  		}
        super.onPause();
    }

	/**
	 * Draws each set's name and marks the row at select_id, where -1 means no row is selected.
	 */
	class RuleCustomSetArrayAdapter extends ArrayAdapter<RuleSet>{
	  	private LayoutInflater inflater;
	  	private int layoutId;
	    private int select_id = -1;

	    private int color_check = 0;

	    public RuleCustomSetArrayAdapter(Context context, int textViewResourceId, List<RuleSet> objects) {
	        super(context, textViewResourceId, objects);

	        layoutId = textViewResourceId;

	        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        color_check = context.getResources().getColor(R.color.list_checked);
	    }

	    public int getSelect_id() {
	        return select_id;
	    }

	    public void setSelect_id(int select_id) {
	        this.select_id = select_id;
	    }


	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)  {
	        View view = null;
	        ViewHolderRuleCutomSet holder = null;

	        // A recycled row already holds its ViewHolder in its tag; only newly inflated rows
	        // create one.
	        if (convertView != null) {
	            view = convertView;
	        }else{
	            // xml定義したlist/rowを取り込む
	            view = inflater.inflate(layoutId, parent, false);

	            holder = new ViewHolderRuleCutomSet();

	            // 各レイアウトを取得
	            holder.imageRadio = (ImageView) view.findViewById(R.id.imageViewRadio);
	            holder.textName = (TextView) view.findViewById(R.id.textViewName);

	            view.setTag(holder);
	        }

	        holder = (ViewHolderRuleCutomSet) view.getTag();

            //-------------------------------------
	        RuleSet rule = this.getItem(position);

            holder.textName.setText(rule.name);

            // Unselected rows get the no-select image and color 0, which is transparent; the
            // selected row gets the move image and the list_checked color.
            int image_id = R.drawable.image_list_no_select;
            int color = 0;
            if(select_id == position) {
            	image_id = R.drawable.image_list_move;
            	color = color_check;
            }

            holder.imageRadio.setImageResource(image_id);
            view.setBackgroundColor(color);

	        return view;
	    }
	}

	/**
	 * Holds a row's image and name views so getView does not have to look them up again.
	 */
	class ViewHolderRuleCutomSet{
	    ImageView imageRadio;
	    TextView textName;
	}
}
