package web.oss.sshsftpDaemon;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bb=0x7f020000;
        public static final int folder=0x7f020001;
        public static final int gradm=0x7f020002;
        public static final int gradp=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int icon_locale=0x7f020005;
        public static final int icon_service=0x7f020006;
        public static final int logo=0x7f020007;
        public static final int logo_off=0x7f020008;
        public static final int logo_on=0x7f020009;
        public static final int settings=0x7f02000a;
        public static final int start=0x7f02000b;
        public static final int start_pressed=0x7f02000c;
        public static final int stop=0x7f02000d;
        public static final int stop_pressed=0x7f02000e;
        public static final int su=0x7f02000f;
        public static final int transparent=0x7f020010;
        public static final int widget_off=0x7f020011;
        public static final int widget_on=0x7f020012;
    }
    public static final class id {
        public static final int button=0x7f070001;
        public static final int button3=0x7f07000e;
        public static final int dBB=0x7f070004;
        public static final int dLL1=0x7f070003;
        public static final int dOK=0x7f070006;
        public static final int dSprUsr=0x7f070005;
        public static final int dText1=0x7f070002;
        public static final int edit=0x7f070000;
        public static final int mainv=0x7f070007;
        public static final int mnIP=0x7f07000b;
        public static final int mnSettings=0x7f07000c;
        public static final int mnStart=0x7f07000a;
        public static final int mnTitle=0x7f070008;
        public static final int mnTitle2=0x7f070009;
        public static final int widget=0x7f07000d;
    }
    public static final class layout {
        public static final int basepref=0x7f030000;
        public static final int dialog=0x7f030001;
        public static final int main=0x7f030002;
        public static final int settings=0x7f030003;
        public static final int widget_layout=0x7f030004;
    }
    public static final class raw {
        public static final int banner=0x7f050000;
        public static final int dbclient=0x7f050001;
        public static final int dropbear=0x7f050002;
        public static final int dropbearconvert=0x7f050003;
        public static final int dropbearkey=0x7f050004;
        public static final int dropbearmulti=0x7f050005;
        public static final int dss=0x7f050006;
        public static final int rsa=0x7f050007;
        public static final int scp=0x7f050008;
        public static final int sftp=0x7f050009;
        public static final int ssh=0x7f05000a;
    }
    public static final class string {
        public static final int about=0x7f060012;
        public static final int app_name=0x7f060003;
        public static final int autoStr=0x7f060029;
        public static final int autoStr2=0x7f06002a;
        public static final int banner=0x7f06000e;
        public static final int banner2=0x7f06000f;
        public static final int bearParms=0x7f06002b;
        public static final int bearParms2=0x7f06002c;
        public static final int dss=0x7f060020;
        public static final int dss2=0x7f060021;
        public static final int gotIt=0x7f060015;
        public static final int hello=0x7f060000;
        public static final int hello2=0x7f060001;
        public static final int hellos=0x7f060002;
        public static final int keyfile=0x7f060022;
        public static final int keyfile2=0x7f060023;
        public static final int loser1=0x7f06002d;
        public static final int loser2=0x7f06002e;
        public static final int loser3=0x7f06002f;
        public static final int no_net=0x7f060026;
        public static final int note10=0x7f06001d;
        public static final int note2=0x7f060016;
        public static final int note3=0x7f060017;
        public static final int note4=0x7f060018;
        public static final int note5=0x7f060019;
        public static final int note6=0x7f06001a;
        public static final int note7=0x7f06001b;
        public static final int note9=0x7f06001c;
        public static final int port_number=0x7f060005;
        public static final int port_number2=0x7f060006;
        public static final int prompt=0x7f060010;
        public static final int prompt2=0x7f060011;
        public static final int rootLogin=0x7f060007;
        public static final int rootLogin2=0x7f060008;
        public static final int rootPassword=0x7f060009;
        public static final int rootPassword2=0x7f06000a;
        public static final int rsa=0x7f06001e;
        public static final int rsa2=0x7f06001f;
        public static final int scan=0x7f06000b;
        public static final int scan2=0x7f06000c;
        public static final int scan3=0x7f06000d;
        public static final int startSvr=0x7f060013;
        public static final int stopSvr=0x7f060014;
        public static final int stt1=0x7f060024;
        public static final int stt2=0x7f060025;
        public static final int wake=0x7f060027;
        public static final int wake2=0x7f060028;
        public static final int widget1txt=0x7f060004;
    }
    public static final class xml {
        public static final int widget_info=0x7f040000;
    }
}
