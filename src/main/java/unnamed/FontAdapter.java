/*
 * Lists font file names in a RecyclerView, drawing each row's text in the font loaded from the
 * app's assets under font/. Selection works like a single-choice list. A tap resets the old
 * selected row's colour when it is on screen, reports the position through the border listener
 * interface, and then always records and highlights the tapped row. Rows bound later take their
 * colour from the stored selectedPosition.
 */
package unnamed;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nextgen.royalty.mirrorphotovideomaker.R;
import nextgen.royalty.mirrorphotovideomaker.system.App;

public class FontAdapter extends RecyclerAdapterBase
        implements View.OnClickListener {

    String[] fonts;
    BorderAdapter.OnBorderSelectedListener listener;
    RecyclerView recyclerView;
    View selectedView;
    /**
     * Starts at 0, so the first font shows as selected before any tap.
     */
    int selectedPosition;
    int normalColor, selectedColor;

    public FontAdapter(String[] fonts, BorderAdapter.OnBorderSelectedListener listener,
                       int normalColor, int selectedColor) {

        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.fonts = fonts;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FontViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createItemView(parent, type);
    }

    @Override
    public int getItemCount() {
        return fonts.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void bindItem(final FontViewHolder holder, int position) {

        holder.applyFont(fonts[position]);
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedColor);
        } else {
            holder.itemView.setBackgroundColor(normalColor);
        }
    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildPosition(v);

        RecyclerView.ViewHolder prevHolder = recyclerView
                .findViewHolderForPosition(selectedPosition);
        // Null when the old selected row is off screen; bindItem recolours it once it is bound
        // again.
        if (prevHolder != null) {
            View prevSelectedView = prevHolder.itemView;
            if (prevSelectedView != null) {
                prevSelectedView.setBackgroundColor(normalColor);
            }
        }

        // Called before the selection moves, so the callback still sees the old selectedPosition.
        listener.onPositionClicked(position);

        selectedPosition = position;
        v.setBackgroundColor(selectedColor);
        selectedView = v;
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        private String fontName;
        BorderAdapter.OnBorderSelectedListener listener;

        public FontViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_font);
        }

        public void setListener(BorderAdapter.OnBorderSelectedListener listener) {

            this.listener = listener;
        }

        public void applyFont(String fontName) {

            this.fontName = fontName;
            // A new Typeface is built from the asset on every bind; createFromAsset throws a
            // RuntimeException if the file under font/ cannot be loaded.
            Typeface typeFace = Typeface.createFromAsset(App.app.getAssets(), "font/"
                    + fontName);
            textView.setTypeface(typeFace);
        }
    }

    public FontViewHolder createItemView(ViewGroup parent, int type) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_font, null);
        FontViewHolder holder = new FontViewHolder(v);
        // Hands the adapter's listener to each holder as it is created.
        holder.setListener(listener);
        v.setOnClickListener(this);
        return holder;
    }
}
