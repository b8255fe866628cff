/*
 * Holds the settings for automatic quests and drives repeated quest runs. The constructor reads
 * quest type, dungeon type, floor cap and run count from default shared preferences, and save
 * writes them back. autoQuestStart holds a partial wake lock, waits autofinish_time on a
 * background thread, then posts autoQuestExecute to the handler. autoQuestExecute counts the run,
 * builds a Quest, clears the inventory and passes a floor limit to HomeBarActivity.startQuest.
 * Once the count is reached, autoQuestPutResult writes each AutoQuestInfo in autoQuestInfoList to
 * a CSV file on external storage and shows the same text in AutoResultLogActivity.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

public class AutoSetting {
	/**
	 * Both type keys store enum ordinals, so reordering those enums changes what load returns.
	 */
	private static final String KEY_QUEST_TYPE = "automode.type.quest";
	private static final String KEY_DUNGEON_TYPE = "automode.type.dungeon";
	private static final String KEY_MAX_FLOOR = "automode.max_floor";
	private static final String KEY_MAX_COUNT = "automode.max_count";
	private static final int DEFAULT_MAX_COUNT = 30;
	// オートクエストの設定


	//////////////////

	public static final String APP_NAME = "DungeonDiary";
	public static final String DATAFILE_NAME = "autoquest.csv";
	// CSV保存先フォルダ名ベース

	///////////////////////////////////////////////////////
	Quest quest;

	/**
	 * Runs started since initialize or setMaxCount; autoQuestExecute increments it before
	 * comparing with max_count.
	 */
	int count;

	/**
	 * Null until the first autoQuestExecute after initialize; while it is null, autoQuestPutResult
	 * and setTitle do nothing.
	 */
	ArrayList<AutoQuestInfo> autoQuestInfoList;

	private long autofinish_time;

	private Activity activityStart;

	/**
	 * quest_type max and dungeon_type none mean a random pick on each run.
	 */
	Quest.Type	quest_type = Quest.Type.free_quest;
	DungeonInfo.Type dungeon_type = DungeonInfo.Type.tiny_hill;
	/**
	 * Floor cap for free quest, item collection and mine pulse runs; 0 means no cap.
	 */
	int max_floor = 0;
	private int max_count = DEFAULT_MAX_COUNT;

	boolean flag_automode_questset = false;
	Quest.Type	automode_quest_type = Quest.Type.free_quest;;
	DungeonInfo.Type automode_dungeon_type = DungeonInfo.Type.none;
	private boolean flag_automode = false;
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Created lazily in autoQuestStart on the calling thread, so the posted runs execute on that
	 * thread.
	 */
	private Handler handler;

	AutoSetting(Context context) {
		load( context );
	}


	public int getMaxCount() {
		return max_count;
	}

	/**
	 * Also zeroes the run count, so a new limit starts a fresh series.
	 */
	public void setMaxCount( int count ) {
		max_count = count;
		this.count = 0;
	}

	/**
	 * Returns the new state; the delayed task in autoQuestStart checks it before each run.
	 */
	public boolean toggleMode() {
		flag_automode ^= true;
		return flag_automode;
	}

	/**
	 * Starts a new series: zero runs, and the next autoQuestExecute creates an empty result list.
	 */
	void initialize() {
		count = 0;
		autoQuestInfoList = null;
	}

	boolean autoQuestExecute( Activity activity ) {
		// Pre-increment: with max_count 30, calls 1 to 30 start a quest and return false, while
		// call 31 switches automode off, writes the CSV and returns true.
		if( ++count > max_count ) {
			flag_automode = false;
			autoQuestPutResult( true, activity );
			return true;
		}
		else {
			if( autoQuestInfoList == null ) {
				autoQuestInfoList = new ArrayList<AutoQuestInfo>();
			}

			// クエストタイプ作成
			Quest.Type quest_type = this.quest_type;
			if( this.quest_type == Quest.Type.max )
			// ランダムで選択
				quest_type = G.levelManager.getRandomQuestType();

			DungeonInfo.Type dungeon_type = this.dungeon_type;
			if( this.dungeon_type == DungeonInfo.Type.none ) {
			// ランダムで選択
				dungeon_type = G.levelManager.getDungeonType( Lib.getRandNext( G.levelManager.getDungeonCount() ));
			}

			// The quest uses the locals, so a random pick applies to this run only and the fields
			// keep max or none for the next pick.
			quest = new Quest( activity, quest_type, dungeon_type );

			Quest.setCurrentQuest( quest );

			// Runs before the floor limit is set, so every run starts with only equipped items in
			// the inventory.
			autoQuestSellItem();

			// Floor limit: the dungeon's max floor, replaced by the quest's own floor when that is
			// above 0, then capped by max_floor for the three open quest types. Example: a
			// 10-floor dungeon, quest floor 0 and a setting of 5 give 5, so startQuest receives 4.
			int max_floor = Dungeon.getInstance( activity ).getDungeonInfo(quest.info.dungeon_type).max_floor;
			if( quest.info.quest_floor > 0 )
				max_floor = quest.info.quest_floor;

			switch( quest_type ) {
			case free_quest:
			case item_collection:
			case search_mine_pulse: {
				if( this.max_floor != 0 ) {
					if( max_floor > this.max_floor )
						max_floor = this.max_floor;
				}
			}
			break;
			default:
				break;
			}



			// Item collection in monster_corridor is given a mushroom target and always uses the
			// dungeon's max floor, overriding any cap above.
			if( quest_type == Quest.Type.item_collection && dungeon_type == DungeonInfo.Type.monster_corridor ) {
				quest.info.quest_item = ItemInfo.code.MUSHROOM.ordinal();
				quest.info.quest_item_name = Item.getInstance(activity).getItem(quest.info.quest_item).name;
				quest.info.message = quest.getQuestSuccessString( false );

				max_floor = Dungeon.getInstance( activity ).getDungeonInfo(quest.info.dungeon_type).max_floor;
			}
			
			((HomeBarActivity)activity).startQuest( max_floor - 1 );
			return false;
		}
	}


	// 単純にアイテムを売る
	public void autoQuestSellItem() {
		// Walks the inventory from the end so that item.remove(i) does not shift entries not yet
		// visited. Each non-equipped item leaves the inventory. The five kinds listed are moved to
		// the system setting's item list while that list is not full. Every other item, and those
		// kinds once the list is full, is sold for its shop price into gold.
		ArrayList<ItemInfo> item = G.girl.getStatus().getItem();

		for( int i = item.size() - 1;i >= 0; --i ) {
			ItemInfo itemInfo = item.get( i );
			if( itemInfo.isEquip() == false ) {
				boolean isSaved = false;

				if( G.girl.getSystemSetting().isItemFull() == false ) {
					switch( ItemInfo.code.values()[(int) itemInfo.item_id] ) {
					case TREASURE_BOX:		//宝箱
					case CHARM:			//お守り（成功率UP)
					case MASK_OF_TRICK:		//くっさ～マスク?	トラップダメージ軽減
					case DOG_EAR:			//犬耳　索敵範囲UP
					case POWER_CRISTAL:		//パワークリスタル	次の戦闘の攻撃力アップ	○
						{
							// いくつかのアイテムは保持しておくことにする
							G.girl.getSystemSetting().getItem().add( itemInfo );
							isSaved = true;
							break;
						}
					default:
						break;
					}
				}

				if( isSaved == false ) {
					G.girl.getStatus().setGoldPlus( itemInfo.getPriceSellShop() );
				}
				item.remove( i );
			}
		}
	}

	/**
	 * Builds the app folder path on external storage, creating the folder if it is missing, then
	 * appends the local time as yyyyMMdd_kkmm and ext with no separator. Example: at 14:05 the
	 * name ends in _1405autoquest.csv.
	 */
	public String autoQuestGetPath(
			String ext) {
		String path = Environment.getExternalStorageDirectory() + "/" + APP_NAME +"/";

		Calendar cdr = Calendar.getInstance();

		File dir = new File( path );
		if( dir.exists() == false )
			dir.mkdirs();

		path += DateFormat.format("yyyyMMdd_kkmm", cdr).toString();

		return path + ext;
	}


	/**
	 * With isOutCSV false, nothing is written to a file: each row is only logged and the success
	 * rate is shown as a toast. In both cases the title is updated and each row goes to Lib.Logd
	 * and to the log string.
	 */
	public void autoQuestPutResult( boolean isOutCSV, Activity activity ) {
		// 現在の結果をCSVにして出力

		if( autoQuestInfoList == null )
			return;

		String path = autoQuestGetPath( DATAFILE_NAME );

		setTitle( activity );

		int success_count = 0;

		FileOutputStream out_stream = null;
		OutputStreamWriter out_stream_writer = null;
		String log = "";

		CSVWriter	oCSVWriter	= null;

		int 	nCount 	= autoQuestInfoList.size();

		ArrayList<String> buffer = new ArrayList<String>();

		// Rows follow this column order. Each item name fills its own extra column from ITEM LIST
		// onward.
		String[] headList = {
				"Quest",
				"Dungeon",
				"success",
				"max_floor",
				"last_floor",

				"HP",
				"MAXHP",
				"MP",
				"MAXMP",
				"SP",
				"MAXSP",
				"STR",
				"DEF",
				"GDR",
				"SPD",
				"LUK",

				"GOLD",
				"LastMonster",
				"Quest desc",
				"ITEM LIST"
		};

		try {
			if( isOutCSV ) {

				// FileOutputStream replaces any existing file at path; the text is encoded as
				// UTF-8.
				out_stream = new FileOutputStream( path );
				out_stream_writer = new OutputStreamWriter(out_stream, "UTF-8");    
				
				oCSVWriter	= new CSVWriter( out_stream_writer );

				oCSVWriter.writeNext( headList );
			}

			int i=0;

			for( AutoQuestInfo info : autoQuestInfoList ) {

				String value_success = "0";
				if( info.successed ) {
					value_success = "1";

					++success_count;
				}

				buffer.clear();
				buffer.add( info.quest_name );
				buffer.add( info.dungeon_name );
				buffer.add( value_success );
				buffer.add( String.valueOf( info.max_floor ));
				buffer.add( String.valueOf( info.last_floor ));

				buffer.add( String.valueOf( info.status.hp ));
				buffer.add( String.valueOf( info.status.max_hp ));
				buffer.add( String.valueOf( info.status.mp ));
				buffer.add( String.valueOf( info.status.max_mp ));

				buffer.add( String.valueOf( info.status.sp ));
				buffer.add( String.valueOf( info.status.max_sp ));
				buffer.add( String.valueOf( info.status.strength ));
				buffer.add( String.valueOf( info.status.defense ));
				buffer.add( String.valueOf( info.status.guardrate ));
				buffer.add( String.valueOf( info.status.speed ));
				buffer.add( String.valueOf( info.status.lucky ));

				buffer.add( String.valueOf( info.gold ));
				buffer.add( String.valueOf( info.last_battle_monster_name ));
				buffer.add( String.valueOf( info.quest_desc ));

				String itemList = "";
				// Item names are joined with commas for the log line and added one per column to
				// the CSV row.
				for( int item_id : info.getItemList ) {
					ItemInfo item = G.item.getItem( item_id );
					if( itemList.length() > 0 )
						itemList += ",";
					itemList += item.getItemName( activity );

					buffer.add( item.getItemName( activity ));
				}

				if( isOutCSV ) {
					String[] tmpArray = buffer.toArray(new String[buffer.size()]);
					oCSVWriter.writeNext( tmpArray );
				}

				String str = String.format(
						"%s,%s,%s,%d,%d,"+
						 "%d,%d,%d,%d,"+
						 "%d,%d,%d,%d,"+
				         "%d,%d,%d,"+
						 "%d,%s,%s,%s",
						 info.quest_name,
						 info.dungeon_name,
						 value_success,
						 info.max_floor,
						 info.last_floor,

				         info.status.hp,
				         info.status.max_hp,
				         info.status.mp,
				         info.status.max_mp,

				         info.status.sp,
				         info.status.max_sp,
				         info.status.strength,
				         info.status.defense,
				         info.status.guardrate,
				         info.status.speed,
				         info.status.lucky,

				         info.gold,
				         info.last_battle_monster_name,
				         info.quest_desc,
				         itemList
				);

				Lib.Logd( String.format( "autoQuestPutResult:%5d",i ) , str );
				log += str + "\n";
				++i;
			}

			// Success rate over the recorded runs. Example: 12 successes in 30 entries print
			// 40.000000 %. An empty list gives 0/0 in float, which prints NaN instead of throwing.
			String rate = String.format(
					"count: %5d/%5d (success: %5d : %f %%)",
					nCount,
					max_count,
					success_count,
					((float)success_count/(float)nCount)*100 );

			Lib.Logd( "autoQuestPutResult:", rate );

			// The rate becomes a final one-column row. Closing the CSVWriter also closes the
			// writer and stream beneath it.
			if( isOutCSV ) {
				buffer.clear();
				buffer.add( rate );
				String[] tmpArray = buffer.toArray(new String[buffer.size()]);
				oCSVWriter.writeNext( tmpArray );

				oCSVWriter.flush();
				oCSVWriter.close();
			}
			else {
				Lib.showToastString( activity, rate );
			}

			log += "\n";
			log += rate;
			log += "\n";

			// The static field is set before startActivity because AutoResultLogActivity reads it
			// in onCreate.
			if( isOutCSV ) {
				AutoResultLogActivity.log = log;
				activity.startActivity( new Intent( activity, AutoResultLogActivity.class ));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Lib.showToastString( activity, "FileNotFoundException", Toast.LENGTH_LONG );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Lib.showToastString( activity, "UnsupportedEncodingException", Toast.LENGTH_LONG );
		} catch (IOException e) {
			e.printStackTrace();
			Lib.showToastString( activity, "IOException", Toast.LENGTH_LONG );
		}
	}

	/**
	 * Puts count/max_count and the number of successes in the activity title, for example 7/30
	 * (success:5). Nothing changes while there are no results.
	 */
	private void setTitle(Activity activity) {
		if( autoQuestInfoList != null ) {
			int success_count = 0;
			for( AutoQuestInfo info : autoQuestInfoList ) {
				if( info.successed )
					++success_count;
			}

			activity.setTitle(
					String.format(
							"%1$d/%2$d (success:%3$d)",
							count,
							max_count,
							success_count ));
		}
	}


	public void autoQuestStart(
			long autofinish_time,
			Activity activity) {
		// Uses >= because autoQuestExecute has already incremented count. This stop path, and a
		// delayed run skipped because automode was switched off, release the wake lock.
		if( count >= max_count ) {
			flag_automode = false;
			autoQuestPutResult( true, activity );

			if( wakeLock != null ) {
				wakeLock.release();
				wakeLock = null;
			}
			return;

		}

		setTitle( activity );

		// A partial wake lock keeps the CPU running through the delays between runs. It is
		// acquired once and kept until it is released as above.
		if( wakeLock == null ) {
			PowerManager powerManager;
			powerManager = ( PowerManager )activity.getSystemService( Context.POWER_SERVICE );
			wakeLock = powerManager.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, APP_NAME );
			wakeLock.acquire();
		}

		if( handler == null )
			handler = new Handler();

		// Kept in fields for the background thread and posted task; a later call overwrites them.
		this.autofinish_time = autofinish_time;
		this.activityStart = activity;

		// The sleep runs off the UI thread and the task is posted back to the handler. An
		// interrupt only ends the wait early; the run still proceeds.
		new Thread() {
			public void run() {
				try {
					sleep( AutoSetting.this.autofinish_time );
				} catch (InterruptedException e) {
				}
				Runnable mUpdateTimeTask = new Runnable() {
					public void run() {
						// Rechecks automode when the delay ends, so switching it off during the
						// wait skips the run and releases the wake lock.
						if( isAutomode() ) {
							autoQuestExecute( activityStart );
						} else if( wakeLock != null ) {
							wakeLock.release();
							wakeLock = null;
						}
					}
				};
				handler.post( mUpdateTimeTask );
			}
		}.start();
	}


	public boolean isAutomode() {
		return flag_automode;
	}

	/**
	 * Ordinals index the enum values. The defaults give the first constant of each enum, no floor
	 * cap and 30 runs.
	 */
	void load(Context context) {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences( context );
		quest_type = Quest.Type.values()[ data.getInt(KEY_QUEST_TYPE,0) ];
		dungeon_type = DungeonInfo.Type.values()[ data.getInt(KEY_DUNGEON_TYPE,0) ];
		max_floor = data.getInt( KEY_MAX_FLOOR, 0 );

		max_count = data.getInt( KEY_MAX_COUNT, DEFAULT_MAX_COUNT );
	}

	/**
	 * Writes the same four keys that load reads, storing the enums by ordinal; commit writes
	 * synchronously.
	 */
	public void save(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( context );
		SharedPreferences.Editor data = sp.edit();
		data.putInt( KEY_QUEST_TYPE, quest_type.ordinal() );
		data.putInt(KEY_DUNGEON_TYPE, dungeon_type.ordinal() );
		data.putInt( KEY_MAX_FLOOR, max_floor );

		data.putInt( KEY_MAX_COUNT, max_count );

		data.commit();
	}
}
