/*
 * Checks VideoSurface from creation to disposal under Robolectric. The TextureView is added to the
 * layout only after the main looper idles. The test calls the view's listener by hand to make the
 * surface available, then sizes and captures a frame and disposes, idling again before checking
 * that the view is gone.
 */
package eldetia.game.browser.video

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.TextureView
import android.widget.AbsoluteLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The surface is made on the UI thread, tells its listeners, gives frames and goes away. */
@RunWith(RobolectricTestRunner::class)
class VideoSurfaceTest {

    @Test
    fun surfaceIsCreatedReportedCapturedAndDisposed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = AbsoluteLayout(activity)
        activity.setContentView(layout)
        val video = VideoSurface(activity, layout)
        var created = 0
        video.addRenderTargetListener(RenderTargetListener { created++ })
        shadowOf(Looper.getMainLooper()).idle()

        val view = layout.getChildAt(0) as TextureView
        assertSame(video, view.surfaceTextureListener)
        assertEquals(video.width, view.layoutParams.width)
        assertFalse(video.isAvailable)

        // Robolectric does not make a TextureView's surface available on its own, so the callback
        // is called directly; this is what counts the listener once and gives a surface.
        view.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(1), video.width, video.height)
        assertEquals(1, created)
        assertTrue(video.isAvailable)
        assertNotNull(video.surface)

        video.setWidth(32)
        video.setHeight(24)
        // The bitmap's size comes from setWidth and setHeight (32 by 24), not from the view's
        // layout size.
        val frame = video.captureBitmap()
        assertEquals(32, frame.width)
        assertEquals(24, frame.height)
        assertFalse(video.isAvailable)

        video.dispose()
        // Removing the view is also posted, so the layout still has its child until the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, layout.childCount)
        assertNull(video.surface)
    }
}
