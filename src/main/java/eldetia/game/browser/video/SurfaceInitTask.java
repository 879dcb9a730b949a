/*
 * Runnable that creates a TextureView for a VideoSurface, attaches the given surface listener and
 * adds the view at the top-left of the owner's layout, sized to the owner's width and height.
 */
package eldetia.game.browser.video;

import android.view.TextureView;
import android.widget.AbsoluteLayout;

final class SurfaceInitTask implements Runnable {
   private VideoSurface owner;
   private TextureView.SurfaceTextureListener listener;

   SurfaceInitTask(VideoSurface owner, TextureView.SurfaceTextureListener listener) {
      this.owner = owner;
      this.listener = listener;
   }

   @Override
   public final void run() {
      // Runs on the UI thread, because views may only be made and added there.
      TextureView view = new TextureView(this.owner.context);
      // Set before the view is attached, so the listener is in place when the texture's surface
      // becomes available.
      view.setSurfaceTextureListener(this.listener);
      this.owner.textureView = view;
      this.owner.layout.addView(view, new AbsoluteLayout.LayoutParams(this.owner.width, this.owner.height, 0, 0));
   }
}
