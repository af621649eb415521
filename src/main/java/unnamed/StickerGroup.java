package unnamed;

import java.util.List;

/**
 * A named set of sticker drawables with the icon that stands for it.
 */
public class StickerGroup {
    private final int iconRes;
    private final String name;
    private final List<Integer> ids;

    public StickerGroup(int iconRes, String name, List<Integer> ids) {
        this.iconRes = iconRes;
        this.name = name;
        // The list is kept as given, so later changes to it show through getIds.
        this.ids = ids;
    }

    public int getIconRes() {
        return iconRes;
    }

    public List<Integer> getIds() {
        return ids;
    }
}
