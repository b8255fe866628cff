/*
 * A list adapter that draws each ItemInfo as its display name, with a check icon and a background
 * that mirror the owning ListView's checked state. Checked rows get the list_checked colour and
 * the checked icon; other rows get colour 0 and the empty icon. setListAdapter builds one over the
 * list_rule_drop_item layout and attaches it to a ListView in one call.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class RuleDropItemArrayAdapter extends ArrayAdapter<ItemInfo>
{
	public static final int ICON_NORMAL = 0;
	public static final int ICON_BATTLE = 1;

	private int layoutId;
	private LayoutInflater inflater;

	/**
	 * Keeps a row's child views so recycled rows skip findViewById; it is stored as the row's tag.
	 */
	class ViewHolder
	{
		public ImageView imageView;
		public TextView textView;
	}

	private int find_position = -1;

	private int color_find_text;
	private int color_checked = 0;

	/**
	 * Colours are resolved once here rather than on every getView.
	 */
	public RuleDropItemArrayAdapter(Context context, int id, ArrayList<ItemInfo> objects)
	{
		super(context, id, objects);

		layoutId = id;

		inflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Resources res = context.getResources();
		color_find_text = res.getColor(R.color.find_text_bg);
		color_checked = res.getColor(R.color.list_checked);
	}

	public void setFindPosition(int position)
	{
		find_position = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		if(null == convertView)
		{
			view = inflater.inflate(layoutId, parent, false);

			ViewHolder holder = new ViewHolder();

			holder.imageView = (ImageView)view.findViewById(R.id.imageViewCheck);
			holder.textView = (TextView)view.findViewById(R.id.textView);

			view.setTag(holder);
		}
		else
		{
			view = convertView;
		}

		// The holder is read from the tag for both new and recycled rows, so convertView must have
		// come from this adapter.
		ViewHolder holder = (ViewHolder)view.getTag();

		ItemInfo item = getItem(position);

		String viewItemName = item.getItemName(getContext());

		holder.textView.setText(viewItemName);

		int color_bg = 0;
		int check_icon = R.drawable.image_list_check_none;

		// The parent is cast to ListView, so this adapter works only inside a ListView; the check
		// state is read from the view, not stored in ItemInfo.
		ListView listView = (ListView)parent;
		if(listView.isItemChecked(position))
		{
			color_bg = color_checked;
			check_icon = R.drawable.image_list_checked;
		}

		// Colour 0 is fully transparent, which clears any highlight a recycled row still had.
		view.setBackgroundColor(color_bg);

		holder.imageView.setImageResource(check_icon);

		return view;
	}

	/**
	 * Uses the activity as Context and returns the adapter so the caller can notify it when checks
	 * change.
	 */
	static public RuleDropItemArrayAdapter setListAdapter(Activity activity, int idListView, ArrayList<ItemInfo> array)
	{
		ListView itemListView = (ListView)activity.findViewById(idListView);
		RuleDropItemArrayAdapter adapter = new RuleDropItemArrayAdapter(activity, R.layout.list_rule_drop_item, array);
		itemListView.setAdapter(adapter);

		return adapter;
	}
}
