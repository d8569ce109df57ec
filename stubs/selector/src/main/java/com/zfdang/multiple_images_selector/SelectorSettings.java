/*
 * Stand-in for com.zfdang.multiple_images_selector.SelectorSettings (the multiple-images-selector
 * library, not available here): the intent extra keys of ImagesSelectorActivity.
 */
package com.zfdang.multiple_images_selector;

public class SelectorSettings {
    /** int: how many images may be ticked at most. */
    public static final String SELECTOR_MAX_IMAGE_NUMBER = "selector_max_image_number";
    /** int: the smallest file size listed, in bytes (smaller files, such as icons, are left out). */
    public static final String SELECTOR_MIN_IMAGE_SIZE = "selector_min_image_size";
    /** boolean: accepted for the callers' sake; this picker never offers a camera. */
    public static final String SELECTOR_SHOW_CAMERA = "selector_show_camera";
    /** String ArrayList: absolute paths ticked when the picker opens. */
    public static final String SELECTOR_INITIAL_SELECTED_LIST = "selector_initial_selected_list";
    /** String ArrayList in the result: the absolute paths of the ticked images. */
    public static final String SELECTOR_RESULTS = "selector_results";
}
