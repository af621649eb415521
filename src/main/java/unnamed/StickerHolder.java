package unnamed;

import android.graphics.Bitmap;

import nextgen.royalty.mirrorphotovideomaker.widget.StickerView;

/**
 * A text sticker on the layer with the bitmap it was drawn from.
 */
public class StickerHolder {
    public StickerView sticker;
    public Bitmap bitmap;

    /**
     * Pairs the sticker view with its bitmap; either public field may be replaced later.
     */
    public StickerHolder(StickerView sticker, Bitmap bitmap) {
        this.sticker = sticker;
        this.bitmap = bitmap;
    }
}
