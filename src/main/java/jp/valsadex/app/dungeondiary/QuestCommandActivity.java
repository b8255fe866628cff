/*
 * Runs the pub screen for the current quest: it greets the player, shows the quest panel, offers a
 * floor spinner and shows select, start, cancel or log buttons depending on state. Choices end the
 * activity with a RESULT_ code, and the start result carries the 0-based spinner position. The
 * caller then uses the static helpers: selectQuest opens QuestSelectActivity and startQuest builds
 * the dungeon run. Starting and cancelling may first pass through DialogActivity confirmations,
 * whose answers return in onActivityResult under private request codes.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class QuestCommandActivity extends CheckableForegroundActivity implements AdapterView.OnItemSelectedListener {
	/**
	 * Request code under which selectQuest(Activity) starts QuestSelectActivity.
	 */
	public static final int REQUEST_QUEST = 100;

	public static final int RESULT_SELECT_QUEST = 1;
	public static final int RESULT_CANCEL_QUEST = 2;
	public static final int RESULT_START_QUEST = 3;

	private static final String QUEST_MAX_FLOOR = "max_floor";

	/**
	 * Request codes for DialogActivity confirmations, each handled in onActivityResult.
	 */
	private static final int CANCEL_QUEST = 101;
	public static final int START_QUEST = 102;
	private static final int REQUEST_GO_REALLY = 103;
	private static final int REQUEST_DIALOG_LOST_ITEM_IN_EQUIP_SET = 104;

	private Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quest_talk);
		TitleBarActivity.replaceActionBarIconDefault(this);
		setTitle(R.string.title_pub);

		// Without G.girl the screen closes before any view setup reads it.
		if (G.girl == null) {
			finish();
			return;
		}

		setGreetingAndTips();
		initSpinner();

		changeButtonEnabled();
	}

	private void setGreetingAndTips() {
		String format;
		int format_id, choice_array_id;

		((ImageView)findViewById(R.id.imageViewPicture)).setImageResource(R.drawable.image_dialog_pub_master);

		// Greeting and tip arrays differ for no quest, a quest never run (count_dungeon 0), and a
		// quest already run at least once.
		Quest quest = Quest.getCurrentQuest();
		if(quest == null){
			format_id = R.array.dialog_format_quest_pub_master;
			choice_array_id = R.array.dialog_quest_pub_master_tips;

			format = String.format(Lib.getRandomText(this, format_id), Lib.getRandomText(this, choice_array_id));
			((TextView)findViewById(R.id.textViewMessage)).setText(format);
		}else if(quest.info.count_dungeon == 0){
			format_id = R.array.dialog_format_quest_pub_master_start;
			choice_array_id = R.array.dialog_quest_pub_master_tips_start;
		}else{
			// 2回目以降
			format_id = R.array.dialog_format_quest_pub_master_2nd;
			choice_array_id = R.array.dialog_quest_pub_master_tips_2nd;
		}
		format = String.format(Lib.getRandomText(this, format_id), Lib.getRandomText(this, choice_array_id));
		((TextView)findViewById(R.id.textViewMessage)).setText(format);
	}

	private void initSpinner() {
		Quest quest = Quest.getCurrentQuest();

		spinner = (Spinner)findViewById(R.id.spinnerMaxFloor);

		// With no quest the info block is hidden and the spinner gets no adapter.
		if(quest == null){
			findViewById(R.id.linearLayoutQuestInfo).setVisibility(View.GONE);
			return;
		}

			Quest.putQuestInfo(this);

		Dungeon dungeon = Dungeon.getInstance(this);
		DungeonInfo info = dungeon.getDungeonInfo(quest.info.dungeon_type);

		ArrayList<String> list = new ArrayList<String>();
		// One entry per floor, labelled from 1: max_floor 5 gives five entries at positions 0 to
		// 4.
		for (int i = 0; i < info.max_floor; i ++) {
			list.add(String.format(getString(R.string.spinner_format_floor), i + 1));
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Defaults to the deepest floor, but a remembered 1-based choice overrides it, e.g. a
		// remembered 3 selects position 2.
		int max_floor_index_select = info.max_floor - 1;
		// -1 は前回の選択なし
		if(quest.info.quest_floor_select_old != -1){
			max_floor_index_select = quest.info.quest_floor_select_old - 1;	// １ベースで記憶しているのを０ベースに
		}
		spinner.setSelection(max_floor_index_select);

		spinner.setOnItemSelectedListener(this);

		switch(quest.type){
		case item_collection:
		case search_mine_pulse:
		case free_quest:
			// 階の選択可
			break;
		default:
			// Other quest types fix the spinner at quest_floor and disable it, which also stops
			// startQuest from remembering a choice.
			spinner.setSelection(quest.info.quest_floor - 1);	// １ベースを０ベースへ
			spinner.setEnabled(false);
		}
	}

	private void changeButtonEnabled() {
		// No quest shows only the select button; a quest shows start and cancel, plus log once
		// count_dungeon is above 0.
		int select = View.GONE, start = View.GONE, cancel = View.GONE, log = View.GONE;
		Quest quest = Quest.getCurrentQuest();

		if(quest == null){
			select = View.VISIBLE;
		}else{
			start = View.VISIBLE;
			cancel = View.VISIBLE;
			if(quest.info.count_dungeon > 0){
				log = View.VISIBLE;
			}
		}
		findViewById(R.id.buttonSelectQuest).setVisibility(select);
		findViewById(R.id.buttonStartQuest).setVisibility(start);
		findViewById(R.id.buttonCancelQuest).setVisibility(cancel);
		findViewById(R.id.buttonLog).setVisibility(log);
	}

	public void onClick(View view){
		if(isForeground() == false){
			return;
		}

		int id = view.getId();
		if(id == R.id.buttonLog){
			G.log.doOpenLogView(this);
		}else if(id == R.id.buttonSelectQuest){
			selectQuest();
		}else if(id == R.id.buttonStartQuest){
			// lost dungeon の場合確認してから進む
			Quest quest = Quest.getCurrentQuest();
			// Dungeon types whose ordinal is at or after inverse_tower need a confirmation first;
			// its OK continues through REQUEST_GO_REALLY to the same equipment check.
			if(quest != null && quest.info.dungeon_type.ordinal() >= DungeonInfo.Type.inverse_tower.ordinal()){
				showDialogGoLostDungeon();
			}else{
				// 装備品にセットの保存情報の中に未所持の装備品がないかのチェック
				if(checkLostItemInEquipList()){
					startQuest();
				}
			}
		}else if(id == R.id.buttonCancelQuest){
			cancelQuest();
		}else if(id == R.id.buttonBack){
			finish();
		}
	}

	// 確認ダイアログでの結果で処理を継続させる用
	private void startQuest() {
		// The 0-based position is returned, and the 1-based floor is remembered only when the
		// player could change the spinner.
		int select_max_floor = spinner.getSelectedItemPosition();
		if(spinner.isEnabled() == true){
			Quest quest = Quest.getCurrentQuest();
			if(quest != null){
				// スピナーで選んだ階を１ベースで記憶し次回のクエストダンジョンの選択肢に
				quest.info.quest_floor_select_old = select_max_floor + 1;
			}
		}
		Intent result = new Intent();
		result.putExtra(QUEST_MAX_FLOOR, select_max_floor);
		setResult(RESULT_START_QUEST, result);
		finish();
	}
	public static int getQuestMaxFloor(Intent intent) {
		// Returns 0 when the extra is missing, which startQuest turns into a one-floor limit.
		return intent.getIntExtra(QUEST_MAX_FLOOR, 0);
	}

	private void selectQuest() {
		setResult(RESULT_SELECT_QUEST);
		finish();
	}
	public static void selectQuest(Activity activity) {
		Intent intent = new Intent(activity, QuestSelectActivity.class);
		activity.startActivityForResult(intent, REQUEST_QUEST);
	}

	/**
	 * Requires a current quest. The map parts are generated before the quest generator fills in
	 * quest data on the same DungeonData, and max_floor is set before the dead-end check, e.g.
	 * position 2 becomes max_floor 3. Incrementing count_dungeon switches later greetings and
	 * shows the log button.
	 */
	public static void startQuest(Activity activity, int max_floor) {
		Quest q = Quest.getCurrentQuest();

		// ダンジョン情報からダンジョンデータ作成
		Dungeon dungeon = Dungeon.getInstance(activity);
		DungeonInfo dungeon_info = dungeon.getDungeonInfo(q.info.dungeon_type);
		DungeonData dungeon_data = new DungeonData();
		dungeon_data.setInfo(dungeon_info);

		// ログ
		G.log.clearAllLog();

		// クエストマップ生成
		dungeon_data.parts = dungeon_info.generator.generate(q, dungeon_info);
		// クエストデータ生成
		q.generator.generate(q, dungeon_data);

		// ０ベースの選択位置を階数へ
		dungeon_data.max_floor  = max_floor + 1;
		DungeonBasic.checkDeadEnd(q, dungeon_data);

		dungeon_data.startQuest();

		q.info.count_dungeon ++;

		// The new run and quest are published through G for the rest of the game.
		G.dungeonData = dungeon_data;
		G.quest = q;
		CharmPet.initStatus();
	}

	private void cancelQuest() {
		int array_id = R.array.dialog_quest_cancel_question;
		int image_id = R.drawable.image_dialog_pub_master;
		DialogActivity.startDialog(this, array_id, image_id, CANCEL_QUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (G.girl == null) {
			finish();
			return;
		}

		switch(requestCode){
		case CANCEL_QUEST:
			if(resultCode == RESULT_OK){
				// クエスト解除
				Quest quest = Quest.getCurrentQuest();
				Quest.setCurrentQuest(null);
				G.girl.getSystemSetting().isExistQuest = false;
				if(quest != null){
					// start_time was stamped by setCurrentQuest, so the price is refunded only
					// while the system setting time still equals it.
					if(quest.info.start_time == G.girl.getSystemSetting().time){
						// 受注と同じ時刻のキャンセルなら代金を返金
						G.girl.getStatus().setGoldPlus(quest.info.price);
					}
					setResult(RESULT_CANCEL_QUEST);
					changeButtonEnabled();
				}
				// The screen closes after a confirmed cancel even when no quest was current.
				finish();
			}
			break;
		case REQUEST_GO_REALLY:
			if(resultCode == RESULT_OK){
				// The equipment check still follows the lost-dungeon confirmation, and startQuest
				// runs here only if no second dialog was opened.
				if(checkLostItemInEquipList()){
					startQuest();
				}
			}
			break;
		case REQUEST_DIALOG_LOST_ITEM_IN_EQUIP_SET:
			if(resultCode == RESULT_OK){
				// Final step of the confirmation chain: the player accepted starting with missing
				// equipment.
				startQuest();
			}
			break;
		}
	}



	/**
	 * The spinner position is read only when starting, so selection changes need no handling.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	private void showDialogGoLostDungeon() {
		int format_id = R.array.dialog_quest_lost_dungeon;
		int image_id = R.drawable.image_dialog_pub_master;
		// The message is formatted with the character's name and the quest's dungeon name.
		DialogActivity.startDialog(this, String.format(Lib.getRandomText(this, format_id), G.girl.getName(), Quest.getCurrentQuest().info.dungeon_name), image_id, REQUEST_GO_REALLY);
	}

	private boolean checkLostItemInEquipList() {
		// Returns false after opening a confirmation dialog, in which case startQuest runs later
		// from onActivityResult on OK, so callers start the quest only when this returns true.
		EquipCustomSet ecs = EquipCustomSet.getInstance(G.item.getContext());
		if(ecs.isExistEquipItemWithNowareInEsuipSet() == true){
			int format_id = R.array.dialog_quest_lost_item_in_equip_list;
			int image_id = R.drawable.image_dialog_pub_master;
			DialogActivity.startDialog(this, String.format(Lib.getRandomText(this, format_id), G.girl.getName(), Quest.getCurrentQuest().info.dungeon_name), image_id, REQUEST_DIALOG_LOST_ITEM_IN_EQUIP_SET);
			return false;	// 確認ダイアログ経由する時
		}
		return true;
	}
}
