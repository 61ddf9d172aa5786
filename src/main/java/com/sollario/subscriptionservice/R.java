package com.sollario.subscriptionservice;

public final class R {

	public static final class attr {
		public static final int font=0x7f0400d1;
		public static final int fontStyle=0x7f0400da;
		public static final int fontWeight=0x7f0400db;
		public static final int fontProviderAuthority=0x7f0400d4;
		public static final int fontProviderCerts=0x7f0400d5;
		public static final int fontProviderFetchStrategy=0x7f0400d6;
		public static final int fontProviderFetchTimeout=0x7f0400d7;
		public static final int fontProviderPackage=0x7f0400d8;
		public static final int fontProviderQuery=0x7f0400d9;
	}
	public static final class bool {
		public static final int abc_action_bar_embed_tabs=0x7f050000;
		public static final int checkpsdatabase=0x7f050053;
		public static final int ps_skip_legacy=0x7f05005e;
		public static final int universal_login=0x7f050060;
	}
	public static final class color {
		public static final int notification_action_color_filter=0x7f0600d0;
		public static final int notification_icon_bg_color=0x7f0600d1;
		/** compat 
         */
		public static final int notification_material_background_media_default_color=0x7f0600d2;
		public static final int primary_text_default_material_dark=0x7f0600e2;
		public static final int ripple_material_light=0x7f0600f2;
		public static final int secondary_text_default_material_dark=0x7f0600f3;
		public static final int secondary_text_default_material_light=0x7f0600f4;
	}
	public static final class dimen {
		/** Compat 
         */
		public static final int compat_button_inset_horizontal_material=0x7f07007f;
		public static final int compat_button_inset_vertical_material=0x7f070080;
		public static final int compat_button_padding_horizontal_material=0x7f070081;
		public static final int compat_button_padding_vertical_material=0x7f070082;
		public static final int compat_control_corner_material=0x7f070083;
		public static final int notification_action_icon_size=0x7f070130;
		public static final int notification_action_text_size=0x7f070131;
		public static final int notification_big_circle_margin=0x7f070132;
		public static final int notification_content_margin_start=0x7f070133;
		public static final int notification_large_icon_height=0x7f070134;
		public static final int notification_large_icon_width=0x7f070135;
		public static final int notification_main_column_padding_top=0x7f070136;
		public static final int notification_media_narrow_margin=0x7f070137;
		public static final int notification_right_icon_size=0x7f070138;
		public static final int notification_right_side_padding_top=0x7f070139;
		public static final int notification_small_icon_background_padding=0x7f07013a;
		public static final int notification_small_icon_size_as_large=0x7f07013b;
		public static final int notification_subtext_size=0x7f07013c;
		public static final int notification_top_pad=0x7f07013d;
		public static final int notification_top_pad_large_text=0x7f07013e;
	}
	public static final class drawable {
		public static final int buy_gas=0x7f0800c4;
		public static final int drive=0x7f08012a;
		public static final int free=0x7f080131;
		public static final int gas0=0x7f080132;
		public static final int gas1=0x7f080133;
		public static final int gas2=0x7f080134;
		public static final int gas3=0x7f080135;
		public static final int gas4=0x7f080136;
		public static final int gas_inf=0x7f080137;
		public static final int ic_action_search=0x7f080151;
		public static final int ic_launcher=0x7f080196;
		public static final int infinite_gas=0x7f0801d4;
		public static final int notification_action_background=0x7f0801f3;
		public static final int notification_bg=0x7f0801f4;
		public static final int notification_bg_low=0x7f0801f5;
		public static final int notification_bg_low_normal=0x7f0801f6;
		public static final int notification_bg_low_pressed=0x7f0801f7;
		public static final int notification_bg_normal=0x7f0801f8;
		public static final int notification_bg_normal_pressed=0x7f0801f9;
		public static final int notification_icon_background=0x7f0801fa;
		public static final int notification_template_icon_bg=0x7f0801fb;
		public static final int notification_template_icon_low_bg=0x7f0801fc;
		public static final int notification_tile_bg=0x7f0801fd;
		public static final int notify_panel_notification_icon_bg=0x7f0801fe;
		public static final int premium=0x7f080211;
		public static final int title=0x7f080260;
		public static final int upgrade_app=0x7f08026f;
		public static final int wait=0x7f08027e;
	}
	public static final class id {
		public static final int accountSelection_list=0x7f090009;
		public static final int accountSelection_title=0x7f09000a;
		public static final int action0=0x7f09000b;
		public static final int action_container=0x7f09001a;
		public static final int action_divider=0x7f09001e;
		public static final int action_image=0x7f090022;
		public static final int action_text=0x7f090039;
		public static final int actions=0x7f090042;
		public static final int async=0x7f09008a;
		public static final int blocking=0x7f0900a1;
		public static final int cancel_action=0x7f0900e0;
		public static final int chronometer=0x7f090111;
		public static final int end_padder=0x7f09020a;
		public static final int forever=0x7f090226;
		public static final int icon=0x7f09025d;
		public static final int icon_group=0x7f090260;
		public static final int info=0x7f09027a;
		public static final int italic=0x7f090280;
		public static final int line1=0x7f0902a4;
		public static final int line3=0x7f0902a5;
		public static final int media_actions=0x7f0902d6;
		public static final int normal=0x7f0902fa;
		public static final int notification_background=0x7f0902fb;
		public static final int notification_main_column=0x7f0902fc;
		public static final int notification_main_column_container=0x7f0902fd;
		public static final int right_icon=0x7f09039b;
		public static final int right_side=0x7f09039c;
		public static final int status_bar_latest_event_content=0x7f090437;
		public static final int text=0x7f090483;
		public static final int text2=0x7f090485;
		public static final int time=0x7f09049b;
		public static final int title=0x7f09049e;
	}
	public static final class integer {
		public static final int cancel_button_image_alpha=0x7f0a0007;
		public static final int status_bar_notification_info_maxnum=0x7f0a0018;
	}
	public static final class layout {
		public static final int activity_main=0x7f0b0027;
		public static final int dialog_account_selection=0x7f0b00bb;
		public static final int listitem=0x7f0b0129;
		public static final int listitem_account=0x7f0b012a;
		public static final int notification_action=0x7f0b0133;
		public static final int notification_action_tombstone=0x7f0b0134;
		public static final int notification_media_action=0x7f0b0135;
		public static final int notification_media_cancel_action=0x7f0b0136;
		public static final int notification_template_big_media=0x7f0b0137;
		public static final int notification_template_big_media_custom=0x7f0b0138;
		public static final int notification_template_big_media_narrow=0x7f0b0139;
		public static final int notification_template_big_media_narrow_custom=0x7f0b013a;
		public static final int notification_template_custom_big=0x7f0b013b;
		public static final int notification_template_icon_group=0x7f0b013c;
		public static final int notification_template_lines_media=0x7f0b013d;
		public static final int notification_template_media=0x7f0b013e;
		public static final int notification_template_media_custom=0x7f0b013f;
		public static final int notification_template_part_chronometer=0x7f0b0140;
		public static final int notification_template_part_time=0x7f0b0141;
	}
	public static final class menu {
		public static final int activity_main=0x7f0c0001;
	}
	public static final class string {
		public static final int app_name=0x7f0f0075;

		public static final int config_applicationId=0x7f0f00f0;
		public static final int contentType_acs_request_forgottenPassword=0x7f0f0115;
		public static final int contentType_acs_request_login=0x7f0f0116;

		public static final int hello_world=0x7f0f0227;
		public static final int ifj_accprefix=0x7f0f0239;
		public static final int ifj_isdigitalsub=0x7f0f023a;
		public static final int ifj_month=0x7f0f023b;
		public static final int ifj_password=0x7f0f023c;
		public static final int ifj_preview=0x7f0f023d;
		public static final int ifj_pubguid=0x7f0f023e;
		public static final int ifj_user=0x7f0f023f;
		public static final int menu_settings=0x7f0f0272;
		public static final int payway_account_infoProducts=0x7f0f02dc;
		public static final int payway_account_infoRoot=0x7f0f02dd;
		public static final int payway_sso_scope=0x7f0f02de;
		public static final int play_services_selectPrimary=0x7f0f02e5;
		public static final int permissions_reasons_accounts=0x7f0f02e0;
        public static final int permissions_request=0x7f0f02e2;

        public static final int str_failed_to_initialize=0x7f0f03f0;
		public static final int str_failed_to_initialize_google=0x7f0f03f1;
		public static final int status_bar_notification_info_overflow=0x7f0f03d1;

        public static final int subscriptions_accept_privacy=0x7f0f043b;

        public static final int subscriptions_auth_credentialsKey=0x7f0f043c;
		public static final int subscriptions_auth_headerKey=0x7f0f043d;
		public static final int subscriptions_login_node_appid=0x7f0f0445;
		public static final int subscriptions_login_node_bundle=0x7f0f0446;
		public static final int subscriptions_login_node_deviceType=0x7f0f0447;
		public static final int subscriptions_login_node_password=0x7f0f0448;
		public static final int subscriptions_login_node_pubguid=0x7f0f0449;
		public static final int subscriptions_login_node_pubguids=0x7f0f044a;
		public static final int subscriptions_login_node_token=0x7f0f044b;
		public static final int subscriptions_login_node_udid=0x7f0f044c;
		public static final int subscriptions_login_node_username=0x7f0f044d;
		public static final int title_activity_main=0x7f0f046c;
		public static final int urls_acs_domain=0x7f0f052b;
		public static final int urls_acs_login_goto=0x7f0f052c;
		public static final int urls_acs_root_forgottenPassword=0x7f0f052d;
		public static final int urls_acs_root_login=0x7f0f052e;

        public static final int urls_ifj_get_editions_for_month=0x7f0f054d;
		public static final int urls_ifj_root_url=0x7f0f054e;
		public static final int urls_mg2_endpoint_login_access=0x7f0f0552;
		public static final int urls_mg2_endpoint_login_token=0x7f0f0553;
		public static final int urls_mg2_intercept_token_root=0x7f0f0554;
		public static final int urls_mg2_root_url=0x7f0f0555;
		public static final int urls_subscriptions_apiRoot=0x7f0f0563;
		public static final int urls_subscriptions_apiRoot_comments=0x7f0f0564;
		public static final int urls_subscriptions_endPoint_login=0x7f0f0565;
		public static final int urls_subscriptions_endPoint_loginFacebook=0x7f0f0566;
		public static final int urls_subscriptions_endPoint_loginVerification=0x7f0f0567;
		public static final int urls_subscriptions_merged_finns=0x7f0f0568;
		public static final int urls_subscriptions_sollario_login=0x7f0f0569;
		public static final int urls_subscriptions_sollario_password=0x7f0f056a;
		public static final int urls_subscriptions_payway_accessToken=0x7f0f056b;
		public static final int urls_subscriptions_payway_apiRoot=0x7f0f056c;

        public static final int use_user_agent=0x7f0f0571;
	}
	public static final class style {
        public static final int AppTheme=0x7f100007;
		/** Capability style classes 
         */
		public static final int TextAppearance_Compat_Notification=0x7f100132;
		public static final int TextAppearance_Compat_Notification_Info=0x7f100133;
		public static final int TextAppearance_Compat_Notification_Info_Media=0x7f100134;
		public static final int TextAppearance_Compat_Notification_Line2=0x7f100135;
		public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f100136;
		public static final int TextAppearance_Compat_Notification_Media=0x7f100137;
		public static final int TextAppearance_Compat_Notification_Time=0x7f100138;
		public static final int TextAppearance_Compat_Notification_Time_Media=0x7f100139;
		public static final int TextAppearance_Compat_Notification_Title=0x7f10013a;
		public static final int TextAppearance_Compat_Notification_Title_Media=0x7f10013b;
		public static final int Widget_Compat_NotificationActionContainer=0x7f1001b6;
		public static final int Widget_Compat_NotificationActionText=0x7f1001b7;
	}
	public static final class styleable {
		/** Android font resources family. 
         */
		public static final int[] FontFamily={
			0x7f0400d4, 0x7f0400d5, 0x7f0400d6, 0x7f0400d7,
			0x7f0400d8, 0x7f0400d9
		};
		/**
           <p>This symbol is the offset where the {@link com.sollario.subscriptionservice.R.attr#fontProviderAuthority}
           attribute's value can be found in the {@link #FontFamily} array.
    */
		public static final int FontFamily_fontProviderAuthority=0;
		/**
           <p>This symbol is the offset where the {@link com.sollario.subscriptionservice.R.attr#fontProviderCerts}
           attribute's value can be found in the {@link #FontFamily} array.
    */
		public static final int FontFamily_fontProviderCerts=1;
		/**
           <p>This symbol is the offset where the {@link com.sollario.subscriptionservice.R.attr#fontProviderFetchStrategy}
           attribute's value can be found in the {@link #FontFamily} array.
    */
		public static final int FontFamily_fontProviderFetchStrategy=2;
		/**
           <p>This symbol is the offset where the {@link com.sollario.subscriptionservice.R.attr#fontProviderFetchTimeout}
           attribute's value can be found in the {@link #FontFamily} array.
    */
		public static final int FontFamily_fontProviderFetchTimeout=3;
		/**
           <p>This symbol is the offset where the {@link com.sollario.subscriptionservice.R.attr#fontProviderPackage}
           attribute's value can be found in the {@link #FontFamily} array.
    */
		public static final int FontFamily_fontProviderPackage=4;
		/**
           <p>This symbol is the offset where the {@link com.sollario.subscriptionservice.R.attr#fontProviderQuery}
           attribute's value can be found in the {@link #FontFamily} array.
    */
		public static final int FontFamily_fontProviderQuery=5;
		/** Attributes that can be used with a FontFamilyFont.
             @see #FontFamilyFont_android_font
             @see #FontFamilyFont_android_fontStyle
             @see #FontFamilyFont_android_fontWeight
             @see #FontFamilyFont_font
             @see #FontFamilyFont_fontStyle
             @see #FontFamilyFont_fontWeight
         */
		public static final int[] FontFamilyFont={
			0x01010532, 0x01010533, 0x0101053f, 0x7f0400d1,
			0x7f0400da, 0x7f0400db
		};
		/**
      <p>This symbol is the offset where the {@link android.R.attr#font}
      attribute's value can be found in the {@link #FontFamilyFont} array.
    */
		public static final int FontFamilyFont_android_font=0;
		/**
      <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
      attribute's value can be found in the {@link #FontFamilyFont} array.
    */
		public static final int FontFamilyFont_android_fontWeight=1;
		/**
      <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
      attribute's value can be found in the {@link #FontFamilyFont} array.
    */
		public static final int FontFamilyFont_android_fontStyle=2;
		/**
           <p>This symbol is the offset where the {@link com.sollario.subscriptionservice.R.attr#font}
           attribute's value can be found in the {@link #FontFamilyFont} array.
    */
		public static final int FontFamilyFont_font=3;
		/**
           <p>This symbol is the offset where the {@link com.sollario.subscriptionservice.R.attr#fontStyle}
           attribute's value can be found in the {@link #FontFamilyFont} array.
    */
		public static final int FontFamilyFont_fontStyle=4;
		/**
           <p>This symbol is the offset where the {@link com.sollario.subscriptionservice.R.attr#fontWeight}
           attribute's value can be found in the {@link #FontFamilyFont} array.
    */
		public static final int FontFamilyFont_fontWeight=5;
	}
	public static final class array {
		public static final int payway_defaultProducts=0x7f03000d;
	}
}
