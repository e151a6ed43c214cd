// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api.banner;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.monetrix.adsdk.Monetrix;
import com.monetrix.adsdk.api.Ad;
import com.monetrix.adsdk.api.AdBid;

/** Its view is a solid blue box with the word "Ad"; attached to a window, it is displayed. */
public final class BannerAd extends Ad {
    private View view;

    BannerAd(AdBid bid) {
        super(bid);
    }

    public View adView() {
        if (view == null) {
            TextView text = new TextView(Monetrix.initializedContext());
            text.setText("Ad");
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(Color.rgb(21, 101, 192));
            text.setGravity(Gravity.CENTER);
            text.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View attached) {
                    if (listener != null) {
                        listener.onAdDisplayed();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View detached) {
                }
            });
            view = text;
        }
        return view;
    }
}
