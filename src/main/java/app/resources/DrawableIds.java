/*
 * Gives fixed int identifiers to drawables under readable names, so other code can refer to each
 * one by name instead of by its raw number. Every value begins with 0x7F08 and only the low 16
 * bits differ between fields. The constants are grouped by name rather than sorted by value, so a
 * field's position says nothing about its number.
 */
package app.resources;

/**
 * Holds only static constants, so callers read the fields through the class name and need no
 * instance.
 */
public final class DrawableIds {
	/**
	 * Each field is a compile-time constant, so the compiler copies its value into every class
	 * that reads it. Changing a number here has no effect on already compiled callers until they
	 * are rebuilt too. Letter case in a hex literal does not matter, so 0x7F0808BB and 0x7f0808bb
	 * are the same int.
	 */
	public static final int notification_action_background = 0x7F0808BB;
	public static final int notification_bg = 0x7F0808BC;
	public static final int notification_bg_normal = 0x7F0808C0;
	public static final int notification_bg_normal_pressed = 0x7F0808C1;
	public static final int notification_bg_low = 0x7F0808BD;
	public static final int notification_bg_low_normal = 0x7F0808BE;
	public static final int notification_bg_low_pressed = 0x7F0808BF;
	public static final int notification_icon_background = 0x7F0808C2;
	public static final int notification_template_icon_bg = 0x7F0808C3;
	public static final int notification_template_icon_low_bg = 0x7F0808C4;
	public static final int notification_tile_bg = 0x7F0808C5;
	public static final int notify_panel_notification_icon_bg = 0x7F0808C6;

	/**
	 * These three sit apart from the larger block below even though their values (0x7f08001f,
	 * 0x7f08004a, 0x7f08004d) fall inside that block's range.
	 */
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f08004a;
	public static final int abc_switch_track_mtrl_alpha = 0x7f08004d;

	/**
	 * Because each value is a constant expression, these fields can serve as switch case labels.
	 * Two fields with the same value used in one switch would fail to compile as duplicate labels.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;
	public static final int abc_action_bar_item_background_material = 0x7f080008;
	public static final int abc_btn_radio_material = 0x7f080010;
	public static final int abc_dialog_material_background = 0x7f08001a;
	public static final int abc_ic_ab_back_material = 0x7f08001c;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;
	public static final int abc_ic_menu_overflow_material = 0x7f080023;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080026;
	public static final int abc_list_divider_material = 0x7f080031;
	public static final int abc_list_divider_mtrl_alpha = 0x7f080032;
	public static final int abc_ratingbar_indicator_material = 0x7f08003f;
	public static final int abc_ratingbar_material = 0x7f080040;
	public static final int abc_ratingbar_small_material = 0x7f080041;
	public static final int abc_spinner_textfield_background_material = 0x7f08004b;
	public static final int abc_tab_indicator_material = 0x7f08004e;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f080058;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005a;

	public static final int abc_ic_clear_material = 0x7f08001e;
	public static final int abc_ic_go_search_api_material = 0x7f080020;
	public static final int abc_ic_voice_search_api_material = 0x7f08002e;
	public static final int abc_cab_background_top_material = 0x7f080017;
	public static final int abc_ic_search_api_material = 0x7f080027;

	/**
	 * The six star entries run consecutively from 0x7f08002a down to 0x7f080028 and then on to
	 * 0x7f08002d. Each value is written out explicitly and none is derived from another, so adding
	 * a field needs no renumbering.
	 */
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;
	public static final int abc_ic_star_black_16dp = 0x7f080028;
	public static final int abc_ic_star_black_36dp = 0x7f080029;
	public static final int abc_ic_star_black_48dp = 0x7f08002a;
	public static final int abc_ic_star_half_black_16dp = 0x7f08002b;
	public static final int abc_ic_star_half_black_36dp = 0x7f08002c;
	public static final int abc_ic_star_half_black_48dp = 0x7f08002d;
	public static final int abc_vector_test = 0x7f08005c;

	/**
	 * This group uses 0x7F0800AF to 0x7F0800B8 but skips 0x7F0800B3 and 0x7F0800B4, which no field
	 * in the class takes.
	 */
	public static final int btn_checkbox_checked_mtrl = 0x7F0800AF;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7F0800B0;
	public static final int btn_checkbox_unchecked_mtrl = 0x7F0800B1;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7F0800B2;
	public static final int btn_radio_off_mtrl = 0x7F0800B5;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7F0800B6;
	public static final int btn_radio_on_mtrl = 0x7F0800B7;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7F0800B8;

	public static final int abc_btn_borderless_material = 0x7f080009;
	public static final int abc_btn_check_material = 0x7f08000a;
	public static final int abc_btn_check_material_anim = 0x7f08000b;
	public static final int abc_btn_colored_material = 0x7f08000e;
	public static final int abc_btn_default_mtrl_shape = 0x7f08000f;
	public static final int abc_btn_radio_material_anim = 0x7f080011;
	public static final int abc_cab_background_internal_bg = 0x7f080016;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f080018;
	public static final int abc_edit_text_material = 0x7f08001b;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;
	public static final int abc_popup_background_mtrl_mult = 0x7f08003e;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;
	public static final int abc_seekbar_thumb_material = 0x7f080047;
	public static final int abc_seekbar_tick_mark_material = 0x7f080048;
	public static final int abc_seekbar_track_material = 0x7f080049;
	public static final int abc_switch_thumb_material = 0x7f08004c;
	public static final int abc_text_cursor_material = 0x7f080050;
	public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080051;
	public static final int abc_text_select_handle_left_mtrl_light = 0x7f080052;
	public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080053;
	public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080054;
	public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080055;
	public static final int abc_text_select_handle_right_mtrl_light = 0x7f080056;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f080057;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080059;
	public static final int abc_textfield_search_material = 0x7f08005b;

	/**
	 * Values in this group interleave with earlier blocks; for example 0x7F08000C lies between
	 * 0x7f08000b and 0x7f08000e above. Checking a new value for a collision therefore means
	 * scanning the whole class, not just one group.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7F08000C;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7F08000D;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7F080012;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7F080013;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7F080014;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7F080015;
	public static final int abc_control_background_material = 0x7F080019;
	public static final int abc_item_background_holo_dark = 0x7F08002F;
	public static final int abc_item_background_holo_light = 0x7F080030;
	public static final int abc_list_focused_holo = 0x7F080033;
	public static final int abc_list_longpressed_holo = 0x7F080034;
	public static final int abc_list_pressed_holo_dark = 0x7F080035;
	public static final int abc_list_pressed_holo_light = 0x7F080036;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7F080037;
	public static final int abc_list_selector_background_transition_holo_light = 0x7F080038;
	public static final int abc_list_selector_disabled_holo_dark = 0x7F080039;
	public static final int abc_list_selector_disabled_holo_light = 0x7F08003a;
	public static final int abc_list_selector_holo_dark = 0x7F08003b;
	public static final int abc_list_selector_holo_light = 0x7F08003c;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7F080042;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7F080043;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7F080044;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7F080045;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7F08004F;
	/**
	 * These two are the highest values in the class, at 0x7F080992 and 0x7F080993. They are well
	 * above the notification group, which ends at 0x7F0808C6.
	 */
	public static final int tooltip_frame_dark = 0x7F080992;
	public static final int tooltip_frame_light = 0x7F080993;
}
