/*
 * Save slots (issue 4): new game from an empty slot through the intro film, save from the in-game
 * menu (an overwrite asked first), load from the main menu, the slot list read from the stores, delete.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order on one set of record stores: b writes slot 0, c reads it back and loads
 * it, and d deletes it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveSlotTest extends MenuHarness {

    @BeforeClass
    public static void toMenu() {
        watchErrors();
        startToMenu(RIGHT_SOFT);
    }

    @Test
    public void a_newGameFromAnEmptySlotPlaysTheIntroThenLoadsStage101() {
        press(FIRE);
        waitFor("the save slots", inState(18), 3000);
        assertFalse(Player.slotUsed[0] || Player.slotUsed[1] || Player.slotUsed[2]);
        // Money set to 7 so the 500 checked below shows a new game sets it afresh.
        setMoney(7);
        press(FIRE);
        press(FIRE);
        waitFor("the intro film", inState(4), 3000);
        assertEquals(-3, GameScreen.filmScene);
        assertEquals(500, Player.money);
        assertEquals(101, GameBase.nextLevel);
        int scenes = 0;
        // Capped at 20 skips, so a film that never hands over fails the assertion below instead of
        // looping; more than 5 scenes are expected.
        while (GameBase.state == 4 && scenes++ < 20) {
            press(RIGHT_SOFT);
        }
        assertTrue("the film hands over to the loader", scenes > 5 && scenes < 20);
        waitFor("stage 101", new Condition() {
            public boolean holds() {
                return GameBase.state == 7 && GameBase.level == 101;
            }
        }, 15000);
        closeDialogue();
        assertNoFrameError();
    }

    @Test
    public void b_saveFromTheInGameMenuWritesTheSlotAndAnOverwriteIsAskedFirst() {
        // Each value set here differs from what c sets before loading, so c can see that the load
        // put it back.
        pause(500);
        setMoney(1234);
        Player.level = 4;
        Player.addItem(21, 5);
        Player.worn[0] = false; // no weapon worn: the load must still put the stage values back
        GameBase.player.posX = 300 << 8;
        Effects.secondary = 7;
        GameBase.scriptRows[1][7] = 99;
        // Row 3 is Save; FIRE on the empty slot 0 and FIRE again write it.
        openMenuPage(3);
        press(FIRE);
        press(FIRE);
        assertTrue(Player.slotUsed[0]);
        assertEquals(4, Player.slotLevels[0][0]);
        assertEquals(101, Player.slotStages[0]);

        // Money changed to 99, then the overwrite is refused, so the slot must still hold 1234
        // when c loads it.
        setMoney(99);
        press(FIRE); // a used slot: save or view
        press(FIRE); // save: asks before overwriting
        // The first right soft says no to the overwrite, the second leaves the save page for menu
        // page 0.
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        waitFor("the in-game menu", inState(17), 3000);
        assertEquals(0, GameScreen.menuPage);
        press(RIGHT_SOFT);
        waitFor("the stage", inState(7), 3000);
        assertNoFrameError();
    }

    @Test
    public void c_loadFromTheMainMenuPutsBackMoneyLevelItemsStageAndPlace() {
        // Another stage, so the load has to bring the game back to 101.
        goToStage(201);
        setMoney(5);
        Player.level = 1;
        Player.resetItems(false);
        Effects.secondary = 0;
        leaveToMainMenu();
        // The cached slot list is cleared, so the values checked below can only come from reading
        // the stores again.
        Player.slotUsed[0] = false;
        Player.slotLevels[0][0] = Player.slotStages[0] = Player.slotDays[0] = 0;
        press(FIRE);
        waitFor("the save slots", inState(18), 3000);
        // the list is read from the stores: slot 0's header, 1 and 2 missing read as empty
        Calendar now = Calendar.getInstance();
        assertTrue(Player.slotUsed[0] && !Player.slotUsed[1] && !Player.slotUsed[2]);
        assertEquals(4, Player.slotLevels[0][0]);
        assertEquals(101, Player.slotStages[0]);
        // slotDays holds the day of the month on which the slot was saved.
        assertEquals(now.get(Calendar.DAY_OF_MONTH), Player.slotDays[0]);
        // The third FIRE answers yes to the load.
        press(FIRE); // view or delete
        press(FIRE); // view: load?
        press(FIRE);
        waitFor("the saved stage", new Condition() {
            public boolean holds() {
                return GameBase.state == 7 && GameBase.level == 101;
            }
        }, 15000);
        assertEquals(1234, Player.money);
        assertEquals(4, Player.level);
        assertEquals(5, owned(21));
        // Item 9 comes back after resetItems, and unworn, as it was saved.
        assertEquals(1, owned(9));
        assertFalse(Player.worn[0]);
        assertEquals(300, GameBase.player.posX >> 8);
        assertEquals(7, Effects.secondary);
        assertEquals(99, GameBase.scriptRows[1][7]);
        assertNoFrameError();
    }

    @Test
    public void d_deleteEmptiesTheSlot() throws Exception {
        // The loaded stage may open with a dialogue; it is closed before the options menu is
        // opened.
        closeDialogue();
        leaveToMainMenu();
        press(FIRE);
        waitFor("the save slots", inState(18), 3000);
        // FIRE on slot 0, DOWN to delete, FIRE asks, FIRE answers yes.
        press(FIRE);
        press(DOWN);
        press(FIRE); // delete: asks
        press(FIRE);
        assertFalse(Player.slotUsed[0]);
        // No store named after slot 0 may remain; listRecordStores gives null when there are no
        // stores, which the loop allows.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            assertFalse(names[i].equals(Player.recordStoreName + 0));
        }
        // Clearing a slot that is already empty leaves it unused.
        Player.clearSlot(0);
        assertFalse(Player.slotUsed[0]);
        press(RIGHT_SOFT);
        waitFor("the main menu", inState(5), 3000);
        assertNoFrameError();
    }
}
