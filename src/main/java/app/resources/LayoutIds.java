/*
 * Gives fixed int identifiers to layouts under readable names, all sharing the 0x7F0D prefix with
 * only the low 16 bits differing. As with any static final int initialised by a literal, the
 * values are inlined into callers at compile time, so callers must be rebuilt after a change.
 */
package app.resources;

public final class LayoutIds {
	/**
	 * Stands alone ahead of the grouped entries. Its value 0x7F0D0073 lies between the 0x7f0d0000
	 * to 0x7f0d001b run and the 0x7F0D011A run used below.
	 */
	public static final int custom_dialog = 0x7F0D0073;

	/**
	 * This run covers 0x7f0d0000 through 0x7f0d001b but is spread over several groups. For
	 * example, 0x7f0d0017 appears before 0x7f0d000c, so file order is not value order.
	 */
	public static final int abc_action_bar_title_item = 0x7f0d0000;
	public static final int abc_action_bar_up_container = 0x7f0d0001;
	public static final int abc_action_menu_item_layout = 0x7f0d0002;
	public static final int abc_action_menu_layout = 0x7f0d0003;
	public static final int abc_action_mode_bar = 0x7f0d0004;
	public static final int abc_action_mode_close_item_material = 0x7f0d0005;
	public static final int abc_activity_chooser_view = 0x7f0d0006;
	public static final int abc_activity_chooser_view_list_item = 0x7f0d0007;
	public static final int abc_alert_dialog_button_bar_material = 0x7f0d0008;
	public static final int abc_select_dialog_material = 0x7f0d001a;
	public static final int abc_screen_toolbar = 0x7f0d0017;
	public static final int abc_tooltip = 0x7f0d001b;

	public static final int abc_dialog_title_material = 0x7f0d000c;
	public static final int abc_expanded_menu_layout = 0x7f0d000d;
	public static final int abc_list_menu_item_layout = 0x7f0d0010;
	public static final int abc_search_view = 0x7f0d0019;

	public static final int abc_alert_dialog_material = 0x7f0d0009;
	public static final int abc_alert_dialog_title_material = 0x7f0d000a;

	public static final int abc_cascading_menu_item_layout = 0x7f0d000b;
	public static final int abc_list_menu_item_checkbox = 0x7f0d000e;
	public static final int abc_list_menu_item_icon = 0x7f0d000f;
	public static final int abc_list_menu_item_radio = 0x7f0d0011;
	public static final int abc_popup_menu_header_item_layout = 0x7f0d0012;
	public static final int abc_popup_menu_item_layout = 0x7f0d0013;
	public static final int abc_screen_content_include = 0x7f0d0014;
	public static final int abc_screen_simple = 0x7f0d0015;
	public static final int abc_screen_simple_overlay_action_mode = 0x7f0d0016;
	public static final int abc_search_dropdown_item_icons_2line = 0x7f0d0018;

	/**
	 * Gaps such as 0x7F0D011C to 0x7F0D0121 and 0x7F0D0124 to 0x7F0D0126 are values that no field
	 * here uses.
	 */
	public static final int notification_action = 0x7F0D011A;
	public static final int notification_action_tombstone = 0x7F0D011B;
	public static final int notification_template_custom_big = 0x7F0D0122;
	public static final int notification_template_icon_group = 0x7F0D0123;
	public static final int notification_template_part_chronometer = 0x7F0D0127;
	public static final int notification_template_part_time = 0x7F0D0128;

	/**
	 * These four are the highest values in the class, with 0x7f0d0165 to 0x7f0d0167 consecutive
	 * and 0x7f0d0184 further up.
	 */
	public static final int select_dialog_item_material = 0x7f0d0165;
	public static final int select_dialog_multichoice_material = 0x7f0d0166;
	public static final int select_dialog_singlechoice_material = 0x7f0d0167;
	public static final int support_simple_spinner_dropdown_item = 0x7f0d0184;
}
