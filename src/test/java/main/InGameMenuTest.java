/*
 * The in-game menu (issue 8 jobs 1-3): open and Back, Info, the bag (use, the locked item), and
 * the equipment page (equip, its level condition, the weapon in use kept, drop one).
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order on one shared game, each starting where the last left off: a leaves the
 * stage, b ends on menu page 0, c opens the bag (page 3) and d stays there, e moves to the
 * equipment page (7), f and g act there, and h backs out to the stage.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest extends MenuHarness {

    @BeforeClass
    public static void toStage() {
        // Must come before anything else, since assertNoFrameError reads the buffer this creates
        // and errors printed while the game starts are to be caught too.
        watchErrors();
        // Right soft answers the music prompt; newGame then reaches stage 101 and closeDialogue
        // turns the opening dialogue away.
        startToMenu(RIGHT_SOFT);
        newGame();
        closeDialogue();
        pause(500);
    }

    /** In the bag (page 3) moves the cursor to the row of id and answers the use prompt yes. */
    private static void useFromBag(int id) {
        // row(1, id) is the item's index in category 1, and each DOWN moves one row from the
        // cursor's current place.
        for (int i = 0; i < row(1, id); i++) {
            press(DOWN);
        }
        // FIRE opens page 30, the use question; the next FIRE answers yes and returns to the bag
        // with a message up, which the third FIRE closes.
        press(FIRE);
        assertEquals(30, GameScreen.menuPage);
        press(FIRE);
        assertEquals(3, GameScreen.menuPage);
        assertTrue(GameBase.messageActive);
        press(FIRE);
        GameScreen.dialog.reset();
    }

    /** On the equipment page (7): row r, its first option, then yes; waits out the message. */
    private static void actOnEquipment(int r, int option) {
        // Reset before acting, so a dialogue from an earlier step cannot take the first key press.
        GameScreen.dialog.reset();
        for (int i = 0; i < r; i++) {
            press(DOWN);
        }
        // FIRE on a row opens its option list, page 70; option is counted from 1, so option 1
        // needs no DOWN and option 2 needs one.
        press(FIRE);
        assertEquals(70, GameScreen.menuPage);
        for (int i = 1; i < option; i++) {
            press(DOWN);
        }
        // The first FIRE picks the option, the second answers yes.
        press(FIRE);
        press(FIRE);
        // A message is up only for some outcomes; when one is, FIRE closes it so the page is 7
        // again.
        if (GameBase.messageActive) {
            press(FIRE);
        }
        assertEquals(7, GameScreen.menuPage);
    }

    @Test
    public void a_menuOpensAndBackReturnsToTheStageWithItsImages() {
        press(RIGHT_SOFT);
        waitFor("the in-game menu", inState(17), 3000);
        assertEquals(0, GameScreen.menuPage);
        // The player's image is null while the menu is open and set again once back at the stage,
        // so both sides are checked.
        assertNull(GameBase.player.image);
        press(RIGHT_SOFT);
        assertEquals(7, GameBase.state);
        assertNotNull(GameBase.player.image);
        assertNoFrameError();
    }

    @Test
    public void b_infoPageShowsAndBackReturnsToTheMenu() {
        // Row 1 is Info, page 2; right soft returns to page 0 and the game stays in the menu state
        // 17.
        openMenuPage(1);
        pause(300);
        press(RIGHT_SOFT);
        assertEquals(0, GameScreen.menuPage);
        assertEquals(17, GameBase.state);
        assertNoFrameError();
    }

    @Test
    public void c_bagHealingItemRaisesHpByItsAmountAndUsesOne() {
        // From menu page 0, DOWN to row 2 and FIRE opens the bag, page 3.
        press(DOWN);
        press(FIRE);
        assertEquals(3, GameScreen.menuPage);
        // HP fixed at 100 makes the rise exact: 100 plus the item's 100 gives the 200 asserted
        // below, and the count drops by one.
        Player.hp = 100;
        int n = owned(0);
        useFromBag(0);
        assertEquals(200, Player.hp);
        assertEquals(n - 1, owned(0));
        assertNoFrameError();
    }

    @Test
    public void d_bagRefusesTheLockedItem() {
        // Added first so the item has a bag row; the refused use leaves HP at 100 and its count at
        // 1.
        Player.addItem(Player.reviveItemId, 1);
        Player.hp = 100;
        useFromBag(Player.reviveItemId);
        assertEquals(100, Player.hp);
        assertEquals(1, owned(Player.reviveItemId));
        assertNoFrameError();
    }

    @Test
    public void e_equipRaisesDefenceAndIsRefusedBelowTheLevelItNeeds() {
        Player.addItem(18, 1); // cloak: defence 3, level 1
        Player.addItem(30, 1); // silk armour: level 3
        // RIGHT turns from the bag (page 3) to the equipment page (7).
        press(RIGHT);
        assertEquals(7, GameScreen.menuPage);
        // d is the defence before the cloak; equipping it gives d + 3, and the refused silk armour
        // leaves it there and unworn.
        int d = Player.getDefense(0);
        actOnEquipment(row(0, 18), 1);
        assertEquals(d + 3, Player.getDefense(0));
        actOnEquipment(row(0, 30), 1);
        assertFalse(Player.worn[row(0, 30)]);
        assertEquals(d + 3, Player.getDefense(0));
        assertNoFrameError();
    }

    @Test
    public void f_theWeaponInUseCannotBeUnequippedOtherPiecesCan() {
        // Option 1 on item 9 must leave it worn.
        actOnEquipment(row(0, 9), 1);
        assertTrue(Player.worn[row(0, 9)]);
        int d = Player.getDefense(0);
        // The cloak, worn since test e, comes off with option 1, so defence falls by its 3.
        actOnEquipment(row(0, 18), 1);
        assertFalse(Player.worn[row(0, 18)]);
        assertEquals(d - 3, Player.getDefense(0));
        assertNoFrameError();
    }

    @Test
    public void g_dropOneRemovesThatPiece() {
        // Option 2 on the silk armour drops it: none left, while the cloak's single entry stays.
        actOnEquipment(row(0, 30), 2);
        assertEquals(0, owned(30));
        assertEquals(1, owned(18));
        assertNoFrameError();
    }

    @Test
    public void h_backFromThePagesReturnsToTheStage() {
        // Two backs: equipment page to menu page 0, then menu to the stage (state 7).
        press(RIGHT_SOFT);
        assertEquals(0, GameScreen.menuPage);
        press(RIGHT_SOFT);
        assertEquals(7, GameBase.state);
        assertNoFrameError();
    }
}
