// Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: an empty
// banner area of the ad's height; no ad ever loads, so loadAd reports an error to the listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(adSize.heightDp * context.getResources().getDisplayMetrics().density)));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // Fails at once; the real load runs asynchronously.
        if (listener != null) listener.onError(this, AdError.NO_FILL);
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
