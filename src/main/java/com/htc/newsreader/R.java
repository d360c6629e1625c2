package com.htc.newsreader;

public final class R {
    public static final class array {
        public static final int defaultAct_long_click_string_array_read=0x7f08000b;
        public static final int defaultAct_long_click_string_array_unread=0x7f08000c;
        public static final int FontSize_set_unit_new_samllest=0x7f080015;
        public static final int FontSize_set_unit_new_samll=0x7f080016;
        public static final int FontSize_set_unit_new_medium=0x7f080017;
        public static final int FontSize_set_unit_new_large=0x7f080018;
        public static final int FontSize_set_unit_new_largest=0x7f080019;
        public static final int font_size_items_Mail=0x7f080011;
        public static final int font_size_items_Browser=0x7f080012;
        public static final int refresh_interval_items_mail=0x7f08000f;
        public static final int function_list_1=0x7f080009;
        public static final int function_list_2=0x7f08000a;
        public static final int function_sort=0x7f080001;
        public static final int font_size_items_Mail_values=0x7f080014;
        public static final int refresh_interval_items_facebook=0x7f080010;
        public static final int refresh_interval_items_facebook_values=0x7f080013;
        public static final int subscription_function_list_refresh=0x7f08000d;
        public static final int subscription_function_list_stop=0x7f08000e;
        public static final int list_preference=0x7f080002;
        public static final int list_preference_value=0x7f080003;
        public static final int list_preference2=0x7f080004;
        public static final int list_preference2_value=0x7f080005;
        public static final int list_preference3=0x7f080007;
        public static final int list_preference3_value=0x7f080008;
        public static final int server_list=0x7f080006;
        public static final int share_method=0x7f080000;
        public static final int refresh_interval_items_facebook2=0x7f08001a;
        public static final int refresh_interval_items_facebook_values2=0x7f08001b;
        public static final int share_method2=0x7f08001c;
	}
    
	public static final class attr {
		
	}

	public static final class color {
		
		public static final int white=0x7f050000;
		public static final int ltgrey=0x7f050001;
		public static final int grey=0x7f050002;
		public static final int light_grey=0x7f050003;
		public static final int black=0x7f050004;
		public static final int transparent=0x7f050005;
		public static final int red=0x7f050006;		
	    public static final int transparent_grey=0x7f050007;
	    public static final int search_highlight=0x7f050008;
	    public static final int search_highlight_black=0x7f050009;
	    public static final int color_for_taskbar_bottom=0x7f05000a;
	    public static final int color_for_taskbar_down=0x7f05000b;
	    public static final int color_for_header_in_listview=0x7f05000c;
	    public static final int color_for_header_title_in_fullview=0x7f05000d;
        public static final int unread_color=0x7f05000e;
        public static final int read_color=0x7f05000f;
        public static final int unread_content_color=0x7f050010;
        public static final int read_content_color=0x7f050011;
        public static final int unread_time_color=0x7f050012;
        public static final int read_time_color=0x7f050013;
        public static final int page_view_title_color=0x7f050014;
        public static final int page_view_counter_color=0x7f050015;
        public static final int page_view_headline_title_color=0x7f050016;
        public static final int page_view_headline_author_color=0x7f050017;
	    public static final int color4c4c4c=0x7f050018;
	    public static final int channel_list_black_text_white_highlighted = 0x7f050019;
        public static final int headline_text__read_state_grey_text_white_highlighted = 0x7f05001a;
        public static final int headline_text__unread_state_grey_text_white_highlighted = 0x7f05001b;
        public static final int headline_time__read_state_grey_text_white_highlighted = 0x7f05001c;
        public static final int headline_time__unread_state_grey_text_white_highlighted = 0x7f05001d;
        public static final int headline_title__read_state_grey_text_white_highlighted = 0x7f05001e;
        public static final int headline_title__unread_state_black_text_white_highlighted = 0x7f05001f;
        public static final int on_change_focus_text_color=0x7f050020;        
	}

	public static final class dimen {		
        public static final int delete_page_list_height=0x7f060000;
        public static final int gap_between_listview_and_its_layoutBottom=0x7f060003;
        public static final int compensation_height_of_fill_full_round=0x7f060002;
        public static final int height_of_fill_full_round=0x7f060001;
        public static final int gap_between_listview_and_layoutBottom=0x7f060006;
        public static final int gap_between_title_and_List_dimen=0x7f060005;
        public static final int gap_between_List_and_other_components=0x7f060004;        
        public static final int no_news_textsize=0x7f060007;
        public static final int list_item_height=0x7f060008;
        public static final int text_size=0x7f06000b;
        public static final int gap_between_item_and_Left_end=0x7f06000a;
        public static final int gap_between_CheckedTextView_and_right_end=0x7f060009;
        public static final int gap_between_progress_bar_and_ends=0x7f06000c;
        public static final int gap_between_icon_and_Left_end_preinstall_item=0x7f06000d;
        public static final int gap_between_star_and_right_end_in_header_part_of_the_fullview=0x7f06000e;
        public static final int gap_between_star_and_left_text_in_header_part_of_the_fullview=0x7f06000f;
        public static final int gap_between_text_and_left_end_in_header_part_of_the_fullview=0x7f060010;
        public static final int text_size_of_up_text_in_header_part_of_the_full_view=0x7f060011;
        public static final int text_size_of_down_text_in_header_part_of_the_full_view=0x7f060012;
        public static final int FullView_Bottem_Taskbar__height_of_button=0x7f060015;
        public static final int FullView_Bottem_Taskbar__width_of_button=0x7f060014;
        public static final int FullView__height_of_the_bottem_taskbar=0x7f060013;
        public static final int FullView_Header_height=0x7f060018  ;
        public static final int FullView_Bottem_Taskbar__gap_between_bundary_button_and_end=0x7f060016;  
        public static final int FullView_Bottem_Taskbar__gap_between_buttons=0x7f060017; 

        public static final int FullView_Tag__gap_between_tag_and_edge=0x7f060019; 
        public static final int FullView_Readmore_Button__gap_between_button_and_edges=0x7f06001a; 
        public static final int FullView_Readmore_Button__text_size=0x7f06001b;
        public static final int FullView_Readmore_Button_height=0x7f06001c; 

        public static final int FullView_Context__gap_between_text_and_top=0x7f06001e;
        public static final int FullView_Context__gap_between_text_and_horizontal_edges=0x7f06001d;
        public static final int FullView_Context__gap_between_image_and_top=0x7f06001f;
        public static final int FullView_Context__gap_between_image_and_horizontal_edges=0x7f060020;
        public static final int FullView_Bottem_Taskbar__gap_between_bundary_button_and_end_land_type=0x7f060021;
        public static final int FullView_Bottem_Taskbar__gap_between_buttons_land_type=0x7f060022;
        public static final int FullView_Context_MinHeight=0x7f060023; 
       /** for Main Gallery **/
        public static final int Gallery_Item_width=0x7f060024;
        public static final int Gallery_Item_height=0x7f060025;
        public static final int Gallery_Item_Channel_Title__text_size=0x7f060026;
        public static final int Gallery_Item_Channel_Title__gap_between_channel_title_and_top_end=0x7f060027; 
        public static final int Gallery_Item_Headline__height=0x7f060028;
        public static final int Gallery_Item_Headline__gap_between_headline_and_top_end=0x7f060029; 
        public static final int Gallery_Item_Headline__text_size=0x7f06002d;
        public static final int Gallery_Item_Headline_Unread__width=0x7f06002a;
        public static final int Gallery_Item_Headline__gap_between_unread_symbol_and_headline_title=0x7f06002b; 
        public static final int  Gallery_Item_Headline__gap_between_headline_title_and_right_end=0x7f06002c; 
        public static final int   Gallery_Item_Bottom_Shadow__height=0x7f06002e;
        public static final int   Gallery_Item_TimeBtn1__height=0x7f06002f;
        public static final int   Gallery_Item_TimeBtn1__gap_between_timebtn1_and_bottom_shadow=0x7f060030;
        public static final int   Gallery_Item_TimeBtn1_Star__gap_between_star_and_left_end=0x7f060031; 
        public static final int   Gallery_Item_TimeBtn1_Download_Button__gap_between_btton_and_right_end=0x7f060032;
        public static final int   Gallery_Item_TimeBtn1_Separator__gap_between_separator_and_right_end=0x7f060033; 
        public static final int   Gallery_Item_TimeBtn1_Time__text_size=0x7f060034;
        public static final int   Gallery_Item_TimeBtn1_Time__gap_between_time_and_star=0x7f060035; 
        public static final int   Gallery_Item_TimeBtn1_Time__gap_between_time_and_separator=0x7f060036; 
        public static final int   Gallery_Item_Main_Content__gap_between_main_content_and_headline=0x7f060037;
        public static final int   Gallery_Item_Main_Content__gap_between_main_content_and_timebtn1=0x7f060038;
        public static final int   Gallery_Item_Main_Content__gap_between_image_and_text=0x7f060039; 
        public static final int   Gallery_Item_Main_Content__text_size=0x7f06003a; 
        public static final int   Gallery_Item_Main_Content__gap_between_content_and_right_end=0x7f06003b;
        public static final int   Gallery_Item_Main_Content__gap_between_content_and_left_end=0x7f06003c; 
        public static final int   Gallery_Item_Dot_Line__gap_between_dot_line_and_ends=0x7f06003d;
        public static final int   FilmStrip_spacing=0x7f06003e;
        public static final int   FilmStrip__gap_between_gallery_and_top_end=0x7f06003f;  
        public static final int   FilmStrip__gap_between_gallery_and_bottom_taskbar=0x7f060040;  
        public static final int   News_Common__Unit_News_Display_height=0x7f060041;
        public static final int   News_Common__Unit_News_Display_Title_Part_height=0x7f060042;
        public static final int   News_Common__Unit_News_Display_Title_Part__title_text_size=0x7f060043;
        public static final int   News_Common__Unit_News_Display_Title_Part__gap_between_title_and_read_symbol=0x7f060044;
        public static final int   News_Common__Unit_News_Display_Title_Part__gap_between_title_and_right_end=0x7f060045;
        public static final int   News_Common__Unit_News_Display_Bottom_Tool_Bar_height=0x7f060046;
        public static final int   News_Common__Unit_News_Display_Bottom_Tool_Bar__gap_between_star_and_left_end=0x7f060047;          
        public static final int   News_Common__Unit_News_Display_Bottom_Tool_Bar__gap_between_download_and_right_end=0x7f060048;
        public static final int   News_Common__Unit_News_Display_Bottom_Tool_Bar__gap_between_separator_and_download=0x7f060049; 
        public static final int   News_Common__Unit_News_Display_Bottom_Tool_Bar__gap_between_time_and_star=0x7f06004a; 
        public static final int   News_Common__Unit_News_Display_Bottom_Tool_Bar__gap_between_time_and_separator=0x7f06004b;
        public static final int   News_Common__Unit_News_Display_Bottom_Tool_Bar__time_text_size=0x7f06004c; 
        public static final int   News_Common__Unit_News_Display_Dot_Line__gap_between_dot_line_and_ends=0x7f06004d; 
        public static final int   News_Common__Unit_News_Display_Main_Content__image_size=0x7f06004e;
        public static final int   News_Common__Unit_News_Display_Main_Content__gap_between_image_and_layout_top=0x7f06004f; 
        public static final int   News_Common__Unit_News_Display_Main_Content__text_size=0x7f060050; 
        public static final int   News_Common__Unit_News_Display_Main_Content__gap_between_text_and_edgs=0x7f060051;
        public static final int   News_Common__compensation_height_of_fill_full_round=0x7f060057;
        public static final int   News_Common__height_of_fill_full_round=0x7f060058; 
        public static final int   News_Common__gap_between_List_and_other_components=0x7f060056;         
        public static final int   DefaultView__compensation_height_of_fill_full_round=0x7f060054;
        public static final int   DefaultView__height_of_fill_full_round=0x7f060053;
        public static final int   DefaultView__gap_between_List_and_other_components=0x7f060052;
        public static final int   DefaultView__no_news_textsize=0x7f060055; 
        public static final int   News_Common__height_of_list_item=0x7f06005a; 
        public static final int   News_Common__text_size=0x7f06005b; 
        public static final int   SearchFeedView4_Progressbar__gap_between_progress_bar_and_right_end=0x7f060059;
       
        public static final int FilmStrip__Indicator_right_bound=0x7f060064;
        public static final int FilmStrip__Indicator_left_bound=0x7f060065;
        public static final int FilmStrip__Indicator_right_bound_landscape=0x7f060066;
        public static final int FilmStrip__Indicator_left_bound_landscape=0x7f060067; 
        public static final int Preinstall_Item__text_size=0x7f060069;         
        public static final int Preinstall_Item__gap_between_name_and_icon=0x7f060068;
        public static final int Gallery_Item__Image__height_of_image=0x7f06006a;
        public static final int Gallery_Item_total_height=0x7f060063;
        public static final int FullView_Tag_height=0x7f060061;
        public static final int FullView_Tag__text_size=0x7f060062;
       
        public static final int NEWS_CMMON__PAGE_VIEW__gap_between_gallery_and_top_end=0x7f06006c;
        public static final int NEWS_CMMON__PAGE_VIEW__spacing=0x7f06006d;
        public static final int NEWS_COMMON__EXPANDABLE_UNIT_NEWS_DISPLAY__expandable_part_height=0x7f06006e;
        public static final int News_Common__Eapandable_Unit_News_Display_Bottom_Status_Bar__gap_between_time_and_edges=0x7f06006f;
        public static final int NEWS_COMMON__Eapandable_Unit_News_Display__Expandable_Part__gap_between_text_and_bottom=0x7f060070;
        public static final int NEWS_COMMON__Expandable_Part__Hide_mode__gap_between_title_and_top=0x7f060071;
        
        public static final int NEWS_COMMON__text_size=0x7f06006b;
        public static final int NEWS_COMMON__Header_In_ListView__height=0x7f060072;
        public static final int NEWS_COMMON__Header_In_ListView__gap_between_text_and_left=0x7f060073;
        public static final int NEWS_COMMON__Header_In_ListView__text_size=0x7f060074;
        
        public static final int NEWS_COMMON__gallery_item2__width=0x7f060075;
        public static final int NEWS_COMMON__gallery_item2__height_of_top_layout=0x7f060076;
        public static final int NEWS_COMMON__gallery_item2__height_of_title_layout=0x7f060077;
        public static final int NEWS_COMMON__gallery_item2__title_textSize=0x7f060078;
        public static final int NEWS_COMMON__gallery_item2__tmpChannel_textSize=0x7f060079;
        public static final int NEWS_COMMON__gallery_item2__title_textHeight=0x7f06007a;
        public static final int NEWS_COMMON__PageViews__textSize_of_counter=0x7f06007d;
        public static final int NEWS_COMMON__PageViews__textSize_of_Channel=0x7f06007c;
        public static final int NEWS_COMMON__PageView2__height_of_header=0x7f06007b;
        public static final int NEWS_COMMON__PageView2__top_of_title=0x7f06007e;
        public static final int NEWS_COMMON__PageView2__top_of_channel=0x7f06007f;
        public static final int NEWS_COMMON__gallery_item2__gap_between_content_and_left=0x7f060080;
        public static final int NEWS_COMMON__gallery_item2__gap_between_content_and_right=0x7f060081;
        public static final int NEWS_COMMON__gallery_item2__gap_between_content_and_top=0x7f060082;
        public static final int NEWS_COMMON__gallery_item2__gap_between_content_and_bottom=0x7f060083;
        public static final int NEWS_COMMON__gallery_item2__content_size=0x7f060084;
        public static final int NEWS_COMMON__gallery_item2__gap_between_title_layout_and_top=0x7f060085;
        public static final int NEWS_COMMON__gallery_item2__gap_between_title_and_left=0x7f060086;
        public static final int NEWS_COMMON__gallery_item2__gap_between_title_and_right=0x7f060087;
        public static final int NEWS_COMMON__gallery_item2__gap_between_update_time_and_left=0x7f060088;
        public static final int NEWS_COMMON__gallery_item2__gap_between_update_time_and_right=0x7f060089;
        
        public static final int veritical_moveDistance_of_green_ball=0x7f06008a;
        
        public static final int Add_Header_View__gap_between_icon_and_text=0x7f06005c;
        public static final int Channel_Category__gap_between_icon_and_tetx=0x7f06005d;
        
        public static final int Inputview__gap_between_content_and_ends=0x7f06005e;
        public static final int Inputview__gap_between_notification_and_top=0x7f06005f;
        public static final int Inputview__gap_between_notification_and_edit_input=0x7f060060;    
	}

	public static final class drawable {
		public static final int news_background=0x7f020014;

		public static final int change_btn=0x7f020000;
		
		public static final int rss_on=0x7f020016;
		public static final int separator=0x7f020017;
		public static final int chgcolor_wg=0x7f020001;
		public static final int edit_text=0x7f020006;
		public static final int news_reader=0x7f020015;
		public static final int spinner_black_16=0x7f020018;
		public static final int dots = 0x7f020005;

		public static final int common_icon_glance_left_list_view=0x7f020002;
		public static final int common_icon_glance_right_rss_list=0x7f020003;
		public static final int common_icon_glance_right_rss_visual=0x7f020004;
		
		public static final int icon_rss_download_rest =0x7f020013;
		
		public static final int icon_menu_all_stories=0x7f020007;
		public static final int icon_menu_delete =0x7f020008;
		public static final int icon_menu_export=0x7f020009;
		public static final int icon_menu_full_headline=0x7f02000a;
		public static final int icon_menu_glance_view=0x7f02000b;
		public static final int icon_menu_import=0x7f02000c;
		public static final int icon_menu_page_view=0x7f02000d;
		public static final int icon_menu_refresh=0x7f02000e;
		public static final int icon_menu_search=0x7f02000f;
		public static final int icon_menu_stop=0x7f020010;
		public static final int icon_menu_subscriptions=0x7f020011;
		public static final int icon_menu_title_only=0x7f020012;
		public static final int icon_list_favorite_android=0x7f020019;
		public static final int icon_list_favorite_android_dim=0x7f02001a;
		public static final int icon_menu_settings=0x7f02001b;
		
	}

	public static final class id {
		public static final int gallery_layout=0x7f0a0060;
		public static final int gallery=0x7f0a005c;
		
      
		public static final int add_feeds_view__group_layer=0x7f0a0000;
		public static final int add_feeds_view__group_layer__icon_image_layout=0x7f0a0001;
		public static final int add_feeds_view__group_layer__indicator_layout=0x7f0a0002;
		public static final int add_feeds_view__group_layer__indicator=0x7f0a0003;
		public static final int add_feeds_view__group_layer__check_box_layout=0x7f0a0004;
		public static final int add_feeds_view__group_layer__check_box=0x7f0a0005;
		public static final int add_feeds_view__group_layer__category_name=0x7f0a0006;
		
		public static final int item=0x7f0a0081;
		public static final int text=0x7f0a003d;
		public static final int title=0x7f0a0018;
		public static final int main_content_layout=0x7f0a003b;
		public static final int title_layout=0x7f0a0039;
		public static final int title_btn_layout=0x7f0a0064;
		public static final int image_text1_layout=0x7f0a0066;
		public static final int time=0x7f0a0042;
		public static final int text2=0x7f0a001d;
		public static final int icon=0x7f0a0080;
		
		public static final int header_text_layout=0x7f0a0056;
		public static final int header_layout=0x7f0a0055;
		public static final int headline_title =0x7f0a0057;
		public static final int update_time=0x7f0a0058;
		
		public static final int content_layout=0x7f0a001a;
		
		public static final int list_layout=0x7f0a000e;
		public static final int channel_cat=0x7f0a0010;
		public static final int channel_cat_layout=0x7f0a000f;
		public static final int add_icon_layout=0x7f0a0007;
		public static final int add_icon=0x7f0a0008;		
		public static final int item_name=0x7f0a000c;
		
		public static final int checkbox=0x7f0a0014;
		public static final int checkbox_in_delete_tag_and_keyword=0x7f0a0013;
		public static final int deletetag_item=0x7f0a0012;
		public static final int deletekey_screen=0x7f0a0011;
		
		public static final int export_item=0x7f0a0015;  
		public static final int Export_Item__checkbox_layout=0x7f0a0016;
		public static final int Export_Item__item_contnt_layout=0x7f0a0017;
		public static final int export_opml=0x7f0a0019;  
		
		public static final int addkey_item=0x7f0a000b;
		public static final int addkeywordview=0x7f0a000d;
		
		public static final int multidelete_item=0x7f0a0030;
		public static final int checkbox_in_multidelete_item=0x7f0a0031;
		public static final int text_part=0x7f0a0032;
		public static final int add_text_layout=0x7f0a0009;
		public static final int add_text=0x7f0a000a;
		public static final int deletefeed_screen=0x7f0a0035;
		public static final int add_delete_htclist=0x7f0a0036;
		
		public static final int text_layout=0x7f0a003c;
		public static final int image=0x7f0a001c;
		public static final int image_in_fullview=0x7f0a001b;
		public static final int linearLayout_text=0x7f0a002d;
		public static final int scrollView_text=0x7f0a002c;
		
		public static final int webview = 0x7f0a006e;
		
		public static final int Bottom_tool_bar_layout=0x7f0a003e;
		public static final int star_layout=0x7f0a003f;
		public static final int star=0x7f0a0040;
		public static final int content=0x7f0a0045;
		public static final int content_layout_in_fullview=0x7f0a0044;
		public static final int glance_page_switchview=0x7f0a0024;
		 public static final int FullView__tag_layout=0x7f0a001f;
		 
		 public static final int tag_layout=0x7f0a0022;
		//id for tags
		 public static final int tags=0x7f0a0023;
		//id for bottom bar
		 public static final int btn_webview=0x7f0a001e;
		 
		
		 public static final int dots_layout=0x7f0a0020;
		 public static final int dots=0x7f0a0021;
		 
		 public static final int gallery_item2__context_layout =0x7f0a004d; 
		 
		//5 buttons taskbar layout 
		 public static final int five_buttons_taskbar_layout=0x7f0a0049; 
		//title bar
		 public static final int titleBar_layout=0x7f0a0048; 
		 public static final int checkbox_in_preinstall_item =0x7f0a007b; 
		 
		 public static final int separator=0x7f0a0041;
		 
		 public static final int fullsummary_htclist=0x7f0a004b;
		 public static final int ListView_in_fullview=0x7f0a004a;
		 
		 public static final int gallery_item2__news_image=0x7f0a004f;
		 
		 public static final int gallery_item2__context=0x7f0a004e;
		 
		 public static final int subscription_item=0x7f0a0084;
		 public static final int subscribeview=0x7f0a0083;
		 public static final int star_screen=0x7f0a0082;
		 
		 public static final int gallery_item2__image_or_text_layout  = 0x7f0a004c; 
		 
		 public static final int header_in_listview  = 0x7f0a0053;
		 
		 public static final int read_tag  = 0x7f0a0038;
		 
		//for the glanceview
		 public static final int page_view2__header_layout=0x7f0a005d;
		 public static final int page_view2__header_channel=0x7f0a005e;
		 public static final int page_view2__header_counter=0x7f0a005f;
		 
		 public static final int gallery_item2__title=0x7f0a0061;
		 public static final int gallery_item2__updateTime=0x7f0a0062;
		 
		 public static final int addkeywordkeyinview=0x7f0a002b;
		 
		 public static final int search_htclist=0x7f0a007e;
		 
		 public static final int progress_horizontal=0x7f0a0069;
		 
		 public static final int delete_list_layout=0x7f0a006a;
	
		 public static final int news_common__no_content=0x7f0a005a;
		 public static final int new_common__no_content_textview=0x7f0a0059;
		 public static final int news_common_htclist_for_bottom_tabswitch=0x7f0a006b;
		 public static final int content_htclist=0x7f0a006c;
		 public static final int content_exit_htclist=0x7f0a0071;
		 public static final int news_common_htclistview_or_webview=0x7f0a006d;
		 public static final int no_content_text_or_htclist_for_download_tag_star=0x7f0a006f;
		 public static final int no_content_text=0x7f0a0070;
		 
		 public static final int news_common__glance_view=0x7f0a0050;
		 public static final int news_common__page_view=0x7f0a005b;
		 
		 public static final int news_common__header_in_listview=0x7f0a0052;
		 public static final int news_common__header_part=0x7f0a0054;
		 public static final int news_common_header_part=0x7f0a0068;
		 
		 public static final int news_common__fullview=0x7f0a0046;
		 public static final int news_common__fullview_layout=0x7f0a0047;
		 public static final int news_common__fullsummary_item=0x7f0a0043;
		 
		 public static final int news_common__expandable_unit_news_display=0x7f0a0037;
		 public static final int news_common__eund__expandable_part_layout=0x7f0a003a;
		 public static final int news_common__unit_news_display=0x7f0a0063;
		 public static final int download=0x7f0a0065;
		 
		 public static final int news_common__gps_layout=0x7f0a0025;
		 public static final int news_common__gps__taskbar_layout=0x7f0a0026;
		 public static final int news_common__gps__gps_layout=0x7f0a0027;
		 public static final int news_common__gps__gps__no_content_layout=0x7f0a0028;
		 public static final int news_common__gps__gps__glance_layout=0x7f0a0029;
		 public static final int news_common__gps__gps__page_layout=0x7f0a002a;
		 
		 public static final int news_common_view_for_share=0x7f0a0072;
		 public static final int share_layout=0x7f0a0073;
		 public static final int share_title=0x7f0a0074;
		 public static final int share_image=0x7f0a0075;
		 public static final int share_content=0x7f0a0076;
		
		public static final int text_notification=0x7f0a002e;
		public static final int edit_input=0x7f0a002f;
		
		public static final int title_icon_layout =0x7f0a0033;
		public static final int title_icon =0x7f0a0034;
		
		public static final int news_common__glance_view__listview = 0x7f0a0051;
	
		public static final int text1 = 0x7f0a0067;
		
		public static final int item_counter = 0x7f0a0087;
	
		
		public static final int progress_bar_layout = 0x7f0a0085;
		public static final int progress_bar_hold = 0x7f0a0086;
		public static final int progress_bar = 0x7f0a007f;
		
		public static final int ldpi_delete_list_layout = 0x7f0a007c;
		public static final int item_name_layout = 0x7f0a0079;
		
		public static final int preinstall2_item = 0x7f0a0077;
		public static final int Preinstall2_Item__checkbox_layout = 0x7f0a0078;
		public static final int preinstall_item = 0x7f0a007a;
		public static final int preinstall_htclist = 0x7f0a007d;
		public static final int title_up = 0x7f0a0088;
		public static final int title_down = 0x7f0a0089;
		public static final int image_1 = 0x7f0a008a;
		public static final int titlename = 0x7f0a008b;
		public static final int titlename_down = 0x7f0a008c;
		public static final int back_image = 0x7f0a008d;
		public static final int htcHeader_title_ex_1_text_up = 0x7f0a008e;
		public static final int htcHeader_title_ex_1_text_down = 0x7f0a008f;
		public static final int alert_button_left = 0x7f0a0090;
		public static final int alert_button_right = 0x7f0a0091;
		public static final int left_Button = 0x7f0a0092;
		public static final int right_Button = 0x7f0a0093;
		public static final int done = 0x7f0a0094;
		public static final int cancel = 0x7f0a0095;
		public static final int btndone = 0x7f0a0096;
		public static final int btncancel = 0x7f0a0097;
		
	}

	public static final class layout {
		public static final int news_common__unit_news_display=0x7f030018;
		public static final int news_common__glance_view=0x7f030012;
		public static final int news_common__gallery_item_type2=0x7f030011;
		public static final int add_feeds_view__group_layer=0x7f030000;
		
		public static final int deletekeyview=0x7f030005;
		public static final int exportview=0x7f030008;
		public static final int deletetag_item=0x7f030006;
		public static final int export_item=0x7f030007;
		public static final int addkey_item=0x7f030002;
		public static final int addkeywordview=0x7f030003;
		
		public static final int multideleteview=0x7f03000d;
		public static final int multidelete_item=0x7f03000c;
		public static final int add_header_view=0x7f030001;
		public static final int fullsummary_item = 0x7f030009;
		public static final int news_common__fullsummary_item = 0x7f03000f;
		public static final int news_common__fullview = 0x7f030010;
		public static final int news_common_htclist_for_bottom_tabswitch = 0x7f03001b;
		public static final int news_common_view_for_share = 0x7f03001e;
		public static final int news_common_htclistview_or_webview = 0x7f03001c;
		public static final int news_common_no_content_text_or_htclist_for_bottom_tabswitch = 0x7f03001d;
		public static final int news_common_htclist_for_2_bottom_buttons = 0x7f03001a;
		
		public static final int news_common_header_part = 0x7f030019;

		public static final int glance_page_switchview=0x7f03000a;
		
		public static final int channel_category=0x7f030004;
		 
		public static final int news_common__no_content_textview  = 0x7f030015;
		public static final int news_common__page_view  = 0x7f030016;
		public static final int news_common__page_view_type2  = 0x7f030017;
		
		 public static final int news_common__expandable_unit_news_display =0x7f03000e;
		 
		 public static final int news_common__header_part =0x7f030014;
		 
		 public static final int news_common__header_in_lsitview =0x7f030013;
	
		public static final int inputview = 0x7f03000b;
		
		public static final int preinstall2_item = 0x7f03001f;
		public static final int preinstall_item = 0x7f030020;
		public static final int searchfeedview4 = 0x7f030021;
		public static final int share_item = 0x7f030022;
		public static final int starview = 0x7f030023;
		public static final int subscribeview = 0x7f030024;
		public static final int subscription_item = 0x7f030025;
	
}
	


	public static final class string {
	public static final int FullView_borderHeight=0x7f0700ee;
    public static final int GALLERY_ITEM__TEXT__MaxLineNum_with_Image=0x7f070000;
    public static final int GALLERY_ITEM__TEXT__MaxLineNum_no_Image=0x7f070001;
    public static final int HEALTH=0x7f0700c6;
    public static final int PHOTOGRAPHY=0x7f0700c7;
		public static final int FOOD=0x7f0700c8;	
		public static final int DESIGN=0x7f0700ca ;	
		public static final int ARCHITECTURE=0x7f0700c9 ;	
		public static final int BLOGS=0x7f0700cb ;	
		public static final int MOBILE_DEVICE=0x7f0700c3 ;	
		public static final int NEWS=0x7f0700c0 ;	
		public static final int BUSINESS=0x7f0700c1 ;	
		public static final int TECHNOLOGY=0x7f0700c2 ;	
		public static final int VIDEO=0x7f0700c4 ;	
		public static final int TRAVAL=0x7f0700c5 ;	
		public static final int CUSTOMER=0x7f0700d1 ;	
		public static final int SHOPPING=0x7f0700cc ;	
		public static final int ENTERTAINMENT=0x7f0700cd ;	
		public static final int SPORTS=0x7f0700ce ;	
		public static final int WORLD_WEATHER=0x7f0700d0 ;	
		public static final int COMPUTER_SECURITY=0x7f0700cf;
		public static final int CAT_IDX_NEWS=0x7f0700d2;
        public static final int CAT_IDX_BUSINESS=0x7f0700d3;
        public static final int CAT_IDX_MOBILE_DEVICE=0x7f0700d5;
        public static final int CAT_IDX_TECHNOLOGY=0x7f0700d4;
        public static final int CAT_IDX_VIDEO=0x7f0700d6;
        public static final int CAT_IDX_HEALTH=0x7f0700d8;
        public static final int CAT_IDX_TRAVAL=0x7f0700d7;
        public static final int CAT_IDX_PHOTOGRAPHY=0x7f0700d9;
        public static final int CAT_IDX_FOOD=0x7f0700da;
        public static final int CAT_IDX_ARCHITECTURE=0x7f0700db;
        public static final int CAT_IDX_DESIGN=0x7f0700dc;
        public static final int CAT_IDX_BLOGS=0x7f0700dd;
        public static final int CAT_IDX_SHOPPING=0x7f0700de;
        public static final int CAT_IDX_ENTERTAINMENT=0x7f0700df;
        public static final int CAT_IDX_SPORTS=0x7f0700e0;
        public static final int CAT_IDX_CUSTOMER=0x7f0700e3 ;	
        public static final int CAT_IDX_COMPUTER_SECURITY=0x7f0700e1;
        public static final int CAT_IDX_WORLD_WEATHER=0x7f0700e2;
		
		public static final int URL_=0x7f0700af;
		public static final int Importing_please_waiting=0x7f07009e;
		public static final int keyword_=0x7f0700a4;
		public static final int star_=0x7f0700a5;
		
		
		public static final int channel_name_=0x7f0700ae;
		public static final int last_updated_time_=0x7f0700b0;
		public static final int loading=0x7f0700b1;
		public static final int loading_data=0x7f0700b2;
		public static final int updating=0x7f0700b3;
		public static final int click_to_get_more=0x7f0700ad;
		public static final int channel_info=0x7f0700aa;
		public static final int open=0x7f0700ab;
		public static final int view_detail=0x7f0700a9;
		public static final int add_google_news_feed=0x7f0700a8;
		public static final int next_news=0x7f0700a7;
		public static final int previous_news=0x7f0700a6;
		public static final int all_news=0x7f070096;
		public static final int stop_refresh=0x7f0700a3;
		public static final int lastUpdateTime=0x7f0700a2;
		public static final int full_headline=0x7f0700a1;
		public static final int title_only=0x7f0700a0;
		public static final int processing_=0x7f0700ac;
		public static final int processing_please_waiting=0x7f07009d;
		public static final int error_url=0x7f07009c;
		public static final int refresh_interval=0x7f07009b;
		public static final int check_frequency=0x7f07009a;
		public static final int no_news=0x7f070098;
		public static final int no_starred_news=0x7f070097;
		public static final int all_story=0x7f070021;
		public static final int opml_file_name=0x7f070099;
		public static final int progressing_please_waiting=0x7f070094;
		public static final int confirm_delete__front_end=0x7f070095;
		public static final int confirm_delete__front_end2=0x7f07009f;
		public static final int news_settings=0x7f070093;
		public static final int remove=0x7f070092;
		public static final int add_google_news=0x7f0700b4;
		public static final int sort=0x7f07008e;
		public static final int incorrect_file_name=0x7f07008d;
		public static final int no_starred_stories=0x7f07008f;
		public static final int page_view=0x7f070090;
		public static final int glance_view=0x7f070091;
		public static final int glance_view__max_line_num = 0x7f0700f3;
		
	public static final int all=0x7f07000b;
	public static final int cancel=0x7f07000a;
	public static final int ok=0x7f070009;
	public static final int update=0x7f070008;
	public static final int ap_version_id=0x7f070007;
	public static final int htc_company_short_name=0x7f070003;
	public static final int htc_corp=0x7f070002;
	public static final int app_name=0x7f070004;
	public static final int news=0x7f070005;
	public static final int htc_private_app=0x7f070006;
	public static final int not_enough_storage=0x7f07001a;
	public static final int error=0x7f070017;
	public static final int please_waiting=0x7f070016;
	public static final int from=0x7f070015;
	public static final int by=0x7f070014;
	public static final int message=0x7f070013;
	public static final int gmail=0x7f070011;
	public static final int htcmail=0x7f070012;
	public static final int yes=0x7f07000e;
	public static final int no=0x7f07000f;
	public static final int done=0x7f070010;
	public static final int add=0x7f07000c;
	public static final int input_channel_name=0x7f070037;
	public static final int title_on=0x7f070036;
	public static final int set_text_size=0x7f070039;
	public static final int text_size=0x7f07003a;
	public static final int normal=0x7f07003b;
	public static final int one_download=0x7f07003c;
	public static final int more_download=0x7f07003d;
	public static final int one_unread=0x7f07003e;
	public static final int more_unread=0x7f07003f;
	public static final int phonestorage_full=0x7f070041;
	public static final int sdcard_full=0x7f070040;
	public static final int no_feeds=0x7f070042;
	public static final int max_alert=0x7f070043;
	
	public static final int add_new_feed=0x7f070052;
		public static final int prompt=0x7f070064;
		
		public static final int hint=0x7f070060;
		public static final int select_new_feed=0x7f070062;
		public static final int search_new_feed=0x7f070061;
		public static final int search_result_of=0x7f070063;
		public static final int add_new_subscription=0x7f070065;
	
	public static final int add_subscription=0x7f070066;
		
	public static final int search=0x7f070067;
		public static final int load_webpage=0x7f070072;
		
	public static final int search_more=0x7f070053;
		public static final int rename=0x7f070048;
		
	public static final int subscription=0x7f070044;
		public static final int delete_subscription=0x7f070054;
		public static final int confirm_delete=0x7f070055;
		
	public static final int share_dialog=0x7f070056;
		public static final int function=0x7f070057;
		public static final int add_by_url=0x7f070059;
		public static final int browse=0x7f07004f;
		public static final int delete_channels=0x7f070018;
		public static final int share=0x7f070050;
		public static final int share_via=0x7f070051;
		public static final int refresh=0x7f070045;
		public static final int delete=0x7f070046;
		public static final int export=0x7f070049;
		public static final int import_opml=0x7f07004a;
		public static final int mark_as_read=0x7f07004b;
		public static final int mark_as_unread=0x7f07004c;
		public static final int delete_headline=0x7f07004e;
		public static final int add_tag=0x7f07004d;
		public static final int add_a_keyword=0x7f07007e;
	public static final int addnews_notice=0x7f070035;
	public static final int confirm_delete_headline=0x7f070079;
		public static final int delete_all=0x7f070047;
		public static final int no_sdcard_title=0x7f07001f;
		public static final int no_sdcard_msg=0x7f070020;
	   public static final int refresh_headlines_by_keyword=0x7f07001d;
		public static final int network_fail_msg=0x7f07001c;
		public static final int network_fail=0x7f07001b;
		public static final int storage_error=0x7f070019;
	public static final int refresh_channel_error=0x7f070058;
	public static final int warning=0x7f07001e;
	public static final int no_stories=0x7f070022;
	public static final int no_headlines=0x7f070023;
	public static final int keywords=0x7f07007f;
	public static final int Updated=0x7f07000d;
	public static final int refresh_all=0x7f070024;
	public static final int stop=0x7f070025;
	public static final int sort_new=0x7f070026;
	public static final int sort_old=0x7f070027;
		public static final int settings=0x7f070028;
		public static final int all_unread=0x7f070029;
		public static final int Updating=0x7f0700e5;
		public static final int auto_update=0x7f07002d;
		public static final int sort_by=0x7f07002a;
		public static final int text_settings=0x7f07002b;
		public static final int title_autosync=0x7f07002c;
		public static final int title_sync_roam=0x7f070034;
		public static final int update_roaming=0x7f070031;
		public static final int enable_roaming=0x7f070032;
		public static final int disable_roaming=0x7f070033;
		public static final int setting_update=0x7f070030;
		public static final int interval_options=0x7f07002e;
		public static final int never=0x7f07002f;
		public static final int display_config=0x7f070038;
		public static final int downloads=0x7f070070;
		public static final int no_downloads=0x7f07006f;
		public static final int font_size=0x7f070073;
		public static final int lock=0x7f070075;
		public static final int unlock=0x7f070076;
		public static final int readmore=0x7f070074;
		public static final int read=0x7f070077;
		public static final int confirm_delete_all_downloads=0x7f070071;
		public static final int starred_news=0x7f07006e;
		public static final int no_stars=0x7f07006d;
		
	public static final int enter_opml_file_name=0x7f070085;
	public static final int search_hint=0x7f07006c;
	public static final int add_channel_error=0x7f07006b;
	public static final int select_server=0x7f070069;
	public static final int feed_server=0x7f070068;
	public static final int add_feed_from_network=0x7f07006a;
	public static final int add_feed_browser=0x7f070088;
		public static final int feed_subscribed=0x7f070087;
		public static final int feeds_subscribed=0x7f070086;
	public static final int export_opml=0x7f070084;
	public static final int deletetags=0x7f07005d;
	public static final int confirm_delete_selected_tags=0x7f07005f;
	public static final int confirm_delete_all_tags=0x7f07005e;
		public static final int tags=0x7f07005b;
		public static final int tag=0x7f07005c;
		public static final int no_tags=0x7f07005a;
	public static final int addtags=0x7f07007a;
	public static final int add_new_tag=0x7f07007b;
		public static final int today=0x7f07007d;
		public static final int yesterday=0x7f07007c;
		public static final int unread=0x7f070078;
		
	public static final int day_ago=0x7f0700b5;
	public static final int days_ago=0x7f0700b6;
	public static final int hour_ago=0x7f0700b7;
	public static final int hours_ago=0x7f0700b8;
	public static final int minute_ago=0x7f0700b9;
	public static final int minutes_ago=0x7f0700ba;
	public static final int second_ago=0x7f0700bb;
	public static final int seconds_ago=0x7f0700bc;
	

	

	public static final int pref_account_category=0x7f0700bd;
	public static final int pref_account_title=0x7f0700be;
	public static final int pref_account_summary=0x7f0700bf;
		
	public static final int delete_feeds=0x7f070082;
		
	public static final int delete_downloads=0x7f070083;
	
	public static final int deletekeys=0x7f070081;
	public static final int confirm_delete_all_keywords=0x7f070080;
	
	public static final int url=0x7f070089;
	public static final int key_in_keyword=0x7f07008a;
	public static final int key_in_tag=0x7f07008b;
	public static final int key_in_search_more=0x7f07008c;
		
	public static final int title_openupdate=0x7f0700eb;
	public static final int summary_openupdate=0x7f0700ec;
	
	public static final int select_all=0x7f0700e8;
		public static final int deselect_all=0x7f0700e9;
		public static final int storage_full=0x7f0700e7;
	
	public static final int file_name_exist=0x7f0700ea;
	
		public static final int loading_headines=0x7f0700e4;
		public static final int provider_label=0x7f0700e6;
	
		public static final int Taskbar_GreenBall_move_distance=0x7f0700ed;
		public static final int borderHeight=0x7f0700ef;
		public static final int SEARCH_FEED__Gap__between_boundary_and_text=0x7f0700f0;
		public static final int Page_view__max_content_line_number=0x7f0700f1;
		public static final int Page_View__max_content_number=0x7f0700f2;
}

	
	public static final class xml {
		public static final int account_preferences=0x7f040000;
	    public static final int authenticator=0x7f040001;   
	    public static final int preferences=0x7f040002;
	    public static final int syncadapter=0x7f040003;
	}
	
	public static final class style {
	    public static final int button_18=0x7f090000;
	    public static final int button_18_hdpi=0x7f090001;
	    public static final int button_14_ldpi=0x7f090002;
	    public static final int title_18_mdpi=0x7f090003;
	    public static final int title_26_hdpi=0x7f090004;
	    public static final int title_14_ldpi=0x7f090005;
	    public static final int rss_icon_hdpi=0x7f090006;
	    public static final int tag_keyword_item_layout_ldpi=0x7f090007;
	    public static final int check_delete_box_layout_ldpi=0x7f090008;
	    public static final int check_delete_box_layout_ldpi_land=0x7f090009;
	    
        public static final int Theme_Startup=0x7f09000a;
        public static final int Theme_Hero=0x7f09000b;
    }
}
