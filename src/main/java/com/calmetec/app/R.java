package com.calmetec.app;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int accent=0x7f050019;
        public static int bar=0x7f050022;
        public static int icon_end=0x7f050046;
        public static int icon_start=0x7f050047;
        public static int n_bg=0x7f050054;
        public static int n_fg=0x7f050055;
        public static int n_fg2=0x7f050056;
        public static int n_fg3=0x7f050057;
        public static int n_on_accent=0x7f050058;
        public static int splash_bg=0x7f050069;
        public static int w_accent=0x7f050072;
        public static int w_bg=0x7f050073;
        public static int w_fg=0x7f050074;
        public static int w_fg2=0x7f050075;
        public static int w_fg3=0x7f050076;
        public static int w_field=0x7f050077;
        public static int w_line=0x7f050078;
        public static int w_live=0x7f050079;
    }
    public static final class dimen {
        private dimen() {}
        public static int w_radius=0x7f06007a;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_bg=0x7f070073;
        public static int ic_launcher_fg=0x7f070074;
        public static int ic_launcher_mono=0x7f070075;
        public static int ic_notification=0x7f070076;
        public static int ic_sc_feedback_fg=0x7f070077;
        public static int ic_sc_version_fg=0x7f070078;
        public static int ic_sc_week_fg=0x7f070079;
        public static int ic_w_down=0x7f07007b;
        public static int ic_w_next=0x7f07007c;
        public static int ic_w_prev=0x7f07007d;
        public static int ic_w_refresh=0x7f07007e;
        public static int ic_w_settings=0x7f07007f;
        public static int n_button=0x7f070080;
        public static int splash=0x7f07008e;
        public static int w_live_dot=0x7f070092;
        public static int w_tag=0x7f070093;
        public static int wc_field=0x7f070094;
        public static int wc_spinner=0x7f070095;
        public static int widget_bg=0x7f070096;
    }
    public static final class id {
        private id() {}
        public static int c_cancel=0x7f08004a;
        public static int c_conf=0x7f08004b;
        public static int c_empty=0x7f08004c;
        public static int c_empty_sub=0x7f08004d;
        public static int c_empty_title=0x7f08004e;
        public static int c_fcs=0x7f08004f;
        public static int c_intro=0x7f080050;
        public static int c_net=0x7f080051;
        public static int c_save=0x7f080052;
        public static int c_team=0x7f080053;
        public static int c_title=0x7f080054;
        public static int c_tz=0x7f080055;
        public static int i_away=0x7f08006f;
        public static int i_away_bar=0x7f080070;
        public static int i_away_score=0x7f080071;
        public static int i_detail=0x7f080072;
        public static int i_home=0x7f080073;
        public static int i_home_bar=0x7f080074;
        public static int i_home_score=0x7f080075;
        public static int i_pos=0x7f080076;
        public static int i_root=0x7f080077;
        public static int i_tv=0x7f080078;
        public static int k_away=0x7f080080;
        public static int k_away_bar=0x7f080081;
        public static int k_away_score=0x7f080082;
        public static int k_detail=0x7f080083;
        public static int k_home=0x7f080084;
        public static int k_home_bar=0x7f080085;
        public static int k_home_score=0x7f080086;
        public static int k_root=0x7f080087;
        public static int k_tag=0x7f080088;
        public static int k_tv=0x7f080089;
        public static int l_empty=0x7f08008a;
        public static int l_empty_next=0x7f08008b;
        public static int l_empty_title=0x7f08008c;
        public static int l_flip=0x7f08008d;
        public static int l_next=0x7f08008e;
        public static int l_prev=0x7f08008f;
        public static int n_body=0x7f080098;
        public static int n_done=0x7f080099;
        public static int n_progress=0x7f08009a;
        public static int n_settings=0x7f08009b;
        public static int n_title=0x7f08009c;
        public static int n_version=0x7f08009d;
        public static int o_body=0x7f0800a4;
        public static int o_close=0x7f0800a5;
        public static int o_title=0x7f0800a6;
        public static int r_away=0x7f0800ac;
        public static int r_away_score=0x7f0800ad;
        public static int r_day=0x7f0800ae;
        public static int r_detail=0x7f0800af;
        public static int r_home=0x7f0800b0;
        public static int r_home_score=0x7f0800b1;
        public static int r_root=0x7f0800b2;
        public static int r_time=0x7f0800b3;
        public static int r_tv=0x7f0800b4;
        public static int v_again=0x7f0800f3;
        public static int v_download=0x7f0800f4;
        public static int v_installed=0x7f0800f5;
        public static int v_latest=0x7f0800f6;
        public static int v_open=0x7f0800f7;
        public static int v_progress=0x7f0800f8;
        public static int v_status=0x7f0800f9;
        public static int w_empty=0x7f080100;
        public static int w_header=0x7f080101;
        public static int w_kicker=0x7f080102;
        public static int w_list=0x7f080103;
        public static int w_refresh=0x7f080104;
        public static int w_settings=0x7f080105;
        public static int w_title=0x7f080106;
    }
    public static final class layout {
        private layout() {}
        public static int activity_notify=0x7f0b001c;
        public static int activity_open_link=0x7f0b001d;
        public static int activity_version=0x7f0b001e;
        public static int activity_widget_config=0x7f0b001f;
        public static int widget_close=0x7f0b0030;
        public static int widget_config_dropdown=0x7f0b0031;
        public static int widget_config_spinner=0x7f0b0032;
        public static int widget_header=0x7f0b0033;
        public static int widget_live=0x7f0b0034;
        public static int widget_live_item=0x7f0b0035;
        public static int widget_loading=0x7f0b0036;
        public static int widget_preview_close=0x7f0b0037;
        public static int widget_preview_live=0x7f0b0038;
        public static int widget_preview_schedule=0x7f0b0039;
        public static int widget_row_close=0x7f0b003a;
        public static int widget_row_day=0x7f0b003b;
        public static int widget_row_game=0x7f0b003c;
        public static int widget_schedule=0x7f0b003d;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher=0x7f0c0000;
        public static int ic_sc_feedback=0x7f0c0001;
        public static int ic_sc_version=0x7f0c0002;
        public static int ic_sc_week=0x7f0c0003;
    }
    public static final class plurals {
        private plurals() {}
        public static int w_games_on=0x7f0d0000;
        public static int w_live_count=0x7f0d0001;
    }
    public static final class string {
        private string() {}
        public static int app_name=0x7f0f001d;
        public static int asset_statements=0x7f0f001e;
        public static int gcm_defaultSenderId=0x7f0f003d;
        public static int google_api_key=0x7f0f003e;
        public static int google_app_id=0x7f0f003f;
        public static int google_crash_reporting_api_key=0x7f0f0040;
        public static int google_storage_bucket=0x7f0f0041;
        public static int launcher_name=0x7f0f0042;
        public static int notify_blocked_body=0x7f0f0046;
        public static int notify_blocked_title=0x7f0f0047;
        public static int notify_channel=0x7f0f0048;
        public static int notify_channel_desc=0x7f0f0049;
        public static int notify_done=0x7f0f004a;
        public static int notify_expired=0x7f0f004b;
        public static int notify_failed_title=0x7f0f004c;
        public static int notify_no_token=0x7f0f004d;
        public static int notify_not_ready=0x7f0f004e;
        public static int notify_on=0x7f0f004f;
        public static int notify_on_body=0x7f0f0050;
        public static int notify_open_settings=0x7f0f0051;
        public static int notify_turning_on=0x7f0f0052;
        public static int notify_turning_on_body=0x7f0f0053;
        public static int notify_unreachable=0x7f0f0054;
        public static int o_close=0x7f0f0055;
        public static int o_no_browser_body=0x7f0f0056;
        public static int o_no_browser_title=0x7f0f0057;
        public static int o_opening=0x7f0f0058;
        public static int o_refused_body=0x7f0f0059;
        public static int o_refused_title=0x7f0f005a;
        public static int project_id=0x7f0f005b;
        public static int sc_feedback=0x7f0f0061;
        public static int sc_feedback_long=0x7f0f0062;
        public static int sc_version=0x7f0f0063;
        public static int sc_version_long=0x7f0f0064;
        public static int sc_week=0x7f0f0065;
        public static int sc_week_long=0x7f0f0066;
        public static int v_again=0x7f0f006a;
        public static int v_checking=0x7f0f006b;
        public static int v_download=0x7f0f006c;
        public static int v_latest=0x7f0f006d;
        public static int v_latest_none=0x7f0f006e;
        public static int v_latest_on=0x7f0f006f;
        public static int v_latest_unknown=0x7f0f0070;
        public static int v_no_signal=0x7f0f0071;
        public static int v_open=0x7f0f0072;
        public static int v_title=0x7f0f0073;
        public static int v_up_to_date=0x7f0f0074;
        public static int v_update_ready=0x7f0f0075;
        public static int w_close_desc=0x7f0f0076;
        public static int w_close_kicker=0x7f0f0077;
        public static int w_close_label=0x7f0f0078;
        public static int w_close_on=0x7f0f0079;
        public static int w_live=0x7f0f007a;
        public static int w_live_desc=0x7f0f007b;
        public static int w_live_kicker=0x7f0f007c;
        public static int w_live_label=0x7f0f007d;
        public static int w_loading=0x7f0f007e;
        public static int w_loading_title=0x7f0f007f;
        public static int w_next=0x7f0f0080;
        public static int w_next_up=0x7f0f0081;
        public static int w_no_connection=0x7f0f0082;
        public static int w_no_games=0x7f0f0083;
        public static int w_no_games_on=0x7f0f0084;
        public static int w_none_close=0x7f0f0085;
        public static int w_none_live=0x7f0f0086;
        public static int w_of=0x7f0f0087;
        public static int w_offline=0x7f0f0088;
        public static int w_prev=0x7f0f0089;
        public static int w_refresh=0x7f0f008a;
        public static int w_schedule_desc=0x7f0f008b;
        public static int w_schedule_kicker=0x7f0f008c;
        public static int w_schedule_label=0x7f0f008d;
        public static int w_settings=0x7f0f008e;
        public static int w_tv_tba=0x7f0f008f;
        public static int w_unreachable=0x7f0f0090;
        public static int w_updated=0x7f0f0091;
        public static int wc_add=0x7f0f0092;
        public static int wc_all_confs=0x7f0f0093;
        public static int wc_all_nets=0x7f0f0094;
        public static int wc_cable=0x7f0f0095;
        public static int wc_cancel=0x7f0f0096;
        public static int wc_conference=0x7f0f0097;
        public static int wc_conference_label=0x7f0f0098;
        public static int wc_ct=0x7f0f0099;
        public static int wc_et=0x7f0f009a;
        public static int wc_fcs=0x7f0f009b;
        public static int wc_fcs_conf=0x7f0f009c;
        public static int wc_free=0x7f0f009d;
        public static int wc_intro_close=0x7f0f009e;
        public static int wc_intro_live=0x7f0f009f;
        public static int wc_intro_schedule=0x7f0f00a0;
        public static int wc_mt=0x7f0f00a1;
        public static int wc_network_label=0x7f0f00a2;
        public static int wc_new=0x7f0f00a3;
        public static int wc_p4=0x7f0f00a4;
        public static int wc_pt=0x7f0f00a5;
        public static int wc_save=0x7f0f00a6;
        public static int wc_streaming=0x7f0f00a7;
        public static int wc_tba=0x7f0f00a8;
        public static int wc_team_hint=0x7f0f00a9;
        public static int wc_team_label=0x7f0f00aa;
        public static int wc_title_close=0x7f0f00ab;
        public static int wc_title_live=0x7f0f00ac;
        public static int wc_title_schedule=0x7f0f00ad;
        public static int wc_top25=0x7f0f00ae;
        public static int wc_tz_label=0x7f0f00af;
    }
    public static final class style {
        private style() {}
        public static int ConfigTheme=0x7f1000a1;
        public static int LauncherTheme=0x7f1000a2;
        public static int WcField=0x7f100115;
        public static int WcLabel=0x7f100116;
        public static int WcSpinner=0x7f100117;
    }
    public static final class xml {
        private xml() {}
        public static int data_extraction_rules=0x7f120000;
        public static int filepaths=0x7f120001;
        public static int shortcuts=0x7f120003;
        public static int widget_close_info=0x7f120004;
        public static int widget_live_info=0x7f120005;
        public static int widget_schedule_info=0x7f120006;
    }
}
