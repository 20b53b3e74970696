/*
 * The per-level actor manager (GameScreen.actorManager): builds the stage's
 * actors from actorData, runs and draws them, and keeps five per-stage progress values that a save
 * stores (killCount..quinary, restored from the *Saved copies by the loader).
 */
package main;

public class Effects {

    /** Hostile actors defeated on this stage (the script's kill triggers read it). */
    static int killCount;
    /** Further per-stage values, zeroed on each stage and kept by a save. */
    static int secondary, tertiary, quaternary, quinary;
    /** The values read from a save, copied back once the stage is loaded. */
    static int killCountSaved, secondarySaved, tertiarySaved, quaternarySaved, quinarySaved;

    /** Builds actors from actorData: the player at the entry point (or row 0's start), then one
     * Sprite per further row. */
    void init() {
        int stride = GameBase.actorDataStride;
        int[] d = GameBase.actorData;
        int n = d.length / stride;
        Sprite p = GameBase.player;
        if (GameBase.entryX != -1) {
            p.posX = GameBase.entryX << 8;
            p.posY = GameBase.entryY << 8;
            p.facing = GameBase.entryFacing;
            GameBase.entryX = -1;
        } else {
            p.posX = d[7] << 8;
            p.posY = d[8] << 8;
            p.facing = d[9];
        }
        GameBase.actors = new Sprite[n];
        GameBase.actors[0] = p;
        for (int i = 1; i < n; i++) {
            GameBase.actors[i] = new Sprite(i, i * stride);
        }
        GameBase.actorCount = n;
        killCount = secondary = tertiary = quaternary = quinary = 0;
    }

    /** Runs one frame of every present actor but the player (whose control is Player.update);
     * the actors keep still while a scripted scene runs or when run is false. */
    void update(boolean run) {
        if (!run || GameBase.scripted) {
            return;
        }
        for (int i = 1; i < GameBase.actorCount; i++) {
            Sprite a = GameBase.actors[i];
            if (a != null && a.flags[3]) {
                a.update();
                if (!a.flags[3] && (GameBase.actorData[i * GameBase.actorDataStride + 2] & 0xc0) != 0) {
                    killCount++;
                }
            }
        }
    }

    /** Draws the present actors, the player last so it stays on top. */
    void draw() {
        for (int i = GameBase.actorCount - 1; i >= 0; i--) {
            Sprite a = GameBase.actors[i];
            if (a != null && (i == 0 || a.flags[3])) {
                a.draw(GameBase.graphics, GameBase.cameraX, GameBase.cameraY);
            }
        }
    }

    /** Drops the stage's actors; only the player stays. */
    static void release() {
        GameBase.actors = new Sprite[] {GameBase.player};
        GameBase.actorCount = 1;
    }
}
