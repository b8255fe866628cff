/*
 * Drops one identified, unequipped item from the girl's inventory whose id is in the rule's item
 * list. The list is kept both as listItem and as paramString, a comma-separated string of ids.
 * initItemList rebuilds the list from the string, and initParamString rebuilds the string from the
 * list. param1 serves as the single item when the string is empty.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import java.util.ArrayList;

public class Rule_DropItem extends RuleBasic implements Rule {
    static private final String SEPARATOR     = ",";

    private static final int DEFAULT_ITEM = ItemInfo.code.NAMEKO.ordinal();
    private ArrayList<Integer> listItem = new ArrayList<Integer>();

    Rule_DropItem(Context c) {
        super(c, R.string.rule_drop_item, true, DEFAULT_ITEM);
        this.param1_res_id = R.string.rule_edit_drop_item;
        initItemList();
    }
    public ArrayList<Integer> getListItem() {
        return listItem;
    }
    public void setParamString(String param) {
        super.setParamString(param);
        initItemList();
    }

    public boolean execute(Quest quest, DungeonData data) {
        ArrayList<ItemInfo> listGirlItem = G.girl.getStatus().getItem();
        int len_drop_item = listItem.size();
        // Walks backwards so removing at index i leaves the indices still to visit unchanged; only
        // the first match, the one nearest the end, is dropped per call.
        for(int i = listGirlItem.size()-1; i >= 0; i--) {
            ItemInfo item = listGirlItem.get(i);
            for(int j = 0; j < len_drop_item; j++) {
                if( !item.isEquip() && item.isIdentified() && (item.item_id == listItem.get(j)) ) {
                    listGirlItem.remove(i);
                    G.log.AddLogFormatStrStr(
                            R.string.log_format_drop_item,
                            G.girl.getName(),
                            item.getItemName(context)
                    );
                    return true;
                }
            }
        }
        return false;
    }
    public String getName() {
        return String.format(context.getString(name_id), getPickupItemName());
    }
    /**
     * Shows the first listed item's name, plus a suffix when more than one is listed; param1's
     * item is the fallback for an empty list.
     */
    public String getPickupItemName() {
        String drop_item_name = G.item.getItem(param1).name;
        if( listItem.size() > 0 ) {
            drop_item_name = G.item.getItem(listItem.get(0)).name;
            if( listItem.size() > 1 ) {
                drop_item_name = drop_item_name + context.getString(R.string.rule_drop_many_item_suffix);
            }
        }
        return drop_item_name;
    }
    private void initItemList() {
        // from resume string
        listItem.clear();
        // With an empty string and param1 of 0 or more, the list is just that id.
        if( ((paramString == null) || (paramString.length() == 0))
                && (param1 >= 0) ) {
            listItem.add(param1);
            return;
        }
        // e.g. "3,x,7" yields [3, 7]; parts that fail to parse are skipped.
        String strs[] = paramString.split(SEPARATOR);
        for(String s : strs) {
            int item_id = -1;
            try {
                item_id = Integer.parseInt(s);
            }
            catch(Exception e) {
                e.printStackTrace();
                item_id = -1;
            }
            if( item_id != -1 ) {
                listItem.add(item_id);
            }
        }
    }
    public void setListItem(ArrayList<Integer> list) {
        // Null or empty input is ignored, leaving the current list and string as they were.
        if( (list != null) && (list.size() != 0) ) {
            listItem.clear();
            listItem.addAll(list);
            initParamString();
        }
    }
    /**
     * e.g. [3, 7] becomes "3,7".
     */
    private void initParamString() {
        // to resume string
        paramString = "";
        if( listItem.size() == 0 ) {
            return;
        }
        for(int id : listItem) {
            if( paramString.length() > 0 ) {
                paramString = paramString + SEPARATOR;
            }
            paramString = paramString + String.valueOf(id);
        }
    }
}
