package com.sollario.subscriptionsdk;

public final class R {
  public static final class attr {
    public static final int font=2130968785;
    public static final int fontProviderAuthority=2130968788;
    public static final int fontProviderCerts=2130968789;
    public static final int fontProviderFetchStrategy=2130968790;
    public static final int fontProviderFetchTimeout=2130968791;
    public static final int fontProviderPackage=2130968792;
    public static final int fontProviderQuery=2130968793;
    public static final int fontStyle=2130968794;
    public static final int fontWeight=2130968795;
  }
  public static final class bool {
    public static final int abc_action_bar_embed_tabs=2131034112;
    public static final int checkpsdatabase=2131034195;
    public static final int universal_login=2131034208;
  }
  public static final class color {
    public static final int notification_action_color_filter=2131099856;
    public static final int notification_icon_bg_color=2131099857;
    public static final int notification_material_background_media_default_color=2131099858;
    public static final int primary_text_default_material_dark=2131099874;
    public static final int ripple_material_light=2131099890;
    public static final int secondary_text_default_material_dark=2131099891;
    public static final int secondary_text_default_material_light=2131099892;
  }
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material=2131165311;
    public static final int compat_button_inset_vertical_material=2131165312;
    public static final int compat_button_padding_horizontal_material=2131165313;
    public static final int compat_button_padding_vertical_material=2131165314;
    public static final int compat_control_corner_material=2131165315;
    public static final int notification_action_icon_size=2131165488;
    public static final int notification_action_text_size=2131165489;
    public static final int notification_big_circle_margin=2131165490;
    public static final int notification_content_margin_start=2131165491;
    public static final int notification_large_icon_height=2131165492;
    public static final int notification_large_icon_width=2131165493;
    public static final int notification_main_column_padding_top=2131165494;
    public static final int notification_media_narrow_margin=2131165495;
    public static final int notification_right_icon_size=2131165496;
    public static final int notification_right_side_padding_top=2131165497;
    public static final int notification_small_icon_background_padding=2131165498;
    public static final int notification_small_icon_size_as_large=2131165499;
    public static final int notification_subtext_size=2131165500;
    public static final int notification_top_pad=2131165501;
    public static final int notification_top_pad_large_text=2131165502;
  }
  public static final class drawable {
    public static final int buy_gas=2131230916;
    public static final int drive=2131231018;
    public static final int free=2131231025;
    public static final int gas0=2131231026;
    public static final int gas1=2131231027;
    public static final int gas2=2131231028;
    public static final int gas3=2131231029;
    public static final int gas4=2131231030;
    public static final int gas_inf=2131231031;
    public static final int ic_action_search=2131231057;
    public static final int ic_launcher=2131231126;
    public static final int infinite_gas=2131231188;
    public static final int notification_action_background=2131231219;
    public static final int notification_bg=2131231220;
    public static final int notification_bg_low=2131231221;
    public static final int notification_bg_low_normal=2131231222;
    public static final int notification_bg_low_pressed=2131231223;
    public static final int notification_bg_normal=2131231224;
    public static final int notification_bg_normal_pressed=2131231225;
    public static final int notification_icon_background=2131231226;
    public static final int notification_template_icon_bg=2131231227;
    public static final int notification_template_icon_low_bg=2131231228;
    public static final int notification_tile_bg=2131231229;
    public static final int notify_panel_notification_icon_bg=2131231230;
    public static final int premium=2131231249;
    public static final int title=2131231328;
    public static final int upgrade_app=2131231343;
    public static final int wait=2131231358;
  }
  public static final class id {
    public static final int action0=2131296267;
    public static final int action_container=2131296282;
    public static final int action_divider=2131296286;
    public static final int action_image=2131296290;
    public static final int action_text=2131296313;
    public static final int actions=2131296322;
    public static final int async=2131296394;
    public static final int blocking=2131296417;
    public static final int cancel_action=2131296480;
    public static final int chronometer=2131296529;
    public static final int end_padder=2131296778;
    public static final int forever=2131296806;
    public static final int icon=2131296861;
    public static final int icon_group=2131296864;
    public static final int info=2131296890;
    public static final int italic=2131296896;
    public static final int line1=2131296932;
    public static final int line3=2131296933;
    public static final int media_actions=2131296982;
    public static final int normal=2131297018;
    public static final int notification_background=2131297019;
    public static final int notification_main_column=2131297020;
    public static final int notification_main_column_container=2131297021;
    public static final int right_icon=2131297179;
    public static final int right_side=2131297180;
    public static final int status_bar_latest_event_content=2131297335;
    public static final int text=2131297411;
    public static final int text2=2131297413;
    public static final int time=2131297435;
    public static final int title=2131297438;
  }
  public static final class integer {
    public static final int cancel_button_image_alpha=2131361799;
    public static final int status_bar_notification_info_maxnum=2131361816;
  }
  public static final class layout {
    public static final int activity_main=2131427367;
    public static final int listitem=2131427625;
    public static final int notification_action=2131427635;
    public static final int notification_action_tombstone=2131427636;
    public static final int notification_media_action=2131427637;
    public static final int notification_media_cancel_action=2131427638;
    public static final int notification_template_big_media=2131427639;
    public static final int notification_template_big_media_custom=2131427640;
    public static final int notification_template_big_media_narrow=2131427641;
    public static final int notification_template_big_media_narrow_custom=2131427642;
    public static final int notification_template_custom_big=2131427643;
    public static final int notification_template_icon_group=2131427644;
    public static final int notification_template_lines_media=2131427645;
    public static final int notification_template_media=2131427646;
    public static final int notification_template_media_custom=2131427647;
    public static final int notification_template_part_chronometer=2131427648;
    public static final int notification_template_part_time=2131427649;
  }
  public static final class menu {
    public static final int activity_main=2131492865;
  }
  public static final class string {
    public static final int app_name=2131689589;
    public static final int hello_world=2131690023;
    public static final int menu_settings=2131690098;
    public static final int status_bar_notification_info_overflow=2131690449;
    public static final int title_activity_main=2131690604;
    public static final int use_user_agent=2131690865;
  }
  public static final class style {
    public static final int AppTheme=2131755015;
    public static final int TextAppearance_Compat_Notification=2131755314;
    public static final int TextAppearance_Compat_Notification_Info=2131755315;
    public static final int TextAppearance_Compat_Notification_Info_Media=2131755316;
    public static final int TextAppearance_Compat_Notification_Line2=2131755317;
    public static final int TextAppearance_Compat_Notification_Line2_Media=2131755318;
    public static final int TextAppearance_Compat_Notification_Media=2131755319;
    public static final int TextAppearance_Compat_Notification_Time=2131755320;
    public static final int TextAppearance_Compat_Notification_Time_Media=2131755321;
    public static final int TextAppearance_Compat_Notification_Title=2131755322;
    public static final int TextAppearance_Compat_Notification_Title_Media=2131755323;
    public static final int Widget_Compat_NotificationActionContainer=2131755446;
    public static final int Widget_Compat_NotificationActionText=2131755447;
  }
  public static final class styleable {
    public static final int[] FontFamily = {
      2130968788, 2130968789, 2130968790, 2130968791,
      2130968792, 2130968793
    };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = {
      16844082, 16844083, 16844095, 2130968785,
      2130968794, 2130968795
    };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;
  }
}
