/*
 * Runs the dungeon master's talk screen, where the player can ask for rule advice, edit rules, pay
 * gold for a gacha draw or watch a reward video for a free draw. onCreate shows a loading line,
 * and init runs once LoadingDialog reports the data ready, either at once or through
 * callbackLoadFinished. Each button opens a child screen or a confirmation dialog under a request
 * code, and onActivityResult routes the reply to doGacha or to showing the reward ad. A GET reward
 * callback then runs doGachaByAds. Both gacha paths put the item in the girl's inventory or else
 * her chest, save, rebuild the levels through G.levelManager and refresh the title and buttons
 * with updateControl.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.HashMap;

public class MasterTalkActivity extends AdSupportActivity implements LoadingDialogCallback, AdManager.CallbackRewardAd {
    /**
     * Request codes tell onActivityResult which child screen or dialog returned; REQUEST_EDIT_RULE
     * and REQUEST_ADS_RESULT get no handling there beyond falling out of the switch.
     */
    private static final int REQUEST_GET_ADVICE = 0;
    private static final int REQUEST_EDIT_RULE = 1;
    private static final int REQUEST_GACHA = 2;
    private static final int REQUEST_SHOW_ADS = 3;
    private static final int REQUEST_ADS_RESULT = 4;

    /**
     * Gold taken per paid draw: 1,000,000.
     */
    private static final int PRICE_GACHA = 1000 * 1000;
    /**
     * The paid gacha button needs ten times the price, so a player with exactly 10,000,000 drops
     * to 9,000,000 after one draw and the button hides again.
     */
    private static final int PRICE_GACHA_BUTTON_ENABLE = 10 * 1000 * 1000;

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleHide(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_talk);
        // アイコンをリソースIDから設定
        TitleBarActivity.replaceActionBarIconDefault( this );
        // ガチャボタンは最初非表示
        findViewById(R.id.buttonGacha).setVisibility(View.GONE);
        // 広告ボタンは無効化
        findViewById(R.id.buttonAds).setEnabled(false);

        // 初期表示
        ImageView imageView = (ImageView) findViewById(R.id.imageViewPicture);
        imageView.setImageResource(R.drawable.image_dialog_master);
        TextView textView = (TextView) findViewById(R.id.textViewMessage);
        // Placeholder loading text, replaced by init once the data is ready.
        textView.setText( Lib.getRandomText( this, R.array.dialog_master_loading )  );

        // When the data is already loaded, init runs now; otherwise this activity is registered as
        // the callback and init runs from callbackLoadFinished instead.
        if ( LoadingDialog.isInitialized( this, this ) ) {
            init();
        }
    }

    @Override
    public void callbackLoadFinished() {
        init();
    }

    private void init() {
        // The thresholds are tested in ascending order and the last match wins, so 16 rules picks
        // lv3 (at least 15 but under 19), 23 or more picks lv5, and fewer than 11 keeps the base
        // array.
        int finish_level_id = R.array.dialog_master_question;
        if ( RuleList.ruleList.size() >= 11 ) {
            finish_level_id = R.array.dialog_master_question_lv2;
        }
        if ( RuleList.ruleList.size() >= 15 ) {
            finish_level_id = R.array.dialog_master_question_lv3;
        }
        if ( RuleList.ruleList.size() >= 19 ) {
            finish_level_id = R.array.dialog_master_question_lv4;
        }
        if ( RuleList.ruleList.size() >= 23 ) {
            finish_level_id = R.array.dialog_master_question_lv5;
        }
        TextView textView = (TextView) findViewById(R.id.textViewMessage);
        // The random line from the chosen array is used as a format string with the girl's name as
        // its argument.
        textView.setText( String.format( Lib.getRandomText( this, finish_level_id ), G.girl.getName()  )  );
        // ガチャファイナルクエスチョン
        Button button_gacha = (Button) findViewById(R.id.buttonGacha);
        button_gacha.setText( Lib.getRandomText( this, R.array.button_gacha ) );
        // 動画広告表示を準備させる
        initRewardAd( this );
        // 画面更新
        updateControl( );
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id is ignored.
        int id = v.getId();
        if        (id == R.id.buttonGetAdvice ) {
            getAdvice();
        } else if (id == R.id.buttonEditRule ) {
            editRule();
        } else if (id == R.id.buttonGacha ) {
            doGachaQuestion();
        } else if (id == R.id.buttonAds ) {
            doRewardGachaQuestion();
        } else if (id == R.id.buttonBack) {
            finish();
        }
    }

    /**
     * アドバイス
     */
    private void getAdvice() {
        // Advice needs the system setting's permission; without it the master only replies with a
        // character toast.
        if ( G.girl.getSystemSetting().isCanGetAdvice() == true ) {
            Intent intent = new Intent(this, RuleGetListActivity.class);
            startActivityForResult( intent , REQUEST_GET_ADVICE  );
        } else {
            Lib.showToastChara( this, R.drawable.image_dialog_master, R.array.dialog_master_rule_getlist_cant_teach );
       }
    }
    
    /**
     * ルール編集
     *   現在のルール一覧を見て、編集したいルールを選択する。
     */
    private void editRule() {
        Intent intent = new Intent(this, RuleChoiceActivity.class);
        startActivityForResult( intent , REQUEST_EDIT_RULE  );
    }
    
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        switch ( requestCode ) {
            case REQUEST_GET_ADVICE:
                // RESULT_OK means RuleGetListActivity handed over a rule; a result code of 1 means
                // it had nothing more to teach.
                if (resultCode == RESULT_OK) {
                    // ルールを受け取った
                    Lib.showToastChara( this, R.drawable.image_dialog_master_high, R.array.dialog_master_rule_getlist_teaching );
                    Lib.showToastString( this, R.string.toast_get_new_rule );
                } else if (  resultCode == 1 ) {
                    // これ以上教えられない
                    Lib.showToastChara( this, R.drawable.image_dialog_master, R.array.dialog_master_rule_getlist_no_more_teach );
                }
                break;
            case REQUEST_GACHA:
                if (resultCode == RESULT_OK) {
                   // doGacha checks eligibility again itself, so a confirmed dialog never draws
                   // without enough gold and a free slot.
                   doGacha();
                }
                break;
            case REQUEST_SHOW_ADS:
                if (resultCode == RESULT_OK) {
                    if (adManager != null) {
                        // 終わったらガチャを受け取るボタンは、再度許可を受けたときのみ許可
                        findViewById(R.id.buttonAds).setEnabled(false);
                        // The ads button stays disabled until callbackRewardAdReady runs
                        // updateControl and isEnableGachaByAds reports true again.
                        adManager.showRewardAd();
                    }
                }
                break;
            case REQUEST_ADS_RESULT:
                break;
        }
    }

    /**
     * 画面状態更新
     */
    private void updateControl( ) {
        // The title shows the current gold with locale digit grouping; 12345678 becomes
        // "12,345,678" in an English locale.
        setTitle(String.format( getString( R.string.title_dungeon_master_format ), NumberFormat.getInstance().format( G.girl.getStatus().gold )  ) );
        findViewById(R.id.buttonGacha).setVisibility( isEnableGacha() ? View.VISIBLE : View.GONE );
        // 広告ボタンの有効状態を更新
        findViewById(R.id.buttonAds).setEnabled( isEnableGachaByAds() );
    }

    /**
     * ガチャ可能か(クリア後 && ゴールド10000000G)
     * @return true(可)
     */
    private boolean isEnableGacha() {
        // Debug builds skip the ending requirement; both branches still need at least 10,000,000
        // gold and one free item slot.
        if ( Lib.isDebugLog( ) == true ) {
            if ( G.girl.getStatus().gold >=  PRICE_GACHA_BUTTON_ENABLE && G.girl.getCountItemSpace() >= 1 ) {
                return true;
            }
        }
        if ( G.girl.getSystemSetting().isAfterEnding() == true ) {
            if ( G.girl.getStatus().gold >=  PRICE_GACHA_BUTTON_ENABLE && G.girl.getCountItemSpace() >= 1 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * FINAL問題
     * ゴールド1000000G
     */
    private void doGachaQuestion() {
        // The confirmation text is formatted with the draw price (1,000,000, grouped by locale)
        // and the girl's name.
        String question = String.format( Lib.getRandomText(this, R.array.dialog_master_gacha ), NumberFormat.getInstance().format( PRICE_GACHA )  , G.girl.getName() );
        DialogActivity.startDialog( this, question , R.drawable.image_dialog_master_high, REQUEST_GACHA );
    }

    /**
     * ガチャ実行
     */
    private void doGacha() {
        if ( isEnableGacha() != true ) {
            // 一応チェック
            return;
        }
        // ガチャのデータ取得
        Gacha gacha = new Gacha(this);
        // In debug builds, 10,000 extra draws from the same Gacha are logged as a distribution
        // before the real draw.
        if ( Lib.isDebugLog( ) == true ) {
            testGacha( gacha );
        }
        // ガチャる
        int gacha_item_id = gacha.getGachaItemId();
        // ダンボール箱は宝箱として追加する
        int item_id = gacha_item_id;
        // A cardboard box is stored as a treasure box, but gacha_item_id keeps the drawn id so the
        // random floor can be chosen further down.
        if ( gacha_item_id == ItemInfo.code.CARDBOARD_BOX.ordinal() ) {
            item_id = ItemInfo.code.TREASURE_BOX.ordinal();
        }
        // メッセージ(メール？)
        int msgid = R.string.toast_format_get_gacha_item;

        ItemInfo item;
        // The inventory is tried first, then the chest, and the message switches to the chest
        // wording when the item lands there.
        if ( G.girl.getStatus().isItemFull() != true ) {
            item = G.girl.getStatus().addItem( item_id );
        } else if ( G.girl.getSystemSetting().isItemFull()  != true ) {
            msgid = R.string.toast_format_get_gacha_item_to_chest;
            item = G.girl.getSystemSetting().addItem( item_id );
        } else {
            item = null;
        }
        // Paid gacha items are always tagged as coming from the treasure_house dungeon, at floor 0
        // unless a cardboard box changes it.
        DungeonInfo dungeonInfo = Dungeon.getInstance(this).getDungeonInfo(DungeonInfo.Type.treasure_house);
        item.floor        = 0;
        item.dungeon_type = dungeonInfo.type;
        item.color = Lib.getRandomColor();
        if ( gacha_item_id == ItemInfo.code.CARDBOARD_BOX.ordinal() ) {
            // A cardboard box gets a floor equal to Lib.getRandNext(max_floor - 1) plus one, in
            // place of the 0 set above.
            int rand = Lib.getRandNext( dungeonInfo.max_floor - 1 ) + 1;
            item.floor = rand;
        }
        if ( item_id == ItemInfo.code.TREASURE_BOX.ordinal() ) {
            // The contents come from the treasure table for the item's dungeon and floor, so a box
            // from a cardboard box uses its random floor and a drawn treasure box uses floor 0.
            int treasure_item_id = DungeonTable.getTreasureTable( item.dungeon_type, item.floor ).getRandomId();
            item.treasure_item_id = treasure_item_id;
        }
        if ( item_id == ItemInfo.code.CHARM.ordinal() ) {
            item.setCharmParameter();
        }

        // The toast appears before the gold is deducted and the game is saved.
        Lib.showToastString( this, String.format( getString( msgid ), item.name ) , Toast.LENGTH_LONG );
        // ゴールド1000000消費
        G.girl.getStatus().setGoldMinus( PRICE_GACHA );
        // セーブ
        G.girl.save(this);
        // これからのレベルを作り直す
        G.levelManager.rebuildLevel( this );
        // 画面更新
        updateControl( );
        // まだガチャが引けるようならもっかい聞く
        if ( isEnableGacha() == true ) {
            // With 21,000,000 gold one draw leaves 20,000,000, still at least 10,000,000, so the
            // retry dialog opens under REQUEST_GACHA and a confirmation leads back into doGacha.
            DialogActivity.startDialog( this, R.array.dialog_master_gacha_retry , R.drawable.image_dialog_master_high, REQUEST_GACHA );
        }
    }

    /**
     * ガチャるテスト
     * @param gacha
     */
    private void testGacha( Gacha gacha ) {
        // Counts 10,000 draws keyed by item name, so items that share a name are counted together.
        Item item_list = Item.getInstance(this);
        HashMap<String, Integer> kaisuu = new HashMap<String, Integer>();
        // ガチャる
        for ( int i = 0; i < 10000; i++ ) {
            // とりあえず名前でカウント
            String name = item_list.getItem( gacha.getGachaItemId() ).getItemName( this );
            Integer count = kaisuu.get( name );
            int cnt = count != null ? count.intValue() : 0;
            // A name seen for the first time starts at 0 and is stored as 1.
            kaisuu.put(name, Integer.valueOf(++cnt) );
        }
        // 表示
        for ( ItemInfo item : item_list.itemlist ) {
            // Logs counts in the item list's order and skips names that were never drawn.
            String name = item.getItemName( this );
            if ( kaisuu.get( name ) != null ) {
                Lib.Logd("GACHA", String.format( "%5d : %s", kaisuu.get( name ), name ));
            }
        }
    }


    /**
     * 動画広告ガチャ実行可否
     * @return
     */
    private boolean isEnableGachaByAds() {
        // The reward gacha needs a loaded reward ad and at least one free item slot; it has no
        // gold or ending requirement.
        if (adManager == null) {
            return false;
        }
        if ( adManager.isReadyRewardAd() == false ) {
            return false;
        }
        if ( G.girl.getCountItemSpace() < 1  ) {
            return false;
        }
        return true;
    }

    /**
     * 動画広告ガチャの確認
     */
    private void doRewardGachaQuestion() {
        String question = getString( R.string.reward_dialog_msg  )  ;
        DialogActivity.startDialog( this, question , R.drawable.image_icon_quest, REQUEST_SHOW_ADS );
    }

    /**
     * 動画広告ガチャ
     */
    private void doGachaByAds() {
        // Unlike doGacha, no gold is taken and the draw uses the separate table gacha_ads.csv.
        if ( G.girl.getCountItemSpace() == 0 ) {
            return;
        }
        // ガチャのデータ取得
        Gacha gacha = new Gacha(this, "gacha_ads.csv" );
        if ( Lib.isDebugLog( ) == true ) {
            testGacha( gacha );
        }
        // ガチャった
        int new_item_id = gacha.getGachaItemId();
        // ダンボール箱は宝箱として追加する
        int item_id = new_item_id;
        if ( new_item_id == ItemInfo.code.CARDBOARD_BOX.ordinal() ) {
            item_id = ItemInfo.code.TREASURE_BOX.ordinal();
        }
        // メッセージ(メール？)
        int msgid = R.string.toast_format_get_gacha_item;

        ItemInfo item;
        if ( G.girl.getStatus().isItemFull() != true ) {
            item = G.girl.getStatus().addItem( item_id );
        } else if ( G.girl.getSystemSetting().isItemFull()  != true ) {
            msgid = R.string.toast_format_get_gacha_item_to_chest;
            item = G.girl.getSystemSetting().addItem( item_id );
        } else {
            item = null;
        }
        // ランダムなダンジョンで生成
        DungeonInfo.Type dungeon_type = DungeonInfo.Type.monsters_nest;
        // Without a level manager the item is tagged to monsters_nest; otherwise to a random
        // dungeon chosen by the level manager.
        if ( G.levelManager != null ) {
            dungeon_type = G.levelManager.getRandomDungeon();
        }
        Lib.Logd("dungeon", dungeon_type.toString());
        DungeonInfo dungeonInfo = Dungeon.getInstance(this).getDungeonInfo(dungeon_type );
        item.floor        = 0;
        item.dungeon_type = dungeonInfo.type;
        item.color        = Lib.getRandomColor();
        if ( new_item_id == ItemInfo.code.CARDBOARD_BOX.ordinal() ) {
            int rand = Lib.getRandNext( dungeonInfo.max_floor - 1 ) + 1;
            item.floor = rand;
        }
        if ( item_id == ItemInfo.code.TREASURE_BOX.ordinal()  ) {
            int treasure_item_id = DungeonTable.getTreasureTable( item.dungeon_type, item.floor ).getRandomId();
            item.treasure_item_id = treasure_item_id;
        }
        if ( item_id == ItemInfo.code.CHARM.ordinal() ) {
            item.setCharmParameter();
        }
        // イベント表示
        String message = String.format( getString( msgid ), item.name );
        // セーブ
        G.girl.save(this);
        // 広告閉じるときにtoastだとみんな気づかないのでダイアログで表示
        DialogActivity.startDialogPortraitCloseOnly( this, message , R.drawable.image_icon_quest, REQUEST_ADS_RESULT );
        // これからのレベルを作り直す
        G.levelManager.rebuildLevel( this );
        // 画面更新
        updateControl( );
    }


    @Override
    public void callbackRewardAd(AdManager.RESULT_REWARD_ADS result) {
        // Only a GET result grants the draw; every other reward result is ignored.
        if ( result == AdManager.RESULT_REWARD_ADS.GET ) {
            // ガチャ実行
            doGachaByAds();
        }
    }

    /**
     * Called when the ad's readiness changes, so updateControl can re-enable or disable the ads
     * button.
     */
    @Override
    public void callbackRewardAdReady(AdManager.RESULT_REWARD_ADS result) {
        // 画面更新(ボタン表示更新)
        updateControl();
    }
}
