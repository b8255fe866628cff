/*
 * Loads the item master table from a CSV asset and localized string arrays into a singleton list
 * of ItemInfo, then serves lookups, inventory counts, item use, sorting and debug integrity
 * checks. getInstance(Context) must run first: it builds the singleton and calls init, and
 * getInstance() only returns what that call stored. Master rows are numbered by position, so an
 * entry's item_id equals its list index and its index into the string arrays. The static helpers
 * work on G.girl's status item list (the bag) and system setting item list, and write messages
 * through G.log. Sorting orders items by a computed sort index, then item_id, then power_plus
 * descending, then color.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class Item {

	public static final int PARTS_COUNT_ITEM = 32;

	static final String FILENAME_ITEM = "item.csv";

	//属性ごとのソート順テーブル
	private static ItemInfo.ItemType[] table_sort_index = new ItemInfo.ItemType[]{
		ItemInfo.ItemType.sword		, ItemInfo.ItemType.shield		, ItemInfo.ItemType.hair		, ItemInfo.ItemType.face		, ItemInfo.ItemType.tops,		ItemInfo.ItemType.bottoms,
		ItemInfo.ItemType.socks		, ItemInfo.ItemType.shoes		, ItemInfo.ItemType.under_tops	, ItemInfo.ItemType.under_bottoms, ItemInfo.ItemType.accessory, ItemInfo.ItemType.glasses,
		ItemInfo.ItemType.potion_hp	, ItemInfo.ItemType.potion_mp	, ItemInfo.ItemType.potion_sp	, ItemInfo.ItemType.normal		, ItemInfo.ItemType.color,		ItemInfo.ItemType.item_plus,		ItemInfo.ItemType.item_plus_g,		ItemInfo.ItemType.charm};
	/**
	 * Position in this table gives the sort rank for unidentified items, matched by comparing
	 * icon_id with the enum ordinal; identified items are ranked by item_type through
	 * table_sort_index instead.
	 */
	private static ItemInfo.ICON_TYPE[] table_sort_index_icon = new ItemInfo.ICON_TYPE[]{
			ItemInfo.ICON_TYPE.WEAPON,
			ItemInfo.ICON_TYPE.SHIELD,
			ItemInfo.ICON_TYPE.HAIR,
			ItemInfo.ICON_TYPE.FACE,
			ItemInfo.ICON_TYPE.TOPS,
			ItemInfo.ICON_TYPE.BOTTOMS,
			ItemInfo.ICON_TYPE.SOCKS,
			ItemInfo.ICON_TYPE.SHOES,
			ItemInfo.ICON_TYPE.BRA,
			ItemInfo.ICON_TYPE.PANTY,
			ItemInfo.ICON_TYPE.RIBBON,
			ItemInfo.ICON_TYPE.GLASSES,
			ItemInfo.ICON_TYPE.MUSHROOM,
			ItemInfo.ICON_TYPE.GRASS,
			ItemInfo.ICON_TYPE.BALL,
			ItemInfo.ICON_TYPE.BOX,
			ItemInfo.ICON_TYPE.CHARM};

	/**
	 * Ranges produced by sortIndex: identified equipped 0-19, unidentified equipped 1000-1016, and
	 * the same plus 2000 when not equipped, so every unequipped item sorts after every equipped
	 * one.
	 */
	private static int SORT_INDEX_OFFSET_UNIDENTIFIED = 1000;
	private static int SORT_INDEX_OFFSET_NOEQUIP = 1000 + 1000;
	private static final int DUMMY_INDEX = 9999;
	/**
	 * Always the application context; it is replaced on each getInstance(Context) call.
	 */
	Context context;

	/**
	 * Master entries in CSV row order; list index equals item_id, which getItem relies on.
	 */
	ArrayList<ItemInfo> itemlist = new ArrayList<ItemInfo>();
	String fomat_name;
	
	/**
	 * Stays null until the first getInstance(Context), and again after removeInstance.
	 */
	private static Item instance = null;
	
	/**
	 * Returns null if getInstance(Context) has not yet been called or removeInstance cleared it.
	 */
	public static Item getInstance() {//このメソッドを呼び出すときは、すでにgetInstance(Context)でコンテキストが設定されているはず
		return instance;
	}

	/**
	 * Only the first call builds and loads the table; a failure in init is just printed, so the
	 * singleton is kept with whatever rows were added before the failure, possibly none.
	 */
	public static Item getInstance(Context context) {
		if(instance == null) {
			instance = new Item(context);
			try {
				instance.init(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		instance.context = context.getApplicationContext();
		return instance;
	}
	
	/**
	 * The next getInstance(Context) then creates a new instance and rereads the CSV.
	 */
	public static void removeInstance() {
		instance = null;
	}

	Item(Context context) {
		this.context = context.getApplicationContext();
		this.fomat_name = context.getResources().getString(R.string.item_pesronname_format);
	}
	
	public Context getContext() {
		return context;
	}

	/**
	 * Declaration order must match the CSV column order, since init advances one constant per
	 * cell; max is the end sentinel. Cells for item_id, name, undefined_name and help_message are
	 * not parsed, and item_type_name and icon_type_dummy are skipped by the default case.
	 */
	enum Column {
        item_id,
        name,
        item_id_db,
        undefined_name,
        price,
        undefined_price,
        buying_price,
        item_type,
        item_type_name,
        flag_collection,
        str,
        def,
        guard_rate,
        spd,
        luc,
        max_hp_plus,
        max_mp_plus,
        max_sp_plus,
        flag_swim,
        flag_fly,
        weight,
        potion_plus,
        icon_id,
        icon_type_dummy,
        help_message,
        max;
    }
	
	/**
	 * Skips the header row, fills one ItemInfo per data row and appends it to itemlist.
	 */
	public void init(Context context) throws Exception
	{
		Iterator<String[]> it = CSVReader.load(context, Item.FILENAME_ITEM).iterator();
		
		// system_item_num counts data rows and becomes item_id; read_item_num counts every row
		// including the header.
		int system_item_num = 0;
		int read_item_num = 0;
		
		// These arrays are indexed by item_id, so each needs at least as many entries as data rows
		// or an ArrayIndexOutOfBoundsException leaves init.
		String str_name[] = context.getResources().getStringArray(R.array.item_name);
		String str_undefined_name[] = context.getResources().getStringArray(R.array.item_unidentified_name);
		String help_message[] = context.getResources().getStringArray(R.array.item_description);

		Column column = Column.item_id;

        while(it.hasNext()){
			String line[] = it.next();

        	read_item_num++;

			//1行目はヘッダ
			if(read_item_num>1){
	        	ItemInfo set_item_info = new ItemInfo();

				column = Column.item_id;

				// item_id is the first column, so it is set before name, undefined_name and
				// help_message use it as an index.
				for(int i=0;i<line.length;i++){
					switch(column){
					case item_id:
						set_item_info.item_id = system_item_num;
						break;
					case item_id_db:
						set_item_info.item_id_db = Lib.strToInt(line[i]);
						break;
					case name:
						set_item_info.name = str_name[(int)set_item_info.item_id];
						break;
					case undefined_name:
						set_item_info.undefined_name = str_undefined_name[(int)set_item_info.item_id];
						break;
					case price:
						set_item_info.price = Lib.strToInt(line[i]);
						break;
					case undefined_price:
						set_item_info.undefined_price = Lib.strToInt(line[i]);
						break;
					case buying_price:
						set_item_info.buying_price = Lib.strToInt(line[i]);
						break;
					case item_type:
						// The cell is used as an enum ordinal; a value outside ItemType's range
						// throws.
						set_item_info.item_type = ItemInfo.ItemType.values()[Lib.strToInt(line[i])];
						break;
					case flag_collection:
						set_item_info.flag_collection = (Lib.strToInt(line[i]) != 0);
						break;
					case str:
						set_item_info.str = Lib.strToInt(line[i]);
						break;
					case def:
						set_item_info.def = Lib.strToInt(line[i]);
						break;
					case guard_rate:
						set_item_info.guard_rate = Lib.strToInt(line[i]);
						break;
					case spd:
						set_item_info.spd = Lib.strToInt(line[i]);
						break;
					case luc:
						set_item_info.luc = Lib.strToInt(line[i]);
						break;
					case max_hp_plus:
						set_item_info.max_hp_plus = Lib.strToInt(line[i]);
						break;
					case max_mp_plus:
						set_item_info.max_mp_plus = Lib.strToInt(line[i]);
						break;
					case max_sp_plus:
						set_item_info.max_sp_plus = Lib.strToInt(line[i]);
						break;
					case flag_swim:
						set_item_info.flag_swim = (Lib.strToInt(line[i]) != 0);
						break;
					case flag_fly:
						set_item_info.flag_fly = (Lib.strToInt(line[i]) != 0);
						break;
					case weight:
						set_item_info.weight = Lib.strToInt(line[i]);
						break;
					case potion_plus:
						set_item_info.potion_plus = Lib.strToInt(line[i]);
						break;
					case icon_id:
						set_item_info.icon_id = Lib.strToInt(line[i]);
						break;
					case help_message:
						set_item_info.help_message = help_message[(int)set_item_info.item_id];
						break;
					default:
						break;
					}

					// A row of exactly 25 cells ends with column at max after help_message; longer
					// rows stop here when max is reached, and a row of 24 cells ends at
					// help_message and triggers the warning below.
					if(column==Column.max)break;
					column = Column.values()[column.ordinal()+1];
				}

				if(column!=Column.max){
					Lib.Logd("Item.init", " !!!!!!!!!!!!!!!!!!!!!!  exception:" + system_item_num);
				}

				// A short row is still added, so item_id stays equal to the list position.
				system_item_num++;
				this.itemlist.add(set_item_info);
			}
		}
		
		// An empty file or one holding only the header throws, which getInstance(Context) catches
		// and prints.
		if(read_item_num<=1)
			throw new IOException();//読めなかった場合

	}
	/**
	 * Returns null rather than an empty list when no master entry has the type.
	 */
	public ArrayList<Long> getListByItemType(ItemInfo.ItemType type){
    	ArrayList<Long> bonus_list = null;
        for(ItemInfo i_info:itemlist){
            if(i_info.item_type == type){
                if(bonus_list == null){
                	bonus_list = new ArrayList<Long>();
                }
                bonus_list.add(i_info.item_id);
            }
        }
		return bonus_list;
	}
    /**
     * Same null-when-empty contract as getListByItemType, filtering by isCollection instead.
     */
    public ArrayList<Long> getListForCollection(){
		ArrayList<Long> bonus_list = null;
		for(ItemInfo i_info:itemlist){
            if(i_info.isCollection()){
            	if(bonus_list == null){
            		bonus_list = new ArrayList<Long>();
            	}
            	bonus_list.add(i_info.item_id);
            }
        }
		return bonus_list;
	}


    /**
     * code is the item_id; an id outside the list throws IndexOutOfBoundsException.
     */
    public ItemInfo getItem(int code)
    {
        return itemlist.get(code);
    }

    /**
     * Returns a copy from ItemInfo.copy, so per-item fields can be set on it apart from the master
     * entry.
     */
    public ItemInfo getNewItem(int code)
    {
        return ItemInfo.copy(getItem(code));
    }

    /**
     * Unidentified items are skipped even when their item_type matches.
     */
    public static int getCountTypeItem(ArrayList<ItemInfo> item,ItemInfo.ItemType type){
    	int count = 0;
    	for(ItemInfo set_item_info:item){
    		if(!set_item_info.isIdentified())continue;
    		if(set_item_info.item_type == type){
    			count++;
    		}
    	}
    	return count;
    }

    /**
     * Sum of identified matches in the bag and in the system setting list.
     */
    public static int getCountTypeItemAll(ItemInfo.ItemType type){
    	int count = 0;
		count += getCountTypeItem(G.girl.getStatus().getItem(),type);
		count += getCountTypeItem(G.girl.getSystemSetting().getItem(),type);
    	return count;
    }

    /**
     * Consumes the first identified item of the type, applies its effect and logs it; returns
     * false when none is found. Example: potion_plus 5 with lucky 2 gives 7, and an SP potion adds
     * 7 * 10 = 70.
     */
    public static boolean useItem(ArrayList<ItemInfo> item,ItemInfo.ItemType type){
		int lucky = 0;
        // The luck roll and the 0-2 bonus draw happen before the search, so they are taken even
        // when no item is used.
        if(Lib.isSRandomPercent(G.girl.getStatus().getLucky())){
        	lucky = Lib.rand_seed.nextInt(3);
        }

		for(ItemInfo set_item_info:item){
			if(!set_item_info.isIdentified())continue;
            if(set_item_info.item_type == type){
            	int plus_value = set_item_info.potion_plus + lucky;
    			//使用成功ログ追加
            	G.log.setNextLogColor(Log.COLOR.INFO);
    			G.log.AddLogFormatStrStr(R.string.log_format_use_item,G.girl.getName(),set_item_info.name);
                // Removing inside the for-each is only workable because the method returns before
                // the loop advances.
                item.remove(set_item_info);

                // Types other than the three potions change no stat and log with this fallback
                // format.
                int log_format_id = R.string.log_format_use_unknown;
                switch(type){
                case potion_hp:
                	G.girl.getStatus().setHpPlus(plus_value);
                	log_format_id = R.string.log_format_use_potion_hp;
                	break;
                case potion_mp:
                	G.girl.getStatus().setMpPlus(plus_value);
                	log_format_id = R.string.log_format_use_potion_mp;
                	break;
                case potion_sp:
                	G.girl.getStatus().setSpPlus(plus_value * 10);
                	log_format_id = R.string.log_format_use_potion_sp;
                	break;
                default:break;
                }

                G.log.setNextLogColor(Log.COLOR.INFO);
                G.log.AddLogFormatStrInt(log_format_id, G.girl.getName(), plus_value);
                // The toadstool is recognized by item_id matching the code enum ordinal; it also
                // poisons and sets the poison count from Magic.
                if (set_item_info.item_id == ItemInfo.code.TOADSTOOL.ordinal()) {
                    G.girl.getStatus().setPoison(true);
                    //毒作用カウント
                    G.girl.getStatus().abnormal_count = Magic.getMagicCount(Magic.Type.poison);
                    //毒成功ログ追加
                    G.log.AddLogFormatStr(Magic.getMagicFormatId(Magic.Type.poison), G.girl.getName());
                }
                return true;//ひとつだけ使ってreturn
            }
		}
    	return false;//アイテムがなければ使用できない
    }

    /**
     * Only an identified treasure box counts.
     */
    public boolean isHaveTreasure(ArrayList<ItemInfo> item){
		for(ItemInfo set_item_info:item){
			if(!set_item_info.isIdentified())continue;
	        if(set_item_info.item_id == ItemInfo.code.TREASURE_BOX.ordinal()){
	            return true;
			}
        }
        return false;
    }
    
    /**
     * Example: an identified unequipped shield is second in table_sort_index, giving 1 + 2000 =
     * 2001; an unidentified equipped item with a GLASSES icon gives 1000 + 11 = 1011.
     */
    public static int sortIndex(ItemInfo a) {
		int index = 0;
		if(a.isIdentified()) {
			for(ItemInfo.ItemType index_type:table_sort_index) {
				if(a.item_type == index_type) {
					if(a.isEquip()) {
						//何もしない
					}else {
						//未装備は後ろにとばす
						index += SORT_INDEX_OFFSET_NOEQUIP;
					}
					return index;
				}
				index++;
			}
		}else {
			index = SORT_INDEX_OFFSET_UNIDENTIFIED;
			for(ItemInfo.ICON_TYPE icon_type:table_sort_index_icon) {
				if(a.icon_id == icon_type.ordinal()) {
					if(a.isEquip()) {
						//何もしない
					}else {
						//未装備は後ろにとばす
						index += SORT_INDEX_OFFSET_NOEQUIP;
					}
					return index;
				}
				index++;
			}
		}
		// Items whose type or icon is in neither table get 9999 and sort after everything else.
		return DUMMY_INDEX;
    }

    //アイテムをソートする
	static public void sort(ArrayList<ItemInfo> array) {
		//属性でソートする
		Collections.sort(array, new Comparator<ItemInfo>() {
		    // Ties on sort index fall back to item_id ascending, then power_plus descending, then
		    // color ascending; 0 only when all four match.
		    @Override
		    public int compare(final ItemInfo a, final ItemInfo b) {
		    	int sortIndexA = sortIndex(a);
		    	int sortIndexB = sortIndex(b);
		    	if(sortIndexA == sortIndexB) {
		    		if(a.item_id == b.item_id) {
		    			if(a.power_plus == b.power_plus) {
			    			if(a.color == b.color) {
			    				return 0;
			    			}else if(a.color < b.color) {
			    				return -1;
			    			}else {
			    				return 1;
			    			}
		    			}else if(a.power_plus > b.power_plus) {
		    				return -1;
		    			}else {
		    				//a.power_plus < b.power_plus
		    				return 1;
		    			}
		    		}else if(a.item_id < b.item_id) {
		    			return -1;
		    		}else {
		    			//a.item_id > b.item_id
		    			return 1;
		    		}
			    }else if(sortIndexA < sortIndexB) {
			    	return -1;
			    }else{
			    	// sortIndexA > sortIndexB
			    	return 1;
			    }
		    }
		});
	}

    /**
     * Unequipped items all share DUMMY_INDEX, so they compare equal to each other.
     */
    public static int sortIndexEquipItemOnly(ItemInfo a) {
    	if(!a.isEquip()) {
			return DUMMY_INDEX;
    	}
    	return sortIndex(a);
    }

    //装備中のアイテムだけをソートする
	static public void sortEquipItemOnly() {
		//属性でソートする
		Collections.sort(G.girl.getStatus().getItem(), new Comparator<ItemInfo>() {
		    // Equipped items go first in full order; two DUMMY_INDEX items return 0, and because
		    // Collections.sort is stable, unequipped items keep their existing relative order at
		    // the end.
		    @Override
		    public int compare(final ItemInfo a, final ItemInfo b) {
		    	int sortIndexA = sortIndexEquipItemOnly(a);
		    	int sortIndexB = sortIndexEquipItemOnly(b);
		    	if(sortIndexA == sortIndexB) {
		    		if(sortIndexA == DUMMY_INDEX) {
		    			return 0;
		    		}
		    		if(a.item_id == b.item_id) {
		    			if(a.power_plus == b.power_plus) {
			    			if(a.color == b.color) {
			    				return 0;
			    			}else if(a.color < b.color) {
			    				return -1;
			    			}else {
			    				return 1;
			    			}
		    			}else if(a.power_plus > b.power_plus) {
		    				return -1;
		    			}else {
		    				//a.power_plus < b.power_plus
		    				return 1;
		    			}
		    		}else if(a.item_id < b.item_id) {
		    			return -1;
		    		}else {
		    			//a.item_id > b.item_id
		    			return 1;
		    		}
			    }else if(sortIndexA < sortIndexB) {
			    	return -1;
			    }else{
			    	// sortIndexA > sortIndexB
			    	return 1;
			    }
		    }
		});
	}

	/**
	 * The bag is searched before the system setting list; returns null if neither holds the id.
	 */
	public static ItemInfo getItemInfoByUniqueId(long unique_id) {
		for (ItemInfo set_item_info : G.girl.getStatus().getItem()) {
			if (set_item_info.item_unique_id == unique_id) {
				return set_item_info;
			}
		}
		for(ItemInfo set_item_info:G.girl.getSystemSetting().getItem()){
			if(set_item_info.item_unique_id == unique_id) {
				return set_item_info;
			}
		}
		return null;
	}

	/**
	 * Checks the bag only, not the system setting list.
	 */
	public static boolean isItemExistInBag(long unique_id) {
		for (ItemInfo set_item_info : G.girl.getStatus().getItem()) {
			if (set_item_info.item_unique_id == unique_id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Snapshot filled by saveCurrentItemUniqueIdList and compared by checkCurrentItemUniqueIdList.
	 */
	static private ArrayList<Long> listTestUniqueIdList = new ArrayList<Long>();//非破壊チェック用
	/**
	 * Collects unique ids from both lists and sorts them ascending, so the comparison does not
	 * depend on item order.
	 */
	static private void makeUniqueIdList(ArrayList<Long> id_list) {
		id_list.clear();
		for (ItemInfo set_item_info : G.girl.getStatus().getItem()) {
			id_list.add(set_item_info.item_unique_id);
		}
		for (ItemInfo set_item_info : G.girl.getSystemSetting().getItem()) {
			id_list.add(set_item_info.item_unique_id);
		}
		Collections.sort(id_list, new Comparator<Long>() {
			@Override
			public int compare(Long a, Long b) {
				// Compares longValue because == on two boxed Long objects would compare
				// references.
				if(a.longValue()==b.longValue())return 0;
				if(a<b)return -1;
				return 1;
			}
		});
	}

	/**
	 * Does nothing unless debug logging is on; must run before checkCurrentItemUniqueIdList for
	 * that check to mean anything.
	 */
	public static void saveCurrentItemUniqueIdList() {
		if (!Lib.isDebugLog()) return;

		listTestUniqueIdList.clear();
		makeUniqueIdList(listTestUniqueIdList);
	}
	/**
	 * Compares the saved and current sorted id lists position by position and returns false on any
	 * mismatch or if the current list is shorter; extra current ids are only logged as a size
	 * difference.
	 */
	public static boolean checkCurrentItemUniqueIdList() {
		if (!Lib.isDebugLog()) return true;

		boolean without_history = true;

		ArrayList<Long> id_list = new ArrayList<Long>();
		makeUniqueIdList(id_list);

		int index = 0;
		Long id_before;
		for(Iterator it = listTestUniqueIdList.iterator(); it.hasNext(); index++) {
			id_before = (Long)it.next();
			long id_after = -1;
			if (index < id_list.size()) {
				id_after = id_list.get(index);
			}else {
				without_history = false;
			}
			String out_str = String.format("before/after(%3d): %3d / %3d", index, id_before, id_after);
			// id_before is unboxed here, so the comparison is numeric; the -1 placeholder always
			// differs from a saved id that isn't -1.
			if(id_before != id_after) {
				out_str += " <<<< ERROR!!";
				without_history = false;
			}
			Lib.Logd("checkCurrentItemUniqueIdList", out_str);
		}
		if (id_list.size() != listTestUniqueIdList.size()) {
			Lib.Logd("checkCurrentItemUniqueIdList", "invalid size:"+id_list.size()+"!="+listTestUniqueIdList.size());
		}
		return without_history;
	}

	/**
	 * Every new item gets a random color; a treasure box always holds a power crystal, and a charm
	 * gets its parameters from setCharmParameter.
	 */
	public static void addItemInfoParameter(ItemInfo newItem) {
		newItem.color = Lib.getRandomColor();

		// 宝箱の中身を決定する
		if(newItem.item_id == ItemInfo.code.TREASURE_BOX.ordinal()){
			newItem.treasure_item_id = ItemInfo.code.POWER_CRISTAL.ordinal();
		}
		// チャームのパラメータを設定する
		if(newItem.item_id == ItemInfo.code.CHARM.ordinal()) {
			newItem.setCharmParameter();
		}
	}
    /**
     * Clears flag_equip on bag items marked equipped whose type cannot be equipped and returns
     * their unique ids; the duplicate check runs only with debug logging, then EquipCustomSet
     * drops invalid ids.
     */
    public static ArrayList<Long> checkInvalidEquipItem(Context context) {
		Lib.Logd("checkInvalidEquipItem", "start !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		ArrayList<Long> invalid_list = new ArrayList<Long>();
		for (ItemInfo set_item_info : G.girl.getStatus().getItem()) {
			if (set_item_info.isEquip()) {
				if (!set_item_info.isTypeEquip()) {//装備できないアイテム
					//flag_equipをおとす
					set_item_info.flag_equip = false;
					invalid_list.add(set_item_info.item_unique_id);
					Lib.Logd("checkInvalidEquipItem", set_item_info.getItemName(context));
				}
			}
		}
		if (Lib.isDebugLog()) {
			checkInvalidUniqueId(context);
		}

		EquipCustomSet.getInstance(context).removeInvalidUniqueId(context);

		Lib.Logd("checkInvalidEquipItem", "end    !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		return invalid_list;
	}
	/**
	 * Counts each id against the whole combined list, so an id that appears twice is reported
	 * twice, each time with count 2, and shown as a toast.
	 */
	public static boolean checkInvalidUniqueId(Context context) {
		ArrayList<ItemInfo> item_list = G.girl.getStatus().getItem();
		ArrayList<ItemInfo> item_list1 = G.girl.getSystemSetting().getItem();
		ArrayList<Long> unique_id_list = new ArrayList<Long>();
		for (ItemInfo set_item_info : item_list) {
			unique_id_list.add(set_item_info.item_unique_id);
		}
		for (ItemInfo set_item_info : item_list1) {
			unique_id_list.add(set_item_info.item_unique_id);
		}
		boolean has_invalid_id = false;
		for(int i=0; i<unique_id_list.size(); i++) {
			long check_id = unique_id_list.get(i);
			int count=0;
			for (Iterator it = unique_id_list.iterator(); it.hasNext();) {
				long del_id = (long)(Long)it.next();
				if(check_id == del_id) {
					count++;
				}
			}
			if (count != 1) {
				String str = String.format("Invalid Unique Id! : %d (count:%d)", check_id, count);
				Lib.Logd("checkInvalidEquipItem", str);
				Lib.showToastString(context, str);
				has_invalid_id = true;
			}
		}
		return has_invalid_id;
	}
}
