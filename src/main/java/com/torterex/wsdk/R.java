package com.torterex.wsdk;

public final class R {
    private R() {}

    public static final class bool {
        public static final int is_landscape=0x7f050005;

        private bool() {}
    }

    public static final class dimen {
        public static final int textsize_medium=0x7f070211;

        private dimen() {}
    }

    public static final class id {
        public static final int empty=0x7f090126;
        public static final int grid=0x7f090174;
        public static final int gridContainer=0x7f090176;
        public static final int progressContainer=0x7f090264;
        public static final int progress_bar=0x7f090269;
        public static final int progress_starting_preview=0x7f09026c;
        public static final int stub_live_stream=0x7f09030b;
        public static final int surface_preview=0x7f090318;
        public static final int txt_camera_busy=0x7f090376;
        public static final int txt_camera_off=0x7f090377;
        public static final int txt_preview_not_supported=0x7f090378;
        public static final int txt_preview_not_supported_playback=0x7f090379;
        public static final int txt_preview_not_supported_settings=0x7f09037a;
        public static final int txt_wifi_not_attached=0x7f09037b;

        private id() {}
    }

    public static final class layout {
        public static final int include_cam_preview_surface=0x7f0c006e;
        public static final int include_live_stream_view=0x7f0c006f;
        public static final int include_live_stream_view_v20=0x7f0c0070;
        public static final int include_preview_window=0x7f0c0071;
        public static final int include_preview_window_text_view=0x7f0c0072;

        private layout() {}
    }

    public static final class raw {
        public static final int filters_hd2=0x7f0f0003;
        public static final int filters_indo_bawa=0x7f0f0004;
        public static final int filters_indo_bawa_phase2=0x7f0f0005;
        public static final int filters_indo_uluwatu=0x7f0f0006;
        public static final int filters_mav_blacks=0x7f0f0007;
        public static final int filters_mav_shores=0x7f0f0008;
        public static final int filters_mav_todos=0x7f0f0009;
        public static final int hd3_21_2_1_settings=0x7f0f000a;
        public static final int hd3_22_2_2_settings=0x7f0f000b;
        public static final int hd4_01_1_settings=0x7f0f000c;
        public static final int hd4_02_1_settings=0x7f0f000d;
        public static final int hero4keystore_146=0x7f0f000e;
        public static final int hero4keystore_150=0x7f0f000f;
        public static final int hx1_01_2_1_settings=0x7f0f0010;
        public static final int model_hd2=0x7f0f001d;
        public static final int model_indo=0x7f0f001e;
        public static final int model_indo_bawa_phase2=0x7f0f001f;
        public static final int model_mav=0x7f0f0020;

        private raw() {}
    }

    public static final class string {
        public static final int adjust_phone_settings_cancel=0x7f10003d;
        public static final int adjust_phone_settings_dialog_message=0x7f10003e;
        public static final int adjust_phone_settings_dialog_title_first_time=0x7f10003f;
        public static final int adjust_phone_settings_dialog_title_subsequent_times=0x7f100040;
        public static final int adjust_phone_settings_go_to_settings=0x7f100041;
        public static final int app_name=0x7f10005d;
        public static final int charging=0x7f10008d;
        public static final int delete_all_files_from_sd_card=0x7f10010f;
        public static final int delete_last_file=0x7f100114;
        public static final int locate_camera=0x7f1001fd;
        public static final int medium=0x7f10022a;
        public static final int mode_blank=0x7f100233;
        public static final int mode_burst=0x7f100234;
        public static final int mode_burst_dual=0x7f100235;
        public static final int mode_continuous=0x7f100236;
        public static final int mode_dual_mode=0x7f100237;
        public static final int mode_group_multi=0x7f100238;
        public static final int mode_group_photo=0x7f100239;
        public static final int mode_group_video=0x7f10023a;
        public static final int mode_nightlapse=0x7f10023b;
        public static final int mode_photo=0x7f10023c;
        public static final int mode_photo_3d=0x7f10023d;
        public static final int mode_photo_night=0x7f10023e;
        public static final int mode_photo_video=0x7f10023f;
        public static final int mode_selftimer=0x7f100240;
        public static final int mode_timelapse=0x7f100241;
        public static final int mode_timelapse_3d=0x7f100242;
        public static final int mode_video=0x7f100243;
        public static final int mode_video_3d=0x7f100244;
        public static final int mode_video_looping=0x7f100245;
        public static final int mode_video_timelapse=0x7f100246;
        public static final int narrow=0x7f10027c;
        public static final int no_sd_card=0x7f100288;
        public static final int pairing_message_error_camera_not_in_pairing_mode=0x7f1002af;
        public static final int pairing_message_error_invalid_pin=0x7f1002b0;
        public static final int pairing_message_error_pairing_failed=0x7f1002b1;
        public static final int pairing_message_success=0x7f1002b2;
        public static final int preview_busy=0x7f1002dc;
        public static final int preview_camera_off=0x7f1002dd;
        public static final int preview_not_supported=0x7f1002de;
        public static final int preview_not_supported_playback=0x7f1002df;
        public static final int preview_not_supported_settings=0x7f1002e0;
        public static final int preview_wifi_not_attached=0x7f1002e1;
        public static final int sd_card_error=0x7f100346;
        public static final int sd_card_full=0x7f100347;
        public static final int section_advanced_settings=0x7f10034c;
        public static final int section_camera_info=0x7f10034d;
        public static final int section_camera_settings=0x7f10034e;
        public static final int section_camera_status=0x7f10034f;
        public static final int section_capture_settings=0x7f100350;
        public static final int section_delete=0x7f100351;
        public static final int section_setup=0x7f100352;
        public static final int section_wireless_controls=0x7f100353;
        public static final int section_wireless_settings=0x7f100354;
        public static final int setting_burst_rate=0x7f10035e;
        public static final int setting_color=0x7f10035f;
        public static final int setting_continuous_shot=0x7f100360;
        public static final int setting_defaultpower=0x7f100361;
        public static final int setting_exposure_compensation=0x7f100362;
        public static final int setting_fov=0x7f100363;
        public static final int setting_frame_rate=0x7f100364;
        public static final int setting_gain=0x7f100365;
        public static final int setting_led=0x7f100366;
        public static final int setting_looping=0x7f100367;
        public static final int setting_low_light=0x7f100368;
        public static final int setting_ntsc=0x7f100369;
        public static final int setting_photo_resolution=0x7f10036a;
        public static final int setting_preview=0x7f10036b;
        public static final int setting_protune=0x7f10036c;
        public static final int setting_protune_reset=0x7f10036d;
        public static final int setting_sharpness=0x7f10036e;
        public static final int setting_sound=0x7f10036f;
        public static final int setting_spotmeter=0x7f100370;
        public static final int setting_time_lapse=0x7f100371;
        public static final int setting_updown=0x7f100372;
        public static final int setting_video_photo=0x7f100373;
        public static final int setting_video_res=0x7f100374;
        public static final int setting_white_balance=0x7f100376;
        public static final int settings_bluetooth_devices=0x7f100378;
        public static final int unknown=0x7f1003df;
        public static final int version=0x7f100401;
        public static final int wide=0x7f100416;

        private string() {}
    }

    public static final class style {
        public static final int PreviewWindowMessage=0x7f110173;
        public static final int PreviewWindowSpinner=0x7f110174;

        private style() {}
    }
}
