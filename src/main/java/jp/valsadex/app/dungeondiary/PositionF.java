/*
 * Holds a mutable float x and y pair; the constructor assigns both through set.
 */
package jp.valsadex.app.dungeondiary;

/**
 * 二次元の座標を表すクラス（float）
 *
 */

class PositionF {
    float x, y;

    PositionF(float x, float y) {
		super();
        set(x,y);
	}

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }


}
