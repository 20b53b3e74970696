/*
 * The shops (issue 8 jobs 5-6): the in-game store (buy price x quantity, refused without the money),
 * synthesis with and without the materials, and the shopkeeper's menu (state 14): its entries and
 * their pages, selling capped at the count owned, the worn piece refused, upgrade, leaving.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends MenuHarness {

    @BeforeClass
    public static void toStage() {
        watchErrors();
        startToMenu(RIGHT_SOFT);
        newGame();
        closeDialogue();
        pause(500);
    }

    /** On a list page p: row r, OK, the quantity raised to n, OK, yes; then the message closed. */
    private static void trade(int p, int r, int n) {
        GameScreen.dialog.reset();
        for (int i = 0; i < r; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(p * 10, GameScreen.menuPage);
        for (int i = 1; i < n; i++) {
            press(UP);
        }
        press(FIRE);
        press(FIRE);
        assertTrue(GameBase.messageActive);
        press(FIRE);
        assertEquals(p, GameScreen.menuPage);
    }

    /** On a synthesis list page p: recipe r, OK through its detail, yes; then the message closed
     * and the next "make?" prompt declined. */
    private static void synthesize(int p, int r) {
        GameScreen.dialog.reset();
        for (int i = 0; i < r; i++) {
            press(DOWN);
        }
        for (int i = 0; i < 5 && GameScreen.menuPage != p * 100; i++) {
            press(FIRE);
        }
        press(FIRE);
        assertTrue(GameBase.messageActive);
        press(FIRE);
        press(RIGHT_SOFT);
        assertEquals(p, GameScreen.menuPage);
    }

    @Test
    public void a_storeBuysAtPriceTimesQuantity() {
        setMoney(500);
        openMenuPage(4);
        int n = owned(1);
        trade(5, 1, 3); // id 1 at 100
        assertEquals(200, Player.money);
        assertEquals(n + 3, owned(1));
        assertNoFrameError();
    }

    @Test
    public void b_storeRefusesWithoutEnoughMoney() {
        setMoney(99);
        int n = owned(1);
        trade(5, 1, 1);
        assertEquals(99, Player.money);
        assertEquals(n, owned(1));
        assertNoFrameError();
    }

    @Test
    public void c_synthesisMakesTheItemWithItsMaterialsAndRefusesWithout() {
        press(LEFT);
        assertEquals(9, GameScreen.menuPage);
        synthesize(9, 3); // Ugyen armour (29) from 3 Ugyen (21)
        assertEquals(0, owned(29));
        Player.addItem(21, 4);
        synthesize(9, 3);
        assertEquals(1, owned(29));
        assertEquals(1, owned(21));
        press(RIGHT_SOFT);
        assertEquals(0, GameScreen.menuPage);
        press(RIGHT_SOFT);
        waitFor("the stage", inState(7), 3000);
        assertNoFrameError();
    }

    @Test
    public void d_shopkeeperOpensItsMenuWhenOkIsPressedBesideIt() {
        goToStage(201);
        GameBase.player.posX = 190 << 8;
        pause(200);
        press(FIRE);
        assertEquals(14, GameBase.state);
        assertEquals(0, GameScreen.menuPage);
        assertNoFrameError();
    }

    @Test
    public void e_synthesisEntryReachesItsRecipesAndTheMaterialsCounter() {
        press(FIRE);
        assertEquals(1, GameScreen.menuPage);
        Player.addItem(21, 3);
        synthesize(1, 3);
        assertEquals(2, owned(29));
        press(LEFT);
        assertEquals(4, GameScreen.menuPage);
        setMoney(1000);
        int n = owned(21); // the counter's first row: Ugyen (flags 0x48) at 100
        trade(4, 0, 2);
        assertEquals(800, Player.money);
        assertEquals(n + 2, owned(21));
        press(RIGHT_SOFT);
        waitFor("the stage", inState(7), 3000);
        assertNoFrameError();
    }

    @Test
    public void f_storeEntryBuys() {
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(2, GameScreen.menuPage);
        setMoney(500);
        int n = owned(0);
        trade(2, 0, 2); // id 0 at 50
        assertEquals(400, Player.money);
        assertEquals(n + 2, owned(0));
        press(RIGHT_SOFT);
        waitFor("the stage", inState(7), 3000);
        assertNoFrameError();
    }

    @Test
    public void g_sellingIsCappedAtTheCountOwnedAndTheWornPieceIsRefused() {
        Player.addItem(22, 2);
        press(FIRE); // the menu keeps its cursor: entry 2
        press(DOWN);
        press(FIRE);
        assertEquals(3, GameScreen.menuPage);
        setMoney(0);
        trade(3, Player.itemNum[0] + Player.itemNum[1] + row(2, 22), 5); // the bag lists gear, props, materials
        assertEquals(2 * Player.itemPrice(22) / 2, Player.money);
        assertEquals(0, owned(22));
        trade(3, 0, 1); // row 0: the hammer, worn
        assertEquals(2 * Player.itemPrice(22) / 2, Player.money);
        assertEquals(1, owned(9));
        assertNoFrameError();
    }

    @Test
    public void h_upgradeTakesTheCostAndRaisesTheLevel() {
        GameScreen.menuPage = 5; // no entry of the menu opens the upgrade list
        GameScreen.dialog.reset();
        setMoney(150);
        for (int i = 0; i < 2; i++) {
            for (int k = 0; k < 5 && GameScreen.menuPage != 500; k++) {
                press(FIRE);
            }
            assertEquals(500, GameScreen.menuPage);
            press(FIRE);
            press(FIRE);
            assertEquals(5, GameScreen.menuPage);
        }
        assertEquals(1, Player.itemVals[0][0]);
        assertEquals(50, Player.money);
        assertNoFrameError();
    }

    @Test
    public void i_lastEntryReturnsToTheStage() {
        GameScreen.menuPage = 0;
        press(DOWN); // from entry 3 to the last
        press(FIRE);
        assertEquals(7, GameBase.state);
        assertNoFrameError();
    }
}
