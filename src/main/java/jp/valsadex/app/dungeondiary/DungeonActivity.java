/*
 * Shows a running quest's dungeon map, log, status and turn-speed slider, and forwards button
 * presses to QuestManager. While in front it registers itself as QuestManager's view and G.log's
 * view. onPause unregisters it and starts a foreground service if the dungeon is unfinished, and
 * onResume stops that service and refreshes the screen. If G.girl is not yet loaded, onCreate
 * hides the panels and shows a loading dialog whose callback finishes this activity. Giving up
 * pauses the quest, asks through a dialog activity, and then runs the give-up in onResume.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public class DungeonActivity extends AdSupportActivity implements AdapterView.OnItemClickListener, DungeonView, SeekBar.OnSeekBarChangeListener, LogView, LoadingDialogCallback {
	private static final int REQUEST_DIALOG_GIVEUP = 1;
	private DungeonArrayAdapter adapter = null;
	private ListView listview;
	private ProgressBar progress;

	private static final int DIALOG_LOADING = 0;

	private SeekBar seekbar;
	/**
	 * The slider runs 0..70, and SEEK_OFFSET turns it into a turn speed of 10..80.
	 * SEEK_MAX_LENGTH/16 = 5 is the rounding threshold in setProgressEdited.
	 */
	private static final int SEEK_MAX = 70;
	private static final int SEEK_TICK = 10;
	private static final int SEEK_OFFSET = 10;
	private static final int SEEK_MAX_LENGTH = 80;
	private LogArrayAdapter adapterLog;
	private ListView listviewLog;

	private PopupManagerDungeon popupManager;

	/**
	 * Set when onCreate waits for loading and init is skipped, so onResume and onPause must do
	 * nothing.
	 */
	private boolean flag_loading = false;
	/**
	 * Pause state from before the give-up dialog, restored if the player cancels.
	 */
	private boolean flag_prev_giveup_pause = false;
	private boolean flag_giveup = false;
	/**
	 * Leaving for the dialog activity pauses this one, and this flag keeps onPause from starting
	 * the foreground service then.
	 */
	private boolean flag_giveup_dialog_showing = false;
	private int dungeon_max_floor;

	/**
	 * -1 never matches a floor, so the first updateView always refreshes the title.
	 */
	private int old_floor = -1;
	int time_count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dungeon);
		setBackButtonVisible(false);

		Lib.Logd("DungeonActivity","onCreate -----------------------------------");

		// まだload終わってないならload待ち
		if(G.girl == null){
			Lib.Logd("DungeonActivity","G.girl == null !!!!!!!!!!!!!!!!!!!!!!!!!!!");
			findViewById(R.id.linearLayoutListView).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutStatusPack).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutBottomPanel).setVisibility(View.GONE);
			flag_loading = true;
			showDialog(DIALOG_LOADING);
			return;
		}

		init();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case DIALOG_LOADING:
			dialog = new LoadingDialog().doLoadingDialog(this, this);
			break;
		}
		return dialog;
	}

	@Override
	public void callbackLoadFinished() {
		// After loading, the activity is closed rather than initialised.
		finish();
	}

	public void init() {
		// タイトルとタイトルボタン
		setTitle();
		findViewById(R.id.buttonGoChest).setVisibility(View.GONE);

		// 広告スペースの有効化
		initAd(R.id.linearLayoutBase);

		Quest quest = Quest.getCurrentQuest();
		// Without a current quest there is nothing to show.
		if(quest == null) {
			finish();
			return;
		}
		// Only non-free quests get the give-up image, matching the dialog branch in onClick.
		if(quest.type != Quest.Type.free_quest){
			((ImageButton)findViewById(R.id.buttonStop)).setImageResource(R.drawable.image_button_giveup);
		}

		// リストビューを設定する（マップ）
		setListAdapter();
		listview = (ListView)findViewById(R.id.listViewDungeon);

		adapterLog = LogArrayAdapter.setListAdapter(this, R.id.listViewLog);
		listviewLog = (ListView)findViewById(R.id.listViewLog);

		// ログリスナーの設定
		G.log.setView(this);

		progress = (ProgressBar)findViewById(R.id.progressBarTurnWait);

		// シークバーのセット
		seekbar = (SeekBar)findViewById(R.id.seekBarSpeed);
		seekbar.setMax(SEEK_MAX);
		seekbar.setOnSeekBarChangeListener(this);
		int turn_speed = G.girl.getSystemSetting().turn_speed;
		// Zero is treated as unset and defaults to 10, the slowest slider position (progress 0).
		if(turn_speed == 0){
			turn_speed = 10;
			G.girl.getSystemSetting().turn_speed = turn_speed;
		}
		// Progress is the speed minus the offset, so a speed of 30 puts the thumb at 20.
		seekbar.setProgress(turn_speed - SEEK_OFFSET);
		QuestManager.setTurnSpeed(turn_speed);
		findViewById(R.id.linearLayoutProgress).setVisibility(View.GONE);

		// ステータスの表示
		G.girl.getStatus().printStatus(this);

		// ポップアップメニュー
		popupManager = new PopupManagerDungeon(this, R.layout.popup_config_dungeon);

		updatePauseButton(quest.info.flag_pause);

		// The view is registered before the quest starts so the first turns reach this screen.
		QuestManager.setDungeonView(this);
		QuestManager.questStart(this.getApplicationContext());

        // Read by isDisableStopFloor.
        dungeon_max_floor = Dungeon.getInstance(this).getDungeonInfo(quest.info.dungeon_type).max_floor;
	}

	private void setListAdapter(){
		// Called again on every floor change through setTitle, so the old adapter is released
		// first.
		releaseAdapter();
		adapter = DungeonData.setListAdapter(this, R.id.listViewDungeon);
	}
	private void releaseAdapter(){
		// Shares the lock with updateView's refresh so the adapter is not released in the middle
		// of a redraw.
		synchronized(this){
			if(adapter != null){
				adapter.release();
				adapter = null;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Lib.Logd("DungeonActivity","onRestoreInstanceState -----------------------------------");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		Lib.Logd("DungeonActivity","onRestart -----------------------------------");
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Lib.Logd("DungeonActivity","onSaveInstanceState -----------------------------------");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		Lib.Logd("DungeonActivity","onStart -----------------------------------");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Lib.Logd("DungeonActivity","onResume -----------------------------------");
		super.onResume();
		if(flag_loading){
			return;
		}

		// The quest already ended while the screen was away, so the state is reset, widgets are
		// refreshed and the screen closes.
		if(G.dungeonData.isFinished()){
			// 帰還済み
			G.setQuestState(G.QUEST_STATE.NONE);
			WidgetBase.updateAllWidget(this);
            finish();
        } else {
			G.log.setView(this);
			QuestManager.setDungeonView(this);
			// Turns now run with this screen in front, so the service started in onPause is
			// stopped.
			QuestManager.stopForegroundService();
			updateView();
			setGirlPosition();
        }

        // スクリーンロックの無効化
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 諦めるフラグ
		if(flag_giveup){
			// flag_giveup is set in onActivityResult, which runs before onResume, so the give-up
			// is applied once this screen is back in front, and only once.
			flag_giveup = false;
			QuestManager.giveUp();
			Quest quest = Quest.getCurrentQuest();
			if(quest != null) updatePauseButton(quest.info.flag_pause);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Lib.Logd("DungeonActivity", "onUserLeaveHint -----------------------------------");
	}

	@Override
	protected void onPause() {
		Lib.Logd("DungeonActivity","onPause -----------------------------------");
		super.onPause();
		if(flag_loading){
			return;
		}
        // スクリーンロック無効化の解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// ポップアップウィンドウ(ポップアップメニュー登録のみ）の削除
		closePopupWindow();

		// アクティビティが無くなるのでリスナーオフ
		QuestManager.setDungeonView(null);
		G.log.setView(null);

		// フォアグランドサービス開始
		if(!G.dungeonData.isFinished() && !flag_giveup_dialog_showing) {
			// Keeps the quest running in the background, except when finished or when only the
			// give-up dialog is covering this screen.
			QuestManager.startForegroundService();
		}

		WidgetBase.updateAllWidget(this);
	}

	private void updatePauseButton(boolean flag_pause){
		int res = R.drawable.image_button_pause;
		if(flag_pause){
			res = R.drawable.image_button_pausing;
		}
		((ImageButton)(findViewById(R.id.buttonPause))).setImageResource(res);
	}
	private void setPause(){
		Quest quest = Quest.getCurrentQuest();
		if(quest != null){
			// Toggles the quest's own pause flag, which updateView checks before animating.
			quest.info.flag_pause = !quest.info.flag_pause;
			updatePauseButton(quest.info.flag_pause);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive while the activity is not in front are dropped.
		if(!isForeground()) return;
		int id = v.getId();

		if(id == R.id.buttonPause){
			setPause();

		} else if (id == R.id.buttonHome) {
			finish();

		} else if (id == R.id.buttonStop) {
			Quest quest = Quest.getCurrentQuest();
			if(quest != null && quest.type != Quest.Type.free_quest){
				// ダイアログを出してからお帰り
				findViewById(R.id.buttonStop).setEnabled(false);
				flag_prev_giveup_pause = quest.info.flag_pause;
				quest.info.flag_pause = true;	// 一時停止
				updatePauseButton(quest.info.flag_pause);
				flag_giveup_dialog_showing = true;
				DialogActivity.startDialog(this, R.array.dungeon_dialog_giveup, R.drawable.image_icon_quest, REQUEST_DIALOG_GIVEUP);
			} else {
				// Free quests stop directly without asking.
				QuestManager.turnStop();
				if(quest != null) updatePauseButton(quest.info.flag_pause);
			}

		} else if (id == R.id.imageButtonMenu || id == R.id.buttonMenuBottom){
			togglePopupMenu();
		}
	}

	private void setTitle() {
		setListAdapter();
		// Floors are shown 1-based, so current_floor 0 appears as 1.
		setTitle(String.format(getString(R.string.title_dungeon_format), G.quest.info.dungeon_name, G.dungeonData.current_floor+1, G.dungeonData.max_floor));

		isDisableStopFloor();
	}

	private boolean isDisableStopFloor(){
		// True on the last floor of inverse_tower or any later type. For example, with max floor
		// 10, current_floor 9 qualifies.
		return (G.dungeonData.current_floor + 1 == dungeon_max_floor && G.dungeonData.type.ordinal() >= DungeonInfo.Type.inverse_tower.ordinal());
	}

	private void setGirlPosition(){
		if(adapter != null){
			int height = listview.getHeight();
			int size = adapter.getItemHeight();
			int add = 2;
			if(size != 0){
				// Offsets by half the visible rows to centre the girl. With a height of 800 and
				// rows of 100, add is 4, so pos.y 10 selects row 6. A row height of 0 before
				// layout falls back to 2.
				add = height / size / 2;
			}
			int y = G.dungeonData.pos.y - add;
			// Rows near the top clamp to the first item.
			if(y < 0) y = 0;
			// スクロール
			listview.setSelection(y);
		}
	}

	@Override
	public void updateView() {
		//画面更新を行う
		Lib.Logd("","turn updateView");
		Quest quest = Quest.getCurrentQuest();
		// Map animation is frozen while paused, but the finish and floor checks below still run.
		if(quest != null && !quest.info.flag_pause){
			synchronized(this){
				if(adapter != null){
					adapter.changeAnime();
					adapter.notifyDataSetChanged();
					setGirlPosition();
				}
			}
		}

		if(G.dungeonData.isFinished()){
			G.girl.updateItemIdentifiedList();
            finish();
        }else if(old_floor != G.dungeonData.current_floor){
        	setTitle();
        }
		old_floor = G.dungeonData.current_floor;

		G.girl.getStatus().printStatus(this);
	}

	@Override
	public void updateProgress(int value) {
		progress.setProgress(value);
	}

	private int setProgressEdited(){
		int value = seekbar.getProgress();
		// Rounds to the nearest multiple of 10, with remainders of 5 and up rounding up: 27
		// becomes 30 and 24 becomes 20. Since the maximum of 70 is itself a multiple of 10, the
		// result stays within range.
		int amari = value % 10;
		if(amari >= (SEEK_MAX_LENGTH / 16)){
			amari -= 10;
		}
		value = value - amari;
		return value;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Reads the slider rather than the progress argument; either way the speed is the rounded
		// value plus 10.
		int value = setProgressEdited();
		value += SEEK_OFFSET;
		G.girl.getSystemSetting().turn_speed = value;
		QuestManager.setTurnSpeed(value);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int value = setProgressEdited();
		// Snaps the thumb to the rounded position once the drag ends.
		seekBar.setProgress(value);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//タッチ系はなしに

	}

	@Override
	public void addLog(LogData data) {
		adapterLog.notifyDataSetChanged();
		// Keeps the newest log entry in view.
		listviewLog.setSelection(listviewLog.getCount()-1);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Lib.Logd("onKeyDown", "----------------------------");

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
        	togglePopupMenu();
            // The menu key only toggles the popup and is not passed on.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

	private void togglePopupMenu(){
    	if(popupManager.getPopupWindow().isShowing()){
    		popupManager.getPopupWindow().dismiss();
    	} else {
			popupManager.popup(findViewById(R.id.relativeLayoutDungeon));
    	}
	}
	private void closePopupWindow(){
		if(popupManager.getPopupWindow().isShowing()){
			popupManager.getPopupWindow().dismiss();
		}
	}

	@Override
	public void setEnablePauseButton(boolean enabled) {
		findViewById(R.id.buttonStop).setEnabled(enabled);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_DIALOG_GIVEUP: {
			flag_giveup_dialog_showing = false;
			Quest quest = Quest.getCurrentQuest();
			// The give-up is recorded here and carried out in onResume.
			if(resultCode == RESULT_OK){
				flag_giveup = true;
			} else {
				// お帰り中止
				findViewById(R.id.buttonStop).setEnabled(true);
				if(quest != null) {
					quest.info.flag_pause = flag_prev_giveup_pause;
					updatePauseButton(quest.info.flag_pause);
				}
			}
			}break;
		}
	}

}
