/*
 * Lets the user pick an audio track from the device's external media store and returns it to the
 * caller as an activity result. On creation it sets up a banner only when there is a connection,
 * then queries the media store and wraps each row in an AudioItem for an adapter-backed list.
 * Selecting a row finishes the activity with RESULT_OK and the item under "audio_select". The
 * banner, if one was created, is destroyed in onDestroy.
 */
package nextgen.royalty.mirrorphotovideomaker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;

import nextgen.royalty.mirrorphotovideomaker.R;

import unnamed.AudioAdapter;
import unnamed.AudioItem;
import unnamed.NetworkUtils;

public class AudioListActivity extends BaseActivity {

    private ListView audioListView;
    /**
     * Rebuilt on each loadAudioList call in cursor order and handed to the adapter, so list
     * positions match cursor rows.
     */
    private ArrayList<AudioItem> audioItems;
    private AudioAdapter audioAdapter;
    LinearLayout backLayout;
    /**
     * Stays null when there is no connection, which is why onDestroy checks it before destroying.
     */
    private AdView bannerAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        setupBanner();
        loadAudioList();
    }

    private void loadAudioList() {
        audioItems = new ArrayList<>();
        // No selection, arguments or sort order are passed to the query below, so every external
        // audio row comes back in the provider's default order.
        String[] projection = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE };

        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        // Walks the rows by absolute position; a cursor with 3 rows gives items for positions 0, 1
        // and 2, in that list order.
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            // getColumnIndexOrThrow throws IllegalArgumentException if a requested column is
            // absent from the result.
            int audioDataColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int audioNameColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
            int audioSizeColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            // SIZE is read with getString, so each item carries its byte count as text.
            AudioItem audioItem = new AudioItem(c.getString(audioDataColumn), c.getString(audioNameColumn), c.getString(audioSizeColumn));
            audioItems.add(audioItem);
        }
        // Values have already been copied into AudioItem objects, so the cursor can be closed
        // before the adapter is built.
        c.close();

        // app is the App instance BaseActivity fetched in its onCreate, which runs before this
        // method.
        audioAdapter = new AudioAdapter(this, audioItems, app, new AudioAdapter.OnAudioSelectListener() {
            @Override
            public void onAudioSelected(AudioItem audioItem) {
                // Return the chosen track to the calling activity
                Intent intent = new Intent();
                // putExtra only accepts such an object if AudioItem is Parcelable or Serializable.
                intent.putExtra("audio_select", audioItem);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        backLayout = findViewById(R.id.llBackMain);
        audioListView = findViewById(R.id.PhoneMusicList);
        audioListView.setAdapter(audioAdapter);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through back sets no result, so the caller receives RESULT_CANCELED.
                onBackPressed();
            }
        });
    }


    private void setupBanner() {
        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
        // Without a connection the banner area is hidden and no AdView is created.
        if (NetworkUtils.isConnected(this)) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_90);
            LinearLayout bannerContainer = findViewById(R.id.banner_container);
            bannerContainer.addView(bannerAd);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Load failures are only logged; the banner area stays visible.
                    Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
                }
                @Override
                public void onAdLoaded(Ad ad) {
                }
                @Override
                public void onAdClicked(Ad ad) {
                }
                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            bannerAd.loadAd();
        } else{
            bannerLayout.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            // Releases the ad view before the activity is torn down.
            bannerAd.destroy();
        }
        super.onDestroy();
    }

}
