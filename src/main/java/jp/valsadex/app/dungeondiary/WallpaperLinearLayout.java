/*
 * LinearLayout that asks its WallpaperSetting to redraw the wallpaper, passing the current adjust
 * flag, whenever its size changes. When detached from the window, it clears its background and its
 * setting reference.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WallpaperLinearLayout extends LinearLayout{

	WallpaperSetting setting;
	public void setWallpaperSetting(WallpaperSetting s){
		this.setting = s;
	}
	
	public WallpaperLinearLayout(Context context) {
		super(context);
	}
	public WallpaperLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 描画準備していない間にサイズが変わること(ほぼ初回)があるので
		super.onSizeChanged(w, h, oldw, oldh);
		// Size changes before setWallpaperSetting is called, or after detaching, are passed to
		// super but trigger no redraw.
		if( setting == null ){
			return;
		}
		setting.setWallPaper(this.setting.isWallpaper_flag_adjust());
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.setBackgroundDrawable(null);
		setting = null;
	}
}
