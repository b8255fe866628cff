/*
 * One magic_table row: spell type, MP cost, effect turns and log format id.
 */
package jp.valsadex.app.dungeondiary;

/**
 * 魔法データ
 */
class MagicData{

	MagicData( Magic.Type t, int use_mp, int turn, int id ){
		type = t;
		this.use_mp = use_mp;
		this.count = turn;
		format_id = id;
	}
	
	Magic.Type type;
	int use_mp;
	int count;
	int format_id;
}
