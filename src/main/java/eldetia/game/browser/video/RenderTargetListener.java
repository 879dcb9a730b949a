/*
 * Single callback with no arguments; implementations register through
 * RenderTargetHost.addRenderTargetListener.
 */
package eldetia.game.browser.video;

/** Told when a RenderTargetHost's surface exists and can be drawn into. */
public interface RenderTargetListener {
   void onRenderTargetCreated();
}
