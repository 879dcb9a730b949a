/*
 * Shows a detailed consent screen with two tabs, categories and services, each an OptionFragment
 * listing fixed OptionItem entries. Links open the agreement and privacy texts in WebActivity. The
 * current choice lives in the companion's selectedOption, where 1 grants and 0 denies. onCreate
 * seeds it from AgreementStore before initViews builds the UI. Reject and Accept all only change
 * that value and refresh the lists, and nothing is recorded until Save passes it to setDMAConfig.
 * Back records a refusal whatever is selected. Because selectedOption is static, it outlives this
 * activity and is shared by every instance.
 */
package com.torrora.android.sdk.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.firebase.HWFirebaseManager
import com.torrelia.login.AccountApi
import com.torrelia.login.AgreementStore
import com.torrelia.login.LoginSession
import com.gamesdk.login.OptionItem

class DMAOptionUI2ConfigActivity : BaseActivity() {

    /**
     * Does nothing until the session holds an agreement with agreement text; the text goes to
     * WebActivity as data, so either a URL or HTML works.
     */
    private fun onAgreementClick(view: View?) {
        val agreement = LoginSession.currentAgreement()
        agreement?.agreement?.let {
            WebActivity.open(this, "", it)
        }
    }

    /**
     * Only the shared selection changes; every attached OptionFragment is refreshed so its rows
     * redraw, but nothing is recorded until Save.
     */
    private fun onRejectClick(view: View?) {
        setSelectedOption(0)
        val frags = supportFragmentManager.fragments
        for (f in frags) {
            if (f is OptionFragment) {
                f.refreshList()
            }
        }
    }

    private fun onAcceptAllClick(view: View?) {
        setSelectedOption(1)
        val frags = supportFragmentManager.fragments
        for (f in frags) {
            if (f is OptionFragment) {
                f.refreshList()
            }
        }
    }

    /**
     * Highlights the chosen tab, whitens the other, and switches which fragment is visible.
     */
    private fun onCategoriesClick(view: View?) {
        categoriesTab?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
        servicesTab?.setTextColor(resources.getColor(R.color.hw_white))

        categoriesFragment?.let { showFragment(it) }
    }

    private fun onServicesClick(view: View?) {
        servicesTab?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
        categoriesTab?.setTextColor(resources.getColor(R.color.hw_white))

        servicesFragment?.let { showFragment(it) }
    }

    /**
     * The selection is reduced to a boolean: only exactly 1 grants consent, so any other value,
     * for example 0 or 2, records a refusal.
     */
    private fun onSaveClick(view: View) {
        Log.d("GSDMAUI2ConfigAct", "Accept")
        HWFirebaseManager.getInstance()
            .setDMAConfig(getSelectedOption() == 1)
        finish()
    }


    private fun onPrivacyClick(view: View?) {
        val agreement = LoginSession.currentAgreement()
        agreement?.privacy?.let {
            WebActivity.open(this, "", it)
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_privacy)?.setOnClickListener { v ->
            onPrivacyClick(v)
        }
        findViewById<TextView>(R.id.tv_agreement)?.setOnClickListener { v ->
            onAgreementClick(v)
        }
        // Each tab shows one fixed entry; the lists are ArrayList because newInstance needs that
        // type for the Bundle.
        val categoryOptions = ArrayList(
            arrayListOf(
                OptionItem(
                    1,
                    "Measurement",
                    "These technologies are used to measure performance on both product and marketing, to provide a better service",
                    "1. Firebase"
                )
            )
        )
        val serviceOptions = ArrayList(arrayListOf(OptionItem(1, "Firebase", "Measurement")))

        // Both fragments are created anew on every onCreate but only attached the first time
        // showFragment is called with them.
        categoriesFragment = OptionFragment.newInstance(categoryOptions)
        servicesFragment = OptionFragment.newInstance(serviceOptions)

        categoriesTab = findViewById<TextView>(R.id.tv_catagories)
        servicesTab = findViewById<TextView>(R.id.tv_services)
        categoriesTab?.setTextColor(resources.getColor(R.color.sdk_dma_option_title))
        servicesTab?.setTextColor(resources.getColor(R.color.hw_white))
        categoriesTab?.setOnClickListener { v ->
            onCategoriesClick(v)
        }
        servicesTab?.setOnClickListener { v ->
            onServicesClick(v)
        }

        findViewById<Button>(R.id.btn_1)?.setOnClickListener { v ->
            onRejectClick(v)
        }
        findViewById<Button>(R.id.btn_2)?.setOnClickListener { v ->
            onAcceptAllClick(v)
        }

        findViewById<Button>(R.id.btn_3)?.setOnClickListener { v ->
            onSaveClick(v)
        }

        // Opens on the categories tab, matching the tab colours set above.
        categoriesFragment?.let { showFragment(it) }


        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("GSDMAUI2ConfigAct", "Back button pressed")
                HWFirebaseManager.getInstance().setDMAConfig(false)
                finish()
            }
        })
    }

    /**
     * Null until initViews runs; the click handlers reach them through safe calls.
     */
    private var categoriesTab: TextView? = null
    private var servicesTab: TextView? = null
    private var categoriesFragment: OptionFragment? = null
    private var servicesFragment: OptionFragment? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_dma_activity_option2_config)

        // Seeds the shared selection from AgreementStore before initViews builds the lists, so
        // drawing starts from the stored choice rather than whatever an earlier instance left in
        // selectedOption.
        setSelectedOption(
            AgreementStore.getInt(
                this,
                "SDK_DMA_OPTION",
                "firebase",
                1
            )
        )
        initViews()
        AccountApi.fetchAgreement()
    }

    /**
     * Hides every attached fragment, then adds the target on its first use or shows it again, so
     * switching tabs keeps each fragment instead of recreating it. commit is asynchronous, so on a
     * first add the fragment has no view or adapter yet and refreshList does nothing; it matters
     * only for a fragment already shown before.
     */
    private fun showFragment(frag: OptionFragment) {
        val tran = supportFragmentManager.beginTransaction()
        for (f in supportFragmentManager.fragments) {
            tran.hide(f)
        }
        if (!frag.isAdded) {
            tran.add(R.id.fragment_container, frag)
        } else {
            tran.show(frag)
        }
        tran.commit()

        frag.refreshList()
    }

    companion object {
        // 1 grants the DMA consent, 0 denies it
        private var selectedOption: Int = 1

        fun launch(activity: Activity) {
            val intent = Intent(activity, DMAOptionUI2ConfigActivity::class.java)
            activity.startActivity(intent)
        }

        fun getSelectedOption(): Int {
            return selectedOption
        }

        fun setSelectedOption(value: Int) {
            selectedOption = value
        }
    }
}
