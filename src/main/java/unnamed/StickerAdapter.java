/*
 * Shows sticker drawable ids in a BaseAdapter. Each cell is sized to a sixth of the screen width,
 * and its sticker bitmap is loaded asynchronously into a StickerView. The id list starts empty and
 * is replaced as a whole through setIds.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import nextgen.royalty.mirrorphotovideomaker.R;
import nextgen.royalty.mirrorphotovideomaker.widget.StickerView;

public class StickerAdapter extends BaseAdapter {

    public static final String TAG = StickerAdapter.class.getSimpleName();
    private Context context;
    private List<Integer> ids;

    public StickerAdapter(Context context) {
        this.context = context;
        ids = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows, so setIds(null) is tolerated here.
        return ids != null && !ids.isEmpty() ? ids.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return ids != null && !ids.isEmpty() ? ids.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        StickerView ivSticker;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_sticker, parent, false);
            ivSticker = v.findViewById(R.id.ivSticker);
            // The tag holds the StickerView itself rather than a holder object, so recycled views
            // skip the lookup.
            v.setTag(ivSticker);
        } else {
            ivSticker = (StickerView) v.getTag();
        }


        // Set on every bind, so each cell is a square of width/6 pixels; for example, a width of
        // 1080 gives 180.
        ivSticker.getLayoutParams().width = ScreenSize.width / 6;
        ivSticker.getLayoutParams().height = ScreenSize.width / 6;

        // isEnabled is not overridden here, so BaseAdapter's default of true applies and every row
        // loads.
        if (isEnabled(position)) {

            ImageLoader
                    .with(context)
                    .load(ids.get(position))
                    .asBitmap()
                    .into(new BitmapTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            ivSticker.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception exception, Drawable placeholder) {
                        }
                    });
        }
        return v;
    }

    /**
     * Does not notify observers; the grid shows the new ids after notifyDataSetChanged or a
     * rebuild.
     */
    public void setIds(List<Integer> ids) {

        this.ids = ids;
    }
}
