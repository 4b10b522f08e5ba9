package com.dallevio.looxcieapp.android.streaming;

import com.dallevio.looxcieapp.android.UserInfo;

/**
 * The same registration details as UserInfo; JSONBuilder tests it before UserInfo.
 */
public class RegistrationInfo extends UserInfo {
}
