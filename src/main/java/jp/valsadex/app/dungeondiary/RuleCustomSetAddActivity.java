/*
 * A screen that asks whether to register a new custom rule set under a typed name or to update one
 * of the existing custom sets picked from a spinner, and hands that choice back to its caller as
 * an Intent result. initControl fills the spinner from G.ruleCustomSet and starts in add mode. The
 * radio group listener calls enableControl, so only the control that matters for the chosen mode
 * is enabled. Saving builds the result with the flag.add, name or update_id extras, which callers
 * read back with isAdd, getName and getUpdateCustomSetId; setCustomSetId lets the caller preselect
 * a set before launching.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ユーザー作成カスタムのルールセットを記録するためのクラス
 *
 */
public class RuleCustomSetAddActivity extends CheckableForegroundActivity implements AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener
{
	private RadioButton radioAdd;
	private RadioButton radioUpdate;
	private EditText editName;
	private Spinner spinner;

	/**
	 * Intent extra keys used both in the launching Intent (update_id as a preselection) and in the
	 * result Intent built by onSave.
	 */
	private static final String DATA_FLAG_ADD = "flag.add";
	private static final String DATA_NAME = "name";
	private static final String DATA_UPDATE_ID = "update_id";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_add_customset);

		// Cancelled is the default result, so leaving by Back or by the early finish below reports
		// no choice; onSave replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);

		TitleBarActivity.replaceActionBarIconDefault(this);
		setTitle(R.string.menu_rule_register_custom_set);

		// Without a loaded G.girl the screen closes before any control is touched.
		if(null == G.girl)
		{
			finish();
			return;
		}

		initControl();
	}

	private void initControl()
	{
		ImageView imagePicture = (ImageView)findViewById(R.id.imageViewPicture);
		imagePicture.setImageResource(R.drawable.image_dialog_master);
		TextView textMessage = (TextView)findViewById(R.id.textViewMessage);
		textMessage.setText(Lib.getRandomText(this, R.array.dialog_master_question_register_custom_set_name));

		radioAdd = (RadioButton)findViewById(R.id.radioButtonAdd);
		radioUpdate = (RadioButton)findViewById(R.id.radioButtonUpdate);

		editName = (EditText)findViewById(R.id.editTextName);

		spinner = (Spinner)findViewById(R.id.spinnerUpdate);

		ArrayList<String> list = new ArrayList<String>();
		// Index of the set to preselect, taken from the launching Intent; it defaults to 0, the
		// first set.
		int defaultUpdateId = getIntent().getIntExtra(DATA_UPDATE_ID, 0);
		int update_max = 0;

		// Spinner entries follow the order of G.ruleCustomSet's list, so a spinner position is
		// also the list index that is returned as update_id.
		for(RuleSet ruleSet : G.ruleCustomSet.getList())
		{
			list.add(ruleSet.name);
			++update_max;
		}

		ArrayAdapter<String> arrayAdapter =
				new ArrayAdapter<String>(this, R.layout.spinner_item, list);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(arrayAdapter);

		// The preselection is applied only when it names an existing entry: with 3 sets, an
		// update_id of 5 is ignored and the spinner stays at 0.
		if(0 < update_max && defaultUpdateId < update_max)
		{
			spinner.setSelection(defaultUpdateId);
		}

		spinner.setOnItemSelectedListener(this);

		// With no custom sets there is nothing to update, so update mode cannot be chosen.
		if(0 == update_max)
		{
			radioUpdate.setEnabled(false);
		}

		RadioGroup group = (RadioGroup)findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(this);

		// Add mode is the starting mode; enableControl is also called directly below, so the
		// controls are set even if no change event fires.
		radioAdd.setChecked(true);

		G.ruleCustomSet.getList().size();
		enableControl();
	}

	/**
	 * Add mode enables the name field and gives the save button the add label; update mode enables
	 * the spinner instead and keeps the update label.
	 */
	private void enableControl()
	{
		boolean disabled;
		int string_id = R.string.button_update;

		if(radioAdd.isChecked())
		{
			// 新規登録の場合
			disabled = false;
			string_id = R.string.button_add_customset;
		}
		else
		{
			// 既存のカスタムセットを更新する場合
			disabled = true;
		}

		findViewById(R.id.editTextName).setEnabled(!disabled);
		spinner.setEnabled(disabled);

		Button buttonSave = (Button)findViewById(R.id.buttonSave);
		buttonSave.setText(string_id);
	}

	/**
	 * Clicks are dropped while the activity is not in the foreground. Save closes the screen only
	 * when onSave accepted the input.
	 */
	public void onClick(View v)
	{
		if(!isForeground())
		{
			return;
		}

		int id = v.getId();

		if(id == R.id.buttonSave)
		{
			if(onSave())
			{
				finish();
			}
		}
		else if(id == R.id.buttonBack)
		{
			finish();
		}
	}

	/**
	 * Returns false, keeping the screen open, only when add mode has an empty name; update mode
	 * needs no name. On success the result carries flag.add plus either the name or the selected
	 * spinner position.
	 */
	private boolean onSave()
	{
		boolean result = false;

		String name = editName.getText().toString();

		boolean flag_add = radioAdd.isChecked();

		if(flag_add && 0 == name.length())
		{
			Lib.showToastChara(this, R.drawable.image_dialog_master, R.array.toast_master_empty_name);
			editName.requestFocus();
		}
		else
		{
			result = true;
		}

		if(result)
		{
			Intent intent = new Intent();

			intent.putExtra(DATA_FLAG_ADD, flag_add);

			if(flag_add)
			{
				intent.putExtra(DATA_NAME, name);
			}
			else
			{
				// The spinner position is the index into G.ruleCustomSet's list, matching the
				// order used to fill the spinner.
				intent.putExtra(DATA_UPDATE_ID, spinner.getSelectedItemPosition());
			}

			setResult(RESULT_OK, intent);
		}

		return result;
	}

	@Override	// OnItemSelectedListener
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override	// OnItemSelectedListener
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	/**
	 * A missing flag reads as add (true).
	 */
	static public boolean isAdd(Intent intent)
	{
		return intent.getBooleanExtra(DATA_FLAG_ADD, true);
	}

	static public String getName(Intent intent)
	{
		return intent.getStringExtra(DATA_NAME);
	}

	/**
	 * Reads update_id, or 0 when it is absent; the same key also carries the preselection written
	 * by setCustomSetId.
	 */
	static public int getUpdateCustomSetId(Intent intent)
	{
		return intent.getIntExtra(DATA_UPDATE_ID, 0);
	}

	static public void setCustomSetId(Intent intent, int custom_id)
	{
		intent.putExtra(DATA_UPDATE_ID, custom_id);
	}

	@Override	// OnCheckedChangeListener
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Only the two mode buttons refresh the controls; any other id is just logged.
		if(checkedId == R.id.radioButtonAdd || checkedId == R.id.radioButtonUpdate)
		{
			Lib.Logd("onCheckedChanged", "hit");
			enableControl();
		}
		else
		{
			Lib.Logd("onCheckedChanged","--------------------unhit");
		}
	}
}
