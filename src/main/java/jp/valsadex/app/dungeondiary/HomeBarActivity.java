/*
 * Runs the game's home screen, from which quests, items, talks and sleep are reached. onCreate
 * either shows the loading dialog or goes straight to callbackLoadFinished when G.girl is already
 * set. callbackLoadFinished then sets the title, wallpaper and ads, and either re-enters the
 * running dungeon or checks whether the current quest is finished. Each button starts a sub-screen
 * under a request code. onActivityResult dispatches on that code and chains dialogs such as
 * first-boot naming, the ending messages and item arranging. Results that must wait for the screen
 * to resume are parked in flags that onResume acts on. Player data is saved in onPause only after
 * Exit or Back has set flag_save_onpause. In auto mode the chain runs quest result, then
 * completion screen, then sleep, then the next quest start.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;

import jp.valsadex.app.dungeondiary.ItemInfo.ItemType;

public class HomeBarActivity
    extends AdSupportActivity
	implements WallpaperSetting, LoadingDialogCallback, WaitDialogInterface, LicenseDialog.LicenseDialogCallback,
               AdManager.CallbackAd, PermissionCheckActivity.CallbackPermission {
	/**
	 * Request codes must differ from each other and from QuestCommandActivity.REQUEST_QUEST and
	 * START_QUEST, because onActivityResult switches on all of them together and a duplicate
	 * constant label would not compile.
	 */
	private static final int REQUEST_QUEST = 0;
	private static final int REQUEST_ITEM = 1;
	private static final int REQUEST_MASTER = 2;
    private static final int REQUEST_ARRANGE_ITEM = 4;
    private static final int REQUEST_ABANDON_ITEM = 5;
    private static final int REQUEST_QUEST_COMPLETE = 6;
	private static final int REQUEST_SLEEP = 7;
	private static final int REQUEST_DEAD = 8;
	private static final int REQUEST_FIRST_BOOT = 9;
	private static final int REQUEST_FIRST_NAMED = 10;
	private static final int REQUEST_FIRST_INVALID_NAME = 11;
	private static final int REQUEST_CHANGE_NAME = 12;
    private static final int REQUEST_AUTOMODE_RESULT = 13;
    private static final int REQUEST_AUTOMODE_SETTING = 14;
	private static final int REQUEST_ENDING_MESSAGE = 15;
	private static final int REQUEST_FRIEND_TALK = 16;
	private static final int REQUEST_ITEM_COLLECTION = 17;
	private static final int REQUEST_CHANGE_CHARM_NAME = 18;
    private static final int REQUEST_APP_INFO = 19;
    private static final int REQUEST_DELIVERY_ITEM = 20;
    private static final int REQUEST_PERMISSION_FOR_SEND_IMAGE = 21;

    /**
     * Set after the item and friend screens return, then consumed once by onResume, so the
     * wallpaper is redrawn only after changes that can alter the outfit.
     */
    boolean  flag_update_wallpaper = true;
    boolean  flag_exist = false;
    /**
     * Becomes true in callbackLoadFinished. Result handlers that touch loaded data or call
     * updateInfo check it, so late results that arrive before loading finishes are ignored.
     */
    private boolean flag_loaded = false;
    /**
     * Records whether the character was dead on return from the dungeon. autoQuestResult reads it
     * to decide success for free quests and for quests that are not finished.
     */
    private boolean flag_dead_return = false;
    /**
     * Set when an auto-mode dungeon run returns. onActivityResult runs before onResume, so
     * onResume sees the flag and builds the auto result once the screen is active again.
     */
    private boolean flag_exit_auto_quest_result = false;

	Handler mHandler = new Handler();
	/**
	 * Used to post work to the main thread queue, so the posted call runs after the current
	 * lifecycle or result callback has returned.
	 */
	Handler handler = new Handler();
	/**
	 * Set when the auto-mode settings screen returns OK. onResume then opens the sleep screen,
	 * which begins the auto cycle.
	 */
	private boolean flag_automode_sleep = false;
	/**
	 * True only after the Exit button or Back. Every button that opens a sub-screen clears it, so
	 * moving between screens does not write save data, while leaving the home screen does.
	 */
	private boolean flag_save_onpause = false;
	/**
	 * Index of the next ending message to show. doSleepEnd resets it to 0, and each
	 * doOpenEndingMessage call advances it by one.
	 */
	private int count_ending_message = 0;
	/**
	 * Highest floor picked on the quest command screen. It is stored here because the wait-dialog
	 * worker callback has no other way to receive it.
	 */
	private int end_floor = 0;

    /**
     * Counts returns from the item, master, friend and collection screens. When it reaches
     * COUNT_SHOW_INTERSTITIAL and an ad is ready, an interstitial is shown and the count restarts
     * at 0.
     */
    private int countInterstitialSwitch = 0;

    private static final int COUNT_SHOW_INTERSTITIAL = 10;
	private static final int COUNT_ENDING_ITEM = 10;
	private static final String IMAGE_NAME = "my_equip";
	/**
	 * Number of random outfit images putRandomEquipImage writes, named Ritem000 through Ritem099.
	 */
	private static final int MAX_RANDOM_EQUIP_IMAGE = 100;

	/**
	 * Owns the menu popup, which the menu buttons and the menu key toggle and onPause closes.
	 */
	private PopupManagerHomeBar  popupManager;
    /**
     * Fills the title format with five independently random phrases, so the pub title can differ
     * on each load.
     */
    private void setTitle() {
		setTitle(String.format(getString(R.string.title_pub_format),
                   Lib.getRandomText(this, R.array.pub_title_kind),
                   Lib.getRandomText(this, R.array.pub_title_who),
                   Lib.getRandomText(this, R.array.pub_title_place),
                   Lib.getRandomText(this, R.array.pub_title_name_before),
                   Lib.getRandomText(this, R.array.pub_title_name_after)
				));
    }
    /**
     * Only logs. Because onCreate finishes any instance that is not the task root, a repeat launch
     * does not rebuild this screen.
     */
    @Override 
	protected void onNewIntent(Intent intent){
		Lib.Logd("HomeBarActivity", "onNewIntent >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
 		super.onNewIntent(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		Lib.Logd("HomeBarActivity", "onCreate >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		super.onCreate(savedInstanceState);

		// A second copy of the home screen opened above an existing task closes at once, so only
		// the root instance drives the game.
		if (!isTaskRoot()) {
			finish();
			return;
		}

        setContentView(R.layout.home_bar);
        popupManager = new PopupManagerHomeBar(this, R.layout.popup_homebar);

		initTitleBar();
        setMenuButtonVisible(false);

        QuestManager.setChannel(this, null);

        Lib.isDebugLog();

        // A null G.girl means the save data has not been read yet. putQuestInfo first fills the
        // quest display, then the loading dialog reads the data and calls callbackLoadFinished.
        if (G.girl == null) {
			Quest.putQuestInfo(this);
            showDialog(DIALOG_LOADING); // start loading then callbackLoadFinished is called
        } else {
            callbackLoadFinished();
        }
    }
	private static final int DIALOG_LOADING = 0;
	ProgressDialog progressDialog;
	String progressMessaage;
    /**
     * Only DIALOG_LOADING builds a dialog, and it passes this activity as the callback that
     * receives the load-finished call. Any other id yields null.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LOADING:
			return new LoadingDialog().doLoadingDialog(this, this);
		default:
			break;
		}
		return null;
	}
	/**
	 * Called after the license is accepted on a first launch. First-boot naming is started here
	 * instead of in callbackLoadFinished, so the naming dialog does not open over the license.
	 */
	public void callbackLicenseAgree(){
		if (G.girl.getSystemSetting().isFirstBoot) {
            doFirstBootMessage();
        }
	}
	/**
	 * Runs once the data is in memory. Anything that reads G.girl must come after the flag_loaded
	 * assignment, because several result handlers test that flag before touching data.
	 */
	public void callbackLoadFinished(){
        flag_loaded = true;
		((WallpaperLinearLayout)findViewById(R.id.linearLayoutWallpaper)).setWallpaperSetting(this);
        setTitle();

		// Reads the saved quest back only when one was saved and none is in memory yet, so a quest
		// already loaded is not overwritten.
		if(G.girl.getSystemSetting().isExistQuest) {
			if (Quest.getCurrentQuest() == null) {
				Quest.load(this);
			}
		}
		updateInfo();
		// On the license's first boot, naming waits for callbackLicenseAgree. Otherwise naming
		// starts here when the system setting still marks a first boot.
		LicenseDialog license = new LicenseDialog(this);
        if (license.isFirstBoot()) {
			license.setCallback(this);
        	license.onFirstBoot();
        }else{
        	if (G.girl.getSystemSetting().isFirstBoot) {
                doFirstBootMessage();
            }
        }

        // While the dungeon service is still running, go straight back into the dungeon under the
        // same request code that startQuest uses, and skip the wallpaper, ad and quest-clear
        // steps here.
        if (DungeonService.isExist()) {
        	flag_update_wallpaper = false; // already updated
			startActivityForResult(new Intent(this, DungeonActivity.class), QuestCommandActivity.START_QUEST);
        } else {
            // A quest state that is still set from the previous run is cleared, and the widgets
            // are refreshed.
            if (G.getQuestState() != G.QUEST_STATE.NONE) {
                resetQuestStateFlag();
            }
            flag_update_wallpaper = false; // already updated
            setWallPaper(this.isWallpaper_flag_adjust());
            initAd(R.id.linearLayoutBase);
            // Registers this activity as the interstitial callback, so onCloseAdInterstitial is
            // reached when an ad is closed.
            adManager.initAdMobInterstitialId("ca-app-pub-0000000000000000/0000000000", this);
	       	// In auto mode with dungeon data present, the death state is captured first and the
	       	// auto result is posted, so it runs after this callback has finished.
	       	if (G.autoSetting != null && G.autoSetting.isAutomode() && G.dungeonData != null) {
                flag_dead_return = G.girl.getStatus().isDead();
	            handler.post(new Runnable() {
	                public void run() {
	                    autoQuestResult();
	                }
	            });
	        }
	        // Manual mode only. Passing true keeps a finished item-collection quest from opening
	        // the completion screen automatically at launch.
	        if (G.autoSetting == null || !G.autoSetting.isAutomode()) {
	        	checkClearQuest(true);
	        }
        }
	}
	
    /**
     * Rewrites the state and updates all widgets only when the state is not NONE, so a home screen
     * with no quest causes no widget refresh.
     */
    private void resetQuestStateFlag() {
        if (G.getQuestState() != G.QUEST_STATE.NONE) {
            G.setQuestState(G.QUEST_STATE.NONE);
            WidgetBase.updateAllWidget(this);
        }
    }
    private void clearNotification() {
        NotificationManager notification_manager =	(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the quest-end notification once the home screen is shown.
        notification_manager.cancel(DungeonService.NOTIFY_ID_QUEST_FINISHED);
    }


	@Override
	protected void onResume() {
 		Lib.Logd("HomeBarActivity", "onResume >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		super.onResume();
        resetQuestStateFlag();
        clearNotification();
		// Status cleanup is skipped while the dungeon service still runs, since the dungeon still
		// owns the status. The widget sync lock keeps other code that synchronizes on the same
		// object from seeing a half-changed status.
		if (G.girl != null && !DungeonService.isExist()) {
			synchronized (G.widget_sync_object) {
				Lib.Logd("HomeBarActivity", "onResume clear status !!!!!!!!!!!!!");
				G.girl.getStatus().clearAbnormalState();
				G.girl.getStatus().printStatus(this);
				if (G.girl.getStatus().isDead()) {
					// A dead character is revived at 1 HP and charged a debt penalty. The penalty
					// is formatted with the default locale's grouping, for example 12345 becomes
					// "12,345" in English.
					G.girl.getStatus().hp = 1;
					int penalty_dept = G.girl.getSystemSetting().plusDeptByDead();
					String s = NumberFormat.getInstance().format(penalty_dept);
                    // In auto mode the death dialog is skipped so the cycle is not interrupted.
                    if (!G.autoSetting.isAutomode()) {
                        DialogActivity.startDialog(
                                this,
                                String.format(Lib.getRandomText(this, R.array.pub_master_dead_word),
                                        G.girl.getName(), s),
                                R.drawable.image_dialog_pub_master,
                                REQUEST_DEAD,
                                R.string.button_back,
                                -1);
                    }
				}
			}
	        if (flag_update_wallpaper) {
	            setWallPaper(this.isWallpaper_flag_adjust());
	            flag_update_wallpaper = false;
	        }
		}
		// Flags set in onActivityResult are handled here, since that callback always runs before
		// onResume.
		if (flag_automode_sleep){
			flag_automode_sleep = false;
			openSleepActivity();
		}
		if (flag_exit_auto_quest_result){
			flag_exit_auto_quest_result = false;
			autoQuestResult();
		}
	}
	@Override
	protected void onPause() {
 		Lib.Logd("HomeBarActivity", "onPause >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		super.onPause();
        // The popup is closed on pause so it is not left attached to a window that is going away.
        closePopupWindow();

		// isExistQuest is first cleared and set back to true only when a quest was actually saved,
		// so the flag matches what is on disk. The quest is not saved while the dungeon service
		// runs.
		if(flag_save_onpause){
 			Lib.Logd("HomeBarActivity", "onPause !!!!!!!!! saving !!!!!!!!!!!!!!");
	        if (G.girl != null) {
	            G.girl.getSystemSetting().isExistQuest= false;
	        }
	        if(!DungeonService.isExist()) {
		        Quest current_quest = Quest.getCurrentQuest();
				if (current_quest != null) {
			        current_quest.save(this);
			        if (G.girl != null) {
			            G.girl.getSystemSetting().isExistQuest= true;
			        }
				}
	        }
			if(G.girl != null){
				G.girl.save(this);
			}
			if(G.log != null){
				G.log.save(this);
			}
			if(G.autoSetting != null){
				G.autoSetting.save(this);
			}
            WidgetBase.updateAllWidget(this);
		}
		// Cleared on every pause, so the next pause will not save unless Exit or Back sets the
		// flag again.
		flag_save_onpause = false;
        // In auto mode the current auto result is stored on each pause, whether or not a save
        // happened.
        if (G.autoSetting != null && G.autoSetting.isAutomode()) {
            G.autoSetting.autoQuestPutResult(false, this); // HomeBar
        }

	}
	@Override
	public void onClick(View view) {
		// Taps that arrive while the screen is not in the foreground are dropped, which blocks
		// double launches during screen changes.
		if (!isForeground()) return;

		int id = view.getId();
		if (id == R.id.buttonQuest) {
			flag_save_onpause = false;
			openQuestActivity();
		} else if (id == R.id.buttonItem) {
			flag_save_onpause = false;
			openItemActivity();
		} else if (id == R.id.buttonMaster) {
			flag_save_onpause = false;
			openMasterActivity();
		} else if (id == R.id.buttonTalk) {
			flag_save_onpause = false;
			openFriendActivity();
		} else if (id == R.id.buttonSleep) {
			flag_save_onpause = false;
			openSleepActivity();
		} else if (id == R.id.buttonExit) {
			// The flag must be set before finish, so the onPause that follows saves all data.
			flag_save_onpause = true;
			finish();
		} else if (id == R.id.buttonMenu || id == R.id.imageButtonMenu) {
        	togglePopupMenu();
		} else {
			super.onClick(view);
		}
	}

	/**
	 * The flag is set after super, which still works because the pause that follows the finish
	 * comes after this method returns.
	 */
	@Override
	public void onBackPressed() {
 		Lib.Logd("HomeBarActivity", "onBackPressed >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		super.onBackPressed();
 		Lib.Logd("HomeBarActivity", "onBackPressed return super.onBackPressed() ");
		flag_save_onpause = true;
	}

    @Override
    protected void onUserLeaveHint() {
 		Lib.Logd("HomeBarActivity", "onUserLeaveHint >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
 		super.onUserLeaveHint();
 		Lib.Logd("HomeBarActivity", "onUserLeaveHint return super.onUserLeaveHint() ");
    }
	
	/**
	 * flag.itemget tells the completion screen whether to announce the reward item. It is false
	 * when the player chose to give the item up.
	 */
	private void doCompleteQuestActivity(boolean is_notify_get_item){
        Intent intent = new Intent(this, QuestCompletedActivity.class);
        intent.putExtra("flag.itemget", is_notify_get_item);
		startActivityForResult(intent, REQUEST_QUEST_COMPLETE);
	}
	/**
	 * A reward item with every item slot full starts the arrange dialog, unless the quest is an
	 * item collection. If that dialog is cancelled, the abandon dialog opens, and accepting it
	 * completes the quest without the item.
	 */
	private void comleteQuest() {
        Quest current_quest = Quest.getCurrentQuest();
        if (current_quest.info.reward_item != 0 && G.girl.isItemFullAll() &&
        	current_quest.type != Quest.Type.item_collection) { // アイテム収集の場合はアイテムの空き確認しない
            DialogActivity.startDialog(this,
                    R.array.dialog_quest_arrange_item,
                    R.drawable.image_dialog_pub_master,
                    REQUEST_ARRANGE_ITEM);
        } else { // クエスト完了
        	doCompleteQuestActivity(true);
        }
	}
    private void failedQuest() {
        Intent intent = new Intent(this, QuestCompletedActivity.class);
        intent.putExtra("flag.itemget", false);
        intent.putExtra("flag.failed", true);
        startActivityForResult(intent, REQUEST_QUEST_COMPLETE);
    }
	/**
	 * Returns true when the quest has failed or finished, so callers stop. The return value is
	 * true even when completion is suppressed. For example, a finished item-collection quest with
	 * flag true opens nothing and still returns true. A free quest never counts as finished, so it
	 * gives false.
	 */
	private boolean checkClearQuest(boolean flag) {
        Quest current_quest = Quest.getCurrentQuest();
        if (current_quest != null) {
            if (current_quest.generator.isFailedCompleted(current_quest)) {
                failedQuest();
                return true;
            }
            if (current_quest.isCompeletedQuest()) {
                if (current_quest.type != Quest.Type.free_quest) { // フリークエストは完了扱いしない
                    if (flag == false || current_quest.type != Quest.Type.item_collection) { // 全アイテム収集済みは無視
                        comleteQuest();
                    }
                    return true;
                }
            }
        }
        return false;
	}
	/**
	 * The order matters: pending completion comes first, then delivery of collected items, then
	 * the HP/SP check, and only then the quest command screen.
	 */
	private void openQuestActivity() {
        if (checkClearQuest(false) == true) {
            return;
        }
        // アイテム収集
        Quest current_quest = Quest.getCurrentQuest();
        if (current_quest != null && 
        	current_quest.type == Quest.Type.item_collection) {
        	QuestGeneratorItemCollection dungeon = ((QuestGeneratorItemCollection)current_quest.generator);
        	// A positive count means items were handed in. Closing the delivery dialog returns
        	// REQUEST_DELIVERY_ITEM, which opens the quest command screen.
        	if (dungeon.deliveryCollectItem(current_quest) > 0) {
        		updateInfo();
        		
        		DialogActivity.startDialogPortraitCloseOnly(
        				this,
                        String.format(Lib.getRandomText(this,  R.array.dialog_item_delivery_format),
                        		current_quest.info.quest_item_name,
                        		current_quest.info.quest_count),
        				R.drawable.image_dialog_pub_master,
                        REQUEST_DELIVERY_ITEM);
        		return;
        	}
        }
        // HP 1 is the value a dead character is revived with in onResume, so a revived character
        // is refused until rested, as is one with 0 SP.
        if (G.girl.getStatus().hp <= 1 || G.girl.getStatus().sp == 0) {
			Lib.showToastChara(this,
                               R.drawable.image_dialog_pub_master,
                               String.format(Lib.getRandomText(this, R.array.dialog_quest_format_no_hp_or_sp),
                                             G.girl.getName()
                                 )
                               );
        } else{
            doOpenQuestCommandActivity();
        }
	}
    private void doOpenQuestCommandActivity() {
		startActivityForResult(new Intent(this, QuestCommandActivity.class), REQUEST_QUEST);
    }
	private void openItemActivity() {
		startActivityForResult(new Intent(this, ItemActivity.class), REQUEST_ITEM);
	}
	private void openMasterActivity() {
		startActivityForResult(new Intent(this, MasterTalkActivity.class), REQUEST_MASTER);
	}
	/**
	 * In auto mode items are sold before sleeping, which frees space for the next run.
	 */
	private void openSleepActivity() {
        if (G.autoSetting.isAutomode()) {
            G.autoSetting.autoQuestSellItem();
        }
		startActivityForResult(new Intent(this, SleepActivity.class), REQUEST_SLEEP);
	}
	/**
	 * Handles each sub-screen return by request code. Some codes set flag_interstitial for the ad
	 * count. After the switch, the display is refreshed if loading has finished.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Lib.Logd("onActivityResult", "---------------------");
		super.onActivityResult(requestCode, resultCode, data);
        boolean flag_interstitial = false;

        switch (requestCode) {
		case REQUEST_QUEST:
			switch (resultCode) {
			case QuestCommandActivity.RESULT_CANCEL_QUEST: // キャンセル
				Lib.showToastChara(this,
						R.drawable.image_dialog_pub_master, R.array.dialog_quest_cancel,
						Toast.LENGTH_SHORT);
				break;
            case QuestCommandActivity.RESULT_START_QUEST: // クエスト開始
                // The chosen max floor is read from the result intent and passed through
                // startQuest to the wait dialog.
                end_floor = QuestCommandActivity.getQuestMaxFloor(data);
                startQuest(end_floor);
                break;
			case QuestCommandActivity.RESULT_SELECT_QUEST: // クエスト選択
				QuestCommandActivity.selectQuest(this);
				break;
            }
            break;

        // After a quest is chosen, it is saved at once and isExistQuest is stored, so the choice
        // survives a restart without waiting for onPause.
        case QuestCommandActivity.REQUEST_QUEST: // クエスト選択完了
            if (resultCode == Activity.RESULT_OK) {
				Lib.showToastChara(this,
						R.drawable.image_dialog_pub_master, R.array.dialog_quest_selected,
						Toast.LENGTH_LONG);
                Quest current_quest = Quest.getCurrentQuest();
                if (current_quest != null) {
                    current_quest.save(this);
                    if (G.girl != null) {
                        G.girl.getSystemSetting().isExistQuest= true;
                        G.girl.save(this);
                    }
	            }
            }
            break;
            
        case REQUEST_ARRANGE_ITEM:
            // Cancelling the arrange dialog is read as refusing to make space, so the player is
            // offered to give up the reward item instead.
            if(resultCode == Activity.RESULT_CANCELED){
                DialogActivity.startDialog(this,
                        R.array.dialog_quest_abandon_item,
                        R.drawable.image_dialog_pub_master,
                        REQUEST_ABANDON_ITEM);
            }
            break;
        case REQUEST_ABANDON_ITEM:
            if(resultCode == Activity.RESULT_OK){
				doCompleteQuestActivity(false);
            }
            break;
            
        // In auto mode the completion screen leads to sleep. The call is posted so the new screen
        // starts after this callback returns.
        case REQUEST_QUEST_COMPLETE:
            if (G.autoSetting != null && G.autoSetting.isAutomode()) {
            	handler.post(new Runnable() {
			        @Override
					public void run() {
			        	openSleepActivity();
			        }
			    });
            }
            break;

            
		case REQUEST_SLEEP:
			if(flag_loaded){
				doSleep(resultCode, data);
            }
            break;
        // If the dungeon service is still running when this result arrives, the home screen closes
        // instead of handling the result.
        case QuestCommandActivity.START_QUEST: // ダンジョン終了
        	if (G.autoSetting != null && G.autoSetting.isAutomode()) {
				if (DungeonService.isExist()) {
    		        finish();
					return;
				}
	            // Auto mode only records the death state and defers the result to onResume through
	            // flag_exit_auto_quest_result.
	            flag_dead_return = G.girl.getStatus().isDead();
            	flag_exit_auto_quest_result = true;
       	    } else { // 手動
       	    	if (DungeonService.isExist()) {
		            finish();
				    return;
				}
				// Manual mode checks completion with item-collection suppression and clears the
				// auto quest-set flag.
				checkClearQuest(true);
	            G.autoSetting.flag_automode_questset = false;
       	    }
       	    break;

        case REQUEST_ITEM:
            flag_update_wallpaper = true;
            flag_interstitial = true;
            break;
        case REQUEST_MASTER:
            RuleBook.save(this);
            flag_interstitial = true;
            break;
            
		// The first-boot naming dialog returns here. It is skipped if the data has not finished
		// loading.
		case REQUEST_FIRST_BOOT: // 起動時
			if (flag_loaded) {
				doFirstBootMessageNamed(data);
			}
			break;
		// OK accepts the name entered at the repeat prompt. Any other result restarts naming from
		// the first prompt.
		case REQUEST_FIRST_INVALID_NAME:
			if (flag_loaded) {
			    if (resultCode == Activity.RESULT_OK) {
				    doFirstBootMessageNamedComplete(data);
				} else {
				    doFirstBootMessage();
				}
			}
			break;
		case REQUEST_CHANGE_NAME:
			if (flag_loaded && resultCode == Activity.RESULT_OK) {
				G.girl.getStatus().name = DialogActivity.getEditData(data);
				Lib.showToastChara(this,
						R.drawable.image_dialog_pub_master, R.array.pub_master_changed_name);
			}
			break;
		case REQUEST_ENDING_MESSAGE:
			if (flag_loaded) {
				doOpenEndingMessage();
			}
			break;
		case REQUEST_FRIEND_TALK:
			if (resultCode == Activity.RESULT_OK) {
		        flag_update_wallpaper = true;
			}
			flag_interstitial = true;
			break;
        case REQUEST_AUTOMODE_SETTING:
			// OK starts auto mode fresh and sleeps on resume. Otherwise toggleMode is called
			// again, so the mode switch goes back.
			if (resultCode == Activity.RESULT_OK) {
                G.autoSetting.initialize();
	            flag_automode_sleep = true;
			} else {
				G.autoSetting.toggleMode();
			}
			break;
        case REQUEST_ITEM_COLLECTION:
            flag_interstitial = true;
            break;
		case REQUEST_CHANGE_CHARM_NAME:
			if (flag_loaded && resultCode == Activity.RESULT_OK) {
				Lib.showToastChara(this,
						R.drawable.image_dialog_pub_master, R.array.pub_master_changed_name_charm);
				// The charm is renamed and saved at once. A nickname change made under
				// REQUEST_CHANGE_NAME is left for a later save.
				CharmPet.renameCharmName(DialogActivity.getEditData(data));
				G.girl.save(this);
			}
			break;
        case REQUEST_DELIVERY_ITEM:
        	// Closing the delivery dialog goes straight on to the quest command screen.
        	doOpenQuestCommandActivity();
        	break;

		default:
			break;
        }
        // Only the screens that set flag_interstitial count toward the next ad.
        if (flag_interstitial) {
            showAdInterstitial(false);
        }
		if(flag_loaded){
			updateInfo();
		}
	}
    /**
     * When an ad is ready outside auto mode, the sleep result is stored and the ad is shown first.
     * onCloseAdInterstitial then performs the sleep. Otherwise the sleep happens here. A non-OK
     * result skips the sleep but still runs doSleepEnd.
     */
    private void doSleep(int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            if (adManager != null && adManager.isInterstitialReady() && !G.autoSetting.isAutomode()) {
                sleepResultCode = resultCode;
                sleepFlagPayback = SleepActivity.getFlagPayback(data);
                sleepPricePayback = SleepActivity.getPricePayback(data);
                showAdInterstitial(true);
                return;
            }
            SleepActivity.doSleep(this, data);
        }
        doSleepEnd();
    }
    /**
     * In auto mode the next quest is started through autoQuestStart with 10000L. Otherwise, once
     * the payback is finished, the ending messages start again from the first one.
     */
    private void doSleepEnd() {
        updateInfo();
        if (G.autoSetting.isAutomode()) {
            G.autoSetting.autoQuestStart(10000L, this);
        } else if (G.girl.getSystemSetting().isFinishedPayback()) { // お疲れさまメッセージ
            count_ending_message = 0;
        	doOpenEndingMessage();
        }
    }
    /**
     * Redraws the status and the quest info after any change that may affect them.
     */
    private void updateInfo() {
		G.girl.getStatus().printStatus(this);
		Quest.putQuestInfo(this);
    }
    public void doEditNickname(){
        doEditName(R.array.pub_master_change_name_format, REQUEST_CHANGE_NAME);
    }
    public void doEditNameCharm(){
        doEditName(R.array.pub_master_change_charm_name_format, REQUEST_CHANGE_CHARM_NAME);
    }
	/**
	 * The edit box starts with the equipped charm's name when renaming a charm and one is
	 * equipped. In every other case it starts with the character's name.
	 */
	private void doEditName(int stringformat_id, int requestcode) {
		DialogActivity.startDialog(this,
				String.format(Lib.getRandomText(this, stringformat_id), G.girl.getName()),
				R.drawable.image_dialog_pub_master,
				requestcode,
				R.string.button_save,
				-1,
                true,
                false,
				(requestcode == REQUEST_CHANGE_CHARM_NAME)?(CharmPet.getEquipCharm() != null)?
						CharmPet.getEquipCharm().charm_name : G.girl.getName() : G.girl.getName()
				);
	}
	private void doFirstBootMessage(){
			doEditName(R.array.pub_master_first_boot_format, REQUEST_FIRST_BOOT);
	}
	/**
	 * A missing result, or a name equal to the current one, counts as unchanged. In that case the
	 * repeat prompt under REQUEST_FIRST_INVALID_NAME opens. Any new name completes naming.
	 */
	private void doFirstBootMessageNamed(Intent data) {
	    String name = G.girl.getName();
	    if (data!=null) {
	        name = DialogActivity.getEditData(data);
	    }
	    if (name.compareTo(G.girl.getName())==0) {
		    G.girl.getStatus().name = name;
			doEditName(R.array.pub_master_first_boot_invalid_name_format, REQUEST_FIRST_INVALID_NAME);
		} else {
		    doFirstBootMessageNamedComplete(data);
		}
	}
	/**
	 * The first-boot mark is cleared only in memory. It is written to storage by the next save of
	 * G.girl.
	 */
	private void doFirstBootMessageNamedComplete(Intent data) {
        G.girl.getStatus().name = DialogActivity.getEditData(data);
		DialogActivity.startDialog(this,
				String.format(
						Lib.getRandomText(this, R.array.pub_master_first_boot_named_format), 
						G.girl.getName(),
						Lib.getRandomText(this, R.array.pub_master_first_boot_named_impression)
					),
				R.drawable.image_dialog_pub_master,
				REQUEST_FIRST_NAMED,
				-1, -1,
                false,
                true,
				G.girl.getName()
			);
		G.girl.getSystemSetting().isFirstBoot = false;
	}
	
    /**
     * Writes the outfit image to storage and offers it with the status text through the system
     * chooser. A toast is shown if the chooser cannot start. callbackPermissionRequestResult runs
     * this once the storage permission is granted.
     */
    public void sendImage(){
	    Uri imageUri = WidgetImage.saveImage(this, IMAGE_NAME);
 	
	    Intent intent = new Intent();

	    intent.setAction("android.intent.action.SEND");
	    intent.setType("image/png");
	    intent.putExtra(Intent.EXTRA_STREAM, imageUri); // URI
	    intent.putExtra(Intent.EXTRA_TEXT, getEquipStatusString());

	    try {
	        startActivity(Intent.createChooser(intent, getString(R.string.menu_send_image)));
	    } catch(ActivityNotFoundException e) {
	        Lib.showToastString(this, R.string.toast_send_data, Toast.LENGTH_SHORT);
	    }
    }
	/**
	 * Same share flow as sendImage, but declared as plain text.
	 */
	private void sendText() {
	    Uri imageUri = WidgetImage.saveImage(this, IMAGE_NAME);
	    Intent intent = new Intent();

	    intent.setAction("android.intent.action.SEND");
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, getEquipStatusString());
	    intent.putExtra(Intent.EXTRA_STREAM , imageUri);
	    try {
	        startActivity(Intent.createChooser(intent, getString(R.string.menu_send_text)));
	    } catch(ActivityNotFoundException e) {
	        Lib.showToastString(this, R.string.toast_send_data, Toast.LENGTH_SHORT);
	    }
	}
	/**
	 * Fills the share format with the character's name and the names of the equipped items.
	 */
	private String getEquipStatusString() {
		String share_string = String.format(getString(R.string.status_send_format),
                                            G.girl.getName(),
                                            WidgetImage.getEquipmentListName(this)
                                            );
        return share_string;
	}
	/**
	 * Swaps the real item list for fresh, identified copies of the equipped items with random
	 * colours. It saves the image and then restores the list. The original list must be put back,
	 * or the character would lose the items that are not equipped.
	 */
	private void putImageNow() {
        WidgetImage.saveImage(this, "itemNow"); // テスト
		ArrayList<ItemInfo> mItemList = G.girl.getStatus().getItem();
        ArrayList<ItemInfo> equiplist = new ArrayList<ItemInfo>();
        // メモリと装備枠を開放して必要な分だけもつ
        for (ItemInfo item : mItemList) {
			if (item.flag_equip) {
	        	ItemInfo new_item = G.item.getNewItem((int)item.item_id);
	        	new_item.flag_equip = true;
	        	new_item.flag_identified = true;
	        	new_item.color = Lib.getRandomColor();
	        	equiplist.add(new_item);
			}
        }
		G.girl.getStatus().item = equiplist;
		
        // 装備品向け着せ替え　色ランダム
        for(ItemInfo item: equiplist){
        	item.color = Lib.getRandomColor();
        }
        WidgetImage.saveImage(this, String.format("item%03d", 0)); // テスト
		G.girl.getStatus().item = mItemList;
	}
	/**
	 * Renders every equipment-type item on its own as itemNNN, numbered by index, and then
	 * restores the real item list.
	 */
	private void putImage() {
		ArrayList<ItemInfo> mItemList = G.girl.getStatus().getItem();
        ArrayList<ItemInfo> equiplist = new ArrayList<ItemInfo>();
		int total = G.item.itemlist.size();
        for (int i = 0; i < total; i++) {
        	ItemInfo new_item = G.item.getNewItem(i);
        	if (new_item.isTypeEquip()) {
        		new_item.flag_equip = true;
        		new_item.flag_identified = true;
            	new_item.color = Lib.getRandomColor();
        		equiplist.clear();
        		equiplist.add(new_item);
        		G.girl.getStatus().item = equiplist;
        		WidgetImage.saveImage(this, String.format("item%03d", i)); // テスト
        	}
        }
        G.girl.getStatus().item = mItemList;
 	}
    /**
     * Picks a random id from the items of the given type and adds a fresh, identified, equipped
     * copy with a random colour.
     */
    private static void putRandomEquipImageAddItem(ArrayList<ItemInfo> itemlist, ItemType type){
    	ArrayList<Long> list = G.item.getListByItemType(type);
    	int rand_key = Lib.getRandNext(list.size());
        ItemInfo new_item = G.item.getNewItem(list.get(rand_key).intValue());
        new_item.flag_identified = true;
        new_item.flag_equip = true;
    	new_item.color = Lib.getRandomColor();
		itemlist.add(new_item);
   }
 	/**
 	 * Builds 100 random outfits. Most slots are always filled, tops and bottoms each appear half
 	 * the time, and glasses one time in five. The real item list is restored at the end.
 	 */
 	private void putRandomEquipImage() {
		ArrayList<ItemInfo> mItemList = G.girl.getStatus().getItem();
        ArrayList<ItemInfo> equiplist = new ArrayList<ItemInfo>();
        for (int i = 0; i < MAX_RANDOM_EQUIP_IMAGE; i++) {
            equiplist.clear();
            putRandomEquipImageAddItem(equiplist, ItemType.sword);
            putRandomEquipImageAddItem(equiplist, ItemType.shield);
            if (Lib.isRandomPercent(50)) {
	            putRandomEquipImageAddItem(equiplist, ItemType.tops);
            }
            if (Lib.isRandomPercent(50)) {
	            putRandomEquipImageAddItem(equiplist, ItemType.bottoms);
            }
            putRandomEquipImageAddItem(equiplist, ItemType.accessory);
            putRandomEquipImageAddItem(equiplist, ItemType.socks);
            putRandomEquipImageAddItem(equiplist, ItemType.shoes);
            putRandomEquipImageAddItem(equiplist, ItemType.under_tops);
            putRandomEquipImageAddItem(equiplist, ItemType.under_bottoms);
            putRandomEquipImageAddItem(equiplist, ItemType.face);
            putRandomEquipImageAddItem(equiplist, ItemType.hair);
			if (Lib.isRandomPercent(20)) { // 眼鏡はあんまり装備しないように
                putRandomEquipImageAddItem(equiplist, ItemType.glasses);
			}
			G.girl.getStatus().item = equiplist;
        	WidgetImage.saveImage(this, String.format("Ritem%03d", i)); // ランダムイメージ
        }
		G.girl.getStatus().item = mItemList;
 	}
	
	/**
	 * Stores the stats and quest details as an entry in the auto-result list. Items not equipped
	 * are recorded from the end of the list forward. last_floor is one more than
	 * QuestManager.last_floor, so a stored 4 is recorded as 5.
	 */
	private void autoQuestResult() {
        CharacterStatus status = G.girl.getStatus();
        AutoQuestInfo info = new AutoQuestInfo();
        info.status.hp = status.getHp();
        info.status.mp = status.getMp();
        info.status.sp = status.getSp();
        info.status.max_hp = status.getMaxHpCalced();
        info.status.max_mp = status.getMaxMpCalced();
        info.status.max_sp = status.getMaxSpForView();
        info.status.strength = status.getStrength();
        info.status.defense = status.getDefense();
        info.status.guardrate = status.getGuardrate();
        info.status.speed = status.getSpeed();
        info.status.lucky = status.getLucky();
    	if (G.autoSetting.autoQuestInfoList == null) {
			G.autoSetting.autoQuestInfoList = new ArrayList<AutoQuestInfo>();
		}
        G.autoSetting.autoQuestInfoList.add(info);
        info.max_floor = G.dungeonData.max_floor;
        info.last_floor = QuestManager.last_floor + 1;
        info.quest_name = G.quest.getQuestTypeName();
        info.dungeon_name = G.quest.info.dungeon_name;
        info.quest_desc = G.quest.info.message;
        info.last_battle_monster_name = G.quest.last_battle_monster_name;
        ArrayList<ItemInfo> itemlist = G.girl.getStatus().getItem();
        for (int i=itemlist.size()-1; i>=0; i--) {
        	ItemInfo item = itemlist.get(i);
            if (!item.isEquip()){
                info.getItemList.add((int) item.item_id);
            }
        }
        Quest current_quest = Quest.getCurrentQuest();
        if (current_quest != null) {
            // Failure wins first. A finished non-free quest succeeds and records its gold reward.
            // A free quest, or a quest not yet finished, succeeds only if the character did not
            // return dead.
            if (current_quest.generator.isFailedCompleted(current_quest)) {
            	info.successed = false;
            } else if (current_quest.isCompeletedQuest()) {
                if (current_quest.type != Quest.Type.free_quest) {
                	info.successed = true;
		            info.gold = current_quest.info.reward;
                } else {
                		info.successed = !flag_dead_return;
                }
            } else {
                info.successed = !flag_dead_return;
            }
	        // The completion or failure screen returns REQUEST_QUEST_COMPLETE, which continues the
	        // auto cycle into sleep.
	        if (info.successed) {
			    doCompleteQuestActivity(false);
            } else {
			    failedQuest();
            }
        }
	}
	/**
	 * Only the send-image permission is handled. A refusal shows the friend's message that
	 * explains the storage permission.
	 */
	@Override
	public void  callbackPermissionRequestResult(int requestCode, boolean isGranted){
		switch (requestCode) {
			case REQUEST_PERMISSION_FOR_SEND_IMAGE:
				if (isGranted) {
					sendImage();
				} else {
					FriendTalkActivity.showFriendMessage(this, R.string.permission_storage_msg_common, requestCode);
				}
				break;
		}
	}

	/**
	 * One step of the ending sequence: the text, picture and button, and whether the text is a
	 * format that takes the character's name.
	 */
	class EndingMessage {
		int msg_id;
		int image_id;
		int button_text_id;
		boolean  flag_in_name;
		EndingMessage(int msg_id, int image_id, int button_text_id, boolean name) {
			this.msg_id = msg_id;
			this.image_id = image_id;
			this.button_text_id = button_text_id;
			this.flag_in_name = name;
		}
	}
	/**
	 * Each call shows one message and advances the index. Closing that dialog returns
	 * REQUEST_ENDING_MESSAGE, which calls this again. With nine entries, the tenth call shows
	 * nothing and instead stores flag_ending.
	 */
	private void doOpenEndingMessage() {
        EndingMessage[] message_list = {
			new EndingMessage(
					R.string.ending_message_pub_master_format,
					R.drawable.image_dialog_pub_master,
					R.string.button_next,
					true
			),
			new EndingMessage(
					R.string.ending_message_pub_master2,
					R.drawable.image_dialog_pub_master,
					R.string.button_next,
					false
			),
			new EndingMessage(
					R.string.ending_message_item,
					R.drawable.image_dialog_shop,
					R.string.button_next,
					false
			),
			new EndingMessage(
					R.string.ending_message_item2,
					R.drawable.image_dialog_shop,
					R.string.button_next,
					false
			),
			new EndingMessage(
					R.string.ending_message_master,
					R.drawable.image_dialog_master,
					R.string.button_next,
					false
			),
			new EndingMessage(
					R.string.ending_message_master2_format,
					R.drawable.image_dialog_master,
					R.string.button_next,
					true
			),
			new EndingMessage(
					R.string.ending_message_friend_format,
					R.drawable.image_dialog_friend,
					R.string.button_next,
					true
			),
			new EndingMessage(
					R.string.ending_message_friend2,
					R.drawable.image_dialog_friend,
					R.string.button_next,
					false
			),
			new EndingMessage(
					R.string.ending_message_last,
					R.drawable.image_icon_quest,
					R.string.button_close,
					false
			),
			
        };
        if (count_ending_message < message_list.length) {
        	String message = getString(message_list[count_ending_message].msg_id);
	        DialogActivity.startDialog(this,
	        		(message_list[count_ending_message].flag_in_name)?
	        				String.format(message, G.girl.getName()) : message,
					message_list[count_ending_message].image_id,
					REQUEST_ENDING_MESSAGE,
					message_list[count_ending_message].button_text_id,
					-1);
	        count_ending_message ++;
        } else { // エンディングメッセージ終了
	        G.girl.getSystemSetting().flag_ending = true;
	        G.girl.save(this);
		}
	}
	/**
	 * Requires 10 free spaces. Each crystal goes into the character's items while they have room,
	 * otherwise into the system setting's storage. After that, the toasts are shown and
	 * flag_ending_item is saved so the gift is given once.
	 */
	private void getEndingItem() {
	    if (G.girl.getCountItemSpace() < COUNT_ENDING_ITEM) {
			Lib.showToastChara(this,
				R.drawable.image_dialog_friend,
				String.format(Lib.getRandomText(this, R.array.friend_can_not_give_ending_item_format), COUNT_ENDING_ITEM));
    		return;
    	}	    	
	    ItemInfo new_item = null;
    	for (int i = 0; i < COUNT_ENDING_ITEM; i++) {
		    int itemcode = ItemInfo.code.RAINNBOW_CRYSTAL.ordinal();
		    if (!G.girl.getStatus().isItemFull()) {
			    new_item = G.girl.getStatus().addItem(itemcode);
		    } else if (!G.girl.getSystemSetting().isItemFull()) {
			    new_item = G.girl.getSystemSetting().addItem(itemcode);
		    }
    	}
		Lib.showToastChara(this,
			R.drawable.image_dialog_friend,
			R.array.friend_give_you_ending_item, Toast.LENGTH_LONG);
		Lib.showToastString(this,
			String.format(getString(R.string.ending_get_item_format),
				new_item.name,
				COUNT_ENDING_ITEM
			), Toast.LENGTH_LONG);
		
		G.girl.getSystemSetting().flag_ending_item = true;
		G.girl.save(this);
	}
	/**
	 * After the ending, the first friend visit gives the ending item instead of opening the talk
	 * screen.
	 */
	private void openFriendActivity() {
		if (G.girl.getSystemSetting().flag_ending && !G.girl.getSystemSetting().flag_ending_item) {
			getEndingItem();
   		} else {
			startActivityForResult(new Intent(this, FriendTalkActivity.class), REQUEST_FRIEND_TALK);
    	}
	}
	
	/**
	 * Appends the value from Quest.get784593to3456789, which is built from code and the other two
	 * calls, to the text returned by Monster.getA1.
	 */
	public static String getRainbowIsland(String code){
		String key = ItemActivity.getA5toA45("iCCDHK7IOG8qDDu+z2oDhd8dSSV8GUQ7r");
		String secret = Quest.get784593to3456789(
                LevelManager.get8to78("LznTaH75G5bceMWmnpqLYvWkUpwEbHlsUjueftdSsMU9"),
                key,
                code,
                G.getA3());
		return Monster.getA1("KCXIHQqbnQpo6gKiPoB9tm9VYUJ18vKPv1TcS6jxA5XoWHeLzuVl/hQ") + secret;
	}
	
    /**
     * Draws the wallpaper into linearLayoutWallpaper, passing an empty string and the adjust flag.
     */
    @Override
    public void setWallPaper(boolean flag){
    	Lib.Logd("setWallPaper","Called **************************************");
        WallpaperDraw.setWallPaper(this,
                                   "",
                                   flag,
                                   R.id.linearLayoutWallpaper);
    }

	@Override
	public void onCloseWallpaperSetting(int id, String file_name) {}

    /**
     * Stores the floor, then shows the wait dialog. That dialog calls
     * callbackWaitDialogThreadWorking and then callbackWaitDialogCallback.
     */
    public void startQuest(int end_floor) {
		this.end_floor = end_floor;
        //*** Do loading to start battle ***
        LoadingDialog load = new LoadingDialog();
	    load.doWaitDialog(this, this,
	                      R.array.start_quest_title,
	                      R.array.start_quest_message,
	                      R.drawable.image_dialog_pub_master);
		load.show();
    }

	/**
	 * The quest is set up while the wait dialog is shown; the dialog's finish callback then opens
	 * the dungeon under request START_QUEST.
	 */
	@Override
	public void callbackWaitDialogThreadWorking(int request_code) {
		QuestCommandActivity.startQuest(this, end_floor);
    }
    @Override
    public void callbackWaitDialogCallback(int request_code) {
		startActivityForResult(new Intent(this, DungeonActivity.class), QuestCommandActivity.START_QUEST);
    }
    
	public void doItemCollection() {
		startActivityForResult(new Intent(this, ItemCollectionActivity.class), REQUEST_ITEM_COLLECTION);
	}

	private void doAppInfo() {
		startActivityForResult(new Intent(this, AppInfoActivity.class), REQUEST_APP_INFO);
	}

	/**
	 * Always asks for an adjusted wallpaper. The setter below ignores its argument, so the value
	 * cannot change.
	 */
	@Override
	public boolean isWallpaper_flag_adjust() {
		return true;
	}

	@Override
	public void setWallpaper_flag_adjust(boolean flag) {
		;
	}

	@Override
	public int getIdForPasteWallpaper() {
		return 0;
	}

	/**
	 * Acts only when doSleep stored a sleep for after the ad. The result code is reset first, so a
	 * second close cannot repeat the sleep.
	 */
	@Override
	public void onCloseAdInterstitial() {
        if (sleepResultCode == Activity.RESULT_OK) {
            sleepResultCode = Activity.RESULT_CANCELED;
            SleepActivity.doSleep(this, SleepActivity.createIntentFromData(sleepFlagPayback, sleepPricePayback));
            doSleepEnd();
        }
	}

    /**
     * A sleep forces the count to the threshold so the ad shows now. Other callers add one, so
     * after 9 earlier returns the 10th shows the ad and resets the count. If no ad is ready, the
     * count keeps growing and shows one on the first later call where an ad is ready.
     */
    private void showAdInterstitial(boolean flag_sleep) {
        if (flag_sleep) {
            countInterstitialSwitch = COUNT_SHOW_INTERSTITIAL;
        } else {
            countInterstitialSwitch++;
        }
        if (adManager != null && adManager.isInterstitialReady() && countInterstitialSwitch >= COUNT_SHOW_INTERSTITIAL) {
            countInterstitialSwitch = 0;
            adManager.showAdMobInterstitial();
        }
    }
    /**
     * Stored result of a sleep that waits for the interstitial to close.
     */
    private boolean sleepFlagPayback;
    private int sleepPricePayback;
    private int sleepResultCode;

	/**
	 * The menu key toggles the popup and returns false. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		Lib.Logd("onKeyDown", "----------------------------");
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
        	togglePopupMenu();
            return false;
		}
		return super.onKeyDown(keyCode, event);
	};
    /**
     * Dismisses the popup if it is showing, otherwise opens it over the base layout.
     */
    private void togglePopupMenu() {
    	if (popupManager.getPopupWindow() .isShowing()) {
        	popupManager.getPopupWindow().dismiss();
        } else {
            popupManager.popup(findViewById(R.id.linearLayoutBase));
        }
    }
    private void closePopupWindow() {
        if (popupManager.getPopupWindow().isShowing()) {
            popupManager.getPopupWindow().dismiss();
        }
    }

}
