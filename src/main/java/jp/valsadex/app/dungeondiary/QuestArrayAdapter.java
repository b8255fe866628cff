/*
 * Binds quests to the rows of the quest selection list. It reuses recycled row views, and a view
 * holder kept in each row's tag means child views are looked up once per inflated row. Each row
 * shows the type, success text, area, reward, price and item, and guard quests also show the
 * client row. The row at select_id gets the selected background colour and all others are
 * transparent.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** クエスト選択画面のListViewのAdapter */
public class QuestArrayAdapter extends ArrayAdapter<Quest> {

	private LayoutInflater inflater;
	private int layoutId;
	/**
	 * -1 highlights no row, since list positions start at 0.
	 */
	private int select_id = -1;
	private int selected_color = 0;
	/**
	 * The format string and magic names are read once in the constructor rather than for every
	 * row.
	 */
	private String client_desc_format;
	private String[] client_magic_name_array;

	public QuestArrayAdapter(Context c, int layoutId, List<Quest> list) {
		super(c, layoutId, list);
		this.layoutId = layoutId;
		this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selected_color = c.getResources().getColor(R.color.list_selected_quest);
		client_desc_format = c.getString(R.string.quest_client_desc_format);
		client_magic_name_array = c.getResources().getStringArray(R.array.magic_name_client);
	}
	
	public int getSelect_id() {
		return select_id;
	}

	public void setSelect_id(int select_id) {
		this.select_id = select_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only fresh rows are inflated and given a holder; recycled rows reuse the holder stored
		// in their tag.
		if (view == null) {
			view = inflater.inflate(layoutId, parent,false);

			ViewHolderQuestList vh = new ViewHolderQuestList();
			vh.textType = (TextView)view.findViewById(R.id.textViewQuestType);
			vh.textSuccess = (TextView)view.findViewById(R.id.textViewQuestSuccessCondition);
			vh.textArea = (TextView)view.findViewById(R.id.textViewQuestAreaName);
			vh.textReward = (TextView)view.findViewById(R.id.textViewQuestReward);
			vh.textPrice = (TextView)view.findViewById(R.id.textViewQuestPrice);
			vh.textItem = (TextView)view.findViewById(R.id.textViewQuestItem);

			vh.textClientDesc = (TextView)view.findViewById(R.id.textViewQuestClientDesc);
			vh.textClientMagicName = (TextView)view.findViewById(R.id.textViewQuestClientMagicName);
			vh.layoutRoot = (LinearLayout)view.findViewById(R.id.linearLayoutQuestRoot);
			vh.layoutClient = (LinearLayout)view.findViewById(R.id.linearLayoutQuestClient);

			view.setTag(vh);
		}

		ViewHolderQuestList vh = (ViewHolderQuestList)view.getTag();

		Quest q = getItem(position);

		vh.textType.setText(q.getQuestTypeName());
		vh.textSuccess.setText(q.getQuestSuccessString(false));
		vh.textArea.setText(q.info.dungeon_name + "");
		vh.textReward.setText(q.info.reward + "");
		vh.textPrice.setText(q.info.price + "");
		vh.textItem.setText(q.info.reward_item_name);

		if(q.type == Quest.Type.guard){
			vh.layoutClient.setVisibility(View.VISIBLE);
			vh.textClientDesc.setText(String.format(client_desc_format, q.info.person_name));
			// Indexed by the magic type's ordinal, so the string array needs an entry for each
			// magic type a client can have.
			vh.textClientMagicName.setText(client_magic_name_array[q.info.magic_type.ordinal()]);
		}else{
			// A recycled view may have shown a guard quest, so the client row is hidden
			// explicitly.
			vh.layoutClient.setVisibility(View.GONE);
		}

		// The background is set on every bind, so a highlight left on a recycled view is cleared.
		vh.layoutRoot.setBackgroundColor(position == select_id ? selected_color : Color.TRANSPARENT);

		return view;
	}
}
