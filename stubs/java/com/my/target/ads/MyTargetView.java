/*
 * Stand-in for the myTarget SDK's banner view (an ad network SDK, not rebuilt here): a load fills for
 * a valid slot id, else it reports no ad; start() shows the ad as a text.
 */
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.common.CustomParams;

public class MyTargetView extends FrameLayout {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);
    }

    private int slotId;
    private CustomParams params;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void init(int slotId, CustomParams params, boolean trackEnvironment) {
        this.slotId = slotId;
        this.params = params;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public int getSlotId() {
        return slotId;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId > 0) {
                listener.onLoad(this);
            } else {
                listener.onNoAd("no ad", this);
            }
        });
    }

    public void start() {
        TextView ad = new TextView(getContext());
        ad.setText("myTarget ad " + slotId + " (" + params.getLang() + ")");
        removeAllViews();
        addView(ad);
    }

    public void destroy() {
        removeAllViews();
    }
}
