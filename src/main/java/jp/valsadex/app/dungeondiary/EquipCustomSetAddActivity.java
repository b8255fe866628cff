/*
 * Form that saves the currently equipped items either as a new named set or over an existing set
 * chosen in a spinner. The radio buttons switch which input is active. Saving writes the sets to
 * preferences at once and returns RESULT_OK with the mode and either the new name or the updated
 * index, which callers read with the static getters. A caller can preselect the spinner by passing
 * an index through setCustomSetId.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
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

public class EquipCustomSetAddActivity extends CheckableForegroundActivity
		implements AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

	private RadioButton radioAdd;
	private RadioButton radioUpdate;
	private EditText editName;
	private Spinner spinner;

	private EquipCustomSet equipCustomSet;

	private static final String DATA_FLAG_ADD = "flag.add";
	private static final String DATA_NAME = "name";
	private static final String DATA_UPDATE_ID = "update_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.equip_add_customset);

		// Cancelled is the default result, so finishing without a successful save reports no
		// change.
		setResult(Activity.RESULT_CANCELED);

		TitleBarActivity.replaceActionBarIconDefault(this);
		setTitle(R.string.menu_item_register_equip_set);

		if (G.girl == null) {
			finish();
			return;
		}

		initControl();
	}

	private void initControl() {

		equipCustomSet = EquipCustomSet.getInstance(this);

		{
			ImageView image = (ImageView) findViewById(R.id.imageViewPicture);
			image.setImageResource(R.drawable.image_dialog_shop);

			TextView textMessage = (TextView) findViewById(R.id.textViewMessage);
			textMessage.setText(Lib.getRandomText(
					this,
					R.array.dialog_item_register_equip_set_name));
		}

		{
			radioAdd = (RadioButton) findViewById(R.id.radioButtonAdd);
			radioUpdate = (RadioButton) findViewById(R.id.radioButtonUpdate);
			editName = (EditText) findViewById(R.id.editTextName);
			spinner = (Spinner) findViewById(R.id.spinnerUpdate);

			ArrayList<String> listItem = new ArrayList<String>();
			// update_id ends up equal to the number of sets. The requested index is applied only
			// when it is below that number; for example, with 3 sets a request for 5 leaves the
			// spinner on its first entry.
			int intent_update_id = getIntent().getIntExtra(DATA_UPDATE_ID, 0);
			int update_id = 0;
			for (EquipSet equipset : equipCustomSet.getList()) {
				listItem.add(equipset.name);
				update_id += 1;
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this,
					R.layout.spinner_item,
					listItem);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			if (update_id > 0) {
				if (intent_update_id < update_id) {
					spinner.setSelection(intent_update_id);
				}
			}

			spinner.setOnItemSelectedListener(this);

			// 項目数0の場合disable
			if (update_id == 0) {
				// With no sets there is nothing to overwrite, so only add mode can be chosen.
				radioUpdate.setEnabled(false);
			}

			{
				RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
				group.setOnCheckedChangeListener(this);
			}

			{
				// The change listener is already registered, so checking this can itself call
				// enableControl. The explicit call keeps the controls consistent even if no change
				// event fires.
				radioAdd.setChecked(true);
				enableControl();
			}
		}

	}

	/**
	 * In add mode only the name field is editable. In update mode only the spinner is, and the
	 * save button text follows the mode.
	 */
	private void enableControl() {

		boolean enable_update = false;
		int stringId = R.string.button_update;

		if (radioAdd.isChecked()) {
			stringId = R.string.button_add_customset;
			enable_update = false;
		} else {
			stringId = R.string.button_update;
			enable_update = true;
		}

		findViewById(R.id.editTextName).setEnabled(!enable_update);
		spinner.setEnabled(enable_update);

		Button button = (Button) findViewById(R.id.buttonSave);
		button.setText(stringId);
	}

	public void onClick(View v) {

		// ダイアログが出ている(非アクティブ時は処理しない
		if (!isForeground()) {
			return;
		}

		int id = v.getId();

		if (id == R.id.buttonSave) {

			if (onSave()) {
				finish();
			}

		} else if (id == R.id.buttonBack) {

			finish();
		}
	}

	/**
	 * An empty name is rejected only in add mode; update mode ignores the name field and keeps the
	 * set's stored name. The data is saved here, before the result is returned.
	 */
	private boolean onSave() {

		String name = editName.getText().toString();
		boolean flag_add = radioAdd.isChecked();

		if (flag_add && (name.length() == 0)) {
			// 文字列が空の場合
			Lib.showToastChara(this,
					R.drawable.image_dialog_shop,
					R.array.toast_item_empty_name);
			editName.requestFocus();
			return false;
		}

		int update_id = spinner.getSelectedItemPosition();

		// 追加or更新
		if (flag_add) {
			equipCustomSet.addEquipSet(name);
		} else {
			equipCustomSet.updateEquipSet(update_id);
		}

		// データを保存
		equipCustomSet.save(this);

		// 結果を返す
		Intent intent = new Intent();

		intent.putExtra(DATA_FLAG_ADD, flag_add);

		if (flag_add) {
			intent.putExtra(DATA_NAME, name);

		} else {
			intent.putExtra(DATA_UPDATE_ID, update_id);
		}

		setResult(Activity.RESULT_OK, intent);

		return true;
	}

	public static boolean isAdd(Intent intent) {
		// Defaults to true, treated as add mode, when the extra is absent.
		return intent.getBooleanExtra(DATA_FLAG_ADD, true);
	}

	public static String getName(Intent intent) {
		return intent.getStringExtra(DATA_NAME);
	}

	public static int getUpdateCustomSetId(Intent intent) {
		return intent.getIntExtra(DATA_UPDATE_ID, 0);
	}

	/**
	 * Writes the same key that initControl reads to preselect the spinner.
	 */
	public static void setCustomSetId(Intent intent, int update_id) {
		intent.putExtra(DATA_UPDATE_ID, update_id);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		if (id == R.id.radioButtonAdd || id == R.id.radioButtonUpdate) {
			Lib.Logd("onCheckedChanged", "hit");
			enableControl();
		} else {
			Lib.Logd("onCheckedChanged", "--------------------unhit");
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// 今回は処理なし
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// 今回は処理なし
	}

}
