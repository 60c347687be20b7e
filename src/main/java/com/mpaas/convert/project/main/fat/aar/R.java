package com.mpaas.convert.project.main.fat.aar;

public final class R {

    public static final class drawable {
        public static final int big_progress_bar = 2131165308;
        public static final int default_loading_icon = 2131165342;
        public static final int h5_title_bar_progress_bg = 2131165563;
        public static final int h5_title_bar_progress_bg_gold = 2131165564;
        public static final int ic_back_normal = 2131165582;
        public static final int ic_back_pressed = 2131165583;
        public static final int ic_flash_off = 2131165589;
        public static final int ic_flash_on = 2131165590;
        public static final int ic_refresh = 2131165602;
        public static final int ic_seek_dot = 2131165603;
        public static final int ic_stream_video_shadow = 2131165606;
        public static final int ic_video_pause = 2131165610;
        public static final int ic_video_play = 2131165611;
        public static final int ic_video_top_shadow = 2131165612;
        public static final int scan_ray = 2131165729;

        private drawable() {
        }
    }

    private R() {
    }
}
