import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music (id 0, looped) and the effects 1 to 8 through MMAPI. Sounds play only while enabled. A
 * sound that cannot be loaded or played, as on a host with no audio device, stays silent.
 */
public final class SoundManager
{
   /**
    * Index 0 is the music and 1 to 8 the effects. Any other id throws in start.
    */
   private final Player[] players = new Player[9];
   private AudioSettings settings;
   private boolean enabled;
   // The music that is playing, so that switching the sound back on starts it again
   private int music = -1;

   void setSettings(AudioSettings settings) {
      this.settings = settings;
   }

   void setEnabled(boolean enabled) {
      // stop() forgets the music, so it is kept across the call. It stays remembered while
      // disabled, so enabling again restarts it.
      int playing = music;
      stop();
      this.enabled = enabled;
      music = playing;
      if (enabled && playing >= 0) {
         start(playing, -1);
      }
   }

   void loadSounds() {
      for (int i = 0; i < players.length; i++) {
         InputStream in = null;
         Player player = null;
         try {
            in = getClass().getResourceAsStream("/snd" + i + ".wav");
            player = Manager.createPlayer(in, "audio/x-wav");
            // Realized and prefetched up front so that playing does not wait on loading. A sound
            // that cannot be loaded leaves its slot null.
            player.realize();
            player.prefetch();
            players[i] = player;
         } catch (Exception ex) {
            // A player that was made owns the stream and releases it on close; otherwise the
            // stream is closed here.
            players[i] = null;
            try {
               if (player != null) {
                  player.close();
               } else if (in != null) {
                  in.close();
               }
            } catch (Exception closeEx) {}
         }
      }
   }

   void playMusic(int id) {
      music = id;
      start(id, -1);
   }

   void play(int id) {
      start(id, 1);
   }

   private void start(int id, int loops) {
      Player player = players[id];
      if (!enabled || player == null) {
         return;
      }
      try {
         // Stopped and rewound so that a sound already playing starts again from the beginning. A
         // loop count of -1 repeats without end.
         player.stop();
         player.setMediaTime(0);
         player.setLoopCount(loops);
         VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
         // Without settings the player keeps its own level.
         if (volume != null && settings != null) {
            volume.setLevel(settings.volume);
         }
         player.start();
      } catch (Exception ex) {}
   }

   void stop() {
      // Clears the music as well, so a later setEnabled(true) does not restart it.
      music = -1;
      for (int i = 0; i < players.length; i++) {
         if (players[i] != null) {
            try {
               players[i].stop();
            } catch (Exception ex) {}
         }
      }
   }
}
