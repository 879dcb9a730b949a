/*
 * Generic base activity holding a presenter of type P.
 */
package com.torrora.android.sdk.mvp

import android.os.Bundle
import com.torrora.android.sdk.base.BaseActivity

/**
 * A BaseActivity that owns one presenter, made by createPresenter before the screen is created.
 */
abstract class MvpBaseActivity<P : Any> : BaseActivity() {

    lateinit var presenter: P

    protected abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that BaseActivity's creation code can already use
        // presenter; reading it earlier throws UninitializedPropertyAccessException.
        presenter = createPresenter()
        super.onCreate(savedInstanceState)
    }
}
