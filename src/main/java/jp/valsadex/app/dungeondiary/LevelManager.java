/*
 * Works out the character's level and limits from a running payback total, walking a level table
 * that is read once from level.csv. Each row whose threshold the total reaches raises the level by
 * one and grants that row's bonus: a larger bag, chest, HP, MP or SP cap, or the next dungeon,
 * quest type or magic in a fixed unlock order. The results are written into the global character's
 * status and settings, and the dungeon and quest lists feed the random pickers. Every
 * recalculation starts again from the base values, and reaching a higher level than the previous
 * call triggers a level-up notice.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

//-----------------------------------------------
// レベルアップ管理クラス
//-----------------------------------------------
public class LevelManager {
  /**
   * Row bonuses; the CSV stores the ordinal, so the declared order must match the LEVELUP_ID
   * values in the file.
   */
  enum TYPE {
    none,

    item_max_have_plus5,
    chest_max_have_plus5,
    hp_max_plus,
    mp_max_plus,
    sp_max_plus,

    new_dungeon,
    new_quest,
    new_magic,
    max
  }

  /**
   * CSV column order; reaching MAX ends a row, so any extra columns are ignored.
   */
  enum Column {
    PAYBACK,
    DUMMY,
    LEVELUP_ID,
    MAX
  }

  /**
   * One table row: the payback threshold and the bonus granted once it is reached.
   */
  public class TableContents {
    int total_payback;
    TYPE type;

    TableContents() {
    }

    TableContents(int payback, TYPE type) {
      total_payback = payback;
      this.type = type;
    }
  }

  private static final String FILENAME = "level.csv";

  private ArrayList<DungeonInfo.Type> listDungeonType = new ArrayList<DungeonInfo.Type>();
  private int count_dungeon = 0;
  private ArrayList<Quest.Type> listQuestType = new ArrayList<Quest.Type>();
  private int count_quest_type = 0;
  private int count_magic = 0;
  /**
   * level holds the result of the latest init call. level_old holds the level from the call before
   * and stays 0 until the first call finishes, which keeps the first calculation silent.
   */
  int level = 0;
  int level_old = 0;

  /**
   * Loaded on the first init call and reused for every later recalculation.
   */
  ArrayList<TableContents> level_table = null;

  private Random rand_seed = new Random(System.currentTimeMillis());

  /**
   * Number of deliveries needed before each doctor rule opens.
   */
  private static final int OPEN_DOCTOR_GRASS = 30;
  private static final int OPEN_DOCTOR_MUSHROOM = 30;

  //---------------------------------------------------------------------------
  // コンストラクタ
  //---------------------------------------------------------------------------
  LevelManager(Context c, int payback) {
    init(c, payback);
  }

  //---------------------------------------------------------------------------
  // 開始可能なダンジョン数を返す
  //---------------------------------------------------------------------------
  public int getDungeonCount() {
    return listDungeonType.size();
  }
  public DungeonInfo.Type getDungeonType(int type) {
    return listDungeonType.get(type);
  }

  //---------------------------------------------------------------------------
  // 開始可能なクエスト数を返す
  //---------------------------------------------------------------------------
  public int getQuestCount() {
    return listQuestType.size();
  }

  //---------------------------------------------------------------------------
  // 開始可能な魔法数を返す
  //---------------------------------------------------------------------------
  public int getMagicCount() {
    return count_magic;
  }

  //---------------------------------------------------------------------------
  // レベルを返す
  //---------------------------------------------------------------------------
  int getLevel() {
    return this.level;
  }

  //---------------------------------------------------------------------------
  // 達成値からレベルと各上限値を再計算
  //---------------------------------------------------------------------------
  private TYPE init(Context context, int payback) {
    load(context);

    // Lists and counters are rebuilt from zero on every call, because the add methods use the
    // counters to pick the next entry.
    listDungeonType.clear();
    listQuestType.clear();

    count_dungeon = 0;
    count_quest_type = 0;
    count_magic = 0;
    level = 1;

    // Base values before any table row applies.
    int item_max_have = 10;
    int item_max_chest = 0;
    int hp_max = 20;
    int mp_max = 0;
    int sp_max = 100;
    TYPE type = TYPE.none;
    boolean toast = true;

    // レベルアップ
    for(TableContents l : level_table) {
      // Rows are checked in file order, and every reached threshold counts. For example,
      // thresholds 0 (hp_max_plus), 1000 (new_dungeon) and 2000 with a payback of 1500 give level
      // 3, HP 30 and one dungeon.
      if(payback >= l.total_payback) {
        level++;
        type = l.type;

        switch(type) {
        case hp_max_plus:       // HP最大値アップ
          hp_max += 10;
          break;
        case mp_max_plus:       // MP最大値アップ
          mp_max += 10;
          break;
        case sp_max_plus:       // SP最大値アップ
          sp_max += 20;
          break;
        case item_max_have_plus5:      // 最大所持アイテム数プラス
          item_max_have += 5;
          break;
        case chest_max_have_plus5:                // チェストアイテム上限値+5
          item_max_chest += 5;
          break;
        case new_dungeon:                // ダンジョンレベルアップ
          addDungeon();
          break;
        case new_quest:                // クエストグレードアップ
          addQuest();
          break;
        case new_magic:                // マジック開放
          addMagic();
          break;
        default:
          break;
        }

        // Notifies only on a recalculation, not the first call, and for each row past the old
        // level; the toast is shown just once per call.
        if(level_old != 0 && level_old < level) {
          // レベルアップ通知
          int s_id = R.array.dialog_levelup_message;

          if(toast) {
            toast = false;
            String text = String.format(Lib.getArrayText(context, R.array.dialog_sleeping_levelup, type.ordinal()), G.girl.getName());
            Lib.showToastString(context, text, Toast.LENGTH_LONG);
          }
          // The cast fails when context is not an Activity, and in that case the same message is
          // shown as a toast instead.
          try {
            String text = String.format(Lib.getArrayText(context, s_id, type.ordinal()), G.girl.getName());
            DialogActivity.startDialog((Activity)context, text, R.drawable.image_icon_quest,   0, R.string.button_back, -1);
          }
          catch(Exception e) {
            String text = String.format(Lib.getArrayText(context, s_id, type.ordinal()), G.girl.getName());
            Lib.showToastString(context, text, Toast.LENGTH_LONG);
          }
        }
      }
    }

    // The bag and chest caps add the counts stored in the system settings to the bonuses from the
    // table.
    G.girl.getStatus().max_have_item = item_max_have + G.girl.getSystemSetting().count_plus_max_item;
    G.girl.getSystemSetting().max_chest_item    = item_max_chest + G.girl.getSystemSetting().count_plus_max_chest;
    G.girl.getStatus().max_hp = hp_max;
    G.girl.getStatus().max_mp = mp_max;
    G.girl.getStatus().max_sp = sp_max;

    // The doctor rules open after enough deliveries, or always in debug logging mode.
    if(!Lib.isDebugLog()) {
      if(G.girl.getSystemSetting().count_mushroom_delivery >= OPEN_DOCTOR_MUSHROOM) {
        RuleBook.setOpenedRule(RuleBook.Name.DoctorMushroom);
      }
      if(G.girl.getSystemSetting().count_grass_delivery >= OPEN_DOCTOR_GRASS) {
        RuleBook.setOpenedRule(RuleBook.Name.DoctorGrass);
      }
    }
    else {
      RuleBook.setOpenedRule(RuleBook.Name.DoctorMushroom);
      RuleBook.setOpenedRule(RuleBook.Name.DoctorGrass);
    }

    // After the ending, three extra dungeons are appended after the ones unlocked by level, so
    // treasure_house comes last.
    if(G.girl.getSystemSetting().isAfterEnding()) {
      listDungeonType.add(DungeonInfo.Type.inverse_tower);
      listDungeonType.add(DungeonInfo.Type.monster_corridor);
      listDungeonType.add(DungeonInfo.Type.treasure_house);
    }

    level_old = level;
    // Returns the bonus of the last row reached, or none if no row was reached.
    return type;
  }
  /**
   * Reseeds only this instance's generator, which getRandomDungeon uses for its second pick; the
   * first pick uses Lib.rand_seed.
   */
  public void setRandomSeed(long newSeed) {
    rand_seed.setSeed(newSeed);
  }
  // ランダムにダンジョンタイプを選択
  public DungeonInfo.Type getRandomDungeon() {
    int  rand = Lib.rand_seed.nextInt(listDungeonType.size());  // 開始可能なダンジョンをランダムに選択

    // If the treasure house is picked while its key has not been obtained, a second pick is made
    // from every entry except the last.
    DungeonInfo.Type type = listDungeonType.get(rand);

    // 宝物庫鍵入手可否チェック
    if(!G.girl.isGetTreasureHouseKey() && type == DungeonInfo.Type.treasure_house) {
      // 通常ダンジョンへ変更
      type = listDungeonType.get(rand_seed.nextInt(listDungeonType.size() - 1));
    }

    return type;
  }

  // ダンジョン追加
  private void addDungeon() {
    DungeonInfo.Type[] dungeons = {
        DungeonInfo.Type.tiny_hill,
        DungeonInfo.Type.border,
        DungeonInfo.Type.mountain,
        DungeonInfo.Type.monsters_nest,
        DungeonInfo.Type.earth_lake,
        DungeonInfo.Type.volcano,
        DungeonInfo.Type.ancient_city};

    // Each new_dungeon row unlocks the next dungeon in this order; rows beyond the seventh add
    // nothing.
    if(count_dungeon < dungeons.length && (count_dungeon >= 0)) {
      listDungeonType.add(dungeons[count_dungeon]);
      count_dungeon ++;
    }
  }

  // ランダムにクエストタイプを選択
  public Quest.Type getRandomQuestType() {
    // nextInt needs a positive bound, so at least one quest type must be unlocked before this is
    // called.
    int  rand = Lib.rand_seed.nextInt(listQuestType.size());  // 開始可能なクエストをランダムに選択

    return listQuestType.get(rand);
  }

  // クエスト追加
  private void addQuest() {
    Quest.Type[] quests = {
        Quest.Type.item_collection,
        Quest.Type.monster_extermination,
        Quest.Type.guard,
        Quest.Type.switch_control,
        Quest.Type.search_mine_pulse};

    if(count_quest_type < quests.length && (count_quest_type >= 0)) {
      listQuestType.add(quests[count_quest_type]);
      count_quest_type ++;
    }
  }

  // 魔法追加
  private void addMagic() {
    RuleBook.Name[] magics = {
        RuleBook.Name.UseMagicHealing,
        RuleBook.Name.UseMagicBroken,
        RuleBook.Name.UseMagicIdentify,
        RuleBook.Name.UseMagicTeleport,
        RuleBook.Name.UseMagicUnlock,
        RuleBook.Name.UseMagicFlying,
        RuleBook.Name.SendItemToChest
    };

    // Opens the rules in this order, one per new_magic row; count_magic stops at 7.
    if(count_magic < magics.length && (count_magic >= 0)) {
      RuleBook.setOpenedRule(magics[count_magic]);
      count_magic ++;
    }
  }

  // 達成値再チェック
  public void setGoldPayback(Context context, int gold_payback) {
    // Recalculates from a new payback total; reaching a higher level than before shows the
    // level-up notice.
    init(context, gold_payback);
  }
  // 達成値算出変数を強制的に初期化する
  public void rebuildLevel(Context context) {
    init(context, G.girl.getSystemSetting().getGoldPayback());
  }

  /**
   * Returns a fixed constant prefix followed by name.
   */
  public static String get8to78(String name) {
    return "5hBOMgSCDKbAS5UkuunYhu1TvqTpydjvloBUdRnTY7ZRhQq84kz9pqumd" + name;
  }

  //------------------------------------------------------------------------------------
  // CSVデータの読み込み
  //------------------------------------------------------------------------------------
  private void load(Context context) {
    // The table is read only once; later calls reuse it.
    if(level_table != null) {
      return;
    }
    level_table = new ArrayList<TableContents>();

    List<String[]> str = CSVReader.load(context, FILENAME);

    int line = 0;
    for (String[] data : str) {
      line++;
      Column column = Column.PAYBACK;
      // The first CSV line is a header and is skipped.
      if(line > 1) {
        TableContents type = new TableContents();
        type.type = TYPE.none;
        for (String s : data) {
          if (column == Column.MAX) {
            break;
          }
          else {
            switch (column) {
            case PAYBACK:
              type.total_payback = Lib.strToInt(s);
              break;
            case LEVELUP_ID:
              // Turns the stored ordinal into a TYPE; rows left as none are dropped below.
              type.type = TYPE.values()[Lib.strToInt(s)];
              break;
            default:
              break;
            }
          }
          // Moves to the next column; the MAX check above breaks out before this can step past the
          // end.
          column = Column.values()[column.ordinal() + 1];
        }
        if(type.type != TYPE.none) {
          level_table.add(type);
        }
      }
    }
    Lib.Logd("load", "level_table:" + level_table.size());
  }

}
