/*
 * Tears down a VideoSurface on the thread that runs it, which dispose makes the UI thread. It
 * removes the TextureView from the layout, releases the Surface and SurfaceTexture, then clears
 * the owner's references.
 */
package eldetia.game.browser.video;

final class SurfaceDisposer implements Runnable {
   private VideoSurface owner;

   SurfaceDisposer(VideoSurface owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.layout.removeView(this.owner.textureView);
      // onSurfaceTextureDestroyed leaves the texture to this class: both are released here.
      if (this.owner.surface != null) {
         this.owner.surface.release();
      }
      if (this.owner.surfaceTexture != null) {
         this.owner.surfaceTexture.release();
      }
      // After this the owner cannot capture, because captureBitmap dereferences textureView.
      this.owner.textureView = null;
      this.owner.bitmap = null;
      this.owner.surface = null;
   }
}
