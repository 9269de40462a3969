package com.alvenia.roottoolbox.pro;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int add=0x7f020000;
        public static final int document=0x7f020001;
        public static final int document_gray=0x7f020002;
        public static final int folder=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int no=0x7f020005;
        public static final int tick=0x7f020006;
    }
    public static final class id {
        public static final int ProgressBar01=0x7f070013;
        public static final int app_path=0x7f070014;
        public static final int appicon=0x7f070003;
        public static final int apptitle=0x7f070004;
        public static final int buttonAdd=0x7f07000b;
        public static final int buttonOk=0x7f07000c;
        public static final int editText1=0x7f07000f;
        public static final int exit_button=0x7f070017;
        public static final int linearLayoutButtons=0x7f07000a;
        public static final int linearLayoutFiles=0x7f070009;
        public static final int listView1=0x7f070010;
        public static final int menuitem_detail_container=0x7f070000;
        public static final int menuitem_list=0x7f070001;
        public static final int package_name=0x7f070015;
        public static final int password_text=0x7f07000e;
        public static final int relLayout1=0x7f070011;
        public static final int txtText=0x7f070012;
        public static final int uninstall_button=0x7f070016;
        public static final int view1=0x7f070002;
        public static final int textViewLabel=0x7f07000d;
        public static final int rootLayout=0x7f070007;
        public static final int scrollView1=0x7f070008;
        public static final int textview_line1=0x7f070005;
        public static final int textview_line2=0x7f070006;
    }
    public static final class layout {
        public static final int activity_menuitem_detail=0x7f030000;
        public static final int activity_menuitem_list=0x7f030001;
        public static final int activity_menuitem_twopane=0x7f030002;
        public static final int custom_row=0x7f030004;
        public static final int dialog_file_chooser=0x7f030005;
        public static final int dialog_file_item=0x7f030006;
        public static final int password=0x7f030007;
        public static final int simple_list_view=0x7f030008;
        public static final int app_row=0x7f030003;
        public static final int splash1=0x7f030009;
        public static final int systemapps_dialog=0x7f03000a;
    }
    public static final class raw {
        public static final int changelog=0x7f040000;
    }
    public static final class string {
        public static final int allow=0x7f050013;
        public static final int app_name=0x7f050000;
        public static final int application_error=0x7f050014;
        public static final int buy_button=0x7f050018;
        public static final int changelog_ok_button=0x7f050003;
        public static final int changelog_title=0x7f050002;
        public static final int check_license=0x7f050010;
        public static final int checking_license=0x7f050011;
        public static final int dialog_accept=0x7f050009;
        public static final int dialog_confirm_create_file=0x7f05000d;
        public static final int dialog_confirm_create_folder=0x7f05000f;
        public static final int dialog_confirm_select_file=0x7f05000c;
        public static final int dialog_confirm_select_folder=0x7f05000e;
        public static final int dialog_create_file=0x7f050007;
        public static final int dialog_create_folder=0x7f050008;
        public static final int dialog_enter_file_name=0x7f05000a;
        public static final int dialog_enter_folder_name=0x7f05000b;
        public static final int dialog_new_file=0x7f050006;
        public static final int dialog_ok=0x7f050005;
        public static final int dialog_select=0x7f050004;
        public static final int dont_allow=0x7f050012;
        public static final int quit_button=0x7f05001a;
        public static final int retry_button=0x7f050019;
        public static final int title_menuitem_detail=0x7f050001;
        public static final int unlicensed_dialog_body=0x7f050016;
        public static final int unlicensed_dialog_retry_body=0x7f050017;
        public static final int unlicensed_dialog_title=0x7f050015;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
