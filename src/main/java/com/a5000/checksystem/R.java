package com.a5000.checksystem;

public final class R {
  private R() {}

  public static final class color {
    public static int black;
    public static int colorAccent;
    public static int colorPrimary;
    public static int colorPrimaryDark;
    public static int ic_launcher_background;
    public static int purple_200;
    public static int purple_500;
    public static int purple_700;
    public static int teal_200;
    public static int teal_700;
    public static int white;

    static {
      black = 0x7f050021;
      colorAccent = 0x7f050030;
      colorPrimary = 0x7f050031;
      colorPrimaryDark = 0x7f050032;
      ic_launcher_background = 0x7f05006e;
      purple_200 = 0x7f050304;
      purple_500 = 0x7f050305;
      purple_700 = 0x7f050306;
      teal_200 = 0x7f050313;
      teal_700 = 0x7f050314;
      white = 0x7f050317;
    }

    private color() {}
  }

  public static final class drawable {
    public static int circle_background;
    public static int ic_launcher_background;
    public static int ic_launcher_foreground;
    public static int ic_refresh;
    public static int ic_settings;
    public static int status_indicator;

    static {
      circle_background = 0x7f070081;
      ic_launcher_background = 0x7f0700a6;
      ic_launcher_foreground = 0x7f0700a7;
      ic_refresh = 0x7f0700af;
      ic_settings = 0x7f0700b1;
      status_indicator = 0x7f0700fa;
    }

    private drawable() {}
  }

  public static final class id {
    public static int accessControlMode;
    public static int bottomPanel;
    public static int cameraButton;
    public static int cameraContainer;
    public static int cameraReturnDelayInput;
    public static int cameraReturnDelayLayout;
    public static int clearFailedScans;
    public static int clearScannedData;
    public static int codeFeedbackDurationInput;
    public static int connectionSettingsCard;
    public static int connectionStatusContainer;
    public static int connectionStatusIndicator;
    public static int connectionStatusText;
    public static int connectionTypeGroup;
    public static int dataCollectionMode;
    public static int domainConnection;
    public static int exportSettings;
    public static int importSettings;
    public static int ipConnection;
    public static int loginInput;
    public static int monitor1;
    public static int monitor2;
    public static int monitor3;
    public static int monitor4;
    public static int monitor5;
    public static int monitorGroup;
    public static int passwordInput;
    public static int preview_view;
    public static int regexEnabledSwitch;
    public static int regexPatternInput;
    public static int regexPatternLayout;
    public static int reloadPageButton;
    public static int retryFailedScans;
    public static int retryFailedScansSwitch;
    public static int scannerInput;
    public static int scannerMode;
    public static int scannerOverlay;
    public static int scanningModeGroup;
    public static int scanningSettingsCard;
    public static int sendButton;
    public static int serverAddressInput;
    public static int settingsButton;
    public static int terminalInput;
    public static int testConnectionButton;
    public static int testValueInput;
    public static int viewFailedScans;
    public static int viewLogPathButton;
    public static int viewScannedData;
    public static int webView;
    public static int workModeGroup;

    static {
      accessControlMode = 0x7f08000f;
      bottomPanel = 0x7f080061;
      cameraButton = 0x7f080069;
      cameraContainer = 0x7f08006a;
      cameraReturnDelayInput = 0x7f08006b;
      cameraReturnDelayLayout = 0x7f08006c;
      clearFailedScans = 0x7f08007b;
      clearScannedData = 0x7f08007c;
      codeFeedbackDurationInput = 0x7f080082;
      connectionSettingsCard = 0x7f080087;
      connectionStatusContainer = 0x7f080088;
      connectionStatusIndicator = 0x7f080089;
      connectionStatusText = 0x7f08008a;
      connectionTypeGroup = 0x7f08008b;
      dataCollectionMode = 0x7f08009b;
      domainConnection = 0x7f0800b0;
      exportSettings = 0x7f0800ca;
      importSettings = 0x7f0800f6;
      ipConnection = 0x7f0800fc;
      loginInput = 0x7f08010c;
      monitor1 = 0x7f08012a;
      monitor2 = 0x7f08012b;
      monitor3 = 0x7f08012c;
      monitor4 = 0x7f08012d;
      monitor5 = 0x7f08012e;
      monitorGroup = 0x7f08012f;
      passwordInput = 0x7f08017b;
      preview_view = 0x7f080186;
      regexEnabledSwitch = 0x7f08018c;
      regexPatternInput = 0x7f08018d;
      regexPatternLayout = 0x7f08018e;
      reloadPageButton = 0x7f08018f;
      retryFailedScans = 0x7f080191;
      retryFailedScansSwitch = 0x7f080192;
      scannerInput = 0x7f08019e;
      scannerMode = 0x7f08019f;
      scannerOverlay = 0x7f0801a0;
      scanningModeGroup = 0x7f0801a1;
      scanningSettingsCard = 0x7f0801a2;
      sendButton = 0x7f0801b6;
      serverAddressInput = 0x7f0801b7;
      settingsButton = 0x7f0801b8;
      terminalInput = 0x7f0801ed;
      testConnectionButton = 0x7f0801ee;
      testValueInput = 0x7f0801ef;
      viewFailedScans = 0x7f080216;
      viewLogPathButton = 0x7f080217;
      viewScannedData = 0x7f080218;
      webView = 0x7f080221;
      workModeGroup = 0x7f080227;
    }

    private id() {}
  }

  public static final class layout {
    public static int activity_main;
    public static int activity_nfc;
    public static int activity_scanner;
    public static int activity_settings;

    static {
      activity_main = 0x7f0b001c;
      activity_nfc = 0x7f0b001d;
      activity_scanner = 0x7f0b001e;
      activity_settings = 0x7f0b001f;
    }

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher;
    public static int ic_launcher_round;

    static {
      ic_launcher = 0x7f0d0000;
      ic_launcher_round = 0x7f0d0001;
    }

    private mipmap() {}
  }

  public static final class string {
    public static int access_control;
    public static int additional_info;
    public static int app_name;
    public static int camera;
    public static int camera_delay_summary;
    public static int camera_return_delay;
    public static int camera_settings;
    public static int cancel;
    public static int choose_action;
    public static int choose_import_method;
    public static int clear_failed_scans;
    public static int clear_failed_scans_message;
    public static int clear_scanned_data;
    public static int clear_scanned_data_message;
    public static int close;
    public static int code_feedback_duration;
    public static int code_feedback_summary;
    public static int confirm_clear;
    public static int connection_error;
    public static int connection_settings;
    public static int connection_test_failed;
    public static int connection_test_success;
    public static int data_cleared;
    public static int data_collection;
    public static int data_collection_help;
    public static int data_management;
    public static int domain;
    public static int domain_connection;
    public static int enable_regex;
    public static int export_error;
    public static int export_scanned_data;
    public static int export_settings;
    public static int failed_scans_cleared;
    public static int generate_qr;
    public static int generate_qr_error;
    public static int go_to_file;
    public static int import_error;
    public static int import_settings;
    public static int invalid_server_address;
    public static int ip;
    public static int ip_connection;
    public static int login;
    public static int monitor;
    public static int no;
    public static int open_file;
    public static int password;
    public static int port_required;
    public static int qr_code_scan_message;
    public static int qr_code_settings;
    public static int regex_enabled;
    public static int regex_pattern;
    public static int reload_page;
    public static int retry_failed_scans;
    public static int retry_failed_scans_now;
    public static int save;
    public static int save_copy;
    public static int scan_qr_code;
    public static int scanner;
    public static int scanning_cancelled;
    public static int scanning_help_text;
    public static int scanning_settings;
    public static int select_json_file;
    public static int send;
    public static int server_address;
    public static int settings;
    public static int settings_exported;
    public static int settings_imported;
    public static int settings_save_success;
    public static int settings_title;
    public static int terminal;
    public static int test_connection;
    public static int test_value;
    public static int ui_lock_help;
    public static int view_failed_scans;
    public static int view_log_path;
    public static int work_mode;
    public static int yes;

    static {
      access_control = 0x7f10001b;
      additional_info = 0x7f10001c;
      app_name = 0x7f10001e;
      camera = 0x7f10002e;
      camera_delay_summary = 0x7f10002f;
      camera_return_delay = 0x7f100030;
      camera_settings = 0x7f100031;
      cancel = 0x7f100032;
      choose_action = 0x7f100036;
      choose_import_method = 0x7f100037;
      clear_failed_scans = 0x7f100038;
      clear_failed_scans_message = 0x7f100039;
      clear_scanned_data = 0x7f10003a;
      clear_scanned_data_message = 0x7f10003b;
      close = 0x7f10003d;
      code_feedback_duration = 0x7f10003e;
      code_feedback_summary = 0x7f10003f;
      confirm_clear = 0x7f100052;
      connection_error = 0x7f100053;
      connection_settings = 0x7f100054;
      connection_test_failed = 0x7f100055;
      connection_test_success = 0x7f100056;
      data_cleared = 0x7f100057;
      data_collection = 0x7f100058;
      data_collection_help = 0x7f100059;
      data_management = 0x7f10005a;
      domain = 0x7f10005c;
      domain_connection = 0x7f10005d;
      enable_regex = 0x7f10005e;
      export_error = 0x7f100061;
      export_scanned_data = 0x7f100062;
      export_settings = 0x7f100063;
      failed_scans_cleared = 0x7f100067;
      generate_qr = 0x7f100068;
      generate_qr_error = 0x7f100069;
      go_to_file = 0x7f10006a;
      import_error = 0x7f10006d;
      import_settings = 0x7f10006e;
      invalid_server_address = 0x7f10006f;
      ip = 0x7f100070;
      ip_connection = 0x7f100071;
      login = 0x7f10007c;
      monitor = 0x7f1000a3;
      no = 0x7f1000e2;
      open_file = 0x7f1000e3;
      password = 0x7f1000e4;
      port_required = 0x7f1000ea;
      qr_code_scan_message = 0x7f1000eb;
      qr_code_settings = 0x7f1000ec;
      regex_enabled = 0x7f1000ed;
      regex_pattern = 0x7f1000ee;
      reload_page = 0x7f1000ef;
      retry_failed_scans = 0x7f1000f0;
      retry_failed_scans_now = 0x7f1000f1;
      save = 0x7f1000f2;
      save_copy = 0x7f1000f3;
      scan_qr_code = 0x7f1000f4;
      scanner = 0x7f1000f5;
      scanning_cancelled = 0x7f1000f6;
      scanning_help_text = 0x7f1000f7;
      scanning_settings = 0x7f1000f8;
      select_json_file = 0x7f1000fd;
      send = 0x7f1000fe;
      server_address = 0x7f1000ff;
      settings = 0x7f100100;
      settings_exported = 0x7f100101;
      settings_imported = 0x7f100102;
      settings_save_success = 0x7f100103;
      settings_title = 0x7f100104;
      terminal = 0x7f100108;
      test_connection = 0x7f100109;
      test_value = 0x7f10010a;
      ui_lock_help = 0x7f10010b;
      view_failed_scans = 0x7f10010c;
      view_log_path = 0x7f10010d;
      work_mode = 0x7f10010e;
      yes = 0x7f10010f;
    }

    private string() {}
  }

  public static final class style {
    public static int Theme_A5000CheckSystem;

    static {
      Theme_A5000CheckSystem = 0x7f11020b;
    }

    private style() {}
  }

  public static final class xml {
    public static int file_paths;
    public static int network_security_config;
    public static int nfc_tech_filter;

    static {
      file_paths = 0x7f130000;
      network_security_config = 0x7f130001;
      nfc_tech_filter = 0x7f130002;
    }

    private xml() {}
  }
}
