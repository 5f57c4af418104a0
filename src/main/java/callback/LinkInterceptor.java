package callback;

import com.zzhoujay.richtext.d_2;

public interface LinkInterceptor {

    /**
     * Sees each link before its clickable span is made.
     */
    void intercept(d_2 link);
}
