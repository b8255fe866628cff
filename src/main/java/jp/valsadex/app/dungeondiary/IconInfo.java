/*
 * The cels found for one icon number, drawn in list order.
 */
package jp.valsadex.app.dungeondiary;

import java.util.ArrayList;

class IconInfo{
	int filename_id;
	ArrayList<IconCelInfo> info = new ArrayList<IconCelInfo>();
}
