/*
 * RecyclerView adapter of background drawable ids. Each cell inflates the border cell layout,
 * loads its drawable with ImageLoader, and reports the tapped position to the listener. The id
 * array can be swapped later.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import nextgen.royalty.mirrorphotovideomaker.R;

/**
 * Horizontal list of background drawables shown as thumbnails; a tap reports its position.
 */
public class BackgroundAdapter extends RecyclerAdapterBase {

    public interface BackgroundSelectListener {
        void onSelected(int position);
    }

    private final Context context;
    /**
     * Not final, because setBackgroundIds replaces it; getItemCount follows the current array.
     */
    private int[] ids;
    private final BackgroundSelectListener listener;

    public BackgroundAdapter(Context context, int[] ids, BackgroundSelectListener listener) {
        this.context = context;
        this.ids = ids;
        this.listener = listener;
    }

    /** Does not notify the RecyclerView; the caller refreshes it. */
    public void setBackgroundIds(int[] ids) {
        this.ids = ids;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_border, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ImageView image = holder.itemView.findViewById(R.id.iv_image_recycler);
        // Loads the drawable by resource id into the cell's image.
        ImageLoader.with(context).load(ids[position]).into(image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the position is current even if items moved after
                // binding. It can be RecyclerView.NO_POSITION (-1) while the list is changing.
                listener.onSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return ids.length;
    }
}
