/*
 * Holds one monster row read from monster.csv, and getNewMonsterStatus turns it into a new
 * CharacterStatus for battle. Each stat sets both its current and maximum value, a second magic
 * type can replace the first at random, and at most one drop item is rolled, with bosses always
 * given a treasure box when that roll finds nothing.
 */
package jp.valsadex.app.dungeondiary;

class MonsterInfo {
    int id;
    String name;
    boolean flag_boss = false;
    boolean flag_mimic = false;
    int hp, mp, sp;
    int str, def, gdr, spd, luc;
    int gold;
    int item1_id;
    int item1_per;
    int item2_id;
    int item2_per;
    Magic.Type magic_type;
    String magic_name;
    Magic.Type magic_type2;
    String magic_name2;

    /**
     * モンスターステータスの新規作成
     * @return CharacterStatus モンスターステータス
     */
    CharacterStatus getNewMonsterStatus( ) {
        CharacterStatus status = new CharacterStatus();
        status.name = this.name;
        status.hp = status.max_hp = this.hp ;
        status.mp = status.max_mp = this.mp ;
        status.sp = status.max_sp = this.sp ;
        status.strength  = status.max_strength  = this.str ;
        status.defense   = status.max_defense   = this.def ;
        status.guardrate = status.max_guardrate = this.gdr ;
        status.speed     = status.max_speed     = this.spd ;
        // Luck and gold have no maximum counterpart in the status.
        status.lucky     = this.luc ;
        status.gold     = this.gold ;
        status.magic_type = this.magic_type;
        // When a second magic type exists, a random boolean decides whether it replaces the first
        // for this monster.
        if ( this.magic_type2 != Magic.Type.none ) {
            if ( Lib.getRandNextBoolean() == true ) {
                status.magic_type = this.magic_type2;
            }
        }

        // 種別
        status.flag_monster = true;
        status.flag_boss = this.flag_boss ;

        // モンスターID
        status.id_2 = this.id;
        // アイテム
        status.max_have_item = 2;
        // Item 2 is rolled only when item 1's roll fails, so a monster carries one item at most.
        if ( Lib.isSRandomPercent( this.item1_per ) == true ) {
            ItemInfo item = Item.getInstance().getItem( this.item1_id );
			status.item.add( item );
        } else if ( Lib.isSRandomPercent( this.item2_per ) == true ) {
            ItemInfo item = Item.getInstance().getItem( this.item2_id );
			status.item.add( item );
        }

        // A boss that rolled no drop still gets a treasure box.
        if ( status.flag_boss == true && status.item.size() == 0 ) {
            // ボスは必ず宝箱をもっている
            ItemInfo item = Item.getInstance().getItem( ItemInfo.code.TREASURE_BOX.ordinal() );
            status.item.add( item );
        }


        return status;
    }
}
