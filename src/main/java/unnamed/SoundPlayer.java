/* Plays one MIDI resource at a time ("/" + name + ".mid"). */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    // Name and loop flag of the last play call, kept even when playing failed, so it can be replayed.
    public String currentId;
    public boolean currentLoop;
    private Player player;

    // Stops the current sound and plays name; loop repeats it forever. count is not needed here.
    public void play(String name, boolean loop, int count) {
        clear();
        currentId = name;
        currentLoop = loop;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
            player.realize();
            player.prefetch();
            if (loop) {
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Throwable t) {
            // No sound resource or no MIDI device: stay silent.
            player = null;
        }
    }

    // Stops and closes the current sound.
    public void clear() {
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Throwable t) {
            }
            player = null;
        }
    }
}
