/*
 * Shown when an advice is found: lists the rules RuleBook.getCanTeachRule returns and lets the
 * player take one. Picking a row records its position in the adapter and enables OK. OK marks that
 * rule as gotten, updates the last-advice time, resets the quest-clear count and returns
 * RESULT_OK. When nothing can be taught, the screen closes at once with result code 1.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * アドバイス発見時にアドバイスの一覧を表示して
 * その中からアドバイスを選ぶ
 *
 */
public class RuleGetListActivity extends CheckableForegroundActivity implements AdapterView.OnItemClickListener
{
	ListView listItem;
	ArrayList<Rule> ruleArray;
	RuleArrayAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_getlist);

		if(null == G.girl)
		{
			finish();
			return;
		}

		ImageView imagePicture = (ImageView)findViewById(R.id.imageViewPicture);
		imagePicture.setImageResource(R.drawable.image_dialog_master);
		TextView textMessage = (TextView)findViewById(R.id.textViewMessage);

		String text = Lib.getRandomText(this, R.array.dialog_master_rule_getlist);

		textMessage.setText(text);

		ruleArray = RuleBook.getCanTeachRule();

		adapter = new RuleArrayAdapter(this, R.layout.list_rule, ruleArray);

		// Check boxes are off; the chosen row is tracked only by its position in the adapter.
		adapter.setFlag_check_enable(false);

		listItem = (ListView)findViewById(R.id.listViewRule);
		listItem.setAdapter(adapter);

		listItem.setOnItemClickListener(this);

		// -1 means no row is chosen, so OK starts disabled.
		changeButtonEnable(-1);

		// 教えることができるアドバイスが無い場合は、処理を終了する
		if(0 == ruleArray.size())
		{
			// Result 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
			// the no-advice case apart from a cancel.
			setResult(1);
			finish();
		}
	}

	@Override	// OnItemClickListener
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
	{
		// 位置を保存する
		adapter.setSelect_id(position);

		changeButtonEnable(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * OK is enabled for any position other than -1.
	 */
	public void changeButtonEnable(int position)
	{
		boolean flag_active = false;
		if(-1 != position)
		{
			flag_active = true;
		}

		Button buttonOk = (Button)findViewById(R.id.buttonOk);
		buttonOk.setEnabled(flag_active);
	}

	/**
	 * Ignored while not in the foreground. Both OK and Back finish, and updateActivity still runs
	 * afterwards.
	 */
	public void onClick(View view)
	{
		if(!isForeground())
		{
			return;
		}

		int id = view.getId();

		if(id == R.id.buttonOk)
		{
			getNewRule();
			finish();
		}
		else if(id == R.id.buttonBack)
		{
			finish();
		}

		updateActivity();
	}

	private void getNewRule()
	{
		// The saved position indexes the adapter and gives the rule whose id goes to
		// RuleBook.setGettedRule; OK is enabled only after a row was chosen.
		RuleBook.setGettedRule(adapter.getItem(adapter.getSelect_id()).getId());

		G.girl.getSystemSetting().setTimeGetAdviceLast();
		G.girl.getSystemSetting().resetCountQuestClear();

		setResult(RESULT_OK);
	}

	private void updateActivity()
	{
		adapter.notifyDataSetChanged();

		changeButtonEnable(adapter.getSelect_id());
	}
}
