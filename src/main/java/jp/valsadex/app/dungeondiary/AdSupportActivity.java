/*
 * Base activity that creates an AdManager for a banner frame when ads are shown and forwards its
 * lifecycle events to it. Whether ads are shown comes from AdFreeTime, whose isServiceTime always
 * returns false as written, so ads are always enabled. The ad-free state also sets the frame's
 * visibility.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.view.View;

public class AdSupportActivity extends TitleBarActivity {
	protected AdManager adManager = null;
	protected int res_id = 0;
	
	protected void initAd(int res_id){
		try {
			this.res_id = res_id;
			
			// Any exception during setup is swallowed, so a missing frame or ad failure leaves the
			// activity running without ads.
			boolean showAds = !AdFreeTime.getInstance(this).isServiceTime();
			
			if(showAds && (adManager == null)){
				adManager = AdManager.getInstance(this, this.res_id);
			}
			
			int visibility = showAds ? View.VISIBLE : View.GONE;
			View adView = findViewById(res_id);
			if(adView != null)adView.setVisibility(visibility);

		} catch (Exception e) {
			// ad setup failures are ignored
		}
		
	}
	
	@Override
	protected void onPause() {
		Lib.Logc(this, "onPause >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		
		boolean showAds = !AdFreeTime.getInstance(this).isServiceTime();
		
		// Pause and resume are forwarded only while ads are shown; restart and destroy are
		// forwarded whenever a manager exists.
		if(adManager != null && showAds) adManager.onPausePre();
		
		super.onPause();
		
		if(adManager != null && showAds) adManager.onPauseAfter();		
	}
	@Override
	protected void onResume() {
		boolean showAds = !AdFreeTime.getInstance(this).isServiceTime();
		if(adManager != null && showAds) adManager.onResumePre();
				
		super.onResume();
		
		if(adManager != null && showAds) adManager.onResumeAfter();
	}
	@Override
	protected void onRestart() {
		if(adManager != null) adManager.onRestartPre();
		super.onRestart();
		if(adManager != null) adManager.onRestartAfter();
	}
	@Override
	protected void onDestroy() {
		Lib.Logc(this, "onDestroy >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		
		if(adManager != null) adManager.onDestroyPre();
		super.onDestroy();
		if(adManager != null) adManager.onDestroyAfter();
		
	}
	
	/**
	 * Creates a manager without a banner when none exists, so rewarded ads work on screens that
	 * never called initAd.
	 */
	protected void initRewardAd(AdManager.CallbackRewardAd callback){
		if(adManager == null){
			adManager = AdManager.getInstance(this);
		}
		adManager.initRewardAd(callback);
	}

	/*
	 * 有償サービス判定クラス
	 */
	static class AdFreeTime {
		/**
		 * Process-wide singleton that keeps the context passed on first use.
		 */
		private static AdFreeTime instance = null;
		private Context context = null;
		
		public static AdFreeTime getInstance(Context context){
			if(instance == null){
				instance = new AdFreeTime(context);
			}
			return instance;
		}
		
		AdFreeTime(Context c){
			this.context = c;
		}
		/*
		 * 有償サービス時間か判定
		 */
		public boolean isServiceTime(){
			return false;
		}
	}
	
}
