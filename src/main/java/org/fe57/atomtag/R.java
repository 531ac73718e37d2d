package org.fe57.atomtag;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 0x7F060000;
        public static final int AppTheme = 0x7F060001;
        public static final int AtomStyle = 0x7F060002;
        public static final int Theme_Base = 0x7F060003;
        public static final int Theme_Sample = 0x7F060004;
        public static final int Widget = 0x7F060005;
        public static final int Widget_SampleMessage = 0x7F060006;
        public static final int Widget_SampleMessageTile = 0x7F060007;
    }

    public static final class string {
        /** @string/AlertNoTag_button1String */
        public static final int AlertNoTag_button1String = 0x7F040000;
        /** @string/AlertNoTag_button2String */
        public static final int AlertNoTag_button2String = 0x7F040001;
        /** @string/AlertNoTag_buttonExit */
        public static final int AlertNoTag_buttonExit = 0x7F040002;
        /** @string/AlertNoTag_message */
        public static final int AlertNoTag_message = 0x7F040003;
        /** @string/AlertNoTag_message2 */
        public static final int AlertNoTag_message2 = 0x7F040004;
        /** @string/AlertNoTag_title */
        public static final int AlertNoTag_title = 0x7F040005;
        /** @string/AlertPairingRequired */
        public static final int AlertPairingRequired = 0x7F040006;
        /** @string/AlertPairingRequired_button1String */
        public static final int AlertPairingRequired_button1String = 0x7F040007;
        /** @string/AlertPairingRequired_message */
        public static final int AlertPairingRequired_message = 0x7F040008;
        /** @string/DLtitle */
        public static final int DLtitle = 0x7F040009;
        /** @string/ILtitle */
        public static final int ILtitle = 0x7F04000A;
        /** @string/Lmessage */
        public static final int Lmessage = 0x7F04000B;
        /** @string/Sound_and_vibrational_responses */
        public static final int Sound_and_vibrational_responses = 0x7F04000C;
        /** @string/action_about_device */
        public static final int action_about_device = 0x7F04000D;
        /** @string/action_about_software */
        public static final int action_about_software = 0x7F04000E;
        /** @string/action_camera */
        public static final int action_camera = 0x7F04000F;
        /** @string/action_exit */
        public static final int action_exit = 0x7F040010;
        /** @string/action_find_the_device */
        public static final int action_find_the_device = 0x7F040011;
        /** @string/action_help */
        public static final int action_help = 0x7F040012;
        /** @string/action_manage_battery_sound */
        public static final int action_manage_battery_sound = 0x7F040013;
        /** @string/action_manage_reconnect_sound */
        public static final int action_manage_reconnect_sound = 0x7F040014;
        /** @string/action_rescan */
        public static final int action_rescan = 0x7F040015;
        /** @string/action_scale_type */
        public static final int action_scale_type = 0x7F040016;
        /** @string/action_settings */
        public static final int action_settings = 0x7F040017;
        /** @string/action_silent_mode */
        public static final int action_silent_mode = 0x7F040018;
        /** @string/action_turn_off_the_device */
        public static final int action_turn_off_the_device = 0x7F040019;
        /** @string/album_name */
        public static final int album_name = 0x7F04001A;
        /** @string/app_name */
        public static final int app_name = 0x7F04001B;
        /** @string/arc_button */
        public static final int arc_button = 0x7F04001C;
        /** @string/ble_not_supported */
        public static final int ble_not_supported = 0x7F04001D;
        /** @string/circle_button */
        public static final int circle_button = 0x7F04001E;
        /** @string/close */
        public static final int close = 0x7F04001F;
        /** @string/config */
        public static final int config = 0x7F040020;
        /** @string/connected */
        public static final int connected = 0x7F040021;
        /** @string/control */
        public static final int control = 0x7F040022;
        /** @string/desc */
        public static final int desc = 0x7F040023;
        /** @string/dialog_about_device */
        public static final int dialog_about_device = 0x7F040024;
        /** @string/dialog_about_software */
        public static final int dialog_about_software = 0x7F040025;
        /** @string/dialog_about_title */
        public static final int dialog_about_title = 0x7F040026;
        /** @string/dialog_battery_sound_message */
        public static final int dialog_battery_sound_message = 0x7F040027;
        /** @string/dialog_reconnect_sound_message */
        public static final int dialog_reconnect_sound_message = 0x7F040028;
        /** @string/dialog_scale_type_message */
        public static final int dialog_scale_type_message = 0x7F040029;
        /** @string/dialog_scale_type_title */
        public static final int dialog_scale_type_title = 0x7F04002A;
        /** @string/dialog_silent_mode_message */
        public static final int dialog_silent_mode_message = 0x7F04002B;
        /** @string/dialog_turn_off_message */
        public static final int dialog_turn_off_message = 0x7F04002C;
        /** @string/disconnected */
        public static final int disconnected = 0x7F04002D;
        /** @string/empty */
        public static final int empty = 0x7F04002E;
        /** @string/error_bluetooth_not_supported */
        public static final int error_bluetooth_not_supported = 0x7F04002F;
        /** @string/graph */
        public static final int graph = 0x7F040030;
        /** @string/intro_message */
        public static final int intro_message = 0x7F040031;
        /** @string/label_alarm_level */
        public static final int label_alarm_level = 0x7F040032;
        /** @string/label_battery */
        public static final int label_battery = 0x7F040033;
        /** @string/label_conn_events */
        public static final int label_conn_events = 0x7F040034;
        /** @string/label_data */
        public static final int label_data = 0x7F040035;
        /** @string/label_device_address */
        public static final int label_device_address = 0x7F040036;
        /** @string/label_dose */
        public static final int label_dose = 0x7F040037;
        /** @string/label_elapsed_time */
        public static final int label_elapsed_time = 0x7F040038;
        /** @string/label_err */
        public static final int label_err = 0x7F040039;
        /** @string/label_mode */
        public static final int label_mode = 0x7F04003A;
        /** @string/label_mrem */
        public static final int label_mrem = 0x7F04003B;
        /** @string/label_state */
        public static final int label_state = 0x7F04003C;
        /** @string/label_temperature */
        public static final int label_temperature = 0x7F04003D;
        /** @string/label_urh */
        public static final int label_urh = 0x7F04003E;
        /** @string/label_usvh */
        public static final int label_usvh = 0x7F04003F;
        /** @string/levels */
        public static final int levels = 0x7F040040;
        /** @string/location_settings */
        public static final int location_settings = 0x7F040041;
        /** @string/menu_connect */
        public static final int menu_connect = 0x7F040042;
        /** @string/menu_disconnect */
        public static final int menu_disconnect = 0x7F040043;
        /** @string/menu_scan */
        public static final int menu_scan = 0x7F040044;
        /** @string/menu_stop */
        public static final int menu_stop = 0x7F040045;
        /** @string/no */
        public static final int no = 0x7F040046;
        /** @string/no_data */
        public static final int no_data = 0x7F040047;
        /** @string/onClick1k20ms */
        public static final int onClick1k20ms = 0x7F040048;
        /** @string/onClick1ms */
        public static final int onClick1ms = 0x7F040049;
        /** @string/onClick1ms_vibro */
        public static final int onClick1ms_vibro = 0x7F04004A;
        /** @string/onClick20ms */
        public static final int onClick20ms = 0x7F04004B;
        /** @string/onClick20ms_vibro */
        public static final int onClick20ms_vibro = 0x7F04004C;
        /** @string/onClickAlarmLevel */
        public static final int onClickAlarmLevel = 0x7F04004D;
        /** @string/onClickAnalog */
        public static final int onClickAnalog = 0x7F04004E;
        /** @string/onClickAntenna */
        public static final int onClickAntenna = 0x7F04004F;
        /** @string/onClickBattery */
        public static final int onClickBattery = 0x7F040050;
        /** @string/onClickBeepsDuration */
        public static final int onClickBeepsDuration = 0x7F040051;
        /** @string/onClickCalibrate23C */
        public static final int onClickCalibrate23C = 0x7F040052;
        /** @string/onClickCalibrate23C_commit */
        public static final int onClickCalibrate23C_commit = 0x7F040053;
        /** @string/onClickCheckBox */
        public static final int onClickCheckBox = 0x7F040054;
        /** @string/onClickClose */
        public static final int onClickClose = 0x7F040055;
        /** @string/onClickConfig */
        public static final int onClickConfig = 0x7F040056;
        /** @string/onClickDeviceName */
        public static final int onClickDeviceName = 0x7F040057;
        /** @string/onClickDoseAlarmLevel1 */
        public static final int onClickDoseAlarmLevel1 = 0x7F040058;
        /** @string/onClickDoseAlarmLevel2 */
        public static final int onClickDoseAlarmLevel2 = 0x7F040059;
        /** @string/onClickDoseAlarmLevel3 */
        public static final int onClickDoseAlarmLevel3 = 0x7F04005A;
        /** @string/onClickFindMe */
        public static final int onClickFindMe = 0x7F04005B;
        /** @string/onClickFindMe2 */
        public static final int onClickFindMe2 = 0x7F04005C;
        /** @string/onClickFindMe3 */
        public static final int onClickFindMe3 = 0x7F04005D;
        /** @string/onClickIntensityAlarmLevel1 */
        public static final int onClickIntensityAlarmLevel1 = 0x7F04005E;
        /** @string/onClickIntensityAlarmLevel2 */
        public static final int onClickIntensityAlarmLevel2 = 0x7F04005F;
        /** @string/onClickIntensityAlarmLevel3 */
        public static final int onClickIntensityAlarmLevel3 = 0x7F040060;
        /** @string/onClickLongBeeps */
        public static final int onClickLongBeeps = 0x7F040061;
        /** @string/onClickMeasUnits */
        public static final int onClickMeasUnits = 0x7F040062;
        /** @string/onClickMode */
        public static final int onClickMode = 0x7F040063;
        /** @string/onClickMuteAlarm */
        public static final int onClickMuteAlarm = 0x7F040064;
        /** @string/onClickMuteAll */
        public static final int onClickMuteAll = 0x7F040065;
        /** @string/onClickNoBeeps */
        public static final int onClickNoBeeps = 0x7F040066;
        /** @string/onClickNoTicks */
        public static final int onClickNoTicks = 0x7F040067;
        /** @string/onClickNoVibroBeep */
        public static final int onClickNoVibroBeep = 0x7F040068;
        /** @string/onClickNoVibroClick */
        public static final int onClickNoVibroClick = 0x7F040069;
        /** @string/onClickNoVibroNoClick */
        public static final int onClickNoVibroNoClick = 0x7F04006A;
        /** @string/onClickShape */
        public static final int onClickShape = 0x7F04006B;
        /** @string/onClickTone */
        public static final int onClickTone = 0x7F04006C;
        /** @string/onClickUnMute */
        public static final int onClickUnMute = 0x7F04006D;
        /** @string/onClickUnMuteAlarm */
        public static final int onClickUnMuteAlarm = 0x7F04006E;
        /** @string/onClickVibroBeep */
        public static final int onClickVibroBeep = 0x7F04006F;
        /** @string/onClickVibroClick */
        public static final int onClickVibroClick = 0x7F040070;
        /** @string/provider_gps */
        public static final int provider_gps = 0x7F040071;
        /** @string/provider_network */
        public static final int provider_network = 0x7F040072;
        /** @string/rssi */
        public static final int rssi = 0x7F040073;
        /** @string/scan_repeatedly */
        public static final int scan_repeatedly = 0x7F040074;
        /** @string/silent_mode */
        public static final int silent_mode = 0x7F040075;
        /** @string/spaces */
        public static final int spaces = 0x7F040076;
        /** @string/title_devices */
        public static final int title_devices = 0x7F040077;
        /** @string/unknown_characteristic */
        public static final int unknown_characteristic = 0x7F040078;
        /** @string/unknown_device */
        public static final int unknown_device = 0x7F040079;
        /** @string/unknown_service */
        public static final int unknown_service = 0x7F04007A;
        /** @string/use_this_device */
        public static final int use_this_device = 0x7F04007B;
        /** @string/vsleft */
        public static final int vsleft = 0x7F04007C;
        /** @string/vsmessage */
        public static final int vsmessage = 0x7F04007D;
        /** @string/vsmiddle */
        public static final int vsmiddle = 0x7F04007E;
        /** @string/vsright */
        public static final int vsright = 0x7F04007F;
        /** @string/vstitle */
        public static final int vstitle = 0x7F040080;
        /** @string/yes */
        public static final int yes = 0x7F040081;
    }

    public static final class menu {
        /** @menu/atom_tag */
        public static final int atom_tag = 0x7F070000;
        /** @menu/gatt_services */
        public static final int gatt_services = 0x7F070001;
        /** @menu/main */
        public static final int main = 0x7F070002;
    }

    public static final class layout {
        /** @layout/actionbar_indeterminate_progress */
        public static final int actionbar_indeterminate_progress = 0x7F030000;
        /** @layout/actionbar_intermediate_progress */
        public static final int actionbar_intermediate_progress = 0x7F030001;
        /** @layout/activity_main */
        public static final int activity_main = 0x7F030002;
        /** @layout/activity_scan */
        public static final int activity_scan = 0x7F030003;
        /** @layout/activity_settings */
        public static final int activity_settings = 0x7F030004;
        /** @layout/device_control */
        public static final int device_control = 0x7F030005;
        /** @layout/listitem_device */
        public static final int listitem_device = 0x7F030006;
        /** @layout/tab_levels */
        public static final int tab_levels = 0x7F030007;
        /** @layout/tab_settings */
        public static final int tab_settings = 0x7F030008;
        /** @layout/tone_button */
        public static final int tone_button = 0x7F030009;
    }

    public static final class id {
        /** @+id/FrameLayout1 */
        public static final int FrameLayout1 = 0x7F080049;
        /** @+id/FrameLayoutTop */
        public static final int FrameLayoutTop = 0x7F080012;
        /** @+id/ImageButton01 */
        public static final int ImageButton01 = 0x7F080029;
        /** @+id/ImageButton02 */
        public static final int ImageButton02 = 0x7F080028;
        /** @+id/ImageButton03 */
        public static final int ImageButton03 = 0x7F080027;
        /** @+id/ImageButton04 */
        public static final int ImageButton04 = 0x7F080026;
        /** @+id/ImageButton05 */
        public static final int ImageButton05 = 0x7F080025;
        /** @+id/ImageButtonD2 */
        public static final int ImageButtonD2 = 0x7F080037;
        /** @+id/ImageButtonD3 */
        public static final int ImageButtonD3 = 0x7F08003F;
        /** @+id/ImageButtonI2 */
        public static final int ImageButtonI2 = 0x7F080036;
        /** @+id/ImageButtonI3 */
        public static final int ImageButtonI3 = 0x7F08003E;
        /** @+id/TextView01 */
        public static final int TextView01 = 0x7F08001D;
        /** @+id/TextView05 */
        public static final int TextView05 = 0x7F080019;
        /** @+id/TextViewD2 */
        public static final int TextViewD2 = 0x7F080052;
        /** @+id/TextViewD3 */
        public static final int TextViewD3 = 0x7F080054;
        /** @+id/TextViewI2 */
        public static final int TextViewI2 = 0x7F080051;
        /** @+id/TextViewI3 */
        public static final int TextViewI3 = 0x7F080053;
        /** @+id/TextViewL2 */
        public static final int TextViewL2 = 0x7F080035;
        /** @+id/TextViewL3 */
        public static final int TextViewL3 = 0x7F08003D;
        /** @+id/action_about_device */
        public static final int action_about_device = 0x7F08005E;
        /** @+id/action_about_software */
        public static final int action_about_software = 0x7F08005F;
        /** @+id/action_camera */
        public static final int action_camera = 0x7F080059;
        /** @+id/action_exit */
        public static final int action_exit = 0x7F080062;
        /** @+id/action_find_the_device */
        public static final int action_find_the_device = 0x7F080060;
        /** @+id/action_manage_battery_sound */
        public static final int action_manage_battery_sound = 0x7F08005C;
        /** @+id/action_manage_reconnect_sound */
        public static final int action_manage_reconnect_sound = 0x7F08005B;
        /** @+id/action_rescan */
        public static final int action_rescan = 0x7F080058;
        /** @+id/action_scale_type */
        public static final int action_scale_type = 0x7F08005D;
        /** @+id/action_silent_mode */
        public static final int action_silent_mode = 0x7F08005A;
        /** @+id/action_turn_off_the_device */
        public static final int action_turn_off_the_device = 0x7F080061;
        /** @+id/analog_area */
        public static final int analog_area = 0x7F080014;
        /** @+id/antenna_area */
        public static final int antenna_area = 0x7F080018;
        /** @+id/background */
        public static final int background = 0x7F080013;
        /** @+id/battery_area */
        public static final int battery_area = 0x7F08001E;
        /** @+id/button1 */
        public static final int button1 = 0x7F080001;
        /** @+id/button10 */
        public static final int button10 = 0x7F08000B;
        /** @+id/button11 */
        public static final int button11 = 0x7F08000A;
        /** @+id/button12 */
        public static final int button12 = 0x7F08000E;
        /** @+id/button13 */
        public static final int button13 = 0x7F08000C;
        /** @+id/button14 */
        public static final int button14 = 0x7F08000D;
        /** @+id/button15 */
        public static final int button15 = 0x7F080010;
        /** @+id/button2 */
        public static final int button2 = 0x7F080004;
        /** @+id/button3 */
        public static final int button3 = 0x7F08000F;
        /** @+id/button5 */
        public static final int button5 = 0x7F080005;
        /** @+id/button6 */
        public static final int button6 = 0x7F080006;
        /** @+id/button7 */
        public static final int button7 = 0x7F080007;
        /** @+id/button8 */
        public static final int button8 = 0x7F080008;
        /** @+id/button9 */
        public static final int button9 = 0x7F080009;
        /** @+id/button_tone */
        public static final int button_tone = 0x7F080003;
        /** @+id/checkBox1 */
        public static final int checkBox1 = 0x7F080050;
        /** @+id/data_value */
        public static final int data_value = 0x7F080015;
        /** @+id/device_address */
        public static final int device_address = 0x7F080011;
        /** @+id/device_antenna_area */
        public static final int device_antenna_area = 0x7F08004C;
        /** @+id/device_battery */
        public static final int device_battery = 0x7F08004E;
        /** @+id/device_battery_area */
        public static final int device_battery_area = 0x7F08004B;
        /** @+id/device_name */
        public static final int device_name = 0x7F08004A;
        /** @+id/device_rssi */
        public static final int device_rssi = 0x7F08004D;
        /** @+id/device_temperature */
        public static final int device_temperature = 0x7F08004F;
        /** @+id/gatt_services_list */
        public static final int gatt_services_list = 0x7F080048;
        /** @+id/imageButtonD1 */
        public static final int imageButtonD1 = 0x7F08002F;
        /** @+id/imageButtonI1 */
        public static final int imageButtonI1 = 0x7F08002E;
        /** @+id/imageView1 */
        public static final int imageView1 = 0x7F08002B;
        /** @+id/imageViewD1 */
        public static final int imageViewD1 = 0x7F080032;
        /** @+id/imageViewD2 */
        public static final int imageViewD2 = 0x7F08003A;
        /** @+id/imageViewD3 */
        public static final int imageViewD3 = 0x7F080042;
        /** @+id/imageViewI1 */
        public static final int imageViewI1 = 0x7F080030;
        /** @+id/imageViewI2 */
        public static final int imageViewI2 = 0x7F080038;
        /** @+id/imageViewI3 */
        public static final int imageViewI3 = 0x7F080040;
        /** @+id/level1 */
        public static final int level1 = 0x7F08002D;
        /** @+id/level2 */
        public static final int level2 = 0x7F080034;
        /** @+id/level3 */
        public static final int level3 = 0x7F08003C;
        /** @+id/list */
        public static final int list = 0x7F080000;
        /** @+id/menu_connect */
        public static final int menu_connect = 0x7F080064;
        /** @+id/menu_disconnect */
        public static final int menu_disconnect = 0x7F080065;
        /** @+id/menu_refresh */
        public static final int menu_refresh = 0x7F080063;
        /** @+id/menu_scan */
        public static final int menu_scan = 0x7F080066;
        /** @+id/menu_stop */
        public static final int menu_stop = 0x7F080067;
        /** @+id/progressBar1 */
        public static final int progressBar1 = 0x7F08001B;
        /** @+id/queue_area */
        public static final int queue_area = 0x7F08001A;
        /** @+id/selected */
        public static final int selected = 0x7F080057;
        /** @+id/shape_area */
        public static final int shape_area = 0x7F080045;
        /** @+id/tab1 */
        public static final int tab1 = 0x7F080023;
        /** @+id/tab2 */
        public static final int tab2 = 0x7F08002C;
        /** @+id/tab3 */
        public static final int tab3 = 0x7F080044;
        /** @+id/testarea */
        public static final int testarea = 0x7F08001F;
        /** @+id/textView1 */
        public static final int textView1 = 0x7F080021;
        /** @+id/textView11 */
        public static final int textView11 = 0x7F08002A;
        /** @+id/textView2 */
        public static final int textView2 = 0x7F080047;
        /** @+id/textView3 */
        public static final int textView3 = 0x7F080016;
        /** @+id/textView4 */
        public static final int textView4 = 0x7F080017;
        /** @+id/textView5 */
        public static final int textView5 = 0x7F080020;
        /** @+id/textView6 */
        public static final int textView6 = 0x7F080022;
        /** @+id/textView7 */
        public static final int textView7 = 0x7F080046;
        /** @+id/textView8 */
        public static final int textView8 = 0x7F080024;
        /** @+id/textView9 */
        public static final int textView9 = 0x7F08001C;
        /** @+id/textViewD1 */
        public static final int textViewD1 = 0x7F080033;
        /** @+id/textViewD2 */
        public static final int textViewD2 = 0x7F08003B;
        /** @+id/textViewD3 */
        public static final int textViewD3 = 0x7F080043;
        /** @+id/textViewI1 */
        public static final int textViewI1 = 0x7F080031;
        /** @+id/textViewI2 */
        public static final int textViewI2 = 0x7F080039;
        /** @+id/textViewI3 */
        public static final int textViewI3 = 0x7F080041;
        /** @+id/textViewL1 */
        public static final int textViewL1 = 0x7F080002;
        /** @+id/tune_button_image */
        public static final int tune_button_image = 0x7F080055;
        /** @+id/tune_button_text */
        public static final int tune_button_text = 0x7F080056;
    }

    public static final class drawable {
        /** @drawable/atomtag */
        public static final int atomtag = 0x7F020000;
        /** @drawable/atomtags */
        public static final int atomtags = 0x7F020001;
        /** @drawable/background */
        public static final int background = 0x7F020002;
        /** @drawable/background_wide */
        public static final int background_wide = 0x7F020003;
        /** @drawable/cbchk */
        public static final int cbchk = 0x7F020004;
        /** @drawable/cbchk_bw */
        public static final int cbchk_bw = 0x7F020005;
        /** @drawable/cbunchk */
        public static final int cbunchk = 0x7F020006;
        /** @drawable/cbunchk_bw */
        public static final int cbunchk_bw = 0x7F020007;
        /** @drawable/checkbox_selector */
        public static final int checkbox_selector = 0x7F020008;
        /** @drawable/divider */
        public static final int divider = 0x7F020009;
        /** @drawable/dtres */
        public static final int dtres = 0x7F02000A;
        /** @drawable/greenatomtag */
        public static final int greenatomtag = 0x7F02000B;
        /** @drawable/greenatomtag2 */
        public static final int greenatomtag2 = 0x7F02000C;
        /** @drawable/ic_launcher */
        public static final int ic_launcher = 0x7F02000D;
        /** @drawable/itres */
        public static final int itres = 0x7F02000E;
        /** @drawable/logo_atom */
        public static final int logo_atom = 0x7F02000F;
        /** @drawable/notify_alarm */
        public static final int notify_alarm = 0x7F020010;
        /** @drawable/notify_connect */
        public static final int notify_connect = 0x7F020011;
        /** @drawable/notify_connect1 */
        public static final int notify_connect1 = 0x7F020012;
        /** @drawable/notify_connect2 */
        public static final int notify_connect2 = 0x7F020013;
        /** @drawable/notify_connected */
        public static final int notify_connected = 0x7F020014;
        /** @drawable/notify_disconnected */
        public static final int notify_disconnected = 0x7F020015;
        /** @drawable/notify_white */
        public static final int notify_white = 0x7F020016;
        /** @drawable/novibro_beep */
        public static final int novibro_beep = 0x7F020017;
        /** @drawable/novibro_click */
        public static final int novibro_click = 0x7F020018;
        /** @drawable/novibro_noclick */
        public static final int novibro_noclick = 0x7F020019;
        /** @drawable/rounded_edges */
        public static final int rounded_edges = 0x7F02001A;
        /** @drawable/tab_divider */
        public static final int tab_divider = 0x7F02001B;
        /** @drawable/tile */
        public static final int tile = 0x7F02001C;
        /** @drawable/tuning_fork_32x32 */
        public static final int tuning_fork_32x32 = 0x7F02001D;
        /** @drawable/tuning_fork_40x40 */
        public static final int tuning_fork_40x40 = 0x7F02001E;
        /** @drawable/vibro_beep */
        public static final int vibro_beep = 0x7F02001F;
        /** @drawable/vibro_click */
        public static final int vibro_click = 0x7F020020;
    }

    public static final class dimen {
        /** @dimen/activity_horizontal_margin */
        public static final int activity_horizontal_margin = 0x7F050000;
        /** @dimen/horizontal_page_margin */
        public static final int horizontal_page_margin = 0x7F050001;
        /** @dimen/margin_huge */
        public static final int margin_huge = 0x7F050002;
        /** @dimen/margin_large */
        public static final int margin_large = 0x7F050003;
        /** @dimen/margin_medium */
        public static final int margin_medium = 0x7F050004;
        /** @dimen/margin_small */
        public static final int margin_small = 0x7F050005;
        /** @dimen/margin_tiny */
        public static final int margin_tiny = 0x7F050006;
        /** @dimen/myFontSize */
        public static final int myFontSize = 0x7F050007;
        /** @dimen/vertical_page_margin */
        public static final int vertical_page_margin = 0x7F050008;
    }

    public static final class attr {
    }
}
