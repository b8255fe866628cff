/*
 * Edits G.autoSetting from a settings screen. initSpinner fills the quest and dungeon spinners
 * with one entry per enum position, labels one entry in each as random, selects the saved
 * ordinals, and builds the floor spinner for the chosen dungeon. onItemSelected rebuilds the floor
 * list whenever the quest or dungeon selection changes. The save button copies the spinner
 * positions and run count into G.autoSetting, resets its run state and finishes with RESULT_OK.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class AutoSettingActivity	extends	CheckableForegroundActivity
						implements AdapterView.OnItemSelectedListener	{
	private Spinner	spinnerQuest;
	private Spinner spinnerDungeon;
	private Spinner spinnerFloor;
	/**
	 * Last selections seen, so onItemSelected can tell a real change from the callbacks that
	 * setSelection and setAdapter trigger.
	 */
	private int	old_quest = 0;
	private int old_dungeon = 0;
	private int old_max_floor = 0;

	private EditText	editCount;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_setting);


		initSpinner();
	}


	private void initSpinner() {
		spinnerQuest = (Spinner)findViewById( R.id.spinnerQuest );
		spinnerDungeon = (Spinner)findViewById( R.id.spinnerDungeon );
		spinnerFloor = (Spinner)findViewById( R.id.spinnerFloor );

		int quest_id = G.autoSetting.quest_type.ordinal();

		{
			// クエストスピナー
			ArrayList<String> arrayList;
			ArrayAdapter<String> adapter;
			adapter = null;
			arrayList = new ArrayList<String>();
			// Runs through max inclusive, so each position equals an ordinal; the last position,
			// max, is the random entry that AutoSetting resolves per run.
			for( int i = 0; i <= Quest.Type.max.ordinal(); ++i ) {
				if( i == Quest.Type.max.ordinal() )
					arrayList.add( getString( R.string.auto_select_random ));
				else
					arrayList.add( new Quest( this, Quest.Type.values()[i] ).getQuestTypeName() );
			}

			adapter = new ArrayAdapter<String>(
					this,
					R.layout.spinner_item,
					arrayList );

			adapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item );
			spinnerQuest.setAdapter(adapter);
			spinnerQuest.setSelection(quest_id);
			spinnerQuest.setOnItemSelectedListener(this);

			old_quest = quest_id;
		}

	{
		// ダンジョン
		ArrayList<String> arrayList;
		ArrayAdapter<String> adapter;
		adapter = null;
		arrayList = new ArrayList<String>();
		// Stops before max, so each position equals an ordinal; position 0 is labeled random and
		// is not looked up as a dungeon.
		for( int i = 0; i < DungeonInfo.Type.max.ordinal(); ++i ) {
			if( i == 0 )
				arrayList.add( getString( R.string.auto_select_random ));
			else
				arrayList.add( Dungeon.getInstance( this ).getDungeonInfo(DungeonInfo.Type.values()[i]).name );
		}

		int dungeon_id = G.autoSetting.dungeon_type.ordinal();

		adapter = new ArrayAdapter<String>(
				this,
				R.layout.spinner_item,
				arrayList );

		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item );
		spinnerDungeon.setAdapter(adapter);
		spinnerDungeon.setSelection(dungeon_id);
		spinnerDungeon.setOnItemSelectedListener(this);

		old_dungeon = dungeon_id;
	}

		// The saved cap goes into old_max_floor so setSpinnerFloor can preselect it.
		old_max_floor = G.autoSetting.max_floor;
		setSpinnerFloor();


		{
			int max_count = G.autoSetting.getMaxCount();
			// A zero count is shown as the default of 30.
			if( max_count == 0 )
				max_count = 30;
			editCount = (EditText)findViewById( R.id.editTextCount );
			editCount.setText( String.valueOf( max_count ));
		}
	}

	/**
	 * With the random dungeon at position 0, the spinner is disabled and keeps its previous list.
	 * Otherwise it lists floors 1 to the dungeon's max floor and is enabled only for the three
	 * quest types that AutoSetting caps. The selection is the last floor, or the saved cap when
	 * the spinner is enabled and the cap is nonzero. Example: a 10-floor dungeon with a saved cap
	 * of 5 selects position 4.
	 */
	private void setSpinnerFloor() {
		// ダンジョンがランダムならフロアは選択不可
		int dungeon_id = spinnerDungeon.getSelectedItemPosition();
		if( dungeon_id == 0 ) {
			spinnerFloor.setEnabled( false );
		}
		else {
			// フロア数列挙
			ArrayList<String> lineList;
			ArrayAdapter<String> adapter;

			adapter = null;
			lineList = new ArrayList<String>();
			DungeonInfo dg = Dungeon.getInstance(this).getDungeonInfo(DungeonInfo.Type.values()[dungeon_id]);
			for( int i = 0; i < dg.max_floor; ++i ) {
				lineList.add(String.format(getString(R.string.spinner_format_floor), i + 1));
			}

			adapter = new ArrayAdapter<String>(
				this,
				R.layout.spinner_item,
				lineList );

			adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item );
			spinnerFloor.setAdapter(adapter);
			spinnerFloor.setOnItemSelectedListener(this);

			int max_floor = dg.max_floor;

			int quest_id = spinnerQuest.getSelectedItemPosition();
			Quest.Type type = Quest.Type.values()[quest_id];
			switch( type ) {
			case item_collection:
			case search_mine_pulse:
			case free_quest:
				spinnerFloor.setEnabled( true );
				break;
			default:
				spinnerFloor.setEnabled( false );
				break;
			}

			if( spinnerFloor.isEnabled() ) {
				if( old_max_floor != 0 )
					max_floor = old_max_floor;
			}

			spinnerFloor.setSelection((max_floor-1), true );
		}
	}

	/**
	 * A change in either spinner clears old_max_floor, so the rebuilt floor list selects the new
	 * dungeon's last floor; floor spinner events change nothing here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		boolean flag_changed = false;
		if( parent == spinnerDungeon ) {
			int dungeon_id = spinnerDungeon.getSelectedItemPosition();
			if( dungeon_id != old_dungeon ) {
				flag_changed = true;
			}
			old_dungeon = dungeon_id;
		}

		if( parent == spinnerQuest ) {
			int quest_id = spinnerQuest.getSelectedItemPosition();
			if( quest_id != old_quest ) {
				flag_changed = true;
			}
			old_quest = quest_id;
		}

		if( flag_changed ) {
			old_max_floor = 0;
			setSpinnerFloor();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onClick(View v) {
		if( isForeground() == false )
			return;

		int id = v.getId();

		if( id == R.id.buttonSave ) {
			saveSetting();
			setResult(RESULT_OK);
			finish();
		}
	}

	private void saveSetting() {
		G.autoSetting.quest_type = Quest.Type.values()[spinnerQuest.getSelectedItemPosition()];
		G.autoSetting.dungeon_type = DungeonInfo.Type.values()[spinnerDungeon.getSelectedItemPosition()];

		{
			// Positions are zero-based, so position 4 saves a cap of 5 and no selection (-1) saves
			// 1. The cap is saved even when the spinner is disabled, and AutoSetting applies it
			// only to the three open quest types.
			int pos = spinnerFloor.getSelectedItemPosition();
			if( pos == -1 )
				pos = 0;
			G.autoSetting.max_floor = (pos + 1);
		}

		{
			// A zero result becomes one run; setMaxCount also zeroes the run count.
			int max_count = Lib.strToInt( editCount.getText().toString());
			if( max_count == 0 )
				max_count = 1;
			G.autoSetting.setMaxCount( max_count );
		}

		// Drops earlier results so that the next series starts empty.
		G.autoSetting.initialize();
	}

}
