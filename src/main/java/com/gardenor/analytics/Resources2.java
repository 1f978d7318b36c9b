/*
 * Declares a flat table of named int constants inside one nested holder class, with no methods and
 * no state; every value is fixed at compile time. The names fall into prefixed groups. The groups
 * that end in a per-item suffix line up with each other, so anyone adding a suffix to one group
 * should check the others.
 */
package com.gardenor.analytics;

/**
 * Being final with only a nested class, it cannot be subclassed; callers reach the values as
 * Resources2.ResourceIds followed by the field name.
 */
public final class Resources2 {
    /**
     * Each field is a static final int set from a literal, so Java treats it as a constant
     * variable and copies the value into every class that reads it at compile time. Changing a
     * number here has no effect on already compiled callers until they are rebuilt.
     */
    public static final class ResourceIds {
        /**
         * Values are not in ascending order of declaration, but no number listed in this class
         * repeats. Keeping new values distinct keeps every name distinguishable by its value.
         */
        public static final int abc_action_bar_home_description = 2131361792;
        public static final int abc_action_bar_home_description_format = 2131361793;
        public static final int abc_action_bar_home_subtitle_description_format = 2131361794;
        public static final int abc_action_bar_up_description = 2131361795;
        public static final int abc_action_menu_overflow_description = 2131361796;
        public static final int abc_action_mode_done = 2131361797;
        public static final int abc_activity_chooser_view_see_all = 2131361798;
        public static final int abc_activitychooserview_choose_application = 2131361799;
        public static final int abc_capital_off = 2131361800;
        public static final int abc_capital_on = 2131361801;
        /**
         * These twelve values sit between the entries above and the abc_search_hint run below, yet
         * their numbers are higher than both, so declaration order says nothing about numeric
         * order.
         */
        public static final int abc_font_family_body_1_material = 2131361907;
        public static final int abc_font_family_body_2_material = 2131361908;
        public static final int abc_font_family_button_material = 2131361909;
        public static final int abc_font_family_caption_material = 2131361910;
        public static final int abc_font_family_display_1_material = 2131361911;
        public static final int abc_font_family_display_2_material = 2131361912;
        public static final int abc_font_family_display_3_material = 2131361913;
        public static final int abc_font_family_display_4_material = 2131361914;
        public static final int abc_font_family_headline_material = 2131361915;
        public static final int abc_font_family_menu_material = 2131361916;
        public static final int abc_font_family_subhead_material = 2131361917;
        public static final int abc_font_family_title_material = 2131361918;
        /**
         * Picks up exactly one past abc_capital_on, and the next eight entries continue one apart.
         */
        public static final int abc_search_hint = 2131361802;
        public static final int abc_searchview_description_clear = 2131361803;
        public static final int abc_searchview_description_query = 2131361804;
        public static final int abc_searchview_description_search = 2131361805;
        public static final int abc_searchview_description_submit = 2131361806;
        public static final int abc_searchview_description_voice = 2131361807;
        public static final int abc_shareactionprovider_share_with = 2131361808;
        public static final int abc_shareactionprovider_share_with_application = 2131361809;
        public static final int abc_toolbar_collapse_description = 2131361810;
        /**
         * The app_name entries below start one past this value and run one apart.
         */
        public static final int analytics_logging_address_server = 2131361926;
        public static final int app_name = 2131361927;
        /**
         * Seventeen suffixed app_name entries follow. The package_name group uses the same
         * seventeen suffixes in the same order, while tracked_store_url covers only some of them.
         */
        public static final int app_name_750g_fr = 2131361928;
        public static final int app_name_94percent_fr = 2131361929;
        public static final int app_name_achome_fr = 2131361930;
        public static final int app_name_adorocinema_br = 2131361931;
        public static final int app_name_allocine_fr = 2131361932;
        public static final int app_name_filmstarts_de = 2131361933;
        public static final int app_name_gomap_fr = 2131361934;
        public static final int app_name_jeuxvideocom_fr = 2131361935;
        public static final int app_name_purebreak_br = 2131361936;
        public static final int app_name_purebreak_fr = 2131361937;
        public static final int app_name_puremedias_fr = 2131361938;
        public static final int app_name_purepeople_br = 2131361939;
        public static final int app_name_purepeople_fr = 2131361940;
        public static final int app_name_puretrend_fr = 2131361941;
        public static final int app_name_sensacine_es = 2131361942;
        public static final int app_name_terrafemina_fr = 2131361943;
        /**
         * This value skips one number after the previous entry, as does the matching package_name
         * entry; neither skipped number belongs to any name in this class.
         */
        public static final int app_name_wordacademy_fr = 2131361945;
        public static final int appbar_scrolling_view_behavior = 2131361946;
        public static final int bottom_sheet_behavior = 2131361950;
        public static final int character_counter_pattern = 2131361952;
        /**
         * These seventeen values are consecutive and lie below both the app_name run and the font
         * run, again out of declaration order.
         */
        public static final int common_google_play_services_enable_button = 2131361829;
        public static final int common_google_play_services_enable_text = 2131361830;
        public static final int common_google_play_services_enable_title = 2131361831;
        public static final int common_google_play_services_install_button = 2131361832;
        public static final int common_google_play_services_install_text = 2131361833;
        public static final int common_google_play_services_install_title = 2131361834;
        public static final int common_google_play_services_notification_ticker = 2131361835;
        public static final int common_google_play_services_unknown_issue = 2131361836;
        public static final int common_google_play_services_unsupported_text = 2131361837;
        public static final int common_google_play_services_update_button = 2131361838;
        public static final int common_google_play_services_update_text = 2131361839;
        public static final int common_google_play_services_update_title = 2131361840;
        public static final int common_google_play_services_updating_text = 2131361841;
        public static final int common_google_play_services_wear_update_text = 2131361842;
        public static final int common_open_on_phone = 2131361843;
        public static final int common_signin_button_text = 2131361844;
        public static final int common_signin_button_text_long = 2131361845;
        /**
         * contact_us and support_mail_body are only one apart in value, though they are declared
         * far apart.
         */
        public static final int contact_us = 2131361902;
        /**
         * This group sits in a range higher than every other group except tracked_store_url, which
         * is higher still.
         */
        public static final int package_name_750g_fr = 2131362050;
        public static final int package_name_94percent_fr = 2131362051;
        public static final int package_name_achome_fr = 2131362052;
        public static final int package_name_adorocinema_br = 2131362053;
        public static final int package_name_allocine_fr = 2131362054;
        public static final int package_name_filmstarts_de = 2131362055;
        public static final int package_name_gomap_fr = 2131362056;
        public static final int package_name_jeuxvideocom_fr = 2131362057;
        public static final int package_name_purebreak_br = 2131362058;
        public static final int package_name_purebreak_fr = 2131362059;
        public static final int package_name_puremedias_fr = 2131362060;
        public static final int package_name_purepeople_br = 2131362061;
        public static final int package_name_purepeople_fr = 2131362062;
        public static final int package_name_puretrend_fr = 2131362063;
        public static final int package_name_sensacine_es = 2131362064;
        public static final int package_name_terrafemina_fr = 2131362065;
        public static final int package_name_wordacademy_fr = 2131362067;
        /**
         * These two are consecutive with each other but do not continue the run of any
         * neighbouring entry.
         */
        public static final int search_menu_title = 2131361854;
        public static final int status_bar_notification_info_overflow = 2131361855;
        public static final int support_mail_body = 2131361903;
        /**
         * Only seven of the seventeen suffixes have an entry here, with consecutive values, so not
         * every suffix has a field in this group.
         */
        public static final int tracked_store_url_750g_fr = 2131362118;
        public static final int tracked_store_url_jeuxvideocom_fr = 2131362119;
        public static final int tracked_store_url_purebreak_fr = 2131362120;
        public static final int tracked_store_url_puremedias_fr = 2131362121;
        public static final int tracked_store_url_purepeople_fr = 2131362122;
        public static final int tracked_store_url_puretrend_fr = 2131362123;
        public static final int tracked_store_url_terrafemina_fr = 2131362124;
    }
}
