/*
 * Gives string resource names fixed int identifiers through public static final fields; there are
 * no methods, no mutable state and no required call order, so reading any field is independent of
 * the others. Fields appear in alphabetical order of name, and their values rise strictly in that
 * same order, so no two fields here share a value.
 */
package com.facebook.accountkit;

/**
 * Being final, the class cannot be subclassed; it declares no constructor, so Java supplies a
 * public no-argument one, though every member is static and no instance is needed to read them.
 */
public final class R$string {
    /**
     * Each field is a compile-time constant of primitive type, so javac copies its value into any
     * class that reads it; a changed number here reaches already compiled readers only once they
     * are recompiled as well.
     */
    public static final int abc_action_bar_home_description = 2131886170;
    public static final int abc_action_bar_up_description = 2131886171;
    public static final int abc_action_menu_overflow_description = 2131886172;
    public static final int abc_action_mode_done = 2131886173;
    public static final int abc_activity_chooser_view_see_all = 2131886174;
    public static final int abc_activitychooserview_choose_application = 2131886175;
    public static final int abc_capital_off = 2131886176;
    public static final int abc_capital_on = 2131886177;
    /**
     * From abc_capital_on at 2131886177 to abc_search_hint at 2131886188 the value jumps by
     * eleven, so a field's value cannot be derived as its neighbour's plus one; treat every value
     * as independent.
     */
    public static final int abc_search_hint = 2131886188;
    public static final int abc_searchview_description_clear = 2131886189;
    public static final int abc_searchview_description_query = 2131886190;
    public static final int abc_searchview_description_search = 2131886191;
    public static final int abc_searchview_description_submit = 2131886192;
    public static final int abc_searchview_description_voice = 2131886193;
    public static final int abc_shareactionprovider_share_with = 2131886194;
    public static final int abc_shareactionprovider_share_with_application = 2131886195;
    public static final int abc_toolbar_collapse_description = 2131886196;
    public static final int appbar_scrolling_view_behavior = 2131886385;
    public static final int bottom_sheet_behavior = 2131886505;
    public static final int character_counter_pattern = 2131886625;
    /**
     * The com_accountkit_ block runs up to com_accountkit_voice_call_code_entry_title, stepping by
     * exactly one from 2131886675 through 2131886691 on the
     * com_accountkit_button_send_code_in_fb_details line.
     */
    public static final int com_accountkit_account_verified = 2131886675;
    public static final int com_accountkit_button_begin = 2131886676;
    public static final int com_accountkit_button_cancel = 2131886677;
    public static final int com_accountkit_button_confirm = 2131886678;
    public static final int com_accountkit_button_continue = 2131886679;
    public static final int com_accountkit_button_edit = 2131886680;
    public static final int com_accountkit_button_log_in = 2131886681;
    public static final int com_accountkit_button_next = 2131886682;
    public static final int com_accountkit_button_ok = 2131886683;
    public static final int com_accountkit_button_resend_code_in = 2131886684;
    public static final int com_accountkit_button_resend_sms = 2131886685;
    public static final int com_accountkit_button_send = 2131886686;
    public static final int com_accountkit_button_send_code_in_call = 2131886687;
    public static final int com_accountkit_button_send_code_in_call_details = 2131886688;
    public static final int com_accountkit_button_send_code_in_call_from_facebook_details = 2131886689;
    public static final int com_accountkit_button_send_code_in_fb = 2131886690;
    public static final int com_accountkit_button_send_code_in_fb_details = 2131886691;
    /**
     * Here the step breaks: 2131886693 is two above the previous 2131886691, and from this line
     * the block again steps by one, ending at 2131886732 forty fields later.
     */
    public static final int com_accountkit_button_start = 2131886693;
    public static final int com_accountkit_button_start_over = 2131886694;
    public static final int com_accountkit_button_submit = 2131886695;
    public static final int com_accountkit_check_email = 2131886696;
    public static final int com_accountkit_code_sent_to = 2131886697;
    public static final int com_accountkit_confirmation_code_agreement = 2131886698;
    public static final int com_accountkit_confirmation_code_agreement_app_privacy_policy = 2131886699;
    public static final int com_accountkit_confirmation_code_agreement_app_privacy_policy_and_terms = 2131886700;
    public static final int com_accountkit_confirmation_code_agreement_app_privacy_policy_and_terms_instant_verification = 2131886701;
    public static final int com_accountkit_confirmation_code_agreement_app_privacy_policy_instant_verification = 2131886702;
    public static final int com_accountkit_confirmation_code_agreement_instant_verification = 2131886703;
    public static final int com_accountkit_confirmation_code_text = 2131886704;
    public static final int com_accountkit_confirmation_code_title = 2131886705;
    public static final int com_accountkit_email_invalid = 2131886706;
    public static final int com_accountkit_email_loading_title = 2131886707;
    public static final int com_accountkit_email_login_retry_title = 2131886708;
    public static final int com_accountkit_email_login_text = 2131886709;
    public static final int com_accountkit_email_login_title = 2131886710;
    public static final int com_accountkit_email_not_received = 2131886711;
    public static final int com_accountkit_email_verify_title = 2131886712;
    public static final int com_accountkit_enter_code_sent_to = 2131886713;
    public static final int com_accountkit_error_title = 2131886714;
    public static final int com_accountkit_facebook_code_entry_title = 2131886715;
    public static final int com_accountkit_logging_in = 2131886716;
    public static final int com_accountkit_other_ways_to_get_code = 2131886717;
    public static final int com_accountkit_phone_error_title = 2131886718;
    public static final int com_accountkit_phone_loading_title = 2131886719;
    public static final int com_accountkit_phone_login_retry_title = 2131886720;
    public static final int com_accountkit_phone_login_text = 2131886721;
    public static final int com_accountkit_phone_login_title = 2131886722;
    public static final int com_accountkit_resend_check = 2131886723;
    public static final int com_accountkit_resend_email_text = 2131886724;
    public static final int com_accountkit_resend_title = 2131886725;
    public static final int com_accountkit_return_title = 2131886726;
    public static final int com_accountkit_sent_title = 2131886727;
    public static final int com_accountkit_success_title = 2131886728;
    public static final int com_accountkit_toolbar_title = 2131886729;
    public static final int com_accountkit_verify_confirmation_code_title = 2131886730;
    public static final int com_accountkit_verify_title = 2131886731;
    public static final int com_accountkit_voice_call_code_entry_title = 2131886732;
    /**
     * The last two fields sit far above the com_accountkit_ block yet keep the ascending order, so
     * status_bar_notification_info_overflow holds the largest value in the class.
     */
    public static final int search_menu_title = 2131888621;
    /**
     * At 2131888806 the largest value is still below Integer.MAX_VALUE of 2147483647, so every
     * value fits a positive int without overflow.
     */
    public static final int status_bar_notification_info_overflow = 2131888806;
}
