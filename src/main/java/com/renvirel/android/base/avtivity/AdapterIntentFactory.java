/*
 * Builds an Intent that opens a given activity class with a list adapter carried as a serializable
 * extra, and holds public string keys for extras of that kind. The private constructor blocks
 * instances, so callers use only the static members.
 */
package com.renvirel.android.base.avtivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvirel.android.base.adapter.SimpleListAdapter;

public class AdapterIntentFactory {
    private AdapterIntentFactory(){}

    public static String refreshKey = "hasReflash";
    public static String loadMoreKey = "hasLoadMore";
    public static String adapterClassKey = "adapter_cls";
    public static String adapterKey = "adapter";

    /**
     * Returns null when context is null. The adapter, Serializable like every SimpleListAdapter,
     * is stored under adapterKey.
     */
    public static Intent createIntent(Context context, Class activityClass, SimpleListAdapter adapter){
        if (context == null){
            return null;
        }
        Intent result = new Intent(context, activityClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable(adapterKey, adapter);
        // putExtras copies the bundle's entries into the intent's own extras.
        result.putExtras(bundle);
        return result;
    }

}
