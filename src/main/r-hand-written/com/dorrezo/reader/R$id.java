/*
 * Gives symbolic names to integer identifiers so the rest of the program can refer to an element
 * by name instead of by a raw number. The values start at 0x7f090000 and rise in the order the
 * fields are declared, ending at 0x7f090565 on the last field. There is no state to share and no
 * call order to keep: callers simply read a field. The fields are static final ints with literal
 * initializers, so the Java compiler copies their values into the classes that use them, and a
 * changed value reaches those classes only when they are recompiled.
 */
package com.dorrezo.reader;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated, and it has no methods. Because the fields are compile-time constants, they can
 * serve as case labels in a switch, and the compiler rejects two labels that share a value. A
 * wrong but existing name still compiles, since the type system sees every field as a plain int.
 */
public final class R$id {
  /**
   * This lowest value is the base of the sequence. A field's distance from it is its position
   * among the declarations: CTRL is 0x7f090001, one above ALT, and ExpandableListView is
   * 0x7f090002, two above ALT.
   */
  public static final int ALT = 0x7f090000;

  public static final int CTRL = 0x7f090001;

  /**
   * This mixed-case name sits between CTRL and FUNCTION. References must match its capitalisation
   * exactly because Java identifiers are case sensitive.
   */
  public static final int ExpandableListView = 0x7f090002;

  public static final int FUNCTION = 0x7f090003;

  public static final int IV_bookmark = 0x7f090004;

  /**
   * The three IV_pulldown_head_ fields take consecutive values 0x7f090005 to 0x7f090007 only
   * because they are declared next to each other, and that adjacency is the only reason their
   * values sit together.
   */
  public static final int IV_pulldown_head_arrow = 0x7f090005;

  public static final int IV_pulldown_head_bookmark = 0x7f090006;

  public static final int IV_pulldown_head_text = 0x7f090007;

  public static final int META = 0x7f090008;

  /**
   * References must use this spelling, capitals included, letter for letter. A differently
   * capitalised spelling names no field here and fails to compile.
   */
  public static final int RV_pullDownVIew = 0x7f090009;

  public static final int SHIFT = 0x7f09000a;

  public static final int SYM = 0x7f09000b;

  /**
   * VS_empty (0x7f09000c) and the lowercase empty-related fields such as tv_empty and iv_empty are
   * separate constants with unrelated values. A caller must pick the exact one it means.
   */
  public static final int VS_empty = 0x7f09000c;

  public static final int actInput = 0x7f09000d;

  public static final int action0 = 0x7f09000e;

  public static final int action_bar = 0x7f09000f;

  public static final int action_bar_activity_content = 0x7f090010;

  public static final int action_bar_container = 0x7f090011;

  public static final int action_bar_root = 0x7f090012;

  public static final int action_bar_spinner = 0x7f090013;

  public static final int action_bar_subtitle = 0x7f090014;

  public static final int action_bar_title = 0x7f090015;

  public static final int action_container = 0x7f090016;

  public static final int action_context_bar = 0x7f090017;

  public static final int action_divider = 0x7f090018;

  public static final int action_head_download = 0x7f090019;

  public static final int action_head_share = 0x7f09001a;

  public static final int action_image = 0x7f09001b;

  public static final int action_menu_divider = 0x7f09001c;

  public static final int action_menu_presenter = 0x7f09001d;

  public static final int action_mode_bar = 0x7f09001e;

  public static final int action_mode_bar_stub = 0x7f09001f;

  public static final int action_mode_close_button = 0x7f090020;

  public static final int action_settings = 0x7f090021;

  public static final int action_text = 0x7f090022;

  public static final int actions = 0x7f090023;

  public static final int activity_chooser_view_content = 0x7f090024;

  /**
   * activity_main (0x7f090025) and activity_read (0x7f090026) are neighbours only because of where
   * they are declared. No code here groups them.
   */
  public static final int activity_main = 0x7f090025;

  public static final int activity_read = 0x7f090026;

  public static final int add = 0x7f090027;

  public static final int alertTitle = 0x7f090028;

  public static final int all = 0x7f090029;

  public static final int always = 0x7f09002a;

  public static final int arrow = 0x7f09002b;

  public static final int async = 0x7f09002c;

  public static final int auto = 0x7f09002d;

  public static final int autoTurnPageSurfaceView = 0x7f09002e;

  public static final int back = 0x7f09002f;

  public static final int base_linearlayout = 0x7f090030;

  public static final int basic = 0x7f090031;

  public static final int beginning = 0x7f090032;

  public static final int blocking = 0x7f090033;

  public static final int bookChapterEmpty = 0x7f090034;

  public static final int book_icon = 0x7f090035;

  public static final int book_recycler_view = 0x7f090036;

  public static final int bookshelf_bookinfo = 0x7f090037;

  public static final int bottom = 0x7f090038;

  public static final int bottom_id = 0x7f090039;

  public static final int bottom_line = 0x7f09003a;

  public static final int bt_cancel = 0x7f09003b;

  public static final int bt_share = 0x7f09003c;

  public static final int bt_shelf_suggest_change = 0x7f09003d;

  /**
   * btn (0x7f09003e) and the longer btn... names that follow are unrelated constants. Sharing a
   * prefix gives a field no link to btn's value beyond position.
   */
  public static final int btn = 0x7f09003e;

  public static final int btnAudioTurn = 0x7f09003f;

  public static final int btnAutoBuy = 0x7f090040;

  public static final int btnBuy = 0x7f090041;

  public static final int btnBuyMore = 0x7f090042;

  public static final int btnCheckVersion = 0x7f090043;

  public static final int btnComment = 0x7f090044;

  public static final int btnCoverScreen = 0x7f090045;

  public static final int btnDown = 0x7f090046;

  public static final int btnDowning = 0x7f090047;

  public static final int btnExit = 0x7f090048;

  /**
   * btnFan1 and btnFan2 hold 0x7f090049 and 0x7f09004a. Code that adds an offset to btnFan1
   * depends on this adjacency, which would not survive a field declared between them.
   */
  public static final int btnFan1 = 0x7f090049;

  public static final int btnFan2 = 0x7f09004a;

  public static final int btnGo2BookShelf = 0x7f09004b;

  public static final int btnIncreaseSpeed = 0x7f09004c;

  /**
   * btnLayout1 to btnLayout3 run from 0x7f09004d to 0x7f09004f, so btnLayout1 + 2 currently equals
   * btnLayout3. Selecting by name avoids relying on that.
   */
  public static final int btnLayout1 = 0x7f09004d;

  public static final int btnLayout2 = 0x7f09004e;

  public static final int btnLayout3 = 0x7f09004f;

  /**
   * btnLine1 to btnLine5 hold 0x7f090050 to 0x7f090054. For example btnLine1 + 4 = 0x7f090054 =
   * btnLine5, but that holds only while the five stay adjacent in the declarations.
   */
  public static final int btnLine1 = 0x7f090050;

  public static final int btnLine2 = 0x7f090051;

  public static final int btnLine3 = 0x7f090052;

  public static final int btnLine4 = 0x7f090053;

  public static final int btnLine5 = 0x7f090054;

  public static final int btnMore = 0x7f090055;

  public static final int btnPageAlpha = 0x7f090056;

  public static final int btnPageCover = 0x7f090057;

  public static final int btnPageNothing = 0x7f090058;

  public static final int btnPageSimulation = 0x7f090059;

  public static final int btnPageSlide = 0x7f09005a;

  public static final int btnReduceSpeed = 0x7f09005b;

  public static final int btnRetry = 0x7f09005c;

  public static final int btnScreenTurn = 0x7f09005d;

  public static final int btnScrollScreen = 0x7f09005e;

  public static final int btnSleep = 0x7f09005f;

  public static final int btnSpeaker = 0x7f090060;

  public static final int btnTTS = 0x7f090061;

  public static final int btnTen = 0x7f090062;

  /**
   * The btnTime fields are declared in the order Five, Forever, Sys, Thirty, so their values
   * (0x7f090063 to 0x7f090066) follow that spelling order. They carry no time order: Thirty is
   * above Forever.
   */
  public static final int btnTimeFive = 0x7f090063;

  public static final int btnTimeForever = 0x7f090064;

  public static final int btnTimeSys = 0x7f090065;

  public static final int btnTimeThirty = 0x7f090066;

  public static final int btnUse = 0x7f090067;

  public static final int btn_ad_go_2_recharge = 0x7f090068;

  public static final int btn_agreement = 0x7f090069;

  public static final int btn_agreement2 = 0x7f09006a;

  public static final int btn_all_del = 0x7f09006b;

  public static final int btn_all_pause = 0x7f09006c;

  public static final int btn_all_start = 0x7f09006d;

  public static final int btn_audio_detail = 0x7f09006e;

  public static final int btn_book_detail = 0x7f09006f;

  /**
   * btn_cancel (0x7f090070) and btn_cancle (0x7f090071) are two distinct constants, as are
   * bt_cancel (0x7f09003b), cancel_btn (0x7f0900cb), tvCancel (0x7f090407) and tv_cancel
   * (0x7f090459). Substituting one for another compiles but yields a different number.
   */
  public static final int btn_cancel = 0x7f090070;

  public static final int btn_cancle = 0x7f090071;

  public static final int btn_change_account = 0x7f090072;

  public static final int btn_change_mobile_login = 0x7f090073;

  /**
   * This field's value comes from its declared position right after btn_change_mobile_login
   * (0x7f090073), not from where its name would fall in a sorted list. A search of the listing by
   * name order may not find it.
   */
  public static final int btn_change_dorrezo_account_login = 0x7f090074;

  public static final int btn_clear_chapterlist = 0x7f090075;

  public static final int btn_close = 0x7f090076;

  public static final int btn_comment = 0x7f090077;

  public static final int btn_comment_post = 0x7f090078;

  public static final int btn_confirm = 0x7f090079;

  public static final int btn_confirmpublish = 0x7f09007a;

  public static final int btn_cpu_speech = 0x7f09007b;

  public static final int btn_cut_book = 0x7f09007c;

  public static final int btn_delete_mark = 0x7f09007d;

  public static final int btn_download_list = 0x7f09007e;

  public static final int btn_exit_speech = 0x7f09007f;

  public static final int btn_fast_reg = 0x7f090080;

  public static final int btn_font = 0x7f090081;

  public static final int btn_font_increase = 0x7f090082;

  public static final int btn_font_reduce = 0x7f090083;

  public static final int btn_forget_password = 0x7f090084;

  public static final int btn_get_chapterid = 0x7f090085;

  public static final int btn_get_db = 0x7f090086;

  public static final int btn_get_sms_code = 0x7f090087;

  public static final int btn_image_code_ok = 0x7f090088;

  public static final int btn_insert_mark = 0x7f090089;

  public static final int btn_invite_activity = 0x7f09008a;

  /**
   * btn_joinassistant (0x7f09008b) and btn_joinassistant_start (0x7f09008c) differ by one. Neither
   * value says how the two are used together.
   */
  public static final int btn_joinassistant = 0x7f09008b;

  public static final int btn_joinassistant_start = 0x7f09008c;

  /**
   * The four btn_load_ fields run from 0x7f09008d (chapter) through next_page and pre_page to
   * 0x7f090090 (retry_page). Their values follow the declared order.
   */
  public static final int btn_load_chapter = 0x7f09008d;

  public static final int btn_load_next_page = 0x7f09008e;

  public static final int btn_load_pre_page = 0x7f09008f;

  public static final int btn_load_retry_page = 0x7f090090;

  public static final int btn_local_image_bg = 0x7f090091;

  public static final int btn_log = 0x7f090092;

  public static final int btn_login = 0x7f090093;

  public static final int btn_man = 0x7f090094;

  public static final int btn_mobile = 0x7f090095;

  public static final int btn_mobile_login = 0x7f090096;

  public static final int btn_next = 0x7f090097;

  public static final int btn_notify = 0x7f090098;

  public static final int btn_ok = 0x7f090099;

  public static final int btn_other_login_type = 0x7f09009a;

  public static final int btn_play_list = 0x7f09009b;

  public static final int btn_push = 0x7f09009c;

  public static final int btn_qq = 0x7f09009d;

  public static final int btn_query_all_mark = 0x7f09009e;

  public static final int btn_recharge = 0x7f09009f;

  public static final int btn_reset = 0x7f0900a0;

  public static final int btn_retry_get_sms_code = 0x7f0900a1;

  public static final int btn_revert = 0x7f0900a2;

  public static final int btn_reward_rank = 0x7f0900a3;

  public static final int btn_save_bitmap = 0x7f0900a4;

  public static final int btn_search = 0x7f0900a5;

  /**
   * btn_search1 (0x7f0900a6) is one above btn_search (0x7f0900a5). The suffix 1 is part of the
   * name and says nothing about any other btn_search value.
   */
  public static final int btn_search1 = 0x7f0900a6;

  public static final int btn_search_next = 0x7f0900a7;

  public static final int btn_search_pre = 0x7f0900a8;

  public static final int btn_separate_book = 0x7f0900a9;

  /**
   * btn_separate_chapter (0x7f0900aa) and btn_separate_chapter2 (0x7f0900ab) are distinct values.
   * No field named btn_separate_chapter1 exists to pair with the 2.
   */
  public static final int btn_separate_chapter = 0x7f0900aa;

  public static final int btn_separate_chapter2 = 0x7f0900ab;

  public static final int btn_setting = 0x7f0900ac;

  public static final int btn_sign = 0x7f0900ad;

  public static final int btn_sina_weibo = 0x7f0900ae;

  public static final int btn_speech_change_speaker = 0x7f0900af;

  public static final int btn_speech_next = 0x7f0900b0;

  public static final int btn_speech_next_page = 0x7f0900b1;

  public static final int btn_store = 0x7f0900b2;

  public static final int btn_submit = 0x7f0900b3;

  public static final int btn_submit_reg = 0x7f0900b4;

  public static final int btn_test_chapter_db = 0x7f0900b5;

  /**
   * The upper-case MD5 in this name must be written exactly as declared in references.
   */
  public static final int btn_test_file_MD5 = 0x7f0900b6;

  public static final int btn_test_purchased_chapters = 0x7f0900b7;

  public static final int btn_timer = 0x7f0900b8;

  public static final int btn_top_bar_back = 0x7f0900b9;

  public static final int btn_top_bar_catalog = 0x7f0900ba;

  /**
   * btn_top_bar_right, right1 and right2 hold 0x7f0900bb, 0x7f0900bc and 0x7f0900bd. Here the
   * unsuffixed name counts as the first of the three.
   */
  public static final int btn_top_bar_right = 0x7f0900bb;

  public static final int btn_top_bar_right1 = 0x7f0900bc;

  public static final int btn_top_bar_right2 = 0x7f0900bd;

  public static final int btn_upload_cover = 0x7f0900be;

  public static final int btn_upload_log = 0x7f0900bf;

  public static final int btn_user_system_bright = 0x7f0900c0;

  public static final int btn_wechat = 0x7f0900c1;

  public static final int btn_wifi = 0x7f0900c2;

  public static final int btn_wifi_login = 0x7f0900c3;

  public static final int btn_woman = 0x7f0900c4;

  /**
   * btn_dorrezo (0x7f0900c5) and btn_dorrezo_login (0x7f0900c6) take their values from being
   * declared after btn_woman, whatever their names' alphabetical place.
   */
  public static final int btn_dorrezo = 0x7f0900c5;

  public static final int btn_dorrezo_login = 0x7f0900c6;

  public static final int buttonPanel = 0x7f0900c7;

  public static final int button_layout = 0x7f0900c8;

  public static final int cancel_action = 0x7f0900c9;

  public static final int cancel_all = 0x7f0900ca;

  public static final int cancel_btn = 0x7f0900cb;

  /**
   * cb_agree (0x7f0900cc) and protocol_agree_cb (0x7f090308) are separate constants. Code testing
   * for either must name the one it means.
   */
  public static final int cb_agree = 0x7f0900cc;

  public static final int cb_chapter_sort = 0x7f0900cd;

  public static final int center = 0x7f0900ce;

  public static final int center_horizontal = 0x7f0900cf;

  public static final int center_vertical = 0x7f0900d0;

  public static final int chains = 0x7f0900d1;

  public static final int channel_container = 0x7f0900d2;

  public static final int channel_list = 0x7f0900d3;

  public static final int channel_shadow = 0x7f0900d4;

  public static final int chapter_line = 0x7f0900d5;

  public static final int checkbox = 0x7f0900d6;

  public static final int childs = 0x7f0900d7;

  public static final int chronometer = 0x7f0900d8;

  public static final int clamp = 0x7f0900d9;

  public static final int clip_horizontal = 0x7f0900da;

  public static final int clip_vertical = 0x7f0900db;

  public static final int close = 0x7f0900dc;

  public static final int collapseActionView = 0x7f0900dd;

  public static final int color_picker_view = 0x7f0900de;

  public static final int column_line = 0x7f0900df;

  public static final int comment_recycler_view = 0x7f0900e0;

  public static final int commit_feedback = 0x7f0900e1;

  public static final int common_title = 0x7f0900e2;

  public static final int container = 0x7f0900e3;

  public static final int content = 0x7f0900e4;

  public static final int contentPanel = 0x7f0900e5;

  public static final int content_container = 0x7f0900e6;

  public static final int content_top_container = 0x7f0900e7;

  public static final int controls_container = 0x7f0900e8;

  public static final int coordinator = 0x7f0900e9;

  public static final int coordinatorLayout = 0x7f0900ea;

  public static final int cover = 0x7f0900eb;

  public static final int cover_bg = 0x7f0900ec;

  public static final int custom = 0x7f0900ed;

  public static final int customPanel = 0x7f0900ee;

  /**
   * danmu1 to danmu3 run from 0x7f0900ef to 0x7f0900f1 in declared order.
   */
  public static final int danmu1 = 0x7f0900ef;

  public static final int danmu2 = 0x7f0900f0;

  public static final int danmu3 = 0x7f0900f1;

  public static final int decor_content_parent = 0x7f0900f2;

  public static final int default_activity_button = 0x7f0900f3;

  public static final int default_my_qa_l = 0x7f0900f4;

  public static final int description = 0x7f0900f5;

  public static final int design_bottom_sheet = 0x7f0900f6;

  public static final int design_menu_item_action_area = 0x7f0900f7;

  public static final int design_menu_item_action_area_stub = 0x7f0900f8;

  public static final int design_menu_item_text = 0x7f0900f9;

  public static final int design_navigation_view = 0x7f0900fa;

  public static final int dialog_title = 0x7f0900fb;

  public static final int dialog_webview = 0x7f0900fc;

  public static final int disableHome = 0x7f0900fd;

  public static final int download_book_list = 0x7f0900fe;

  public static final int download_progress = 0x7f0900ff;

  public static final int download_tabs = 0x7f090100;

  public static final int download_viewpager = 0x7f090101;

  public static final int downloaded_tv = 0x7f090102;

  public static final int drawer_layout = 0x7f090103;

  public static final int edit_layout = 0x7f090104;

  public static final int edit_query = 0x7f090105;

  public static final int empty_head = 0x7f090106;

  public static final int empty_title = 0x7f090107;

  public static final int end = 0x7f090108;

  public static final int end_padder = 0x7f090109;

  public static final int enterAlways = 0x7f09010a;

  public static final int enterAlwaysCollapsed = 0x7f09010b;

  /**
   * The et_ fields from et_comment_input (0x7f09010c) to et_dorrezo_user_name (0x7f090118) form a
   * run of thirteen consecutive values. Their position, not their names, determines each number.
   */
  public static final int et_comment_input = 0x7f09010c;

  public static final int et_identcode = 0x7f09010d;

  public static final int et_image_code = 0x7f09010e;

  public static final int et_input = 0x7f09010f;

  public static final int et_mobile = 0x7f090110;

  public static final int et_nickname = 0x7f090111;

  public static final int et_password = 0x7f090112;

  public static final int et_password_input = 0x7f090113;

  public static final int et_phoneassistant = 0x7f090114;

  public static final int et_post_comment = 0x7f090115;

  public static final int et_remove_info = 0x7f090116;

  public static final int et_sms_code = 0x7f090117;

  public static final int et_dorrezo_user_name = 0x7f090118;

  public static final int exitUntilCollapsed = 0x7f090119;

  /**
   * The exo_ fields run from exo_artwork at 0x7f09011a to exo_track_selection_view at 0x7f09012e,
   * which is 0x12e - 0x11a + 1 = 21 values for 21 declared names.
   */
  public static final int exo_artwork = 0x7f09011a;

  public static final int exo_buffering = 0x7f09011b;

  public static final int exo_content_frame = 0x7f09011c;

  public static final int exo_controller = 0x7f09011d;

  public static final int exo_controller_placeholder = 0x7f09011e;

  public static final int exo_duration = 0x7f09011f;

  public static final int exo_error_message = 0x7f090120;

  public static final int exo_ffwd = 0x7f090121;

  public static final int exo_next = 0x7f090122;

  public static final int exo_overlay = 0x7f090123;

  public static final int exo_pause = 0x7f090124;

  public static final int exo_play = 0x7f090125;

  public static final int exo_position = 0x7f090126;

  public static final int exo_prev = 0x7f090127;

  public static final int exo_progress = 0x7f090128;

  public static final int exo_repeat_toggle = 0x7f090129;

  public static final int exo_rew = 0x7f09012a;

  public static final int exo_shuffle = 0x7f09012b;

  public static final int exo_shutter = 0x7f09012c;

  public static final int exo_subtitles = 0x7f09012d;

  public static final int exo_track_selection_view = 0x7f09012e;

  public static final int expand_activities_button = 0x7f09012f;

  public static final int expanded_menu = 0x7f090130;

  /**
   * fake_status_bar (0x7f090131) and fake_status_bar1 (0x7f090132) are adjacent. The similarly
   * named search_fake_status_bar sits far away at 0x7f09038c.
   */
  public static final int fake_status_bar = 0x7f090131;

  public static final int fake_status_bar1 = 0x7f090132;

  public static final int file_contents = 0x7f090133;

  public static final int file_icon = 0x7f090134;

  public static final int file_lastmodified = 0x7f090135;

  public static final int file_name = 0x7f090136;

  public static final int file_path = 0x7f090137;

  public static final int file_size = 0x7f090138;

  public static final int fill = 0x7f090139;

  public static final int fill_horizontal = 0x7f09013a;

  public static final int fill_vertical = 0x7f09013b;

  public static final int filled = 0x7f09013c;

  public static final int find_title = 0x7f09013d;

  public static final int fit = 0x7f09013e;

  public static final int fixed = 0x7f09013f;

  public static final int fixed_height = 0x7f090140;

  public static final int fixed_width = 0x7f090141;

  public static final int fl = 0x7f090142;

  public static final int fl1 = 0x7f090143;

  public static final int fl2 = 0x7f090144;

  public static final int fl3 = 0x7f090145;

  public static final int fl4 = 0x7f090146;

  public static final int fl5 = 0x7f090147;

  public static final int flInput = 0x7f090148;

  public static final int fl_add_shelf = 0x7f090149;

  public static final int fl_buy_info = 0x7f09014a;

  public static final int fl_center_layout = 0x7f09014b;

  public static final int fl_content = 0x7f09014c;

  public static final int fl_cover = 0x7f09014d;

  public static final int fl_group = 0x7f09014e;

  public static final int fl_head_bg = 0x7f09014f;

  public static final int fl_hot_flag1 = 0x7f090150;

  public static final int fl_hot_flag2 = 0x7f090151;

  public static final int fl_icon_listener = 0x7f090152;

  public static final int fl_new_flag1 = 0x7f090153;

  public static final int fl_new_flag2 = 0x7f090154;

  public static final int fl_night = 0x7f090155;

  public static final int fl_notify = 0x7f090156;

  public static final int fl_permission_alert = 0x7f090157;

  public static final int fl_read_guide_center = 0x7f090158;

  public static final int fl_root = 0x7f090159;

  public static final int fl_select_flag = 0x7f09015a;

  public static final int fl_tab_container = 0x7f09015b;

  public static final int fl_toutiao_content_contianer = 0x7f09015c;

  public static final int fl_toutiao_contianer = 0x7f09015d;

  public static final int fl_webview = 0x7f09015e;

  public static final int fl_webview_content = 0x7f09015f;

  /**
   * flowRadioGroup, flowRadioGroupFlag and flowRadioGroupSize hold 0x7f090160 to 0x7f090162. The
   * longer names are separate constants, not variants of the first.
   */
  public static final int flowRadioGroup = 0x7f090160;

  public static final int flowRadioGroupFlag = 0x7f090161;

  public static final int flowRadioGroupSize = 0x7f090162;

  public static final int forever = 0x7f090163;

  public static final int fragment_bottom_line = 0x7f090164;

  public static final int fragment_container = 0x7f090165;

  public static final int fragment_playback_controls = 0x7f090166;

  public static final int full_screen_book_cover = 0x7f090167;

  public static final int fullscreen = 0x7f090168;

  public static final int ghost_view = 0x7f090169;

  public static final int gifts_tabs = 0x7f09016a;

  public static final int group_divider = 0x7f09016b;

  public static final int group_emoji_container = 0x7f09016c;

  public static final int head_bg = 0x7f09016d;

  public static final int head_left_icon = 0x7f09016e;

  public static final int head_notice = 0x7f09016f;

  public static final int head_right_icon = 0x7f090170;

  public static final int home = 0x7f090171;

  public static final int homeAsUp = 0x7f090172;

  /**
   * ibClear (0x7f090173) uses a different naming form from the ib_ fields that follow. The two
   * forms do not share any numbering scheme.
   */
  public static final int ibClear = 0x7f090173;

  public static final int ib_back = 0x7f090174;

  public static final int ib_channel = 0x7f090175;

  public static final int ib_clear_mobile = 0x7f090176;

  /**
   * ib_clear_dorrezo_user_name (0x7f090177) sits right after ib_clear_mobile (0x7f090176) because
   * it is declared there.
   */
  public static final int ib_clear_dorrezo_user_name = 0x7f090177;

  public static final int ib_close = 0x7f090178;

  public static final int ib_close_button = 0x7f090179;

  public static final int ib_close_image_code = 0x7f09017a;

  public static final int ib_del = 0x7f09017b;

  public static final int ib_fanti = 0x7f09017c;

  public static final int ib_go = 0x7f09017d;

  public static final int ib_guard = 0x7f09017e;

  public static final int ib_left_button = 0x7f09017f;

  public static final int ib_man = 0x7f090180;

  public static final int ib_menu = 0x7f090181;

  public static final int ib_more_font = 0x7f090182;

  public static final int ib_ok = 0x7f090183;

  public static final int ib_open_membership = 0x7f090184;

  public static final int ib_operate = 0x7f090185;

  public static final int ib_order_close = 0x7f090186;

  public static final int ib_password_style_change = 0x7f090187;

  public static final int ib_right_button = 0x7f090188;

  public static final int ib_single_book_ok = 0x7f090189;

  public static final int ib_top_bar_catalog = 0x7f09018a;

  public static final int ib_woman = 0x7f09018b;

  public static final int ic_cover = 0x7f09018c;

  public static final int icon = 0x7f09018d;

  public static final int icon_font_mark = 0x7f09018e;

  public static final int icon_group = 0x7f09018f;

  public static final int id_content = 0x7f090190;

  public static final int id_recyclerview = 0x7f090191;

  public static final int ifRoom = 0x7f090192;

  public static final int image = 0x7f090193;

  public static final int img = 0x7f090194;

  public static final int img_edit = 0x7f090195;

  public static final int import_item = 0x7f090196;

  public static final int indicator_container = 0x7f090197;

  public static final int info = 0x7f090198;

  public static final int info_currency = 0x7f090199;

  public static final int info_layout_id = 0x7f09019a;

  public static final int info_nickname = 0x7f09019b;

  public static final int invisible = 0x7f09019c;

  public static final int italic = 0x7f09019d;

  public static final int item_chapterstatus = 0x7f09019e;

  public static final int item_touch_helper_previous_elevation = 0x7f09019f;

  public static final int iv = 0x7f0901a0;

  public static final int ivClose = 0x7f0901a1;

  public static final int ivFont = 0x7f0901a2;

  public static final int ivPhoto = 0x7f0901a3;

  /**
   * ivStyle1 to ivStyle5 hold 0x7f0901a4 to 0x7f0901a8, while llStyle1 to llStyle5 hold 0x7f09022a
   * to 0x7f09022e. A matching suffix does not mean a matching value: the two families sit 0x86 =
   * 134 apart.
   */
  public static final int ivStyle1 = 0x7f0901a4;

  public static final int ivStyle2 = 0x7f0901a5;

  public static final int ivStyle3 = 0x7f0901a6;

  public static final int ivStyle4 = 0x7f0901a7;

  public static final int ivStyle5 = 0x7f0901a8;

  public static final int iv_account_flag = 0x7f0901a9;

  public static final int iv_ad = 0x7f0901aa;

  public static final int iv_ad1 = 0x7f0901ab;

  public static final int iv_ad2 = 0x7f0901ac;

  public static final int iv_ad3 = 0x7f0901ad;

  public static final int iv_ad_flag = 0x7f0901ae;

  public static final int iv_ad_small = 0x7f0901af;

  public static final int iv_arrow = 0x7f0901b0;

  public static final int iv_author = 0x7f0901b1;

  public static final int iv_avatar = 0x7f0901b2;

  public static final int iv_book_cover = 0x7f0901b3;

  public static final int iv_bottom_book_cover = 0x7f0901b4;

  public static final int iv_btn = 0x7f0901b5;

  public static final int iv_cate_flag = 0x7f0901b6;

  public static final int iv_confirm_icon = 0x7f0901b7;

  public static final int iv_copy = 0x7f0901b8;

  /**
   * iv_cover (0x7f0901b9) is followed by iv_cover1 to iv_cover6 at 0x7f0901ba to 0x7f0901bf, so
   * iv_cover + n equals iv_coverN for n from 1 to 6. iv_cover_guard takes the next value,
   * 0x7f0901c0.
   */
  public static final int iv_cover = 0x7f0901b9;

  public static final int iv_cover1 = 0x7f0901ba;

  public static final int iv_cover2 = 0x7f0901bb;

  public static final int iv_cover3 = 0x7f0901bc;

  public static final int iv_cover4 = 0x7f0901bd;

  public static final int iv_cover5 = 0x7f0901be;

  public static final int iv_cover6 = 0x7f0901bf;

  public static final int iv_cover_guard = 0x7f0901c0;

  public static final int iv_danmu_flag = 0x7f0901c1;

  public static final int iv_danmu_photo = 0x7f0901c2;

  public static final int iv_des_flag = 0x7f0901c3;

  public static final int iv_download = 0x7f0901c4;

  /**
   * iv_empty (0x7f0901c5) and iv_empty1 (0x7f0901c6) are distinct. The unsuffixed one counts as
   * the first.
   */
  public static final int iv_empty = 0x7f0901c5;

  public static final int iv_empty1 = 0x7f0901c6;

  public static final int iv_expanded = 0x7f0901c7;

  public static final int iv_flag = 0x7f0901c8;

  public static final int iv_float = 0x7f0901c9;

  public static final int iv_full_play_menu = 0x7f0901ca;

  public static final int iv_full_play_next = 0x7f0901cb;

  public static final int iv_full_play_play = 0x7f0901cc;

  public static final int iv_full_play_pre = 0x7f0901cd;

  public static final int iv_full_play_time = 0x7f0901ce;

  /**
   * iv_full_play_user1 to iv_full_play_user3 run from 0x7f0901cf to 0x7f0901d1 in declared order.
   */
  public static final int iv_full_play_user1 = 0x7f0901cf;

  public static final int iv_full_play_user2 = 0x7f0901d0;

  public static final int iv_full_play_user3 = 0x7f0901d1;

  public static final int iv_group_list_manager = 0x7f0901d2;

  public static final int iv_guard_shelf = 0x7f0901d3;

  public static final int iv_head_bg = 0x7f0901d4;

  public static final int iv_head_play = 0x7f0901d5;

  public static final int iv_head_sort = 0x7f0901d6;

  public static final int iv_header_bg = 0x7f0901d7;

  public static final int iv_image_code = 0x7f0901d8;

  public static final int iv_left_close = 0x7f0901d9;

  public static final int iv_link_flag = 0x7f0901da;

  public static final int iv_logo = 0x7f0901db;

  public static final int iv_mobile_login_banner = 0x7f0901dc;

  public static final int iv_msg_alert = 0x7f0901dd;

  public static final int iv_nickname_editable_flag = 0x7f0901de;

  public static final int iv_night_flag = 0x7f0901df;

  public static final int iv_notify_flag = 0x7f0901e0;

  public static final int iv_play = 0x7f0901e1;

  public static final int iv_play_flag = 0x7f0901e2;

  public static final int iv_publisher = 0x7f0901e3;

  public static final int iv_qq = 0x7f0901e4;

  public static final int iv_qr_code = 0x7f0901e5;

  public static final int iv_recommend_ad_flag = 0x7f0901e6;

  public static final int iv_recommend_flag = 0x7f0901e7;

  /**
   * iv_reward_flag1 (0x7f0901e8) comes directly before iv_reward_rank1 (0x7f0901e9). As a result
   * iv_reward_rank1 - 1 is the flag field, not another rank.
   */
  public static final int iv_reward_flag1 = 0x7f0901e8;

  public static final int iv_reward_rank1 = 0x7f0901e9;

  public static final int iv_reward_rank2 = 0x7f0901ea;

  public static final int iv_reward_rank3 = 0x7f0901eb;

  public static final int iv_reward_rank4 = 0x7f0901ec;

  public static final int iv_reward_rank5 = 0x7f0901ed;

  public static final int iv_right_icon = 0x7f0901ee;

  public static final int iv_right_mark = 0x7f0901ef;

  public static final int iv_search_flag = 0x7f0901f0;

  public static final int iv_select_flag = 0x7f0901f1;

  public static final int iv_selected = 0x7f0901f2;

  public static final int iv_share = 0x7f0901f3;

  public static final int iv_shelf_notify_flag = 0x7f0901f4;

  public static final int iv_shelf_type = 0x7f0901f5;

  public static final int iv_show = 0x7f0901f6;

  public static final int iv_text = 0x7f0901f7;

  public static final int iv_toolbar_imgbg = 0x7f0901f8;

  public static final int iv_toolbar_over = 0x7f0901f9;

  public static final int iv_un_selected = 0x7f0901fa;

  public static final int iv_update_flag = 0x7f0901fb;

  public static final int iv_write = 0x7f0901fc;

  public static final int iv_dorrezo_login_banner = 0x7f0901fd;

  /**
   * This name must be used exactly as spelled, underscore placement included.
   */
  public static final int ivf_ixedtime = 0x7f0901fe;

  public static final int labeled = 0x7f0901ff;

  public static final int largeLabel = 0x7f090200;

  public static final int lay_recommend_flag = 0x7f090201;

  public static final int layout = 0x7f090202;

  public static final int layout_content = 0x7f090203;

  public static final int left = 0x7f090204;

  public static final int leftIcon = 0x7f090205;

  public static final int left_seek_bar = 0x7f090206;

  public static final int line = 0x7f090207;

  /**
   * line1 (0x7f090208) and line3 (0x7f090209) are adjacent because there is no line2. So line1 + 2
   * gives 0x7f09020a, which is list, not line3.
   */
  public static final int line1 = 0x7f090208;

  public static final int line3 = 0x7f090209;

  public static final int list = 0x7f09020a;

  public static final int listMode = 0x7f09020b;

  public static final int listView = 0x7f09020c;

  public static final int list_head = 0x7f09020d;

  public static final int list_item = 0x7f09020e;

  public static final int ll = 0x7f09020f;

  public static final int ll1 = 0x7f090210;

  public static final int ll2 = 0x7f090211;

  public static final int ll3 = 0x7f090212;

  public static final int ll4 = 0x7f090213;

  public static final int llAutoBuy = 0x7f090214;

  public static final int llAutoReadExit = 0x7f090215;

  /**
   * llBuy1 to llBuy5 hold 0x7f090216 to 0x7f09021a, with llBuyAll at 0x7f09021b. tvBuy1 to
   * tvBuyAll repeat the same layout at 0x7f090401 to 0x7f090406. The two families are offset by
   * 0x1eb.
   */
  public static final int llBuy1 = 0x7f090216;

  public static final int llBuy2 = 0x7f090217;

  public static final int llBuy3 = 0x7f090218;

  public static final int llBuy4 = 0x7f090219;

  public static final int llBuy5 = 0x7f09021a;

  public static final int llBuyAll = 0x7f09021b;

  public static final int llBuyButtons = 0x7f09021c;

  public static final int llCatalogue = 0x7f09021d;

  public static final int llContainer = 0x7f09021e;

  public static final int llError = 0x7f09021f;

  public static final int llFont = 0x7f090220;

  public static final int llFontList = 0x7f090221;

  public static final int llLine = 0x7f090222;

  public static final int llNight = 0x7f090223;

  public static final int llProgress = 0x7f090224;

  public static final int llProgressTip = 0x7f090225;

  public static final int llQQ = 0x7f090226;

  public static final int llQQZone = 0x7f090227;

  public static final int llSec = 0x7f090228;

  public static final int llSinaWeibo = 0x7f090229;

  /**
   * llStyle1 to llStyle5 hold 0x7f09022a to 0x7f09022e. See the ivStyle fields for why the shared
   * suffixes do not line up in value.
   */
  public static final int llStyle1 = 0x7f09022a;

  public static final int llStyle2 = 0x7f09022b;

  public static final int llStyle3 = 0x7f09022c;

  public static final int llStyle4 = 0x7f09022d;

  public static final int llStyle5 = 0x7f09022e;

  public static final int llType = 0x7f09022f;

  public static final int llWeixin = 0x7f090230;

  public static final int llWeixinFriend = 0x7f090231;

  public static final int ll_about = 0x7f090232;

  public static final int ll_account = 0x7f090233;

  public static final int ll_ad_blank = 0x7f090234;

  public static final int ll_ad_bottom = 0x7f090235;

  public static final int ll_agreement = 0x7f090236;

  public static final int ll_author = 0x7f090237;

  public static final int ll_auto_buy = 0x7f090238;

  /**
   * ll_book12, ll_book34 and ll_book56 hold 0x7f090239, 0x7f09023a and 0x7f09023b. The digits are
   * part of the names, not offsets, so ll_book12 + 1 is ll_book34.
   */
  public static final int ll_book12 = 0x7f090239;

  public static final int ll_book34 = 0x7f09023a;

  public static final int ll_book56 = 0x7f09023b;

  public static final int ll_book_detail_popbg = 0x7f09023c;

  public static final int ll_book_info = 0x7f09023d;

  public static final int ll_bottom = 0x7f09023e;

  public static final int ll_bottom_actions = 0x7f09023f;

  public static final int ll_bottom_alpha = 0x7f090240;

  public static final int ll_catalogue_driver = 0x7f090241;

  public static final int ll_catalogue_tab = 0x7f090242;

  public static final int ll_cate = 0x7f090243;

  public static final int ll_cate_guard = 0x7f090244;

  public static final int ll_cate_shelf = 0x7f090245;

  public static final int ll_chapter_group = 0x7f090246;

  public static final int ll_check_in = 0x7f090247;

  public static final int ll_comment = 0x7f090248;

  public static final int ll_comment_list = 0x7f090249;

  public static final int ll_container = 0x7f09024a;

  public static final int ll_content = 0x7f09024b;

  public static final int ll_content_bottom = 0x7f09024c;

  /**
   * ll_content_container2 (0x7f09024d) has no unsuffixed ll_content_container partner. The nearest
   * similar name, ll_content, is 0x7f09024b.
   */
  public static final int ll_content_container2 = 0x7f09024d;

  public static final int ll_content_top = 0x7f09024e;

  public static final int ll_copy = 0x7f09024f;

  public static final int ll_delete = 0x7f090250;

  public static final int ll_download = 0x7f090251;

  public static final int ll_empty = 0x7f090252;

  public static final int ll_fans = 0x7f090253;

  public static final int ll_feedback = 0x7f090254;

  public static final int ll_flower = 0x7f090255;

  public static final int ll_group = 0x7f090256;

  public static final int ll_guard = 0x7f090257;

  public static final int ll_guard_count = 0x7f090258;

  public static final int ll_head_num = 0x7f090259;

  public static final int ll_head_top = 0x7f09025a;

  public static final int ll_header = 0x7f09025b;

  public static final int ll_history = 0x7f09025c;

  public static final int ll_history_container = 0x7f09025d;

  /**
   * ll_hot (0x7f09025e) is followed by ll_hot1 and ll_hot2 at 0x7f09025f and 0x7f090260.
   * ll_hot_container and ll_hot_rank come after them.
   */
  public static final int ll_hot = 0x7f09025e;

  public static final int ll_hot1 = 0x7f09025f;

  public static final int ll_hot2 = 0x7f090260;

  public static final int ll_hot_container = 0x7f090261;

  public static final int ll_hot_rank = 0x7f090262;

  public static final int ll_hu_miao = 0x7f090263;

  public static final int ll_invite = 0x7f090264;

  public static final int ll_item = 0x7f090265;

  public static final int ll_item_container = 0x7f090266;

  public static final int ll_last_read = 0x7f090267;

  public static final int ll_line = 0x7f090268;

  public static final int ll_loading = 0x7f090269;

  public static final int ll_loading_group = 0x7f09026a;

  public static final int ll_local_import = 0x7f09026b;

  public static final int ll_man = 0x7f09026c;

  public static final int ll_manage_book_shelf = 0x7f09026d;

  public static final int ll_manage_book_shelf_actions = 0x7f09026e;

  public static final int ll_membership = 0x7f09026f;

  /**
   * The ll_menu_ fields run in declared order from 0x7f090270 (batch_down) to 0x7f09027a
   * (shuoming). Their values follow that declaration order, not what the menu entries do.
   */
  public static final int ll_menu_batch_down = 0x7f090270;

  public static final int ll_menu_bookmark = 0x7f090271;

  public static final int ll_menu_download_all_free = 0x7f090272;

  public static final int ll_menu_feedback = 0x7f090273;

  public static final int ll_menu_guard = 0x7f090274;

  public static final int ll_menu_refresh = 0x7f090275;

  public static final int ll_menu_report = 0x7f090276;

  public static final int ll_menu_reward = 0x7f090277;

  public static final int ll_menu_search = 0x7f090278;

  public static final int ll_menu_share = 0x7f090279;

  public static final int ll_menu_shuoming = 0x7f09027a;

  public static final int ll_msg = 0x7f09027b;

  public static final int ll_night_mode = 0x7f09027c;

  public static final int ll_notify = 0x7f09027d;

  public static final int ll_open_qq = 0x7f09027e;

  public static final int ll_operate = 0x7f09027f;

  public static final int ll_other_login_type = 0x7f090280;

  public static final int ll_pages = 0x7f090281;

  public static final int ll_password_items = 0x7f090282;

  public static final int ll_permission_description = 0x7f090283;

  public static final int ll_phone_state_flag = 0x7f090284;

  public static final int ll_publish_comment = 0x7f090285;

  public static final int ll_rank_title = 0x7f090286;

  public static final int ll_read_guide = 0x7f090287;

  public static final int ll_recharge_record = 0x7f090288;

  public static final int ll_recommend = 0x7f090289;

  public static final int ll_recommend_book = 0x7f09028a;

  public static final int ll_remove = 0x7f09028b;

  public static final int ll_reward = 0x7f09028c;

  public static final int ll_reward_rank = 0x7f09028d;

  public static final int ll_search = 0x7f09028e;

  public static final int ll_search_buttons = 0x7f09028f;

  public static final int ll_search_empty = 0x7f090290;

  public static final int ll_seekbar_controls = 0x7f090291;

  public static final int ll_share = 0x7f090292;

  public static final int ll_shelf_add = 0x7f090293;

  public static final int ll_shelf_guide = 0x7f090294;

  public static final int ll_shelf_menu_popbg = 0x7f090295;

  public static final int ll_shelf_type = 0x7f090296;

  public static final int ll_sift = 0x7f090297;

  public static final int ll_single_book_guide = 0x7f090298;

  public static final int ll_sleep_list = 0x7f090299;

  public static final int ll_sort = 0x7f09029a;

  public static final int ll_speaker_list = 0x7f09029b;

  public static final int ll_storage_flag = 0x7f09029c;

  public static final int ll_store_search_box = 0x7f09029d;

  public static final int ll_store_tab = 0x7f09029e;

  public static final int ll_sub_catalogue = 0x7f09029f;

  public static final int ll_suggest = 0x7f0902a0;

  public static final int ll_tabs = 0x7f0902a1;

  public static final int ll_teenager = 0x7f0902a2;

  public static final int ll_test = 0x7f0902a3;

  public static final int ll_top = 0x7f0902a4;

  public static final int ll_total_bottom = 0x7f0902a5;

  public static final int ll_user_guard = 0x7f0902a6;

  public static final int ll_user_info = 0x7f0902a7;

  public static final int ll_webview = 0x7f0902a8;

  public static final int ll_woman = 0x7f0902a9;

  public static final int ll_write = 0x7f0902aa;

  public static final int ll_writer = 0x7f0902ab;

  public static final int login_vp = 0x7f0902ac;

  public static final int ls_book_shelf_suggest = 0x7f0902ad;

  public static final int lv = 0x7f0902ae;

  public static final int lv_msg = 0x7f0902af;

  public static final int lv_result = 0x7f0902b0;

  public static final int lv_suggest = 0x7f0902b1;

  public static final int magic_indicator = 0x7f0902b2;

  public static final int main_ll = 0x7f0902b3;

  public static final int main_view_pager = 0x7f0902b4;

  public static final int margin = 0x7f0902b5;

  public static final int masked = 0x7f0902b6;

  public static final int media_actions = 0x7f0902b7;

  public static final int message = 0x7f0902b8;

  public static final int middle = 0x7f0902b9;

  public static final int middle_control = 0x7f0902ba;

  public static final int mini = 0x7f0902bb;

  public static final int mirror = 0x7f0902bc;

  public static final int mtrl_child_content_container = 0x7f0902bd;

  public static final int mtrl_internal_children_alpha_tag = 0x7f0902be;

  public static final int multiply = 0x7f0902bf;

  public static final int music_duration = 0x7f0902c0;

  public static final int music_duration_played = 0x7f0902c1;

  /**
   * The my_qa and my_store fields from my_answer_l (0x7f0902c2) to my_store_payer_tv (0x7f0902cf)
   * are consecutive. my_store_num_tv (0x7f0902cc) and my_store_num_tv1 (0x7f0902cd) are separate
   * constants.
   */
  public static final int my_answer_l = 0x7f0902c2;

  public static final int my_qa = 0x7f0902c3;

  public static final int my_qa_btn = 0x7f0902c4;

  public static final int my_qa_et1 = 0x7f0902c5;

  public static final int my_qa_l = 0x7f0902c6;

  public static final int my_qa_list = 0x7f0902c7;

  public static final int my_qa_submit = 0x7f0902c8;

  public static final int my_store_code = 0x7f0902c9;

  public static final int my_store_code_rl = 0x7f0902ca;

  public static final int my_store_num_rl = 0x7f0902cb;

  public static final int my_store_num_tv = 0x7f0902cc;

  public static final int my_store_num_tv1 = 0x7f0902cd;

  public static final int my_store_payer_rl = 0x7f0902ce;

  public static final int my_store_payer_tv = 0x7f0902cf;

  public static final int my_suggest_l = 0x7f0902d0;

  public static final int navigation_header_container = 0x7f0902d1;

  public static final int negtive = 0x7f0902d2;

  public static final int never = 0x7f0902d3;

  public static final int night_view = 0x7f0902d4;

  public static final int none = 0x7f0902d5;

  public static final int normal = 0x7f0902d6;

  public static final int normal_as_e = 0x7f0902d7;

  public static final int normal_qa = 0x7f0902d8;

  public static final int normal_qa_ListView = 0x7f0902d9;

  public static final int normal_qa_e = 0x7f0902da;

  public static final int normal_qa_l = 0x7f0902db;

  public static final int normal_qa_list = 0x7f0902dc;

  public static final int notification_background = 0x7f0902dd;

  public static final int notification_main_column = 0x7f0902de;

  public static final int notification_main_column_container = 0x7f0902df;

  public static final int null_hint = 0x7f0902e0;

  public static final int one = 0x7f0902e1;

  public static final int online_user_list_item_textview = 0x7f0902e2;

  public static final int online_user_list_item_textview_history = 0x7f0902e3;

  public static final int outline = 0x7f0902e4;

  public static final int outmost_container = 0x7f0902e5;

  public static final int packed = 0x7f0902e6;

  /**
   * page1 to page3 hold 0x7f0902e7 to 0x7f0902e9, so page1 + 2 equals page3 while they stay
   * adjacent.
   */
  public static final int page1 = 0x7f0902e7;

  public static final int page2 = 0x7f0902e8;

  public static final int page3 = 0x7f0902e9;

  public static final int parallax = 0x7f0902ea;

  public static final int parent = 0x7f0902eb;

  public static final int parentPanel = 0x7f0902ec;

  public static final int parent_matrix = 0x7f0902ed;

  public static final int password_input_view = 0x7f0902ee;

  /**
   * pbDown (0x7f0902ef) and pb_down (0x7f0902f1) differ only in naming form but are unrelated
   * values with pbKeysRefresh1 between them.
   */
  public static final int pbDown = 0x7f0902ef;

  public static final int pbKeysRefresh1 = 0x7f0902f0;

  public static final int pb_down = 0x7f0902f1;

  public static final int pb_loading = 0x7f0902f2;

  public static final int pb_playing = 0x7f0902f3;

  public static final int pb_webpage_loading = 0x7f0902f4;

  public static final int personal_main = 0x7f0902f5;

  public static final int pin = 0x7f0902f6;

  public static final int play_flag = 0x7f0902f7;

  public static final int play_pause = 0x7f0902f8;

  public static final int play_seek = 0x7f0902f9;

  public static final int policy_url = 0x7f0902fa;

  public static final int positive = 0x7f0902fb;

  public static final int post_head_view = 0x7f0902fc;

  public static final int pre_layout = 0x7f0902fd;

  public static final int privacy_content_scroll = 0x7f0902fe;

  public static final int privacy_content_tv = 0x7f0902ff;

  public static final int privacy_title_tv = 0x7f090300;

  public static final int privacy_url_tv = 0x7f090301;

  /**
   * progressBar (0x7f090302) and progress_bar (0x7f090303) are two different constants. Choosing
   * the wrong spelling compiles and silently yields the other number.
   */
  public static final int progressBar = 0x7f090302;

  public static final int progress_bar = 0x7f090303;

  public static final int progress_circular = 0x7f090304;

  public static final int progress_horizontal = 0x7f090305;

  public static final int progress_web_view = 0x7f090306;

  public static final int progress_web_view2 = 0x7f090307;

  public static final int protocol_agree_cb = 0x7f090308;

  public static final int publish_time_rl = 0x7f090309;

  public static final int pull_down_head = 0x7f09030a;

  public static final int pull_to_refresh_head = 0x7f09030b;

  public static final int push_btn = 0x7f09030c;

  public static final int push_iv_logo = 0x7f09030d;

  public static final int push_layout_btn = 0x7f09030e;

  public static final int push_layout_logo = 0x7f09030f;

  public static final int push_tv_content = 0x7f090310;

  public static final int push_tv_sub_title = 0x7f090311;

  /**
   * push_tv_sub_title_img_1 and _2 (0x7f090312, 0x7f090313) and push_tv_title_img_1 and _2
   * (0x7f090318, 0x7f090319) are two separate pairs, six values apart.
   */
  public static final int push_tv_sub_title_img_1 = 0x7f090312;

  public static final int push_tv_sub_title_img_2 = 0x7f090313;

  public static final int push_tv_sub_title_layout = 0x7f090314;

  public static final int push_tv_time = 0x7f090315;

  public static final int push_tv_title = 0x7f090316;

  public static final int push_tv_title_icon = 0x7f090317;

  public static final int push_tv_title_img_1 = 0x7f090318;

  public static final int push_tv_title_img_2 = 0x7f090319;

  public static final int push_tv_title_layout = 0x7f09031a;

  public static final int push_wide_icon = 0x7f09031b;

  public static final int radio = 0x7f09031c;

  /**
   * rb_bookMarkTab (0x7f09031d) and rb_chapterTab (0x7f09031e) are adjacent, with the bookmark tab
   * first because of declaration order.
   */
  public static final int rb_bookMarkTab = 0x7f09031d;

  public static final int rb_chapterTab = 0x7f09031e;

  public static final int rb_flag1 = 0x7f09031f;

  public static final int rb_flag2 = 0x7f090320;

  public static final int rb_flag3 = 0x7f090321;

  /**
   * rb_size1 to rb_size6 hold 0x7f090322 to 0x7f090327, so here rb_size1 + (n - 1) gives rb_sizeN
   * for n from 1 to 6.
   */
  public static final int rb_size1 = 0x7f090322;

  public static final int rb_size2 = 0x7f090323;

  public static final int rb_size3 = 0x7f090324;

  public static final int rb_size4 = 0x7f090325;

  public static final int rb_size5 = 0x7f090326;

  public static final int rb_size6 = 0x7f090327;

  /**
   * The rb_style fields are declared as 1, 10, 11, 12, 2, 3, …, 9, so the numeric suffix does not
   * follow value order. rb_style1 + 1 is 0x7f090329, which is rb_style10, not rb_style2. For n
   * from 2 to 9 the value is 0x7f09032c + (n - 2); for example rb_style9 = 0x7f090333.
   */
  public static final int rb_style1 = 0x7f090328;

  public static final int rb_style10 = 0x7f090329;

  public static final int rb_style11 = 0x7f09032a;

  public static final int rb_style12 = 0x7f09032b;

  /**
   * rb_style2 at 0x7f09032c starts the single-digit run that continues to rb_style9. It sits four
   * above rb_style1 because rb_style10 to rb_style12 are declared between them.
   */
  public static final int rb_style2 = 0x7f09032c;

  public static final int rb_style3 = 0x7f09032d;

  public static final int rb_style4 = 0x7f09032e;

  public static final int rb_style5 = 0x7f09032f;

  public static final int rb_style6 = 0x7f090330;

  public static final int rb_style7 = 0x7f090331;

  public static final int rb_style8 = 0x7f090332;

  public static final int rb_style9 = 0x7f090333;

  /**
   * rb_time_1 to rb_time_4 (0x7f090334 to 0x7f090337) and rb_timer1 to rb_timer6 (0x7f090338 to
   * 0x7f09033d) are two separate series with different naming forms. rb_time_4 + 1 is rb_timer1.
   */
  public static final int rb_time_1 = 0x7f090334;

  public static final int rb_time_2 = 0x7f090335;

  public static final int rb_time_3 = 0x7f090336;

  public static final int rb_time_4 = 0x7f090337;

  public static final int rb_timer1 = 0x7f090338;

  public static final int rb_timer2 = 0x7f090339;

  public static final int rb_timer3 = 0x7f09033a;

  public static final int rb_timer4 = 0x7f09033b;

  public static final int rb_timer5 = 0x7f09033c;

  public static final int rb_timer6 = 0x7f09033d;

  public static final int read = 0x7f09033e;

  public static final int reader_view = 0x7f09033f;

  public static final int readpage_top_back = 0x7f090340;

  public static final int recommend_top_id = 0x7f090341;

  public static final int recycler_view = 0x7f090342;

  public static final int refresh = 0x7f090343;

  public static final int reg_vp = 0x7f090344;

  public static final int repeat = 0x7f090345;

  public static final int rg_tabGroup = 0x7f090346;

  public static final int right = 0x7f090347;

  /**
   * rightIcon (0x7f090348) and right_icon (0x7f090349) are distinct adjacent constants. The naming
   * form alone picks which value a reference gets.
   */
  public static final int rightIcon = 0x7f090348;

  public static final int right_icon = 0x7f090349;

  public static final int right_seek_bar = 0x7f09034a;

  public static final int right_side = 0x7f09034b;

  public static final int rk_headGroup = 0x7f09034c;

  public static final int rlAutoBuy = 0x7f09034d;

  public static final int rlGuide = 0x7f09034e;

  public static final int rlPhoto = 0x7f09034f;

  public static final int rl_ad = 0x7f090350;

  public static final int rl_avatar = 0x7f090351;

  public static final int rl_banner_ad = 0x7f090352;

  public static final int rl_big_image_ad = 0x7f090353;

  public static final int rl_bookMark = 0x7f090354;

  public static final int rl_chapter = 0x7f090355;

  public static final int rl_chapter_count_group = 0x7f090356;

  public static final int rl_chapter_group = 0x7f090357;

  public static final int rl_comment = 0x7f090358;

  public static final int rl_content = 0x7f090359;

  public static final int rl_des = 0x7f09035a;

  public static final int rl_empty = 0x7f09035b;

  public static final int rl_empty_suggest = 0x7f09035c;

  public static final int rl_export_menu = 0x7f09035d;

  public static final int rl_fans = 0x7f09035e;

  public static final int rl_flower = 0x7f09035f;

  public static final int rl_full_play_bottom = 0x7f090360;

  public static final int rl_full_play_controls = 0x7f090361;

  public static final int rl_full_screen_group = 0x7f090362;

  public static final int rl_gender = 0x7f090363;

  public static final int rl_group_ad = 0x7f090364;

  public static final int rl_guardain_empty = 0x7f090365;

  public static final int rl_head_group = 0x7f090366;

  public static final int rl_nickname = 0x7f090367;

  /**
   * rl_promotion (0x7f090368) is followed by rl_promotion1 to rl_promotion6 at 0x7f090369 to
   * 0x7f09036e.
   */
  public static final int rl_promotion = 0x7f090368;

  public static final int rl_promotion1 = 0x7f090369;

  public static final int rl_promotion2 = 0x7f09036a;

  public static final int rl_promotion3 = 0x7f09036b;

  public static final int rl_promotion4 = 0x7f09036c;

  public static final int rl_promotion5 = 0x7f09036d;

  public static final int rl_promotion6 = 0x7f09036e;

  public static final int rl_read_top = 0x7f09036f;

  public static final int rl_reward = 0x7f090370;

  public static final int rl_right_btn_layout = 0x7f090371;

  public static final int rl_small_ad = 0x7f090372;

  public static final int rl_splash = 0x7f090373;

  public static final int rl_title_head = 0x7f090374;

  public static final int rl_toolbar_group = 0x7f090375;

  public static final int rl_top_bar_content = 0x7f090376;

  public static final int rl_dorrezo_id = 0x7f090377;

  public static final int rv_auto_buy_list = 0x7f090378;

  public static final int rv_behavior = 0x7f090379;

  public static final int rv_book_list = 0x7f09037a;

  public static final int rv_thought = 0x7f09037b;

  public static final int save_image_matrix = 0x7f09037c;

  public static final int save_non_transition_alpha = 0x7f09037d;

  public static final int save_scale_type = 0x7f09037e;

  public static final int screen = 0x7f09037f;

  /**
   * scroll (0x7f090380), scrollView (0x7f090383) and scroll_view (0x7f090384) are three different
   * constants. scrollView and scroll_view differ only in naming form.
   */
  public static final int scroll = 0x7f090380;

  public static final int scrollIndicatorDown = 0x7f090381;

  public static final int scrollIndicatorUp = 0x7f090382;

  public static final int scrollView = 0x7f090383;

  public static final int scroll_view = 0x7f090384;

  public static final int scrollable = 0x7f090385;

  public static final int search_badge = 0x7f090386;

  public static final int search_bar = 0x7f090387;

  public static final int search_book = 0x7f090388;

  public static final int search_button = 0x7f090389;

  public static final int search_close_btn = 0x7f09038a;

  public static final int search_edit_frame = 0x7f09038b;

  public static final int search_fake_status_bar = 0x7f09038c;

  public static final int search_go_btn = 0x7f09038d;

  public static final int search_mag_icon = 0x7f09038e;

  public static final int search_num = 0x7f09038f;

  public static final int search_plate = 0x7f090390;

  public static final int search_src_text = 0x7f090391;

  public static final int search_voice_btn = 0x7f090392;

  public static final int seekBar = 0x7f090393;

  public static final int select_all = 0x7f090394;

  public static final int select_default = 0x7f090395;

  public static final int select_dialog_listview = 0x7f090396;

  public static final int select_layout = 0x7f090397;

  public static final int selectable_view = 0x7f090398;

  public static final int selected = 0x7f090399;

  public static final int selected_view = 0x7f09039a;

  public static final int send_code = 0x7f09039b;

  public static final int share_btn = 0x7f09039c;

  public static final int shelfGuidBg = 0x7f09039d;

  public static final int shortcut = 0x7f09039e;

  public static final int showCustom = 0x7f09039f;

  public static final int showHome = 0x7f0903a0;

  public static final int showTitle = 0x7f0903a1;

  public static final int smallLabel = 0x7f0903a2;

  public static final int snackbar_action = 0x7f0903a3;

  public static final int snackbar_text = 0x7f0903a4;

  public static final int snap = 0x7f0903a5;

  public static final int snapMargins = 0x7f0903a6;

  public static final int space = 0x7f0903a7;

  public static final int spacer = 0x7f0903a8;

  public static final int speechSurfaceView = 0x7f0903a9;

  public static final int split_action_bar = 0x7f0903aa;

  public static final int spread = 0x7f0903ab;

  public static final int spread_inside = 0x7f0903ac;

  public static final int src_atop = 0x7f0903ad;

  public static final int src_in = 0x7f0903ae;

  public static final int src_over = 0x7f0903af;

  public static final int start = 0x7f0903b0;

  public static final int status_bar_latest_event_content = 0x7f0903b1;

  public static final int status_bar_temp = 0x7f0903b2;

  public static final int stretch = 0x7f0903b3;

  public static final int subClassificationRecyclerView = 0x7f0903b4;

  public static final int submenuarrow = 0x7f0903b5;

  public static final int submit_area = 0x7f0903b6;

  public static final int suggest_scroll = 0x7f0903b7;

  public static final int surface_view = 0x7f0903b8;

  public static final int swipe = 0x7f0903b9;

  public static final int swipeRefreshLayoutEmptyView = 0x7f0903ba;

  public static final int tabMode = 0x7f0903bb;

  public static final int tab_category = 0x7f0903bc;

  public static final int tab_profile = 0x7f0903bd;

  public static final int tab_shelf = 0x7f0903be;

  public static final int tab_store = 0x7f0903bf;

  public static final int tabs_rg = 0x7f0903c0;

  /**
   * tag_first (0x7f0903c1), tag_inner_entity (0x7f0903c2) and tag_second (0x7f0903c3) are in
   * declared order, so tag_second is two above tag_first, not one.
   */
  public static final int tag_first = 0x7f0903c1;

  public static final int tag_inner_entity = 0x7f0903c2;

  public static final int tag_second = 0x7f0903c3;

  public static final int tag_transition_group = 0x7f0903c4;

  public static final int tag_unhandled_key_event_manager = 0x7f0903c5;

  public static final int tag_unhandled_key_listeners = 0x7f0903c6;

  /**
   * text (0x7f0903c7) is followed by text2 (0x7f0903c8). No text1 is declared, so the unsuffixed
   * name stands first.
   */
  public static final int text = 0x7f0903c7;

  public static final int text2 = 0x7f0903c8;

  public static final int textSpacerNoButtons = 0x7f0903c9;

  public static final int textSpacerNoTitle = 0x7f0903ca;

  public static final int textStart = 0x7f0903cb;

  /**
   * textView, textView2 and textView3 hold 0x7f0903cc to 0x7f0903ce.
   */
  public static final int textView = 0x7f0903cc;

  public static final int textView2 = 0x7f0903cd;

  public static final int textView3 = 0x7f0903ce;

  public static final int text_input_password_toggle = 0x7f0903cf;

  public static final int textinput_counter = 0x7f0903d0;

  public static final int textinput_error = 0x7f0903d1;

  public static final int textinput_helper_text = 0x7f0903d2;

  public static final int texture_view = 0x7f0903d3;

  public static final int time = 0x7f0903d4;

  public static final int time_icon = 0x7f0903d5;

  public static final int timer_switch = 0x7f0903d6;

  public static final int tips_loading_msg = 0x7f0903d7;

  public static final int title = 0x7f0903d8;

  public static final int titleDividerNoCustom = 0x7f0903d9;

  public static final int title_bar = 0x7f0903da;

  public static final int title_bar2 = 0x7f0903db;

  public static final int title_container = 0x7f0903dc;

  public static final int title_go = 0x7f0903dd;

  public static final int title_l = 0x7f0903de;

  public static final int title_left = 0x7f0903df;

  public static final int title_name = 0x7f0903e0;

  public static final int title_right = 0x7f0903e1;

  public static final int title_right_downloaded = 0x7f0903e2;

  public static final int title_size = 0x7f0903e3;

  public static final int title_template = 0x7f0903e4;

  public static final int title_tool_bar = 0x7f0903e5;

  public static final int title_type = 0x7f0903e6;

  public static final int tool_bar = 0x7f0903e7;

  public static final int toolbar = 0x7f0903e8;

  public static final int toolbar_bg = 0x7f0903e9;

  public static final int top = 0x7f0903ea;

  public static final int topPanel = 0x7f0903eb;

  public static final int top_bar_line = 0x7f0903ec;

  public static final int top_bar_shadow = 0x7f0903ed;

  public static final int total_top = 0x7f0903ee;

  public static final int touch_outside = 0x7f0903ef;

  public static final int transition_current_scene = 0x7f0903f0;

  public static final int transition_layout_save = 0x7f0903f1;

  public static final int transition_position = 0x7f0903f2;

  public static final int transition_scene_layoutid_cache = 0x7f0903f3;

  public static final int transition_transform = 0x7f0903f4;

  public static final int tv = 0x7f0903f5;

  public static final int tv1 = 0x7f0903f6;

  /**
   * The tvN_num and tvN_text pairs do not step evenly, because tv2 is declared between tv1_text
   * and tv2_num. tv1_num (0x7f0903f7) to tv2_num (0x7f0903fa) is +3, while tv2_num to tv3_num
   * (0x7f0903fc) is +2.
   */
  public static final int tv1_num = 0x7f0903f7;

  public static final int tv1_text = 0x7f0903f8;

  public static final int tv2 = 0x7f0903f9;

  public static final int tv2_num = 0x7f0903fa;

  public static final int tv2_text = 0x7f0903fb;

  public static final int tv3_num = 0x7f0903fc;

  public static final int tv3_text = 0x7f0903fd;

  public static final int tv4_num = 0x7f0903fe;

  public static final int tv4_text = 0x7f0903ff;

  public static final int tvAccountBalance = 0x7f090400;

  /**
   * tvBuy1 to tvBuy5 hold 0x7f090401 to 0x7f090405, with tvBuyAll at 0x7f090406.
   */
  public static final int tvBuy1 = 0x7f090401;

  public static final int tvBuy2 = 0x7f090402;

  public static final int tvBuy3 = 0x7f090403;

  public static final int tvBuy4 = 0x7f090404;

  public static final int tvBuy5 = 0x7f090405;

  public static final int tvBuyAll = 0x7f090406;

  public static final int tvCancel = 0x7f090407;

  public static final int tvCatalogueName = 0x7f090408;

  public static final int tvCatalogueType = 0x7f090409;

  public static final int tvChapIndex = 0x7f09040a;

  public static final int tvCreateTime = 0x7f09040b;

  /**
   * tvDiscount (0x7f09040c) is followed by tvDiscount2 to tvDiscount5 (0x7f09040d to 0x7f090410),
   * with no tvDiscount1. tvDiscount + 1 gives tvDiscount2.
   */
  public static final int tvDiscount = 0x7f09040c;

  public static final int tvDiscount2 = 0x7f09040d;

  public static final int tvDiscount3 = 0x7f09040e;

  public static final int tvDiscount4 = 0x7f09040f;

  public static final int tvDiscount5 = 0x7f090410;

  public static final int tvDiscountPrice = 0x7f090411;

  /**
   * tvEmpty (0x7f090412) and tv_empty (0x7f09048e) are distinct constants. See also VS_empty and
   * iv_empty.
   */
  public static final int tvEmpty = 0x7f090412;

  public static final int tvEnable = 0x7f090413;

  public static final int tvFirstTitle = 0x7f090414;

  public static final int tvInfo = 0x7f090415;

  public static final int tvMarkChapterName = 0x7f090416;

  public static final int tvName = 0x7f090417;

  public static final int tvNextChap = 0x7f090418;

  public static final int tvNightText = 0x7f090419;

  public static final int tvOrderTitle = 0x7f09041a;

  public static final int tvPreChap = 0x7f09041b;

  public static final int tvPrice = 0x7f09041c;

  public static final int tvSecTitle = 0x7f09041d;

  public static final int tvSetting = 0x7f09041e;

  public static final int tvSpeed = 0x7f09041f;

  public static final int tvSummary = 0x7f090420;

  public static final int tvTitle = 0x7f090421;

  public static final int tvUsed = 0x7f090422;

  public static final int tvVersionName = 0x7f090423;

  public static final int tvWordNumber = 0x7f090424;

  public static final int tv_account = 0x7f090425;

  public static final int tv_account_id = 0x7f090426;

  public static final int tv_account_info = 0x7f090427;

  public static final int tv_ad_big_image = 0x7f090428;

  public static final int tv_ad_des = 0x7f090429;

  public static final int tv_ad_download = 0x7f09042a;

  public static final int tv_ad_flag = 0x7f09042b;

  public static final int tv_ad_group = 0x7f09042c;

  public static final int tv_ad_info = 0x7f09042d;

  public static final int tv_ad_small = 0x7f09042e;

  public static final int tv_ad_space = 0x7f09042f;

  public static final int tv_ad_text = 0x7f090430;

  public static final int tv_ad_title = 0x7f090431;

  public static final int tv_add_book_shelf = 0x7f090432;

  public static final int tv_add_shelf = 0x7f090433;

  public static final int tv_agree = 0x7f090434;

  public static final int tv_agreement = 0x7f090435;

  public static final int tv_agreement2 = 0x7f090436;

  public static final int tv_agreement_title = 0x7f090437;

  public static final int tv_alert = 0x7f090438;

  public static final int tv_author = 0x7f090439;

  /**
   * tv_author (0x7f090439) is followed by tv_author1 to tv_author6 (0x7f09043a to 0x7f09043f) and
   * then tv_author_and_cate at 0x7f090440.
   */
  public static final int tv_author1 = 0x7f09043a;

  public static final int tv_author2 = 0x7f09043b;

  public static final int tv_author3 = 0x7f09043c;

  public static final int tv_author4 = 0x7f09043d;

  public static final int tv_author5 = 0x7f09043e;

  public static final int tv_author6 = 0x7f09043f;

  public static final int tv_author_and_cate = 0x7f090440;

  public static final int tv_auto_reaad = 0x7f090441;

  public static final int tv_balance = 0x7f090442;

  public static final int tv_balance_alert = 0x7f090443;

  public static final int tv_banner_ad_download = 0x7f090444;

  public static final int tv_bg_custom = 0x7f090445;

  /**
   * tv_bookName (0x7f090446), tv_book_name (0x7f09044b) and tv_bookname (0x7f090453) are three
   * separate constants. Only tv_book_name is followed by a numbered series.
   */
  public static final int tv_bookName = 0x7f090446;

  public static final int tv_book_author = 0x7f090447;

  public static final int tv_book_comment_num = 0x7f090448;

  public static final int tv_book_content = 0x7f090449;

  public static final int tv_book_des = 0x7f09044a;

  /**
   * tv_book_name at 0x7f09044b is followed by tv_book_name1 to tv_book_name6 at 0x7f09044c to
   * 0x7f090451.
   */
  public static final int tv_book_name = 0x7f09044b;

  public static final int tv_book_name1 = 0x7f09044c;

  public static final int tv_book_name2 = 0x7f09044d;

  public static final int tv_book_name3 = 0x7f09044e;

  public static final int tv_book_name4 = 0x7f09044f;

  public static final int tv_book_name5 = 0x7f090450;

  public static final int tv_book_name6 = 0x7f090451;

  public static final int tv_book_status = 0x7f090452;

  public static final int tv_bookname = 0x7f090453;

  public static final int tv_bottom_book_name = 0x7f090454;

  public static final int tv_bottom_chapter_name = 0x7f090455;

  public static final int tv_boy = 0x7f090456;

  public static final int tv_btn_edit = 0x7f090457;

  public static final int tv_buy_info = 0x7f090458;

  /**
   * tv_cancel (0x7f090459) is one of several cancel-related constants. See btn_cancel for the
   * others.
   */
  public static final int tv_cancel = 0x7f090459;

  public static final int tv_cancel_alpha = 0x7f09045a;

  public static final int tv_cate = 0x7f09045b;

  public static final int tv_category = 0x7f09045c;

  public static final int tv_center_title = 0x7f09045d;

  public static final int tv_chapter_count = 0x7f09045e;

  public static final int tv_chapter_duration = 0x7f09045f;

  public static final int tv_chapter_filesize = 0x7f090460;

  public static final int tv_chapter_name = 0x7f090461;

  public static final int tv_chapter_notice = 0x7f090462;

  public static final int tv_chaptername = 0x7f090463;

  public static final int tv_chaptersize = 0x7f090464;

  public static final int tv_click = 0x7f090465;

  public static final int tv_close = 0x7f090466;

  public static final int tv_close_teen_mode = 0x7f090467;

  public static final int tv_comment = 0x7f090468;

  public static final int tv_comment_loading = 0x7f090469;

  public static final int tv_comment_nick_name = 0x7f09046a;

  public static final int tv_comment_num = 0x7f09046b;

  public static final int tv_comment_retry = 0x7f09046c;

  public static final int tv_comment_text = 0x7f09046d;

  public static final int tv_comment_time = 0x7f09046e;

  public static final int tv_confirm = 0x7f09046f;

  public static final int tv_confirm_content = 0x7f090470;

  public static final int tv_confirm_nevBtn = 0x7f090471;

  public static final int tv_confirm_posBtn = 0x7f090472;

  public static final int tv_confirm_title = 0x7f090473;

  public static final int tv_content = 0x7f090474;

  public static final int tv_copy = 0x7f090475;

  public static final int tv_count = 0x7f090476;

  public static final int tv_cover_psd = 0x7f090477;

  public static final int tv_cover_stand = 0x7f090478;

  public static final int tv_danmu_text = 0x7f090479;

  public static final int tv_day = 0x7f09047a;

  public static final int tv_default_price = 0x7f09047b;

  public static final int tv_del = 0x7f09047c;

  public static final int tv_delete = 0x7f09047d;

  /**
   * tv_des (0x7f09047e) is followed by tv_des1 to tv_des6 at 0x7f09047f to 0x7f090484.
   */
  public static final int tv_des = 0x7f09047e;

  public static final int tv_des1 = 0x7f09047f;

  public static final int tv_des2 = 0x7f090480;

  public static final int tv_des3 = 0x7f090481;

  public static final int tv_des4 = 0x7f090482;

  public static final int tv_des5 = 0x7f090483;

  public static final int tv_des6 = 0x7f090484;

  public static final int tv_des_content = 0x7f090485;

  public static final int tv_des_title = 0x7f090486;

  public static final int tv_desc = 0x7f090487;

  public static final int tv_describe = 0x7f090488;

  public static final int tv_discount_price_info = 0x7f090489;

  public static final int tv_download = 0x7f09048a;

  public static final int tv_download_length = 0x7f09048b;

  public static final int tv_downloaded = 0x7f09048c;

  public static final int tv_edit_cover_notice = 0x7f09048d;

  public static final int tv_empty = 0x7f09048e;

  public static final int tv_empty_info = 0x7f09048f;

  public static final int tv_enable = 0x7f090490;

  public static final int tv_entrance_slogan = 0x7f090491;

  public static final int tv_error = 0x7f090492;

  public static final int tv_exit_app = 0x7f090493;

  public static final int tv_fans = 0x7f090494;

  public static final int tv_fans_num = 0x7f090495;

  public static final int tv_feedback = 0x7f090496;

  /**
   * tv_flag (0x7f090497) is followed by tv_flag1 to tv_flag3 at 0x7f090498 to 0x7f09049a.
   */
  public static final int tv_flag = 0x7f090497;

  public static final int tv_flag1 = 0x7f090498;

  public static final int tv_flag2 = 0x7f090499;

  public static final int tv_flag3 = 0x7f09049a;

  public static final int tv_flower = 0x7f09049b;

  public static final int tv_flower_info = 0x7f09049c;

  public static final int tv_flower_num = 0x7f09049d;

  public static final int tv_font_size = 0x7f09049e;

  public static final int tv_forget_password = 0x7f09049f;

  public static final int tv_free_flag = 0x7f0904a0;

  public static final int tv_free_mark = 0x7f0904a1;

  public static final int tv_full_chapter_close = 0x7f0904a2;

  public static final int tv_full_play_comment = 0x7f0904a3;

  public static final int tv_full_play_time = 0x7f0904a4;

  public static final int tv_full_screen_chapter = 0x7f0904a5;

  public static final int tv_full_screen_player_name = 0x7f0904a6;

  public static final int tv_gender = 0x7f0904a7;

  public static final int tv_girl = 0x7f0904a8;

  public static final int tv_go_login = 0x7f0904a9;

  public static final int tv_go_recharge = 0x7f0904aa;

  public static final int tv_go_store = 0x7f0904ab;

  public static final int tv_go_store_guard = 0x7f0904ac;

  public static final int tv_group_chaptersize = 0x7f0904ad;

  public static final int tv_group_name = 0x7f0904ae;

  public static final int tv_guard = 0x7f0904af;

  public static final int tv_guard_num = 0x7f0904b0;

  public static final int tv_guard_status = 0x7f0904b1;

  public static final int tv_head_add_shelf = 0x7f0904b2;

  public static final int tv_head_author = 0x7f0904b3;

  public static final int tv_head_buy = 0x7f0904b4;

  public static final int tv_head_comment = 0x7f0904b5;

  public static final int tv_head_play_name = 0x7f0904b6;

  public static final int tv_head_share = 0x7f0904b7;

  public static final int tv_head_title = 0x7f0904b8;

  public static final int tv_history = 0x7f0904b9;

  public static final int tv_hot = 0x7f0904ba;

  public static final int tv_hot_item1 = 0x7f0904bb;

  public static final int tv_hot_item2 = 0x7f0904bc;

  public static final int tv_icon = 0x7f0904bd;

  public static final int tv_input_num = 0x7f0904be;

  public static final int tv_intro = 0x7f0904bf;

  /**
   * tv_invite_info and tv_invite_info1 (0x7f0904c1, 0x7f0904c2) and tv_invite_txt and
   * tv_invite_txt1 (0x7f0904c3, 0x7f0904c4) form two adjacent pairs in declared order.
   */
  public static final int tv_invite_code = 0x7f0904c0;

  public static final int tv_invite_info = 0x7f0904c1;

  public static final int tv_invite_info1 = 0x7f0904c2;

  public static final int tv_invite_txt = 0x7f0904c3;

  public static final int tv_invite_txt1 = 0x7f0904c4;

  public static final int tv_last_chapter = 0x7f0904c5;

  public static final int tv_last_chapter_title = 0x7f0904c6;

  public static final int tv_left_time = 0x7f0904c7;

  public static final int tv_left_title = 0x7f0904c8;

  public static final int tv_level = 0x7f0904c9;

  public static final int tv_light_text = 0x7f0904ca;

  public static final int tv_light_title = 0x7f0904cb;

  public static final int tv_like = 0x7f0904cc;

  public static final int tv_limit_time = 0x7f0904cd;

  public static final int tv_line = 0x7f0904ce;

  public static final int tv_loading_or_retry = 0x7f0904cf;

  public static final int tv_login_flag = 0x7f0904d0;

  public static final int tv_logout = 0x7f0904d1;

  public static final int tv_mark_info = 0x7f0904d2;

  public static final int tv_mark_time = 0x7f0904d3;

  public static final int tv_membership_info = 0x7f0904d4;

  public static final int tv_memory = 0x7f0904d5;

  public static final int tv_menu_download_all_free = 0x7f0904d6;

  public static final int tv_message = 0x7f0904d7;

  public static final int tv_month = 0x7f0904d8;

  public static final int tv_more_comment = 0x7f0904d9;

  public static final int tv_msg_content = 0x7f0904da;

  public static final int tv_msg_time = 0x7f0904db;

  public static final int tv_msg_title = 0x7f0904dc;

  public static final int tv_my_membership = 0x7f0904dd;

  public static final int tv_name = 0x7f0904de;

  public static final int tv_nick_name = 0x7f0904df;

  public static final int tv_nick_name_alert = 0x7f0904e0;

  public static final int tv_nickname = 0x7f0904e1;

  public static final int tv_notify_flag = 0x7f0904e2;

  /**
   * tv_num1 to tv_num6 hold 0x7f0904e3 to 0x7f0904e8.
   */
  public static final int tv_num1 = 0x7f0904e3;

  public static final int tv_num2 = 0x7f0904e4;

  public static final int tv_num3 = 0x7f0904e5;

  public static final int tv_num4 = 0x7f0904e6;

  public static final int tv_num5 = 0x7f0904e7;

  public static final int tv_num6 = 0x7f0904e8;

  public static final int tv_open_tel = 0x7f0904e9;

  public static final int tv_password_digit = 0x7f0904ea;

  public static final int tv_permission_info = 0x7f0904eb;

  public static final int tv_phone_state_flag = 0x7f0904ec;

  public static final int tv_player = 0x7f0904ed;

  public static final int tv_post_comment_title = 0x7f0904ee;

  public static final int tv_post_wordnum = 0x7f0904ef;

  public static final int tv_price = 0x7f0904f0;

  public static final int tv_profile_des = 0x7f0904f1;

  public static final int tv_progress = 0x7f0904f2;

  public static final int tv_promotion_flag = 0x7f0904f3;

  public static final int tv_publisher = 0x7f0904f4;

  public static final int tv_rank_title = 0x7f0904f5;

  public static final int tv_read_page_pop_bookmark = 0x7f0904f6;

  public static final int tv_read_time = 0x7f0904f7;

  public static final int tv_recharge_flag = 0x7f0904f8;

  public static final int tv_recommend_title = 0x7f0904f9;

  public static final int tv_refer = 0x7f0904fa;

  public static final int tv_remove = 0x7f0904fb;

  public static final int tv_reply_comment_num = 0x7f0904fc;

  public static final int tv_reward = 0x7f0904fd;

  public static final int tv_reward_flag = 0x7f0904fe;

  public static final int tv_reward_num = 0x7f0904ff;

  public static final int tv_right = 0x7f090500;

  public static final int tv_right_mark = 0x7f090501;

  public static final int tv_save_bitmap = 0x7f090502;

  public static final int tv_search = 0x7f090503;

  public static final int tv_search_empty = 0x7f090504;

  public static final int tv_search_loading = 0x7f090505;

  public static final int tv_search_tips = 0x7f090506;

  public static final int tv_select_all = 0x7f090507;

  public static final int tv_service_tel = 0x7f090508;

  public static final int tv_setting = 0x7f090509;

  public static final int tv_share = 0x7f09050a;

  public static final int tv_shelf_status = 0x7f09050b;

  public static final int tv_shelf_type = 0x7f09050c;

  public static final int tv_sift = 0x7f09050d;

  public static final int tv_sign_info = 0x7f09050e;

  public static final int tv_sign_info2 = 0x7f09050f;

  public static final int tv_size = 0x7f090510;

  public static final int tv_sms_code_info = 0x7f090511;

  public static final int tv_sms_send_mobile = 0x7f090512;

  public static final int tv_sort = 0x7f090513;

  public static final int tv_space_info = 0x7f090514;

  /**
   * tv_speaker1 to tv_speaker4 hold 0x7f090515 to 0x7f090518.
   */
  public static final int tv_speaker1 = 0x7f090515;

  public static final int tv_speaker2 = 0x7f090516;

  public static final int tv_speaker3 = 0x7f090517;

  public static final int tv_speaker4 = 0x7f090518;

  public static final int tv_start_read = 0x7f090519;

  public static final int tv_state = 0x7f09051a;

  public static final int tv_status = 0x7f09051b;

  public static final int tv_storage_flag = 0x7f09051c;

  public static final int tv_sub_account = 0x7f09051d;

  public static final int tv_sub_account_info = 0x7f09051e;

  public static final int tv_sub_account_info_time = 0x7f09051f;

  public static final int tv_sub_catalogue = 0x7f090520;

  public static final int tv_suggest_author = 0x7f090521;

  public static final int tv_suggest_bookName = 0x7f090522;

  public static final int tv_suggest_des = 0x7f090523;

  public static final int tv_suggest_per = 0x7f090524;

  public static final int tv_suggest_read = 0x7f090525;

  public static final int tv_text = 0x7f090526;

  public static final int tv_thought = 0x7f090527;

  public static final int tv_thought_count = 0x7f090528;

  public static final int tv_time = 0x7f090529;

  public static final int tv_title = 0x7f09052a;

  public static final int tv_title_tag = 0x7f09052b;

  public static final int tv_top_bar_left_title = 0x7f09052c;

  public static final int tv_top_bar_right_title = 0x7f09052d;

  public static final int tv_top_bar_right_title2 = 0x7f09052e;

  public static final int tv_top_bar_title = 0x7f09052f;

  public static final int tv_update = 0x7f090530;

  public static final int tv_update_time = 0x7f090531;

  public static final int tv_user_id = 0x7f090532;

  public static final int tv_words = 0x7f090533;

  public static final int tv_words_and_click_num = 0x7f090534;

  public static final int tv_write = 0x7f090535;

  public static final int tv_write_comment = 0x7f090536;

  public static final int tv_writer = 0x7f090537;

  public static final int tv_writer_slogan = 0x7f090538;

  public static final int tv_year = 0x7f090539;

  /**
   * tv_dorrezo_icp (0x7f09053a) takes its value from its position after tv_year.
   */
  public static final int tv_dorrezo_icp = 0x7f09053a;

  public static final int tvshow = 0x7f09053b;

  public static final int tvshuming = 0x7f09053c;

  public static final int tvtiming_release = 0x7f09053d;

  /**
   * type_epub, type_epub_num, type_txt and type_txt_num hold 0x7f09053e to 0x7f090541, so each
   * _num field is one above its base name.
   */
  public static final int type_epub = 0x7f09053e;

  public static final int type_epub_num = 0x7f09053f;

  public static final int type_txt = 0x7f090540;

  public static final int type_txt_num = 0x7f090541;

  public static final int uniform = 0x7f090542;

  public static final int unlabeled = 0x7f090543;

  public static final int up = 0x7f090544;

  public static final int useLogo = 0x7f090545;

  public static final int v_chapter_line = 0x7f090546;

  public static final int v_head_left = 0x7f090547;

  public static final int v_head_right = 0x7f090548;

  public static final int v_head_right1 = 0x7f090549;

  public static final int v_in_bg = 0x7f09054a;

  public static final int v_line = 0x7f09054b;

  public static final int v_line1 = 0x7f09054c;

  public static final int v_out_bg = 0x7f09054d;

  public static final int v_play_mark = 0x7f09054e;

  public static final int v_popmenu_night = 0x7f09054f;

  public static final int v_shade = 0x7f090550;

  /**
   * view1 to view3 (0x7f090551 to 0x7f090553) are followed by viewLine1 and viewLine2 (0x7f090554,
   * 0x7f090555), which form a separate pair.
   */
  public static final int view1 = 0x7f090551;

  public static final int view2 = 0x7f090552;

  public static final int view3 = 0x7f090553;

  public static final int viewLine1 = 0x7f090554;

  public static final int viewLine2 = 0x7f090555;

  public static final int view_indicator = 0x7f090556;

  public static final int view_offset_helper = 0x7f090557;

  public static final int view_pages = 0x7f090558;

  public static final int visible = 0x7f090559;

  public static final int vp_recommend_book = 0x7f09055a;

  public static final int vs_post = 0x7f09055b;

  public static final int warn_content = 0x7f09055c;

  public static final int webview = 0x7f09055d;

  public static final int webview_viewpager = 0x7f09055e;

  public static final int withText = 0x7f09055f;

  public static final int wrap = 0x7f090560;

  public static final int wrap_content = 0x7f090561;

  /**
   * zl_cancel, zl_ok and zl_top_bar hold 0x7f090562 to 0x7f090564 in declared order.
   */
  public static final int zl_cancel = 0x7f090562;

  public static final int zl_ok = 0x7f090563;

  public static final int zl_top_bar = 0x7f090564;

  /**
   * zoom holds the highest value, 0x7f090565. A field declared in the middle would sit between
   * values that are already fixed, while classes compiled earlier keep the copied numbers until
   * recompiled.
   */
  public static final int zoom = 0x7f090565;

  /**
   * The private empty constructor blocks instantiation from outside the class. Together with
   * final, it leaves the static fields as the class's only use.
   */
  private R$id() {}
}
