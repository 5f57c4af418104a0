package callback;

import com.zzhoujay.richtext.LinkHolder;

public interface LinkInterceptor {

    /**
     * Sees each link before its clickable span is made.
     */
    void intercept(LinkHolder link);
}
