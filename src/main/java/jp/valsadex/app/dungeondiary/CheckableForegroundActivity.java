/*
 * Records whether the activity sits between onResume and onPause in a flag that isForeground
 * reads, and offers a helper that inflates an options menu with every item title recolored white.
 */
package jp.valsadex.app.dungeondiary;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class CheckableForegroundActivity extends PermissionCheckActivity {
	/**
	 * True only from onResume until the next onPause.
	 */
	public boolean flag_foreground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// フォアグラウンド確認
		flag_foreground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		flag_foreground = false;
	}
	
	// フォアグラウンド状態か否かを調べる
	protected boolean isForeground() {
		Lib.Logd("", "isForeground : " + flag_foreground);
		
		// The warning toast shows only when debug logging is on.
		if (Lib.isDebugLog() && !flag_foreground) {
			Lib.showDebugToast(getApplicationContext(), "is not foreground !!");
		}
		
		return flag_foreground;
	}
	
	
	protected MenuInflater getCustomMenuInfrater(Menu menu, int menuid) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuid, menu);

		// 白文字装飾にする
		for (int i = 0; i < menu.size(); i++) {
			// A span from 0 to the title's length recolors the whole title while keeping its text.
			MenuItem mi = menu.getItem(i);
			SpannableString ss = new SpannableString(
					menu.getItem(i).getTitle().toString());
			ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss.length(), 0);
			mi.setTitle(ss);
		}
		
		return inflater;
	}
}
