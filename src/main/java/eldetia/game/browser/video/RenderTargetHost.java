/*
 * Interface only: callers set width, height, orientation and quality, query isAvailable and
 * getSurface, capture a Bitmap, register RenderTargetListener instances and dispose the host when
 * done.
 */
package eldetia.game.browser.video;

import android.graphics.Bitmap;
import android.view.Surface;

/**
 * A surface the game engine renders video into: its size, its frames as a bitmap, and the
 * listeners told when it is created.
 */
public interface RenderTargetHost {
   void dispose();

   void setOrientation(int orientation);

   void addRenderTargetListener(RenderTargetListener listener);

   void setQuality(int quality);

   boolean isAvailable();

   Bitmap captureBitmap();

   void setWidth(int width);

   Surface getSurface();

   void setHeight(int height);
}
