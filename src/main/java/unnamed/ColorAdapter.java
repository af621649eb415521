/*
 * RecyclerView adapter over a fixed palette. Each cell is a padded frame around a square swatch.
 * The frame's own background shows as a ring, selectedColor on the tapped cell and normalColor on
 * the rest. A tap records the position, rebinds every cell and sends the colour value to the
 * listener.
 */
package unnamed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Row of colour swatches; a tap passes the colour itself to the listener and frames the swatch in
 * selectedColor, the others in normalColor.
 */
public class ColorAdapter extends RecyclerAdapterBase {

    /**
     * Twelve colours; the list position indexes this array.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, 0xFF009688, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, Color.GRAY, 0xFF795548};

    private final BorderAdapter.OnBorderSelectedListener listener;
    private final int normalColor, selectedColor;
    /**
     * -1 means no swatch is selected yet, so every frame starts in normalColor.
     */
    private int selectedPosition = -1;

    public ColorAdapter(BorderAdapter.OnBorderSelectedListener listener, int normalColor, int selectedColor) {
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 40 dp swatch with padding of one eighth. At density 3 that is 120 px with a 15 px ring.
        int size = Math.round(40 * parent.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setPadding(size / 8, size / 8, size / 8, size / 8);
        frame.addView(new View(parent.getContext()), new FrameLayout.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(frame) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewGroup frame = (ViewGroup) holder.itemView;
        frame.getChildAt(0).setBackgroundColor(COLORS[position]);
        frame.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = holder.getAdapterPosition();
                // Rebinds all cells so the previously selected frame returns to normalColor.
                notifyDataSetChanged();
                // Passes the colour itself, not the position: a tap on position 2 sends Color.RED.
                listener.onPositionClicked(COLORS[selectedPosition]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }
}
