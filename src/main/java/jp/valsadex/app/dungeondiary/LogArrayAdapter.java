/*
 * Renders Log entries in a ListView, one row per LogData showing its message, text color and an
 * icon chosen from icon_id. setListAdapter binds the adapter to the same list that G.log appends
 * to, and setFindPosition marks one row for highlighting. Rows are reused through a ViewHolderLog
 * kept in the view's tag.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class LogArrayAdapter extends ArrayAdapter<LogData>{

	private int layoutId;
	private int color_find_text;

	private LayoutInflater inflater;
	public LogArrayAdapter(Context context, int layoutId, ArrayList<LogData> characterStatus) {
		super(context, layoutId, characterStatus);
		this.layoutId = layoutId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.color_find_text =  context.getResources().getColor( R.color.find_text_bg );
	}

	/**
	 * Codes stored in LogData.icon_id. getView shows the battle image only for ICON_BATTLE and the
	 * normal image for every other value.
	 */
	public static final int ICON_NORMAL = 0;
	public static final int ICON_BATTLE = 1;

	/**
	 * -1 matches no row, so nothing is highlighted until a position is set; the list must be
	 * redrawn before a change shows.
	 */
	private int find_position = -1;
	public void setFindPosition( int find_position )
	{
		this.find_position = find_position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// A new row stores its child views in the tag, and a reused row already carries one, so
		// getTag below works in both cases.
		if (null == convertView) {
			view = inflater.inflate( layoutId, parent, false );

			ViewHolderLog holder = new ViewHolderLog();

			holder.imageView = (ImageView)view.findViewById(R.id.imageViewLogIcon);
			holder.textview = (TextView)view.findViewById(R.id.textViewLog);
			view.setTag(holder);
		} else {
			view = convertView;
		}

		ViewHolderLog hol = (ViewHolderLog) view.getTag();

		LogData wk_log = this.getItem( position );

		hol.textview.setText(wk_log.message);
		int image_id = R.drawable.image_icon_log;
		if ( wk_log.icon_id == ICON_BATTLE )
		{
			image_id = R.drawable.image_icon_log_battle;
		}
		hol.imageView.setImageResource( image_id );
		hol.textview.setTextColor( wk_log.color );

		// Every row sets its background, so a recycled row that was highlighted goes back to
		// transparent.
		view.setBackgroundColor(
			position == find_position
			? color_find_text
			: 0x00
		);

		return view;
	}
	public static LogArrayAdapter setListAdapter(Activity activity, int id_lv)
	{
		ListView lv = (ListView) activity.findViewById(id_lv);
		// Shares G.log's list, so entries that Log appends show up once the adapter is notified.
		LogArrayAdapter log_adapter = new LogArrayAdapter( activity, R.layout.list_log, G.log.getLogData());
		lv.setAdapter(log_adapter);

		return log_adapter;
	}
}
