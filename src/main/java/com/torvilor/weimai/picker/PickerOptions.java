/*
 * Builds the buttons of an image source dialog from a React Native ReadableMap. The photo, library
 * and cancel buttons get default titles when their keys are absent, and custom buttons are added
 * in array order. getTitles and getValues both walk listButtons, so titles and values match by
 * index. The cancel button is in neither list and is read through the public cancelButton field.
 */
package com.torvilor.weimai.picker;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片来源对话框的选项（JS 传入）：
 * takePhotoButtonTitle → "photo"，chooseFromLibraryButtonTitle → "library"，
 * customButtons [{name, title}] → name，cancelButtonTitle → 取消按钮
 */
public class PickerOptions {
    private ButtonInfo takePhotoButton;
    private ButtonInfo chooseFromLibraryButton;
    public ButtonInfo cancelButton;
    private List<ButtonInfo> customButtons = new ArrayList<ButtonInfo>();

    public static class ButtonInfo {
        public final String title;
        public final String action;

        public ButtonInfo(String title, String action) {
            this.title = title;
            this.action = action;
        }
    }

    public static PickerOptions fromMap(ReadableMap options) {
        PickerOptions result = new PickerOptions();
        result.takePhotoButton = button(options, "takePhotoButtonTitle", "拍照", "photo");
        result.chooseFromLibraryButton = button(options, "chooseFromLibraryButtonTitle", "从相册选择", "library");
        result.cancelButton = button(options, "cancelButtonTitle", "取消", "cancel");
        if (ReadableMapUtils.hasValue(options, "customButtons")) {
            ReadableArray buttons = options.getArray("customButtons");
            for (int i = 0; i < buttons.size(); i++) {
                ReadableMap button = buttons.getMap(i);
                // A custom button's name becomes its value, e.g. {name: "crop", title: "Crop"}
                // adds the title Crop and the value crop after the built-in buttons.
                result.customButtons.add(new ButtonInfo(button.getString("title"), button.getString("name")));
            }
        }
        return result;
    }

    /**
     * There are three outcomes: a null map or missing key gives the default title, a key holding
     * null gives null, which listButtons skips, and a key holding a string uses that string as the
     * title.
     */
    private static ButtonInfo button(ReadableMap options, String key, String defaultTitle, String action) {
        if (options != null && options.hasKey(key)) {
            // 显式传 null 表示不要这个按钮
            return options.isNull(key) ? null : new ButtonInfo(options.getString(key), action);
        }
        return new ButtonInfo(defaultTitle, action);
    }

    public List<String> getTitles() {
        List<String> titles = new ArrayList<String>();
        for (ButtonInfo button : listButtons()) {
            titles.add(button.title);
        }
        return titles;
    }

    public List<String> getValues() {
        List<String> values = new ArrayList<String>();
        for (ButtonInfo button : listButtons()) {
            values.add(button.action);
        }
        return values;
    }

    /**
     * Example: a photo title is set, library is null and there is one custom button, which gives
     * [photo, custom]; index 0 and 1 of getTitles and getValues then describe the same buttons.
     */
    private List<ButtonInfo> listButtons() {
        List<ButtonInfo> buttons = new ArrayList<ButtonInfo>();
        if (takePhotoButton != null) {
            buttons.add(takePhotoButton);
        }
        if (chooseFromLibraryButton != null) {
            buttons.add(chooseFromLibraryButton);
        }
        buttons.addAll(customButtons);
        return buttons;
    }
}
