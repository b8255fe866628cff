/*
 * Shows the quest result screen and settles the current quest. onCreate reads two intent flags and
 * records the quest info. On failure it swaps the title and message set and records the failure.
 * On success it counts the clear, adds the gold reward and, if the item flag is set, the reward
 * item. It then clears the current quest, and in auto mode it finishes itself after 3000 ms. The
 * chosen message set is kept in a field and shown as a character toast when the screen pauses.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class QuestCompletedActivity extends AutoFinishActivity {

	/**
	 * Intent extra key. When the extra is missing it reads as true, so the reward item is given.
	 */
	public static final String FLAG_ITEM_GET = "flag.itemget";
	/**
	 * Intent extra key. When the extra is missing it reads as false, so the quest is treated as a
	 * success.
	 */
	public static final String FLAG_FAILED = "flag.failed";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quest_completed);
		setFinishOnTouchOutside(false);

		// G.girl is dereferenced throughout, so without it the screen closes before touching any
		// quest state.
		if(G.girl==null){
			finish();
			return;
		}

		try{
			boolean isItemGet = getIntent().getBooleanExtra(FLAG_ITEM_GET, true);
			boolean failed = getIntent().getBooleanExtra(FLAG_FAILED, false);
			int msg = R.array.dialog_quest_completed;

			// Runs before the branch, so it is called for both success and failure.
			Quest.putQuestInfo(this, true, isItemGet);

			if(failed){
				TextView tv = (TextView)findViewById(R.id.textViewTitle);
				tv.setText(R.string.title_quest_failed);
				msg = R.array.dialog_quest_failed;
				Quest.putQuestInfoFailureOnly(this);
			}else{
				G.girl.getSystemSetting().incrementCountQuestClear();
				// The rewards must be taken before removeQuest below, because they read
				// Quest.getCurrentQuest(), which removeQuest sets to null.
				completeQuestTakeReward();
				if(isItemGet) completeQuestTakeRewardItem();
			}
			// If an exception is thrown before this line, message_array_id stays 0 and onPause
			// shows no toast.
			removeQuest(msg);

			if(G.autoSetting != null && G.autoSetting.isAutomode()){
				// Delay of 3000 ms before the screen closes itself.
				autoFinish(3000);
			}

		}catch(Exception e){
			// Any exception during setup closes the screen.
			finish();
		}
	}

	public void onClick(View v){
		// Clicks that arrive while the screen is not in the foreground are ignored.
		if(!isForeground()) return;

		if(v.getId()==R.id.buttonExit){
			finish();
		}
	}

	/**
	 * Resource id of the message array for the pause toast. A value of 0 means nothing is shown.
	 */
	private int message_array_id=0;
	private void removeQuest(int msg){
		message_array_id = msg;
		removeQuest(this, msg, false);
	}

	/**
	 * Clears the quest without storing any message for a toast.
	 */
	public static void removeQuestNoToast(){
		removeQuest(null, 0, true);
	}

	/**
	 * Sets the current quest to null and marks the system setting as having no quest.
	 */
	public static void removeQuest(final Activity activity, final int msg,final boolean expired){
		Quest.setCurrentQuest(null);
		G.girl.getSystemSetting().isExistQuest = false;
		G.autoSetting.isAutomode();
	}
	// 報酬 Gold を追加して クエストのフラグをクリアする
	private void completeQuestTakeReward(){
		// Does nothing if there is no current quest or it has no info. The gold added is price
		// plus reward, for example 90 + 750 = 840.
		Quest q = Quest.getCurrentQuest();
		if(q==null || q.info ==null) return;
		G.girl.getStatus().setGoldPlus(q.info.price + q.info.reward);
		q.completeQuest();
	}
	// 報酬としてアイテムを追加する。
	private void completeQuestTakeRewardItem(){
		int id=R.string.toast_format_get_reward_item;
		Quest q = Quest.getCurrentQuest();
		// A reward id equal to the NONE ordinal means the quest gives no item.
		if(q.info.reward_item != ItemInfo.code.NONE.ordinal()){	// 報酬アイテムはこれだよ

			ItemInfo  i;
			// A full player inventory sends the item to the system-setting storage instead, with
			// the to-chest toast format.
			if( !G.girl.getStatus().isItemFull() ){
				i = G.girl.getStatus().addItem(q.info.reward_item);
			}else{
				id=R.string.toast_format_get_reward_item_to_chest;
				i = G.girl.getSystemSetting().addItem(q.info.reward_item);
			}
			// Stores the floor as quest_floor minus one, so quest floor 5 becomes 4. The treasure
			// table lookup below uses this value.
			i.floor = q.info.quest_floor - 1;
			i.dungeon_type = q.info.dungeon_type;
			i.color = Lib.getRandomColor();
			// In the inverse tower, every item type except hair and face gets an ARGB colour,
			// replacing the colour just set.
			if(i.dungeon_type == DungeonInfo.Type.inverse_tower){
				switch(i.item_type){
				case hair:
				case face:
					break;
				default:
					i.color = Lib.getRandomColorARGB();
				}
			}

			if(i.item_id == ItemInfo.code.TREASURE_BOX.ordinal()){
				i.treasure_item_id = DungeonTable.getTreasureTable(i.dungeon_type, i.floor).getRandomId();
			}
			// For guard quests, the item takes the name_id of the first client in listPerson.
			if(q.type == Quest.Type.guard) i.name_id = q.info.listPerson.get(0).name_id;
			Lib.showToastFormatString(this, id, q.info.reward_item_name, Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shows the message set chosen in onCreate. It appears only if onCreate reached
		// removeQuest(int).
		if(message_array_id != 0){
			Lib.showToastChara(this, R.drawable.image_dialog_pub_master, message_array_id, Toast.LENGTH_SHORT);
		}

	}

}
