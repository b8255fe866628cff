/*
 * A 100-slot id table for random picks; getRandomIdNotNone draws only from slots skip_num through
 * 99.
 */
package jp.valsadex.app.dungeondiary;

class TableData
{
	public static final int MAX = 100;
	int[] table = new int[MAX];
	int dungeon_type;
	int floor;
	int skip_num;
	
	int getRandomId(){
		return table[Lib.getRandNext(MAX)];
	}
	int getRandomIdNotNone(){
		int n = MAX - skip_num;
		return table[Lib.rand_seed.nextInt(n)+skip_num];
	}
	
}
