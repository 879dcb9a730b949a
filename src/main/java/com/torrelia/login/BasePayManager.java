/*
 * Base for pay managers: startPayment records the order and role in public fields. Both fields are
 * null until the first call, and afterwards they keep the latest payment's values.
 */
package com.torrelia.login;

import android.app.Activity;

import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;

/**
 * Keeps the order and the role of the payment being made, which every pay screen reads.
 */
public abstract class BasePayManager {
    public QGOrderInfo orderInfo;
    public QGRoleInfo roleInfo;

    public void startPayment(Activity activity, QGOrderInfo order, QGRoleInfo role) {
        this.orderInfo = order;
        this.roleInfo = role;
    }
}
