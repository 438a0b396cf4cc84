// Stand-in for the ad SDK's banner view (not served, ads are not rebuilt): an empty view that
// shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
