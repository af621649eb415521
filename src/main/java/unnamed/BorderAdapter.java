/*
 * Shows a list of drawable resource ids as image rows in a RecyclerView, loading each image
 * asynchronously and colouring row backgrounds to mark one selected position. A tap first finds
 * the tapped view's adapter position. It then resets the old selected row's colour if that row is
 * on screen, reports the position to the listener, and, when selection is enabled, records and
 * highlights the new row. Rows that scroll back into view get their colour again from bindItem,
 * which compares each row against the stored selectedPosition.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import nextgen.royalty.mirrorphotovideomaker.R;
import nextgen.royalty.mirrorphotovideomaker.system.App;

public class BorderAdapter extends RecyclerAdapterBase
        implements View.OnClickListener {

    private static final String TAG = BorderAdapter.class.getSimpleName();

    public interface OnBorderSelectedListener {

        void onPositionClicked(int position);
    }

    /**
     * Resource ids of the images, one per row; getItemCount returns its length, so it must not be
     * null.
     */
    public int[] items;
    OnBorderSelectedListener listener;
    RecyclerView recyclerView;
    View selectedView;
    /**
     * Starts at 0, so the first row is drawn as selected before any tap; bindItem colours rows by
     * this value even when selectable is false.
     */
    int selectedPosition;
    boolean showHighlight = false;
    /**
     * When false, taps still reach the listener, but row colours and selectedPosition stay as they
     * were.
     */
    boolean selectable = true;
    int normalColor, selectedColor;

    public BorderAdapter(int[] items, OnBorderSelectedListener listener,
                         int normalColor, int selectedColor, boolean showHighlight,
                         boolean selectable) {

        this.items = items;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.showHighlight = showHighlight;
        this.selectable = selectable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BorderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createItemView(parent, type);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void bindItem(final BorderViewHolder holder, int position) {

        holder.loadImage(items[position]);
        // Recycled rows keep their old background, so both branches are needed to set the colour
        // on every bind.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedColor);
        } else {
            holder.itemView.setBackgroundColor(normalColor);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves every row view, so the position is looked up from the tapped view
        // itself.
        int position = recyclerView.getChildPosition(v);

        // The holder is null when the old selected row is off screen; bindItem recolours that row
        // when it is bound again.
        RecyclerView.ViewHolder prevHolder = recyclerView
                .findViewHolderForPosition(selectedPosition);
        if (selectable && prevHolder != null) {
            View prevSelectedView = prevHolder.itemView;
            if (prevSelectedView != null) {
                prevSelectedView.setBackgroundColor(normalColor);
            }
        }

        // The listener runs before selectedPosition changes, so during the callback the field
        // still holds the old selection.
        listener.onPositionClicked(position);

        if (selectable) {
            selectedPosition = position;
            v.setBackgroundColor(selectedColor);
            selectedView = v;
        }
    }

    public static class BorderViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        private int resId;

        public BorderViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image_recycler);
        }

        /**
         * Records the id, then starts an asynchronous bitmap load; the ImageView is set only once
         * the bitmap arrives.
         */
        public void loadImage(int resId) {
            this.resId = resId;
            ImageLoader
                    .with(App.app)
                    .load(this.resId)
                    .asBitmap()
                    .into(new BitmapTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    Transition<? super Bitmap> transition) {
                            image.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception exception, Drawable placeholder) {

                        }
                    });
        }
    }

    public BorderViewHolder createItemView(ViewGroup parent, int type) {

        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_border, null);
        BorderViewHolder holder = new BorderViewHolder(v);
        v.setOnClickListener(this);
        return holder;
    }
}
