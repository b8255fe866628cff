/*
 * Screen that shows the app's version name in a string resource format and closes on the back
 * button. getVersionName reads the name from the package manager.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AppInfoActivity extends CheckableForegroundActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_info);

		TitleBarActivity.replaceActionBarIconDefault(this);

		setTitle(R.string.menu_app_info);

		// バージョン番号
		TextView textViewVer = (TextView) findViewById(R.id.textViewVersion);
		String format = getString(R.string.app_version_format);
		String version = getVersionName(this);
		textViewVer.setText(String.format(format, version));
	}
	public void onClick(View view) {
		if( ! isForeground() )return;
		if (view.getId() == R.id.buttonBack) {
			finish();
		}
	}
    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context context) {
    	PackageManager packageManager = context.getPackageManager();
    	String versionName = "";
    	try {
    		PackageInfo packageInfo;
    		packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    		versionName = packageInfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return versionName;
    }	
}
