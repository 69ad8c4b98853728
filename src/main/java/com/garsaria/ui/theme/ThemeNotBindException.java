/*
 * Thrown by applyTheme(Object) when the object has no bound theme name.
 */
package com.garsaria.ui.theme;

public class ThemeNotBindException extends Exception {

}
