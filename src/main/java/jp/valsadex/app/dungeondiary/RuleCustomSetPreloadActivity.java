/*
 * Shows the rules of one saved custom set, chosen by the index the caller stores with
 * setCustomSetId, in a preview list, and reports RESULT_OK only when the user presses Load. It
 * fills the ruleArray, adapter and listItem fields from RuleActivityBase with getNewCopy results
 * of that set's rules, in the set's order.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * カスタムセットの内容を表示して読み込みを確認する
 *
 */
public class RuleCustomSetPreloadActivity extends RuleActivityBase
{
	private static final String DATA_CUSTOMSET_ID = "id";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_customset_preload);

		setResult(RESULT_CANCELED);

		if(null == G.girl)
		{
			finish();
			return;
		}

		initControl();
	}

	private void initControl()
	{
		ImageView imagePicture = (ImageView)findViewById(R.id.imageViewPicture);
		imagePicture.setImageResource(R.drawable.image_dialog_master);

		// Index into G.ruleCustomSet's list; it defaults to the first set when absent.
		int id = getIntent().getIntExtra(DATA_CUSTOMSET_ID, 0);

		String message = String.format(Lib.getRandomText(this, R.array.dialog_master_rule_customset_load_dialog_format), G.ruleCustomSet.getList().get(id).name);
		TextView textMessage = (TextView)findViewById(R.id.textViewMessage);
		textMessage.setText(message);

		RuleCustomSet ruleCustomSet = G.ruleCustomSet;
		ruleArray = new ArrayList<Rule>();

		for(Rule rule : ruleCustomSet.getList().get(id).listRule)
		{
			ruleArray.add(rule.getNewCopy());
		}

		adapter = new RuleArrayAdapter(this, R.layout.list_rule, ruleArray);

		// Check boxes and radio selection are both turned off, so the list only previews the set.
		adapter.setFlag_check_enable(false);
		adapter.setFlag_radio_enable(false);

		listItem = (ListView)findViewById(R.id.listViewItem);
		listItem.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void onClick(View v)
	{
		int id = v.getId();

		if(id == R.id.buttonLoad)
		{
			// Only Load sets RESULT_OK; Back leaves the RESULT_CANCELED set in onCreate.
			setResult(RESULT_OK);
			finish();
		}
		else if(id == R.id.buttonBack)
		{
			finish();
		}
	}

	static public void setCustomSetId(Intent intent, int custom_id)
	{
		intent.putExtra(DATA_CUSTOMSET_ID, custom_id);
	}
}
