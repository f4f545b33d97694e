package uk.co.velvotia.avasig.pugwr;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040004;
        public static final int blue=0x7f040002;
        public static final int green=0x7f040001;
        public static final int grey=0x7f040005;
        public static final int red=0x7f040000;
        public static final int yellow=0x7f040003;
    }
    public static final class drawable {
        public static final int avasigtitle=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int notify=0x7f020003;
        public static final int pug1=0x7f020004;
        public static final int pug10=0x7f020005;
        public static final int pug11=0x7f020006;
        public static final int pug12=0x7f020007;
        public static final int pug13=0x7f020008;
        public static final int pug14=0x7f020009;
        public static final int pug15=0x7f02000a;
        public static final int pug16=0x7f02000b;
        public static final int pug17=0x7f02000c;
        public static final int pug2=0x7f02000d;
        public static final int pug3=0x7f02000e;
        public static final int pug4=0x7f02000f;
        public static final int pug5=0x7f020010;
        public static final int pug6=0x7f020011;
        public static final int pug7=0x7f020012;
        public static final int pug8=0x7f020013;
        public static final int pug9=0x7f020014;
        public static final int twitter_logo=0x7f020015;
    }
    public static final class id {
        public static final int ScrollView01=0x7f060000;
        public static final int TableRow01=0x7f06000e;
        public static final int TableRow02=0x7f060019;
        public static final int btnMinus=0x7f06000f;
        public static final int btnOk=0x7f06001a;
        public static final int btnPlus=0x7f060011;
        public static final int etCustom=0x7f060010;
        public static final int glyView=0x7f060003;
        public static final int ivAvasig=0x7f060001;
        public static final int ivTwitter=0x7f06001c;
        public static final int rdoCustom=0x7f060013;
        public static final int rdoEveryDay=0x7f060017;
        public static final int rdoEveryHalfDay=0x7f060016;
        public static final int rdoEveryHour=0x7f060015;
        public static final int rdoEveryMin=0x7f060014;
        public static final int rdoGroup01=0x7f060007;
        public static final int rdoGroup02=0x7f060012;
        public static final int rdoManual=0x7f060018;
        public static final int rdoNoScaling=0x7f060008;
        public static final int rdoResizeToScrHeight=0x7f06000a;
        public static final int rdoResizeToScrWidth=0x7f060009;
        public static final int rdoResizeToWpHeight=0x7f06000c;
        public static final int rdoResizeToWpWidth=0x7f06000b;
        public static final int tvAppTitle=0x7f060002;
        public static final int tvNextUpdate=0x7f060006;
        public static final int tvRotation=0x7f06000d;
        public static final int tvScreenSize=0x7f060004;
        public static final int tvTwitter=0x7f06001b;
        public static final int tvVersion=0x7f060005;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int strCorrectAspect=0x7f050002;
        public static final int strCustom=0x7f05000b;
        public static final int strDaily=0x7f050010;
        public static final int strFreq=0x7f05000c;
        public static final int strHalfDay=0x7f05000e;
        public static final int strHourly=0x7f050011;
        public static final int strManual=0x7f05000d;
        public static final int strMinute=0x7f05000f;
        public static final int strNoScaling=0x7f050003;
        public static final int strOk=0x7f05000a;
        public static final int strResizeToScrHeight=0x7f050006;
        public static final int strResizeToScrWidth=0x7f050005;
        public static final int strResizeToWPHeight=0x7f050008;
        public static final int strResizeToWPWidth=0x7f050007;
        public static final int strRotate=0x7f050001;
        public static final int strScaleToFit=0x7f050004;
        public static final int strTwitter=0x7f050009;
    }
    public static final class styleable {
        public static final int[] ImgGallery={
            0x0101004c
        };
        public static final int ImgGallery_android_galleryItemBackground=0;
    }
}
