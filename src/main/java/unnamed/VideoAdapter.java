/*
 * Lists saved videos, showing each one's cover image, name and formatted duration, with share and
 * delete buttons on every row. Share hands the file to a system chooser. Delete asks for
 * confirmation in a dialog, then removes the file and the row. Rows are recycled through a tag
 * holder, and both button listeners are replaced on each bind so they act on that row's current
 * video and position.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import nextgen.royalty.mirrorphotovideomaker.R;

public class VideoAdapter extends ArrayAdapter<VideoItem> {

    final Activity activity;
    final int layoutRes;
    /**
     * The same list handed to ArrayAdapter, so removing from it here changes what getItem and
     * getCount return.
     */
    List<VideoItem> videos;
    final LayoutInflater inflater;

    public VideoAdapter(Activity activity, int resource, List<VideoItem> objects) {
        super(activity, resource, objects);
        this.activity = activity;
        layoutRes = resource;
        videos = objects;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoItem video = getItem(position);

        VideoViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the row root's layout_ attributes from the XML are
            // not applied.
            convertView = inflater.inflate(layoutRes, null);
            holder = new VideoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        ImageLoader
                .with(activity)
                .load(video.getPath())
                .into(holder.coverImage);

        holder.nameText.setText(video.getName());
        holder.durationText.setText(DurationFormatter.format(video.getDuration()));

        // A new listener is set on each bind so it captures this row's video rather than the one a
        // recycled view showed before.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // Shares as mp4 regardless of the file's real type; the file path is handed on as a
                // content URI of the app's file provider, which the receiver can read.
                sendIntent.setType("video/mp4");
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(video.getPath()));
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

                try {
                    // The chooser starts in a new task; if starting it fails, the exception is
                    // only printed.
                    Intent intent = Intent.createChooser(sendIntent, "Share image using");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }

            private void showDeleteDialog() {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the position captured at bind time; the file is deleted
                                // before the dialog is dismissed.
                                deleteVideo(video.getPath(), position);
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure to delete?")
                        .setPositiveButton("Yes", listener)
                        .setNegativeButton("No", listener)
                        .show();
            }
        });

        return convertView;
    }

    /**
     * The list entry is removed and the view refreshed whether or not the file existed or was
     * deleted; the outcome is only logged.
     */
    public void deleteVideo(String path, int position) {

        File file = new File(path);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                Log.e("Data", "file Deleted");
            } else {
                Log.e("Data", "file Not Deleted");
            }
        }
        // Removing by index shifts later rows up, and notifyDataSetChanged makes the list rebind
        // them.
        videos.remove(position);
        notifyDataSetChanged();
    }

    class VideoViewHolder {

        ImageView coverImage, shareButton, deleteButton;
        TextView nameText, durationText;

        /**
         * Looks up the row's views once per inflated row; later binds reuse these references.
         */
        public VideoViewHolder(View convertView) {
            coverImage = convertView.findViewById(R.id.iv_item_my_video_cover);
            nameText = convertView.findViewById(R.id.tv_item_my_video_name);
            durationText = convertView.findViewById(R.id.tv_item_my_video_duration);
            shareButton = convertView.findViewById(R.id.share);
            deleteButton = convertView.findViewById(R.id.like);
        }
    }
}
