/*
 * Holds equipment slots (14 item references, each with a status byte), per-slot stat counts and
 * the equipped suit, filled from a NetMessage. getInstance lazily creates a shared instance, while
 * read builds a separate one. readFrom parses slot records, warns through AlertSettings when a
 * watched slot's stat count drops to zero, then reads the trailing flag, version and suit. setSlot
 * keeps slot 1 from being occupied together with slots 2 and 3.
 */
package unnamed;

public final class Settings {
    private static Settings instance;
    /**
     * These arrays are indexed by slot number 0 to 13; readFrom writes the stat-count arrays only
     * for slots 0 to 8.
     */
    private byte[] slotTypes = new byte[14];
    private Item2[] slots = new Item2[14];
    public short version;
    public byte flag;
    /** The trailing flag of the system settings message (SettingsScreen.loadSettings). */
    public byte settingFlag;
    private ItemSuit suit;
    private int[] previousValues = new int[14];
    private int[] currentValues = new int[14];

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /**
     * Returns 0 if slots 1 and 2 are both empty, 1 if an occupied one of them
     * has slot type 1, 2 otherwise.
     */
    public final byte getHandState() {
        // Example: slot 1 empty and slot 2 holding an item with status 1 gives 1; the same with
        // status 0 gives 2.
        if (slots[1] == null && slots[2] == null) {
            return 0;
        } else if (slots[1] != null && slotTypes[1] == 1) {
            return 1;
        } else if (slots[2] != null && slotTypes[2] == 1) {
            return 1;
        }
        return 2;
    }

    /**
     * Clears slots 0 to 12 and their status bytes; slot 13 and its status stay.
     */
    public final void clearSlots() {
        for (int i = 0; i < 13; i++) {
            slots[i] = null;
            slotTypes[i] = 0;
        }
    }

    public final boolean isSpecialWeapon() {
        return slots[1] != null && slots[1].getWeaponType() == 170 && slotTypes[1] != 0;
    }

    public static Settings read(NetMessage pkt) {
        Settings s = new Settings();
        s.readFrom(pkt);
        return s;
    }

    public final void readFrom(NetMessage pkt) {
        byte count = pkt.readByte();
        // Each record is an idx, a status and a flag byte, followed by a full item only when flag
        // is 1.
        for (int i = 0; i < count; i++) {
            byte idx = pkt.readByte();
            byte statusByte = pkt.readByte();
            byte flag = pkt.readByte();
            // An out-of-range index still consumes its item, so the next record and the trailing
            // fields stay aligned.
            if (idx < 0 || idx >= slots.length) {
                if (flag == 1) {
                    Item2.read(pkt);
                }
                continue;
            }
            if (flag == 1) {
                setSlot(idx, statusByte, Item2.read(pkt));
            } else {
                slotTypes[idx] = statusByte;
            }
            // For slots 0 to 8 the stat count is compared with the previous read; a drop from
            // nonzero to 0 queues a sticky prompt naming the item, with different text when
            // hasSpecialAttr is true. An empty slot throws inside the try and is skipped, leaving
            // previousValues unchanged.
            if (idx < 9) {
                try {
                    currentValues[idx] = slots[idx].getStatCount();
                    if (currentValues[idx] == 0 && previousValues[idx] != 0) {
                        String msg;
                        if (slots[idx].hasSpecialAttr()) {
                            msg = new StringBuffer("\u60a8\u7684\u65e0\u5f62\u88c5\u5907").append(slots[idx].getDisplayName()).append("\u8010\u4e45\u4e0d\u8db3\uff0c\u8bf7\u53ca\u65f6\u66f4\u6362\u3002").toString();
                        } else {
                            msg = new StringBuffer(String.valueOf(slots[idx].getDisplayName())).append("\u8010\u4e45\u4e0d\u8db3\uff0c\u8bf7\u8fd4\u56de\u57ce\u9547\u627e\u5546\u4eba\u4fee\u7406\u3002").toString();
                        }
                        PromptScreen prompt = PromptScreen.createStickyMessage(msg);
                        AlertSettings.getInstance().add(prompt);
                    }
                    previousValues[idx] = currentValues[idx];
                } catch (Exception ex) {
                }
            }
        }
        // These fields follow the slot records and must be read in this order.
        flag = pkt.readByte();
        version = pkt.readShort();
        suit = new ItemSuit(pkt);
    }

    /**
     * Empties slots 0 to 12 and, only if slot 13 is empty, puts a blank item there with an icon
     * and type id 13; status bytes are left unchanged.
     */
    public final void resetSlots() {
        for (int i = 0; i < 13; i++) {
            slots[i] = null;
        }
        if (slots[13] == null) {
            Item2 fashion = new Item2();
            fashion.data = new ItemData();
            TextLabel icon = new TextLabel(true, (byte) 10, "cm3.png", UiAssets.itemNoneImage);
            fashion.data.setIcon(icon);
            slots[13] = fashion;
            fashion.setTypeId((short) 13);
        }
    }

    /**
     * Placing an item in slot 1 empties slots 2 and 3, and placing one in 2 or 3 empties slot 1.
     */
    public final void setSlot(byte slotIndex, byte status, Item2 item) {
        slotTypes[slotIndex] = status;
        slots[slotIndex] = item;
        item.setKind(slotIndex);
        if (slotIndex == 1) {
            slots[3] = null;
            slots[2] = null;
        } else if (slotIndex == 3 || slotIndex == 2) {
            slots[1] = null;
        }
    }

    public final void clearSlot(byte slotIndex) {
        slots[slotIndex] = null;
    }

    public final Item2 getSlot(byte slotIndex) {
        return slots[slotIndex];
    }

    /**
     * Returns the internal array, so writes by callers change these settings directly.
     */
    public final Item2[] getSlots() {
        return slots;
    }

    public final boolean hasWeaponType(int weaponType) {
        for (int i = 0; i < 14; i++) {
            if (slots[i] != null && slots[i].getWeaponType() == weaponType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new bag holding the occupied slots the filter accepts, in slot order.
     */
    public final ItemBag filterSlots(Renderable filter) {
        ItemBag result = new ItemBag((short) 14);
        for (short i = 0; i < 14; i++) {
            if (slots[i] != null && filter.accepts(slots[i])) {
                result.add(slots[i]);
            }
        }
        return result;
    }

    public final ItemSuit getSuit() {
        return suit;
    }

    public final void setSuit(ItemSuit s) {
        suit = s;
    }

    public final byte[] getSlotTypes() {
        return slotTypes;
    }
}
