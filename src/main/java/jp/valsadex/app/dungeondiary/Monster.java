/*
 * Loads every monster definition from monster.csv into monsterList and builds fresh battle stats
 * for a chosen monster through MonsterInfo. init skips the first two CSV rows, then assigns each
 * cell of a row to the Column enum in order, taking names and magic names from string arrays
 * indexed by the monster's id. getMonsterInfo and getNewMonsterStatus index by list position,
 * which matches the id only when the CSV rows run in id order from 0. isMimic looks monsters up
 * through the shared G.monster instance rather than this object.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import au.com.bytecode.opencsv.CSVReader;

import java.util.ArrayList;
import java.util.Iterator;

public class Monster {

    static final String FILENAME = "monster.csv";
    static final int CLIENT_ID = 99;

    public static final int CHARMPET_ID = 90;

    // モンスターID
    public static final int MONSTER_ALBINO_DOG   = 53;
    public static final int MONSTER_HICKEY_SLIME = 55;  // スライム
    public static final int MONSTER_FAKE_DOOR    = 57;  // フェイクドア
    public static final int MONSTER_MIMIC_ZOMBIE = 56;  // ミミックゾンビ

    /**
     * The enum order must match the CSV column order; columns whose names end in an underscore are
     * read past but ignored by the default case, and max marks where parsing of a row stops.
     */
    enum Column {
        id, name, 
        hp, mp, sp, 
        str, def, gdr, spd, luc, 
        gold,
        item1_,item1_id,item1_per,
        item2_,item2_id,item2_per,
        magic_id, magic_type_, magic_name,
        magic_id2, magic_type2_,magic_name2,
        flag_mimic,
        flag_boss,
        max
    }; 
    Context context;
    ArrayList<MonsterInfo> monsterList = new ArrayList<>();


    /** mimic か */
    public static boolean isMimic( int id ) {
        // Bosses also count as mimics here, so either flag makes this return true.
        MonsterInfo monster = G.monster.getMonsterInfo( id );
        if ( monster.flag_mimic == true || monster.flag_boss == true ) {
            return true;
        }
        return false;
    }

    /**
     * Constructor
     */
    Monster( Context context ) {
        this.context = context;
        // All monster data is loaded during construction.
        init( context );
    }
    /**
     * モンスター情報
     * @return モンスター情報
     */
    public MonsterInfo getMonsterInfo( int index ) {
        // The index is the position in monsterList, not a value read from the id column.
        return monsterList.get(index);
    }

    /**
     * モンスターステータスの新規作成
     * @param index 種類
     * @return CharacterStatus モンスターステータス
     */
    CharacterStatus getNewMonsterStatus( int index ) {
        return monsterList.get( index ).getNewMonsterStatus();
    }
    /**
     * 初期化
     * @param context コンテキスト
     */
    public void init(Context context) {
        Iterator<?> it = CSVReader.load( context , FILENAME ).iterator();

        String[] monsters_name_array = context.getResources().getStringArray( R.array.monster_name );
        String[] monsters_magic_array = context.getResources().getStringArray( R.array.monsters_magic );
        String[] monsters_magic_array2 = context.getResources().getStringArray( R.array.monsters_magic2 );

        MonsterInfo m;
        int lineno = 0;
        while ( it.hasNext() ) {
            String[] items = (String[]) it.next();
            ++lineno;
            // Every row starts again at the id column.
            Monster.Column column = Monster.Column.id;
            //header: ヘッダはスキップ
            if ( lineno <= 2 ) {
                continue;
            }
            //record: データラインの処理
            m = new MonsterInfo();
            for ( String item : items ) {
                // Cells past flag_boss are ignored; a short row leaves the later fields at their
                // defaults.
                if ( column == Monster.Column.max ) {
                    break;
                }
                switch ( column ) {
                case id:             m.id = Lib.strToInt( item ); break;
                // The name cell's own text is unused; the name comes from the resource array by
                // the id read one column earlier, so id must stay the first column.
                case name:           m.name = monsters_name_array[ m.id  ]; break;
                case hp:             m.hp = Lib.strToInt( item ); break;
                case mp:             m.mp = Lib.strToInt( item ); break;
                case sp:             m.sp = Lib.strToInt( item ); break;
                case str:            m.str = Lib.strToInt( item ); break;
                case def:            m.def = Lib.strToInt( item ); break;
                case gdr:            m.gdr = Lib.strToInt( item ); break;
                case spd:            m.spd = Lib.strToInt( item ); break;
                case luc:            m.luc = Lib.strToInt( item ); break;
                case gold:           m.gold = Lib.strToInt( item ); break;
                case item1_id:       m.item1_id = Lib.strToInt( item ); break;
                case item1_per:      m.item1_per = Lib.strToInt( item ); break;
                case item2_id:       m.item2_id = Lib.strToInt( item ); break;
                case item2_per:      m.item2_per = Lib.strToInt( item ); break;
                // The magic cell holds an ordinal into Magic.Type.values().
                case magic_id:       m.magic_type = Magic.Type.values()[ Lib.strToInt( item ) ]; break;
                case magic_name:     m.magic_name = monsters_magic_array[ m.id ]; break;
                case magic_id2:      m.magic_type2 = Magic.Type.values()[ Lib.strToInt( item ) ]; break;
                case magic_name2:    m.magic_name2 = monsters_magic_array2[ m.id ]; break;
                case flag_mimic:     m.flag_mimic = ( Lib.strToInt( item ) == 1 ); break;
                case flag_boss:      m.flag_boss = ( Lib.strToInt( item ) == 1 ); break;
                default:             break;
                }
                // Moves to the next column for each cell read, reaching max after flag_boss.
                column = Column.values()[ column.ordinal() + 1 ];
            }
            monsterList.add( m );
        }
    }
    public static String getA1(String s) {
		return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCg"+s;
	}

}
