/*
 * Shows filter previews in a RecyclerView: each row draws a shared source bitmap with a
 * half-transparent overlay, loaded from the row's filter id, on top. The category set through
 * setSelectedFilter decides how every row is drawn at bind time, and setFilterIds swaps the
 * overlay ids. Neither setter redraws anything itself, so rows change only when they are rebound.
 * A tap only reports the tapped adapter position to the listener, and no row is highlighted.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import nextgen.royalty.mirrorphotovideomaker.R;
import nextgen.royalty.mirrorphotovideomaker.activity.EditImageActivity;

public class FilterAdapter extends RecyclerAdapterBase
        implements View.OnClickListener {

    private static final String TAG = FilterAdapter.class.getSimpleName();

    public interface OnFilterSelectedListener {

        void onFilterSelected(int position);
    }

    /**
     * Drawable ids of the filter overlays, one per row; its length is the item count.
     */
    public int[] filterIds;
    OnFilterSelectedListener listener;
    Context context;

    RecyclerView recyclerView;
    View selectedView;
    int selectedPosition;

    /**
     * Category passed to every row's applyFilter on bind; it stays 0 until setSelectedFilter is
     * called.
     */
    private int selectedFilter = 0;

    public FilterAdapter(Context context, int[] filterIds, OnFilterSelectedListener listener) {

        this.filterIds = filterIds;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createItemView(parent, type);
    }

    @Override
    public int getItemCount() {
        return filterIds.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void bindItem(final FilterViewHolder holder, int position) {

        // The same category applies to all rows; only the overlay id differs per position.
        holder.applyFilter(selectedFilter, filterIds[position], context);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every row view, so the tapped position is looked up from the view.
        int position = recyclerView.getChildPosition(v);

        listener.onFilterSelected(position);
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        public ImageView image, alphaImage;
        private int filterId;

        public FilterViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image_recycler);
            alphaImage = itemView.findViewById(R.id.iv_image_alpha);
        }

        public void applyFilter(int category, int filterId, Context context) {

            // Categories 0, 1 and 2 all do the same here; any other value skips the block and
            // leaves the recycled row's base image and overlay alpha unchanged.
            switch (category) {
                case 0:
                    // The base image is the edit screen's static source bitmap, so every row
                    // previews the same picture; if that field is null the row shows no base
                    // image.
                    image.setImageBitmap(EditImageActivity.sourceBitmap);
                    // Half alpha lets the base image show through the filter overlay.
                    alphaImage.setAlpha(0.5f);
                    break;

                case 1:
                    image.setImageBitmap(EditImageActivity.sourceBitmap);
                    alphaImage.setAlpha(0.5f);
                    break;

                case 2:
                    image.setImageBitmap(EditImageActivity.sourceBitmap);
                    alphaImage.setAlpha(0.5f);
                    break;
            }

            this.filterId = filterId;

            ImageLoader
                    .with(context)
                    .load(this.filterId)
                    .asBitmap()
                    .into(new BitmapTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    Transition<? super Bitmap> transition) {
                            alphaImage.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception exception, Drawable placeholder) {

                        }
                    });
        }
    }

    public FilterViewHolder createItemView(ViewGroup parent, int type) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_filter, null);
        FilterViewHolder holder = new FilterViewHolder(v);
        v.setOnClickListener(this);

        return holder;
    }

    /**
     * Only replaces the array; rows show the new ids once they are rebound, for example after a
     * notify call.
     */
    public void setFilterIds(int[] filterIds) {

        this.filterIds = filterIds;
    }

    public void setSelectedFilter(int selectedFilter) {

        this.selectedFilter = selectedFilter;
    }
}
