/*
 * Gates the app behind a license agreement tied to the app's version code. The constructor loads
 * the last accepted version from default SharedPreferences. isFirstBoot reads the installed
 * versionCode and reports true when the two differ, and onFirstBoot then opens a yes/no dialog
 * with this object as listener. Accepting stores and commits the version and notifies the optional
 * callback; rejecting or cancelling finishes the activity. isFirstBoot must run before acceptance,
 * because only it fills appVersionCode.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class LicenseDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	Context context;
	Activity activity;
	private LicenseDialogCallback licenseDialogCallback = null;

	/**
	 * ライセンス承認を行った最終のバージョン番号
	 */
	private int license_accept_version;

	/**
	 * Stays 0 until isFirstBoot succeeds; accepting earlier would store 0.
	 */
	private int appVersionCode = 0;
	public static final String KEY_LICENSE_ACCEPT_VERISON = "license_accept_version";

	LicenseDialog(Activity activity) {
		this.activity = activity;
		context = activity;
		load_common(context);
	}

	public void setCallback(LicenseDialogCallback callback) {
		licenseDialogCallback = callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// back
		activity.finish();
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE: {
			// rejected
			activity.finish();
		}
			break;
		case DialogInterface.BUTTON_POSITIVE: {

			setLicense_accept_version(appVersionCode);
			save_common(context);
			showUpdateInformation();
			if (licenseDialogCallback != null) {
				licenseDialogCallback.callbackLicenseAgree();
			}
		}
			break;
		}
	}

	public void onFirstBoot() {
		CustomDialog.openYesNoDialog(context, R.string.license_title, R.string.license_text,
				R.string.license_accept, R.string.license_reject, this, this);
	}

	public boolean isFirstBoot() {
		final PackageManager pm = context.getPackageManager();
		boolean ret = true;

		try {
			// If the package lookup fails, ret stays true and the dialog is offered again on each
			// check.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_INSTRUMENTATION);
			appVersionCode = pi.versionCode;
			if (getLicense_accept_version() == appVersionCode) {
				ret = false;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return ret;
	}

	private void showUpdateInformation() {
		// 未実装
	}

	public void setLicense_accept_version(int license_accept_version) {
		this.license_accept_version = license_accept_version;
	}

	public void save_common(final Context con) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(con).edit();
		editor.putInt(KEY_LICENSE_ACCEPT_VERISON, license_accept_version);
		editor.commit();
	}

	public void load_common(final Context context) {
		SharedPreferences save = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads 0 when nothing was ever accepted, which counts as a mismatch with the installed
		// version.
		license_accept_version = save.getInt(KEY_LICENSE_ACCEPT_VERISON, 0);
	}

	interface LicenseDialogCallback {
		void callbackLicenseAgree();
	}

	public int getLicense_accept_version() {
		return license_accept_version;
	}

}
