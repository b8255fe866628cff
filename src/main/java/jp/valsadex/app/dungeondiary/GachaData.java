package jp.valsadex.app.dungeondiary;

/**
 * Pairs an item ID with its gacha draw rate.
 */
class GachaData {
	int item_id = 0;
	int rate = 0;
}
