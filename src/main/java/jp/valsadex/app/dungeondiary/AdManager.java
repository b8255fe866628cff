/*
 * Shows AdMob banner, interstitial and rewarded ads for one activity and forwards that activity's
 * lifecycle to the banner. getInstance stores the activity and starts the consent check, which
 * runs once per process. When consent allows ads, the SDK is initialized once, and the flag that
 * records this is shared by all instances. addView, initAdMobInterstitialId and initRewardAd
 * return early until that flag is set, so a call made before initialization is dropped and has to
 * be repeated later. The banner is built, inserted and loaded while hidden; interstitial and
 * rewarded ads are loaded into fields, shown, then cleared and reloaded after dismissal.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdManager {
	private static final String TAG = "AM";
	/**
	 * When false, the banner network is chosen in rotation by a counter saved in preferences; when
	 * true, it is picked uniformly at random from adList.
	 */
	private boolean flag_random = false;
	private boolean AdDebugFlag = false;

	public boolean isAdDebugFlag() {
		return AdDebugFlag;
	}

	public void setAdDebugFlag(boolean adDebugFlag) {
		this.AdDebugFlag = adDebugFlag;
	}

	/**
	 * Static so that the consent check in initAppId runs only for the first instance created in
	 * the process.
	 */
	private static boolean isInitAppId;
	/**
	 * The banner view most recently inserted into a frame; it is cleared in onDestroyAfter.
	 */
	private View adView = null;
	private AdView adMobView = null;
	private String adMob_publisherId = "";

	public View getAdView(){
		return adView;
	}

	private Activity activity;

	public void setActivity(Activity a) {
		this.activity = a;
	}

	/*
	 * 広告ＡＰＩを初期化（特に広告Viewは別途addViewでAdManagerに通知必要
	 */
	public void initAdMod(String adMob_publisherId) {
		// Each call appends another AdMob entry, so calling it twice gives AdMob two slots in the
		// selection list.
		this.adMob_publisherId = adMob_publisherId;
		adList.add(AdName.AdMob);
	}

	/*
	 * AdMobリワードID
	 */
	private String adMobRewardId = "";
	public void initAdMobRewardId(String a){
		adMobRewardId = a;
	}


	/*
	 * 広告ＡＰＩを追加（特に広告Viewは別途addViewでAdManagerに通知必要
	 */
	public void addView(Activity activity, ViewGroup adFrame, int adIndex) {
		addView(activity, adFrame, adIndex, true);
	}
	private static final String KEY_COUNT_ID = "AdManager.count.id";
	/**
	 * Round-robin index over siz entries, kept in default SharedPreferences so the rotation
	 * carries on across activities and launches. With siz 2 the stored counter goes 0, 1, 2, and
	 * the value 2 is reset to 0, so the returned sequence is 0, 1, 0, 1. With siz 1 the result is
	 * always 0.
	 */
	private int getNextAdId(Context context, int siz) {
		int nowCount = PreferenceManager.getDefaultSharedPreferences(context).
				getInt(KEY_COUNT_ID, 0);
		if(nowCount >= siz){
			nowCount = 0;
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(KEY_COUNT_ID, nowCount + 1);
		// commit writes synchronously, so the next call reads the updated counter.
		editor.commit();

		if(Lib.isDebugLog()) Lib.Logd(TAG, "KEY_COUNT_ID:"+nowCount+"/"+siz);
		return nowCount;
	}

	public void addView(Activity activity, ViewGroup adFrame, int adIndex,
			boolean sync_start) {
		// Until the SDK has been initialized nothing is added; callers can retry later through
		// addView().
		if( isMobileAdsInitializeCalled.get() == false) return;
		int siz = adList.size();
		if (siz == 0)
			return;

		// Math.random() is in [0,1), so the cast gives an index from 0 to siz-1.
		int selectAd = (int) (Math.random() * siz);
		if(!flag_random){
			selectAd = getNextAdId(activity, siz);
		}

		// Only AdMob has a branch; an entry of any other kind selects nothing and adds no view.
		switch (adList.get(selectAd)) {
		case AdMob:
			if(Lib.isDebugLog()) Lib.Logd(TAG, "AdMob selected ----------------------------------------");
			adMobView = new AdView(activity);
			adMobView.setAdUnitId(adMob_publisherId);
			// getAdSize reads this.activity, so the activity field must already be set, as
			// getInstance does.
			adMobView.setAdSize(getAdSize(adFrame));

			adView = adMobView;
			if(adFrame instanceof LinearLayout){
				((LinearLayout)adFrame).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			}
			adFrame.addView(adView, adIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Passing false lets the caller defer the load to a later startAd call.
			if (sync_start) {
				startAd();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Converts the frame width from pixels to dp for an adaptive anchored banner. For example, a
	 * 1080 px width at density 2.75 gives 392 dp after truncation.
	 */
	private AdSize getAdSize(ViewGroup adFrame) {
		float adFrameWidth = adFrame.getWidth();
		// A frame that has not been laid out yet reports width 0; from API 30 the window width is
		// used instead, and older versions use the display width.
		if(adFrameWidth == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
			int screenSize = metrics.getBounds().width();
			adFrameWidth = screenSize;
		} else if(adFrameWidth == 0) {
			adFrameWidth = activity.getResources().getDisplayMetrics().widthPixels;
		}
		float density = activity.getResources().getDisplayMetrics().density;

		int adWidth = (int)(adFrameWidth / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

	}

	/*
	 * 広告コンテンツを読み込み
	 */
	public void startAd() {
		// Does nothing when no banner has been created or after onDestroyPre has cleared it.
		if(adMobView != null){
			startAdMob();
		}
	}

	private enum AdName {
		AdMob, MAX,
	};

	private ArrayList<AdName> adList = new ArrayList<AdName>();

	/**
	 * Sets the test device list on the global request configuration, which applies to every later
	 * ad request in the process and not only to this banner, then attaches the listener and starts
	 * the load.
	 */
	private void startAdMob() {

		List<String> testDeviceIds = Arrays.asList(
				"5D6A9DF1AFB237AAE990901A392BCEF5",
				"E8F2EE1D1CC845BD5C4DA188576E10E1",
				"63CAD997747E2F0181B983F7E41E3E0E"
		);
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);
		AdRequest adRequest = createAdmobAdRequest();

		adMobView.setAdListener(new AdListener(){
			// Styling and showing happen only on the first successful load; later refreshes of the
			// same view leave them unchanged.
			private boolean flag_first = true;
			@Override
			public void onAdClosed(){
				Lib.Logc(this,"onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode){
				Lib.Logc(this,"onAdFailedToLoad: " + errorCode.getMessage());
			}

			@Override
			public void onAdOpened() {
				Lib.Logc(this,"onAdOpened");
			}

			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdLoaded() {
				Lib.Logc(this,"onAdLoaded");
				if(flag_first){
					flag_first = false;
					adMobView.setBackgroundColor(0xFF004038);
					adMobView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAdImpression() {
			}
		});

		// The banner stays GONE until onAdLoaded, so a failed load never shows an empty slot.
		adMobView.setVisibility(View.GONE);
		adMobView.loadAd(adRequest);

	}

	private AdRequest createAdmobAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();

		return builder.build();
	}


	/*
	 * ライフサイクル制御
	 */
	void onResumePre() {
	}
	void onResumeAfter() {
		if (adMobView != null) {
			adMobView.resume();
		}
	}

	void onPausePre() {
		if (adMobView != null) {
			adMobView.pause();
		}
	}
	void onPauseAfter() {
	}

	void onRestartPre() {
	}
	void onRestartAfter() {
	}
	void onDestroyPre() {
		// The reference is nulled after destroy so that startAd, pause and resume skip the dead
		// view.
		if (adMobView != null) {
			adMobView.destroy();
			adMobView = null;
		}
	}
	void onDestroyAfter() {
		adView = null;
	}



	AdManager() {
		super();
	}

	private int layout_id;

	// create for autoload
	public static AdManager getInstance(Activity activity, int layout_id) {
		AdManager adManager = getInstance(activity);
		adManager.layout_id = layout_id;
		adManager.initAdMod(AdMobBannerId);

		final ViewGroup adFrame = (ViewGroup) activity
				.findViewById(layout_id);
		adManager.addView(activity, adFrame, 0);

		return adManager;
	}

	/**
	 * Returns a new instance on every call, not a shared one; only the first instance in the
	 * process triggers the consent check.
	 */
	public static AdManager getInstance(Activity activity) {
		AdManager adManager = new AdManager();
		adManager.activity = activity;
		adManager.initAppId(activity);
		return adManager;
	}

	public void addView() {
		// Relies on layout_id having been set by the two-argument getInstance; otherwise it looks
		// up id 0.
		final ViewGroup adFrame = (ViewGroup) activity.findViewById(layout_id);
		addView(activity, adFrame, 0);
	}

	/*
	 * ネットに接続しているか否か返す
	 */
	public static boolean isNetworkConnected(Activity activity) {
		// Returns false when there is no active network, when it is not connected, or when a
		// SecurityException is thrown.
		boolean status = false;

		try {
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				status = true;
			}

	    } catch (SecurityException e) {
	        e.printStackTrace();
	    }
		return status;
	}



	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	// instertial広告

	public static final String AdMobInterstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
	private static final String AdMobBannerId = "YOUR_ADMOB_BANNER_ID";

	private static final String AdMobRewardId = "YOUR_ADMOB_REWARD_ID";

	private String adMobInterstitialId = "";
	private CallbackAd callbackAd = null;

	public interface CallbackAd{
		public void onCloseAdInterstitial();
	}

    private InterstitialAd mInterstitialAd = null;
    /**
     * Holds -1 while no error has been seen since the last load request; otherwise it holds the
     * code from the last load or show failure.
     */
    private int interstitialError = -1;

	/*
	 * AdMobインスタースティシャルIDを設定する
	 */
	public void initAdMobInterstitialId(String adMobInterstitialId, CallbackAd adCallback) {
		// The ID and callback are kept even when the SDK is not ready; in that case no load starts
		// here, and the first isInterstitialReady call starts one later.
		this.adMobInterstitialId = adMobInterstitialId;
		this.callbackAd = adCallback;

		if( isMobileAdsInitializeCalled.get() == false) return;

		loadAdMobInterstitial();
	}

	/*
	 * コールバック設定
	 */
	private void setAdMobInterstitialCallback(){
		// Attaches to the current mInterstitialAd, so it must run only after that field is
		// assigned, as onAdLoaded does.
		mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdClicked() {
				// Called when a click is recorded for an ad.
				Lib.Logd("Ads", "onAdClicked");
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				// Called when ad is dismissed.
				// Set the ad reference to null so you don't show the ad a second time.
				Lib.Logd(TAG, "onAdDismissedFullScreenContent");
				// The ad is cleared before the caller is notified, and a fresh load then starts so
				// the next show has an ad ready.
				mInterstitialAd = null;
				if (callbackAd != null){
					callbackAd.onCloseAdInterstitial();
				}
				loadAdMobInterstitial();
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				// Called when ad fails to show.
				Lib.Logd("Ads", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
				// Don't forget to set the ad reference to null so you
				// don't show the ad a second time.
				mInterstitialAd = null;
				// A failed show clears the ad and records the code but does not reload; the next
				// isInterstitialReady call starts the load.
				interstitialError = adError.getCode();
				if (callbackAd != null){
					callbackAd.onCloseAdInterstitial();
				}
			}

			@Override
			public void onAdImpression() {
				// Called when an impression is recorded for an ad.
				Lib.Logd("Ads", "onAdImpression");
			}

			@Override
			public void onAdShowedFullScreenContent() {
				// Called when ad is shown.
				Lib.Logd("Ads", "onAdShowedFullScreenContent");
			}
		});

	}

	/*
	 * AdMobインスタンススティシャル広告の表示準備
	 */
	private void loadAdMobInterstitial(){
		// The error code is reset before each request, so a value of -1 means no failure since
		// this load began.
		interstitialError = -1;
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(activity, adMobInterstitialId, adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						mInterstitialAd = interstitialAd;
						Lib.Logd(TAG, "onAdLoaded");

						// コールバック設定
						setAdMobInterstitialCallback();
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						Lib.Logd(TAG, "onAdFailedToLoad : " + loadAdError.toString());
						mInterstitialAd = null;
						interstitialError = loadAdError.getCode();
					}
				});
	}

	private int countInterstitialAd = 1;
	private static final int MAX_COUNT_INTERSTITIAL_AD = 1;
	public boolean showAdMobInterstitial() {
		// The counter is incremented first and then compared with the limit. With the limit at 1
		// the incremented value is never below 1, so every call reaches the readiness check. A
		// larger limit would return false until the counter reaches it, then reset the counter to
		// 0.
		if(++countInterstitialAd < MAX_COUNT_INTERSTITIAL_AD)return false;
		countInterstitialAd = 0;

		if( isInterstitialReady() ){
			mInterstitialAd.show(activity);
			return true;
		}
		return false;
	}

	/**
	 * A false result has the side effect of starting a new load, so repeated polling sends one
	 * load request per call while no ad is held.
	 */
	public boolean isInterstitialReady(){
		if(mInterstitialAd != null) {
			return true;
		}
		loadAdMobInterstitial();
		return false;
	}

	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	// 初期化処理

	/** Process-wide like isInitAppId, so every later instance sees the SDK as initialized. */
	private static final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

	private void CheckGDRP(Activity activity) {
	}

	private ConsentInformation consentInformation;
	/**
	 * The static flag is set before the check, so later instances skip it even if consent
	 * gathering fails.
	 */
	public void initAppId(Context context) {
		if( isInitAppId == false){
			isInitAppId = true;
			checkGDPR();
		}
	}

	/**
	 * Asks for a consent update and, once it arrives, shows the form if required and initializes
	 * the SDK when ads are allowed. The check right after the request uses consent stored in an
	 * earlier session, so the SDK can start without waiting for the update.
	 */
	private void checkGDPR() {
		// Set tag for under age of consent. false means users are not under age
		// of consent.
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		consentInformation = UserMessagingPlatform.getConsentInformation(activity);
		consentInformation.requestConsentInfoUpdate(
				activity,
				params,
				() -> {
					// The consent information state was updated.
					// You are now ready to check if a form is available.
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(
							activity,
							loadAndShowError -> {
								if (loadAndShowError != null) {
									// Consent gathering failed.
									Lib.Logd(TAG, String.format("%s: %s",
											loadAndShowError.getErrorCode(),
											loadAndShowError.getMessage()));
								}
								if (consentInformation.canRequestAds()) {
									initializeMobileAdsSdk(activity);
								}
							}
					);
				},
				requestConsentError -> {
					// Consent gathering failed.
					Lib.Logd(TAG, String.format("%s: %s",
							requestConsentError.getErrorCode(),
							requestConsentError.getMessage()));
				});

		if (consentInformation.canRequestAds()) {
			initializeMobileAdsSdk(activity);
		}
	}


	private void initializeMobileAdsSdk(Context context) {
		// getAndSet lets only the first of the two consent paths initialize the SDK, even if both
		// find that ads are allowed.
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return;
		}

		MobileAds.initialize(context, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
				Lib.Logd(TAG, "MobileAds.initialize" + initializationStatus.toString());
			}
		});
	}


	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	// リワード
	private CallbackRewardAd callbackRewardAd = null;
	private RewardedAd rewardedVideoAd;
	/**
	 * Stores the callback and loads a rewarded ad. On success it sends READY through
	 * callbackRewardAdReady. On failure the field is cleared and no callback is made.
	 */
	public void initRewardAd(CallbackRewardAd callback) {
		this.callbackRewardAd = callback;
		if( isMobileAdsInitializeCalled.get() == false) return;

		AdRequest adRequest = createAdmobAdRequest();
		RewardedAd.load(activity, AdMobRewardId,
				adRequest, new RewardedAdLoadCallback(){
					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						// Handle the error.
						Lib.Logd(TAG, adError.toString());
						rewardedVideoAd = null;
					}

					@Override
					public void onAdLoaded(RewardedAd rewardedAd) {
						rewardedVideoAd = rewardedAd;
						Lib.Logd(TAG, "Ad was loaded.");
						SetRewardedVideoAdListener();

						if(callbackRewardAd != null){
							callbackRewardAd.callbackRewardAdReady(RESULT_REWARD_ADS.READY);
						}

					}
				});
	}

	/**
	 * Must run after rewardedVideoAd is assigned; onAdLoaded calls it right after assignment.
	 */
	private void SetRewardedVideoAdListener(){
		rewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdClicked() {
				// Called when a click is recorded for an ad.
				Lib.Logd(TAG, "Ad was clicked.");
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				// Called when ad is dismissed.
				// Set the ad reference to null so you don't show the ad a second time.
				Lib.Logd(TAG, "Ad dismissed fullscreen content.");
				if (callbackRewardAd != null){
					// isGetReward is set by onUserEarnedReward during the show, so the result is
					// GET only if the reward was earned before dismissal. The flag is then reset
					// and the next ad is loaded.
					callbackRewardAd.callbackRewardAd(isGetReward ? RESULT_REWARD_ADS.GET : RESULT_REWARD_ADS.NONE);
				}
				isGetReward = false;
				rewardedVideoAd = null;
				initRewardAd(callbackRewardAd);
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				// Called when ad fails to show.
				Lib.Logd(TAG, "Ad failed to show fullscreen content.");
				if (callbackRewardAd != null){
					callbackRewardAd.callbackRewardAd(isGetReward ? RESULT_REWARD_ADS.GET : RESULT_REWARD_ADS.NONE);
				}
				isGetReward = false;
				rewardedVideoAd = null;
				initRewardAd(callbackRewardAd);
			}

			@Override
			public void onAdImpression() {
				// Called when an impression is recorded for an ad.
				Lib.Logd(TAG, "Ad recorded an impression.");
			}

			@Override
			public void onAdShowedFullScreenContent() {
				// Called when ad is shown.
				Lib.Logd(TAG, "Ad showed fullscreen content.");
			}
		});
	}

	public boolean isReadyRewardAd(){
		return rewardedVideoAd != null;
	}
	private boolean isGetReward = false;
	/**
	 * When no ad is loaded, NONE is reported at once through callbackRewardAd, so a callback must
	 * have been registered through initRewardAd first.
	 */
	public void showRewardAd(){
		if (rewardedVideoAd != null) {
			rewardedVideoAd.show(activity, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
					Lib.Logd(TAG, "The user earned the reward.");
					isGetReward = true;
				}
			});
		} else {
			Lib.Logd(TAG, "The rewarded ad wasn't ready yet.");
			callbackRewardAd.callbackRewardAd(RESULT_REWARD_ADS.NONE);
		}

	}
	public void showRewardAdForce(){
		showRewardAd();
	}

	/**
	 * NONE and GET are passed to callbackRewardAd after a show attempt; READY is passed to
	 * callbackRewardAdReady after a load.
	 */
	public enum RESULT_REWARD_ADS{
		NONE,
		GET,
		READY
	};
	public interface CallbackRewardAd{
		public void callbackRewardAd(RESULT_REWARD_ADS result);
		public void callbackRewardAdReady(RESULT_REWARD_ADS result);
	}
}
