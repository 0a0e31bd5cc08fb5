/*
 * Plays one MP3 resource through MMAPI. The constructor keeps the locale, the owning class and the
 * looping choice, and starts playback at once when start is set. The context and channel are not
 * kept. Buffer filling, callback and volume calls do nothing.
 */
package unnamed;

import javax.microedition.media.Manager;

/**
 * Plays the locale's voice script "/<locale>.mp3", found through the given class. Only
 * DeviceContext.createResources makes one, and nothing calls that.
 */
public final class JsPlayer implements Player {
   private final String locale;
   private final Class owner;
   private javax.microedition.media.Player player;
   private boolean looping;

   public JsPlayer(final GameContext context, final int channel, final String locale, final Class owner, final boolean looping, final boolean start) {
      this.locale = locale;
      this.owner = owner;
      this.looping = looping;
      if (start) {
         play();
      }
   }

   public final void play() {
      try {
         // A missing resource or an unsupported format throws, which leaves player null, and
         // isReady then reports false.
         this.player = Manager.createPlayer(this.owner.getResourceAsStream("/" + this.locale + ".mp3"), "audio/mpeg");
         // A loop count of -1 repeats without end and 1 plays once; a setLooping call takes effect
         // only at the next play.
         this.player.setLoopCount(this.looping ? -1 : 1);
         this.player.start();
      }
      catch (Exception ex) {
         this.player = null;
      }
   }

   public final boolean fillBuffer(final int[] pcmBuffer, final int count) {
      return false;
   }

   public final void setCallback(final Task callback) {
   }

   public final void setVolume(final int volume) {
   }

   public final void setLooping(final boolean looping) {
      this.looping = looping;
   }

   public final boolean isReady() {
      return this.player != null;
   }
}
