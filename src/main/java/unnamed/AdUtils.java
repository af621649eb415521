package unnamed;

import android.content.Context;

public class AdUtils {

    /** Ads need the network, so their area is shown only while the device is connected. */
    public static boolean canShowAds(Context context) {
        // Checked afresh on each call, so it follows the connection as it changes.
        return NetworkUtils.isConnected(context);
    }
}
