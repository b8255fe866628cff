/*
 * Shows a shop dialog for one item, picked by index from either the character's bag or the chest,
 * and offers curse removal, power-up, dyeing, crystal power-up and help. Each action takes two
 * steps: a check method stores the cost in price and opens a confirmation dialog with its own
 * request code, and onActivityResult runs the matching action only on RESULT_OK. The actions spend
 * gold and use up material items, taking from the bag first and then the chest. They change the
 * shared item in place, set RESULT_OK and close. The result starts as RESULT_CANCELED, so backing
 * out reports no change.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

//******************************************
// 特殊アイテム強化ウィンドウ （呪い除去・イベントアイテム強化）
//******************************************
public class ItemSpecialActivity extends ItemActivityBase {
  /**
   * Intent extra holding the index of the item within the selected list; if it is missing (-1),
   * init closes the activity at once.
   */
  public static final String ITEM_ID = "item_id";
  /**
   * Intent extra; when true, the index refers to the chest list instead of the bag.
   */
  public static final String IS_CHEST = "is_chest";

  private final static int REQUEST_CURSE = 0;
  private final static int REQUEST_POWERUP = 1;
  private final static int REQUEST_COLOR = 2;
  private final static int REQUEST_HELP = 3;
  private final static int REQUEST_POWERUP_G = 4;

  /**
   * Gold for each power-up step; the cost grows with the item's current |power_plus| (see
   * doPowerUpCheck).
   */
  private final static int PRICE_POWERUP = 500;

  private int item_id;                      // 表示アイテムID

  private ItemInfo item = null;
  /**
   * Set by a check method before its confirmation dialog and read by the matching action on
   * RESULT_OK; reset to 0 once paid.
   */
  private int price = 0;       // 求められた値段
  /**
   * The list that item_id indexes; doDyeColorCheck compares it by identity to tell the bag from
   * the chest.
   */
  private ArrayList<ItemInfo> itemList = null;

  //------------------------------------------------------------------------------------
  // アクティビティ開始時処理
  //------------------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.item_special);

    // 戻り結果をセット
    setResult(RESULT_CANCELED);

    // Without a loaded character there is no item list to index, so the activity closes before
    // init.
    if(G.girl == null) {
      finish();
      return;
    }

    init();
  }

  private void init() {
    // 背景画像を設定
    ImageView imageView = (ImageView)findViewById(R.id.imageViewPicture);
    imageView.setImageResource(R.drawable.image_dialog_shop);

    // アクティビティアイテム属性設定
    item_id = getIntent().getIntExtra(ITEM_ID, -1);
    if(item_id == -1) {
      finish();
      return;
    }

    // 対象
    itemList = G.girl.getStatus().getItem();
    if(getIntent().getBooleanExtra(IS_CHEST, false))
      itemList = G.girl.getSystemSetting().getItem();

    // 属性設定
    item = itemList.get(item_id);

    // メッセージ表示
    String s = String.format(Lib.getRandomText(this, R.array.dialog_special_format), item.getItemName(this));
    TextView textView = (TextView)findViewById(R.id.textViewMessage);
    textView.setText(s);

    // ボタン有効化を変更
    changeButtonEnable(item_id);
  }

  //------------------------------------------------------------------------------------
  // アクティビティ再開処理
  //------------------------------------------------------------------------------------
  @Override
  protected void onResume() {
    super.onResume();
  }

  //------------------------------------------------------------------------------------
  // アクティビティ一時停止処理
  //------------------------------------------------------------------------------------
  @Override
  protected void onPause() {
    super.onPause();
  }

  //------------------------------------------------------------------------------------
  // アクティビティ終了処理
  //------------------------------------------------------------------------------------
  @Override
  protected void onDestroy() {
    super.onDestroy();

    item = null;
  }

  //------------------------------------------------------------------------------------
  // イベント処理：ボタンクリック
  //------------------------------------------------------------------------------------
  public void onClick(View v) {
    int id = v.getId();
    if(id == R.id.buttonPowerUpG) {           // 大ダンジョンアイテム強化
      doPowerUpCheckG();
    } else if(id == R.id.buttonPowerUp) {     // 強化
      doPowerUpCheck();
    } else if(id == R.id.buttonCurse) {       // 呪い除去
      doSolutionCurseCheck();
    } else if(id == R.id.buttonColor) {       // 染め直し
      doDyeColorCheck();
    } else if(id == R.id.buttonHelp) {        // アイテム説明
      doItemHelp();
    } else if(id == R.id.buttonBack) {        // 戻る
      finish();
    }
  }

  //---------------------------------------------------------------------------
  // ボタンのenableを変更
  //---------------------------------------------------------------------------
  @Override
  public void changeButtonEnable(int id) {
    Button button;
    boolean b;
    int i;

    // 呪い除去
    b = item.isIdentified() && item.isCurse();
    // Curse removal is offered only for identified items that are cursed.
    button = (Button)findViewById(R.id.buttonCurse);
    button.setEnabled(b);

    // 強化
    b = (item.isIdentified() && item.isTypeEquip() &&
        (Item.getCountTypeItemAll(ItemInfo.ItemType.item_plus) > Math.abs(item.power_plus)));
    // Enabled only when the item is identified equipment and getCountTypeItemAll reports more
    // item_plus items than |power_plus|, which means at least the count doPowerUp uses up; for
    // power_plus 2 that needs 3 or more.
    button = (Button)findViewById(R.id.buttonPowerUp);
    button.setEnabled(b);

    // 染め直し
    b = (item.isIdentified() && item.isTypeEquip() &&
        (Item.getCountTypeItemAll(ItemInfo.ItemType.color) > 0));
    button = (Button)findViewById(R.id.buttonColor);
    button.setEnabled(b);

    // 大ダンジョンアイテム強化
    b = (item.isIdentified() && item.isTypeEquip() && isHavePowerCrystalG(false));
    // The crystal button is hidden, not just disabled, when no identified crystal is held;
    // isHavePowerCrystalG(false) only checks and removes nothing.
    i = (b) ? View.VISIBLE : View.GONE;
    button = (Button)findViewById(R.id.buttonPowerUpG);
    button.setEnabled(b);
    button.setVisibility(i);
  }

  //---------------------------------------------------------------------------
  // アイテムヘルプ処理
  //---------------------------------------------------------------------------
  private void doItemHelp() {
    doItemHelp(this, item);
  }
  /**
   * Static so other activities can reuse it; unidentified items get the generic text s2 instead of
   * help_message, and onActivityResult ignores the REQUEST_HELP result.
   */
  public static void doItemHelp(Activity activity, ItemInfo item) {
    String s2;
    s2 = String.format(Lib.getRandomText(activity, R.array.dialog_item_undefined_description_format),
        item.getItemName(activity));

    String s1;
    s1 = (item.isIdentified()) ?
        String.format(Lib.getRandomText(activity, R.array.dialog_item_description_format), item.getItemName(activity), item.help_message) : s2;

    DialogActivity.startDialog(activity, s1, R.drawable.image_dialog_shop,  REQUEST_HELP, -1, -1, false, true);
  }

  //---------------------------------------------------------------------------
  // 強化処理
  //---------------------------------------------------------------------------
  private void doPowerUpCheck() {
    // Example: power_plus 2 (or -2) gives count 3 and price 3 × 500 = 1500; power_plus 0 gives
    // count 1 and price 500.
    final int count = Math.abs(item.power_plus)+1;

    price = (count * PRICE_POWERUP);
    String text = String.format(Lib.getRandomText(this, R.array.dialog_powerup_format), item.getItemName(this), count, price);
    DialogActivity.startDialog(this, text, R.drawable.image_dialog_shop, REQUEST_POWERUP);
  }

  private void doPowerUp() {
    // Returns without any change when the gold check fails; gold is taken only after the materials
    // are removed.
    if(!G.girl.isCheckMoney(this, price, R.array.toast_not_enough_money, R.drawable.image_dialog_shop)) {
      return;
    }

    // count is read before the increment so it matches the number quoted in the confirmation
    // dialog.
    int count = Math.abs(item.power_plus)+1;
    item.power_plus ++;

    // Walks the bag from the end so that removing at i does not shift the indices still to be
    // visited; stops as soon as count reaches 0.
    for(int i=G.girl.getItemCount() -1; i >= 0; i--) {
      ItemInfo it = G.girl.getStatus().getItem().get(i);
      // 強化用アイテムを消費
      if(it.isIdentified() && it.item_type == ItemInfo.ItemType.item_plus) {
        G.girl.getStatus().getItem().remove(i);
        if(--count == 0)
          break;
      }
    }
    // Any items still owed are taken from the chest in the same way.
    if(count > 0) {
      for(int i=G.girl.getSystemSetting().getItem().size() -1; i >= 0; i--) {
        ItemInfo it = G.girl.getSystemSetting().getItem().get(i);
        // 強化用アイテムを消費
        if(it.isIdentified() && it.item_type == ItemInfo.ItemType.item_plus) {
          G.girl.getSystemSetting().getItem().remove(i);
          if(--count == 0)
            break;
        }
      }
    }

    G.girl.getStatus().setGoldMinus(price);
    price = 0;

    Lib.showToastChara(this, R.drawable.image_dialog_shop, R.array.toast_sell_result, Toast.LENGTH_SHORT);

    setResult(RESULT_OK);
    finish();
  }

  //---------------------------------------------------------------------------
  // 呪いの装備解除処理
  //---------------------------------------------------------------------------
  private void doSolutionCurseCheck() {
    // The cost is the item's buying price, doubled when the item is equipped; for example, 300
    // becomes 600, and the extra text is added to the message.
    price = item.getPriceBuying();
    String plus = "";
    if(item.isEquip()) {
      price *= 2;
      plus = Lib.getRandomText(this, R.array.dialog_curse_plus_format);
    }

    String s = String.format(Lib.getRandomText(this, R.array.dialog_curse_format), item.getItemName(this), price, plus);
    DialogActivity.startDialog(this,
        s,
        R.drawable.image_dialog_shop, REQUEST_CURSE
        );
  }

  private void doSolutionCurse() {
    if(!G.girl.isCheckMoney(this, price, R.array.toast_not_enough_money, R.drawable.image_dialog_shop)) {
      return;
    }
    item.flag_curse = false;
    G.girl.getStatus().setGoldMinus(price);
    price = 0;

    // When the item is equipped, it is removed from itemList after the curse flag is cleared and
    // the gold is paid.
    if(item.isEquip()) {
      itemList.remove(item_id);
    }

    setResult(RESULT_OK);

    Lib.showToastChara(this, R.drawable.image_dialog_shop, R.array.toast_sell_result, Toast.LENGTH_SHORT);
    finish();
  }

  //---------------------------------------------------------------------------
  // 染め直し処理
  //---------------------------------------------------------------------------
  private void doDyeColorCheck() {
    Intent intent = new Intent(this, ItemColorSelectActivity.class);
    intent.putExtra(ItemColorSelectActivity.ITEM_ID, item_id);
    // Identity comparison: the chest flag is passed on only when init picked the chest list, so
    // the colour screen uses item_id on the same list.
    if(itemList == G.girl.getSystemSetting().getItem()) {
      intent.putExtra(ItemColorSelectActivity.IS_CHEST, true);
    }
    startActivityForResult(intent, REQUEST_COLOR);
  }

  //---------------------------------------------------------------------------
  // アクティビティ（ダイアログ）復帰時処理
  //---------------------------------------------------------------------------
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The global character state may be gone when this activity returns, so it closes instead of
    // acting on it.
    if(G.girl == null) {
      finish();
      return;
    }

    switch(requestCode) {
    case REQUEST_CURSE:
      if(resultCode == RESULT_OK) {
        doSolutionCurse();
      }
      break;
    case REQUEST_POWERUP:
      if(resultCode == RESULT_OK) {
        doPowerUp();
      }
      break;
    case REQUEST_COLOR:
      // 染め直し終了
      if(resultCode == RESULT_OK) {
        // The colour screen does the dyeing itself; this activity only passes the OK result up and
        // closes.
        setResult(RESULT_OK);
        finish();
      }
      break;
    case REQUEST_HELP:
      break;
    case REQUEST_POWERUP_G:
      if(resultCode == RESULT_OK) {
        // 大クリスタル強化を実行
        doPowerUpG();
      }
      break;
    }
  }

  //---------------------------------------------------------------------------
  // 大クリスタルを所有しているかチェック
  //---------------------------------------------------------------------------
  private boolean isHavePowerCrystalG(boolean bRemove) {

    // Checks the bag first, then the chest. Only the first identified match is removed, and the
    // method returns right away, so the for-each loop never goes on after the list has changed.
    int i=0;
    for(ItemInfo it : G.girl.getStatus().getItem()) {
      if(it.isThisItem(ItemInfo.code.POWER_CRYSTAL_G) && it.isIdentified()) {
        if(bRemove) {
          G.girl.getStatus().getItem().remove(i);
        }
        return true;
      }
      i++;
    }
    i=0;
    for(ItemInfo it : G.girl.getSystemSetting().getItem()) {
      if(it.isThisItem(ItemInfo.code.POWER_CRYSTAL_G) && it.isIdentified()) {
        if(bRemove) {
          G.girl.getSystemSetting().getItem().remove(i);
        }
        return true;
      }
      i++;
    }
    return false;
  }

  //---------------------------------------------------------------------------
  // 大クリスタル強化問合せ
  //---------------------------------------------------------------------------
  private void doPowerUpCheckG() {
    // The crystal name comes from the item master, looked up by the code's ordinal; this path
    // costs no gold.
    String s = String.format(
        Lib.getRandomText(this, R.array.dialog_powerup_format_g), G.item.getItem(ItemInfo.code.POWER_CRYSTAL_G.ordinal()).name, G.girl.getName(), item.getItemName(this));
        DialogActivity.startDialog(this,
            s,
            R.drawable.image_dialog_shop, REQUEST_POWERUP_G);
  }

  //---------------------------------------------------------------------------
  // 大クリスタル強化処理
  //---------------------------------------------------------------------------
  private void doPowerUpG() {

    // アイテムの+値アップ
    item.power_plus ++;

    // 所持しているPowerCrystalGの１つを削除
    isHavePowerCrystalG(true);

    // By this point the +1 has been applied and one crystal removed; the result of
    // isHavePowerCrystalG(true) is not checked, since the button is shown only when a crystal was
    // found.
    Lib.showToastChara(this, R.drawable.image_dialog_shop, R.array.toast_sell_result, Toast.LENGTH_SHORT);

    setResult(RESULT_OK);
    finish();
  }
}
