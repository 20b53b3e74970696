/*
 * Fighting on stage 101 (issue 6): enemy blows and bullets, the player's hits and kills, the combo,
 * experience, the revive item, game over with the failed page's continue and exit.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Drives one running game through stage 101 and checks its fight rules against the actor table:
 * damage taken and dealt, the combo count, experience and levels, the revive item and the game
 * over path. The tests share that one session, entered once by toStage, so NAME_ASCENDING runs
 * them a_ to h_ in order, each starting from the state the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest extends GameHarness {

    /**
     * The player sprite; posX here, as for actors, holds pixels shifted left by 8, so 48 px is 48
     * << 8.
     */
    static final Sprite P = GameBase.player;
    /** Stage 101's actors: 1 and 2 melee, 3 the shooter. */
    static final int MELEE = 1, MELEE2 = 2, SHOOTER = 3;

    @BeforeClass
    public static void toStage() {
        startToMenu(LEFT_SOFT);
        newGame();
        closeDialogue();
    }

    static Sprite actor(int i) {
        return GameBase.actors[i];
    }

    /**
     * Column k of actor i's row in the flat actorData table; the tests read column 4 as its blow's
     * damage, 5 as experience, 6 as money and 7 as its start x.
     */
    static int row(int i, int k) {
        return GameBase.actorData[i * GameBase.actorDataStride + k];
    }

    /** Sends the actors far away and, once shots in flight and the player's stagger are over,
     * puts actor i dx px in front of the player, facing right. */
    static Sprite place(int i, int dx) {
        for (int k = 1; k < GameBase.actorCount; k++) {
            // Actor k goes to x 900 + 20k, so actor 1 lands at 920 px and no two share a spot.
            actor(k).posX = (900 + 20 * k) << 8;
        }
        pause(1500);
        P.facing = 0;
        // dx is in pixels, so dx 100 adds 25600 to the shifted position.
        actor(i).posX = P.posX + (dx << 8);
        return actor(i);
    }

    static void waitHpBelow(final int hp) {
        waitFor("a blow", new Condition() {
            public boolean holds() {
                return Player.hp < hp;
            }
        }, 8000);
    }

    static void waitGone(final Sprite a) {
        waitFor("the enemy leaving", new Condition() {
            public boolean holds() {
                return !a.flags[3];
            }
        }, 3000);
    }

    static Field combo() throws Exception {
        // comboHits is private and static: it is read and set by reflection with a null instance.
        Field f = GameScreen.class.getDeclaredField("comboHits");
        f.setAccessible(true);
        return f;
    }

    @Test
    public void a_meleeEnemyApproachesAndItsBlowTakesHpLessDefence() {
        Sprite e = place(MELEE, 100);
        int hp = Player.hp;
        waitHpBelow(hp);
        // A blow costs its column-4 damage less the defence: 30 against defence 5 takes 25 HP.
        assertEquals(hp - (row(MELEE, 4) - Player.getDefense(0)), Player.hp);
        // The enemy also walked closer and turned toward the player.
        assertTrue(e.posX - P.posX < 100 << 8);
        assertEquals(1, e.facing);
    }

    @Test
    public void b_shooterFiresAndItsBulletTakesHpLessDefence() {
        place(SHOOTER, 120);
        int hp = Player.hp;
        waitHpBelow(hp);
        assertEquals(hp - (row(SHOOTER, 4) - Player.getDefense(0)), Player.hp);
    }

    @Test
    public void c_hitTakesHealthByTheRuleAndKillsAtZero() {
        actor(MELEE).flags[6] = false;
        Sprite e = place(MELEE, 20);
        e.health = 300;
        // A hit deals attack times 20: attack 12 deals 240, leaving 60 of 300.
        int exp = Player.exp, money = Player.money, damage = Player.getAttack(0) * 20;
        press('5');
        assertEquals(300 - damage, e.health);
        // The shown number may exceed the health lost by up to 59.
        assertTrue(e.damageText.value >= damage && e.damageText.value < damage + 60);
        // It is marked critical only when the damage passes the critical limit.
        assertEquals(damage > Player.criticalLimit(0), e.damageText.critical);
        press('5');
        waitGone(e);
        assertEquals(exp + row(MELEE, 5), Player.exp);
        assertEquals(money + row(MELEE, 6), Player.money);
    }

    @Test
    public void d_threeQuickHitsShowCombo3() throws Exception {
        actor(MELEE2).flags[6] = false;
        Sprite e = place(MELEE2, 12);
        e.health = 100000;
        pause(300);
        // Clears the count left by earlier hits, so the three presses count from zero.
        combo().setInt(null, 0);
        press('5');
        press('5');
        press('5');
        assertEquals(3, combo().getInt(null));
        // Two seconds without a hit end the combo.
        pause(2500);
        assertEquals(0, combo().getInt(null));
    }

    @Test
    public void e_experiencePastTheThresholdRaisesTheLevel() {
        Sprite e = place(MELEE2, 20);
        e.health = 1;
        int level = Player.getLevel(0), maxHp = Player.getMaxHp(0), next = Player.getNextExp(0);
        Player.exp = next - 1;
        press('5');
        waitGone(e);
        assertEquals(level + 1, Player.getLevel(0));
        // The surplus carries over: a threshold of 100 and a gain of 30 leave exp 29.
        assertEquals(next - 1 + row(MELEE2, 5) - next, Player.getExp(0));
        assertTrue(Player.getMaxHp(0) > maxHp);
        // Levelling up also fills HP to the new maximum.
        assertEquals(Player.getMaxHp(0), Player.getHp(0));
    }

    @Test
    public void f_reviveItemIsUsedInsteadOfGameOver() {
        Player.addItem(8, 1);
        Player.hp = 1;
        place(SHOOTER, 120);
        waitFor("the revive", new Condition() {
            public boolean holds() {
                // The revive item's count dropping to zero shows it was spent.
                return Player.maxQuantity(8) == 0;
            }
        }, 8000);
        assertEquals(Player.maxHp, Player.hp);
        assertFalse(GameBase.gameOver);
        // State 7, stage play, went on.
        assertEquals(7, GameBase.state);
    }

    /** The shooter takes the last HP; the game over screen leads to the failed page. */
    static void dieToFailedPage() {
        Player.hp = 1;
        place(SHOOTER, 120);
        waitFor("game over", new Condition() {
            public boolean holds() {
                return GameBase.gameOver;
            }
        }, 8000);
        waitFor("the failed page", new Condition() {
            public boolean holds() {
                // State 9 with gameOver cleared is the failed page.
                return GameBase.state == 9 && !GameBase.gameOver;
            }
        }, 8000);
    }

    @Test
    public void g_zeroHpReachesTheFailedPageAndContinueRestarts() {
        // Level 3 is set so the reset to level 1 checked below is visible.
        Player.level = 3;
        dieToFailedPage();
        press(RIGHT_SOFT);
        waitFor("stage 101 again", new Condition() {
            public boolean holds() {
                return GameBase.state == 7 && GameBase.level == 101;
            }
        }, 15000);
        closeDialogue();
        // No saved slot: continue starts the game over, with fresh stats and the stage's actors.
        assertEquals(1, Player.getLevel(0));
        assertEquals(Player.maxHp, Player.hp);
        // The player is back at 48 px and the shooter at its column-7 start.
        assertEquals(48, P.posX >> 8);
        assertEquals(row(SHOOTER, 7), actor(SHOOTER).posX >> 8);
    }

    @Test
    public void h_exitOnTheFailedPageReturnsToTheMainMenu() {
        dieToFailedPage();
        press(LEFT_SOFT);
        // The left soft key leads to state 5, the main menu.
        assertEquals(5, GameBase.state);
    }
}
