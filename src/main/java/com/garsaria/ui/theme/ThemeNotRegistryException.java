/*
 * Thrown by applyTheme when a bound theme name has no registered theme.
 */
package com.garsaria.ui.theme;

public class ThemeNotRegistryException extends Exception {

}
