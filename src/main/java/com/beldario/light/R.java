package com.beldario.light;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int arrow_link=0x7f020000;
        public static final int arrow_link_tap=0x7f020001;
        public static final int arrow_menu=0x7f020002;
        public static final int arrow_up=0x7f020003;
        public static final int arrow_up_tap=0x7f020004;
        public static final int bg_locator=0x7f020005;
        public static final int bg_map_button=0x7f020006;
        public static final int bg_map_button_tap=0x7f020007;
        public static final int bg_noise_tile=0x7f020008;
        public static final int button_audio_normal=0x7f020009;
        public static final int button_audio_paused=0x7f02000a;
        public static final int button_audio_paused_tap=0x7f02000b;
        public static final int button_audio_tapped=0x7f02000c;
        public static final int button_description_normal=0x7f02000d;
        public static final int button_description_tapped=0x7f02000e;
        public static final int button_info_normal=0x7f02000f;
        public static final int button_info_tapped=0x7f020010;
        public static final int button_say_normal=0x7f020011;
        public static final int button_say_tapped=0x7f020012;
        public static final int button_share_normal=0x7f020013;
        public static final int button_share_tapped=0x7f020014;
        public static final int button_slideshow_normal=0x7f020015;
        public static final int button_slideshow_tapped=0x7f020016;
        public static final int button_video_normal=0x7f020017;
        public static final int button_video_tapped=0x7f020018;
        public static final int camera_bg=0x7f020019;
        public static final int camera_label=0x7f02001a;
        public static final int camera_retake=0x7f02001b;
        public static final int camera_retake_tap=0x7f02001c;
        public static final int camera_shoot=0x7f02001d;
        public static final int camera_shoot_tap=0x7f02001e;
        public static final int camera_use=0x7f02001f;
        public static final int camera_use_tap=0x7f020020;
        public static final int facility_title=0x7f020021;
        public static final int home=0x7f020022;
        public static final int home_animation_frame_1=0x7f020023;
        public static final int home_animation_frame_2=0x7f020024;
        public static final int hunt_teaser=0x7f020025;
        public static final int ic_arrow_disc=0x7f020026;
        public static final int ic_arrow_white=0x7f020027;
        public static final int ic_dot_yellow=0x7f020028;
        public static final int ic_food=0x7f020029;
        public static final int ic_launcher=0x7f02002a;
        public static final int ic_locator=0x7f02002b;
        public static final int ic_locator_disabled=0x7f02002c;
        public static final int ic_share=0x7f02002d;
        public static final int ic_shop=0x7f02002e;
        public static final int loading_cover=0x7f02002f;
        public static final int loading_module=0x7f020030;
        public static final int location_indicator=0x7f020031;
        public static final int logo_rosette=0x7f020032;
        public static final int logo_text=0x7f020033;
        public static final int map_callout=0x7f020034;
        public static final int service_callout=0x7f020035;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int arrow_spring=0x7f040000;
        public static final int field_of_light=0x7f040001;
        public static final int overview=0x7f040002;
        public static final int snowballs=0x7f040003;
        public static final int water_towers=0x7f040004;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
