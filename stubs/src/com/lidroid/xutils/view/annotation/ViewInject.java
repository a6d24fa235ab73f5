/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) @ViewInject: the library is not served by any
 * registry in a form this build can use. Only what the app uses: a field annotation holding the
 * view id, read at run time by ViewUtils.inject.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
