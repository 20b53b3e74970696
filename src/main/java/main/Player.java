/*
 * The game's static model of the player: stats, money, the inventory in three categories
 * (0 equipment, 1 props, 2 materials), the item table, equipment and the weapon in use,
 * synthesis and upgrades, and the three save slots.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import javax.microedition.rms.RecordStore;

class Player {

    // Item table by id; names and descriptions are GameText.itemTexts[2*id] and [2*id+1].
    // Flags: 0x04 in the store, 0x08 sold by the shopkeeper's materials counter, 0x40 synthesis
    // material; slot bits 0x80 hammer, 0x100 chain, 0x200 sword (the three weapon slots = weapon
    // 0..2), 0x400 armour, 0x800 boots. Ids 0-8 medicines, 9-19 gear, 20-25 materials, 26-38 crafted gear.
    private static final int[] FLAGS = {
        0x04, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04,
        0x84, 0x84, 0x84, 0x104, 0x104, 0x104, 0x204, 0x204, 0x204, 0x404, 0x804,
        0x40, 0x48, 0x48, 0x48, 0x48, 0x48,
        0x80, 0x100, 0x200, 0x400, 0x400, 0x400, 0x400, 0x400, 0x800, 0x800, 0x800, 0x800, 0x800};
    // Player level that gear needs before it can be worn (0 for the other items).
    private static final int[] NEED = {
        0, 0, 0, 0, 0, 0, 0, 0, 0,
        1, 3, 5, 1, 3, 5, 1, 3, 5, 1, 1,
        0, 0, 0, 0, 0, 0,
        8, 8, 8, 2, 3, 4, 5, 6, 2, 3, 4, 5, 6};
    private static final int[] PRICES = {
        50, 100, 200, 400, 50, 100, 200, 400, 500,
        100, 400, 1000, 100, 400, 1000, 100, 400, 1000, 100, 80,
        300, 100, 150, 200, 250, 300,
        2000, 2000, 2000, 600, 800, 1000, 1200, 1400, 400, 500, 600, 700, 800};
    // HP or MP restored (ids 0-7); attack (weapons) or defence (armour, boots) at level 0.
    private static final int[] STATS = {
        100, 200, 400, 800, 50, 100, 200, 400, 0,
        5, 10, 18, 5, 10, 18, 5, 10, 18, 3, 2,
        0, 0, 0, 0, 0, 0,
        28, 28, 28, 6, 8, 10, 12, 14, 4, 5, 6, 7, 8};
    // Recipes: result id, then material id and count pairs.
    private static final int[][] RECIPES = {
        {26, 20, 2, 25, 2}, {27, 20, 2, 23, 2}, {28, 20, 2, 24, 2},
        {29, 21, 3}, {30, 22, 3}, {31, 23, 3}, {32, 24, 3}, {33, 25, 3},
        {34, 21, 2}, {35, 22, 2}, {36, 23, 2}, {37, 24, 2}, {38, 25, 2}};

    static final String[] characterNames = {"Hou Jie"};
    static final String recordStoreName = "save";
    /** Record store name of each save slot. */
    static final String[] slotStoreNames = {recordStoreName + 0, recordStoreName + 1, recordStoreName + 2};
    static boolean[] slotUsed = new boolean[3];
    static int[][] slotLevels = new int[3][1];
    static int[] slotStages = new int[3];
    static int[] slotMonths = new int[3];
    static int[] slotDays = new int[3];
    static int[] slotHours = new int[3];
    static int[] slotMinutes = new int[3];

    static int level, exp, hp, maxHp, mp, maxMp, attack, defence, critical;
    /** Gold. */
    static int money;
    /** Slot (0 hammer, 1 chain, 2 sword) of the weapon in use. */
    static int weapon;
    /** Set by loadSlot (>= 0) until the loader has put the loaded stage back: the item id it
     * equips (the weapon in use, or 0 = no gear when none is worn). -1 otherwise. */
    static int pendingItem = -1;
    /** The prop the bag refuses: the revive item, which works by itself when HP reaches zero. */
    static int reviveItemId = 8;
    static short[] selectedItemIds = new short[1];

    // Inventory per category: ids, value (level for equipment, quantity otherwise), entry count.
    static short[][] itemIds = new short[3][64];
    static int[][] itemVals = new int[3][64];
    static int[] itemNum = new int[3];
    /** Equipment entries that are worn. */
    static boolean[] worn = new boolean[64];

    // ---- stats ----
    static int getHp(int c) { return hp; }
    static int getMp(int c) { return mp; }
    static int getMaxHp(int c) { return maxHp; }
    static int getMaxMp(int c) { return maxMp; }
    static int getLevel(int c) { return level; }
    static int getExp(int c) { return exp; }
    static int getNextExp(int c) { return level * 100; }
    static int criticalLimit(int c) { return critical; }
    static int getEquippedSlot(int c) { return weapon; }

    /** Own attack plus the weapon in use. */
    static int getAttack(int c) {
        int w = wornIn(weapon);
        return attack + (w < 0 ? 0 : stat(itemIds[0][w], itemVals[0][w]));
    }

    /** Own defence plus armour and boots. */
    static int getDefense(int c) {
        int d = defence;
        for (int s = 3; s <= 4; s++) {
            int w = wornIn(s);
            if (w >= 0) d += stat(itemIds[0][w], itemVals[0][w]);
        }
        return d;
    }

    static void changeHp(int delta) { hp = Math.max(0, Math.min(maxHp, hp + delta)); }
    static void changeMp(int delta) { mp = Math.max(0, Math.min(maxMp, mp + delta)); }

    static void addExp(int amount) {
        exp += amount;
        while (exp >= getNextExp(0)) {
            exp -= getNextExp(0);
            level++;
            maxHp += 30; maxMp += 10; attack++; defence++; critical += 20;
            hp = maxHp; mp = maxMp;
        }
    }

    static void switchWeapon() { weapon = (weapon + 1) % 3; }

    static void startLevel(int stageId) {
        GameBase.nextLevel = stageId;
        GameBase.entryX = -1;
        GameBase.state = 2;
    }

    static void update() { GameBase.player.control(); }

    // ---- money ----
    static boolean hasGold(int n) { return money >= n; }
    static void spendGold(int n) { money -= n; }
    static void earnGold(int n) { money += n; }

    // ---- item table ----
    static int itemCount() { return FLAGS.length; }
    static int getItemFlags(int id) { return FLAGS[id]; }
    static int itemPrice(int id) { return PRICES[id]; }
    /** What the shop pays for one: half the price; 0 (not for sale) when none can be given away. */
    static int sellPrice(int id) { return maxQuantity(id) > 0 ? PRICES[id] / 2 : 0; }

    static String getItemName(int id) {
        GameText.initTexts();
        return GameText.itemTexts[2 * id];
    }

    /** The description; with stats true, gear adds its attack or defence at level lvl. */
    static String getItemDescription(int id, int lvl, boolean stats) {
        GameText.initTexts();
        String s = GameText.itemTexts[2 * id + 1];
        int slot = slotOf(id);
        if (stats && slot >= 0) {
            s += (slot < 3 ? "\nT\u1ea5n c\u00f4ng +" : "\nPh\u00f2ng th\u1ee7 +") + stat(id, lvl)
                    + "\nC\u1ea5p " + NEED[id];
        }
        return s;
    }

    /** Attack or defence of gear id at upgrade level lvl: +50% of the base per level. */
    static int stat(int id, int lvl) { return STATS[id] + lvl * STATS[id] / 2; }

    static int getUpgradeCost(int lvl) { return (lvl + 1) * 100; }

    /** Equipment slot from the flags (same order as the menu): 0..4, or -1. */
    static int slotOf(int id) {
        int f = FLAGS[id];
        return (f & 0x80) != 0 ? 0 : (f & 0x100) != 0 ? 1 : (f & 0x200) != 0 ? 2
                : (f & 0x400) != 0 ? 3 : (f & 0x800) != 0 ? 4 : -1;
    }

    static int categoryOf(int id) { return slotOf(id) >= 0 ? 0 : (FLAGS[id] & 0x40) != 0 ? 2 : 1; }

    // ---- inventory ----
    static int getEquipmentCount() { return itemNum[0]; }
    static int getPropCount() { return itemNum[1]; }
    static int getMaterialCount() { return itemNum[2]; }

    static short getItemId(int c, int i) { return itemIds[c][i]; }

    /** Level of an equipment entry, quantity of a prop or material entry. */
    static int getCategoryItemLevel(int c, int i) { return itemVals[c][i]; }
    static int itemCountAt(int c, int i) { return itemVals[c][i]; }

    /** How many of id can be given away: its quantity, or the unworn equipment entries. */
    static int maxQuantity(int id) {
        int c = categoryOf(id), n = 0;
        for (int i = 0; i < itemNum[c]; i++) {
            if (itemIds[c][i] == id && (c != 0 || !worn[i])) n += c == 0 ? 1 : itemVals[c][i];
        }
        return n;
    }

    /** Adds n of id: equipment as n entries of level 0, others onto their stack. */
    static void addItem(int id, int n) {
        int c = categoryOf(id);
        if (c == 0) {
            for (; n > 0 && itemNum[0] < 64; n--) {
                itemIds[0][itemNum[0]] = (short) id;
                itemVals[0][itemNum[0]] = 0;
                worn[itemNum[0]++] = false;
            }
            return;
        }
        for (int i = 0; i < itemNum[c]; i++) {
            if (itemIds[c][i] == id) {
                itemVals[c][i] += n;
                return;
            }
        }
        itemIds[c][itemNum[c]] = (short) id;
        itemVals[c][itemNum[c]++] = n;
    }

    /** Changes the stock of id by n: removes when dir is negative, otherwise adds. */
    static void updateItem(int id, int n, int dir) {
        if (dir >= 0) {
            addItem(id, n);
            return;
        }
        int c = categoryOf(id);
        for (int i = itemNum[c] - 1; i >= 0 && n > 0; i--) {
            if (itemIds[c][i] != id || c == 0 && worn[i]) continue;
            int take = c == 0 ? 1 : Math.min(n, itemVals[c][i]);
            n -= take;
            if (c == 0 || (itemVals[c][i] -= take) <= 0) removeEntry(c, i);
        }
    }

    private static void removeEntry(int c, int i) {
        int k = itemNum[c] - i - 1;
        System.arraycopy(itemIds[c], i + 1, itemIds[c], i, k);
        System.arraycopy(itemVals[c], i + 1, itemVals[c], i, k);
        if (c == 0) System.arraycopy(worn, i + 1, worn, i, k);
        itemNum[c]--;
    }

    /** Uses one prop: ids 0-3 heal HP, 4-7 restore MP, 8 revives with full HP. */
    static void useItem(int c, int id) {
        if (id <= 3) changeHp(STATS[id]);
        else if (id <= 7) changeMp(STATS[id]);
        else if (id == reviveItemId) hp = maxHp;
        updateItem(id, 1, -1);
    }

    /** Raises the level of equipment entry i by one. */
    static void upgradeItem(int i) { itemVals[0][i]++; }

    // ---- equipment ----
    static boolean isItemEquipped(int i) { return worn[i]; }

    /** Index of the worn equipment entry in slot s, or -1. */
    static int wornIn(int s) {
        for (int i = 0; i < itemNum[0]; i++) {
            if (worn[i] && slotOf(itemIds[0][i]) == s) return i;
        }
        return -1;
    }

    /** Wears equipment entry i in place of what its slot held; false if it has no slot or the
     * player's level is below what it needs. */
    static boolean equip(int c, int i) {
        int s = slotOf(itemIds[0][i]);
        if (s < 0 || level < NEED[itemIds[0][i]]) return false;
        unequip(c, s);
        worn[i] = true;
        return true;
    }

    /** Wears an entry with item id (the one worn already, else the first) and, for a weapon,
     * takes it into use; nothing when no gear has this id. */
    static void equip(int id) {
        int w = wornIn(slotOf(id));
        if (w < 0 || itemIds[0][w] != id) {
            for (w = 0; w < itemNum[0] && itemIds[0][w] != id; w++) {
            }
            if (w == itemNum[0] || !equip(0, w)) return;
        }
        if (slotOf(id) < 3) weapon = slotOf(id);
    }

    static void unequip(int c, int s) {
        int w = wornIn(s);
        if (w >= 0) worn[w] = false;
    }

    // ---- synthesis ----
    static int recipeCount() { return RECIPES.length; }

    /** The result's name, then each material: name x needed (held). */
    static String recipeInfo(int i) {
        int[] r = RECIPES[i];
        StringBuffer sb = new StringBuffer(getItemName(r[0]));
        for (int k = 1; k < r.length; k += 2) {
            sb.append('\n').append(getItemName(r[k])).append(" x").append(r[k + 1])
              .append(" (").append(maxQuantity(r[k])).append(')');
        }
        return sb.toString();
    }

    /** 1 made, 0 materials missing, 2 not a recipe. */
    static byte synthesize(int i) {
        if (i < 0 || i >= RECIPES.length) return 2;
        int[] r = RECIPES[i];
        for (int k = 1; k < r.length; k += 2) {
            if (maxQuantity(r[k]) < r[k + 1]) return 0;
        }
        for (int k = 1; k < r.length; k += 2) updateItem(r[k], r[k + 1], -1);
        addItem(r[0], 1);
        return 1;
    }

    // ---- new game and save slots ----
    /** newGame: fresh stats and the starting kit; otherwise only empties the inventory. */
    static void resetItems(boolean newGame) {
        itemNum[0] = itemNum[1] = itemNum[2] = 0;
        pendingItem = -1;
        if (!newGame) return;
        level = 1; exp = 0;
        maxHp = hp = 300; maxMp = mp = 100;
        attack = 5; defence = 2; critical = 200;
        money = 500;
        addItem(0, 3);
        addItem(4, 3);
        addItem(9, 1);
        equip(0, 0);
        weapon = 0;
    }

    /** Reads slot j's header (record 1); a missing store reads as empty. */
    static void clearSlot(int j) {
        slotUsed[j] = false;
        try {
            RecordStore rs = RecordStore.openRecordStore(slotStoreNames[j], false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            slotLevels[j][0] = in.readInt();
            slotStages[j] = in.readInt();
            slotMonths[j] = in.readByte();
            slotDays[j] = in.readByte();
            slotHours[j] = in.readByte();
            slotMinutes[j] = in.readByte();
            slotUsed[j] = true;
        } catch (Exception e) {
        }
    }

    static boolean slotExists(int j) {
        clearSlot(j);
        return slotUsed[j];
    }

    /** Writes record 1 (header) and record 2 (everything loadSlot restores) into slot i. */
    static void saveSlot(int i) {
        try {
            try {
                RecordStore.deleteRecordStore(slotStoreNames[i]);
            } catch (Exception e) {
            }
            RecordStore rs = RecordStore.openRecordStore(slotStoreNames[i], true);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bo);
            Calendar cal = Calendar.getInstance();
            out.writeInt(level);
            out.writeInt(GameBase.level);
            out.writeByte(cal.get(Calendar.MONTH) + 1);
            out.writeByte(cal.get(Calendar.DAY_OF_MONTH));
            out.writeByte(cal.get(Calendar.HOUR_OF_DAY));
            out.writeByte(cal.get(Calendar.MINUTE));
            byte[] b = bo.toByteArray();
            rs.addRecord(b, 0, b.length);

            bo.reset();
            int[] st = {level, exp, hp, maxHp, mp, maxMp, attack, defence, critical, money, weapon};
            for (int k = 0; k < st.length; k++) out.writeInt(st[k]);
            for (int c = 0; c < 3; c++) {
                out.writeInt(itemNum[c]);
                for (int k = 0; k < itemNum[c]; k++) {
                    out.writeShort(itemIds[c][k]);
                    out.writeInt(itemVals[c][k]);
                    out.writeBoolean(c == 0 && worn[k]);
                }
            }
            out.writeInt(GameBase.level);
            out.writeInt(GameBase.player.posX >> 8);
            out.writeInt(GameBase.player.posY >> 8);
            out.writeInt(GameBase.player.facing);
            out.write(GameScreen.stageLocked, 0, 6);
            out.writeInt(GameBase.scriptRows.length);
            for (int k = 0; k < GameBase.scriptRows.length; k++) out.writeInt(GameBase.scriptRows[k][7]);
            out.writeInt(Effects.killCount);
            out.writeInt(Effects.secondary);
            out.writeInt(Effects.tertiary);
            out.writeInt(Effects.quaternary);
            out.writeInt(Effects.quinary);
            b = bo.toByteArray();
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearSlot(i);
    }

    /** Restores slot i: stats and items now, the stage and position for the loader. */
    static void loadSlot(int i) {
        try {
            RecordStore rs = RecordStore.openRecordStore(slotStoreNames[i], false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(2)));
            rs.closeRecordStore();
            level = in.readInt(); exp = in.readInt(); hp = in.readInt(); maxHp = in.readInt();
            mp = in.readInt(); maxMp = in.readInt(); attack = in.readInt(); defence = in.readInt();
            critical = in.readInt(); money = in.readInt(); weapon = in.readInt();
            for (int c = 0; c < 3; c++) {
                itemNum[c] = in.readInt();
                for (int k = 0; k < itemNum[c]; k++) {
                    itemIds[c][k] = in.readShort();
                    itemVals[c][k] = in.readInt();
                    boolean w = in.readBoolean();
                    if (c == 0) worn[k] = w;
                }
            }
            GameBase.nextLevel = in.readInt();
            GameBase.entryX = in.readInt();
            GameBase.entryY = in.readInt();
            GameBase.entryFacing = in.readInt();
            in.readFully(GameScreen.stageLocked, 0, 6);
            int n = in.readInt();
            if (GameBase.scriptRows.length != n) GameBase.scriptRows = new int[n][8];
            for (int k = 0; k < n; k++) GameBase.scriptRows[k][7] = in.readInt();
            Effects.killCountSaved = in.readInt();
            Effects.secondarySaved = in.readInt();
            Effects.tertiarySaved = in.readInt();
            Effects.quaternarySaved = in.readInt();
            Effects.quinarySaved = in.readInt();
            int w = wornIn(weapon);
            pendingItem = w < 0 ? 0 : itemIds[0][w];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
