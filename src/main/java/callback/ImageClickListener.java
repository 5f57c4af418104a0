package callback;

import java.util.List;

public interface ImageClickListener {

    /**
     * sources holds every image source in the text, index the one tapped.
     */
    void onImageClick(List<String> sources, int index);
}
