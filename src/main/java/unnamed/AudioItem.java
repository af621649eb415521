package unnamed;

import java.io.Serializable;

/**
 * A track of the device's music, as the audio list shows it.
 */
public class AudioItem implements Serializable {
    private final String path;
    private final String name;
    private final String size;

    public AudioItem(String path, String name, String size) {
        this.path = path;
        this.name = name;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }
}
