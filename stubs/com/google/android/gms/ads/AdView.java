/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls. Ads load blank. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A blank banner: loading reports success at once. */
public class AdView extends View {
    private AdListener listener;
    private AdSize size = new AdSize(320, 50);

    public AdView(Context context) { super(context); }
    public void setAdUnitId(String id) {}
    public void setAdSize(AdSize size) { this.size = size; requestLayout(); }
    public void setAdListener(AdListener l) { listener = l; }
    public void loadAd(AdRequest request) { if (listener != null) listener.onAdLoaded(); }
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * density), widthSpec), (int) (size.height * density));
    }

    public void pause() {}
    public void resume() {}
    public void destroy() {}
}
