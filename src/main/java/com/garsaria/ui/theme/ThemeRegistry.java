/*
 * Declares the five built-in themes, and ThemeManager registers each annotated name with its class
 * at construction. Each constant's value equals its field name, so a constant such as THEME_KEYPAD
 * can be passed to bindThemeByResistryField. The three keypad names each get a separate
 * KeyPadTheme instance.
 */
package com.garsaria.ui.theme;

public class ThemeRegistry {

    @ThemeConfig(name = "screen", themeClass = EditTextTheme.class)
    public static final String THEME_SCREEN = "THEME_SCREEN";

    @ThemeConfig(name = "keypad", themeClass = KeyPadTheme.class)
    public static final String THEME_KEYPAD = "THEME_KEYPAD";

    @ThemeConfig(name = "tool-keypad", themeClass = KeyPadTheme.class)
    public static final String THEME_TOOL_KEYPAD = "THEME_TOOL_KEYPAD";

    @ThemeConfig(name = "function-keypad", themeClass = KeyPadTheme.class)
    public static final String THEME_FUNCTION_KEYPAD = "THEME_FUNCTION_KEYPAD";

    @ThemeConfig(name = "popup-menu", themeClass = PopupMenuTheme.class)
    public static final String THEME_POPUP_MENU = "THEME_POPUP_MENU";
}
