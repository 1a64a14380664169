package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's skill tree (rows of ten skills, row = tree tab) and the six hotkey slots bound to
 * keys 1-6, with their icons and cooldowns.
 */
public final class SkillManager {
    private static SkillManager instance;
    /** The plain attack cast as a skill when the weapon needs it. */
    private static ActorInfo defaultSkill;
    /**
     * There are 2 rows of 10. The table index is row * 10 + col, so 13 is row 1, col 3.
     */
    private ItemInfo[][] table = new ItemInfo[2][10];
    private Cooldown[] slots = new Cooldown[6];
    private Image[] icons = new Image[6];
    private byte count;

    public static SkillManager getInstance() {
        if (instance == null) {
            instance = new SkillManager();
        }
        return instance;
    }

    /**
     * The plain attack as a skill (id 999, physical), created once; its animation starts loading
     * on creation.
     */
    public static ActorInfo createDefaultSkill() {
        if (defaultSkill == null) {
            ActorInfo skill = new ActorInfo();
            skill.id = 999;
            skill.type = 1;
            skill.skillTypes = new byte[0];
            skill.skillValues = new int[0];
            skill.skillExtras = new int[0];
            skill.attrKeys = new short[0];
            skill.attrTypes = new byte[0];
            skill.attrValues = new int[0];
            // The image is named by the id plus the first extension. The animation data is type 6,
            // named "999".
            skill.trackA = new TextLabel(true, (byte) 7, skill.id + AssetTypes.EXTENSIONS[0]);
            skill.trackB = new ProgressTrack(true, (byte) 6, skill.id + "");
            // isReady is called here only to start the loads; its result is ignored.
            skill.isReady();
            defaultSkill = skill;
        }
        return defaultSkill;
    }

    public final ItemInfo[][] getTable() {
        return this.table;
    }

    public final void setTable(ItemInfo[][] table) {
        this.table = table;
    }

    /**
     * Takes the ids of the skills the server keeps bound; a slot holding any other skill is
     * unbound, with its icon.
     */
    public final void setTable(short[] boundIds) {
        // Slots are matched by skill id. An empty boundIds unbinds every slot, and count is left
        // unchanged.
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] == null) {
                continue;
            }
            boolean kept = false;
            for (int k = 0; k < boundIds.length; ++k) {
                if (boundIds[k] == this.slots[i].owner.id) {
                    kept = true;
                    break;
                }
            }
            if (!kept) {
                this.slots[i] = null;
                this.icons[i] = null;
            }
        }
    }

    public final ItemInfo[] getRow(int row) {
        return this.table[row];
    }

    public final ItemInfo getSkill(int row, int col) {
        return this.table[row][col];
    }

    /** The skill at table index row * 10 + col. */
    public final ItemInfo getSkillAt(byte index) {
        // An index above 19 throws.
        return this.table[index / 10][index % 10];
    }

    public final ItemInfo findSlot(short id) {
        int index = this.indexOfSkill(id);
        return index < 0 ? null : this.table[index / 10][index % 10];
    }

    public final ItemInfo findSkillInRow(int row, short id) {
        ItemInfo[] cells = this.table[row];
        for (int i = 0; i < cells.length; ++i) {
            if (cells[i] != null && cells[i].id == id) {
                return cells[i];
            }
        }
        return null;
    }

    /** The table index (row * 10 + col) of the skill, or -1. */
    public final int indexOfSkill(short id) {
        for (int row = 0; row < this.table.length; ++row) {
            for (int col = 0; col < this.table[row].length; ++col) {
                // The first match in row order wins.
                if (this.table[row][col] != null && this.table[row][col].id == id) {
                    return row * 10 + col;
                }
            }
        }
        return -1;
    }

    /** The skill data bound to a hotkey with this skill id, or null. */
    public final ActorInfo findSlotSkill(short id) {
        Cooldown slot = this.findSlotBySkill(id);
        return slot == null ? null : slot.owner;
    }

    public final void setSkill(int row, int col, ItemInfo skill) {
        this.table[row][col] = skill;
    }

    public final Cooldown getSlot(int index) {
        return this.slots[index];
    }

    public final Cooldown findSlotBySkill(short id) {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null && this.slots[i].owner.id == id) {
                return this.slots[i];
            }
        }
        return null;
    }

    public final void setSlot(int index, Cooldown slot) {
        this.slots[index] = slot;
    }

    /** Rebinds the hotkey to new data for its skill; a running cooldown carries on. */
    public final void setSlot(int index, ActorInfo skill) {
        if (this.slots[index] == null) {
            Cooldown slot = new Cooldown(skill);
            // A new slot is tagged with its hotkey index as kind.
            slot.kind = (byte) index;
            this.setSlot(index, slot);
        } else {
            // Only the owner changes; remaining and duration carry over.
            this.slots[index].owner = skill;
        }
    }

    public final void clearSlots() {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = null;
            this.icons[i] = null;
        }
        // Clearing the slots also resets count.
        this.count = 0;
    }

    public final void setCount(byte count) {
        this.count = count;
    }

    public final byte getCount() {
        return this.count;
    }

    public final Image getIcon(int index) {
        return this.icons[index];
    }

    public final void setIcon(int index, Image icon) {
        this.icons[index] = icon;
    }

    /** Counts every hotkey cooldown down by the frame time. */
    public final void tick() {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                this.slots[i].tick();
            }
        }
    }

    /**
     * Draws the six hotkey icons in a row at the bottom of the screen; a cooling slot is shaded
     * from the top in proportion to the time left.
     */
    public final void paint(Graphics g) {
        // Six 20-pixel cells are centred on the screen. A width of 176 starts at x 56, with the
        // last cell at 156.
        int x = GameConfig.screenWidth / 2 - 3 * 20;
        int y = GameConfig.screenHeight - 30;
        for (int i = 0; i < this.slots.length; ++i, x += 20) {
            Painter.resetClip(g);
            g.setColor(0x303030);
            g.drawRect(x, y, 17, 17);
            if (this.icons[i] != null) {
                g.drawImage(this.icons[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            }
            Cooldown slot = this.slots[i];
            // A duration above 0 keeps the division defined.
            if (slot != null && slot.remaining > 0 && slot.duration > 0) {
                g.setColor(0x000000);
                // The multiplication comes before the division so integers keep precision. For
                // example, 500 of 2000 left gives 4 of 16 pixels.
                g.fillRect(x + 1, y + 1, 16, slot.remaining * 16 / slot.duration);
            }
        }
    }
}
