/*
 * Three outcomes of an account switch: cancelled, success with the new QGUserData, or failure with
 * code and message.
 */
package com.torrora.android.sdk.listener;

import com.torrora.android.sdk.bean.QGUserData;

public interface SwitchAccountListener {
    void onSwitchCancelled();

    void onSwitchSuccess(QGUserData userData);

    void onSwitchFailure(int code, String message);
}
