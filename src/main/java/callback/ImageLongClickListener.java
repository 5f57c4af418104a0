package callback;

import java.util.List;

public interface ImageLongClickListener {

    /**
     * Returns true when the long click is consumed.
     */
    boolean onImageLongClick(List<String> sources, int index);
}
