/* Stand-in for the Tencent XG push SDK, a push service that is not rebuilt here: it keeps the tags
 * the app sets for this device and receives no pushes. */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class XGPushManager {
    private static final Set<String> TAGS = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void setTag(Context context, String tag) {
        TAGS.add(tag);
    }

    public static void deleteTag(Context context, String tag) {
        TAGS.remove(tag);
    }
}
