package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the media store: its images' ids and orientations in parallel, and its grid tiles.
 */
public class AlbumBucket {
    public int bucketId;
    public String name;
    public long firstImageId;
    /**
     * imageIds and orientations share indices; always add to both together.
     */
    public List<Long> imageIds = new ArrayList<>();
    public List<Integer> orientations = new ArrayList<>();
    public List<GalleryImage> images;
}
