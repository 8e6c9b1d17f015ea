package com.fenrovio.fox;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int bg = 2131231003;
        public static final int btni_cancel = 2131231021;
        public static final int btni_comfirm = 2131231022;
        public static final int d_menu_tab_rig = 2131231060;
        public static final int d_menu_tab_save = 2131231061;
        public static final int d_mult_new = 2131231062;
        public static final int mg_font = 2131231360;
        public static final int mgbg = 2131231361;
        public static final int rsz_1bar1 = 2131231420;
        public static final int rsz_bar2 = 2131231421;
        public static final int upsell_bg = 2131231430;
        public static final int upsell_callout = 2131231431;
        public static final int upsell_close_eft = 2131231432;
        public static final int upsell_opt_out = 2131231433;
        public static final int upsell_opt_out_eft = 2131231434;
        public static final int upsell_store = 2131231435;
        public static final int upsell_store_eft = 2131231436;

        private drawable() {
        }
    }

    public static final class id {

        public static final int approveCellular = 2131361969;

        public static final int buttonRow = 2131362077;

        public static final int cancelButton = 2131362083;

        public static final int downloaderDashboard = 2131362153;

        public static final int pauseButton = 2131362665;

        public static final int progressAsFraction = 2131362684;

        public static final int progressAsPercentage = 2131362685;

        public static final int progressAverageSpeed = 2131362686;

        public static final int progressBar = 2131362687;

        public static final int progressTimeRemaining = 2131362689;

        public static final int resumeOverCellular = 2131362775;

        public static final int statusText = 2131362862;

        public static final int textPausedParagraph1 = 2131362904;

        public static final int textPausedParagraph2 = 2131362905;

        public static final int wifiSettingsButton = 2131363011;

        private id() {
        }
    }

    public static final class layout {
        public static final int main = 2131558541;
        public static final int obbdl = 2131558666;

        private layout() {
        }
    }

    public static final class string {
        public static final int alert_title = 2131951761;
        public static final int button_scan = 2131951812;
        public static final int buttoncancel = 2131951813;
        public static final int buttonconfirm = 2131951814;
        public static final int buttonno = 2131951815;
        public static final int buttonyes = 2131951816;
        public static final int cancel = 2131951820;
        public static final int none_found = 2131952145;
        public static final int none_paired = 2131952146;
        public static final int ok = 2131952159;
        public static final int query_connect = 2131952173;
        public static final int scanning = 2131952219;
        public static final int select_device = 2131952223;
        public static final int text_button_cancel = 2131952310;
        public static final int text_button_cancel_verify = 2131952311;
        public static final int text_button_no = 2131952312;
        public static final int text_button_pause = 2131952313;
        public static final int text_button_resume = 2131952314;
        public static final int text_button_resume_cellular = 2131952315;
        public static final int text_button_wifi_settings = 2131952316;
        public static final int text_button_yes = 2131952317;
        public static final int text_load_saved_game = 2131952319;
        public static final int text_paused_cellular = 2131952320;
        public static final int text_paused_cellular_2 = 2131952321;
        public static final int text_play_game_silent = 2131952323;
        public static final int text_quit_game = 2131952324;
        public static final int text_twitter_word_1 = 2131952327;
        public static final int text_twitter_word_2 = 2131952328;
        public static final int text_validation_complete = 2131952329;
        public static final int text_validation_failed = 2131952330;
        public static final int text_verifying_download = 2131952331;
        public static final int title_other_devices = 2131952334;
        public static final int title_paired_devices = 2131952335;
        public static final int wall_complete_capture = 2131952343;

        private string() {
        }
    }

    public static final class style {
        public static final int foxFullScreen = 2132018415;
        private style() {
        }
    }
}
