/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls. Ads load blank. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A blank banner: loading reports success at once. */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) { super(context); }
    public void setAdUnitId(String id) {}
    public void setAdSize(AdSize size) { setMinimumHeight(size.height); }
    public void setAdListener(AdListener l) { listener = l; }
    public void loadAd(AdRequest request) { if (listener != null) listener.onAdLoaded(); }
    public void pause() {}
    public void resume() {}
    public void destroy() {}
}
