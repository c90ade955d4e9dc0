/*
 * Looks up resource ids by name at run time in the app's own package, for ids, layouts, animations
 * or any type passed to get.
 */
package unnamed;

import android.content.Context;

public class ResourceUtil {

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getAnim(Context context, String name) {
        return get(context, name, "anim");
    }

    public static int get(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, so callers must check
        // for 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
