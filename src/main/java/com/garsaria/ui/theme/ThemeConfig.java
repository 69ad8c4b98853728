/*
 * Marks a ThemeRegistry field with a theme name and the Theme subclass to create for it; runtime
 * retention lets ThemeManager read it by reflection.
 */
package com.garsaria.ui.theme;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ThemeConfig {
    String name();
    Class<? extends Theme> themeClass() default Theme.class;
}
