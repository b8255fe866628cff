/*
 * Holds one item's catalog data, prices, identification, equip state, color and charm settings,
 * plus two fields used only while picking a dye color. Callers get the sale price and display name
 * from identification and item type, take field-by-field copies, and assign a unique id lazily.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.graphics.Color;

class ItemInfo {
	long item_unique_id = -1;	// そのアイテムのユニークID
	/**
	 * Compared with code ordinals and with ITEM_ID_MAGICALCOLOR to recognize specific items.
	 */
	long item_id;				// アイテムの種類 = DBテーブルのID
	long item_id_db;			// クエリテーブルからテーブルの開始位置を考慮したもの
	String name;				// "薬草"とか"バステト"とか
	String undefined_name;		// 未定義name:"ハーブ"や"木彫りの猫"
	int price;					// ショップ売却、物々交換等の実際の値段
	int undefined_price;		// 未定義時の値段
	int buying_price;			// ショップ購入価格
	ItemType item_type;
	boolean flag_collection;	// これはalbum集めのアイテム
	int count_max;				// 1回の冒険で使える回数
	int str;
	int def;
	int guard_rate;				// 盾のブロック率
	int luc;
	int spd;
	int max_hp_plus;
	int max_mp_plus;
	int max_sp_plus;
	int weight;					// 重量
	int potion_plus;
	boolean flag_fly;
	boolean flag_swim;
	int icon_id;
	String help_message;
	boolean flag_curse;			// カース装備か
	int power_plus = 0;			// 装備の強さの+1～+3など
	int count = 0;				// 使用可能回数
	boolean flag_equip = false;	// 装備してるか
	boolean flag_identified = true;	// 鑑定したか 
	/**
	 * New items start white until dyed.
	 */
	int color = Color.WHITE;
	DungeonInfo.Type dungeon_type = DungeonInfo.Type.none;
	int floor = 0;
	int name_id = -1;	// 付加される"ヤマトの"とか"マーライオンの"とか、付けない場合は None -1とする
	int treasure_item_id = 0;	// 宝箱の場合は中身のアイテムを0～, 0はのぞき
	public static final	int ITEM_ID_MAGICALCOLOR = 19;
	/**
	 * MAX means no charm parameter is set; getItemName then keeps the plain name.
	 */
	CHARM_PARAM charm_param = CHARM_PARAM.MAX;	// どのステータスに影響するか
	CHARM_TYPE charm_type = CHARM_TYPE.MAX;		// magic後かどうか
	int charm_percent = 0;						// 成功させる割合
	int charm_count = 0;						// 使用可能回数
	String charm_name = "";						// charm名
	Magic.Type charm_magic_type = Magic.Type.none;		// use magic type
	int charm_status_plus = 0;
	boolean charm_flag_used = false;
	/**
	 * Set by the color select list: true when the item came from the chest, which decides which
	 * list it is removed from after dyeing.
	 */
	boolean flag_chest = false;
	int color_list_id;		// ものの色を変えるときに使用
	
    enum ItemType{
		normal,
		potion_hp,
		potion_mp,
		potion_sp,
		sword,
		tops,
		shield,
		bottoms,
		accessory,
		glasses,
		shoes,
		item_plus,
		color,
		socks,
		under_tops,
		under_bottoms,
		item_plus_g,
		hair,
		face,
		charm,
		max
	};
	/**
	 * isThisItem and getItemName compare item_id with these ordinals, so inserting a constant
	 * would shift every later id.
	 */
	enum code{
		NONE,
		NAMEKO,
		SIMEJI,
		MUSHROOM,				// kinoko
		HERB,
		TOADSTOOL,				// doku kinoko
		T_SHIRTS,
		SHORT_PANTS,			// 短パン
		OTAMA,
		TRAY,
		FAKE_GLASSES,
		PAPER_RIBBON,
		BEACH_SANDAL,
		CHECK_SKIRT,
		SPORTS_WEAR,
		POWER_CRISTAL,
		GLASS_MARBLE,
		MAGATAMA,
		COLOR_CRYSTAL,
		RAINNBOW_CRYSTAL,
		TREASURE_BOX,
		STRIPE_SHORTS,
		SPORTS_BURA,
		KNEE_SOCKS,
		CARDBOARD_BOX,
		MIMOSA,
		BAMBOO_BROOM,
		SHEET_OF_PLASTIC,
		FRUITS_KNIFE,
		BAMBOO_SWORD,
		TABLE_TENNIS_RACKET_SWORD,
		TABLE_TENNIS_RACKET_SHILED,
		SHORT_SWORD,
		LONG_SWORD,
		MORNING_STAR,
		BATTLEDORE,
		LEATHER_SHIELD,
		IRON_SHIELD,
		TORTOISE_SHELL,			// 亀の甲
		CROSS_SHIELD,
		LIFE_SIZED_POP,
		STRIPE_KNEE_SOCKS,
		SNEAKERS,
		LEATHER_SHOES,
		BOOTS,
		SLOPPY_SOCKES,
		MINI_SOCKS,
		HIGH_SOCKS,
		PLEATED_SKIRT,
		TIGHT_SKIRT,
		LONG_SKIRT,
		PUMPKIN_SKIRT,
		JERSEY_BOTTOM,
		DENIM_JEANS,
		HALF_PANTS,
		SLACKS,
		SAILOR,
		Y_SHIRTS,
		BLAZER,
		STRIPE_T,
		JERSEY_TOPS,
		SWEATER_SHIRTS,
		SCHOOL_SWIMSUIT,
		ANGEL_BRA,
		STRIPE_BRA,
		TANKTOP,
		STITCH_BRA,
		STITCH_PANTY,
		GATHER_BRA,
		GATHER_PANTY,
		PALKA,
		TUNIC,
		BIKINI_TOPS,
		BIKINI_BOTTOMS,
		WING_BOOTS,
		WING_RIBBON,
		BLOOMER,
		HEADPHONE,
		CAT_EAR,
		MAGICAL_ROD,
		CIRCLE_GLASSES,
		NEY_ROLL,
		DYEING_GLASS,
		COTTON_PANTY,
		SLIPPERS,
		POWER_CRYSTAL_G,
		COUNTRY_SHIRTS,
		LINE_SKERT,
		BABA_THIRT,
		STRIPE_BABA,
		WATERDROP_BRA,
		WATERDROP_PANTY,
		RIBBON_SALOR,
		MASK_OF_SMILE,
		TWO_TAIL,
		MASK_OF_HAPPINESS,
		MASK_OF_TRIAL,
		TWIN_TAIL,
		LONG_HAIR,
		BRAID,
		MASK_OF_PREASURE,
		NEY_ROLL_B,
		DOG_EAR,
		RABBIT_EAR,
		MASK_OF_SADNESS,
		MASK_OF_TRICK,
		CHARM,
		KEY_OF_TREASURE_HOUSE,
		TICKET_OF_BAG_1,
		TICKET_OF_CHEST_1,
		FRONT_TAIL,
		BOB_HAIR,
		CHIGNON,
		MASK_OF_SHYNESS,
		MASK_OF_ENNUI,
		MASK_OF_ASTONISHMENT,
		STAG_HORN,
		TUSK_OF_STAG_BEETLE,
		DOUGI,
		DOU_TARE,
		TARE,
		HAKAMA,
		SHORT_BAMBOO_SWORD,
		TICKET_OF_CHEST_5,	// 鍵のかかった宝箱を開けるチケット、５個入り
		MAX
	};
	enum ICON_TYPE{
		NONE,
		MUSHROOM,
		GRASS,
		TOPS,
		BOTTOMS,
		WEAPON,
		SHIELD,
		GLASSES,
		RIBBON,
		SHOES,
		BALL,
		BOX,
		BRA,
		PANTY,
		SOCKS,
		HAIR,
		FACE,
		CHARM,
		MAX
	};
	/**
	 * The ordinal picks a letter from "HMS " in the debug name, so the order must match.
	 */
	enum CHARM_PARAM{
		HP, MP, SP,
		MAX
	};
	/**
	 * The ordinal picks a letter from "IM  "; MAX (ordinal 2) gives a space.
	 */
	enum CHARM_TYPE{
		USE_ITEM, USE_MAGIC,
		MAX
	};
	/**
	 * Copies every field one by one, including item_unique_id, so the copy shares the original's
	 * unique id. A new field must be added here too, or copies lose it.
	 */
	static ItemInfo copy( ItemInfo org ){
		ItemInfo ii = new ItemInfo();
		ii.item_unique_id = org.item_unique_id;
		ii.item_id = org.item_id;
		ii.item_id_db = org.item_id_db;
		ii.name = org.name;
		ii.undefined_name = org.undefined_name;
		ii.price = org.price;
		ii.undefined_price = org.undefined_price;
		ii.buying_price = org.buying_price;
		ii.item_type = org.item_type;
		ii.flag_collection = org.flag_collection;
		ii.count_max = org.count_max;
		ii.str = org.str;
		ii.def = org.def;
		ii.guard_rate = org.guard_rate;
		ii.luc = org.luc;
		ii.spd = org.spd;
		ii.max_hp_plus = org.max_hp_plus;
		ii.max_mp_plus = org.max_mp_plus;
		ii.max_sp_plus = org.max_sp_plus;
		ii.weight = org.weight;
		ii.potion_plus = org.potion_plus;
		ii.flag_fly = org.flag_fly;
		ii.flag_swim = org.flag_swim;
		ii.icon_id = org.icon_id;
		ii.help_message = org.help_message;
		ii.flag_curse = org.flag_curse;
		ii.power_plus = org.power_plus;
		ii.count = org.count;
		ii.flag_equip = org.flag_equip;
		ii.flag_identified = org.flag_identified;
		ii.color = org.color;
		ii.dungeon_type = org.dungeon_type;
		ii.floor = org.floor;
		ii.name_id = org.name_id;
		ii.treasure_item_id = org.treasure_item_id;
		ii.charm_param = org.charm_param;
		ii.charm_type = org.charm_type;
		ii.charm_percent = org.charm_percent;
		ii.charm_count = org.charm_count;
		ii.charm_magic_type = org.charm_magic_type;
		ii.charm_status_plus = org.charm_status_plus;
		ii.charm_name = org.charm_name;
		ii.charm_flag_used = org.charm_flag_used;
		ii.flag_chest = org.flag_chest;
		ii.color_list_id = org.color_list_id;
		return ii;
	}
	int getPriceBuying(){	// ショップ購入価格
		return buying_price;
	}
	int getPriceUndefined(){	// 未定義値段
		return undefined_price;
	}
	int getPriceSell(){		// 物々交換などの実値段
		return price;
	}
	/**
	 * Unidentified items sell at their undefined price.
	 */
	int getPriceSellShop(){	// ショップ売値
		if( isIdentified() ){
			return getPriceSell();
		}
		return getPriceUndefined();
	}
	boolean isEquip(){
		return flag_equip;
	}
	boolean isIdentified(){
		return flag_identified;
	}
	boolean isCurse(){
		return flag_curse;
	}
	boolean isCollection(){
		return flag_collection;
	}
	/**
	 * Identified items get name plus a power suffix, charms with a set parameter use charm_name,
	 * and unidentified items use undefined_name with no suffix. A name_id prefix is applied in
	 * every case.
	 */
	String getItemName( Context c ){
		String itemName;
		if( flag_identified ){
			String power_string = "";
			if( isTypeEquip() ){
				// Only equipment shows power: +2 gives "+2", -1 gives "-1", and 0 adds nothing.
				if( power_plus > 0 ){
					power_string = "+" + power_plus;
				}else if( power_plus < 0 ){
					power_string = "" + power_plus;
				}
			}
			itemName = name + power_string;
			if( item_id == code.CHARM.ordinal() ){
				if( charm_param != CHARM_PARAM.MAX ){
					itemName = charm_name + power_string;
					// Debug suffix example: parameter MP, type USE_MAGIC and 5 percent give "
					// MM05".
					if( Lib.isDebugLog() ){
						itemName += " "
						+ ("HMS "
								.substring( charm_param.ordinal(), charm_param.ordinal() + 1 )
						)
						+ ("IM  "
								.substring( charm_type.ordinal(), charm_type.ordinal() + 1 )
						)
						+ String.format( "%02d", charm_percent )
						;
					}
				}
			}
		}else{
			itemName = undefined_name;
		}
		// The format takes the client name first and the item name second.
		if( name_id != -1 ){
			itemName = String.format( G.item.fomat_name , CharacterStatus.getClientName( c, name_id ), itemName );
		}
		return itemName;
	}
	boolean isTypeEquip(){
		// Switching on a null item_type throws NullPointerException, so it must be set first.
		// Potions, normal, color, the item_plus types and max are not equipment.
		switch( item_type ){
		case sword:
		case tops:
		case shield:
		case bottoms:
		case accessory:
		case glasses:
		case socks:
		case under_tops:
		case under_bottoms:
		case shoes:
		case hair:
		case face:
		case charm:
			return true;
		}
		return false;
	}
	boolean isThisItem( code itemCode ){
		return item_id == itemCode.ordinal() ? true : false;
	}
	/**
	 * Assigns an id once: it returns true when a new id was assigned and false if the item already
	 * had one.
	 */
	public boolean setItemUniqueId() {
		if( item_unique_id == -1 ){
			item_unique_id = G.girl.getSystemSetting().getNewUniqueId( G.girl );
			Lib.Logd( "setItemUniqueId", "unique id:" + item_unique_id );
			return true;
		}
		return false;
	}
	public void setCharmParameter() {
		CharmPet.setCharmParameter( this );
	}
}
