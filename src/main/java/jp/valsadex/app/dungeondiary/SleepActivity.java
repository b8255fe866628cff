/*
 * Screen where the player picks a debt repayment in steps of thousands, then sleeps with or
 * without paying it. The activity itself does not sleep: doSleepExit puts the choice into a result
 * Intent through createIntentFromData and finishes. The static doSleep later reads that Intent and
 * shows the pre-sleep toast, pays if flagged, sleeps, and then turns any bag or chest tickets into
 * capacity. The chosen amount is written to gold_sleep_payback on every change, so onCreate starts
 * from it next time.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;

public class SleepActivity extends AutoFinishActivity
{

	private static final String PRICE_PAYBACK = "price_payback";
	private static final String FLAG_PAYBACK = "flag_payback";

	/**
	 * Indexed by one decimal digit in updatePrice. The up/down buttons are disabled at 9 and 0, so
	 * clicks keep each digit within this array.
	 */
	private static int[] num_id = { R.drawable.image_number_0,
			R.drawable.image_number_1,
			R.drawable.image_number_2,
			R.drawable.image_number_3,
			R.drawable.image_number_4,
			R.drawable.image_number_5,
			R.drawable.image_number_6,
			R.drawable.image_number_7,
			R.drawable.image_number_8,
			R.drawable.image_number_9 };

	private int price_payback = 0;
	/**
	 * Read by updatePrice; when true, the payment button and price area are hidden and disabled.
	 */
	private boolean flag_dept_zero = false;

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		setContentView(R.layout.pay_and_sleep);
		TitleBarActivity.replaceActionBarIconDefault(this);

		// 異常時
		if (G.girl == null)
		{
			finish();
			return;
		}

		// 設定
		String fmt = getString(R.string.title_sleep_format);
		String gold = NumberFormat.getInstance().format(G.girl.getStatus().gold);
		setTitle(String.format(fmt, gold));

		// 背景
		ImageView iv = (ImageView) findViewById(R.id.imageViewPicture);
		iv.setImageResource(R.drawable.image_dialog_pub_master);

		// メッセージ
		int id_text = R.array.dialog_sleep;
		// The assignment inside the condition also sets the flag that updatePrice reads, so it has
		// to happen before updatePrice is called.
		if ((flag_dept_zero = G.girl.getSystemSetting().isDeptZero()))
		{
			id_text = R.array.dialog_sleep_after_ending;
		}
		String text = Lib.getRandomText(this, id_text);
		((TextView) findViewById(R.id.textViewMessage)).setText(text);

		// 返済
		price_payback = G.girl.getSystemSetting().gold_sleep_payback;
		updatePrice();
		
		// In auto mode it pays only when gold covers the stored amount, sleeps at once, and
		// schedules autoFinish after 3000 ms.
		if(G.autoSetting.isAutomode()){
			doSleepExit(G.girl.getStatus().gold >= price_payback);
			autoFinish(3000L);
		}
	}

	public void onClick(View v)
	{
		// Clicks are ignored while isForeground() is false.
		if(!isForeground())
			return;
		int diff = 0;
		int id = v.getId();
		if (id == R.id.buttonUp100000)
		{
			diff = 100000;
		}
		else if (id == R.id.buttonDown100000)
		{
			diff = -100000;
		}
		else if (id == R.id.buttonUp10000)
		{
			diff = 10000;
		}
		else if (id == R.id.buttonDown10000)
		{
			diff = -10000;
		}
		else if (id == R.id.buttonUp1000)
		{
			diff = 1000;
		}
		else if (id == R.id.buttonDown1000)
		{
			diff = -1000;
		}
		else if (id == R.id.buttonGoSleep)
		{
			doSleepExit(false);
		}
		else if (id == R.id.buttonGoSleepPayback)
		{
			doSleepExit(true);
		}
		else if (id == R.id.buttonBack)
		{
			finish();
		}
		// The sleep and back buttons leave diff at 0. For example, at 12000 the +1000 button gives
		// 13000, which is stored in gold_sleep_payback and redrawn.
		if (diff != 0)
		{
			price_payback += diff;
			G.girl.getSystemSetting().gold_sleep_payback = price_payback;
			updatePrice();
		}
	}

	public static int getPricePayback(Intent intent)
	{
		if (intent == null)
			return 0;
		return intent.getIntExtra(PRICE_PAYBACK, 0);
	}

	public static boolean getFlagPayback(Intent intent)
	{
		if (intent == null)
			return false;
		return intent.getBooleanExtra(FLAG_PAYBACK, false);
	}

	/**
	 * 睡眠実行.
	 * @param paid
	 */
	private void doSleepExit(boolean paid)
	{
		// The price goes into the Intent even when paid is false; doSleep only charges it when the
		// flag is set.
		setResult(Activity.RESULT_OK, createIntentFromData(paid, price_payback));
		// 画面遷移：親で実行するので単純に戻る
		finish();
	}

	/**
	 * 睡眠実行用のIntentを作成.
	 * @param paid
	 * @param price
	 */
	public static Intent createIntentFromData(boolean paid, int price)
	{
		Intent i = new Intent();
		i.putExtra(PRICE_PAYBACK, price);
		i.putExtra(FLAG_PAYBACK, paid);
		return i;
	}

	/**
	 * 睡眠実行する.
	 * @param a
	 */
	public static void doSleep(Activity a, Intent intent)
	{
		// Missing extras fall back to unpaid and 0.
		boolean paid = intent.getBooleanExtra(FLAG_PAYBACK, false);
		int price = intent.getIntExtra(PRICE_PAYBACK, 0);

		// The order is fixed: message, then payment, then sleep, then ticket handling.
		doSleepBefore(a);
		// 支払い
		if (paid)
			doPayback(a, price);
		// 睡眠
		doSleep(a);
	}

	/**
	 * 睡眠前メッセージ表示.
	 * @param a
	 */
	private static void doSleepBefore(Activity a)
	{
		// 眠る前のメッセージ
		G.girl.showToastRandomMessageWithName(a, R.array.toast_sleep_before);
	}

	/**
	 * 睡眠実行.
	 * @param a
	 */
	private static void doSleep(Activity a)
	{
		G.girl.doSleep(a);
		// 拡張
		checkTicket(a);
	}

	/**
	 * 鞄拡張（チケット使用）.
	 * @param a
	 */
	private static void checkTicket(Activity a)
	{
		// Each ticket kind is counted through getCountRemoveItemAll, and a CHEST_5 ticket counts
		// as five. For example, two CHEST_1 and one CHEST_5 give 7 chest slots.
		int num_ticket_of_bag = G.girl.getCountRemoveItemAll(ItemInfo.code.TICKET_OF_BAG_1.ordinal());
		int num_ticket_of_chest = G.girl.getCountRemoveItemAll(ItemInfo.code.TICKET_OF_CHEST_1.ordinal())
				+ G.girl.getCountRemoveItemAll(ItemInfo.code.TICKET_OF_CHEST_5.ordinal()) * 5;

		// Each call returns the slots actually added after the cap; a result of 0 selects the
		// "already at max" message.
		int touch = G.girl.getSystemSetting().addMaxItem(num_ticket_of_bag);
		int touch2 = G.girl.getSystemSetting().addMaxChest(num_ticket_of_chest);
		
		// レベルのアイコンセット
		G.levelManager.rebuildLevel(a);
		// Level icons are rebuilt and the save is made before any dialog opens.
		G.girl.save(a);

		if (num_ticket_of_bag > 0)
		{
			DialogActivity.startDialog(a,
					String.format(
							a.getString(touch == 0 ? R.string.toast_format_use_ticket_bag_max
									: R.string.toast_format_use_ticket_bag),
							touch),
							R.drawable.image_icon_quest, 0, R.string.button_back, -1);
		}
		if (num_ticket_of_chest > 0)
		{
			DialogActivity.startDialog(a,
					String.format(
							a.getString(touch2 == 0 ? R.string.toast_format_use_ticket_chest_max
									: R.string.toast_format_use_ticket_chest),
									touch2),
									R.drawable.image_icon_quest, 0, R.string.button_back, -1);
		}
	}

	/**
	 * 支払い実行.
	 * @param a
	 */
	private static void doPayback(Activity a, int price_payback)
	{
		// The full price is taken first. addGoldPayback returns any part beyond the remaining
		// debt, and that part is given back. For example, with 5000 left to repay, paying 8000
		// refunds 3000.
		G.girl.getStatus().setGoldMinus(price_payback);
		// 計算
		int touch = G.girl.getSystemSetting().addGoldPayback(a, price_payback);
		G.girl.getStatus().setGoldPlus(touch);
	}

	/**
	 * 価格設定の表示更新.
	 */
	private void updatePrice()
	{
		int price_payback = this.price_payback;
		// Splits the amount into thousands, ten-thousands and hundred-thousands digits; anything
		// below 1000 is dropped. For example, 123000 gives n1=3, n2=2, n3=1.
		int n1 = (price_payback % 10000) / 1000;
		int _n2 = price_payback - (price_payback % 10000);
		int n2 = (_n2 % 100000) / 10000;
		int _n3 = _n2 - (_n2 % 100000);
		int n3 = _n3 / 100000;

		((ImageView) findViewById(R.id.imageView1000)).setImageResource(num_id[n1]);
		((ImageView) findViewById(R.id.imageView10000)).setImageResource(num_id[n2]);
		((ImageView) findViewById(R.id.imageView100000)).setImageResource(num_id[n3]);

		findViewById(R.id.buttonUp1000).setEnabled(n1 < 9);
		findViewById(R.id.buttonDown1000).setEnabled(n1 > 0);
		findViewById(R.id.buttonUp10000).setEnabled(n2 < 9);
		findViewById(R.id.buttonDown10000).setEnabled(n2 > 0);
		findViewById(R.id.buttonUp100000).setEnabled(n3 < 9);
		findViewById(R.id.buttonDown100000).setEnabled(n3 > 0);

		// Paying is possible only for a positive amount that current gold covers.
		boolean enabled = price_payback > 0;
		enabled &= G.girl.getStatus().gold >= price_payback;
		int visible = View.VISIBLE;
		if (flag_dept_zero)
		{
			enabled = false;
			visible = View.GONE;
		}
		findViewById(R.id.buttonGoSleepPayback).setEnabled(enabled);
		findViewById(R.id.buttonGoSleepPayback).setVisibility(visible);
		findViewById(R.id.linearLayoutPrice).setVisibility(visible);
	}

}
