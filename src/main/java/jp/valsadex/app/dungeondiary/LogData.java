/*
 * One serializable log line: its text, an icon code and an ARGB color.
 */
package jp.valsadex.app.dungeondiary;

import java.io.Serializable;

class LogData implements Serializable
{
	private static final long serialVersionUID = 6283788829980084675L;
	String message;
	int icon_id = 0;
	int color = 0xffffffff;
}
