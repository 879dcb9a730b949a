/*
 * Shows and hides a shared waiting dialog for the fragment's activity, and inflates the fragment's
 * view from a layout id that a subclass supplies. The lifecycle fixes the order of the subclass
 * hooks: getLayoutId and bindViews run while the view is being created, and setupViews runs once
 * onViewCreated fires.
 */
package com.torrelia.login

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseLoadingFragment : BaseFragment(), Verifiable {


    abstract fun getLayoutId(): Int

    abstract fun bindViews(view: View)

    abstract fun setupViews()

    fun showLoading(message: String? = null) {
        // These checks run on the caller's thread. By the time the posted block runs the fragment
        // may have detached, and requireActivity would then throw; the catch logs that case.
        if (isAdded && activity != null && !WaitingDialog.isShowing(requireActivity())) {
            requireActivity().runOnUiThread {
                try {
                    WaitingDialog.show(requireActivity(), message)
                } catch (e: Throwable) {
                    Log.e("BaseFragmentV2", "showLoading " + "${e.message}")
                }
            }
        }
    }

    fun dismissLoading() {
        // No isShowing check is made here, so dismiss is posted even when no dialog is up.
        if (isAdded && activity != null) {
            requireActivity().runOnUiThread {
                try {
                    WaitingDialog.dismiss(requireActivity())
                } catch (e: Throwable) {
                    Log.e("BaseFragmentV2", "dismissLoading " + "${e.message}")
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(getLayoutId(), container, false)
        bindViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after bindViews, so setupViews can rely on the views it bound.
        setupViews()
    }

}
