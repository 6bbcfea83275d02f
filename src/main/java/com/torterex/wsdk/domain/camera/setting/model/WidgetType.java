package com.torterex.wsdk.domain.camera.setting.model;

/**
 * How a setting or command is shown. The names are those of the settings JSON's "widget_type".
 */
public enum WidgetType {
    Button,
    Child,
    EditText,
    Empty,
    Readonly,
    Select,
    Slider,
    Toggle,
    Webview,
    Unknown;

    /**
     * The type whose name matches, ignoring case, so that valueOfName(type.toString()) is type.
     * Null or an unknown name gives Unknown.
     */
    public static WidgetType valueOfName(String name) {
        if (name != null) {
            for (WidgetType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return Unknown;
    }
}
