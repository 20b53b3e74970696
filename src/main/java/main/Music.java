/*
 * Stage and script control: loads a stage file (/stage/<id>.txt) into the
 * tile grid, GameBase.actorData and the script table GameBase.scriptRows, runs the script's rows while
 * the stage plays, moves the game to another stage, and names the track the game is on.
 *
 * Stage file: one command a line, '#' starts a comment.
 *   size <columns> <rows>
 *   fill <tile> <column> <row> <width> <height>   tile '.' empty, 'A'..'P' solid tile 0..15 of
 *       level<G>_tile.png, 'a'..'p' tile 0..15 of level<G>_0_tile.png (decoration, not solid)
 *   actor <image> <anim> <flags> <health> <attack> <exp> <money> <x> <y> <facing>
 *       one actorData row; the first actor line is the player's start (image 1)
 *   event <when> <value> <action> <a> <b> <c> <d>   one script row, [7] becomes 99 once done
 *       when:   0 on arrival, 1 once the player's x >= value, 2 once value hostiles are defeated
 *       action: 1 dialogue a (GameText.dialogues), 2 message: hint a in colour b,
 *               3 key prompt: code a over actor b, 4 choice panel a (GameText.yangChoices pair),
 *               5 story film a (startFilm), 6 go to stage a at x b, y c, facing d,
 *               7 end of the group: open the next group on the world map,
 *               8 dialog box with hint a (queueDialog)
 * The first row whose trigger holds runs; dialogues, key prompts and boxes hold the script (and
 * the player's control) until they close.
 */
package main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;
import unnamed.LoadState;

public final class Music {

    /** Name of the track the game is on (GameText.trackNames), null after a reset. */
    static String currentTrack;
    /** Actor whose inactivity locks input while it acts in a scene, -1 for none. */
    static int lockingActor = -1;
    /** Script row whose dialogue, key prompt or box is still open, -1 for none. */
    private static int waitingRow = -1;
    /** Story films already opened through openFilm (bit n = film n). */
    private static int filmsSeen;

    /** The stage's track, grouped as GameScreen.playMusic(1) does. */
    private static String trackFor(int id) {
        int g = id / 100;
        return GameText.trackNames[g == 2 || g == 8 ? 1 : g == 3 ? 3 : 2];
    }

    /** Names the stage's track and clears what the last stage's script left. */
    static void startStage(int id) {
        currentTrack = trackFor(id);
        lockingActor = -1;
        waitingRow = -1;
        GameBase.scripted = false;
        GameBase.slotMode = false;
    }

    /** Reads the stage file into the tile grid, actorData and scriptRows. While a save is being
     * restored (Player.pendingItem set) the rows' done marks that it put in scriptRows are kept. */
    static void loadFor(int id) {
        String text = read("/stage/" + id + ".txt");
        Vector rows = new Vector(), events = new Vector();
        int p = 0;
        while (p < text.length()) {
            int e = text.indexOf('\n', p);
            if (e < 0) {
                e = text.length();
            }
            String line = text.substring(p, e);
            p = e + 1;
            if (line.indexOf('#') >= 0) {
                line = line.substring(0, line.indexOf('#'));
            }
            String[] w = words(line);
            if (w.length == 0) {
                continue;
            }
            int[] v = new int[w[0].equals("event") ? 8 : w.length - 1];
            for (int i = 1; i < w.length; i++) {
                v[i - 1] = w[0].equals("fill") && i == 1 ? 0 : Integer.parseInt(w[i]);
            }
            if (w[0].equals("size")) {
                LoadState.columns = v[0];
                LoadState.rows = v[1];
                LoadState.grid = new byte[v[0] * v[1]];
            } else if (w[0].equals("fill")) {
                char t = w[1].charAt(0);
                byte cell = (byte) (t >= 'a' ? t - 'a' + 17 : t >= 'A' ? t - 'A' + 1 : 0);
                for (int r = v[2]; r < v[2] + v[4]; r++) {
                    for (int c = v[1]; c < v[1] + v[3]; c++) {
                        LoadState.grid[r * LoadState.columns + c] = cell;
                    }
                }
            } else if (w[0].equals("actor")) {
                rows.addElement(v);
            } else if (w[0].equals("event")) {
                events.addElement(v);
            }
        }
        int stride = GameBase.actorDataStride;
        GameBase.actorData = new int[rows.size() * stride];
        for (int i = 0; i < rows.size(); i++) {
            System.arraycopy((int[]) rows.elementAt(i), 0, GameBase.actorData, i * stride, stride);
        }
        int[][] old = GameBase.scriptRows;
        GameBase.scriptRows = new int[events.size()][];
        events.copyInto(GameBase.scriptRows);
        if (Player.pendingItem != -1 && old.length == GameBase.scriptRows.length) {
            for (int i = 0; i < old.length; i++) {
                GameBase.scriptRows[i][7] = old[i][7];
            }
        }
        LoadState.active = true;
    }

    /** Puts the camera on the player placed by Effects.init; the script starts with the first
     * frame of play. */
    static void prepareFor(int id) {
        int mw = LoadState.columns * LoadState.tileWidth, mh = LoadState.rows * LoadState.tileHeight;
        GameBase.cameraX = Math.max(0, Math.min((GameBase.player.posX >> 8) - 120, mw - 240));
        GameBase.cameraY = Math.max(0, Math.min((GameBase.player.posY >> 8) - 200, mh - 320));
    }

    /** Runs the script: finishes the row that is waiting, then starts the first row whose
     * trigger holds. */
    static void update() {
        int[][] s = GameBase.scriptRows;
        if (waitingRow >= 0) {
            if (s[waitingRow][2] == 1 ? GameBase.dialogActive : s[waitingRow][7] != 99) {
                return;
            }
            s[waitingRow][7] = 99;
            waitingRow = -1;
            GameBase.scripted = false;
            GameBase.slotMode = false;
        }
        for (int r = 0; r < s.length; r++) {
            int[] row = s[r];
            if (row[7] == 99 || row[0] == 1 && (GameBase.player.posX >> 8) < row[1] || row[0] == 2 && Effects.killCount < row[1]) {
                continue;
            }
            if (row[2] == 1 || row[2] == 3 || row[2] == 8) {
                waitingRow = r;
                GameBase.scripted = row[2] != 8;
            } else {
                row[7] = 99;
            }
            switch (row[2]) {
                case 1:
                    GameScreen.startDialog(row[3], 0);
                    break;
                case 2:
                    GameScreen.addMessage(GameText.getHint(row[3]), row[4]);
                    break;
                case 3:
                    GameScreen.scriptRow = r;
                    GameBase.slotMode = true;
                    GameScreen.setCodeDigits(row[3], row[4]);
                    break;
                case 4:
                    cMIDlet.instance.screen.showChoicePanel(row[3]);
                    break;
                case 5:
                    cMIDlet.instance.screen.startFilm(row[3]);
                    break;
                case 6:
                    gotoStage(row[3], row[4], row[5], row[6]);
                    break;
                case 7:
                    int g = Math.min(GameBase.level / 100, GameScreen.stageLocked.length - 1);
                    GameScreen.stageLocked[g] = 0;
                    GameScreen.mapSelection = g;
                    cMIDlet.instance.screen.openWorldMap();
                    break;
                case 8:
                    GameScreen.scriptRow = r;
                    GameBase.slotMode = true;
                    GameScreen.queueDialog(GameText.getHint(row[3]));
                    break;
            }
            return;
        }
    }

    /** The stage transfer is over once its stage plays a frame. */
    static void endTransfer() {
        GameBase.busy = false;
    }

    /** Stage transfer: the loader loads stage with the player at x, y (feet) facing that way
     * (1 = left). */
    static void gotoStage(int stage, int x, int y, int facing) {
        GameBase.nextLevel = stage;
        GameBase.entryX = x;
        GameBase.entryY = y;
        GameBase.entryFacing = facing;
        GameBase.busy = true;
        waitingRow = -1;
        GameBase.scripted = false;
        GameBase.slotMode = false;
        GameBase.state = 2;
    }

    /** Plays the track of stage id. */
    static void play(int id, boolean loop) {
        currentTrack = trackFor(id);
        if (GameBase.soundOn) {
            GameScreen.soundPlayer.play(currentTrack, loop, 1);
        }
    }

    /** Makes name the current track, starting it unless it already plays. */
    static void play(String name) {
        currentTrack = name;
        if (GameBase.soundOn && !name.equals(GameScreen.soundPlayer.currentId)) {
            GameScreen.soundPlayer.play(name, true, 1);
        }
    }

    static void stop() {
        GameScreen.soundPlayer.clear();
    }

    static void release() {
        currentTrack = null;
    }

    /** Story piece track: tracks 10 + n are film n (19: film 9, before group 5). Opens the film,
     * only the first time when once is set; true when it opened. */
    static boolean openFilm(int track, boolean once) {
        int bit = 1 << (track - 10);
        if (once && (filmsSeen & bit) != 0) {
            return false;
        }
        filmsSeen |= bit;
        cMIDlet.instance.screen.startFilm(track - 10);
        return true;
    }

    private static String read(String path) {
        try {
            InputStream in = Music.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            return new String(out.toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    private static String[] words(String line) {
        Vector v = new Vector();
        int i = 0, n = line.length();
        while (i < n) {
            while (i < n && line.charAt(i) <= ' ') {
                i++;
            }
            int s = i;
            while (i < n && line.charAt(i) > ' ') {
                i++;
            }
            if (i > s) {
                v.addElement(line.substring(s, i));
            }
        }
        String[] w = new String[v.size()];
        v.copyInto(w);
        return w;
    }
}
