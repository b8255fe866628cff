/*
 * One help entry from help_data.csv: its category position, its number within the category, and
 * its title and body text per language.
 */
package jp.valsadex.app.dungeondiary;

class HelpData {
	int index = 0;		// help_index のindex番目
	int id = 0;
	String title = "";
	String title_ko = "";
	String title_en = "";
	String title_en_br = "";
	String title_sv = "";
	String data = "";
	String data_ko = "";
	String data_en = "";
	String data_en_br = "";
	String data_sv = "";

	/**
	 * Checks Japanese, Swedish, Korean, then British English; every other locale gets title_en.
	 * getData uses the same order.
	 */
	String getTitle(){
		String s = null;

		if (Lib.isLocaleJP()) {
			s = title;
		}
		else if (Lib.isLocaleSV()) {
			s = title_sv;
		}
		else if(Lib.isLocaleKO())
		{
			s = title_ko;
		}
		else if (Lib.isLocaleEnBr()) {
			s = title_en_br;
		}
		else
		{
			s = title_en;
		}

		return s;
	}

	String getData(){
		String s = null;

		if (Lib.isLocaleJP()) {
			s = data;
		}
		else if (Lib.isLocaleSV()) {
			s = data_sv;
		}
		else if(Lib.isLocaleKO())
		{
			s = data_ko;
		}
		else if (Lib.isLocaleEnBr()) {
			s = data_en_br;
		}
		else
		{
			s = data_en;
		}

		return s;
	}

}
