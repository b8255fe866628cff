/*
 * Shows the help screen. HelpTable loads the help categories and entries into an expandable list,
 * with one group per category and one row per entry title. Tapping a row opens a DialogActivity
 * with that entry's text. init runs from onCreate after the layout is set, and it closes the
 * screen when G.girl is null, because both the last-group check and the dialog text read from it.
 * The activity keeps the HelpTable it built, so onChildClick can map group and child positions
 * back to the same HelpData objects the rows were made from.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelpActivity extends CheckableForegroundActivity implements ExpandableListView.OnChildClickListener{

	private static final String TAG_PARENT = "parent";
	private static final String TAG_CHILD_TITLE = "child.title";

	ExpandableListView listView = null;

	private HelpTable table ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);

		TitleBarActivity.replaceActionBarIconDefault(this);

		setTitle(R.string.title_talk);

		init();
	}

	/**
	 * Wraps a single key/value pair as one adapter row map, the form SimpleExpandableListAdapter
	 * reads through its from-key arrays.
	 */
	private HashMap<String,Object> createData(String name, Object value){
		HashMap<String,Object> data = new HashMap<String,Object>();

		data.put(name,  value);

		return data;
	}


	private void init() {
		if(G.girl == null){
			finish();
			return ;
		}

		ImageView imageViewFrame = (ImageView)findViewById(R.id.imageViewPicture);
		imageViewFrame.setImageResource(R.drawable.image_dialog_friend);

		// メッセージ
		TextView messageView = (TextView)findViewById(R.id.textViewMessage);
		messageView.setText(Lib.getRandomText(this, R.array.dialog_friend_help));

		listView = (ExpandableListView)findViewById(R.id.expandableListViewHelp);

		List<HashMap<String, Object>> dataParent = new ArrayList<HashMap<String,Object>>();// 親項目情報
		List<List<HashMap<String, Object>>> dataChild = new ArrayList<List<HashMap<String,Object>>>();// 子項目情報

		table = new HelpTable(this);

		int size = table.getTable().size();
		// Only the final category can be left out, and only before the ending is reached. Because
		// it is the last one, the remaining group positions still equal indexes into
		// table.getTable(), which onChildClick relies on.
		for(int i = 0 ; i < size ; i++){
			// 最後の項目はエンディング後のみ表示する
			if((i + 1) == size && !G.girl.getSystemSetting().isAfterEnding())continue;

			HelpIndex dat = table.getTable().get(i);

			dataParent.add(createData(TAG_PARENT, dat.getName()));

			List<HashMap<String, Object>> secList = new ArrayList<HashMap<String,Object>>(); // 各項目情報
			// Children are added in list order, so child positions match indexes into dat.list.
			for(HelpData data : dat.list){
				secList.add(createData(TAG_CHILD_TITLE, data.getTitle()));
			}

			dataChild.add(secList);
		}

		// Group rows bind the TAG_PARENT value to textViewHelpParent, and child rows bind
		// TAG_CHILD_TITLE to textViewTitle.
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
				this,
				dataParent,
				R.layout.listitem_help_parent,
				new String[] { TAG_PARENT},
				new int[] { R.id.textViewHelpParent },
				dataChild,
				R.layout.listitem_help,
				new String[] { TAG_CHILD_TITLE},
				new int[] { R.id.textViewTitle });

		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		HelpData data = table.getTable().get(groupPosition).list.get(childPosition);
		// The entry text is used as a format string with the girl's name as its one argument, so a
		// text containing %s shows the name there.
		String message = String.format(data.getData(), G.girl.getName());

		Intent in = DialogActivity.getNewIntent(this);
		DialogActivity.setTitle(in, data.getTitle());
		DialogActivity.setMessage(in, message);
		DialogActivity.setImageId(in, R.drawable.image_dialog_friend);
		DialogActivity.setPositiveButtonId(in, R.string.button_back);
		DialogActivity.setNegativeButtonId(in, -1);

		DialogActivity.startDialog(in, this, 0);
		// Returning false reports the click to ExpandableListView as not handled.
		return false;
	}

	public void onClick(View v) {
		// Clicks are ignored while isForeground() is false; only the buttonBack view closes the
		// screen.
		if(isForeground() == false)return ;

		if (v.getId() == R.id.buttonBack) {
			finish();
		}
	}

}
