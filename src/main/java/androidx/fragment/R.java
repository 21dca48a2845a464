package androidx.fragment;

public final class R {
  private R() {}

  public static final class anim {
    public static int fragment_fast_out_extra_slow_in;

    static {
      fragment_fast_out_extra_slow_in = 0x7f01001c;
    }

    private anim() {}
  }

  public static final class animator {
    public static int fragment_close_enter;
    public static int fragment_close_exit;
    public static int fragment_fade_enter;
    public static int fragment_fade_exit;
    public static int fragment_open_enter;
    public static int fragment_open_exit;

    static {
      fragment_close_enter = 0x7f020003;
      fragment_close_exit = 0x7f020004;
      fragment_fade_enter = 0x7f020005;
      fragment_fade_exit = 0x7f020006;
      fragment_open_enter = 0x7f020007;
      fragment_open_exit = 0x7f020008;
    }

    private animator() {}
  }

  public static final class attr {
    public static int alpha;
    public static int font;
    public static int fontProviderAuthority;
    public static int fontProviderCerts;
    public static int fontProviderFetchStrategy;
    public static int fontProviderFetchTimeout;
    public static int fontProviderPackage;
    public static int fontProviderQuery;
    public static int fontStyle;
    public static int fontVariationSettings;
    public static int fontWeight;
    public static int ttcIndex;

    static {
      alpha = 0x7f03002e;
      font = 0x7f0301fe;
      fontProviderAuthority = 0x7f030200;
      fontProviderCerts = 0x7f030201;
      fontProviderFetchStrategy = 0x7f030202;
      fontProviderFetchTimeout = 0x7f030203;
      fontProviderPackage = 0x7f030204;
      fontProviderQuery = 0x7f030205;
      fontStyle = 0x7f030207;
      fontVariationSettings = 0x7f030208;
      fontWeight = 0x7f030209;
      ttcIndex = 0x7f0304be;
    }

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter;
    public static int notification_icon_bg_color;
    public static int ripple_material_light;
    public static int secondary_text_default_material_light;

    static {
      notification_action_color_filter = 0x7f0502fa;
      notification_icon_bg_color = 0x7f0502fb;
      ripple_material_light = 0x7f050308;
      secondary_text_default_material_light = 0x7f05030a;
    }

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material;
    public static int compat_button_inset_vertical_material;
    public static int compat_button_padding_horizontal_material;
    public static int compat_button_padding_vertical_material;
    public static int compat_control_corner_material;
    public static int compat_notification_large_icon_max_height;
    public static int compat_notification_large_icon_max_width;
    public static int notification_action_icon_size;
    public static int notification_action_text_size;
    public static int notification_big_circle_margin;
    public static int notification_content_margin_start;
    public static int notification_large_icon_height;
    public static int notification_large_icon_width;
    public static int notification_main_column_padding_top;
    public static int notification_media_narrow_margin;
    public static int notification_right_icon_size;
    public static int notification_right_side_padding_top;
    public static int notification_small_icon_background_padding;
    public static int notification_small_icon_size_as_large;
    public static int notification_subtext_size;
    public static int notification_top_pad;
    public static int notification_top_pad_large_text;

    static {
      compat_button_inset_horizontal_material = 0x7f060056;
      compat_button_inset_vertical_material = 0x7f060057;
      compat_button_padding_horizontal_material = 0x7f060058;
      compat_button_padding_vertical_material = 0x7f060059;
      compat_control_corner_material = 0x7f06005a;
      compat_notification_large_icon_max_height = 0x7f06005b;
      compat_notification_large_icon_max_width = 0x7f06005c;
      notification_action_icon_size = 0x7f060305;
      notification_action_text_size = 0x7f060306;
      notification_big_circle_margin = 0x7f060307;
      notification_content_margin_start = 0x7f060308;
      notification_large_icon_height = 0x7f060309;
      notification_large_icon_width = 0x7f06030a;
      notification_main_column_padding_top = 0x7f06030b;
      notification_media_narrow_margin = 0x7f06030c;
      notification_right_icon_size = 0x7f06030d;
      notification_right_side_padding_top = 0x7f06030e;
      notification_small_icon_background_padding = 0x7f06030f;
      notification_small_icon_size_as_large = 0x7f060310;
      notification_subtext_size = 0x7f060311;
      notification_top_pad = 0x7f060312;
      notification_top_pad_large_text = 0x7f060313;
    }

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background;
    public static int notification_bg;
    public static int notification_bg_low;
    public static int notification_bg_low_normal;
    public static int notification_bg_low_pressed;
    public static int notification_bg_normal;
    public static int notification_bg_normal_pressed;
    public static int notification_icon_background;
    public static int notification_template_icon_bg;
    public static int notification_template_icon_low_bg;
    public static int notification_tile_bg;
    public static int notify_panel_notification_icon_bg;

    static {
      notification_action_background = 0x7f0700ed;
      notification_bg = 0x7f0700ee;
      notification_bg_low = 0x7f0700ef;
      notification_bg_low_normal = 0x7f0700f0;
      notification_bg_low_pressed = 0x7f0700f1;
      notification_bg_normal = 0x7f0700f2;
      notification_bg_normal_pressed = 0x7f0700f3;
      notification_icon_background = 0x7f0700f4;
      notification_template_icon_bg = 0x7f0700f6;
      notification_template_icon_low_bg = 0x7f0700f7;
      notification_tile_bg = 0x7f0700f8;
      notify_panel_notification_icon_bg = 0x7f0700f9;
    }

    private drawable() {}
  }

  public static final class id {
    public static int accessibility_action_clickable_span;
    public static int accessibility_custom_action_0;
    public static int accessibility_custom_action_1;
    public static int accessibility_custom_action_10;
    public static int accessibility_custom_action_11;
    public static int accessibility_custom_action_12;
    public static int accessibility_custom_action_13;
    public static int accessibility_custom_action_14;
    public static int accessibility_custom_action_15;
    public static int accessibility_custom_action_16;
    public static int accessibility_custom_action_17;
    public static int accessibility_custom_action_18;
    public static int accessibility_custom_action_19;
    public static int accessibility_custom_action_2;
    public static int accessibility_custom_action_20;
    public static int accessibility_custom_action_21;
    public static int accessibility_custom_action_22;
    public static int accessibility_custom_action_23;
    public static int accessibility_custom_action_24;
    public static int accessibility_custom_action_25;
    public static int accessibility_custom_action_26;
    public static int accessibility_custom_action_27;
    public static int accessibility_custom_action_28;
    public static int accessibility_custom_action_29;
    public static int accessibility_custom_action_3;
    public static int accessibility_custom_action_30;
    public static int accessibility_custom_action_31;
    public static int accessibility_custom_action_4;
    public static int accessibility_custom_action_5;
    public static int accessibility_custom_action_6;
    public static int accessibility_custom_action_7;
    public static int accessibility_custom_action_8;
    public static int accessibility_custom_action_9;
    public static int action_container;
    public static int action_divider;
    public static int action_image;
    public static int action_text;
    public static int actions;
    public static int async;
    public static int blocking;
    public static int chronometer;
    public static int dialog_button;
    public static int forever;
    public static int fragment_container_view_tag;
    public static int icon;
    public static int icon_group;
    public static int info;
    public static int italic;
    public static int line1;
    public static int line3;
    public static int normal;
    public static int notification_background;
    public static int notification_main_column;
    public static int notification_main_column_container;
    public static int right_icon;
    public static int right_side;
    public static int special_effects_controller_view_tag;
    public static int tag_accessibility_actions;
    public static int tag_accessibility_clickable_spans;
    public static int tag_accessibility_heading;
    public static int tag_accessibility_pane_title;
    public static int tag_screen_reader_focusable;
    public static int tag_transition_group;
    public static int tag_unhandled_key_event_manager;
    public static int tag_unhandled_key_listeners;
    public static int text;
    public static int text2;
    public static int time;
    public static int title;
    public static int view_tree_lifecycle_owner;
    public static int view_tree_saved_state_registry_owner;
    public static int view_tree_view_model_store_owner;
    public static int visible_removing_fragment_view_tag;

    static {
      accessibility_action_clickable_span = 0x7f080010;
      accessibility_custom_action_0 = 0x7f080011;
      accessibility_custom_action_1 = 0x7f080012;
      accessibility_custom_action_10 = 0x7f080013;
      accessibility_custom_action_11 = 0x7f080014;
      accessibility_custom_action_12 = 0x7f080015;
      accessibility_custom_action_13 = 0x7f080016;
      accessibility_custom_action_14 = 0x7f080017;
      accessibility_custom_action_15 = 0x7f080018;
      accessibility_custom_action_16 = 0x7f080019;
      accessibility_custom_action_17 = 0x7f08001a;
      accessibility_custom_action_18 = 0x7f08001b;
      accessibility_custom_action_19 = 0x7f08001c;
      accessibility_custom_action_2 = 0x7f08001d;
      accessibility_custom_action_20 = 0x7f08001e;
      accessibility_custom_action_21 = 0x7f08001f;
      accessibility_custom_action_22 = 0x7f080020;
      accessibility_custom_action_23 = 0x7f080021;
      accessibility_custom_action_24 = 0x7f080022;
      accessibility_custom_action_25 = 0x7f080023;
      accessibility_custom_action_26 = 0x7f080024;
      accessibility_custom_action_27 = 0x7f080025;
      accessibility_custom_action_28 = 0x7f080026;
      accessibility_custom_action_29 = 0x7f080027;
      accessibility_custom_action_3 = 0x7f080028;
      accessibility_custom_action_30 = 0x7f080029;
      accessibility_custom_action_31 = 0x7f08002a;
      accessibility_custom_action_4 = 0x7f08002b;
      accessibility_custom_action_5 = 0x7f08002c;
      accessibility_custom_action_6 = 0x7f08002d;
      accessibility_custom_action_7 = 0x7f08002e;
      accessibility_custom_action_8 = 0x7f08002f;
      accessibility_custom_action_9 = 0x7f080030;
      action_container = 0x7f08003b;
      action_divider = 0x7f08003d;
      action_image = 0x7f08003e;
      action_text = 0x7f080044;
      actions = 0x7f080045;
      async = 0x7f080055;
      blocking = 0x7f08005f;
      chronometer = 0x7f080079;
      dialog_button = 0x7f0800a8;
      forever = 0x7f0800db;
      fragment_container_view_tag = 0x7f0800dc;
      icon = 0x7f0800ee;
      icon_group = 0x7f0800ef;
      info = 0x7f0800f9;
      italic = 0x7f0800fd;
      line1 = 0x7f080107;
      line3 = 0x7f080108;
      normal = 0x7f08015c;
      notification_background = 0x7f08015e;
      notification_main_column = 0x7f08015f;
      notification_main_column_container = 0x7f080160;
      right_icon = 0x7f080196;
      right_side = 0x7f080197;
      special_effects_controller_view_tag = 0x7f0801c9;
      tag_accessibility_actions = 0x7f0801e0;
      tag_accessibility_clickable_spans = 0x7f0801e1;
      tag_accessibility_heading = 0x7f0801e2;
      tag_accessibility_pane_title = 0x7f0801e3;
      tag_screen_reader_focusable = 0x7f0801e7;
      tag_transition_group = 0x7f0801e9;
      tag_unhandled_key_event_manager = 0x7f0801ea;
      tag_unhandled_key_listeners = 0x7f0801eb;
      text = 0x7f0801f0;
      text2 = 0x7f0801f1;
      time = 0x7f080200;
      title = 0x7f080201;
      view_tree_lifecycle_owner = 0x7f08021b;
      view_tree_saved_state_registry_owner = 0x7f08021d;
      view_tree_view_model_store_owner = 0x7f08021e;
      visible_removing_fragment_view_tag = 0x7f080220;
    }

    private id() {}
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum;

    static {
      status_bar_notification_info_maxnum = 0x7f090044;
    }

    private integer() {}
  }

  public static final class layout {
    public static int custom_dialog;
    public static int notification_action;
    public static int notification_action_tombstone;
    public static int notification_template_custom_big;
    public static int notification_template_icon_group;
    public static int notification_template_part_chronometer;
    public static int notification_template_part_time;

    static {
      custom_dialog = 0x7f0b0020;
      notification_action = 0x7f0b0065;
      notification_action_tombstone = 0x7f0b0066;
      notification_template_custom_big = 0x7f0b0067;
      notification_template_icon_group = 0x7f0b0068;
      notification_template_part_chronometer = 0x7f0b0069;
      notification_template_part_time = 0x7f0b006a;
    }

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow;

    static {
      status_bar_notification_info_overflow = 0x7f100107;
    }

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification;
    public static int TextAppearance_Compat_Notification_Info;
    public static int TextAppearance_Compat_Notification_Line2;
    public static int TextAppearance_Compat_Notification_Time;
    public static int TextAppearance_Compat_Notification_Title;
    public static int Widget_Compat_NotificationActionContainer;
    public static int Widget_Compat_NotificationActionText;

    static {
      TextAppearance_Compat_Notification = 0x7f1101c3;
      TextAppearance_Compat_Notification_Info = 0x7f1101c4;
      TextAppearance_Compat_Notification_Line2 = 0x7f1101c5;
      TextAppearance_Compat_Notification_Time = 0x7f1101c6;
      TextAppearance_Compat_Notification_Title = 0x7f1101c7;
      Widget_Compat_NotificationActionContainer = 0x7f11032d;
      Widget_Compat_NotificationActionText = 0x7f11032e;
    }

    private style() {}
  }

  public static final class styleable {
    public static int ColorStateListItem_alpha;
    public static int ColorStateListItem_android_alpha;
    public static int ColorStateListItem_android_color;
    public static int ColorStateListItem_android_lStar;
    public static int ColorStateListItem_lStar;
    public static int FontFamilyFont_android_font;
    public static int FontFamilyFont_android_fontStyle;
    public static int FontFamilyFont_android_fontVariationSettings;
    public static int FontFamilyFont_android_fontWeight;
    public static int FontFamilyFont_android_ttcIndex;
    public static int FontFamilyFont_font;
    public static int FontFamilyFont_fontStyle;
    public static int FontFamilyFont_fontVariationSettings;
    public static int FontFamilyFont_fontWeight;
    public static int FontFamilyFont_ttcIndex;
    public static int FontFamily_fontProviderAuthority;
    public static int FontFamily_fontProviderCerts;
    public static int FontFamily_fontProviderFetchStrategy;
    public static int FontFamily_fontProviderFetchTimeout;
    public static int FontFamily_fontProviderPackage;
    public static int FontFamily_fontProviderQuery;
    public static int FontFamily_fontProviderSystemFontFamily;
    public static int FragmentContainerView_android_name;
    public static int FragmentContainerView_android_tag;
    public static int Fragment_android_id;
    public static int Fragment_android_name;
    public static int Fragment_android_tag;
    public static int GradientColorItem_android_color;
    public static int GradientColorItem_android_offset;
    public static int GradientColor_android_centerColor;
    public static int GradientColor_android_centerX;
    public static int GradientColor_android_centerY;
    public static int GradientColor_android_endColor;
    public static int GradientColor_android_endX;
    public static int GradientColor_android_endY;
    public static int GradientColor_android_gradientRadius;
    public static int GradientColor_android_startColor;
    public static int GradientColor_android_startX;
    public static int GradientColor_android_startY;
    public static int GradientColor_android_tileMode;
    public static int GradientColor_android_type;
    public static int[] ColorStateListItem;
    public static int[] FontFamily;
    public static int[] FontFamilyFont;
    public static int[] Fragment;
    public static int[] FragmentContainerView;
    public static int[] GradientColor;
    public static int[] GradientColorItem;

    static {
      int[] arrayOfInt = new int[5];
      arrayOfInt[0] = 16843173;
      arrayOfInt[1] = 16843551;
      arrayOfInt[2] = 16844359;
      arrayOfInt[3] = R.attr.alpha;
      arrayOfInt[4] = 0x7f030269;
      ColorStateListItem = arrayOfInt;
      arrayOfInt = new int[7];
      arrayOfInt[0] = R.attr.fontProviderAuthority;
      arrayOfInt[1] = R.attr.fontProviderCerts;
      arrayOfInt[2] = R.attr.fontProviderFetchStrategy;
      arrayOfInt[3] = R.attr.fontProviderFetchTimeout;
      arrayOfInt[4] = R.attr.fontProviderPackage;
      arrayOfInt[5] = R.attr.fontProviderQuery;
      arrayOfInt[6] = 0x7f030206;
      FontFamily = arrayOfInt;
      arrayOfInt = new int[10];
      arrayOfInt[0] = 16844082;
      arrayOfInt[1] = 16844083;
      arrayOfInt[2] = 16844095;
      arrayOfInt[3] = 16844143;
      arrayOfInt[4] = 16844144;
      arrayOfInt[5] = R.attr.font;
      arrayOfInt[6] = R.attr.fontStyle;
      arrayOfInt[7] = R.attr.fontVariationSettings;
      arrayOfInt[8] = R.attr.fontWeight;
      arrayOfInt[9] = R.attr.ttcIndex;
      FontFamilyFont = arrayOfInt;
      arrayOfInt = new int[3];
      arrayOfInt[0] = 16842755;
      arrayOfInt[1] = 16842960;
      arrayOfInt[2] = 16842961;
      Fragment = arrayOfInt;
      arrayOfInt = new int[2];
      arrayOfInt[0] = 16842755;
      arrayOfInt[1] = 16842961;
      FragmentContainerView = arrayOfInt;
      arrayOfInt = new int[12];
      arrayOfInt[0] = 16843165;
      arrayOfInt[1] = 16843166;
      arrayOfInt[2] = 16843169;
      arrayOfInt[3] = 16843170;
      arrayOfInt[4] = 16843171;
      arrayOfInt[5] = 16843172;
      arrayOfInt[6] = 16843265;
      arrayOfInt[7] = 16843275;
      arrayOfInt[8] = 16844048;
      arrayOfInt[9] = 16844049;
      arrayOfInt[10] = 16844050;
      arrayOfInt[11] = 16844051;
      GradientColor = arrayOfInt;
      arrayOfInt = new int[2];
      arrayOfInt[0] = 16843173;
      arrayOfInt[1] = 16844052;
      GradientColorItem = arrayOfInt;
      ColorStateListItem_android_color = 0;
      ColorStateListItem_android_alpha = 1;
      ColorStateListItem_android_lStar = 2;
      ColorStateListItem_alpha = 3;
      ColorStateListItem_lStar = 4;
      FontFamily_fontProviderAuthority = 0;
      FontFamily_fontProviderCerts = 1;
      FontFamily_fontProviderFetchStrategy = 2;
      FontFamily_fontProviderFetchTimeout = 3;
      FontFamily_fontProviderPackage = 4;
      FontFamily_fontProviderQuery = 5;
      FontFamily_fontProviderSystemFontFamily = 6;
      FontFamilyFont_android_font = 0;
      FontFamilyFont_android_fontWeight = 1;
      FontFamilyFont_android_fontStyle = 2;
      FontFamilyFont_android_ttcIndex = 3;
      FontFamilyFont_android_fontVariationSettings = 4;
      FontFamilyFont_font = 5;
      FontFamilyFont_fontStyle = 6;
      FontFamilyFont_fontVariationSettings = 7;
      FontFamilyFont_fontWeight = 8;
      FontFamilyFont_ttcIndex = 9;
      Fragment_android_name = 0;
      Fragment_android_id = 1;
      Fragment_android_tag = 2;
      FragmentContainerView_android_name = 0;
      FragmentContainerView_android_tag = 1;
      GradientColor_android_startColor = 0;
      GradientColor_android_endColor = 1;
      GradientColor_android_type = 2;
      GradientColor_android_centerX = 3;
      GradientColor_android_centerY = 4;
      GradientColor_android_gradientRadius = 5;
      GradientColor_android_tileMode = 6;
      GradientColor_android_centerColor = 7;
      GradientColor_android_startX = 8;
      GradientColor_android_startY = 9;
      GradientColor_android_endX = 10;
      GradientColor_android_endY = 11;
      GradientColorItem_android_color = 0;
      GradientColorItem_android_offset = 1;
    }

    private styleable() {}
  }
}
