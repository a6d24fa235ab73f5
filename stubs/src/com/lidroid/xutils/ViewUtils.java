/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) ViewUtils: the library is not served by any registry
 * in a form this build can use. Only what the app calls: inject(Activity), which sets every
 * @ViewInject field of the activity's class and its superclasses to findViewById(id), by
 * reflection. The activity's layout must already be set.
 */
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    public static void inject(Activity activity) {
        // Sets only @ViewInject fields; xUtils 2 also binds @OnClick events.
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(inject.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + c.getName() + "." + field.getName(), e);
                }
            }
        }
    }
}
