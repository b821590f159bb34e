package com.cyrilin.camera;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int footer_appear=0x7f040000;
        public static final int footer_disappear=0x7f040001;
        public static final int left_appear=0x7f040002;
        public static final int left_disappear=0x7f040003;
        public static final int right_appear=0x7f040004;
        public static final int right_disappear=0x7f040005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int auto=0x7f020000;
        public static final int black_big=0x7f020001;
        public static final int blackwhite=0x7f020002;
        public static final int blue_normal=0x7f020003;
        public static final int camera=0x7f020004;
        public static final int camera_mode=0x7f020005;
        public static final int candle=0x7f020006;
        public static final int center=0x7f020007;
        public static final int daylight=0x7f020008;
        public static final int effects_final=0x7f020009;
        public static final int face_a=0x7f02000a;
        public static final int face_b=0x7f02000b;
        public static final int face_c=0x7f02000c;
        public static final int face_d=0x7f02000d;
        public static final int face_e=0x7f02000e;
        public static final int face_icon=0x7f02000f;
        public static final int ghost_icon=0x7f020010;
        public static final int green_normal=0x7f020011;
        public static final int group_icon=0x7f020012;
        public static final int house=0x7f020013;
        public static final int house_icon=0x7f020014;
        public static final int icon=0x7f020015;
        public static final int icon3=0x7f020016;
        public static final int inhouse=0x7f020017;
        public static final int left=0x7f020018;
        public static final int man_grey=0x7f020019;
        public static final int mask=0x7f02001a;
        public static final int mask_icon=0x7f02001b;
        public static final int night=0x7f02001c;
        public static final int pic_missing=0x7f02001d;
        public static final int preview=0x7f02001e;
        public static final int right=0x7f02001f;
        public static final int single_icon=0x7f020020;
    }
    public static final class id {
        public static final int button_close=0x7f070013;
        public static final int button_delete=0x7f070012;
        public static final int button_share=0x7f070011;
        public static final int camera=0x7f070005;
        public static final int effect_des=0x7f070001;
        public static final int effect_icon=0x7f070000;
        public static final int footer_organize=0x7f070010;
        public static final int frame=0x7f070006;
        public static final int gallery=0x7f07000c;
        public static final int head_size=0x7f070008;
        public static final int image=0x7f070002;
        public static final int image_addr=0x7f070004;
        public static final int image_date=0x7f070003;
        public static final int image_first=0x7f07000d;
        public static final int image_last=0x7f07000f;
        public static final int image_pos=0x7f07000e;
        public static final int preview=0x7f07000b;
        public static final int progress_large=0x01010000;
        public static final int scene_model=0x7f070009;
        public static final int style=0x7f07000a;
        public static final int take_picture=0x7f070007;
    }
    public static final class layout {
        public static final int effect_item=0x7f030000;
        public static final int image_view=0x7f030001;
        public static final int main=0x7f030002;
        public static final int preview=0x7f030003;
    }
    public static final class raw {
        public static final int lbpcascade_frontalface=0x7f050000;
    }
    public static final class string {
        public static final int access_sd_fail=0x7f06000d;
        public static final int app_name=0x7f060001;
        public static final int effect=0x7f060008;
        public static final int gallery=0x7f060005;
        public static final int groupphoto=0x7f060006;
        public static final int head_size=0x7f06000a;
        public static final int hello=0x7f060000;
        public static final int multiselect_cancel=0x7f060004;
        public static final int multiselect_delete=0x7f060003;
        public static final int multiselect_share=0x7f060002;
        public static final int no_storage=0x7f06000c;
        public static final int not_enough_space=0x7f06000e;
        public static final int portrait=0x7f060007;
        public static final int preparing_sd=0x7f06000b;
        public static final int scene=0x7f060009;
    }
    public static final class styleable {
        public static final int[] Theme={
            0x01010033
        };
        public static final int Theme_android_disabledAlpha=0;
        public static final int[] ProgressBar={
            0x0101011f, 0x01010120, 0x01010136, 0x01010137,
            0x01010138, 0x0101013c, 0x0101013f, 0x01010140
        };
        public static final int ProgressBar_android_max=2;
        public static final int ProgressBar_android_maxHeight=1;
        public static final int ProgressBar_android_maxWidth=0;
        public static final int ProgressBar_android_minHeight=7;
        public static final int ProgressBar_android_minWidth=6;
        public static final int ProgressBar_android_progress=3;
        public static final int ProgressBar_android_progressDrawable=5;
        public static final int ProgressBar_android_secondaryProgress=4;
        public static final int[] SeekBar={
            0x01010142, 0x01010143
        };
        public static final int SeekBar_android_thumb=0;
        public static final int SeekBar_android_thumbOffset=1;
    }
}
