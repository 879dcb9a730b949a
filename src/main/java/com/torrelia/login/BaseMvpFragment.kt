/*
 * Gives each screen its own presenter and a validity check tied to attachment.
 */
package com.torrelia.login

import android.os.Bundle

/**
 * A BaseLoadingFragment that owns one presenter, mPresenter, made by createPresenter when the
 * screen is created (presenter stays the hosting activity, as in every BaseFragment).
 */
abstract class BaseMvpFragment<V, P : Any> : BaseLoadingFragment() {

    lateinit var mPresenter: P

    protected abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so code the base class runs there can already read
        // mPresenter.
        mPresenter = createPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun isValid(): Boolean = isAdded && activity != null
}
