/*
 * Shares image or video files through the system chooser with ACTION_SEND. On API 24 and above the
 * file is wrapped in a FileProvider content URI; below that a file URI is used. Images use the
 * ".qgFileProvider" authority and videos ".provider", and each must match a FileProvider the app
 * declares.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

object ShareUtil {

    @JvmStatic
    fun shareImage(context: Context, file: File?) {
        // A null or missing file is only logged, with no message to the user.
        if (file == null || !file.exists()) {
            Log.d("GSImageShareUtil", "image file is null or not exists")
            return
        }
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".qgFileProvider", file)
        } else {
            Uri.fromFile(file)
        }
        launchShareIntent(context, uri)
    }

    @JvmStatic
    fun shareImageFromPath(context: Context, imageFilePath: String) {
        shareImage(context, File(imageFilePath))
    }

    private fun launchShareIntent(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the app the user picks read the content URI without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, ""))
    }

    @JvmStatic
    fun shareVideo(activity: Activity, mediaPath: String) {
        // Any exception, such as getUriForFile rejecting a path outside the provider's configured
        // paths, is logged and shown as a toast.
        try {
            val file = File(mediaPath)
            if (!file.exists()) {
                Log.d("GSImageShareUtil", "video file not found")
                return
            }
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "video/*"
                // Assigning flags replaces any existing flags rather than adding to them.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            val fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
            } else {
                Uri.fromFile(file)
            }
            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
            activity.startActivity(Intent.createChooser(intent, "Share video via"))
        } catch (e: Exception) {
            Log.e("ShareError", "Sharing video error: ${e.message}")
            Toast.makeText(activity, "Error sharing video: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
