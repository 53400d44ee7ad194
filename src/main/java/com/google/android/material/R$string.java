/*
 * Holds named int constants in two runs, each in ascending value order, with no methods or state.
 * Code elsewhere reads them by name. Because every field is a static final int with a literal
 * value, javac copies the number into each class that reads it. An edited value here only reaches
 * callers once they are recompiled.
 */
package com.google.android.material;

/**
 * The class is final and has only constants, so it is never subclassed and no instance is needed
 * to read a value. All 85 values are distinct, so each number maps back to exactly one name. A
 * reverse lookup by value stays unambiguous as long as no added constant reuses a number.
 */
public final class R$string {
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    /**
     * Here the first run starts to skip values. It jumps from 2131820570 to 2131820578, then to
     * 2131820582 and 2131820590. Some of the skipped numbers, such as 2131820585 to 2131820587 and
     * 2131820592, are used by constants further down.
     */
    public static final int appbar_scrolling_view_behavior = 2131820578;
    public static final int bottom_sheet_behavior = 2131820582;
    public static final int chip_text = 2131820590;
    /**
     * The first run leaps here from 2131820590 to 2131822290, so nearby names do not imply nearby
     * numbers. Code must not compute one constant from another by adding an offset.
     */
    public static final int fab_transformation_scrim_behavior = 2131822290;
    public static final int fab_transformation_sheet_behavior = 2131822291;
    public static final int hide_bottom_view_on_scroll_behavior = 2131822298;
    public static final int icon_content_description = 2131822301;
    public static final int mtrl_picker_a11y_next_month = 2131822323;
    public static final int mtrl_picker_a11y_prev_month = 2131822324;
    public static final int mtrl_picker_cancel = 2131822326;
    public static final int mtrl_picker_confirm = 2131822327;
    public static final int mtrl_picker_date_header_selected = 2131822328;
    public static final int mtrl_picker_date_header_title = 2131822329;
    public static final int mtrl_picker_date_header_unselected = 2131822330;
    public static final int mtrl_picker_invalid_format = 2131822332;
    public static final int mtrl_picker_invalid_format_example = 2131822333;
    public static final int mtrl_picker_invalid_format_use = 2131822334;
    public static final int mtrl_picker_invalid_range = 2131822335;
    public static final int mtrl_picker_out_of_range = 2131822337;
    public static final int mtrl_picker_range_header_only_end_selected = 2131822338;
    public static final int mtrl_picker_range_header_only_start_selected = 2131822339;
    public static final int mtrl_picker_range_header_selected = 2131822340;
    public static final int mtrl_picker_range_header_title = 2131822341;
    public static final int mtrl_picker_range_header_unselected = 2131822342;
    public static final int mtrl_picker_save = 2131822343;
    public static final int mtrl_picker_text_input_date_hint = 2131822344;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131822345;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131822346;
    public static final int mtrl_picker_text_input_day_abbr = 2131822347;
    public static final int mtrl_picker_text_input_month_abbr = 2131822348;
    public static final int mtrl_picker_text_input_year_abbr = 2131822349;
    public static final int path_password_eye = 2131822366;
    public static final int path_password_eye_mask_strike_through = 2131822367;
    public static final int path_password_eye_mask_visible = 2131822368;
    public static final int path_password_strike_through = 2131822369;
    public static final int search_menu_title = 2131822401;
    public static final int status_bar_notification_info_overflow = 2131822404;
    /**
     * A second ascending run starts here and restarts at lower values. Each of its numbers falls
     * into a gap left by the first run. For example, 2131820585 sits between 2131820582 and
     * 2131820590, and 2131822325 sits between 2131822324 and 2131822326. The file as a whole is
     * therefore not sorted by value, and any search that assumes sorted order must sort first.
     */
    public static final int character_counter_content_description = 2131820585;
    public static final int character_counter_overflowed_content_description = 2131820586;
    public static final int character_counter_pattern = 2131820587;
    public static final int clear_text_end_icon_content_description = 2131820592;
    public static final int error_icon_content_description = 2131822288;
    public static final int exposed_dropdown_menu_content_description = 2131822289;
    public static final int item_view_role_description = 2131822306;
    public static final int material_slider_range_end = 2131822314;
    public static final int material_slider_range_start = 2131822315;
    public static final int mtrl_badge_numberless_content_description = 2131822319;
    public static final int mtrl_chip_close_icon_content_description = 2131822320;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131822321;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131822322;
    public static final int mtrl_picker_announce_current_selection = 2131822325;
    public static final int mtrl_picker_day_of_week_column_header = 2131822331;
    public static final int mtrl_picker_navigate_to_year_description = 2131822336;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131822350;
    public static final int mtrl_picker_toggle_to_day_selection = 2131822351;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131822352;
    public static final int mtrl_picker_toggle_to_year_selection = 2131822353;
    /**
     * The last constant, 2131822365, lands just below 2131822366 from the first run. It closes the
     * gap left after 2131822349 together with the four values from 2131822350 to 2131822353.
     */
    public static final int password_toggle_content_description = 2131822365;
}
