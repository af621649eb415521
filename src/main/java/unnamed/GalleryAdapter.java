/*
 * Fills a GridView with gallery entries and loads each cell's thumbnail on a background AsyncTask.
 * A cell shows either a path with a count, or, for an entry without a path, a badge with its
 * selected-item count. Each load puts a placeholder AsyncDrawable into the ImageView that weakly
 * points at its task. When a recycled cell is bound again, cancelPreviousLoad can find and cancel
 * the old task, and a finished task sets its bitmap only if the view still holds its own drawable.
 * The item list and current path are static, so every instance shares them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import nextgen.royalty.mirrorphotovideomaker.R;

public class GalleryAdapter extends BaseAdapter {

    /**
     * Static, so each new adapter replaces the list seen by all instances.
     */
    public static List<GalleryImage> items;
    /**
     * Overwritten on every getView call, so it holds the path of the row bound last.
     */
    public static String currentPath;
    LayoutInflater inflater;
    GridView gridView;
    Bitmap placeholder;
    Context context;

    public GalleryAdapter(Context context, List<GalleryImage> imageItems, GridView gridView) {
        GalleryAdapter.items = imageItems;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_placeholder);
        this.context = context;
    }

    //called from the main thread on the UI
    public static boolean cancelPreviousLoad(long loadId, ImageView imageView) {
        ThumbnailLoadTask loadTask = getLoadingTask(imageView);
        if (loadTask != null) {
            long currentLoadId = loadTask.loadedId;
            // loadedId is set only once doInBackground starts, so a task that is still queued
            // reads 0 and is always cancelled. Example: a cell reused for position 5 while its
            // position-5 task runs gets false and keeps that task; reused for position 3, it
            // cancels the task and gets true. Because 0 also marks a task that has not started, a
            // running load for position 0 is cancelled and restarted.
            if (currentLoadId == 0 || currentLoadId != loadId) {
                loadTask.cancel(true);
            } else {
                    /*we don't need to start another new task to load the thumbnail,
                    if same thumbnail is loading */
                return false;
            }
        }

        // Also true when the view holds no AsyncDrawable, such as a fresh cell or one already
        // showing its thumbnail.
        return true;
    }

    private static ThumbnailLoadTask getLoadingTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Once a thumbnail is set, the drawable is a plain bitmap, so no task is returned.
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        GridViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_image_grid, null);
            holder = new GridViewHolder();
            holder.pathText = v.findViewById(R.id.textView_path);
            holder.countText = v.findViewById(R.id.textViewCount);
            holder.thumbnail = v.findViewById(R.id.imageView);
            holder.textContainer = v.findViewById(R.id.grid_item_text_container);
            holder.selectedCount = v.findViewById(R.id.textViewSelectedItemCount);
            v.setTag(holder);
        } else {
            holder = (GridViewHolder) v.getTag();
        }
        currentPath = items.get(position).getPath();

        if (currentPath == null || currentPath.length() == 0) {

            // Cells are recycled, so each branch sets every view's visibility; the checks only
            // skip calls that would change nothing.
            if (holder.textContainer.getVisibility() == View.VISIBLE) {
                holder.textContainer.setVisibility(View.INVISIBLE);
            }
            if (items.get(position).selectedCount > 0) {
                holder.selectedCount.setText("" + items.get(position).selectedCount);
                if (holder.selectedCount.getVisibility() == View.INVISIBLE) {
                    holder.selectedCount.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.selectedCount.getVisibility() == View.VISIBLE) {
                    holder.selectedCount.setVisibility(View.INVISIBLE);
                }
            }
        } else {

            if (holder.textContainer.getVisibility() == View.INVISIBLE) {
                holder.textContainer.setVisibility(View.VISIBLE);
            }

            holder.pathText.setText(items.get(position).getPath());
            holder.countText.setText(items.get(position).count);
            if (holder.selectedCount.getVisibility() == View.VISIBLE) {
                holder.selectedCount.setVisibility(View.INVISIBLE);
            }
        }

        // The position doubles as the load id that cancelPreviousLoad compares.
        loadThumbnail(position, holder.thumbnail, items.get(position));
        return v;
    }

    public void loadThumbnail(long id, ImageView imageView, GalleryImage item) {
        if (cancelPreviousLoad(id, imageView)) {
            ThumbnailLoadTask task = new ThumbnailLoadTask(imageView, item);
            // The placeholder goes in before execute, so a rebind of this view finds the new task
            // through getLoadingTask.
            AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(id);
        }
    }

    static class GridViewHolder {

        TextView pathText, countText, selectedCount;
        ImageView thumbnail;
        View textContainer;
    }

    class ThumbnailLoadTask extends AsyncTask<Long, Void, Bitmap> {

        /**
         * Weak, so a pending task does not keep the view alive.
         */
        private final WeakReference<ImageView> imageRef;
        private long loadedId = 0;
        private GalleryImage item;

        public ThumbnailLoadTask(ImageView img, GalleryImage imageItem) {
            imageRef = new WeakReference<ImageView>(img);
            item = imageItem;
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            return decodeThumbnail(params);
        }

        protected Bitmap decodeThumbnail(Long... params) {
            // Records which position this task serves before decoding, which is what lets
            // cancelPreviousLoad keep an identical load.
            loadedId = params[0];
            return item.getThumbnail();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        protected void showBitmap(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageRef != null && bitmap != null) {
                final ImageView imageView = imageRef.get();
                final ThumbnailLoadTask bitmapWorkerTask =
                        getLoadingTask(imageView);
                // Sets the bitmap only if the view's drawable still belongs to this task; if the
                // cell was rebound to another item, the newer task owns it and this result is
                // dropped.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a finished task alive; getTask then returns null.
         */
        private final WeakReference<ThumbnailLoadTask> taskRef;

        public AsyncDrawable(Resources res,
                             Bitmap bitmap,
                             ThumbnailLoadTask task) {

            super(bitmap);
            taskRef = new WeakReference<ThumbnailLoadTask>(task);
        }

        public ThumbnailLoadTask getTask() {
            return taskRef.get();
        }

    }

}
