/*
 * Declares 324 public static final int constants in a final class with a private constructor, so
 * the class is only a namespace of named numbers and is never instantiated. The values form one
 * unbroken run: abc_action_bar_home_description is 2131689472 and each later declaration is one
 * greater, ending with dorrezo_icp at 2131689795. There is no logic, no shared mutable state and
 * no call order to respect. Every field is a compile-time constant, so the Java compiler copies
 * the number into any class that reads it, and editing a value here has no effect on already
 * compiled readers until they are rebuilt.
 */
package com.dorrezo.reader;

/**
 * 字符串
 */
public final class R$string {
	/**
	 * Private and empty, so no code outside the class can create an instance, and final on the
	 * class stops subclassing. The constants are reached only by their qualified names, as
	 * R$string.app_name.
	 */
	private R$string() {
	}

	/**
	 * Starts the run. Every following constant equals this value plus its distance down the list,
	 * so the constant twenty-five lines below holds 2131689497, which is
	 * abc_menu_meta_shortcut_label. Each field is a constant expression, so it can serve as a case
	 * label in a switch. Two equal values would then make such a switch fail to compile, so any
	 * added or edited entry must keep all values distinct.
	 */
	public static final int abc_action_bar_home_description = 2131689472;
	public static final int abc_action_bar_up_description = 2131689473;
	public static final int abc_action_menu_overflow_description = 2131689474;
	public static final int abc_action_mode_done = 2131689475;
	public static final int abc_activity_chooser_view_see_all = 2131689476;
	public static final int abc_activitychooserview_choose_application = 2131689477;
	public static final int abc_capital_off = 2131689478;
	public static final int abc_capital_on = 2131689479;
	public static final int abc_font_family_body_1_material = 2131689480;
	public static final int abc_font_family_body_2_material = 2131689481;
	public static final int abc_font_family_button_material = 2131689482;
	public static final int abc_font_family_caption_material = 2131689483;
	public static final int abc_font_family_display_1_material = 2131689484;
	public static final int abc_font_family_display_2_material = 2131689485;
	public static final int abc_font_family_display_3_material = 2131689486;
	public static final int abc_font_family_display_4_material = 2131689487;
	public static final int abc_font_family_headline_material = 2131689488;
	public static final int abc_font_family_menu_material = 2131689489;
	public static final int abc_font_family_subhead_material = 2131689490;
	public static final int abc_font_family_title_material = 2131689491;
	/**
	 * The nine abc_menu_*_shortcut_label constants take 2131689492 through 2131689500 in
	 * declaration order, and abc_prepend_shortcut_label follows at 2131689501. Any arithmetic on
	 * these values, such as adding an offset to step from one label to the next, holds only while
	 * no line is inserted among them.
	 */
	public static final int abc_menu_alt_shortcut_label = 2131689492;
	public static final int abc_menu_ctrl_shortcut_label = 2131689493;
	public static final int abc_menu_delete_shortcut_label = 2131689494;
	public static final int abc_menu_enter_shortcut_label = 2131689495;
	public static final int abc_menu_function_shortcut_label = 2131689496;
	public static final int abc_menu_meta_shortcut_label = 2131689497;
	public static final int abc_menu_shift_shortcut_label = 2131689498;
	public static final int abc_menu_space_shortcut_label = 2131689499;
	public static final int abc_menu_sym_shortcut_label = 2131689500;
	public static final int abc_prepend_shortcut_label = 2131689501;
	public static final int abc_search_hint = 2131689502;
	public static final int abc_searchview_description_clear = 2131689503;
	public static final int abc_searchview_description_query = 2131689504;
	public static final int abc_searchview_description_search = 2131689505;
	public static final int abc_searchview_description_submit = 2131689506;
	public static final int abc_searchview_description_voice = 2131689507;
	public static final int abc_shareactionprovider_share_with = 2131689508;
	public static final int abc_shareactionprovider_share_with_application = 2131689509;
	public static final int abc_toolbar_collapse_description = 2131689510;
	/**
	 * The about_ group spans 21 values, 2131689511 to 2131689531. Its first value is one above
	 * abc_toolbar_collapse_description, the last abc_ entry at 2131689510, so the two groups join
	 * with no gap.
	 */
	public static final int about_check_new_version = 2131689511;
	public static final int about_email = 2131689512;
	public static final int about_email_tag = 2131689513;
	public static final int about_powered = 2131689514;
	public static final int about_qq = 2131689515;
	public static final int about_service_tag = 2131689516;
	public static final int about_service_tel = 2131689517;
	public static final int about_share = 2131689518;
	public static final int about_tel = 2131689519;
	public static final int about_title = 2131689520;
	public static final int about_us_agreement = 2131689521;
	public static final int about_us_agreement_symbol = 2131689522;
	public static final int about_us_copyright = 2131689523;
	public static final int about_us_copyright_symbol = 2131689524;
	public static final int about_user_info_protect = 2131689525;
	public static final int about_web = 2131689526;
	public static final int about_web_tag = 2131689527;
	public static final int about_weixin = 2131689528;
	public static final int about_weixin_tag = 2131689529;
	public static final int about_write_web = 2131689530;
	public static final int about_writer_qq = 2131689531;
	public static final int account_input_error = 2131689532;
	public static final int action_settings = 2131689533;
	public static final int add_to_shelf = 2131689534;
	public static final int all_comment = 2131689535;
	public static final int all_comment_empty = 2131689536;
	public static final int announcement = 2131689537;
	/**
	 * app_name is 2131689538, which is 66 above the start of the run and matches its place as the
	 * sixty-seventh declaration.
	 */
	public static final int app_name = 2131689538;
	public static final int appbar_scrolling_view_behavior = 2131689539;
	public static final int assist_get_sms_code = 2131689540;
	public static final int audio_chapter_head_player = 2131689541;
	public static final int audio_chapter_list_play_name = 2131689542;
	public static final int audio_continue = 2131689543;
	public static final int audio_continue_download = 2131689544;
	public static final int audio_continue_play = 2131689545;
	public static final int audio_full_list_play_name = 2131689546;
	public static final int audio_network_notice_info = 2131689547;
	/**
	 * The auth_ group holds 21 values, 2131689548 through 2131689568, with auth_ssl_title last.
	 */
	public static final int auth_alert_msgs = 2131689548;
	public static final int auth_alert_posbtn = 2131689549;
	public static final int auth_alert_title = 2131689550;
	public static final int auth_alert_uninstalled = 2131689551;
	public static final int auth_browser_load_error_notice = 2131689552;
	public static final int auth_browser_load_error_refresh = 2131689553;
	public static final int auth_download_fail = 2131689554;
	public static final int auth_download_network = 2131689555;
	public static final int auth_download_running = 2131689556;
	public static final int auth_download_url = 2131689557;
	public static final int auth_failed_network = 2131689558;
	public static final int auth_file_downloading = 2131689559;
	public static final int auth_file_notexist = 2131689560;
	public static final int auth_install_fail = 2131689561;
	public static final int auth_pay_installed = 2131689562;
	public static final int auth_pay_posbtn = 2131689563;
	public static final int auth_pay_uninstalled = 2131689564;
	public static final int auth_ssl_cancel = 2131689565;
	public static final int auth_ssl_continue = 2131689566;
	public static final int auth_ssl_msg = 2131689567;
	public static final int auth_ssl_title = 2131689568;
	public static final int auto_login_warning_info = 2131689569;
	public static final int back_home_care_tips = 2131689570;
	/**
	 * The four batch_down constants run 2131689571 to 2131689574, one per line.
	 */
	public static final int batch_down = 2131689571;
	public static final int batch_down_free = 2131689572;
	public static final int batch_down_select_label = 2131689573;
	public static final int batch_down_total_price = 2131689574;
	public static final int become_writter = 2131689575;
	public static final int becomeassis_title = 2131689576;
	public static final int becomeassis_title_ = 2131689577;
	/**
	 * The book_ group covers 11 values, 2131689578 to 2131689588, ending at book_un_enable_alert.
	 */
	public static final int book_chapter = 2131689578;
	public static final int book_chapter_count = 2131689579;
	public static final int book_cover_psd = 2131689580;
	public static final int book_cover_standard = 2131689581;
	public static final int book_daily_stats = 2131689582;
	public static final int book_mark = 2131689583;
	public static final int book_shelf_change_suggest = 2131689584;
	public static final int book_shelf_no_book = 2131689585;
	public static final int book_shelf_no_book_title = 2131689586;
	public static final int book_shelf_suggest_per_format = 2131689587;
	public static final int book_un_enable_alert = 2131689588;
	public static final int bottom_sheet_behavior = 2131689589;
	public static final int buy = 2131689590;
	public static final int cancel = 2131689591;
	public static final int cb_agreejoin = 2131689592;
	public static final int change_account_alert_playing_dialog_content = 2131689593;
	public static final int change_nickname = 2131689594;
	public static final int change_nickname_alert = 2131689595;
	public static final int chapter_changed = 2131689596;
	public static final int chapter_changed_not_found = 2131689597;
	public static final int chapter_cleardraft = 2131689598;
	public static final int character_counter_content_description = 2131689599;
	public static final int character_counter_pattern = 2131689600;
	public static final int check_in_log = 2131689601;
	public static final int clean = 2131689602;
	public static final int clean_msg_alert = 2131689603;
	public static final int close = 2131689604;
	public static final int comment = 2131689605;
	/**
	 * The name confim is kept exactly as written. Renaming a field changes every reference to it,
	 * while its value, 2131689606, comes from its place in the run.
	 */
	public static final int confim = 2131689606;
	public static final int continue_edit = 2131689607;
	public static final int continue_no_login = 2131689608;
	public static final int create_edit_confirm = 2131689609;
	public static final int create_writter = 2131689610;
	public static final int create_writter_confirm = 2131689611;
	public static final int create_writter_introduce_hint = 2131689612;
	public static final int create_writter_name = 2131689613;
	public static final int create_writter_name_hint = 2131689614;
	public static final int customer_qq = 2131689615;
	public static final int default_nick_name = 2131689616;
	/**
	 * define_roundedimageview is 2131689617 and stands apart from the library_roundedimageview_
	 * group that starts at 2131689690. A shared word in two names does not make their values
	 * adjacent.
	 */
	public static final int define_roundedimageview = 2131689617;
	public static final int delete_msg = 2131689618;
	public static final int dowload_all_enable_chapter = 2131689619;
	public static final int dowloading_progress = 2131689620;
	public static final int download = 2131689621;
	public static final int download_finish = 2131689622;
	public static final int download_notification_summary = 2131689623;
	public static final int download_notification_title = 2131689624;
	public static final int edit = 2131689625;
	public static final int edit_writter_chapt = 2131689626;
	public static final int edit_writter_sail = 2131689627;
	public static final int eidt_book_cover_notice = 2131689628;
	public static final int exit = 2131689629;
	public static final int exit_edit = 2131689630;
	public static final int exit_edit_notice = 2131689631;
	/**
	 * The exo_ group is the longest prefix run here: 32 values from 2131689632 to 2131689663.
	 */
	public static final int exo_controls_fastforward_description = 2131689632;
	public static final int exo_controls_fullscreen_description = 2131689633;
	public static final int exo_controls_next_description = 2131689634;
	public static final int exo_controls_pause_description = 2131689635;
	public static final int exo_controls_play_description = 2131689636;
	public static final int exo_controls_previous_description = 2131689637;
	public static final int exo_controls_repeat_all_description = 2131689638;
	public static final int exo_controls_repeat_off_description = 2131689639;
	public static final int exo_controls_repeat_one_description = 2131689640;
	public static final int exo_controls_rewind_description = 2131689641;
	public static final int exo_controls_shuffle_description = 2131689642;
	public static final int exo_controls_stop_description = 2131689643;
	/**
	 * The six exo_download_ constants sit at 2131689644 through 2131689649, inside the larger exo_
	 * run.
	 */
	public static final int exo_download_completed = 2131689644;
	public static final int exo_download_description = 2131689645;
	public static final int exo_download_downloading = 2131689646;
	public static final int exo_download_failed = 2131689647;
	public static final int exo_download_notification_channel_name = 2131689648;
	public static final int exo_download_removing = 2131689649;
	public static final int exo_item_list = 2131689650;
	public static final int exo_track_bitrate = 2131689651;
	public static final int exo_track_mono = 2131689652;
	public static final int exo_track_resolution = 2131689653;
	public static final int exo_track_selection_auto = 2131689654;
	public static final int exo_track_selection_none = 2131689655;
	public static final int exo_track_selection_title_audio = 2131689656;
	public static final int exo_track_selection_title_text = 2131689657;
	public static final int exo_track_selection_title_video = 2131689658;
	public static final int exo_track_stereo = 2131689659;
	public static final int exo_track_surround = 2131689660;
	public static final int exo_track_surround_5_point_1 = 2131689661;
	public static final int exo_track_surround_7_point_1 = 2131689662;
	public static final int exo_track_unknown = 2131689663;
	public static final int fab_transformation_scrim_behavior = 2131689664;
	public static final int fab_transformation_sheet_behavior = 2131689665;
	public static final int feedback = 2131689666;
	public static final int feedback_hint = 2131689667;
	/**
	 * The file_ group takes 11 values, 2131689668 to 2131689678, ending at file_size.
	 */
	public static final int file_cannotopen = 2131689668;
	public static final int file_contents = 2131689669;
	public static final int file_create_fail = 2131689670;
	public static final int file_exists = 2131689671;
	public static final int file_info = 2131689672;
	public static final int file_lastmodified = 2131689673;
	public static final int file_name = 2131689674;
	public static final int file_namecannotempty = 2131689675;
	public static final int file_rename = 2131689676;
	public static final int file_rename_fail = 2131689677;
	public static final int file_size = 2131689678;
	public static final int finish = 2131689679;
	public static final int guard_alert_info = 2131689680;
	public static final int had_on_shelf = 2131689681;
	public static final int hide_bottom_view_on_scroll_behavior = 2131689682;
	public static final int image_code_is_empty = 2131689683;
	public static final int input_length_less_than_5_words = 2131689684;
	public static final int intent_writter_introduce_hint = 2131689685;
	public static final int label_next = 2131689686;
	public static final int label_pause = 2131689687;
	public static final int label_play = 2131689688;
	public static final int label_previous = 2131689689;
	/**
	 * The nine library_roundedimageview_ constants run 2131689690 to 2131689698.
	 */
	public static final int library_roundedimageview_author = 2131689690;
	public static final int library_roundedimageview_authorWebsite = 2131689691;
	public static final int library_roundedimageview_isOpenSource = 2131689692;
	public static final int library_roundedimageview_libraryDescription = 2131689693;
	public static final int library_roundedimageview_libraryName = 2131689694;
	public static final int library_roundedimageview_libraryVersion = 2131689695;
	public static final int library_roundedimageview_libraryWebsite = 2131689696;
	public static final int library_roundedimageview_licenseId = 2131689697;
	public static final int library_roundedimageview_repositoryLink = 2131689698;
	public static final int limit_free = 2131689699;
	public static final int login = 2131689700;
	/**
	 * The login_ group spans 2131689701 to 2131689711, directly after login at 2131689700. The two
	 * entries naming dorrezo sit at 2131689707 and 2131689711 inside that span.
	 */
	public static final int login_action_next = 2131689701;
	public static final int login_get_sms_code = 2131689702;
	public static final int login_hint = 2131689703;
	public static final int login_input_mobile_hint = 2131689704;
	public static final int login_input_password_hint = 2131689705;
	public static final int login_input_sms_code_hint = 2131689706;
	public static final int login_input_dorrezo_account_hint = 2131689707;
	public static final int login_other_login = 2131689708;
	public static final int login_send_sms_code = 2131689709;
	public static final int login_wifi_login = 2131689710;
	public static final int login_dorrezo_account_login = 2131689711;
	public static final int logon_immediately = 2131689712;
	/**
	 * The five logout_alert_ constants run 2131689713 to 2131689717.
	 */
	public static final int logout_alert_dialog_cancel = 2131689713;
	public static final int logout_alert_dialog_content = 2131689714;
	public static final int logout_alert_dialog_logout = 2131689715;
	public static final int logout_alert_dialog_title = 2131689716;
	public static final int logout_alert_playing_dialog_content = 2131689717;
	public static final int mainmenu_createdir = 2131689718;
	public static final int mobile_is_empty = 2131689719;
	public static final int mtrl_chip_close_icon_content_description = 2131689720;
	public static final int my_cahnnel = 2131689721;
	/**
	 * network_error is 2131689722, which is 250 above the first constant, matching its position.
	 */
	public static final int network_error = 2131689722;
	public static final int no_book_chapter = 2131689723;
	public static final int no_book_mark = 2131689724;
	public static final int no_login_user_first_recharge_alert = 2131689725;
	public static final int notification = 2131689726;
	public static final int notification_tips = 2131689727;
	public static final int other_channel = 2131689728;
	public static final int page_login = 2131689729;
	public static final int password_toggle_content_description = 2131689730;
	/**
	 * The four path_password constants occupy 2131689731 through 2131689734.
	 */
	public static final int path_password_eye = 2131689731;
	public static final int path_password_eye_mask_strike_through = 2131689732;
	public static final int path_password_eye_mask_visible = 2131689733;
	public static final int path_password_strike_through = 2131689734;
	/**
	 * penNmae_hit is kept as written, at 2131689735.
	 */
	public static final int penNmae_hit = 2131689735;
	public static final int play = 2131689736;
	public static final int play_list = 2131689737;
	/**
	 * The five post_ constants run 2131689738 to 2131689742.
	 */
	public static final int post_comment_book = 2131689738;
	public static final int post_comment_hit = 2131689739;
	public static final int post_comment_success = 2131689740;
	public static final int post_comment_title_tag = 2131689741;
	public static final int post_input_wordcount = 2131689742;
	/**
	 * The four privacy_ constants take 2131689743 through 2131689746.
	 */
	public static final int privacy_content_tips = 2131689743;
	public static final int privacy_second_content_tips = 2131689744;
	public static final int privacy_title_tips = 2131689745;
	public static final int privacy_url_tips = 2131689746;
	public static final int pro_btn_edit_penName = 2131689747;
	public static final int psw_is_empty = 2131689748;
	public static final int psw_is_not_equals = 2131689749;
	public static final int purchased = 2131689750;
	public static final int push_dlg_conent_download = 2131689751;
	public static final int push_dlg_title_download = 2131689752;
	public static final int read_immediately = 2131689753;
	public static final int read_page_alert_recharge_info = 2131689754;
	public static final int reg = 2131689755;
	public static final int request_system_alert_permission_info = 2131689756;
	public static final int save_nickname = 2131689757;
	public static final int search_hint = 2131689758;
	public static final int search_menu_title = 2131689759;
	public static final int selected_all = 2131689760;
	public static final int send = 2131689761;
	/**
	 * share is 2131689762, and the share_ entries below it continue to share_flag at 2131689766.
	 */
	public static final int share = 2131689762;
	public static final int share_dialog_cancel = 2131689763;
	public static final int share_dialog_ok = 2131689764;
	public static final int share_error_no_network = 2131689765;
	public static final int share_flag = 2131689766;
	public static final int sms_code_is_empty = 2131689767;
	public static final int splash_bottom = 2131689768;
	public static final int status_bar_notification_info_overflow = 2131689769;
	public static final int stop_casting = 2131689770;
	/**
	 * The four tab_ constants are 2131689771 to 2131689774.
	 */
	public static final int tab_category = 2131689771;
	public static final int tab_profile = 2131689772;
	public static final int tab_shelf = 2131689773;
	public static final int tab_store = 2131689774;
	public static final int timer_10 = 2131689775;
	/**
	 * Values follow declaration order, not the number in the name. timer_120 is 2131689776, one
	 * above timer_10 and one below timer_20 at 2131689777. Code must not read a duration from
	 * these values.
	 */
	public static final int timer_120 = 2131689776;
	public static final int timer_20 = 2131689777;
	public static final int timer_30 = 2131689778;
	public static final int timer_60 = 2131689779;
	public static final int timer_90 = 2131689780;
	public static final int tip_drag = 2131689781;
	public static final int upload_book_cover = 2131689782;
	public static final int user_info = 2131689783;
	public static final int user_other_account_login = 2131689784;
	public static final int volumes_create = 2131689785;
	/**
	 * The five wechat_ entries run 2131689786 to 2131689790, and weibo_login follows at
	 * 2131689791.
	 */
	public static final int wechat_app_share_des = 2131689786;
	public static final int wechat_app_share_title = 2131689787;
	public static final int wechat_book_share_title = 2131689788;
	public static final int wechat_firend_book_share_title = 2131689789;
	public static final int wechat_friend_app_share_title = 2131689790;
	public static final int weibo_login = 2131689791;
	public static final int weichat_book_title = 2131689792;
	public static final int writer = 2131689793;
	public static final int writer_url = 2131689794;
	/**
	 * Ends the run at 2131689795, the 324th value. It stays below Integer.MAX_VALUE, 2147483647,
	 * so every value fits a positive int.
	 */
	public static final int dorrezo_icp = 2131689795;
}
