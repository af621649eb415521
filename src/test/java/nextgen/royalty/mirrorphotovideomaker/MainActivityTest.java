package nextgen.royalty.mirrorphotovideomaker;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import nextgen.royalty.mirrorphotovideomaker.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startsOnHomeWithItsVideoListAndCreateButton() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        ListView videos = home.findViewById(R.id.video_list);
        assertNotNull(videos.getAdapter());
        assertEquals(0, videos.getAdapter().getCount());
        assertTrue(home.findViewById(R.id.btn_create).isShown());
    }
}
