/*
 * One drawable cel of an icon: its resource id and how it is painted.
 */
package jp.valsadex.app.dungeondiary;

class IconCelInfo{
	public enum CEL_TYPE{
		NORMAL,
		COLOR,
		SHADOW,
	};

	int id;
	CEL_TYPE type;
}
