package com.ixbetro.shell;

public final class R {
    public static final class color {
        public static final int fontColor1=0x7f060000;
        public static final int fontColor12=0x7f060003;
        public static final int fontColor14=0x7f060004;
        public static final int fontColor2=0x7f060001;
        public static final int fontColor6=0x7f060002;
        public static final int waitBackground=0x7f060005;
    }
    public static final class dimen {
        public static final int buttonWidth=0x7f070004;
        public static final int frameLayoutHeight=0x7f070000;
        public static final int helperButton=0x7f070003;
        public static final int processHeight=0x7f070009;
        public static final int processMargin=0x7f07000a;
        public static final int tipsMarginTop=0x7f070002;
        public static final int updateButtonMargin=0x7f07000e;
        public static final int updateButtonMarginLeft=0x7f07000d;
        public static final int updateButtonPadding=0x7f07000f;
        public static final int updateHeight=0x7f070006;
        public static final int updateIconLeft=0x7f07000c;
        public static final int updateIconWidth=0x7f070008;
        public static final int updateProcessTips=0x7f07000b;
        public static final int updateTipsHeight=0x7f070007;
        public static final int updateWidth=0x7f070005;
        public static final int webMargin=0x7f070001;
    }
    public static final class drawable {
        public static final int btn_1_select=0x7f020000;
        public static final int btn_close=0x7f020001;
        public static final int ixbetro_shell_box_2=0x7f020003;
        public static final int ixbetro_shell_icon=0x7f020004;
        public static final int ixbetro_shell_progress=0x7f020005;
        public static final int ixbetro_update_progress=0x7f020006;
        public static final int install=0x7f020007;
        public static final int player_bar_frame=0x7f020008;
        public static final int squares_bg1=0x7f020009;
        public static final int squares_bg2=0x7f02000a;
        public static final int version_download=0x7f02000c;
        public static final int version_update=0x7f02000d;
    }
    public static final class id {
        public static final int btn_install=0x7f09000d;
        public static final int buttonClose=0x7f090001;
        public static final int imgLogo=0x7f090000;
        public static final int ivLogo=0x7f090005;
        public static final int linearLayout1=0x7f090002;
        public static final int linearLayout2=0x7f090003;
        public static final int linearLayout3=0x7f090004;
        public static final int linearLayout4=0x7f090011;
        public static final int linearLayout5=0x7f090006;
        public static final int pbDownload=0x7f09000b;
        public static final int progressBar1=0x7f090014;
        public static final int textView1=0x7f090007;
        public static final int textView2=0x7f090008;
        public static final int textView3=0x7f090009;
        public static final int textView4=0x7f09000a;
        public static final int tvName=0x7f09000e;
        public static final int tvProcess=0x7f09000c;
        public static final int update_btnUpdate=0x7f090012;
        public static final int update_ivlink=0x7f090013;
        public static final int update_tvNewVersion=0x7f090010;
        public static final int update_tvOldVersion=0x7f09000f;
    }
    public static final class layout {
        public static final int ixbetro_logo_view=0x7f030000;
        public static final int ixbetro_recharge_view=0x7f030001;
        public static final int ixbetro_update_download=0x7f030002;
        public static final int ixbetro_update_notification=0x7f030003;
        public static final int ixbetro_update_version=0x7f030004;
        public static final int ixbetro_waiting=0x7f030005;
    }
    public static final class string {
        public static final int autoDownload=0x7f050031;
        public static final int cc_permit=0x7f050018;
        public static final int cc_permit_open_url=0x7f050017;
        public static final int cc_refuse=0x7f050019;
        public static final int concatKF=0x7f050021;
        public static final int copyOrders=0x7f050020;
        public static final int createdTime=0x7f050023;
        public static final int curVersion=0x7f05002e;
        public static final int download=0x7f050030;
        public static final int gameGold=0x7f050024;
        public static final int groupNotices=0x7f05001d;
        public static final int installTips=0x7f05002d;
        public static final int lable_userName=0x7f05001b;
        public static final int login_title=0x7f05001a;
        public static final int newerVersion=0x7f05002f;
        public static final int notices1=0x7f050028;
        public static final int notices2=0x7f050029;
        public static final int notices3=0x7f05002a;
        public static final int orderNo=0x7f050022;
        public static final int orderStatus=0x7f050025;
        public static final int ordersTips=0x7f05001f;
        public static final int payRecords=0x7f05001e;
        public static final int tips=0x7f050026;
        public static final int txt_hit_userName=0x7f05001c;
        public static final int versionDownload=0x7f05002b;
        public static final int versionUpdate=0x7f05002c;
        public static final int wifiNotices=0x7f050027;
    }
    public static final class style {
        public static final int downloadButtonFont=0x7f080009;
        public static final int installButtonFont=0x7f080007;
        public static final int listsContent=0x7f080003;
        public static final int listsTitle=0x7f080002;
        public static final int ordersTip=0x7f080001;
        public static final int percentFont=0x7f08000a;
        public static final int titleFont=0x7f080000;
        public static final int updateFontsTips=0x7f080005;
        public static final int updateTips=0x7f080004;
        public static final int updateWaiting=0x7f080006;
        public static final int versionFont=0x7f080008;
    }
}
