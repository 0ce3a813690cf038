package com.priberio.sdk;

public final class R {
    public static final class anim {
        public static final int dialog_loading_animation = 2130968584;
        public static final int push_left_in = 2130968587;
        public static final int push_left_out = 2130968588;
        public static final int push_up_in = 2130968589;
        public static final int push_up_out = 2130968590;
    }

    public static final class color {
        public static final int baseColor = 2131165233;
        public static final int black = 2131165234;
        public static final int corey_black2_text = 2131165235;
        public static final int corey_gray_text = 2131165236;
        public static final int corey_red_color = 2131165237;
        public static final int help_title_view_bg_color = 2131165238;
        public static final int menu_color = 2131165239;
        public static final int sbc_header_text = 2131165240;
        public static final int sbc_snippet_text = 2131165241;
        public static final int white = 2131165242;
    }

    public static final class dimen {
        public static final int LargeTextSize = 2131230763;
        public static final int TitleTextSize = 2131230764;
        public static final int activity_horizontal_margin = 2131230765;
        public static final int activity_vertical_margin = 2131230766;
        public static final int bottom_tab_font_size = 2131230767;
        public static final int bottom_tab_padding_drawable = 2131230768;
        public static final int bottom_tab_padding_up = 2131230769;
        public static final int button_height = 2131230770;
        public static final int calender_each_coin_height = 2131230771;
        public static final int calender_each_coin_width = 2131230772;
        public static final int calender_each_day_length = 2131230773;
        public static final int company_chat_son_menu_width = 2131230774;
        public static final int fab_margin = 2131230775;
        public static final int focus_time_background_height = 2131230776;
        public static final int header_footer_left_right_padding = 2131230777;
        public static final int header_footer_top_bottom_padding = 2131230778;
        public static final int header_height = 2131230779;
        public static final int historyscore_tb = 2131230780;
        public static final int indicator_corner_radius = 2131230781;
        public static final int indicator_internal_padding = 2131230782;
        public static final int indicator_right_padding = 2131230783;
        public static final int picker_acionbar_height = 2131230784;
        public static final int picker_file_filetype_size = 2131230785;
        public static final int picker_file_subtitle_size = 2131230786;
        public static final int picker_map_header = 2131230787;
        public static final int picker_map_place_icon_size = 2131230788;
        public static final int picker_map_place_subtitle = 2131230789;
        public static final int picker_map_place_title = 2131230790;
        public static final int picker_picture_spacing = 2131230791;
        public static final int picker_status_empty_size = 2131230792;
        public static final int picker_status_size = 2131230793;
        public static final int picture_item_folder_size = 2131230794;
        public static final int smileitem_height = 2131230795;
        public static final int smileitem_width = 2131230796;
        public static final int top_title_font_size = 2131230797;
    }

    public static final class drawable {
        public static final int back_black_white_btn_normal = 2130837567;
        public static final int back_black_white_btn_press = 2130837568;
        public static final int btn_back_black_white = 2130837570;
        public static final int btn_qrcode_barcode = 2130837571;
        public static final int btn_scan_backgroud_normal = 2130837572;
        public static final int btn_scan_backgroud_press = 2130837573;
        public static final int btn_scan_background = 2130837574;
        public static final int btn_scan_more = 2130837575;
        public static final int btn_scan_query = 2130837576;
        public static final int btn_take_photo = 2130837578;
        public static final int camera_flash_light_image = 2130837579;
        public static final int camera_focus_time_image = 2130837580;
        public static final int camera_report_image = 2130837581;
        public static final int capture = 2130837584;
        public static final int code_blurry_img = 2130837587;
        public static final int code_clear_img = 2130837588;
        public static final int contract_item_normal = 2130837589;
        public static final int contract_item_normal_down = 2130837590;
        public static final int contract_item_normal_mid = 2130837591;
        public static final int contract_item_press = 2130837592;
        public static final int contract_item_press_down = 2130837593;
        public static final int contract_item_press_mid = 2130837594;
        public static final int contracts_item_back = 2130837595;
        public static final int contracts_item_down_back = 2130837596;
        public static final int dialog_content_bg = 2130837602;
        public static final int flash_btn_bg = 2130837607;
        public static final int flash_btn_nor = 2130837608;
        public static final int flash_btn_pre = 2130837609;
        public static final int focus_time_btn_bg = 2130837610;
        public static final int focus_time_btn_nor = 2130837611;
        public static final int focus_time_btn_pre = 2130837612;
        public static final int image_focus_time_background = 2130837632;
        public static final int image_focus_time_logo = 2130837633;
        public static final int image_focus_time_point = 2130837634;
        public static final int loading = 2130837657;
        public static final int menu_help_bg = 2130837660;
        public static final int po_seekbar = 2130837662;
        public static final int pull_up_btn1 = 2130837668;
        public static final int qrcode_barcode_btn_normal = 2130837670;
        public static final int qrcode_barcode_btn_press = 2130837671;
        public static final int query_button_normal = 2130837672;
        public static final int query_button_press = 2130837673;
        public static final int return_to_main_btn = 2130837675;
        public static final int return_to_main_off = 2130837676;
        public static final int return_to_main_on = 2130837677;
        public static final int scan_line = 2130837678;
        public static final int scan_long_time_hit_pop_bg = 2130837679;
        public static final int scan_mask = 2130837680;
        public static final int scan_more_btn_normal = 2130837681;
        public static final int scan_more_btn_press = 2130837682;
        public static final int take_photobtn_normal = 2130837700;
        public static final int take_photobtn_press = 2130837701;
        public static final int title_right_help_normal = 2130837702;
        public static final int title_right_help_press = 2130837703;
    }

    public static final class id {
        public static final int back_btn = 2131362064;
        public static final int bottom_mask = 2131361952;
        public static final int btn_confirm = 2131362121;
        public static final int capture_crop_layout = 2131361944;
        public static final int help_explanation_desc_tv = 2131362065;
        public static final int image_simple_tv = 2131362066;
        public static final int image_view = 2131362120;
        public static final int img_capture_scan_line = 2131361945;
        public static final int img_long_time_scan_hit = 2131362071;
        public static final int iv_blue_line = 2131362118;
        public static final int left_mask = 2131361953;
        public static final int ll_normal_pattern = 2131361946;
        public static final int relative_layout = 2131362117;
        public static final int right_mask = 2131361954;
        public static final int rl_flash_press = 2131361947;
        public static final int rl_focus_time_press = 2131361949;
        public static final int sb_focus_time = 2131362008;
        public static final int sfv_capture_preview = 2131361939;
        public static final int tbt_back_btn = 2131361941;
        public static final int tbt_flash_btn = 2131361948;
        public static final int tbt_focus_time_btn = 2131361950;
        public static final int tbt_help_btn = 2131361943;
        public static final int top_mask = 2131361951;
        public static final int top_relativelayout = 2131361940;
        public static final int tv_focus_time = 2131362006;
        public static final int tv_focus_time_botton_icon = 2131362007;
        public static final int tv_tip = 2131362119;
        public static final int tv_title = 2131361942;
        public static final int webview = 2131361978;
        public static final int webview_progressbar = 2131362137;
    }

    public static final class integer {
        public static final int san_ani_delay_duration = 2131296257;
    }

    public static final class layout {
        public static final int activity_qr_scan = 2130903069;
        public static final int focus_time_bar_view = 2130903079;
        public static final int layout_help = 2130903083;
        public static final int long_time_scan_pop_layout = 2130903085;
        public static final int text_button_view = 2130903098;
        public static final int webview_view = 2130903102;
    }

    public static final class raw {
        public static final int qrcode_completed = 2131034112;
    }

    public static final class string {
        public static final int app_name = 2131427344;
        public static final int dialog_accp = 2131427345;
        public static final int string_barcode_and_qrcode = 2131427346;
        public static final int string_blurry = 2131427347;
        public static final int string_change_focus_time = 2131427348;
        public static final int string_check_code = 2131427349;
        public static final int string_clear = 2131427350;
        public static final int string_code = 2131427351;
        public static final int string_cozy_reminder = 2131427352;
        public static final int string_direct_report = 2131427353;
        public static final int string_explanation = 2131427354;
        public static final int string_explanation_desc = 2131427355;
        public static final int string_flashlight = 2131427356;
        public static final int string_focus_time = 2131427357;
        public static final int string_help = 2131427358;
        public static final int string_how_much_second = 2131427359;
        public static final int string_image_simple = 2131427360;
        public static final int string_locate_fail = 2131427361;
        public static final int string_network_error = 2131427362;
        public static final int string_network_error_but_code_is_correct = 2131427363;
        public static final int string_product_info = 2131427364;
        public static final int string_qrcode = 2131427365;
        public static final int string_query = 2131427366;
        public static final int string_scan = 2131427367;
        public static final int string_scan_advice_word = 2131427368;
        public static final int string_scan_and_you_can_get_the_info = 2131427369;
        public static final int string_scan_code_hit = 2131427370;
        public static final int string_scan_code_hit_2 = 2131427371;
        public static final int string_sdk_key_error = 2131427372;
        public static final int string_priberio_sdk_key_error = 2131427373;
    }

    public static final class style {
        public static final int IntegralStyleWhite12 = 2131493099;
    }
}
