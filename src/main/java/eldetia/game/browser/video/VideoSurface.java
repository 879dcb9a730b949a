/*
 * Provides a render target backed by a TextureView. Construction sizes a bitmap to the display and
 * schedules view setup on the UI thread. When the texture becomes available, it is wrapped in a
 * Surface, the target is marked available and registered listeners are told it was created.
 * Producers draw into getSurface(). Each frame update sets the available flag, and captureBitmap
 * copies the frame into the reused bitmap and clears the flag. dispose hands teardown to
 * SurfaceDisposer on the UI thread.
 */
package eldetia.game.browser.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

public final class VideoSurface implements TextureView.SurfaceTextureListener, RenderTargetHost {
   /**
    * Set by the texture callbacks and cleared by captureBitmap, so true means a frame arrived
    * since the last capture.
    */
   private boolean available;
   Bitmap bitmap;
   Context context;
   int height;
   /**
    * Listeners are only notified inside onSurfaceTextureAvailable, so one added after that call is
    * never told.
    */
   private ArrayList listeners = new ArrayList();
   AbsoluteLayout layout;
   Surface surface;
   SurfaceTexture surfaceTexture = null;
   TextureView textureView;
   int width;

   /**
    * The context must be an Activity, or the casts used for runOnUiThread throw
    * ClassCastException.
    */
   public VideoSurface(Context context, AbsoluteLayout layout) {
      this.context = context;
      this.layout = layout;
      this.available = false;
      WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(metrics);
      this.width = metrics.widthPixels;
      this.height = metrics.heightPixels;
      // For a 1080x1920 display, ARGB_8888 takes 4 bytes per pixel: 1080*1920*4 = 8,294,400 bytes.
      this.bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
      // The texture view itself is set up on the UI thread
      ((Activity)this.context).runOnUiThread(new SurfaceInitTask(this, this));
   }

   @Override
   public final void dispose() {
      Log.i("LayaVideo", "[Debug][Video] dispose");
      ((Activity)this.context).runOnUiThread(new SurfaceDisposer(this));
   }

   @Override
   public final void setOrientation(int orientation) {
   }

   @Override
   public final void addRenderTargetListener(RenderTargetListener listener) {
      this.listeners.add(listener);
   }

   @Override
   public final void setQuality(int quality) {
   }

   @Override
   public final boolean isAvailable() {
      return this.available;
   }

   @Override
   public final Bitmap captureBitmap() {
      this.available = false;
      // This copies into the existing bitmap, so callers get the same object each time. It needs
      // textureView set, which means after init and before dispose.
      this.textureView.getBitmap(this.bitmap);
      return this.bitmap;
   }

   @Override
   public final void setWidth(int width) {
      // The bitmap is reallocated only on a change and keeps the current height. For example,
      // setWidth(720) at height 1920 gives a 720x1920 bitmap.
      if (this.width != width) {
         this.bitmap = Bitmap.createBitmap(width, this.height, Bitmap.Config.ARGB_8888);
         this.width = width;
      }
   }

   @Override
   public final Surface getSurface() {
      return this.surface;
   }

   @Override
   public final void setHeight(int height) {
      // Mirrors setWidth and keeps the current width. For example, setHeight(1280) at width 1080
      // gives a 1080x1280 bitmap.
      if (this.height != height) {
         this.bitmap = Bitmap.createBitmap(this.width, height, Bitmap.Config.ARGB_8888);
         this.height = height;
      }
   }

   @Override
   public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
      // The texture is kept so SurfaceDisposer can release it together with the Surface.
      this.surfaceTexture = texture;
      this.surface = new Surface(texture);
      this.available = true;

      for(int index = 0; index < this.listeners.size(); ++index) {
         ((RenderTargetListener)this.listeners.get(index)).onRenderTargetCreated();
      }

   }

   @Override
   public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
      // Returning false leaves the SurfaceTexture for dispose to release, rather than the view.
      return false;
   }

   /**
    * Size changes from the view are ignored; width, height and bitmap change only through the
    * setters.
    */
   @Override
   public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
   }

   @Override
   public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
      // Each new frame re-arms available for the next captureBitmap.
      this.available = true;
   }
}
