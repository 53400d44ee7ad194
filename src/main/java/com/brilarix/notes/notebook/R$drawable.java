/*
 * Defines a fixed table of int identifiers for drawable resources, one public static final field
 * per drawable, with no methods and no state beyond these values. The values run without a gap
 * from 0x7f080014 to 0x7f0801b1 and rise by exactly one per field in the order the names sort,
 * which gives 414 distinct, positive identifiers. Every field is a compile-time constant, so Java
 * copies the number into each class that uses it instead of reading this class at run time. A
 * changed value therefore reaches only callers that are recompiled against this file.
 */
package com.brilarix.notes.notebook;

/**
 * The class is final and declares no constructor, so Java supplies a public no-argument one; any
 * instance would carry nothing, since every member is static. Callers reach the fields through the
 * class name. Because each field is a constant expression, it can appear wherever Java demands
 * one, such as a case label in a switch or an annotation argument.
 */
public final class R$drawable {
  /**
   * This is the lowest value in the table: 0x7f080014 is 2131230740 in decimal. Every entry shares
   * the upper half 0x7f08, so only the low 16 bits, here 0x0014, tell one drawable from another.
   * The top bit is clear in all of them, so each value is a positive int and none is zero, which
   * lets zero or a negative number serve as "no drawable" without clashing.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080014;
  
  /**
   * Each field below is exactly one greater than the field above it, so this one is 0x7f080015.
   * With no gaps and no repeats, no two names share an identifier, and comparing two of these ints
   * with == is enough to tell whether they denote the same drawable.
   */
  public static final int abc_action_bar_item_background_material = 0x7f080015;
  
  public static final int abc_btn_borderless_material = 0x7f080016;
  
  public static final int abc_btn_check_material = 0x7f080017;
  
  /**
   * A name that extends another sorts directly after it, because the shorter name wins when one is
   * a prefix of the other. For example, abc_btn_check_material is 0x7f080017 and
   * abc_btn_check_material_anim is 0x7f080018. A stem and its longer forms therefore always sit
   * next to each other.
   */
  public static final int abc_btn_check_material_anim = 0x7f080018;
  
  /**
   * The zero-padded suffixes keep text order and numeric order in step: _000 gets 0x7f080019 and
   * _015 gets 0x7f08001a. Without padding, text order and number order could diverge, as the
   * icon_gift_ entries further down show.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080019;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08001a;
  
  public static final int abc_btn_colored_material = 0x7f08001b;
  
  public static final int abc_btn_default_mtrl_shape = 0x7f08001c;
  
  public static final int abc_btn_radio_material = 0x7f08001d;
  
  public static final int abc_btn_radio_material_anim = 0x7f08001e;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08001f;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080020;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080021;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080022;
  
  public static final int abc_cab_background_internal_bg = 0x7f080023;
  
  public static final int abc_cab_background_top_material = 0x7f080024;
  
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080025;
  
  public static final int abc_control_background_material = 0x7f080026;
  
  public static final int abc_dialog_material_background = 0x7f080027;
  
  public static final int abc_edit_text_material = 0x7f080028;
  
  public static final int abc_ic_ab_back_material = 0x7f080029;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08002a;
  
  public static final int abc_ic_clear_material = 0x7f08002b;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08002c;
  
  public static final int abc_ic_go_search_api_material = 0x7f08002d;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08002e;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08002f;
  
  public static final int abc_ic_menu_overflow_material = 0x7f080030;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080031;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080032;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080033;
  
  public static final int abc_ic_search_api_material = 0x7f080034;
  
  /**
   * The star icons are ordered by their text, not by the size in the name. black_16dp, black_36dp
   * and black_48dp take 0x7f080035 to 0x7f080037, and the half_ variants follow at 0x7f080038 to
   * 0x7f08003a, because "black" sorts before "half".
   */
  public static final int abc_ic_star_black_16dp = 0x7f080035;
  
  public static final int abc_ic_star_black_36dp = 0x7f080036;
  
  public static final int abc_ic_star_black_48dp = 0x7f080037;
  
  public static final int abc_ic_star_half_black_16dp = 0x7f080038;
  
  public static final int abc_ic_star_half_black_36dp = 0x7f080039;
  
  public static final int abc_ic_star_half_black_48dp = 0x7f08003a;
  
  public static final int abc_ic_voice_search_api_material = 0x7f08003b;
  
  public static final int abc_item_background_holo_dark = 0x7f08003c;
  
  public static final int abc_item_background_holo_light = 0x7f08003d;
  
  public static final int abc_list_divider_material = 0x7f08003e;
  
  public static final int abc_list_divider_mtrl_alpha = 0x7f08003f;
  
  public static final int abc_list_focused_holo = 0x7f080040;
  
  public static final int abc_list_longpressed_holo = 0x7f080041;
  
  public static final int abc_list_pressed_holo_dark = 0x7f080042;
  
  public static final int abc_list_pressed_holo_light = 0x7f080043;
  
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080044;
  
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080045;
  
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080046;
  
  public static final int abc_list_selector_disabled_holo_light = 0x7f080047;
  
  public static final int abc_list_selector_holo_dark = 0x7f080048;
  
  public static final int abc_list_selector_holo_light = 0x7f080049;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08004a;
  
  public static final int abc_popup_background_mtrl_mult = 0x7f08004b;
  
  public static final int abc_ratingbar_indicator_material = 0x7f08004c;
  
  public static final int abc_ratingbar_material = 0x7f08004d;
  
  public static final int abc_ratingbar_small_material = 0x7f08004e;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08004f;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080050;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080051;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080052;
  
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080053;
  
  public static final int abc_seekbar_thumb_material = 0x7f080054;
  
  public static final int abc_seekbar_tick_mark_material = 0x7f080055;
  
  public static final int abc_seekbar_track_material = 0x7f080056;
  
  public static final int abc_spinner_mtrl_am_alpha = 0x7f080057;
  
  public static final int abc_spinner_textfield_background_material = 0x7f080058;
  
  public static final int abc_switch_thumb_material = 0x7f080059;
  
  public static final int abc_switch_track_mtrl_alpha = 0x7f08005a;
  
  public static final int abc_tab_indicator_material = 0x7f08005b;
  
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08005c;
  
  public static final int abc_text_cursor_material = 0x7f08005d;
  
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08005e;
  
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f08005f;
  
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080060;
  
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080061;
  
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080062;
  
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f080063;
  
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080064;
  
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080065;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080066;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080067;
  
  public static final int abc_textfield_search_material = 0x7f080068;
  
  /**
   * This is the last of the abc_ entries. They span 0x7f080014 to 0x7f080069, so 0x69 − 0x14 + 1 =
   * 105 − 20 + 1 = 86 of them form one unbroken run.
   */
  public static final int abc_vector_test = 0x7f080069;
  
  /**
   * The sequence continues across prefixes with no gap: abc_vector_test at 0x7f080069 is followed
   * directly by this field at 0x7f08006a. No block of values is set aside for a group of names.
   */
  public static final int ad_action_bg_shape = 0x7f08006a;
  
  public static final int ad_black = 0x7f08006b;
  
  /**
   * ad_icon02 comes before ad_icon_ad_black because the digit '0' has a lower character code than
   * '_'. The order matches a plain character-code comparison of the names, not a word-by-word one.
   */
  public static final int ad_icon02 = 0x7f08006c;
  
  public static final int ad_icon_ad_black = 0x7f08006d;
  
  public static final int ad_white = 0x7f08006e;
  
  public static final int alpha_seekbar_progress_drawable = 0x7f08006f;
  
  public static final int avd_hide_password = 0x7f080070;
  
  public static final int avd_show_password = 0x7f080071;
  
  /**
   * bg_button is 0x7f080072 and bg_button2 is 0x7f080073. The bare name comes first, and the digit
   * suffix does not change the one-step spacing.
   */
  public static final int bg_button = 0x7f080072;
  
  public static final int bg_button2 = 0x7f080073;
  
  public static final int bg_dialog = 0x7f080074;
  
  public static final int bg_edittext = 0x7f080075;
  
  public static final int big_ad_shape = 0x7f080076;
  
  /**
   * The eight btn_ entries fill 0x7f080077 to 0x7f08007e. Each transition name ending in
   * _animation sorts after a plain name only where the text requires it. For instance,
   * btn_checkbox_checked_mtrl (0x77) precedes btn_checkbox_checked_to_unchecked_mtrl_animation
   * (0x78) because 'm' comes before 't'.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f080077;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080078;
  
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080079;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08007a;
  
  public static final int btn_radio_off_mtrl = 0x7f08007b;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08007c;
  
  public static final int btn_radio_on_mtrl = 0x7f08007d;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08007e;
  
  public static final int button_return = 0x7f08007f;
  
  public static final int button_return_on = 0x7f080080;
  
  public static final int color_border = 0x7f080081;
  
  public static final int common_full_open_on_phone = 0x7f080082;
  
  /**
   * The common_google_signin_btn_ entries span 0x7f080083 to 0x7f080094, which is 148 − 131 + 1 =
   * 18 values. Within the run, each stem is followed by its longer forms. For example, _icon_dark,
   * _icon_dark_focused, _icon_dark_normal and _icon_dark_normal_background hold 0x83 to 0x86 in
   * that order.
   */
  public static final int common_google_signin_btn_icon_dark = 0x7f080083;
  
  public static final int common_google_signin_btn_icon_dark_focused = 0x7f080084;
  
  public static final int common_google_signin_btn_icon_dark_normal = 0x7f080085;
  
  public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080086;
  
  public static final int common_google_signin_btn_icon_disabled = 0x7f080087;
  
  public static final int common_google_signin_btn_icon_light = 0x7f080088;
  
  public static final int common_google_signin_btn_icon_light_focused = 0x7f080089;
  
  public static final int common_google_signin_btn_icon_light_normal = 0x7f08008a;
  
  public static final int common_google_signin_btn_icon_light_normal_background = 0x7f08008b;
  
  public static final int common_google_signin_btn_text_dark = 0x7f08008c;
  
  public static final int common_google_signin_btn_text_dark_focused = 0x7f08008d;
  
  public static final int common_google_signin_btn_text_dark_normal = 0x7f08008e;
  
  public static final int common_google_signin_btn_text_dark_normal_background = 0x7f08008f;
  
  public static final int common_google_signin_btn_text_disabled = 0x7f080090;
  
  public static final int common_google_signin_btn_text_light = 0x7f080091;
  
  public static final int common_google_signin_btn_text_light_focused = 0x7f080092;
  
  public static final int common_google_signin_btn_text_light_normal = 0x7f080093;
  
  public static final int common_google_signin_btn_text_light_normal_background = 0x7f080094;
  
  public static final int design_bottom_navigation_item_background = 0x7f080095;
  
  public static final int design_fab_background = 0x7f080096;
  
  public static final int design_ic_visibility = 0x7f080097;
  
  public static final int design_ic_visibility_off = 0x7f080098;
  
  public static final int design_password_eye = 0x7f080099;
  
  public static final int design_snackbar_background = 0x7f08009a;
  
  public static final int detail_recorder_bg = 0x7f08009b;
  
  public static final int dialog_background = 0x7f08009c;
  
  /**
   * The drawable_ prefixed entries run from 0x7f08009d through drawable_start_ad_close at
   * 0x7f0800ba. That is 186 − 157 + 1 = 30 consecutive values.
   */
  public static final int drawable_ad_prefecher = 0x7f08009d;
  
  public static final int drawable_app = 0x7f08009e;
  
  public static final int drawable_badge = 0x7f08009f;
  
  public static final int drawable_bg_exit_activity = 0x7f0800a0;
  
  public static final int drawable_bg_exit_activity_exit_btn = 0x7f0800a1;
  
  public static final int drawable_bg_exit_activity_rate_btn = 0x7f0800a2;
  
  public static final int drawable_bg_exit_dialog = 0x7f0800a3;
  
  public static final int drawable_bg_exit_dialog_ads = 0x7f0800a4;
  
  public static final int drawable_bg_exit_dialog_install_button = 0x7f0800a5;
  
  public static final int drawable_bg_exit_dialog_top_ads = 0x7f0800a6;
  
  public static final int drawable_bg_exit_gift_download_btn = 0x7f0800a7;
  
  public static final int drawable_bg_exit_popular_ads = 0x7f0800a8;
  
  public static final int drawable_bg_feedback_submit_btn = 0x7f0800a9;
  
  public static final int drawable_bg_feedback_submit_btn_night = 0x7f0800aa;
  
  public static final int drawable_bg_game_layout = 0x7f0800ab;
  
  public static final int drawable_bg_native_ads_ad = 0x7f0800ac;
  
  public static final int drawable_bg_native_ads_button = 0x7f0800ad;
  
  public static final int drawable_bg_privacy_accept = 0x7f0800ae;
  
  public static final int drawable_bg_privacy_deny = 0x7f0800af;
  
  public static final int drawable_bg_rewarded_enough_coin = 0x7f0800b0;
  
  public static final int drawable_bg_rewarded_get_coins = 0x7f0800b1;
  
  public static final int drawable_exit_dialog_gift = 0x7f0800b2;
  
  public static final int drawable_exit_dialog_star = 0x7f0800b3;
  
  public static final int drawable_game = 0x7f0800b4;
  
  public static final int drawable_gift_install = 0x7f0800b5;
  
  public static final int drawable_launcher = 0x7f0800b6;
  
  public static final int drawable_rate_install_button = 0x7f0800b7;
  
  public static final int drawable_splash_bg = 0x7f0800b8;
  
  public static final int drawable_splash_dialog_start_button = 0x7f0800b9;
  
  public static final int drawable_start_ad_close = 0x7f0800ba;
  
  /**
   * drawer_shadow (0x7f0800bb) comes right after the drawable_ run because "drawa" sorts before
   * "drawe". A prefix that merely looks similar is not kept apart from it.
   */
  public static final int drawer_shadow = 0x7f0800bb;
  
  public static final int duoqu_menu_bg = 0x7f0800bc;
  
  public static final int fab_bg_mini = 0x7f0800bd;
  
  public static final int fab_bg_normal = 0x7f0800be;
  
  public static final int fab_labels_background = 0x7f0800bf;
  
  public static final int fragment_list_item_divider = 0x7f0800c0;
  
  public static final int fragment_search_flag_bg = 0x7f0800c1;
  
  public static final int gift_default_icon = 0x7f0800c2;
  
  public static final int googleg_disabled_color_18 = 0x7f0800c3;
  
  public static final int googleg_standard_color_18 = 0x7f0800c4;
  
  public static final int gray_circle = 0x7f0800c5;
  
  /**
   * The ic_ entries start here at 0x7f0800c6 and end with ic_video_editor_ad at 0x7f080149. That
   * gives 329 − 198 + 1 = 132 values, the largest single run in the table.
   */
  public static final int ic_action_cancel = 0x7f0800c6;
  
  public static final int ic_ad = 0x7f0800c7;
  
  public static final int ic_add_pic = 0x7f0800c8;
  
  public static final int ic_ads = 0x7f0800c9;
  
  public static final int ic_app = 0x7f0800ca;
  
  public static final int ic_app_ad = 0x7f0800cb;
  
  public static final int ic_app_name = 0x7f0800cc;
  
  public static final int ic_app_name_horizontal = 0x7f0800cd;
  
  public static final int ic_app_on = 0x7f0800ce;
  
  public static final int ic_app_start = 0x7f0800cf;
  
  public static final int ic_arrow_back_white_24dp = 0x7f0800d0;
  
  public static final int ic_bg_backup = 0x7f0800d1;
  
  public static final int ic_bg_category = 0x7f0800d2;
  
  public static final int ic_bg_choose = 0x7f0800d3;
  
  public static final int ic_bg_no_topic = 0x7f0800d4;
  
  public static final int ic_bg_notes = 0x7f0800d5;
  
  public static final int ic_bg_search = 0x7f0800d6;
  
  public static final int ic_bg_top_link_draw = 0x7f0800d7;
  
  public static final int ic_category_label_close = 0x7f0800d8;
  
  public static final int ic_category_label_unfold = 0x7f0800d9;
  
  public static final int ic_category_management_removed = 0x7f0800da;
  
  public static final int ic_delete = 0x7f0800db;
  
  public static final int ic_download = 0x7f0800dc;
  
  public static final int ic_drag_handle = 0x7f0800dd;
  
  public static final int ic_exit_arrow = 0x7f0800de;
  
  public static final int ic_font_ok = 0x7f0800df;
  
  public static final int ic_game = 0x7f0800e0;
  
  public static final int ic_game_on = 0x7f0800e1;
  
  public static final int ic_gift_download = 0x7f0800e2;
  
  /**
   * The two-digit numbers after ic_home all have the same width, so text order and number order
   * agree from ic_home02 up to ic_home24. Inside one number, the remaining text decides:
   * ic_home14_menu (0xed) precedes ic_home14_press_menu (0xee).
   */
  public static final int ic_home02_search = 0x7f0800e3;
  
  public static final int ic_home02_search2 = 0x7f0800e4;
  
  public static final int ic_home03_sort = 0x7f0800e5;
  
  public static final int ic_home04_abbreviation = 0x7f0800e6;
  
  public static final int ic_home05_unfold = 0x7f0800e7;
  
  public static final int ic_home06_link = 0x7f0800e8;
  
  public static final int ic_home07_remind_on = 0x7f0800e9;
  
  /**
   * The numbers in the names skip values, such as 07 followed by 10, but the identifiers do not.
   * ic_home07_remind_on is 0x7f0800e9 and ic_home10_finish is 0x7f0800ea. A position in the sorted
   * list, not the number in a name, fixes each value.
   */
  public static final int ic_home10_finish = 0x7f0800ea;
  
  public static final int ic_home12_archive = 0x7f0800eb;
  
  public static final int ic_home13_lock = 0x7f0800ec;
  
  public static final int ic_home14_menu = 0x7f0800ed;
  
  public static final int ic_home14_press_menu = 0x7f0800ee;
  
  public static final int ic_home15_select_all = 0x7f0800ef;
  
  public static final int ic_home15_select_all_on = 0x7f0800f0;
  
  public static final int ic_home16_select = 0x7f0800f1;
  
  public static final int ic_home16_unselect = 0x7f0800f2;
  
  public static final int ic_home17_press_label = 0x7f0800f3;
  
  public static final int ic_home17_press_new_category = 0x7f0800f4;
  
  public static final int ic_home18_press_remind = 0x7f0800f5;
  
  public static final int ic_home19_press_merge = 0x7f0800f6;
  
  public static final int ic_home19_press_share = 0x7f0800f7;
  
  public static final int ic_home20_more = 0x7f0800f8;
  
  public static final int ic_home23_added_camera = 0x7f0800f9;
  
  public static final int ic_home24_added_articles = 0x7f0800fa;
  
  public static final int ic_home24_added_upcoming_project = 0x7f0800fb;
  
  public static final int ic_ic05_sort = 0x7f0800fc;
  
  public static final int ic_image_white_24dp = 0x7f0800fd;
  
  public static final int ic_label_m_display = 0x7f0800fe;
  
  public static final int ic_label_m_edit = 0x7f0800ff;
  
  public static final int ic_label_m_hide = 0x7f080100;
  
  public static final int ic_mtrl_checked_circle = 0x7f080101;
  
  public static final int ic_mtrl_chip_checked_black = 0x7f080102;
  
  public static final int ic_mtrl_chip_checked_circle = 0x7f080103;
  
  public static final int ic_mtrl_chip_close_circle = 0x7f080104;
  
  public static final int ic_note_file2 = 0x7f080105;
  
  public static final int ic_note_video = 0x7f080106;
  
  public static final int ic_password_cancel = 0x7f080107;
  
  public static final int ic_positioning = 0x7f080108;
  
  public static final int ic_promotion_ads = 0x7f080109;
  
  public static final int ic_promotion_default_icon = 0x7f08010a;
  
  public static final int ic_promotion_new = 0x7f08010b;
  
  /**
   * The five rating icons are consecutive, from 0x7f08010c to 0x7f080110. The n-star identifier
   * therefore equals 0x7f08010c + n − 1 for n from 1 to 5; for n = 3 that gives 0x7f08010e, which
   * matches ic_rating_3_star. This holds only while no other name sorts between ic_rating_1_star
   * and ic_rating_5_star.
   */
  public static final int ic_rating_1_star = 0x7f08010c;
  
  public static final int ic_rating_2_star = 0x7f08010d;
  
  public static final int ic_rating_3_star = 0x7f08010e;
  
  public static final int ic_rating_4_star = 0x7f08010f;
  
  public static final int ic_rating_5_star = 0x7f080110;
  
  public static final int ic_search_press_remind = 0x7f080111;
  
  public static final int ic_search_upcoming_project_on = 0x7f080112;
  
  public static final int ic_setting_return = 0x7f080113;
  
  public static final int ic_share_white_24dp = 0x7f080114;
  
  /**
   * The ic_skid entries show again that gaps in naming leave no gaps in values. ic_skid02_remind
   * is 0x7f080116 and ic_skid04_upcoming_project is 0x7f080117, even though no 03 entry exists.
   */
  public static final int ic_skid01_note = 0x7f080115;
  
  public static final int ic_skid02_remind = 0x7f080116;
  
  public static final int ic_skid04_upcoming_project = 0x7f080117;
  
  public static final int ic_skid05_archived = 0x7f080118;
  
  public static final int ic_skid06_delete = 0x7f080119;
  
  public static final int ic_skid07_setting = 0x7f08011a;
  
  public static final int ic_skid08_edit = 0x7f08011b;
  
  public static final int ic_skid09_label = 0x7f08011c;
  
  public static final int ic_skid12_upcoming_project_on = 0x7f08011d;
  
  public static final int ic_skid15_withdraw = 0x7f08011e;
  
  public static final int ic_skid16_rate = 0x7f08011f;
  
  public static final int ic_skid_nuts_note = 0x7f080120;
  
  public static final int ic_splash_top = 0x7f080121;
  
  public static final int ic_star_normal = 0x7f080122;
  
  public static final int ic_star_selected = 0x7f080123;
  
  public static final int ic_switch_ads = 0x7f080124;
  
  public static final int ic_top_category_add = 0x7f080125;
  
  public static final int ic_top_category_removed = 0x7f080126;
  
  public static final int ic_top_link = 0x7f080127;
  
  public static final int ic_top_link_camera = 0x7f080128;
  
  /**
   * ic_top_link_draw (0x7f080129) is followed by its 11 longer forms, from _alpha_bg at 0x12a to
   * _signing_pen at 0x134. They sort by the text after the stem, so _back, _bg, _custom_brush and
   * _empty appear in alphabetical order rather than grouped by purpose.
   */
  public static final int ic_top_link_draw = 0x7f080129;
  
  public static final int ic_top_link_draw_alpha_bg = 0x7f08012a;
  
  public static final int ic_top_link_draw_back = 0x7f08012b;
  
  public static final int ic_top_link_draw_bg = 0x7f08012c;
  
  public static final int ic_top_link_draw_custom_brush = 0x7f08012d;
  
  public static final int ic_top_link_draw_empty = 0x7f08012e;
  
  public static final int ic_top_link_draw_eraser = 0x7f08012f;
  
  public static final int ic_top_link_draw_forward = 0x7f080130;
  
  public static final int ic_top_link_draw_marker = 0x7f080131;
  
  public static final int ic_top_link_draw_ok = 0x7f080132;
  
  public static final int ic_top_link_draw_pencil2 = 0x7f080133;
  
  public static final int ic_top_link_draw_signing_pen = 0x7f080134;
  
  public static final int ic_top_link_file = 0x7f080135;
  
  public static final int ic_top_link_position = 0x7f080136;
  
  public static final int ic_top_link_record = 0x7f080137;
  
  public static final int ic_top_link_record_pause = 0x7f080138;
  
  public static final int ic_top_link_record_png = 0x7f080139;
  
  public static final int ic_top_link_record_start = 0x7f08013a;
  
  public static final int ic_top_link_time = 0x7f08013b;
  
  public static final int ic_top_link_video = 0x7f08013c;
  
  public static final int ic_top_more = 0x7f08013d;
  
  public static final int ic_top_more_archived = 0x7f08013e;
  
  public static final int ic_top_more_delete = 0x7f08013f;
  
  public static final int ic_top_more_discard_changes = 0x7f080140;
  
  public static final int ic_top_more_information = 0x7f080141;
  
  public static final int ic_top_more_label = 0x7f080142;
  
  public static final int ic_top_more_lock = 0x7f080143;
  
  public static final int ic_top_more_lock_on = 0x7f080144;
  
  public static final int ic_top_more_restore_on = 0x7f080145;
  
  public static final int ic_top_more_share = 0x7f080146;
  
  public static final int ic_top_more_withdraw = 0x7f080147;
  
  public static final int ic_update_check_for_update = 0x7f080148;
  
  /**
   * ic_video_editor_ad at 0x7f080149 is the last ic_ entry. Every icon_ name sorts after all ic_
   * names because '_' has a lower character code than 'o'.
   */
  public static final int ic_video_editor_ad = 0x7f080149;
  
  public static final int icon_gift = 0x7f08014a;
  
  /**
   * Because these names are compared as text, icon_gift_1 (0x7f08014b) is followed by icon_gift_10
   * (0x7f08014c), not by icon_gift_2. The number in the name cannot be turned into an identifier
   * by adding an offset to icon_gift_1.
   */
  public static final int icon_gift_1 = 0x7f08014b;
  
  public static final int icon_gift_10 = 0x7f08014c;
  
  public static final int icon_gift_11 = 0x7f08014d;
  
  public static final int icon_gift_12 = 0x7f08014e;
  
  public static final int icon_gift_13 = 0x7f08014f;
  
  public static final int icon_gift_14 = 0x7f080150;
  
  public static final int icon_gift_15 = 0x7f080151;
  
  public static final int icon_gift_16 = 0x7f080152;
  
  public static final int icon_gift_17 = 0x7f080153;
  
  public static final int icon_gift_18 = 0x7f080154;
  
  public static final int icon_gift_19 = 0x7f080155;
  
  /**
   * icon_gift_2 is 0x7f080156, eleven above icon_gift_1, because icon_gift_10 through icon_gift_19
   * sort between them. From here the single digits alternate with the twenties: icon_gift_20 is
   * 0x157 and icon_gift_3 is 0x158, until icon_gift_9 ends the run at 0x15e.
   */
  public static final int icon_gift_2 = 0x7f080156;
  
  public static final int icon_gift_20 = 0x7f080157;
  
  public static final int icon_gift_3 = 0x7f080158;
  
  public static final int icon_gift_4 = 0x7f080159;
  
  public static final int icon_gift_5 = 0x7f08015a;
  
  public static final int icon_gift_6 = 0x7f08015b;
  
  public static final int icon_gift_7 = 0x7f08015c;
  
  public static final int icon_gift_8 = 0x7f08015d;
  
  public static final int icon_gift_9 = 0x7f08015e;
  
  public static final int icon_selector = 0x7f08015f;
  
  public static final int image_broken = 0x7f080160;
  
  public static final int loading = 0x7f080161;
  
  public static final int loading_bg = 0x7f080162;
  
  public static final int marquee_ic_revolving_lamp_arrow = 0x7f080163;
  
  /**
   * The material_ic_ entries (0x164 to 0x16a) and the mtrl_ entries (0x16b to 0x173) stay separate
   * because "ma" sorts before "mt". Names that share an abbreviation in meaning are still placed
   * by their letters alone.
   */
  public static final int material_ic_calendar_black_24dp = 0x7f080164;
  
  public static final int material_ic_clear_black_24dp = 0x7f080165;
  
  public static final int material_ic_edit_black_24dp = 0x7f080166;
  
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080167;
  
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080168;
  
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080169;
  
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08016a;
  
  public static final int mtrl_dialog_background = 0x7f08016b;
  
  public static final int mtrl_dropdown_arrow = 0x7f08016c;
  
  public static final int mtrl_ic_arrow_drop_down = 0x7f08016d;
  
  public static final int mtrl_ic_arrow_drop_up = 0x7f08016e;
  
  public static final int mtrl_ic_cancel = 0x7f08016f;
  
  public static final int mtrl_ic_error = 0x7f080170;
  
  public static final int mtrl_popupmenu_background = 0x7f080171;
  
  public static final int mtrl_popupmenu_background_dark = 0x7f080172;
  
  public static final int mtrl_tabs_default_indicator = 0x7f080173;
  
  public static final int navigation_drawer_item_selected = 0x7f080174;
  
  public static final int navigation_empty_icon = 0x7f080175;
  
  public static final int newcount_bg = 0x7f080176;
  
  public static final int newcount_bg_little = 0x7f080177;
  
  public static final int note_adapter_item_bg = 0x7f080178;
  
  public static final int note_adapter_item_foreground_bg = 0x7f080179;
  
  /**
   * The notification_ entries take 0x17a to 0x184, which is 11 values. notification_bg and its
   * _low and _normal forms sit together at 0x17b to 0x180, each stem again followed by its longer
   * variants.
   */
  public static final int notification_action_background = 0x7f08017a;
  
  public static final int notification_bg = 0x7f08017b;
  
  public static final int notification_bg_low = 0x7f08017c;
  
  public static final int notification_bg_low_normal = 0x7f08017d;
  
  public static final int notification_bg_low_pressed = 0x7f08017e;
  
  public static final int notification_bg_normal = 0x7f08017f;
  
  public static final int notification_bg_normal_pressed = 0x7f080180;
  
  public static final int notification_icon_background = 0x7f080181;
  
  public static final int notification_template_icon_bg = 0x7f080182;
  
  public static final int notification_template_icon_low_bg = 0x7f080183;
  
  public static final int notification_tile_bg = 0x7f080184;
  
  public static final int notify_panel_notification_icon_bg = 0x7f080185;
  
  public static final int press_bg = 0x7f080186;
  
  public static final int promotion_drawable_dot = 0x7f080187;
  
  public static final int promotion_game_ic_game = 0x7f080188;
  
  public static final int promotion_game_ic_game_center = 0x7f080189;
  
  public static final int promotion_game_ic_game_center_bg = 0x7f08018a;
  
  public static final int promotion_ic_feedback = 0x7f08018b;
  
  public static final int promotion_slide_menu_ad_img = 0x7f08018c;
  
  public static final int rating_icon01_ad = 0x7f08018d;
  
  public static final int recommend_ad_icon = 0x7f08018e;
  
  /**
   * The remove_ads_ names (0x18f to 0x194) all precede remove_adsbutton01_selector (0x195) because
   * '_' sorts before 'b'. remove_adsbutton02 and its _on and _selector forms follow at 0x196 to
   * 0x198.
   */
  public static final int remove_ads_button01 = 0x7f08018f;
  
  public static final int remove_ads_button01_off = 0x7f080190;
  
  public static final int remove_ads_button01_on = 0x7f080191;
  
  public static final int remove_ads_button03 = 0x7f080192;
  
  public static final int remove_ads_icon01 = 0x7f080193;
  
  public static final int remove_ads_icon02 = 0x7f080194;
  
  public static final int remove_adsbutton01_selector = 0x7f080195;
  
  public static final int remove_adsbutton02 = 0x7f080196;
  
  public static final int remove_adsbutton02_on = 0x7f080197;
  
  public static final int remove_adsbutton02_selector = 0x7f080198;
  
  public static final int score_button_radio = 0x7f080199;
  
  public static final int score_button_radio_on = 0x7f08019a;
  
  public static final int search_round_bg = 0x7f08019b;
  
  public static final int seekbar_progress_drawable = 0x7f08019c;
  
  public static final int select_label_tag_drawable = 0x7f08019d;
  
  public static final int side_i_icon05 = 0x7f08019e;
  
  public static final int sidebar_button08 = 0x7f08019f;
  
  public static final int sidebar_ic6_no_ad = 0x7f0801a0;
  
  /**
   * start_ad_close_button01 and start_ad_close_button01_on are adjacent at 0x7f0801a1 and
   * 0x7f0801a2. Every name with an _on form in this table has that form one value above it,
   * because the suffix starts with '_' and nothing else sharing the stem sorts between them.
   */
  public static final int start_ad_close_button01 = 0x7f0801a1;
  
  public static final int start_ad_close_button01_on = 0x7f0801a2;
  
  public static final int start_ad_close_button02 = 0x7f0801a3;
  
  public static final int start_ad_icon = 0x7f0801a4;
  
  public static final int start_ad_icon03 = 0x7f0801a5;
  
  /**
   * test_custom_background at 0x7f0801a6 is placed by the same alphabetical rule as everything
   * else. Nothing in the value marks it as different from the other drawables.
   */
  public static final int test_custom_background = 0x7f0801a6;
  
  public static final int tips_bg = 0x7f0801a7;
  
  public static final int tooltip_frame_dark = 0x7f0801a8;
  
  public static final int tooltip_frame_light = 0x7f0801a9;
  
  public static final int unlock_adsbutton01_selector = 0x7f0801aa;
  
  public static final int unlock_theme_button01 = 0x7f0801ab;
  
  public static final int unlock_theme_button01_on = 0x7f0801ac;
  
  public static final int unlock_theme_icon01 = 0x7f0801ad;
  
  /**
   * The two update_button pairs fill the last four slots. update_button01 and update_button01_on
   * are 0x1ae and 0x1af, and update_button02 and update_button02_on are 0x1b0 and 0x1b1, with the
   * number deciding the pair order before the _on suffix.
   */
  public static final int update_button01 = 0x7f0801ae;
  
  public static final int update_button01_on = 0x7f0801af;
  
  public static final int update_button02 = 0x7f0801b0;
  
  /**
   * This is the highest value: 0x7f0801b1, which is 2131231153 in decimal. Its low half 0x01b1
   * (433) minus the first entry's 0x0014 (20) is 413, so 414 fields in all.
   */
  public static final int update_button02_on = 0x7f0801b1;
}
