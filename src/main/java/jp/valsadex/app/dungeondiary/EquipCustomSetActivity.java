/*
 * Screen that lists the saved equipment sets for single selection, with buttons to rename or
 * delete, to load and to move a set up or down. Each row click sets the adapter's select_id, which
 * drives button enabling, row highlighting and the wallpaper preview. Reordering, renaming and
 * deleting act directly on the shared EquipCustomSet list and are written to preferences only in
 * onPause, via flag_status_save. Loading closes the screen with RESULT_OK and the chosen index
 * under SET_ID, which the caller reads with getCustomSetId.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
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

public class EquipCustomSetActivity extends CheckableForegroundActivity
		implements WallpaperSetting, AdapterView.OnItemClickListener {

	private ListView listView;
	private EquipCustomSetArrayAdapter adapter;

	public static final String SET_ID = "set_id";

	private EquipCustomSet equipCustomSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.equip_customset);

		TitleBarActivity.replaceTitle(this);

		// Cancelled is the default result, so backing out without loading tells the caller that no
		// set was chosen.
		setResult(Activity.RESULT_CANCELED);

		if (G.girl == null) {
			finish();
			return;
		}

		((WallpaperLinearLayout) findViewById(R.id.linearLayoutList)).setWallpaperSetting(this);

		equipCustomSet = EquipCustomSet.getInstance(this);
		adapter = new EquipCustomSetArrayAdapter(
				this, R.layout.list_equip_custom, equipCustomSet.getList());

		listView = (ListView) findViewById(R.id.listViewEquipSet);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// ボタン制御
		changeButtonEnable(-1);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelect_id(position);
		adapter.notifyDataSetChanged();
		changeButtonEnable(position);

		setWallPaper(isWallpaper_flag_adjust());
	}

	// ボタン制御
	public void changeButtonEnable(int pos) {
		boolean flag_button_enable = false;
		boolean flag_button_up_enable = false;
		boolean flag_button_down_enable = false;

		if (pos != -1) {
			flag_button_enable = true;
			if (pos > 0) {
				flag_button_up_enable = true;
			}
			if (pos < (adapter.getCount() - 1)) {
				flag_button_down_enable = true;
			}
		}

		findViewById(R.id.buttonEdit).setEnabled(flag_button_enable);
		findViewById(R.id.buttonLoad).setEnabled(flag_button_enable);
		findViewById(R.id.buttonUp).setEnabled(flag_button_up_enable);
		findViewById(R.id.buttonDown).setEnabled(flag_button_down_enable);
	}

	/**
	 * Every handled button ends with a list refresh. The scroll adjustment runs after that
	 * refresh, so it uses the new selected index.
	 */
	public void onClick(View v) {

		// ダイアログが出ている(非アクティブ時は処理しない
		if (!isForeground()) {
			return;
		}

		int view_id = v.getId();

		if (view_id == R.id.buttonEdit) {

			EquipSet customSet = adapter.getItem(adapter.getSelect_id());

			DialogActivity.startDialog(this,
					R.array.dialog_item_question_edit_custom_set,
					R.drawable.image_dialog_shop, REQUEST_EDIT, R.string.button_update, R.string.button_delete, true, true,
					customSet.name);

		} else if (view_id == R.id.buttonLoad) {
			loadCustomSetDialog();

		} else if (view_id == R.id.buttonBack) {
			finish();

		} else if (view_id == R.id.buttonUp) {
			doUpDownItem(true);

		} else if (view_id == R.id.buttonDown) {
			doUpDownItem(false);

		}

		updateActivity();

		if (view_id == R.id.buttonUp || view_id == R.id.buttonDown) {
			doUpDownItemAfter();
		}
	}

	private void loadCustomSetDialog() {

		String name = equipCustomSet.getList().get(adapter.getSelect_id()).name;

		DialogActivity.startDialog(this,
				String.format(
						Lib.getRandomText(this,
								R.array.dialog_item_question_load_custom_set_format),
						name),
				R.drawable.image_dialog_shop, REQUEST_LOAD);
	}

	private void loadCustomSet() {

		Intent intent = new Intent();
		// Sends back the list index of the selected set, which is what changeEquip expects as its
		// argument.
		intent.putExtra(SET_ID, adapter.getSelect_id());

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public static int getCustomSetId(Intent intent) {
		// Falls back to 0, the first set, when the extra is absent.
		return intent.getIntExtra(SET_ID, 0);
	}

	private void updateActivity() {
		adapter.notifyDataSetChanged();

		changeButtonEnable(adapter.getSelect_id());
	}

	// 変更があったかどうか
	private boolean flag_status_save = false;

	// 一つ上か一つ下のアイテムと入れ替え
	protected void doUpDownItem(boolean flag_up) {

		// Swaps the selected set with its neighbour in the shared list and moves the selection
		// along with it. For example, selected 2 with Up swaps indexes 2 and 1 and selects 1.
		// Presses at either end are ignored.
		int selected_id = adapter.getSelect_id();

		if (flag_up && (selected_id == 0)) {
			// 最上位端なので飛ばす
			return;

		} else if (!flag_up && (selected_id >= (adapter.getCount() - 1))) {
			// 最下位端なので飛ばす
			return;
		}

		int selected_id2 = selected_id + 1;
		if (flag_up) {
			selected_id2 = selected_id - 1;
		}

		// 2つのアイテムを入れ替え、位置を保持する
		Collections.swap(equipCustomSet.getList(), selected_id, selected_id2);

		// チェック状態(今は1つまでだけど)を反映させる
		boolean bool_instead = listView.isItemChecked(selected_id);
		boolean bool_instead2 = listView.isItemChecked(selected_id2);
		listView.setItemChecked(selected_id, bool_instead2);
		listView.setItemChecked(selected_id2, bool_instead);

		// 選択アイテムを入れ替え先に
		adapter.setSelect_id((selected_id2));

		flag_status_save = true;
	}

	// 一つ上か一つ下のアイテムと入れ替え後
	protected void doUpDownItemAfter() {

		// Scrolls so the row above the selection sits 50 pixels from the top, which keeps the
		// moved row in view. For selection 0 it clamps to row 0.
		int preset_id = adapter.getSelect_id() - 1;
		if (preset_id < 0) {
			preset_id = 0;
		}

		// 移動したっぽく見せるためオフセット
		listView.setSelectionFromTop(preset_id, 50);
	}

	/**
	 * The request codes tell the edit dialog's result apart from the load confirmation's result.
	 */
	private static final int REQUEST_EDIT = 0;
	private static final int REQUEST_LOAD = 1;

	// 編集ダイアログで削除が選ばれたときの結果
	private static final int RESULT_DELETE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (G.girl == null) {
			finish();
			return;
		}

		switch (requestCode) {

		case REQUEST_EDIT:
			if (resultCode == Activity.RESULT_OK) {
				// 更新
				EquipSet customSet = adapter.getItem(adapter.getSelect_id());
				// The new name comes from the dialog's "edit.string" extra.
				customSet.name = data.getStringExtra("edit.string");

				updateActivity();

				Lib.showToastRamdomString(this, R.array.toast_item_update_custom_set);
				flag_status_save = true;

			} else if (resultCode == RESULT_DELETE) {
				// 削除
				equipCustomSet.getList().remove(adapter.getSelect_id());
				// Clears the selection because the removed index is no longer valid. This disables
				// the selection buttons on refresh.
				adapter.setSelect_id(-1);

				updateActivity();

				Lib.showToastRamdomString(this, R.array.toast_item_delete_custom_set);
				flag_status_save = true;

			} else {
				// キャンセル

			}
			break;

		case REQUEST_LOAD:
			if (resultCode == Activity.RESULT_OK) {
				loadCustomSet();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		// Writes all renames, deletes and reorders made on this screen in a single save, then
		// clears the flag so an unchanged later pause skips the write.
		if (flag_status_save) {
			equipCustomSet.save(this);
			flag_status_save = false;
		}

		super.onPause();
	}

	class ViewHolderEquipCutomSet {
		ImageView imageRadio;
		TextView textName;
	}

	/**
	 * select_id is the only selection state; -1 means none. getView compares each position with it
	 * to pick the icon and background.
	 */
	class EquipCustomSetArrayAdapter extends ArrayAdapter<EquipSet> {

		private LayoutInflater inflater;
		private int layoutId;
		private int select_id = -1;

		private int color_check = 0;

		public EquipCustomSetArrayAdapter(Context context, int textViewResourceId,
				List<EquipSet> objects) {
			super(context, textViewResourceId, objects);

			layoutId = textViewResourceId;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			color_check = context.getResources().getColor(R.color.list_checked);
		}

		public int getSelect_id() {
			return select_id;
		}

		public void setSelect_id(int select_id) {
			this.select_id = select_id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			final ViewHolderEquipCutomSet holder;

			if (view == null) {
				view = inflater.inflate(layoutId, parent, false);

				holder = new ViewHolderEquipCutomSet();

				holder.imageRadio = (ImageView) view.findViewById(R.id.imageViewRadio);
				holder.textName = (TextView) view.findViewById(R.id.textViewName);

				view.setTag(holder);
			} else {
				// A recycled row reuses the holder stored in its tag, so the child views are not
				// looked up again.
				holder = (ViewHolderEquipCutomSet) view.getTag();
			}

			EquipSet equipCosutomSet = this.getItem(position);

			holder.textName.setText(equipCosutomSet.name);

			int image = R.drawable.image_list_no_select;
			// Color 0 is fully transparent, which resets the background of recycled rows that were
			// highlighted before.
			int color = 0;
			if (select_id == position) {
				image = R.drawable.image_list_move;
				color = color_check;
			}

			holder.imageRadio.setImageResource(image);

			{
				view.setBackgroundColor(color);
			}

			return view;
		}

	}

	@Override
	public void setWallPaper(boolean flag_adjust) {

		if (adapter != null) {

			int customset_id = adapter.getSelect_id();
			if (customset_id != -1) {
				// スクロール全体に壁紙を適用
				WallpaperDraw.setWallPaper(this, flag_adjust, R.id.linearLayoutList,
						equipCustomSet.getList().get(customset_id).listUniqueId);
			}
		}
	}

	@Override
	public void setWallpaper_flag_adjust(boolean val) {
		// NOP
	}

	@Override
	public boolean isWallpaper_flag_adjust() {
		// Always true, so row clicks always ask for the adjusted wallpaper.
		return true;
	}

	@Override
	public int getIdForPasteWallpaper() {
		return 0;
	}

	@Override
	public void onCloseWallpaperSetting(int preset, String preset_work) {
		// NOP
	}
}
