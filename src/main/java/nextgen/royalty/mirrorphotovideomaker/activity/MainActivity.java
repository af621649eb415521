/*
 * Home screen. It rebuilds the list of saved videos on every resume, so a video saved by the
 * editor appears on return. The create button adds the gallery fragment on top. When photos are
 * picked, the Input folder is emptied, the fragment's saved paths go to the editor, and this
 * activity finishes.
 */
package nextgen.royalty.mirrorphotovideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nextgen.royalty.mirrorphotovideomaker.R;
import unnamed.GalleryFragment;
import unnamed.StorageUtils;
import unnamed.VideoAdapter;
import unnamed.VideoItem;

/**
 * Home: lists the saved videos and opens the photo picker, whose picks go to the editor.
 */
public class MainActivity extends BaseActivity implements GalleryFragment.GalleryCallback {

    private ListView videoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        videoList = findViewById(R.id.video_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded in onResume, not onCreate, so the list is fresh every time the screen comes back.
        loadVideos();
    }

    private void loadVideos() {
        List<VideoItem> videos = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable; the list is then empty.
        File[] files = new File(StorageUtils.getVideoDir()).listFiles();
        if (files != null) {
            // Files sort by pathname. Names of the form video_<millis>.mp4 with the same digit
            // count therefore list oldest first.
            Arrays.sort(files);
            for (File file : files) {
                videos.add(new VideoItem(file.getPath()));
            }
        }
        videoList.setAdapter(new VideoAdapter(this, R.layout.adapter_video, videos));
    }

    @Override
    public void onClick(View v) {
        // The base class handles any other button ids.
        super.onClick(v);
        if (v.getId() == R.id.btn_create) {
            GalleryFragment gallery = new GalleryFragment(this);
            gallery.setCallback(this);
            getSupportFragmentManager().beginTransaction().add(R.id.gallery_container, gallery).commit();
        }
    }

    @Override
    public void onSelected(long[] ids, int[] orientation, boolean advanced) {
        // A new creation starts from an empty Input folder, so the video holds only its photos.
        StorageUtils.clearDirectory(StorageUtils.getInputDir());
        Intent intent = new Intent(this, EditImageActivity.class);
        // The editor receives GalleryFragment's static savedPaths, not the ids passed to this
        // method.
        intent.putExtra("photo_id_list", GalleryFragment.savedPaths);
        startActivity(intent);
        // Finishing removes home from the stack; the editor later restarts it with a cleared task.
        finish();
    }

    @Override
    public void onBack() {
        finish();
    }
}
