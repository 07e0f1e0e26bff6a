/*
 * Holds one MIDI player per sound file and switches between them. initPlayers fills the five slots
 * from resources, and playTrack stops and rewinds whatever is playing, then loops the file chosen
 * for a track id. stopAll stops everything, and setVolume changes the level through the control
 * taken from the last player that playTrack started. A slot left empty by initPlayers makes
 * playTrack fail into its caught exception.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicManager {
   /**
    * Slots follow the file order in initPlayers and playTrack: city, fight, outside, menu, sound.
    */
   public static Player[] players = new Player[5];
   /**
    * When false, playTrack returns without stopping or starting anything.
    */
   public static boolean musicEnabled;
   public static int volume;
   /**
    * Taken from the player most recently started by playTrack; null until then.
    */
   public static VolumeControl volumeControl = null;

   public static final void initPlayers() {
      String[] fileNames = new String[]{"city.mid", "fight.mid", "outside.mid", "menu.mid", "sound.mid"};

      for(int i = 0; i < players.length; ++i) {
         // Only empty slots are loaded, so a second call reuses existing players. Each slot has
         // its own catch, so one failing file leaves only its own slot empty.
         try {
            if (players[i] == null) {
               // Resources are looked up at the absolute path /res/ through String's class.
               DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/res/" + fileNames[i]));
               players[i] = Manager.createPlayer(stream, "audio/midi");
               // Realizing and prefetching here moves the loading cost out of playTrack.
               players[i].realize();
               players[i].prefetch();
               if (players[i] != null) {
                  stream.close();
                  System.gc();
               }
            }
         } catch (Exception e) {
            System.out.println("set music err is " + e);
         }
      }

   }

   public static final void playTrack(int trackId) {
      // Track id 6 is ignored entirely, which leaves the current music playing.
      if (trackId != 6) {
         int track = 0;

         try {
            if (!musicEnabled) {
               return;
            }

            for(int i = 0; i < players.length; ++i) {
               // Everything playing is stopped and rewound first, so at most one track plays
               // afterwards.
               if (players[i] != null && players[i].getState() == Player.STARTED) {
                  players[i].stop();
                  players[i].setMediaTime(0L);
               }
            }

            System.out.println("start music..");
            // Ids 7 and 14 end here with everything stopped. Id 4 picks city when TileMap.sceneId
            // is 0 and outside otherwise, 5 picks fight, 11 picks sound, and any other id picks
            // menu.
            if (trackId != 7 && trackId != 14) {
               if (trackId == 4) {
                  if (TileMap.sceneId == 0) {
                     track = 0;
                  } else {
                     track = 2;
                  }
               } else if (trackId == 5) {
                  track = 1;
               } else if (trackId == 11) {
                  track = 4;
               } else {
                  track = 3;
               }

               String[] fileNames = new String[]{"city.mid", "fight.mid", "outside.mid", "menu.mid", "sound.mid"};
               System.out.println("music id   =  " + fileNames[track]);
               if (players[track].getState() != Player.STARTED) {
                  // A loop count of -1 repeats until stopped; the volume is applied only when a
                  // track actually starts.
                  players[track].setLoopCount(-1);
                  players[track].start();
                  System.out.println("音乐开启了 ================");
                  volumeControl = (VolumeControl)players[track].getControl("VolumeControl");
                  volumeControl.setLevel(volume);
               }

               return;
            }

            System.out.println("jump ..");
         } catch (Exception e) {
            System.out.println(" start music er:" + e);
         }

      }
   }

   public static final void stopAll() {
      for(int i = 0; i < players.length; ++i) {
         // Each stop has its own catch, so one failing player does not keep the others playing. A
         // slot whose file failed to load stays empty.
         if (players[i] != null && players[i].getState() == Player.STARTED) {
            try {
               players[i].stop();
               System.out.println("音乐关闭了 ================");
               players[i].setMediaTime(0L);
            } catch (MediaException e) {
               System.out.println(" stop music er: " + e);
            }
         }
      }

   }

   // mode 3 sets the level directly; any other mode adds the amount to the current level.
   public static final void setVolume(int amount, int mode) {
      if (0 >= players.length) {
         return;
      }

      if (volumeControl != null) {
         // Starts from the control's real level so that changes made elsewhere are kept.
         volume = volumeControl.getLevel();
      }

      if (mode != 3) {
         volume += amount;
         // VolumeControl.setLevel returns the level it actually set, and that value is stored;
         // without a control the value is kept as given and applied when playTrack next starts a
         // track.
         volume = volumeControl != null ? volumeControl.setLevel(volume) : volume;
      } else {
         volume = amount;
         volume = volumeControl != null ? volumeControl.setLevel(volume) : volume;
      }

   }
}
