package com.dorrevik.util;

/**
 * The SDK's string ids, with the numbers of the app's R.string.
 */
public final class R$string {
    public static final int dcn_check_account_progress = 2131099793;
    public static final int dcn_check_failed = 2131099794;
    public static final int dcn_checking_answer_progress = 2131099795;
    public static final int dcn_get_code = 2131099704;
    public static final int dcn_loading_progress = 2131099774;
    public static final int dcn_login_failed = 2131099775;
    public static final int dcn_network_unavailable = 2131099927;
    public static final int dcn_no_answer_warning = 2131099876;
    public static final int dcn_no_code_warning = 2131099791;
    public static final int dcn_no_name_warning = 2131099772;
    public static final int dcn_no_new_password_warning = 2131099834;
    public static final int dcn_no_password_warning = 2131099773;
    public static final int dcn_no_phone_num_warning = 2131099787;
    public static final int dcn_quick_register_sms_error_warning = 2131099804;
    public static final int dcn_register_failed = 2131099784;
    public static final int dcn_register_success = 2131099785;
    public static final int dcn_registering_progress = 2131099783;
    public static final int dcn_resetting_failed = 2131099800;
    public static final int dcn_resetting_progress = 2131099799;
    public static final int dcn_send_code_failed = 2131099789;
    public static final int dcn_send_code_success = 2131099790;
    public static final int dcn_sending_code_progress = 2131099788;
    public static final int dcn_sending_message_progress = 2131099786;
    public static final int dcn_two_password_not_same_warning = 2131099798;
    public static final int dcn_wrong_answer_warning = 2131099796;
}
