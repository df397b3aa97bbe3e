package com.brivazo.im.libs;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom = 2130968622;
        public static final int slide_in_from_top = 2130968625;
        public static final int slide_out_to_bottom = 2130968626;
        public static final int slide_out_to_top = 2130968629;
    }
    public static final class attr {
        public static final int cornerSize = 2130772126;
        public static final int cover = 2130772127;
        public static final int fixedProportion = 2130772113;
        public static final int heightBased = 2130772114;
        public static final int item_bottom_margin = 2130772120;
        public static final int item_left_margin = 2130772117;
        public static final int item_right_margin = 2130772119;
        public static final int item_top_margin = 2130772118;
        public static final int maskedColor = 2130772115;
        public static final int needColorMask = 2130772116;
        public static final int ptrAdapterViewBackground = 2130772160;
        public static final int ptrAnimationStyle = 2130772156;
        public static final int ptrDrawable = 2130772150;
        public static final int ptrDrawableBottom = 2130772162;
        public static final int ptrDrawableEnd = 2130772152;
        public static final int ptrDrawableStart = 2130772151;
        public static final int ptrDrawableTop = 2130772161;
        public static final int ptrHeaderBackground = 2130772145;
        public static final int ptrHeaderSubTextColor = 2130772147;
        public static final int ptrHeaderTextAppearance = 2130772154;
        public static final int ptrHeaderTextColor = 2130772146;
        public static final int ptrListViewExtrasEnabled = 2130772158;
        public static final int ptrMode = 2130772148;
        public static final int ptrOverScroll = 2130772153;
        public static final int ptrRefreshableViewBackground = 2130772144;
        public static final int ptrRotateDrawableWhilePulling = 2130772159;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130772157;
        public static final int ptrShowIndicator = 2130772149;
        public static final int ptrSubHeaderTextAppearance = 2130772155;
        public static final int row_count_limited = 2130772121;
        public static final int shape = 2130772125;
    }
    public static final class layout {
        public static final int picutre_borad = 2130903365;
        public static final int pull_refresh_scroll_view = 2130903378;
        public static final int pull_to_refresh_header_horizontal = 2130903380;
        public static final int pull_to_refresh_header_vertical = 2130903381;
    }
    public static final class styleable {
        /** <p>Attributes that can be used with a FixedProportionImageView.
         */
        public static final int[] FixedProportionImageView = {
            0x7f010091, 0x7f010092, 0x7f010093, 0x7f010094
        };
        public static final int FixedProportionImageView_fixedProportion = 0;
        public static final int FixedProportionImageView_heightBased = 1;
        public static final int FixedProportionImageView_maskedColor = 2;
        public static final int FixedProportionImageView_needColorMask = 3;
        public static final int HorizontalScattered_item_bottom_margin = 3;
        public static final int HorizontalScattered_item_left_margin = 0;
        public static final int HorizontalScattered_item_right_margin = 2;
        public static final int HorizontalScattered_item_top_margin = 1;
        public static final int HorizontalScattered_row_count_limited = 4;
        /** <p>Attributes that can be used with a HorizontalScattered.
         */
        public static final int[] HorizontalScattered = {
            0x7f010095, 0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099
        };
        /** <p>Attributes that can be used with a MGWebImageView.
         */
        public static final int[] MGWebImageView = {
            0x7f01009d, 0x7f01009e
        };
        /** <p>Attributes that can be used with a MGWebImageViewWithCover.
         */
        public static final int[] MGWebImageViewWithCover = {
            0x7f01009f
        };
        public static final int MGWebImageViewWithCover_cover = 0;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        /** <p>Attributes that can be used with a PullToRefresh.
         */
        public static final int[] PullToRefresh = {
            0x7f0100b0, 0x7f0100b1, 0x7f0100b2, 0x7f0100b3,
            0x7f0100b4, 0x7f0100b5, 0x7f0100b6, 0x7f0100b7,
            0x7f0100b8, 0x7f0100b9, 0x7f0100ba, 0x7f0100bb,
            0x7f0100bc, 0x7f0100bd, 0x7f0100be, 0x7f0100bf,
            0x7f0100c0, 0x7f0100c1, 0x7f0100c2
        };
        public static final int MGWebImageView_cornerSize = 1;
        public static final int MGWebImageView_shape = 0;
    };
    public static final class id {
        public static final int both = 2131689544;
        public static final int circle = 2131689537;
        public static final int disabled = 2131689545;
        public static final int fl_inner = 2131690777;
        public static final int flip = 2131689551;
        public static final int foot_ly = 2131690773;
        public static final int gridview = 2131689482;
        public static final int head_ly = 2131690772;
        public static final int image1 = 2131690731;
        public static final int image2 = 2131690732;
        public static final int image3 = 2131690733;
        public static final int image4 = 2131690734;
        public static final int manualOnly = 2131689546;
        public static final int pullDownFromTop = 2131689547;
        public static final int pullFromEnd = 2131689548;
        public static final int pullFromStart = 2131689549;
        public static final int pullUpFromBottom = 2131689550;
        public static final int pull_to_refresh_image = 2131690776;
        public static final int pull_to_refresh_progress = 2131690775;
        public static final int pull_to_refresh_sub_text = 2131690778;
        public static final int pull_to_refresh_text = 2131690774;
        public static final int rotate = 2131689552;
        public static final int round_corner = 2131689538;
        public static final int scroll_layout = 2131690771;
        public static final int scrollview = 2131689491;
        public static final int webview = 2131689496;
    }
    public static final class drawable {
        public static final int captcha_lib_image_layout_shape = 2130837642;
        public static final int default_ptr_flip = 2130837689;
        public static final int default_ptr_rotate = 2130837690;
        public static final int ic_launcher = 2130838145;
        public static final int indicator_arrow = 2130838210;
        public static final int indicator_bg_bottom = 2130838211;
        public static final int indicator_bg_top = 2130838212;
        public static final int pull_to_refresh_indicator = 2130838329;
        public static final int pull_to_refresh_indicator_bg = 2130838330;
        public static final int shadow_bottom = 2130838462;
        public static final int shadow_left = 2130838463;
        public static final int shadow_right = 2130838464;
    }
    public static final class dimen {
        public static final int head_view_height = 2131296355;
        public static final int header_footer_left_right_padding = 2131296356;
        public static final int header_footer_top_bottom_padding = 2131296357;
        public static final int indicator_corner_radius = 2131296360;
        public static final int indicator_internal_padding = 2131296361;
        public static final int indicator_right_padding = 2131296362;
        public static final int need_refresh_delta = 2131296370;
    }
    public static final class string {
        public static final int call_phone = 2131231342;
        public static final int cancel_forbid_group_message = 2131231344;
        public static final int cancel_forbid_message = 2131231345;
        public static final int cancel_top_message = 2131231346;
        public static final int change_temp_group_failed = 2131231349;
        public static final int check_profile = 2131231351;
        public static final int clear_cache_tip = 2131231352;
        public static final int confirm_dial = 2131231356;
        public static final int confirm_send_email = 2131231357;
        public static final int connect_login_server_failed = 2131231358;
        public static final int connect_msg_server_failed = 2131231359;
        public static final int contact = 2131231360;
        public static final int create_temp_group_dialog_title = 2131231362;
        public static final int create_temp_group_failed = 2131231363;
        public static final int delete_session = 2131231366;
        public static final int department = 2131231368;
        public static final int disconnect_kickout = 2131231370;
        public static final int downloading = 2131231371;
        public static final int empty_phone_no = 2131231374;
        public static final int empty_prompt = 2131231375;
        public static final int error_code_name = 2131231376;
        public static final int error_group_info = 2131231377;
        public static final int exit_teamtalk = 2131231383;
        public static final int exit_teamtalk_tip = 2131231384;
        public static final int fixed_group_name = 2131231386;
        public static final int fixed_group_or_temp_group = 2131231387;
        public static final int forbid_group_message = 2131231388;
        public static final int forbid_message = 2131231389;
        public static final int image_downloading_setting_name = 2131231400;
        public static final int kick_pc_failed = 2131231406;
        public static final int last_update = 2131231407;
        public static final int login_error_fetch_login_server_addrs_failed = 2131231413;
        public static final int login_error_general_failed = 2131231414;
        public static final int login_error_unexpected = 2131231415;
        public static final int login_msg_server_failed = 2131231417;
        public static final int msg_cnt_unit = 2131231425;
        public static final int new_msg_notify_got_sound = 2131231429;
        public static final int new_msg_notify_got_vibration = 2131231430;
        public static final int no_chat = 2131231432;
        public static final int no_disturb = 2131231433;
        public static final int no_more = 2131231434;
        public static final int no_network = 2131231435;
        public static final int no_network_notification = 2131231436;
        public static final int no_network_toast = 2131231437;
        public static final int no_search_result = 2131231439;
        public static final int pc_status_notify = 2131231440;
        public static final int pull_to_refresh = 2131231444;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131231448;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131231449;
        public static final int pull_to_refresh_from_bottom_release_label = 2131231450;
        public static final int pull_to_refresh_last_refresh = 2131231451;
        public static final int pull_to_refresh_pull_label = 2131231452;
        public static final int pull_to_refresh_refreshing_label = 2131231453;
        public static final int pull_to_refresh_release_label = 2131231454;
        public static final int pull_up_to_get_more = 2131231456;
        public static final int refreshing = 2131231458;
        public static final int release_to_get_more = 2131231462;
        public static final int release_to_refresh = 2131231463;
        public static final int req_msg_failed = 2131231465;
        public static final int req_msg_server_addrs_failed = 2131231466;
        public static final int save_traffic = 2131231468;
        public static final int select_group_member_empty = 2131231470;
        public static final int setting_notificaton_name = 2131231476;
        public static final int setting_page_name = 2131231477;
        public static final int setting_version = 2131231478;
        public static final int sex_female_name = 2131231480;
        public static final int sex_male_name = 2131231481;
        public static final int start_session = 2131231482;
        public static final int top_message = 2131231522;
        public static final int tt_cancel = 2131231523;
        public static final int tt_ok = 2131231524;
        public static final int wait_moment = 2131231605;
    }
}
