package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {

    /**
     * The app's texts are English, so every screen runs in Locale.ENGLISH whatever the device
     * language is.
     */
    public static Context wrapContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.ENGLISH);
        return context.createConfigurationContext(config);
    }
}
