package com.zenronix.andgfxlib;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0011;
        public static final int activity_vertical_margin=0x7f0a0012;
    }
    public static final class drawable {
        public static final int f12icn=0x7f02008c;
        public static final int f2713icn=0x7f02008d;
        public static final int f98icn=0x7f02008e;
        public static final int ic_launcher=0x7f020094;
    }
    public static final class id {
        public static final int baseLayout=0x7f060041;
        public static final int captureFront=0x7f060047;
        public static final int filterLayout=0x7f060043;
        public static final int imageButton1=0x7f060044;
        public static final int imageButton2=0x7f060045;
        public static final int imageButton3=0x7f060046;
        public static final int previewLayout=0x7f060042;
        public static final int seekBar=0x7f06004b;
        public static final int setFilter=0x7f060048;
        public static final int startRecord=0x7f06004c;
        public static final int stopRecord=0x7f06004d;
        public static final int surfaceView1=0x7f060049;
        public static final int videoView2=0x7f06004a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030017;
    }
    public static final class menu {
        public static final int main=0x7f0c0002;
    }
    public static final class string {
        public static final int action_settings=0x7f070028;
        public static final int app_name=0x7f070027;
        public static final int hello_world=0x7f070029;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0083;
        public static final int AppTheme=0x7f0b0084;
    }
}
