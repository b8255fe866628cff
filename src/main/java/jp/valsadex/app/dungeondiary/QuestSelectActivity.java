/*
 * Builds the list of quests the player can take, lets the player pick one, and pays its price from
 * the girl's gold when it is accepted. onCreate fills questList through
 * callbackWaitDialogThreadWorking and then binds it to the list through
 * callbackWaitDialogCallback, which also restores the saved sort order and sorts. An item click
 * stores the selection in the adapter and enables the OK button. OK runs acceptQuest, which
 * records the quest as current and closes the screen with RESULT_OK. The sort type is written
 * under KEY_SORT_TYPE on every pause and read back each time the list is bound.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

////////////////////////////////////////////////////////////
///																			クエスト選択画面
////////////////////////////////////////////////////////////
public class QuestSelectActivity extends TitleBarActivity implements AdapterView.OnItemClickListener, WaitDialogInterface {

	/**
	 * Number of random quests made per unit of getQuestCount(); with a count of 2 the list starts
	 * with 10 random quests.
	 */
	private static final int QUEST_NUM = 5;
	public static final String KEY_SORT_TYPE = "type.sort";
	
	/**
	 * The adapter shows this same list, so sorting it in place and calling notifyDataSetChanged
	 * reorders the rows.
	 */
	ArrayList<Quest> questList;
	QuestArrayAdapter adapter;
	ListView listView;
	private PopupManagerQuestSelect popupManager;
	
	/**
	 * Set by load() and sort(), and written out by save().
	 */
	Quest.SORT_TYPE sort_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.quest_select);
	    
		// Without a current girl there is no gold or setting to build quests from, so the screen
		// closes at once.
		if ( null == G.girl ) {
			finish();
			return;
		}

		ImageView vImage = (ImageView)findViewById(R.id.imageViewPicture);
		vImage.setImageResource(R.drawable.image_dialog_pub_master);
		
		setBackButtonVisible(false);
		setMenuButtonVisible(false);

		// The title shows the gold formatted for the device locale, e.g. 12345 becomes 12,345 in
		// an English locale.
		setTitle(String.format(getString(R.string.title_quest_select_format), NumberFormat.getInstance().format(G.girl.getStatus().gold)));

	    TextView vText = (TextView) findViewById( R.id.textViewMessage );
	    vText.setText( Lib.getRandomText(this,  R.array.dialog_quest_select) );

	    // Both wait-dialog steps run here directly and in this order, because the adapter is built
	    // from the list that the first step creates.
	    callbackWaitDialogThreadWorking(0);
		callbackWaitDialogCallback(0);
		
		popupManager = new PopupManagerQuestSelect( this, R.layout.popup_select_quest );

		//--------------------------------------------
		//						ＯＳの通知
		//--------------------------------------------
		CheckPermission("android.permission.POST_NOTIFICATIONS", 0, new PermissionCheckActivity.CallbackPermission() {
			@Override
			public void callbackPermissionRequestResult(int request_code, boolean result) {
				if ( result ) {
					Lib.Logd( "QuestSelectActivity", "通知可能" );
				} else {
					Lib.Logd( "QuestSelectActivity", "通知不可" );
				}
			}
		});
	}
	
	//********************************************************************************
	//* クエストリスト作成
	//********************************************************************************
	public void callbackWaitDialogThreadWorking(int request_code) {
		
		// Both generators are seeded from the same stored system time before any quest is made, so
		// every quest below is built from that seed.
		Lib.setRandomSeed( G.girl.getSystemSetting().time );
		G.levelManager.setRandomSeed( G.girl.getSystemSetting().time );
		
	    //クエスト作成
	    questList = new ArrayList<>();
		// Random quests come first, then one free quest per dungeon; the sort applied later
		// reorders them.
		for ( int i=0; i<G.levelManager.getQuestCount()*QUEST_NUM; i++ ) {
		    Quest quest = new Quest(this, G.levelManager.getRandomQuestType());
		    questList.add( quest );
		}
		//ダンジョンクエスト作成
		for ( int i=0; i<G.levelManager.getDungeonCount(); i++ ) {
			//宝物庫に宝物庫カギを持っていなければ出さない
			if ( DungeonInfo.Type.treasure_house == G.levelManager.getDungeonType(i) ) {
				if ( false == G.girl.isGetTreasureHouseKey() ) {
					continue;
				}
			}
		    Quest quest = new Quest( this, Quest.Type.free_quest, G.levelManager.getDungeonType(i) );
		    questList.add( quest );
		}
	}
	
	public void callbackWaitDialogCallback(int request_code) {

        listView = (ListView)findViewById(R.id.listViewQuest);
		adapter = new QuestArrayAdapter(this, R.layout.parts_quest, questList);
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        // load() must run before sort() so that the restored order, or DUNGEON_EASY when nothing
        // is saved, is applied to the fresh list.
        load();
        sort(sort_type);
        
        // Nothing is selected yet, so the adapter selection is cleared and OK starts disabled.
        changeButtonEnable( -1 );
	}
	
	public boolean acceptQuest()
	{
		// OK is enabled only after an item click, so a row is expected to be checked here.
		int index = listView.getCheckedItemPosition();
		Quest quest = questList.get(index);
		
		//お金が足りない場合はクエスト受けられない
		if ( quest.info.price > G.girl.getStatus().gold ) {
			Lib.showToastChara( this, R.drawable.image_dialog_pub_master, R.array.dialog_quest_not_enough_money, 0 );
			return false;
		}
		
		//お金を支払う
		G.girl.getStatus().setGoldMinus(quest.info.price);
		// Gold is deducted before the quest is stored as current, and RESULT_OK tells the caller
		// that a quest was taken.
		Quest.setCurrentQuest(quest);
		
		setResult( RESULT_OK );
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		// Clicks that arrive while the activity is not in the foreground are ignored.
		if ( false == isForeground() ) return;
		
		int id = v.getId();
		if ( id == R.id.buttonOk ) {
			//この場で次画面へ遷移する
			if ( acceptQuest() ) {
				finish();
			}
		} else if ( id == R.id.buttonBack ) {
			finish();
		} else if ( id == R.id.buttonMenuBottom ) {
			togglePopupMenu();
		}
	}

	//******************************************************************************
	//*  メニュー選択 
	//******************************************************************************
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The adapter marks the clicked row, the list redraws, and the message area shows that
		// quest's text.
		changeButtonEnable(position);
		
		adapter.notifyDataSetChanged();
		
		Quest quest = questList.get(position);
	    TextView vText = (TextView) findViewById( R.id.textViewMessage );
	    vText.setText( quest.info.message );
	}
	
	//******************************************************************************
	//*  ボタン有効無効切り替え 
	//******************************************************************************
	private void changeButtonEnable( int select_id )
	{
		adapter.setSelect_id( select_id );
		
		boolean enable = true;
		// -1 means no selection, which disables OK.
		if ( -1 == select_id ) {
			enable = false;
		}
        findViewById( R.id.buttonOk ).setEnabled(enable);
	}
	
	//******************************************************************************
	//*  ソート 
	//******************************************************************************
	public void sort( Quest.SORT_TYPE type )
	{
		// Stored so that onPause can save it; any open popup is closed once the list is sorted.
		sort_type = type;
		Quest.sort(questList, type);
        adapter.notifyDataSetChanged();
        closePopupWindow();
	}

	//******************************************************************************
	//*   ソートタイプ取得 
	//******************************************************************************
	public Quest.SORT_TYPE getSortType()
	{
		return sort_type;
	}

	//******************************************************************************
	//*  停止 
	//******************************************************************************
	@Override
	protected void onPause() {
		super.onPause();
	    
		save();
	}
	
	//******************************************************************************
	//*  セーブ 
	//******************************************************************************
	private void save()
	{
		// The enum ordinal is stored, so reordering the SORT_TYPE constants changes what saved
		// values mean.
		Lib.saveIntData(this, KEY_SORT_TYPE, sort_type.ordinal());
	}
	
	//******************************************************************************
	//*  ロード 
	//******************************************************************************
	private void load()
	{
		// The stored ordinal indexes values() directly; DUNGEON_EASY is the default when nothing
		// has been saved.
		sort_type = Quest.SORT_TYPE.values()[
		          Lib.loadIntData(this, KEY_SORT_TYPE, Quest.SORT_TYPE.DUNGEON_EASY.ordinal() )];
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		Lib.Logd( "onKeyDown", "----------------------------" );
		int key = e.getKeyCode();
		
		// メニューキーが押されたら自前のメニューを表示する
		if( key == KeyEvent.KEYCODE_MENU )
		{
			togglePopupMenu();
			// Returning false after the toggle keeps the menu key from reaching the base class
			// handler.
			return false;
		}
		
		return super.onKeyDown(keyCode, e);
	}

	//******************************************************************************
	//*  ポップアップ状態の反転 
	//******************************************************************************
	private void togglePopupMenu()
	{
		// Each press either hides the popup or shows it anchored to linearLayout1.
		if ( popupManager.getPopupWindow().isShowing() )
		{
			popupManager.getPopupWindow().dismiss();
		}
		else
		{
			popupManager.popup( findViewById(R.id.linearLayout1) );				
		}
	}

	//******************************************************************************
	//*  ポップアップウィンドウを閉じる 
	//******************************************************************************
	private void closePopupWindow()
	{
		//ポップアップウィンドウが出ていたら消す
		if (   null != popupManager 
			&& popupManager.getPopupWindow().isShowing() )
		{
			popupManager.getPopupWindow().dismiss();
		}
	}
}
