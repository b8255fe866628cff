/*
 * Reads a fixed list of string and string-array resources and works out the format arguments of
 * each string from the "%s", "%d", "%N$s" and "%N$d" forms it contains. It then formats the string
 * with dummy values, logs the result, and writes one "name:type-bits" line per string to a text
 * file on external storage. putTestCode is the entry point: before each call to putLine it stores
 * the resource name in the static res_name, and putLine reads that name back when writing. Strings
 * that could not be formatted add their type bits to the static err, which putTestCode logs once
 * after the file is written.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.IllegalFormatException;

/**
 * @file   StringTest.java
 * @brief  strings.xml内の文字列のデバッグ用クラス
 *
 */

/* 文字列リソースを %s / %d / %N$s / %N$d の出現から引数の型を判定し、
 * ダミー引数で String.format した結果をログに出力する。
 * 判定した引数の型のビット列はリソース名とともにファイルへ書き出す。
 */
public class StringTest {

	/**
	 * Log tag used both for each formatted string and for the final error summary.
	 */
	private final static String TAG = "TEST";
	/**
	 * Newline-separated list of type bits, written in binary, for strings whose format failed or
	 * had no matching helper; reset at the start of each putTestCode run. It holds only the bits,
	 * so the matching resource names have to be looked up in the output file.
	 */
	private static String err;
	
	/**
	 * Directory name under external storage that holds the output file.
	 */
	static final public String APP_NAME = "DungeonDiary";
	/**
	 * Name of the output file; its content is plain "name:bits" lines.
	 */
	static final public String DATAFILE_NAME = "stringtest.java";
	/**
	 * Name of the resource being tested; set by putTestCode just before each putLine call and read
	 * by putLine when it writes the file line.
	 */
	private static String res_name;

	/**
	 * String resource ids tested one by one in this order; repeated ids, such as app_name at the
	 * start and end, simply produce repeated output lines.
	 */
	final private static int[] list_text = { R.string.quest_success_complete_collect, R.string.app_name, R.string.app_name1x1, R.string.app_name2x2, R.string.app_description, R.string.title_pub, R.string.title_pub_format, R.string.title_quest, R.string.title_item, R.string.title_item_chest, R.string.title_item_special, R.string.title_item_dye_color, R.string.title_rule_edit, R.string.title_rule_list, R.string.title_rule_custom_set, R.string.title_rule_edit_parameter, R.string.title_rule_description, R.string.title_rule_stock_description, R.string.title_dungeon_format, R.string.title_quest_copleted, R.string.title_quest_failed, R.string.title_dungeon_log, R.string.title_quest_select_format, R.string.title_speed_slider, R.string.title_notify_setting, R.string.title_sleep_format, R.string.title_equip_custom_set, R.string.title_dungeon_fortune, R.string.title_dungeon_master_format, R.string.quest_type, R.string.quest_collect, R.string.quest_monster, R.string.quest_guard, R.string.quest_switch, R.string.quest_shine, R.string.quest_free, R.string.quest_none, R.string.quest_success_condition, R.string.quest_success_collect, R.string.quest_success_monster, R.string.quest_success_guard, R.string.quest_success_switch, R.string.quest_success_shine, R.string.quest_success_free, R.string.quest_success_comlete, R.string.quest_success_complete_collect, R.string.quest_success_complete_monster, R.string.quest_success_complete_guard, R.string.quest_success_complete_switch, R.string.quest_success_complete_shine, R.string.quest_success_complete_free, R.string.quest_failure_comlete, R.string.quest_failure_complete_collect, R.string.quest_failure_complete_monster, R.string.quest_failure_complete_guard, R.string.quest_failure_complete_switch, R.string.quest_failure_complete_shine, R.string.quest_failure_complete_free, R.string.quest_time, R.string.quest_time_format, R.string.quest_area, R.string.quest_reward, R.string.quest_reward_format, R.string.quest_item, R.string.quest_price, R.string.quest_client_desc_format, R.string.quest_client_magic_name, R.string.notice_msg, R.string.foreground_service_started, R.string.rule_basic, R.string.rule_pickup_item, R.string.rule_battle, R.string.rule_go_forward_straight, R.string.rule_select_direction, R.string.rule_reverse_direction, R.string.rule_eternal_loop_killer, R.string.rule_go_direction, R.string.rule_change_direction_for_enemy, R.string.rule_rest, R.string.rule_change_direction_random, R.string.rule_go_direction_random, R.string.rule_go_direction_random_no_enemy, R.string.rule_go_direction_random_no_walking, R.string.rule_go_direction_random_no_enemy_no_walking, R.string.rule_end_by_clear_quest, R.string.rule_go_direction_find, R.string.rule_use_healing, R.string.rule_use_flying, R.string.rule_use_teleport,
			R.string.rule_use_identify, R.string.rule_use_potion_hp, R.string.rule_use_potion_mp, R.string.rule_use_potion_sp, R.string.rule_use_broken, R.string.rule_use_unlock, R.string.rule_drop_item, R.string.rule_send_item_to_chest, R.string.rule_doctor_mushroom, R.string.rule_doctor_grass, R.string.rule_no_param, R.string.rule_edit_floor, R.string.rule_edit_floor_format, R.string.rule_edit_percent_hp, R.string.rule_edit_percent_hp_format, R.string.rule_edit_teleport, R.string.rule_edit_teleport_format, R.string.rule_edit_identify, R.string.rule_edit_identify_format, R.string.rule_edit_percent_hp_item, R.string.rule_edit_percent_mp_item, R.string.rule_edit_percent_sp_item, R.string.rule_edit_percent_mp_item_format, R.string.rule_edit_percent_sp_item_format, R.string.rule_edit_change_direction, R.string.rule_edit_go_direction, R.string.rule_edit_eternal_loop_killer, R.string.rule_edit_eternal_loop_killer_format, R.string.rule_edit_eternal_loop_killer2, R.string.rule_edit_go_direction_find, R.string.rule_edit_go_direction_random, R.string.rule_edit_go_direction_random2, R.string.rule_edit_pickup_item, R.string.rule_edit_pickup_item_floor, R.string.rule_edit_drop_item, R.string.rule_edit_send_item_to_chest, R.string.rule_customset_add_new, R.string.rule_customset_name, R.string.rule_customset_list, R.string.rule_customset_update, R.string.equip_customset_add_new, R.string.equip_customset_name, R.string.equip_customset_list, R.string.equip_customset_update, R.string.equip_customset_select, R.string.log_format_item_pickup,
			R.string.log_format_item_pickup_cant, R.string.log_format_status, R.string.log_format_status_clear, R.string.log_format_status_random, R.string.log_format_normal_attack, R.string.log_format_normal_attack_failed, R.string.log_format_normal_attack_block, R.string.log_format_death_random, R.string.log_format_dropitem_pickup, R.string.log_format_dropitem_pickup_cant, R.string.log_format_loop_killer, R.string.log_format_loop_killer_giveup, R.string.log_format_rest_start, R.string.log_format_rest_end, R.string.log_format_next_floor, R.string.log_format_clear_dungeon, R.string.log_format_clear_quest, R.string.log_format_find_spring, R.string.log_format_spring_hp, R.string.log_format_spring_mp, R.string.log_format_spring_sp, R.string.log_format_swim_water, R.string.log_format_flying_magma, R.string.log_format_fall_pit_next_floor, R.string.log_format_fall_pit, R.string.log_format_fall_pit_next_floor_party_format, R.string.log_format_fall_pit_party_format, R.string.log_format_fall_pit_flying, R.string.log_format_ladder_down_next_floor, R.string.log_format_ladder_down_cant_next_floor, R.string.log_format_damage, R.string.log_format_floor_start_separate, R.string.log_format_floor_start, R.string.log_format_meet_monster, R.string.log_format_change_switch, R.string.log_format_quest_switch_chenged, R.string.log_format_use_magic, R.string.log_format_flying, R.string.log_format_healing, R.string.log_format_healpoison, R.string.log_format_broken, R.string.log_format_unlock, R.string.log_format_teleport, R.string.log_format_teleport_failed, R.string.log_format_identify, R.string.log_format_delivery, R.string.log_format_use_magic_battle, R.string.log_format_use_magic_posion, R.string.log_format_use_magic_paralyze, R.string.log_format_use_magic_sleep, R.string.log_format_use_magic_binding, R.string.log_format_use_magic_drain, R.string.log_format_use_magic_confuse, R.string.log_format_use_magic_escape, R.string.log_format_use_magic_escape_failure, R.string.log_format_use_magic_steal, R.string.log_format_use_magic_steal_money, R.string.log_format_use_magic_steal_failure, R.string.log_format_poison_damage, R.string.log_format_get_money, R.string.log_format_use_item, R.string.log_format_use_potion_hp, R.string.log_format_use_potion_mp, R.string.log_format_use_potion_sp, R.string.log_format_use_unknown, R.string.log_format_quest_stop, R.string.log_format_drop_item, R.string.log_format_send_item_to_chest, R.string.log_format_doctor_mushroom, R.string.log_format_doctor_grass, R.string.log_format_quest_end, R.string.log_format_quest_quard_failed, R.string.log_format_quest_switch_failed, R.string.log_format_lost_item, R.string.log_format_party_info_prefix, R.string.log_format_girl_info_format,
			R.string.log_format_party_info_format, R.string.log_format_use_charm, R.string.log_format_broken_charm, R.string.log_format_giveup, R.string.log_format_open_treasure_house_door, R.string.button_quest, R.string.button_item, R.string.button_master, R.string.button_talk, R.string.button_quest_m, R.string.button_item_m, R.string.button_master_m, R.string.button_talk_m, R.string.button_sleep, R.string.button_exit, R.string.button_equip, R.string.button_sell, R.string.button_chest, R.string.button_take, R.string.button_gochest, R.string.button_identify, R.string.button_powerup, R.string.button_powerup_g, R.string.button_color, R.string.button_curse, R.string.button_item_help, R.string.button_ok, R.string.button_back, R.string.button_update_hex, R.string.button_high, R.string.button_low, R.string.button_up, R.string.button_down, R.string.button_golist, R.string.button_delete, R.string.button_add, R.string.button_get_rule, R.string.button_edit_rule, R.string.button_quest_select, R.string.button_quest_start, R.string.button_quest_cancel, R.string.button_quest_select_mini, R.string.button_quest_start_mini, R.string.button_num_up, R.string.button_num_down, R.string.button_go_sleep, R.string.button_go_sleep_and_payback, R.string.button_load, R.string.button_update, R.string.button_save, R.string.button_edit_delete, R.string.button_log, R.string.button_home, R.string.button_get_rule_now, R.string.button_stop, R.string.button_pause, R.string.button_top, R.string.button_bottom, R.string.button_next, R.string.button_close, R.string.button_taik, R.string.button_add_customset, R.string.button_buy_item_format, R.string.button_special_set, R.string.button_test_purchased, R.string.button_test_canceled, R.string.button_test_refunded, R.string.button_test_unavailable, R.string.check_auto_close, R.string.button_backup, R.string.button_restore, R.string.spinner_format_floor,
			R.string.desc_hp, R.string.desc_mp, R.string.desc_sp, R.string.desc_str, R.string.desc_def, R.string.desc_gdr, R.string.desc_spd, R.string.desc_luk, R.string.desc_dept, R.string.desc_gold, R.string.desc_payback, R.string.desc_gold_short, R.string.desc_item, R.string.desc_chest, R.string.desc_payback_price, R.string.toast_format_equip_is_cursed, R.string.toast_format_cant_take_equip, R.string.toast_format_cant_change_equip, R.string.toast_format_cant_move_equip, R.string.toast_format_cant_sell_equip, R.string.toast_format_moved_item, R.string.toast_failed_build_girl_image, R.string.toast_moved_rule_format, R.string.toast_moved_rule_add_failed_format, R.string.toast_format_get_reward_item, R.string.toast_format_get_reward_item_to_chest, R.string.toast_get_new_rule, R.string.toast_full_item, R.string.toast_full_chest, R.string.toast_send_data, R.string.toast_no_exist_chest, R.string.toast_format_get_gacha_item, R.string.toast_format_get_gacha_item_to_chest,
			R.string.toast_format_use_ticket_bag, R.string.toast_format_use_ticket_chest, R.string.toast_format_use_ticket_bag_max, R.string.toast_format_use_ticket_chest_max, R.string.item_pesronname_format, R.string.button_yes, R.string.button_no, R.string.dialog_special_item, R.string.updating_widget, R.string.menu_item_select_all, R.string.menu_item_select_all_undefined, R.string.menu_item_sort_type, R.string.menu_item_open_treasure, R.string.menu_item_register_equip_set, R.string.menu_item_load_equip_set, R.string.menu_item_add_item, R.string.menu_item_set_gold, R.string.menu_rule_load_default, R.string.menu_rule_register_custom_set, R.string.menu_rule_load_custom_set, R.string.menu_view_log, R.string.menu_test_put_image, R.string.menu_test_put_image_random, R.string.menu_send_image, R.string.menu_send_text, R.string.menu_test_treasure, R.string.menu_change_name, R.string.menu_change_name_charm, R.string.menu_test_automode, R.string.menu_quest_sort_quest_type, R.string.menu_quest_sort_dungeon, R.string.menu_quest_sort_quest_type_b, R.string.menu_quest_sort_dungeon_b, R.string.menu_log_findbox_show, R.string.menu_log_findbox_hide, R.string.menu_backup, R.string.menu_restore, R.string.text_size_status, R.string.view_image, R.string.status_none, R.string.status_poison, R.string.status_paralyze, R.string.status_sleep, R.string.status_confuse, R.string.status_binding, R.string.status_mini_poison, R.string.status_mini_paralyze, R.string.status_mini_sleep, R.string.status_mini_confuse, R.string.status_mini_binding, R.string.status_mini_flying, R.string.status_mini_swimming, R.string.status_send_format, R.string.item_bag, R.string.item_chest, R.string.auto_select_quest, R.string.auto_select_quest_sub,
			R.string.auto_select_dungeon, R.string.auto_select_floor, R.string.auto_select_random, R.string.auto_select_count, R.string.ending_message_pub_master_format, R.string.ending_message_pub_master2, R.string.ending_message_item, R.string.ending_message_item2, R.string.ending_message_master, R.string.ending_message_master2_format, R.string.ending_message_friend_format, R.string.ending_message_friend2, R.string.ending_message_last, R.string.ending_get_item_format, R.string.activity_animation_duration, R.string.buy_item_get_item_format, R.string.buy_item_name_format, R.string.buy_item_failed_to_display_purchase_screen, R.string.buy_item_name_specia_help, R.string.buy_item_get_special_item_format, R.string.buy_item_notify_wait_finish, R.string.loading_fortune_format, R.string.item_collection_param_format, R.string.item_collection_param_plusformat, R.string.item_collection_dummy_name, R.string.menu_item_collection, R.string.item_collection_title_format, R.string.item_collection_str_format, R.string.item_collection_def_format,
			R.string.item_collection_gdr_format, R.string.item_collection_spd_format, R.string.item_collection_luk_format, R.string.item_collection_hp_plus_format, R.string.item_collection_mp_plus_format, R.string.item_collection_sp_plus_format, R.string.item_collection_swim, R.string.item_collection_fly, R.string.item_collection_potion_plus_format, R.string.item_collection_undefined_item, R.string.toast_find_not_found, R.string.toast_find_empty, R.string.restore_accept, R.string.restore_refused, R.string.app_name };
	/**
	 * String-array resource ids; every element of each array is tested as its own string under the
	 * array's name.
	 */
	final private static int[] list_array = { R.array.quest_collect_format, R.array.quest_monster_format, R.array.quest_free_format, R.array.quest_guard_format, R.array.quest_switch_format, R.array.dialog_quest_select, R.array.dialog_quest_selected, R.array.dialog_quest_not_enough_money, R.array.dialog_quest_select_wait, R.array.dialog_sleep, R.array.dialog_sleep_after_ending, R.array.dialog_sell_one_format, R.array.dialog_sell_format, R.array.dialog_special_format, R.array.toast_sell_result, R.array.toast_identifyed_all, R.array.toast_not_enough_money, R.array.dialog_identify_format, R.array.dialog_curse_format, R.array.dialog_curse_plus_format, R.array.dialog_powerup_format, R.array.dialog_powerup_format_g, R.array.dialog_color_format, R.array.dialog_open_treasure_format, R.array.dialog_item_description_format, R.array.dialog_item_undefined_description_format, R.array.dialog_item_open_treasure_all_format, R.array.dialog_item_open_treasure_all_opened_format, R.array.dialog_item_open_treasure_all_opened_zero_format, R.array.dialog_item_register_equip_set_name, R.array.dialog_item_registered_equip_set, R.array.dialog_item_updated_equip_set, R.array.dialog_item_load_equip_set, R.array.toast_item_empty_name, R.array.toast_item_delete_custom_set, R.array.toast_item_register_custom_set, R.array.toast_item_update_custom_set, R.array.dialog_item_question_edit_custom_set, R.array.dialog_item_question_load_custom_set_format, R.array.dialog_item_question_delete_custom_set, R.array.dialog_master_question, R.array.dialog_master_question_lv2, R.array.dialog_master_question_lv3, R.array.dialog_master_question_lv4,
			R.array.dialog_master_question_lv5, R.array.dialog_master_question_delete_format, R.array.dialog_master_question_delete_plus, R.array.dialog_master_question_delete_custom_set, R.array.dialog_master_question_load_default_rule, R.array.dialog_master_question_register_custom_set_name, R.array.dialog_master_question_edit_custom_set, R.array.dialog_master_rule_getlist, R.array.dialog_master_rule_getlist_cant_teach, R.array.dialog_master_rule_getlist_teaching, R.array.dialog_master_rule_getlist_no_more_teach, R.array.dialog_master_rule_customset_load_dialog_format, R.array.dialog_master_loading, R.array.dialog_master_gacha, R.array.dialog_master_gacha_retry, R.array.toast_master_empty_name, R.array.toast_master_register_custom_set, R.array.toast_master_load_custom_set, R.array.toast_master_delete_custom_set, R.array.toast_master_update_custom_set, R.array.dialog_format_quest_pub_master, R.array.dialog_quest_pub_master_tips, R.array.dialog_format_quest_pub_master_start, R.array.dialog_quest_pub_master_tips_start, R.array.dialog_format_quest_pub_master_2nd, R.array.dialog_quest_pub_master_tips_2nd, R.array.dialog_quest_cancel_question, R.array.dialog_quest_cancel, R.array.dialog_quest_completed, R.array.dialog_quest_failed, R.array.dialog_quest_arrange_item, R.array.dialog_quest_abandon_item, R.array.dialog_quest_format_no_hp_or_sp, R.array.dialog_quest_lost_dungeon,  R.array.button_gacha };

	/**
	 * Single leading bit of a type-bit value with 2 through 6 arguments: 0x4 is 0b100 (two
	 * argument bits after it) and 0x40 is 0b1000000 (six).
	 */
	static private final int FUNC_XX = 0x4;
	static private final int FUNC_XXX = 0x8;
	static private final int FUNC_XXXX = 0x10;
	static private final int FUNC_XXXXX = 0x20;
	static private final int FUNC_XXXXXX = 0x40;

	/**
	 * These hold the same values as the case labels in putLine's switch, a leading 1 followed by
	 * one bit per argument (0 string, 1 number), so FUNC_01 = 0b101 means a string and then a
	 * number.
	 */
	static private final int FUNC_0 = 0b010;
	static private final int FUNC_1 = 0b011;
	static private final int FUNC_00 = 0b100;
	static private final int FUNC_01 = 0b101;
	static private final int FUNC_10 = 0b110;
	static private final int FUNC_11 = 0b111;
	static private final int FUNC_000 = 0b01000;
	static private final int FUNC_001 = 0b01001;
	static private final int FUNC_010 = 0b01010;
	static private final int FUNC_011 = 0b01011;
	static private final int FUNC_100 = 0b01100;
	static private final int FUNC_101 = 0b01101;
	static private final int FUNC_110 = 0b01110;
	static private final int FUNC_111 = 0b01111;
	static private final int FUNC_0001 = 0b010001;
	static private final int FUNC_0010 = 0b010010;
	static private final int FUNC_00000 = 0b0100000;
	static private final int FUNC_11111 = 0b0111111;
	static private final int FUNC_000000 = 0b01000000;
	static private final int FUNC_111111 = 0b01111111;

	static public void putTestCode(Context context) {

		// Builds "<external storage>/DungeonDiary/stringtest.java"; if the DungeonDiary directory
		// does not exist, opening the FileWriter throws and the catch below is taken.
		String path = Environment.getExternalStorageDirectory() + "/" + APP_NAME + "/" + DATAFILE_NAME;
		// Cleared here so the summary logged at the end covers only this run.
		err = "";

		try {
			File file = new File(path);
			// FileWriter without an append flag replaces any earlier file content.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));

			// Each string resource goes through putLine with its name prefixed, so the text being
			// format-tested is "name: value".
			for (int num : list_text) {
				res_name = context.getResources().getResourceName(num).split("/")[1]; // "package:type/name" の name 部分
				String str = context.getString(num);
				putLine(res_name + ": " + str, pw);
			}

			// An array's elements share one res_name, so the file gets one line per element, all
			// with the same name.
			for (int num : list_array) {
				String[] list = context.getResources().getStringArray(num);
				res_name = context.getResources().getResourceName(num).split("/")[1];
				for (String str : list) {
					putLine(res_name + ": " + str, pw);
				}
			}

			// Closing flushes the BufferedWriter; lines still in its buffer reach the file only
			// after this call.
			pw.close();
		} catch (IOException e) {
			// File errors go to standard output, not to the log, and err is still logged
			// afterwards, possibly empty.
			System.out.println(e);
		}

		// Logged even when err is empty, as a marker that the run finished.
		Lib.Logd(TAG, "ERROR:\n" + err);
	}

	// フォーマットのテスト条件
	static private String putLine0(String format) {
		// Helper for bits 0b10. In every helper a string in position n is "STRn" and a number is
		// n*100, so the logged text shows which argument filled each placeholder.
		String a = "STR1";
		// If the format uses "%d" here, the String argument causes an IllegalFormatException,
		// which putLine catches.
		return String.format(format, a);
	}

	static private String putLine1(String format) {
		// Helper for bits 0b11: one number, 100.
		int a1 = 100;
		return String.format(format, a1);
	}

	/**
	 * Helpers with two arguments cover all four patterns 0b100 to 0b111, in the order
	 * string-string, string-number, number-string, number-number.
	 */
	static private String putLine00(String format) {
		String a = "STR1";
		String b = "STR2";
		return String.format(format, a, b);
	}

	static private String putLine01(String format) {
		String a = "STR1";
		int a2 = 200;
		return String.format(format, a, a2);
	}

	static private String putLine10(String format) {
		int a1 = 100;
		String b = "STR2";

		return String.format(format, a1, b);
	}

	static private String putLine11(String format) {
		int a1 = 100;
		int a2 = 200;

		return String.format(format, a1, a2);
	}

	/**
	 * Three-argument helpers cover all eight patterns 0b1000 to 0b1111.
	 */
	static private String putLine000(String format) {
		String a = "STR1";
		String b = "STR2";
		String c = "STR3";
		return String.format(format, a, b, c);
	}

	static private String putLine001(String format) {
		String a = "STR1";
		String b = "STR2";
		int a3 = 300;
		return String.format(format, a, b, a3);
	}

	static private String putLine010(String format) {
		String a = "STR1";
		int a2 = 200;
		String c = "STR3";

		return String.format(format, a, a2, c);
	}

	static private String putLine011(String format) {
		String a = "STR1";
		int a2 = 200;
		int a3 = 300;

		return String.format(format, a, a2, a3);
	}

	static private String putLine100(String format) {
		int a1 = 100;
		String b = "STR2";
		String c = "STR3";

		return String.format(format, a1, b, c);
	}

	static private String putLine101(String format) {
		int a1 = 100;
		String b = "STR2";
		int a3 = 300;

		return String.format(format, a1, b, a3);
	}

	static private String putLine110(String format) {
		int a1 = 100;
		int a2 = 200;
		String c = "STR3";

		return String.format(format, a1, a2, c);
	}

	static private String putLine111(String format) {
		int a1 = 100;
		int a2 = 200;
		int a3 = 300;

		return String.format(format, a1, a2, a3);
	}

	/**
	 * Bits 0b10001: three strings, then the number 400 in position 4.
	 */
	static private String putLine0001(String format) {
		String a = "STR1";
		String b = "STR2";
		String a3 = "STR3";
		int a4 = 400;


		// Only two four-argument patterns have helpers (0b10001 and 0b10010); any other
		// four-argument pattern goes to the switch default.
		return String.format(format, a, b, a3, a4);
	}

	/**
	 * Bits 0b10010: two strings, the number 300, then the string "STR4".
	 */
	static private String putLine0010(String format) {
		String a = "STR1";
		String b = "STR2";
		int a3 = 300;
		String a4 = "STR4";


		return String.format(format, a, b, a3, a4);
	}

	/**
	 * Five and six arguments are handled only when every argument is a string or every argument is
	 * a number.
	 */
	static private String putLine00000(String format) {
		String a = "STR1";
		String b = "STR2";
		String a3 = "STR3";
		String a4 = "STR4";
		String a5= "STR5";


		return String.format(format, a, b, a3, a4, a5);
	}

	/**
	 * Bits 0b111111: five numbers, 100 to 500.
	 */
	static private String putLine11111(String format) {
		int a1 = 100;
		int a2 = 200;
		int a3 = 300;
		int a4 = 400;
		int a5 = 500;


		return String.format(format, a1, a2, a3, a4, a5);
	}

	/**
	 * Bits 0b1000000: six strings, "STR1" to "STR6".
	 */
	static private String putLine000000(String format) {
		String a = "STR1";
		String b = "STR2";
		String a3 = "STR3";
		String a4 = "STR4";
		String a5= "STR5";
		String a6= "STR6";

		return String.format(format, a, b, a3, a4, a5, a6);
	}

	/**
	 * Bits 0b1111111: six numbers, 100 to 600.
	 */
	static private String putLine111111(String format) {
		int a1 = 100;
		int a2 = 200;
		int a3 = 300;
		int a4 = 400;
		int a5 = 500;
		int a6= 600;
		return String.format(format, a1, a2, a3, a4, a5, a6);
	}

	// flag は先頭の 1 の後に引数ごとの型 (0: 文字列, 1: 数値) を並べたビット列
	static private void putLine(String str, PrintWriter pw) {

		// Line breaks are turned into markers so that each resource stays on one log line; "\r\n"
		// becomes ">> >> ".
		str = str.replace("\r", ">> ");
		str = str.replace("\n", ">> ");

		String result_s = str;
		String arg = "Lib.Logd(\"TEST\", String.format(\"        " + str + "\"";
		// The value stays -1 when no argument form is found; otherwise the type bits are built up
		// from the first argument's 0b10 or 0b11 by shifting.
		int flag = 0;
		// Counts argument slots assigned so far, padded ones included; it is compared with the
		// positional index to detect a skipped index.
		int term = 1;

		// "%%" in the pattern yields a literal percent sign, so arg1st is "%1$" and arg1st + "s"
		// is "%1$s".
		String arg1st = String.format("%%%d$", 1);

		// A string with none of the four first-argument forms is treated as having no arguments at
		// all and is not passed to String.format.
		if ((result_s.indexOf("%s") < 0) && (result_s.indexOf(arg1st + "s") < 0) && (result_s.indexOf("%d") < 0) && (result_s.indexOf(arg1st + "d") < 0)) {
			flag = -1;
			term = 0;
		} else if ((result_s.indexOf("%s") >= 0) || (result_s.indexOf(arg1st + "s") >= 0)) {
			arg += String.format(",\"STR%d\"", 1);
			flag = 0x2; // 0b010
		} else if ((result_s.indexOf("%d") >= 0) || (result_s.indexOf(arg1st + "d") >= 0)) {
			arg += String.format(",%d", 100);
			flag = 0x3; // 0b011
		}

		// Only the positional forms "%2$" to "%6$" are checked for later arguments, so a format
		// made of plain "%s %s" is typed by its first placeholder alone; its format then fails and
		// is collected as an error. Six is also the most arguments any putLineN helper passes.
		for (int i = 2; i < 7; i++) {
			// For i = 2 this is "%2$"; each index is checked for "s" before "d", so an index used
			// with both is typed as a string.
			String argstr = String.format("%%%d$", i);
			if (result_s.indexOf(argstr + "s") >= 0) {
				term++;
				// A term below i means a lower index was never seen. For "%1$d to %3$s": term
				// starts at 1, becomes 2 at i = 3, "%2$s" is appended, and the bits go 0b11 →
				// 0b110 → 0b1100, giving 100, "STR2", "STR3".
				if (term < i) {
					result_s += "%" + term + "$s";
					term++;
					// The padded slot gets its own 0 bit before the bit for index i, keeping the
					// bit count equal to the argument count.
					flag = (flag << 1) | 0;
				}
				arg += "," + String.format("\"STR%d\"", i);
				flag = (flag << 1) | 0;
			} else if (result_s.indexOf(argstr + "d") >= 0) {
				term++;
				if (term < i) {
					// A padded slot is typed as a string even when index i itself is a number.
					result_s += "%" + term + "$s";
					flag = (flag << 1) | 0;
					term++;
				}

				arg += "," + String.format("%d", 100*i);
				// A number adds a 1 bit. For "%1$s has %2$d gold" the bits go 0b10 → 0b101, so
				// putLine01 produces "STR1 has 200 gold".
				flag = (flag << 1) | 1;


			}
		}


		// Only the no-argument case gives exactly -1. If that string still has a positional form
		// such as "%2$s", the loop shifts -1 into a negative value that lands in the default
		// branch.
		if (flag == -1) {
			// The one-argument overload returns its input unchanged, so strings without arguments
			// are logged exactly as read.
			result_s = putLine(result_s);
		} else try {
			// The bit patterns are written out as literals; each label routes to the helper whose
			// argument types match.
			switch (flag) {
			case 0b010:
				result_s = putLine0(result_s);
				break;
			case 0b011:
				result_s = putLine1(result_s);
				break;
			case 0b100:
				result_s = putLine00(result_s);
				break;
			case 0b101:
				result_s = putLine01(result_s);
				break;
			case 0b110:
				result_s = putLine10(result_s);
				break;
			case 0b111:
				result_s = putLine11(result_s);
				break;
			case 0b01000:
				result_s = putLine000(result_s);
				break;
			case 0b01001:
				result_s = putLine001(result_s);
				break;
			case 0b01010:
				result_s = putLine010(result_s);
				break;
			case 0b01011:
				result_s = putLine011(result_s);
				break;
			case 0b01100:
				result_s = putLine100(result_s);
				break;
			case 0b01101:
				result_s = putLine101(result_s);
				break;
			case 0b01110:
				result_s = putLine110(result_s);
				break;
			case 0b01111:
				result_s = putLine111(result_s);
				break;
			case 0b010001:
				result_s = putLine0001(result_s);
				break;
			case 0b010010:
				result_s = putLine0010(result_s);
				break;
			case 0b0100000:
				result_s = putLine00000(result_s);
				break;
			case 0b0111111:
				result_s = putLine11111(result_s);
				break;
			case 0b01000000:
				result_s = putLine000000(result_s);
				break;
			case 0b01111111:
				result_s = putLine111111(result_s);
				break;
			default:
				// A bit pattern with no helper (a mixed four-, five- or six-argument pattern, or a
				// negative value) is recorded and logged unformatted.
				err += Integer.toBinaryString(flag) + "\n";
				break;
			}
		} catch (IllegalFormatException e) {
			// Wrong argument types or too few arguments for the placeholders end up here, and
			// result_s keeps its unformatted text.
			err += Integer.toBinaryString(flag) + "\n";
		}

		// After a failure this logs the raw text, including any padded "%N$s" placeholders added
		// above.
		Lib.Logd(TAG, result_s);
		// Uses the res_name set by the caller; -1 is written as 32 ones and 0b101 as "101".
		pw.println(res_name + ":" + Integer.toBinaryString(flag));
	}

	/**
	 * Identity overload used for strings without arguments; it applies no formatting.
	 */
	private static String putLine(String result_s) {
		String arg;
		arg = result_s;
		return arg;
	}

}
