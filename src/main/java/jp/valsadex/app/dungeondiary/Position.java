/*
 * Holds a mutable integer x and y pair, set together through set.
 */
package jp.valsadex.app.dungeondiary;

/**
 * 二次元の座標を表すクラス（int）
 *
 */

class Position {
    int x, y;

    Position(int x, int y) {
		super();
        set(x,y);
	}

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }


}
