/*
 * Names one equipment set and the unique IDs of its items.
 */
package jp.valsadex.app.dungeondiary;

import java.util.ArrayList;

// 装備セット保存
class EquipSet {

	String name;
	ArrayList<Long> listUniqueId = new ArrayList<Long>();
}
