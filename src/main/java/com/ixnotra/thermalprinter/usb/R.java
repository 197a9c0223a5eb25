package com.ixnotra.thermalprinter.usb;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int black_01 = 2131034146;
        public static final int dark_01 = 2131034159;
        public static final int defaultColor = 2131034160;
        public static final int dialogBg = 2131034199;
        public static final int floatButton = 2131034206;
        public static final int gray = 2131034209;
        public static final int gray_01 = 2131034210;
        public static final int gray_02 = 2131034211;
        public static final int isOff = 2131034214;
        public static final int isOn = 2131034215;
        public static final int listItem = 2131034216;
        public static final int listItemHr = 2131034217;
        public static final int printTool = 2131034748;
        public static final int progress_bar = 2131034749;
        public static final int video_tutorial = 2131034764;
        public static final int white = 2131034765;

        private color() {
        }
    }

    public static final class id {
        public static final int appHint = 2131230794;
        public static final int btnSelect = 2131230809;
        public static final int btnTest1 = 2131230810;
        public static final int btnTest2 = 2131230811;
        public static final int clickableArea = 2131230826;
        public static final int devLHint = 2131230855;
        public static final int devList = 2131230856;
        public static final int deviceInfo = 2131230857;
        public static final int hr = 2131230913;
        public static final int html = 2131230914;
        public static final int otgStatus = 2131231013;
        public static final int progressBar = 2131231031;
        public static final int refreshDevList = 2131231037;
        public static final int tdid = 2131231128;
        public static final int tdname = 2131231129;
        public static final int tmname = 2131231150;
        public static final int toolbar = 2131231152;
        public static final int tpid = 2131231156;
        public static final int tpname = 2131231157;
        public static final int tvPrivacy = 2131231166;
        public static final int tvid = 2131231167;
        public static final int txtView = 2131231168;
        public static final int usb = 2131231173;
        public static final int vdid = 2131231175;
        public static final int vdname = 2131231176;
        public static final int vmname = 2131231184;
        public static final int vpid = 2131231185;
        public static final int vpname = 2131231186;
        public static final int vvid = 2131231187;

        private id() {
        }
    }

    public static final class string {
        public static final int app_device_list = 2131689500;
        public static final int app_hint = 2131689501;
        public static final int app_name = 2131689502;
        public static final int dev_list_hint = 2131689514;
        public static final int error = 2131689515;
        public static final int fb_empty = 2131689521;
        public static final int hex1 = 2131689522;
        public static final int hex2 = 2131689523;
        public static final int hex3 = 2131689524;
        public static final int otg_available = 2131689623;
        public static final int otg_unavailable = 2131689624;
        public static final int print_fail = 2131689630;
        public static final int print_success = 2131689631;
        public static final int printing = 2131689632;
        public static final int privacy = 2131689633;
        public static final int select_usb_device = 2131689638;
        public static final int selected_device = 2131689639;
        public static final int test1 = 2131689643;
        public static final int test2 = 2131689644;
        public static final int v_device_id = 2131689645;
        public static final int v_device_name = 2131689646;
        public static final int v_manufacturer = 2131689647;
        public static final int v_product_id = 2131689648;
        public static final int v_product_name = 2131689649;
        public static final int v_vendor_id = 2131689650;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static final int ic_close = 2131165321;
        public static final int ic_refresh = 2131165330;
        public static final int ic_usb = 2131165332;

        private drawable() {
        }
    }

    public static final class style {
        public static final int Theme_ThermalPrinterBTUSB = 2131755618;
        public static final int Theme_ThermalPrinterBTUSB_NoActionBar = 2131755619;

        private style() {
        }
    }

    public static final class layout {
        public static final int dev_item = 2131427372;
        public static final int main_activity = 2131427378;
        public static final int printing_activity = 2131427431;
        public static final int privacy = 2131427432;
        public static final int usb_devlist = 2131427437;

        private layout() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
