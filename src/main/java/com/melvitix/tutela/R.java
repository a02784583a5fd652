package com.melvitix.tutela;

public final class R {
	public static final class attr {
		/**
		 * Drawable used to render the tab dividers.
		 */
		public static final int divider=0x7f010000;
		/**
		 * Determines whether or not this view will draw a tab selection strip.
		 */
		public static final int tabStripEnabled=0x7f010001;
		/**
		 * Drawable used to render the left edge of the tab selection strip.
		 */
		public static final int tabStripLeft=0x7f010002;
		/**
		 * Drawable used to render the right edge of the tab selection strip.
		 */
		public static final int tabStripRight=0x7f010003;
		/**
		 * Custom tab layout to use for the tabs in this tab widget.
		 */
		public static final int tabLayout=0x7f010004;
	}
	public static final class array {
		public static final int battery_timer_list=0x7f060000;
		public static final int battery_timer_value=0x7f060001;
		public static final int battery_voltage_list=0x7f060002;
		public static final int battery_voltage_value=0x7f060003;
		public static final int front_camera_list=0x7f060004;
		public static final int front_camera_values=0x7f060005;
		public static final int impact_sensor_list=0x7f060006;
		public static final int impact_sensor_values=0x7f060007;
		public static final int lcd_timer_list=0x7f060008;
		public static final int lcd_timer_value=0x7f060009;
		public static final int motion_sensor_list=0x7f06000a;
		public static final int motion_sensor_value=0x7f06000b;
		public static final int rear_camera_list=0x7f06000c;
		public static final int rear_camera_values=0x7f06000d;
		public static final int speaker_volume_list=0x7f06000e;
		public static final int speaker_volume_values=0x7f06000f;
		public static final int time_zone_list=0x7f060010;
		public static final int time_zone_value=0x7f060011;
		public static final int video_channel_list=0x7f060012;
		public static final int video_channel_values=0x7f060013;
		public static final int video_quality_list=0x7f060014;
		public static final int video_quality_values=0x7f060015;
		public static final int wifi_channel_list=0x7f060016;
		public static final int wifi_channel_values=0x7f060017;
	}
	public static final class color {
		public static final int apptheme_color=0x7f040005;
		public static final int daidalos_active_file=0x7f040000;
		public static final int daidalos_backgroud=0x7f040001;
		public static final int daidalos_gray=0x7f040002;
		public static final int daidalos_inactive_file=0x7f040003;
		public static final int number_bar=0x7f040006;
		public static final int skybg=0x7f040004;
		public static final int white=0x7f040007;
		public static final int word_bar=0x7f040008;
	}
	public static final class dimen {
		/**
		 * Default screen margins.
		 */
		public static final int activity_horizontal_margin=0x7f070000;
		public static final int activity_vertical_margin=0x7f070001;
		public static final int list_item_height=0x7f070002;
		public static final int tab_height=0x7f070003;
		public static final int tab_host_default_height=0x7f070004;
		public static final int tab_padding=0x7f070005;
		public static final int text_default=0x7f070006;
		public static final int text_small=0x7f070007;
	}
	public static final class drawable {
		public static final int actionbar_mms=0x7f020000;
		public static final int add=0x7f020001;
		public static final int apptheme_activated_background_holo_light=0x7f020002;
		public static final int apptheme_btn_check_holo_light=0x7f020003;
		public static final int apptheme_btn_check_off_disabled_focused_holo_light=0x7f020004;
		public static final int apptheme_btn_check_off_disabled_holo_light=0x7f020005;
		public static final int apptheme_btn_check_off_focused_holo_light=0x7f020006;
		public static final int apptheme_btn_check_off_holo_light=0x7f020007;
		public static final int apptheme_btn_check_off_pressed_holo_light=0x7f020008;
		public static final int apptheme_btn_check_on_disabled_focused_holo_light=0x7f020009;
		public static final int apptheme_btn_check_on_disabled_holo_light=0x7f02000a;
		public static final int apptheme_btn_check_on_focused_holo_light=0x7f02000b;
		public static final int apptheme_btn_check_on_holo_light=0x7f02000c;
		public static final int apptheme_btn_check_on_pressed_holo_light=0x7f02000d;
		public static final int apptheme_btn_default_disabled_focused_holo_light=0x7f02000e;
		public static final int apptheme_btn_default_disabled_holo_light=0x7f02000f;
		public static final int apptheme_btn_default_focused_holo_light=0x7f020010;
		public static final int apptheme_btn_default_holo_light=0x7f020011;
		public static final int apptheme_btn_default_normal_holo_light=0x7f020012;
		public static final int apptheme_btn_default_pressed_holo_light=0x7f020013;
		public static final int apptheme_btn_radio_holo_light=0x7f020014;
		public static final int apptheme_btn_radio_off_disabled_focused_holo_light=0x7f020015;
		public static final int apptheme_btn_radio_off_disabled_holo_light=0x7f020016;
		public static final int apptheme_btn_radio_off_focused_holo_light=0x7f020017;
		public static final int apptheme_btn_radio_off_holo_light=0x7f020018;
		public static final int apptheme_btn_radio_off_pressed_holo_light=0x7f020019;
		public static final int apptheme_btn_radio_on_disabled_focused_holo_light=0x7f02001a;
		public static final int apptheme_btn_radio_on_disabled_holo_light=0x7f02001b;
		public static final int apptheme_btn_radio_on_focused_holo_light=0x7f02001c;
		public static final int apptheme_btn_radio_on_holo_light=0x7f02001d;
		public static final int apptheme_btn_radio_on_pressed_holo_light=0x7f02001e;
		public static final int apptheme_btn_toggle_holo_light=0x7f02001f;
		public static final int apptheme_btn_toggle_off_disabled_focused_holo_light=0x7f020020;
		public static final int apptheme_btn_toggle_off_disabled_holo_light=0x7f020021;
		public static final int apptheme_btn_toggle_off_focused_holo_light=0x7f020022;
		public static final int apptheme_btn_toggle_off_normal_holo_light=0x7f020023;
		public static final int apptheme_btn_toggle_off_pressed_holo_light=0x7f020024;
		public static final int apptheme_btn_toggle_on_disabled_focused_holo_light=0x7f020025;
		public static final int apptheme_btn_toggle_on_disabled_holo_light=0x7f020026;
		public static final int apptheme_btn_toggle_on_focused_holo_light=0x7f020027;
		public static final int apptheme_btn_toggle_on_normal_holo_light=0x7f020028;
		public static final int apptheme_btn_toggle_on_pressed_holo_light=0x7f020029;
		public static final int apptheme_edit_text_holo_light=0x7f02002a;
		public static final int apptheme_fastscroll_thumb_default_holo=0x7f02002b;
		public static final int apptheme_fastscroll_thumb_holo=0x7f02002c;
		public static final int apptheme_fastscroll_thumb_pressed_holo=0x7f02002d;
		public static final int apptheme_ic_navigation_drawer=0x7f02002e;
		public static final int apptheme_item_background_holo_light=0x7f02002f;
		public static final int apptheme_list_activated_holo=0x7f020030;
		public static final int apptheme_list_focused_holo=0x7f020031;
		public static final int apptheme_list_longpressed_holo=0x7f020032;
		public static final int apptheme_list_pressed_holo_light=0x7f020033;
		public static final int apptheme_list_selector_background_transition_holo_light=0x7f020034;
		public static final int apptheme_list_selector_disabled_holo_light=0x7f020035;
		public static final int apptheme_list_selector_holo_light=0x7f020036;
		public static final int apptheme_switch_bg_disabled_holo_light=0x7f020037;
		public static final int apptheme_switch_bg_focused_holo_light=0x7f020038;
		public static final int apptheme_switch_bg_holo_light=0x7f020039;
		public static final int apptheme_switch_inner_holo_light=0x7f02003a;
		public static final int apptheme_switch_thumb_activated_holo_light=0x7f02003b;
		public static final int apptheme_switch_thumb_disabled_holo_light=0x7f02003c;
		public static final int apptheme_switch_thumb_holo_light=0x7f02003d;
		public static final int apptheme_switch_thumb_pressed_holo_light=0x7f02003e;
		public static final int apptheme_switch_track_holo_light=0x7f02003f;
		public static final int apptheme_tab_indicator_holo=0x7f020040;
		public static final int apptheme_tab_selected_focused_holo=0x7f020041;
		public static final int apptheme_tab_selected_holo=0x7f020042;
		public static final int apptheme_tab_selected_pressed_holo=0x7f020043;
		public static final int apptheme_tab_unselected_focused_holo=0x7f020044;
		public static final int apptheme_tab_unselected_holo=0x7f020045;
		public static final int apptheme_tab_unselected_pressed_holo=0x7f020046;
		public static final int apptheme_text_select_handle_left=0x7f020047;
		public static final int apptheme_text_select_handle_middle=0x7f020048;
		public static final int apptheme_text_select_handle_right=0x7f020049;
		public static final int apptheme_textfield_activated_holo_light=0x7f02004a;
		public static final int apptheme_textfield_default_holo_light=0x7f02004b;
		public static final int apptheme_textfield_disabled_focused_holo_light=0x7f02004c;
		public static final int apptheme_textfield_disabled_holo_light=0x7f02004d;
		public static final int apptheme_textfield_focused_holo_light=0x7f02004e;
		public static final int border=0x7f02004f;
		public static final int custom_button=0x7f020050;
		public static final int directory=0x7f020051;
		public static final int directory_search=0x7f020052;
		public static final int document=0x7f020053;
		public static final int document_gray=0x7f020054;
		public static final int donwload=0x7f020055;
		public static final int download=0x7f020056;
		public static final int email=0x7f020057;
		public static final int exit=0x7f020058;
		public static final int f_preview=0x7f020059;
		public static final int file=0x7f02005a;
		public static final int file_search=0x7f02005b;
		public static final int folder=0x7f02005c;
		public static final int ic_launcher=0x7f02005d;
		public static final int icon_cancel=0x7f02005e;
		public static final int icon_download=0x7f02005f;
		public static final int icon_mail=0x7f020060;
		public static final int icon_search=0x7f020061;
		public static final int info=0x7f020062;
		public static final int intro=0x7f020063;
		public static final int leftroundborder=0x7f020064;
		public static final int myfiles=0x7f020065;
		public static final int no=0x7f020066;
		public static final int notify=0x7f020067;
		public static final int preview=0x7f020068;
		public static final int progress_bar_item=0x7f020069;
		public static final int r_preview=0x7f02006a;
		public static final int reboot=0x7f02006b;
		public static final int rect=0x7f02006c;
		public static final int rightroundborder=0x7f02006d;
		public static final int setup=0x7f02006e;
		public static final int start=0x7f02006f;
		public static final int stop=0x7f020070;
		public static final int streaming=0x7f020071;
		public static final int tab_bg=0x7f020072;
		public static final int tab_focused=0x7f020073;
		public static final int tab_pressed=0x7f020074;
		public static final int tab_selected=0x7f020075;
		public static final int tab_selector=0x7f020076;
		public static final int tab_text_selector=0x7f020077;
		public static final int tab_unselected=0x7f020078;
		public static final int tick=0x7f020079;
		public static final int upgrade=0x7f02007a;
		public static final int vod=0x7f02007b;
		public static final int wifi=0x7f02007c;
	}
	public static final class id {
		public static final int action_settings=0x7f0a002c;
		public static final int actionbar_mms=0x7f0a0000;
		public static final int button1=0x7f0a000c;
		public static final int button2=0x7f0a000e;
		public static final int button3=0x7f0a0011;
		public static final int button4=0x7f0a0013;
		public static final int buttonAdd=0x7f0a0025;
		public static final int buttonOk=0x7f0a0026;
		public static final int dirlist=0x7f0a0014;
		public static final int editText1=0x7f0a001d;
		public static final int editView1=0x7f0a0009;
		public static final int header=0x7f0a001f;
		public static final int imageView1=0x7f0a0005;
		public static final int imageView2=0x7f0a0008;
		public static final int imageView3=0x7f0a000b;
		public static final int imageView4=0x7f0a000d;
		public static final int imageView5=0x7f0a0010;
		public static final int imageView6=0x7f0a0012;
		public static final int imageViewIcon=0x7f0a0027;
		public static final int layout1=0x7f0a0001;
		public static final int layout2=0x7f0a0002;
		public static final int layout3=0x7f0a0004;
		public static final int layout4=0x7f0a0007;
		public static final int layout5=0x7f0a000a;
		public static final int layout6=0x7f0a000f;
		public static final int linearLayoutButtons=0x7f0a0024;
		public static final int linearLayoutFiles=0x7f0a0023;
		public static final int listView1=0x7f0a0016;
		public static final int rootLayout=0x7f0a0021;
		public static final int scrollView1=0x7f0a0022;
		public static final int setting_default=0x7f0a0029;
		public static final int setting_save=0x7f0a002a;
		public static final int statusBar=0x7f0a0017;
		public static final int statusMsg=0x7f0a0018;
		public static final int tabText=0x7f0a002b;
		public static final int textView1=0x7f0a0003;
		public static final int textView2=0x7f0a0006;
		public static final int textView3=0x7f0a001e;
		public static final int textViewLabel=0x7f0a0028;
		public static final int title=0x7f0a0020;
		public static final int view1=0x7f0a0019;
		public static final int view2=0x7f0a001a;
		public static final int view3=0x7f0a001b;
		public static final int view4=0x7f0a001c;
		public static final int vodlist=0x7f0a0015;
	}
	public static final class layout {
		public static final int actionbar_custom=0x7f030000;
		public static final int activity_device=0x7f030001;
		public static final int activity_download=0x7f030002;
		public static final int activity_event=0x7f030003;
		public static final int activity_intro=0x7f030004;
		public static final int activity_live=0x7f030005;
		public static final int activity_local=0x7f030006;
		public static final int activity_main=0x7f030007;
		public static final int activity_manual=0x7f030008;
		public static final int activity_normal=0x7f030009;
		public static final int activity_park=0x7f03000a;
		public static final int activity_record=0x7f03000b;
		public static final int activity_setting=0x7f03000c;
		public static final int activity_upgrade=0x7f03000d;
		public static final int activity_vod=0x7f03000e;
		public static final int activity_wifi=0x7f03000f;
		public static final int control_item=0x7f030010;
		public static final int custom_title=0x7f030011;
		public static final int daidalos_file_chooser=0x7f030012;
		public static final int daidalos_file_item=0x7f030013;
		public static final int preference=0x7f030014;
		public static final int setting_buttons=0x7f030015;
		public static final int setting_tab=0x7f030016;
		public static final int vod_tab=0x7f030017;
	}
	public static final class menu {
		public static final int main=0x7f090000;
	}
	public static final class string {
		public static final int action_settings=0x7f050011;
		public static final int app_name=0x7f050012;
		public static final int button_cancel=0x7f050013;
		public static final int button_default=0x7f050014;
		public static final int button_download_cancel=0x7f050015;
		public static final int button_download_email=0x7f050016;
		public static final int button_download_filefinder=0x7f050017;
		public static final int button_download_start=0x7f050018;
		public static final int button_ok=0x7f050019;
		public static final int button_privacy_cancel=0x7f05001a;
		public static final int button_privacy_ok=0x7f05001b;
		public static final int button_save=0x7f05001c;
		public static final int button_voddown=0x7f05001d;
		public static final int button_vodfront=0x7f05001e;
		public static final int button_vodplay=0x7f05001f;
		public static final int button_vodrear=0x7f050020;
		public static final int daidalos_accept=0x7f050000;
		public static final int daidalos_app_name=0x7f050001;
		public static final int daidalos_cancel=0x7f050002;
		public static final int daidalos_confirm_create_file=0x7f050003;
		public static final int daidalos_confirm_create_folder=0x7f050004;
		public static final int daidalos_confirm_select_file=0x7f050005;
		public static final int daidalos_confirm_select_folder=0x7f050006;
		public static final int daidalos_create_file=0x7f050007;
		public static final int daidalos_create_folder=0x7f050008;
		public static final int daidalos_enter_file_name=0x7f050009;
		public static final int daidalos_enter_folder_name=0x7f05000a;
		public static final int daidalos_hello=0x7f05000b;
		public static final int daidalos_new_file=0x7f05000c;
		public static final int daidalos_no=0x7f05000d;
		public static final int daidalos_ok=0x7f05000e;
		public static final int daidalos_select=0x7f05000f;
		public static final int daidalos_yes=0x7f050010;
		public static final int dialog_title_infomation=0x7f050021;
		public static final int dialog_title_notify=0x7f050022;
		public static final int dialog_vod_action_title=0x7f050023;
		public static final int error_message_connect_rearcamera=0x7f050024;
		public static final int error_message_download_general=0x7f050025;
		public static final int error_message_file_not_found=0x7f050026;
		public static final int error_message_get_file=0x7f050027;
		public static final int error_message_upload_general=0x7f050028;
		public static final int error_message_wifi_connect=0x7f050029;
		public static final int error_message_wifi_enable=0x7f05002a;
		public static final int event_file_sending=0x7f05002b;
		public static final int main_title=0x7f05002c;
		public static final int msg_download_directory=0x7f05002d;
		public static final int notify_version_upgrade=0x7f05002e;
		public static final int program_menu_blackbox_info=0x7f05002f;
		public static final int program_menu_blackbox_restart=0x7f050030;
		public static final int program_menu_blackbox_upgrade=0x7f050031;
		public static final int program_menu_download=0x7f050032;
		public static final int program_menu_front_preview=0x7f050033;
		public static final int program_menu_program_exit=0x7f050034;
		public static final int program_menu_rear_preview=0x7f050035;
		public static final int program_menu_setup=0x7f050036;
		public static final int program_menu_vod=0x7f050037;
		public static final int progress_dialog_message_prefix_connecting=0x7f050038;
		public static final int progress_dialog_message_prefix_downloading=0x7f050039;
		public static final int progress_dialog_message_prefix_uploading=0x7f05003a;
		public static final int progress_dialog_title_connecting=0x7f05003b;
		public static final int progress_dialog_title_downloading=0x7f05003c;
		public static final int progress_dialog_title_uploading=0x7f05003d;
		public static final int setting_user_message_fail=0x7f05003e;
		public static final int setting_user_message_restart=0x7f05003f;
		public static final int summary_battery_timer=0x7f050040;
		public static final int summary_battery_voltage_protection=0x7f050041;
		public static final int summary_download_directory_setting=0x7f050042;
		public static final int summary_dtg_mode=0x7f050043;
		public static final int summary_dtg_rpm_factor=0x7f050044;
		public static final int summary_dtg_vel_factor=0x7f050045;
		public static final int summary_event_mail_address=0x7f050046;
		public static final int summary_event_mail_id=0x7f050047;
		public static final int summary_event_mail_pw=0x7f050048;
		public static final int summary_event_notify_use=0x7f050049;
		public static final int summary_event_telno1=0x7f05004a;
		public static final int summary_event_telno2=0x7f05004b;
		public static final int summary_front_camera_direction=0x7f05004c;
		public static final int summary_impact_sensor_sensitivity=0x7f05004d;
		public static final int summary_lcd_timer_mode=0x7f05004e;
		public static final int summary_motion_sensor_mode=0x7f05004f;
		public static final int summary_motion_sensor_sensitivity=0x7f050050;
		public static final int summary_parked_mode=0x7f050051;
		public static final int summary_rear_camera_direction=0x7f050052;
		public static final int summary_speaker_volume=0x7f050053;
		public static final int summary_time_zone=0x7f050054;
		public static final int summary_tvout_mode=0x7f050055;
		public static final int summary_video_record_channel=0x7f050056;
		public static final int summary_video_recording_quality=0x7f050057;
		public static final int summary_voice_recording=0x7f050058;
		public static final int summary_wifi_channel=0x7f050059;
		public static final int summary_wifi_mode=0x7f05005a;
		public static final int summary_wifi_password=0x7f05005b;
		public static final int summary_wifi_ssid=0x7f05005c;
		public static final int title_battery_setting=0x7f05005d;
		public static final int title_battery_timer=0x7f05005e;
		public static final int title_battery_voltage_protection=0x7f05005f;
		public static final int title_camera_direction=0x7f050060;
		public static final int title_device_setting=0x7f050061;
		public static final int title_download_directory_setting=0x7f050062;
		public static final int title_download_setting=0x7f050063;
		public static final int title_dtg_mode=0x7f050064;
		public static final int title_dtg_rpm_factor=0x7f050065;
		public static final int title_dtg_setting=0x7f050066;
		public static final int title_dtg_vel_factor=0x7f050067;
		public static final int title_event_mail_address=0x7f050068;
		public static final int title_event_mail_id=0x7f050069;
		public static final int title_event_mail_pw=0x7f05006a;
		public static final int title_event_notify_setting=0x7f05006b;
		public static final int title_event_notify_use=0x7f05006c;
		public static final int title_event_telno1=0x7f05006d;
		public static final int title_event_telno2=0x7f05006e;
		public static final int title_file_download=0x7f05006f;
		public static final int title_front_camera_direction=0x7f050070;
		public static final int title_impact_sensor_sensitivity=0x7f050071;
		public static final int title_lcd_timer_mode=0x7f050072;
		public static final int title_local_setting=0x7f050073;
		public static final int title_mode_setting=0x7f050074;
		public static final int title_motion_sensor_mode=0x7f050075;
		public static final int title_motion_sensor_sensitivity=0x7f050076;
		public static final int title_parked_mode=0x7f050077;
		public static final int title_rear_camera_direction=0x7f050078;
		public static final int title_record_setting=0x7f050079;
		public static final int title_sensitivity_setting=0x7f05007a;
		public static final int title_speaker_volume=0x7f05007b;
		public static final int title_time_setting=0x7f05007c;
		public static final int title_time_zone=0x7f05007d;
		public static final int title_tvout_mode=0x7f05007e;
		public static final int title_video_record=0x7f05007f;
		public static final int title_video_record_channel=0x7f050080;
		public static final int title_video_recording_quality=0x7f050081;
		public static final int title_voice=0x7f050082;
		public static final int title_voice_recording=0x7f050083;
		public static final int title_wifi_channel=0x7f050084;
		public static final int title_wifi_mode=0x7f050085;
		public static final int title_wifi_password=0x7f050086;
		public static final int title_wifi_setting=0x7f050087;
		public static final int title_wifi_ssid=0x7f050088;
		public static final int upgrade_button_cancel=0x7f050089;
		public static final int upgrade_button_ok=0x7f05008a;
		public static final int upgrade_file_select=0x7f05008b;
		public static final int upgrade_title=0x7f05008c;
		public static final int upgrade_version_no=0x7f05008d;
		public static final int user_message_app_version=0x7f05008e;
		public static final int user_message_download_canceled=0x7f05008f;
		public static final int user_message_download_complete=0x7f050090;
		public static final int user_message_download_error=0x7f050091;
		public static final int user_message_exit=0x7f050092;
		public static final int user_message_firmware_version=0x7f050093;
		public static final int user_message_privacy_policy=0x7f050094;
		public static final int user_message_restart=0x7f050095;
		public static final int user_message_send_complete=0x7f050096;
		public static final int user_message_send_error=0x7f050097;
		public static final int user_message_service_call=0x7f050098;
		public static final int user_message_service_page=0x7f050099;
		public static final int user_message_upgrade=0x7f05009a;
		public static final int user_message_upgrade_waiting=0x7f05009b;
		public static final int user_message_upload_canceled=0x7f05009c;
		public static final int user_message_upload_complete=0x7f05009d;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f080005;
		public static final int AppTheme=0x7f080000;
		public static final int ButtonAppTheme=0x7f080001;
		public static final int ImageButtonAppTheme=0x7f080002;
		public static final int ToggleAppTheme=0x7f080003;
		public static final int _AppTheme=0x7f080004;
		public static final int CheckBoxAppTheme=0x7f080006;
		public static final int CustomWindowTitleBackground=0x7f080007;
		public static final int EditTextAppTheme=0x7f080008;
		public static final int ListViewAppTheme=0x7f080009;
		public static final int ListViewAppTheme_White=0x7f08000a;
		public static final int RadioButtonAppTheme=0x7f08000b;
		public static final int SpinnerItemAppTheme=0x7f08000c;
		public static final int TabAppTheme=0x7f08000d;
		public static final int TabTextAppTheme=0x7f08000e;
		public static final int WindowTitleStyle=0x7f08000f;
	}
	public static final class styleable {
		/**
		 * Attributes that can be used with a TabWidget.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #TabWidget_divider com.melvitix.tutela:divider}</code></td><td>Drawable used to render the tab dividers.</td></tr>
		 * <tr><td><code>{@link #TabWidget_tabLayout com.melvitix.tutela:tabLayout}</code></td><td>Custom tab layout to use for the tabs in this tab widget.</td></tr>
		 * <tr><td><code>{@link #TabWidget_tabStripEnabled com.melvitix.tutela:tabStripEnabled}</code></td><td>Determines whether or not this view will draw a tab selection strip.</td></tr>
		 * <tr><td><code>{@link #TabWidget_tabStripLeft com.melvitix.tutela:tabStripLeft}</code></td><td>Drawable used to render the left edge of the tab selection strip.</td></tr>
		 * <tr><td><code>{@link #TabWidget_tabStripRight com.melvitix.tutela:tabStripRight}</code></td><td>Drawable used to render the right edge of the tab selection strip.</td></tr>
		 * </table>
		 * @see #TabWidget_divider
		 * @see #TabWidget_tabLayout
		 * @see #TabWidget_tabStripEnabled
		 * @see #TabWidget_tabStripLeft
		 * @see #TabWidget_tabStripRight
		 */
		public static final int[] TabWidget={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004
		};
		/**
		 * <p>This symbol is the offset where the <code>com.melvitix.tutela.divider</code>
		 * attribute's value can be found in the {@link #TabWidget} array.
		 *
		 * @attr name com.melvitix.tutela:divider
		 */
		public static final int TabWidget_divider=0;
		/**
		 * <p>This symbol is the offset where the <code>com.melvitix.tutela.tabLayout</code>
		 * attribute's value can be found in the {@link #TabWidget} array.
		 *
		 * @attr name com.melvitix.tutela:tabLayout
		 */
		public static final int TabWidget_tabLayout=4;
		/**
		 * <p>This symbol is the offset where the <code>com.melvitix.tutela.tabStripEnabled</code>
		 * attribute's value can be found in the {@link #TabWidget} array.
		 *
		 * @attr name com.melvitix.tutela:tabStripEnabled
		 */
		public static final int TabWidget_tabStripEnabled=1;
		/**
		 * <p>This symbol is the offset where the <code>com.melvitix.tutela.tabStripLeft</code>
		 * attribute's value can be found in the {@link #TabWidget} array.
		 *
		 * @attr name com.melvitix.tutela:tabStripLeft
		 */
		public static final int TabWidget_tabStripLeft=2;
		/**
		 * <p>This symbol is the offset where the <code>com.melvitix.tutela.tabStripRight</code>
		 * attribute's value can be found in the {@link #TabWidget} array.
		 *
		 * @attr name com.melvitix.tutela:tabStripRight
		 */
		public static final int TabWidget_tabStripRight=3;
	}
}
