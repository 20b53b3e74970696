/*
 * Playing a stage (issue 5 jobs 2-4): walking, jumping, walls and edges, weapons, the '*' and '#'
 * items, the skill, the HUD bars and skill slots, the minimap switch and the soft keys.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import unnamed.LoadState;

/**
 * Tests run in name order on one stage and each starts where the previous one left the player,
 * weapon and options.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameHarness {

    /**
     * Positions are fixed point with 8 fraction bits: >> 8 gives pixels, << 8 turns pixels into a
     * position.
     */
    static final Sprite P = GameBase.player;

    @BeforeClass
    public static void toStage() {
        startToMenu(LEFT_SOFT);
        newGame();
        closeDialogue();
        // The enemies wait at the far end, out of the way of these tests.
        for (int i = 1; i < GameBase.actorCount; i++) {
            // Actor i goes to 900 + 20 * i px, e.g. actor 1 at 920; the loop starts at 1, so
            // actors[0] keeps its place.
            GameBase.actors[i].posX = (900 + 20 * i) << 8;
        }
    }

    static int x() {
        return P.posX >> 8;
    }

    /**
     * The 200 ms after the release lets frames see the key up before the next step.
     */
    static void hold(int code, long ms) {
        display().keyPressed(code);
        pause(ms);
        display().keyReleased(code);
        pause(200);
    }

    /** The screen's colour at x, y. */
    static int pixel(int x, int y) {
        // One pixel read from the emulator's display image; the mask drops the alpha byte so
        // results compare with 0xRRGGBB values.
        int[] rgb = new int[1];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void a_newGameStandsOnTheGroundOfStage101() {
        // Standing on the ground means airState 0 with the feet at y 288.
        assertEquals(7, GameBase.state);
        assertEquals(101, GameBase.level);
        assertEquals(0, P.airState);
        assertEquals(288, P.posY >> 8);
    }

    @Test
    public void b_walkKeysMoveThePlayerAndTheCamera() {
        // 800 ms of RIGHT must cover more than 30 px; the camera then sits 120 px left of the
        // player, clamped at 0, e.g. x 200 gives cameraX 80.
        int x0 = x();
        hold(RIGHT, 800);
        int x1 = x();
        assertTrue(x1 > x0 + 30);
        assertEquals(Math.max(0, x1 - 120), GameBase.cameraX);
        // '4' walks left and turns the player to facing 1.
        hold('4', 300);
        assertTrue(x() < x1);
        assertEquals(1, P.facing);
    }

    @Test
    public void c_jumpLeavesAndReturnsToTheGround() {
        // UP is held until the player is airborne and above y 270, then let go; the landing must
        // bring the feet back to 288.
        display().keyPressed(UP);
        waitFor("the jump", new Condition() {
            public boolean holds() {
                return P.airState == 1 && (P.posY >> 8) < 270;
            }
        }, 2000);
        display().keyReleased(UP);
        waitFor("the landing", new Condition() {
            public boolean holds() {
                return P.airState == 0;
            }
        }, 3000);
        assertEquals(288, P.posY >> 8);
        int x0 = x();
        // '3' jumps forward to the right, landing more than 20 px further on.
        press('3');
        waitFor("the landing", new Condition() {
            public boolean holds() {
                return P.airState == 0;
            }
        }, 3000);
        assertTrue(x() > x0 + 20);
    }

    @Test
    public void d_wallsAndTheMapEdgeStopThePlayer() {
        // The step at column 26 (x 416) stops the body's right side (12 px from the feet).
        P.posX = 380 << 8;
        // From 380 the player walks until its right side reaches 416: 404 + 12.
        hold(RIGHT, 800);
        assertEquals(404, x());
        // Walking left stops at 12, where the body's left side reaches x 0.
        P.posX = 40 << 8;
        hold(LEFT, 800);
        assertEquals(12, x());
        // In the air against the map's edge, 2 jumps again, away from it.
        display().keyPressed(UP);
        waitFor("the jump", new Condition() {
            public boolean holds() {
                return P.airState == 1;
            }
        }, 2000);
        display().keyReleased(UP);
        // A frame must see the key up, or the second press is no new press.
        waitFor("the key let go", new Condition() {
            public boolean holds() {
                return GameBase.keysPrev == 0;
            }
        }, 1000);
        display().keyPressed(UP);
        // The second jump pushes away from the edge, past x 20.
        waitFor("the jump off the wall", new Condition() {
            public boolean holds() {
                return x() > 20;
            }
        }, 1000);
        display().keyReleased(UP);
        waitFor("the landing", new Condition() {
            public boolean holds() {
                return P.airState == 0;
            }
        }, 3000);
    }

    @Test
    public void e_nineCyclesTheThreeWeapons() {
        // stand[i] is the standing animation after press i: the slot goes 0 to 1, 2, then back to
        // 0, giving animations 0, 29 and 25, and the image is actorImages[slot + 1].
        int[] stand = {0, 29, 25};
        for (int i = 0; i < 3; i++) {
            press('9');
            int w = (i + 1) % 3;
            assertEquals(w, Player.getEquippedSlot(0));
            assertEquals(stand[i], P.animationId);
            assertSame(GameScreen.actorImages[w + 1], P.image);
        }
    }

    @Test
    public void f_starHealsAndHashRestoresInnerPower() {
        // '*' raises HP from 100 to 200 and uses one, '#' raises MP from 10 to 60 and uses one of
        // its own stock.
        Player.hp = 100;
        int heals = Player.maxQuantity(0);
        press('*');
        assertEquals(200, Player.getHp(0));
        assertEquals(heals - 1, Player.maxQuantity(0));
        Player.mp = 10;
        int drinks = Player.maxQuantity(4);
        press('#');
        assertEquals(60, Player.getMp(0));
        assertEquals(drinks - 1, Player.maxQuantity(4));
    }

    @Test
    public void g_skillNeedsFifteenInnerPower() {
        // At 14 MP the skill key does nothing; at exactly 15 it starts animation 7 and spends all
        // 15, leaving 0.
        Player.mp = 14;
        press('0');
        assertEquals(14, Player.getMp(0));
        assertNotEquals(7, P.animationId);
        Player.mp = 15;
        display().keyPressed('0');
        waitFor("the skill", new Condition() {
            public boolean holds() {
                return P.animationId == 7;
            }
        }, 1000);
        display().keyReleased('0');
        assertEquals(0, Player.getMp(0));
        // Over before the next test, whose enemy it would strike.
        waitFor("the skill's end", new Condition() {
            public boolean holds() {
                return P.animationId != 7;
            }
        }, 2000);
    }

    @Test
    public void h_hudBarsAndSkillSlotsFollowThePlayer() throws Exception {
        // A red bar image in place of the blank placeholder, so the bar widths can be seen.
        Image bar = Image.createImage(61, 19);
        Graphics g = bar.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 61, 19);
        // hudImages is private and static, so it is reached by reflection and entry 3 is replaced.
        Field f = GameScreen.class.getDeclaredField("hudImages");
        f.setAccessible(true);
        ((Image[]) f.get(null))[3] = bar;
        // Half of the 61 px bar is 30 px (61 / 2 in integer maths), a quarter is 15 px (61 / 4).
        Player.hp = Player.maxHp / 2;
        Player.mp = Player.maxMp / 4;
        // HP: 30 of 61 px from x 42, rows 10-18; MP: 15 px, rows 19-28.
        waitFor("a frame with the red bar", new Condition() {
            public boolean holds() {
                // The HP bar spans x 42 to 71, so x 60 is red and x 90 not; the MP bar spans 42 to
                // 56, so x 50 is red and x 70 not.
                return pixel(60, 14) == 0xff0000;
            }
        }, 3000);
        assertNotEquals(0xff0000, pixel(90, 14));
        assertEquals(0xff0000, pixel(50, 24));
        assertNotEquals(0xff0000, pixel(70, 24));
        // The skill slot lights at 15 MP or more.
        assertEquals(0xffffff, pixel(115, 305));
        Player.hp = Player.maxHp;
        // 10 MP is below the 15 the skill needs, so the slot turns grey.
        Player.mp = 10;
        waitFor("a frame with the full bar", new Condition() {
            public boolean holds() {
                return pixel(90, 14) == 0xff0000;
            }
        }, 3000);
        assertEquals(0x9b9b9b, pixel(115, 305));
    }

    @Test
    public void i_mapSwitchInTheOptionsShowsTheMinimapWithActorMarks() {
        final Sprite enemy = GameBase.actors[1];
        enemy.flags[6] = false;
        // The enemy is placed 100 px to the player's right, and its mark must not be red before
        // the map is switched on.
        enemy.posX = P.posX + (100 << 8);
        pause(300);
        int[] e = mark(enemy);
        assertNotEquals(0xff0000, pixel(e[0], e[1]));
        press(LEFT_SOFT);
        assertEquals(9, GameBase.state);
        // Options entry 1 flips the map; right soft goes straight back to the stage.
        press(DOWN);
        press(FIRE);
        press(RIGHT_SOFT);
        assertEquals(7, GameBase.state);
        waitFor("a frame with the minimap", new Condition() {
            public boolean holds() {
                int[] e = mark(enemy);
                return pixel(e[0], e[1]) == 0xff0000;
            }
        }, 3000);
        // Enemies are marked red, the player green.
        int[] p = mark(P);
        assertEquals(0x00ff00, pixel(p[0], p[1]));
        // Puts the enemy back at its start, 920 px.
        enemy.posX = 920 << 8;
    }

    /** Screen point inside an actor's minimap mark, placed as drawHud places it. */
    static int[] mark(Sprite a) {
        // The minimap is the map at one eighth scale, shown through an 80 by 60 window at screen x
        // 155, y 5; the window's corner follows the camera, 25 and 10 minimap pixels back, clamped
        // at 0 and at the map's far edges.
        int mw = LoadState.columns * LoadState.tileWidth / 8, mh = LoadState.rows * LoadState.tileHeight / 8;
        int left = Math.max(0, GameBase.cameraX / 8 - 25), top = Math.max(0, GameBase.cameraY / 8 - 10);
        left = left + 80 > mw ? mw - 80 : left;
        top = top + 60 > mh ? mh - 60 : top;
        // Example: with the window at 0, 0 an actor at x 400, y 288 maps to 155 + 50 = 205 and 5 +
        // 36 - 2 = 39, 2 px above its foot point.
        return new int[] {155 + (a.posX >> 8) / 8 - left, 5 + (a.posY >> 8) / 8 - top - 2};
    }

    @Test
    public void j_rightSoftOpensTheMenuOutsideScenesAndStopsTheAttack() {
        // While scripted is set, right soft must not open the menu.
        GameBase.scripted = true;
        press(RIGHT_SOFT);
        assertEquals(7, GameBase.state);
        GameBase.scripted = false;
        // '5' and right soft held together: the menu opens (state 17) and the attack stops,
        // leaving animation 25, the stand for slot 0 that test e left equipped.
        display().keyPressed('5');
        display().keyPressed(RIGHT_SOFT);
        pause(250);
        display().keyReleased('5');
        display().keyReleased(RIGHT_SOFT);
        pause(200);
        assertEquals(17, GameBase.state);
        assertFalse(P.attacking);
        assertEquals(25, P.animationId);
    }
}
