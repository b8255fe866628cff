/*
 * One help category from help_index.csv: an id, a name per language and its entries in list.
 * getName picks the name in the order Japanese, Swedish, Korean, British English, else English.
 */
package jp.valsadex.app.dungeondiary;

import java.util.ArrayList;

class HelpIndex {
	int id = 0;
	String name = "";
	String name_ko = "";
	String name_en = "";
	String name_en_br = "";
	String name_sv = "";

	ArrayList<HelpData> list = new ArrayList<HelpData>();

	String getName(){
		String s = null;

		if (Lib.isLocaleJP()) {
			s = name;
		}
		else if (Lib.isLocaleSV()) {
			s = name_sv;
		}
		else if(Lib.isLocaleKO())
		{
				s = name_ko;
		}
		else if (Lib.isLocaleEnBr()) {
			s = name_en_br;
		}
		else
		{
			s = name_en;
		}

		return s;
	}
}
