/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls. Ads load blank. */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    public int getAmount() { return 1; }
    public String getType() { return "reward"; }
}
