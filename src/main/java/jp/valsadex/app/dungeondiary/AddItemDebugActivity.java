/*
 * Debug dialog that lists every item name in a spinner and adds the chosen item either to the bag
 * or to system storage, depending on a radio button. The last selected position is saved under
 * KEY_POSITION and restored when the dialog opens.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class AddItemDebugActivity extends CheckableForegroundActivity implements AdapterView.OnItemSelectedListener {
	private static final String KEY_POSITION = "AddItemDebugAct.pos";
	Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_add_debug);
		init();
	}

	private void init() {
		// 画面の幅に対する割合で表示設定
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// The dialog is 90 percent of the display width; on a 1080 px wide screen that is 972 px.
		attributes.width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
		getWindow().setAttributes(attributes);

		spinner = (Spinner)findViewById(R.id.spinnerItem);
		ArrayList<String> dataset = new ArrayList<String>();
		Item item = Item.getInstance(this);
		// Names are added in index order, so a spinner position equals the item index later passed
		// to addItemWithInfo.
		for(int x = 0; x < item.itemlist.size(); x++){
			dataset.add(item.getItem(x).getItemName(this));
		}
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, dataset);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// With no saved position, the last item in the list is selected.
		int pos = Lib.loadIntData(this, KEY_POSITION, adapter.getCount()-1);
		spinner.setSelection(pos);		
		spinner.setOnItemSelectedListener(this);

	}

	private void addItem() {
		int position = spinner.getSelectedItemPosition();
		ItemInfo itemInfo = null;
		
		boolean isBagItem = ((RadioButton)findViewById(R.id.radioBag)).isChecked();
		if(isBagItem){
			itemInfo = G.girl.getStatus().addItemWithInfo(position);
		}else{
			itemInfo = G.girl.getSystemSetting().addItemWithInfo(position);
		}
		
		// A null ItemInfo means the target storage had no room for the item.
		if(itemInfo == null){
			Lib.showToastString(this, "item is full", Toast.LENGTH_SHORT);
		}else{
			Lib.showToastString(this, "successed", Toast.LENGTH_SHORT);
		}

	}
	/////////////////////////////////////////////////////////////////////////////////////////
	public void onClick(View view) {
		// Clicks are ignored unless the activity is in the foreground, which blocks taps that
		// arrive during a transition.
		if( ! isForeground() )return;
		int id = view.getId();
		if (id == R.id.buttonAdd) {
			addItem();
		} else if (id == R.id.buttonBack) {
			finish();
		}

	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// リスナ関連

	// スピナー関連
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Lib.saveIntData(this, KEY_POSITION, position);

	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
