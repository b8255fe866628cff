/*
 * Contract for a host holding wallpaper options: adjust flag, paste target id, close callback and
 * a redraw request.
 */
package jp.valsadex.app.dungeondiary;

public interface WallpaperSetting {
	void onCloseWallpaperSetting(int returnCode, String wallpaper_uri_text);
	int getIdForPasteWallpaper();
	boolean isWallpaper_flag_adjust();
	void setWallpaper_flag_adjust(boolean b);
	void setWallPaper(boolean flagForce);
}
