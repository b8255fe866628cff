/*
 * Keeps the game's message log as a serializable list of LogData and builds each entry's text from
 * string resources. The AddLog helpers format a message into a new entry in the normal color and
 * pass it to AddLog. AddLog appends the entry, hands it to any attached LogView, then sets its
 * color and icon from the battle state and any one-shot override set just before. Context and view
 * are transient, so load restores them through init after reading the file, and a LogView must be
 * attached again with setView.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Log implements Serializable
{
	private static final long serialVersionUID = -4762876350271005839L;
	private static final String FILENAME = "log_data";

	/**
	 * Marks that no color override is pending; it lies outside the COLOR ordinals 0 to 6, so it
	 * never matches a real color.
	 */
	private static final int NO_NEXT_COLOR = 0xffffff;
	private static final int NO_NEXT_ICON = 0;
	enum COLOR {
		NORMAL,
		BATTLE,
		DEAD,
		INFO,
		DEAD_MONSTER,
		FLOOR_INFO,
		/**
		 * MAX is a count, not a color. Its ordinal 6 sizes color_2, so a new color goes before it
		 * and needs a matching line in init.
		 */
		MAX
	};
	/**
	 * Resolved color values indexed by COLOR ordinal; init rebuilds them from resources each time,
	 * including after load.
	 */
	private int[] color_2;

	private transient Context context;

	private ArrayList<LogData> data = new ArrayList<LogData>();

	private int next_color = NO_NEXT_COLOR;
	private int next_icon = NO_NEXT_ICON;

	/**
	 * The override applies only to the next AddLog call, which then resets it.
	 */
	public void setNextLogColor(COLOR log_color)
	{
		next_color = log_color.ordinal();
	}

	public void setNextLogIcon( int icon )
	{
		next_icon = icon;
	}

	private transient LogView view = null;

	Log(Context context)
	{
		init(context);
	}

	/**
	 * Also run after deserialization. It must run before any helper that reads context or color_2.
	 */
	private void init(Context context)
	{
		this.context = context;

		// 初期化
		int max = COLOR.MAX.ordinal();
		Lib.Logd( "", "max:" + max );
		color_2 = new int[max];

		Lib.Logd( "",
						COLOR.NORMAL.ordinal() + "," +
						COLOR.BATTLE.ordinal() + "," +
						COLOR.DEAD.ordinal() + "," +
						COLOR.INFO.ordinal() + "," +
						COLOR.DEAD_MONSTER.ordinal() + "," +
						COLOR.FLOOR_INFO.ordinal() + "," +
						COLOR.MAX.ordinal()
		);
		color_2[COLOR.NORMAL.ordinal()] = context.getResources().getColor( R.color.log_normal );
		color_2[COLOR.BATTLE.ordinal()] = context.getResources().getColor( R.color.log_battle );
		color_2[COLOR.DEAD.ordinal()] = context.getResources().getColor( R.color.log_dead );
		color_2[COLOR.INFO.ordinal()] = context.getResources().getColor( R.color.log_info );
		color_2[COLOR.DEAD_MONSTER.ordinal()] = context.getResources().getColor( R.color.log_dead_monster );
		color_2[COLOR.FLOOR_INFO.ordinal()] = context.getResources().getColor( R.color.log_floor_info );
	}

	public void clearAllLog()
	{
		data.clear();
	}

	public ArrayList<LogData> getLogData()
	{
		return data;
	}

	void setView(LogView view) {
		synchronized(this) {
			this.view = view;
		}
	}

	/**
	 * Starts in the normal color; icon_id keeps the LogData default 0, which is ICON_NORMAL.
	 */
	LogData getNewLogData()
	{
		LogData log_data = new LogData();

		log_data.color = color_2[COLOR.NORMAL.ordinal()];

		return log_data;
	}

	/**
	 * Appends first, then sets color and icon. The entry in data and the one handed to view are
	 * the same object, so both see the later changes. Precedence runs normal color, then battle
	 * color and icon while G.dungeonData.isBattling(), then the one-shot overrides. Example:
	 * setNextLogColor(FLOOR_INFO) during a battle gives the FLOOR_INFO color with the ICON_BATTLE
	 * icon.
	 */
	void AddLog(LogData log_data)
	{
		data.add(log_data);
		// setView and this read share the lock on this object; the append to data above is outside
		// the lock.
		synchronized(this) {
			if (view != null) {
				view.addLog(log_data);
			}
		}

		if (G.dungeonData != null &&
			G.dungeonData.isBattling())
		{
			log_data.color = color_2[COLOR.BATTLE.ordinal()];
			log_data.icon_id = LogArrayAdapter.ICON_BATTLE;
		}

		if ( next_color != NO_NEXT_COLOR )
		{
			log_data.color = color_2[next_color];
		}
		if ( next_icon != NO_NEXT_ICON )
		{
			log_data.icon_id = next_icon;
		}
		next_color = NO_NEXT_COLOR;
		next_icon   = NO_NEXT_ICON;

		Lib.Logd( "AddLog", log_data.message );
	}

	void AddLogStr(String msg) {
		LogData info = getNewLogData();
		info.message = msg;
		AddLog(info);
	}

	void AddLogStr(Context context, int id_str) {
		Resources res = context.getResources();
		String msg = res.getText(id_str).toString();
		AddLogStr( msg );
	}

	/**
	 * Reads the stored context rather than taking one as a parameter, so init must have run.
	 */
	void AddLogFormatStr(int id_format_str, String arg_str) {
		Resources res = context.getResources();
		String msg = res.getText(id_format_str).toString();
		String format = String.format( msg, arg_str );
		AddLogStr( format );
	}

	void AddLogWithItem(int id_format_str, int item_id)
	{
		AddLogFormatStr(id_format_str, Item.getInstance().getItem(item_id).name);
	}

	void AddLogWithItemUndefinedName(
			int id_format_str,
			int item_id
		)
	{
		AddLogFormatStr( id_format_str, Item.getInstance().getItem(item_id).undefined_name );
	}

	// status_flag
	String getStatusString( int status_flag )
	{
		// Only a single status flag maps to a name. Combined flags and any other value give
		// status_none.
		int id_status = R.string.status_none;

		switch ( status_flag )
		{
		case CharacterStatus.STATUS_POISON:
			id_status = R.string.status_poison;
			break;
		case CharacterStatus.STATUS_SLEEP:
			id_status = R.string.status_sleep;
			break;
		case CharacterStatus.STATUS_CONFUSE:
			id_status = R.string.status_confuse;
			break;
		case CharacterStatus.STATUS_PARALYZE:
			id_status = R.string.status_paralyze;
			break;
		case CharacterStatus.STATUS_BINDING:
			id_status = R.string.status_binding;
			break;
		}
		Resources res = context.getResources();
		return res.getText(id_status).toString();
	}

	void AddLogStatus(int id_format_str, String name, int status_flag) {
		LogData info = getNewLogData();
		Resources res = context.getResources();
		info.message = String.format(
			res.getText( id_format_str ).toString(),
			name,
			getStatusString( status_flag )
		);
		AddLog(info);
	}

	void AddLogNameAndRandom(
			int id_format_str,
			int id_random_work_array,
			String name
		)
	{
		LogData info = getNewLogData();
		Resources res = context.getResources();
		info.message = String.format(
			res.getText( id_format_str ).toString(),
			name,
			Lib.getRandomText( context, id_random_work_array )
		);
		AddLog(info);
	}

	/**
	 * Zero damage picks the failure format with two arguments. Any other value, negative included,
	 * uses the three-argument format that prints the damage.
	 */
	void AddLogNormalAttack( String name_attack, String target, int damage )
	{
		LogData info = getNewLogData();
		Resources res = context.getResources();

		if ( damage == 0 )
		{
			info.message = String.format(
				res.getText( R.string.log_format_normal_attack_failed ).toString(),
				name_attack,
				target
			);
		}
		else
		{
			info.message = String.format(
				res.getText( R.string.log_format_normal_attack ).toString(),
				name_attack,
				target,
				damage
			);
		}
		AddLog(info);
	}

	void AddLogNormalAttackBlock( String name_attack, String target )
	{
		AddLogFormatStrStr(
			R.string.log_format_normal_attack_block,
			name_attack,
			target
		);
	}

	void AddLogFormatStrStr(
		int id_format_str, String name_person, String name_job
	)
	{
		LogData info = getNewLogData();
		Resources res = context.getResources();
		info.message = String.format(
			res.getText( id_format_str ).toString(),
			name_person,
			name_job
		);
		AddLog(info);
	}
	void AddLogFormatStrInt(
		int id_format_str, String name_person, int level
	)
	{
		LogData info = getNewLogData();
		Resources res = context.getResources();
		info.message = String.format(
			res.getText( id_format_str ).toString(),
			name_person,
			level
		);
		AddLog(info);
	}
	void AddLogWithName(int id_str) {
		LogData info = getNewLogData();
		Resources res = context.getResources();
		info.message = String.format(
			res.getText( id_str ).toString(),
			G.girl.getName()
		);
		AddLog(info);
	}
	/**
	 * current_floor is zero-based and is logged one-based, so floor 0 appears as 1, in the
	 * FLOOR_INFO color.
	 */
	void AddLogQuestEnd(DungeonData dungeon_data)
	{
		setNextLogColor( COLOR.FLOOR_INFO );
		AddLogFormatStrInt(
			R.string.log_format_quest_end,
			dungeon_data.name,
			dungeon_data.current_floor + 1
		);
	}
	/**
	 * The girl's HP, MP and SP line is always logged. Party members are logged only while
	 * Lib.isDebugLog() is true, and none at all when listPerson is null.
	 */
	void AddLogStatus(Quest quest) {

		String status_format = context.getString(R.string.log_format_girl_info_format);

		{
			String message = String.format(status_format, G.girl.getName(),
				G.girl.getStatus().getHp(),
				G.girl.getStatus().getMp(),
				G.girl.getStatus().getSp()
			);
			String format_prefix = context.getString(R.string.log_format_party_info_prefix);
			AddLogStr(format_prefix + message);
		}

		if ( quest.info.listPerson != null )
		{
			for (CharacterStatus s : quest.info.listPerson)
			{
				if ( Lib.isDebugLog() )
				{
					String message =
						String.format(
							context.getString(R.string.log_format_party_info_format),
							(s).name,
							(s).getHp(),
							(s).getMp()
					);
					String format_prefix = context.getString(R.string.log_format_party_info_prefix);
					AddLogStr(format_prefix + message);
				}
			}
		}
	}

	/**
	 * Reads the object written by save and runs init to restore the transient context and the
	 * colors. On any caught error, including a missing file on first run, it returns a new empty
	 * Log instead.
	 */
	public static Log load( Context context )
	{
		Lib.Logd( "Log", "load -------------------------------" );

		try {
			FileInputStream fis = context.openFileInput(FILENAME);
			ObjectInputStream ois = new ObjectInputStream(fis);
			Log log = (Log) ois.readObject();
			ois.close();
			log.init(context);
			return log;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// なんかあった時
		return new Log( context );
	}

	/**
	 * Writes this whole object, with all entries and any pending overrides but not context or
	 * view, replacing the previous file; errors are only printed.
	 */
	void save( Context context )
	{
		Lib.Logd( "Loag", "save -------------------------------" );

		try {
			FileOutputStream fos = context.openFileOutput(
				FILENAME,
				Context.MODE_PRIVATE
			);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void doOpenLogView( Activity activity )
	{
		Intent intent = new Intent(activity, LogViewActivity.class);
		activity.startActivity(intent);
	}

	public String getString( int id_str )
	{
		return context.getString( id_str );
	}

	/**
	 * An index past the end gives an empty string; for example, index 3 on a three-item array.
	 */
	public String getArrayString( int id_array, int index )
	{
		try
		{
			return context.getResources().getStringArray(id_array)[(index)];
		}
		catch ( IndexOutOfBoundsException e )
		{
			return "";
		}
	}
}
