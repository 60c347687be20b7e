package com.mpaas.nebula.adapter.fatbundle.api;

public final class R {

    public static final class color {
        public static final int H5_AU_COLOR_SEARCH_INPUT_HINT = 2131034173;
        public static final int H5_AU_COLOR_SEARCH_INPUT_ICON = 2131034174;
        public static final int h5_web_loading_default_bg = 2131034320;
        public static final int h5_web_loading_dot_dark = 2131034321;
        public static final int h5_web_loading_dot_dark_new = 2131034322;
        public static final int h5_web_loading_dot_light = 2131034323;
        public static final int h5_web_loading_dot_light_new = 2131034324;
        public static final int h5_web_loading_text = 2131034325;
        public static final int mpadapter_UIControlStateHighlighted = 2131034351;
        public static final int mpadapter_black = 2131034352;
        public static final int mpadapter_gray = 2131034353;

        private color() {
        }
    }

    public static final class dimen {
        public static final int h5_loading_back_button_width = 2131100060;
        public static final int h5_loading_divider_height = 2131100064;
        public static final int h5_loading_divider_width = 2131100065;
        public static final int h5_loading_dot_margin = 2131100066;
        public static final int h5_loading_dot_margin_center = 2131100067;
        public static final int h5_loading_dot_margin_top = 2131100068;
        public static final int h5_loading_dot_margin_top_new = 2131100069;
        public static final int h5_loading_dot_size = 2131100070;
        public static final int h5_loading_icon_margin_top = 2131100071;
        public static final int h5_loading_icon_size = 2131100072;
        public static final int h5_loading_title_height = 2131100073;
        public static final int h5_loading_title_margin_left = 2131100074;
        public static final int h5_loading_title_margin_top = 2131100075;
        public static final int h5_loading_title_margin_top_new = 2131100076;
        public static final int h5_loading_title_width = 2131100077;
        public static final int h5_loading_titlebar_height = 2131100078;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int com_mpaas_nebula_adapter_h5_title_bar_back_btn_bg_selector = 2131165332;
        public static final int com_mpaas_nebula_adapter_h5_title_bar_back_btn_selector = 2131165333;
        public static final int default_loading_icon = 2131165342;
        public static final int h5_title_bar_back_btn = 2131165561;
        public static final int h5_title_bar_back_btn_press = 2131165562;
        public static final int mpaas_default_title_back = 2131165648;
        public static final int mpaas_default_title_close = 2131165649;
        public static final int mpadapter_btn_keyboard_key = 2131165650;
        public static final int mpadapter_ic_ime_delete = 2131165651;
        public static final int mpadapter_iconfont_enter = 2131165652;

        private drawable() {
        }
    }

    public static final class id {
        public static final int h5_bt_image = 2131231033;
        public static final int h5_bt_image1 = 2131231034;
        public static final int h5_bt_options = 2131231035;
        public static final int h5_bt_options1 = 2131231036;
        public static final int h5_bt_text = 2131231037;
        public static final int h5_bt_text1 = 2131231038;
        public static final int h5_h_divider_intitle = 2131231072;
        public static final int h5_ll_title = 2131231083;
        public static final int h5_nav_close = 2131231103;
        public static final int h5_nav_options = 2131231108;
        public static final int h5_nav_options1 = 2131231109;
        public static final int h5_rl_title = 2131231123;
        public static final int h5_rl_title_bar = 2131231124;
        public static final int h5_status_bar_adjust_view = 2131231131;
        public static final int h5_title_bar = 2131231139;
        public static final int h5_title_bar_layout = 2131231140;
        public static final int h5_tv_nav_back = 2131231144;
        public static final int h5_tv_subtitle = 2131231149;
        public static final int h5_tv_title = 2131231150;
        public static final int h5_tv_title_img = 2131231151;
        public static final int h5_v_divider = 2131231152;
        public static final int keyboard_layout = 2131231239;
        public static final int keyboard_view = 2131231240;
        public static final int my_longclickdialog_itemtxt = 2131231318;

        private id() {
        }
    }

    public static final class layout {
        public static final int com_mpaas_nebula_adapter_h5_keyboard = 2131361905;
        public static final int mpaas_default_title_bar = 2131361989;

        private layout() {
        }
    }

    public static final class string {
        public static final int add_favorites_failed = 2131558432;
        public static final int add_favorites_success = 2131558433;
        public static final int cancel = 2131558494;
        public static final int canceldownload = 2131558497;
        public static final int dec_qrcode = 2131558511;
        public static final int download = 2131558518;
        public static final int downloadfail = 2131558529;
        public static final int downloading = 2131558530;
        public static final int downloadsuccess = 2131558531;
        public static final int favoriteurl = 2131558635;
        public static final int getcontact_failed_auth = 2131558642;
        public static final int h5_app_update_data = 2131558656;
        public static final int h5_biz_cannot_find_service = 2131558658;
        public static final int h5_biz_cannot_save_result = 2131558659;
        public static final int h5_biz_no_permission = 2131558660;
        public static final int h5_biz_service_already_started = 2131558661;
        public static final int h5_cancel = 2131558667;
        public static final int h5_choose_album = 2131558669;
        public static final int h5_download_warn = 2131558684;
        public static final int h5_download_warn_not_wifi = 2131558685;
        public static final int h5_download_warn_title = 2131558686;
        public static final int h5_error_app_msg = 2131558690;
        public static final int h5_error_getAppInfo = 2131558691;
        public static final int h5_error_message = 2131558692;
        public static final int h5_file_notFound = 2131558703;
        public static final int h5_list_empty = 2131558711;
        public static final int h5_no_right = 2131558748;
        public static final int h5_no_right_invoke = 2131558749;
        public static final int h5_photo = 2131558753;
        public static final int h5_provider = 2131558754;
        public static final int h5_shareurl = 2131558776;
        public static final int h5_update_again = 2131558787;
        public static final int h5_update_fail = 2131558788;
        public static final int h5_update_loading = 2131558789;
        public static final int h5_upload_file = 2131558790;
        public static final int h5_video = 2131558792;
        public static final int inputsafe = 2131558959;
        public static final int invalidparam = 2131558965;
        public static final int locate_failed = 2131559015;
        public static final int locate_failed_auth = 2131559016;
        public static final int locate_failed_gps = 2131559017;
        public static final int locate_net_error = 2131559019;
        public static final int locate_timeout = 2131559020;
        public static final int locationmsg = 2131559024;
        public static final int locationnegbtn = 2131559025;
        public static final int locationposbtn = 2131559026;
        public static final int logoutfail = 2131559029;
        public static final int long_string_error = 2131559030;
        public static final int lossparam = 2131559031;
        public static final int nav_share = 2131559063;
        public static final int networkbusi = 2131559077;
        public static final int norightinvoke = 2131559081;
        public static final int not_get_value = 2131559085;
        public static final int notagreeuseloc = 2131559086;
        public static final int ok = 2131559088;
        public static final int ppdownload = 2131559107;
        public static final int registerfail = 2131559136;
        public static final int rpc_exception = 2131559142;
        public static final int rpc_exception_message = 2131559143;
        public static final int save_failed = 2131559145;
        public static final int save_image_failed = 2131559146;
        public static final int save_image_to = 2131559147;
        public static final int save_to_phone = 2131559148;
        public static final int send_to_contact = 2131559164;
        public static final int send_to_favorites = 2131559165;
        public static final int startdownload = 2131559204;
        public static final int syncupfail = 2131559211;
        public static final int whetherdownload = 2131559261;
        public static final int wifidownload = 2131559262;

        private string() {
        }
    }

    public static final class style {
        public static final int AppThemeNew = 2131623946;
        public static final int TransparentNoAnimationTheme = 2131624256;

        private style() {
        }
    }

    public static final class xml {
        public static final int mpadapter_h5_input_num = 2131755011;

        private xml() {
        }
    }

    private R() {
    }
}
