/*
 * Robolectric test helper that writes the application's manifest meta-data bundle through the
 * shadow package manager.
 */
package com.torrelia.login

import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sets the host manifest's <meta-data> as MetaDataReader reads it (replaces what was set before). */
fun hostMetaData(vararg pairs: Pair<String, Any>) {
    val app = RuntimeEnvironment.getApplication()
    val bundle = Bundle()
    for ((key, value) in pairs) {
        // Boolean and Int keep their type; anything else is stored as its toString, e.g. 2L
        // becomes "2" and the Float 1.5f becomes "1.5".
        when (value) {
            is Boolean -> bundle.putBoolean(key, value)
            is Int -> bundle.putInt(key, value)
            else -> bundle.putString(key, value.toString())
        }
    }
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = bundle
}
