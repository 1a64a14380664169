package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the part of the game's server that keeps the roles' items, which is not part of
 * this project: each role's bag and worn equipment live in memory, a new role gets a plain starter
 * set, the bag goes to the client on entering the world (message 0x0301: capacity, items, then the
 * worn slots as the client's equipment block), and the bag screens' equip request (0x0306: item id,
 * slot) moves the item from the bag into the slot (0x0307: the slot, or kind 1 and a text); the
 * equipment screen's unequip (0x0308: the slot) moves it back (0x0503 with the item for the
 * client's bag, then 0x0309: kind 0 and a text, 1 nothing worn there, 2 the bag full); the bag's
 * sort (0x0302) orders it by category and id, a discard (0x0304: item id, count) or a use (the
 * item id alone) takes the item out.
 * An item bought from NpcService's shop, or a reward or code's item of ArenaService, goes into the
 * bag; ChatService finds the items a role shows. Where another service changes the bag, the item it
 * puts in goes to the client's bag as a purchase's (0x0503), and where the client's screen does not
 * take out or change the items itself, the bag is sent again (0x0301) after the screen's result.
 * The bag's options come from each item's data: an unidentified item is identified (0x0326 → 0x0327
 * with the item as it is now), a usable one used (0x0332: its effect, the bag sent again, 0x0333
 * with a text, 0x0303 kind 1), a box opened (0x0330: its content into the bag, the bag sent
 * again, 0x0331, 0x0303 kind 1), an
 * amulet worn on the amulet bar (0x0312 → 0x0313) and taken off into the bag (0x0314 → 0x0503,
 * 0x0315); the bar goes to the client with the bag.
 * Items are written as the client's ItemData reads them; a reply starts with its kind byte.
 */
final class ItemService {
    /** One page of the client's bag grid. */
    private static final short CAPACITY = 42;
    /** Equipment slots, as the client's Settings counts them. */
    static final int SLOTS = 14;
    /** The places of the amulet bar. */
    private static final short AMULET_SLOTS = 3;
    /**
     * The stand-in's own bits of an item's flags, above the client's (which get none of them): the
     * item is not identified yet; a potion, quick-used from the bag (0x0304); an item the bag uses
     * by asking (0x0332).
     */
    static final int UNIDENTIFIED = 0x10000, QUICK = 0x20000, USABLE = 0x40000;
    /** The categories of a box and an amulet, and the weapon type of a mercenary's summon. */
    static final int BOX = 900, AMULET = 400, SUMMON = 810;

    /**
     * An item: category 100 is a weapon, 200 an armour; slot is the equipment slot it is worn in
     * (2 a one-handed weapon, 4 the armour, 0 not wearable); a stackable item has flag 0x8, one the warehouse stores 0x20; price
     * is what a shop sells it for (a bag's item has none); one the bag may discard has flag 0x1.
     */
    record Item(short id, String name, int flags, int count, int category, int weaponType, int slot,
            int power, int price) {
        Item(short id, String name, int flags, int count, int category, int weaponType, int slot, int power) {
            this(id, name, flags, count, category, weaponType, slot, power, 0);
        }

        /** The same item, count of it. */
        Item count(int n) {
            return new Item(id, name, flags, n, category, weaponType, slot, power, price);
        }
    }

    /** The starter set of a new role: a sword, a cloth armour and five healing potions. */
    private static final Item[] STARTER = {
        new Item((short) 1, "木剑", 0x20, 1, 100, 110, 2, 5),
        new Item((short) 2, "布衣", 0x20, 1, 200, 0, 4, 3),
        new Item((short) 3, "治疗药剂", 0x29 | QUICK, 5, 10, 11, 0, 0),
    };

    /**
     * What the merchant sells for the bag's remaining options: a box (its content the sword of
     * {@link #BOX_CONTENT}), an amulet (slot 13: worn on the amulet bar only) and a summon of the
     * mercenary's look (its power the look's id, MercenaryService's).
     */
    static final Item BOX_ITEM = new Item((short) 61, "宝箱", 0x20, 1, BOX, 0, 0, 0, 50),
            AMULET_ITEM = new Item((short) 62, "护身符", 0x20, 1, AMULET, 0, 13, 0, 50),
            SUMMON_ITEM = new Item((short) 63, "稻草勇士召唤符", 0x20 | USABLE, 1, 10, SUMMON, 0, 2, 100);
    /** What the box holds. */
    private static final Item BOX_CONTENT = new Item((short) 11, "铁剑", 0x20, 1, 100, 110, 2, 9);

    /** The durability of a new weapon or armour. */
    static final int DURABILITY = 30;

    /**
     * What the smith's work (CraftService) changed on an item: its durability, the sockets made
     * in it (the client's attribute 2051), the names of the gems inlaid in them, its enchantment
     * and what strengthening added to its power.
     */
    static final class Wear {
        int durability = DURABILITY;
        int sockets, plus;
        String enchant;
        final List<String> gems = new ArrayList<>();
    }

    static final class Items {
        final List<Item> bag = new ArrayList<>(List.of(STARTER));
        final Item[] worn = new Item[SLOTS];
        /** The amulets worn on the amulet bar. */
        final List<Item> amulets = new ArrayList<>();
        /** Per item id: its wear; the starter sword and armour come used. */
        final Map<Short, Wear> wear = new HashMap<>();

        Items() {
            wear((short) 1).durability = 24;
            wear((short) 2).durability = 20;
        }

        Wear wear(short id) {
            return wear.computeIfAbsent(id, i -> new Wear());
        }
    }

    private final Map<Integer, Items> roles = new HashMap<>();

    /** The role's items, for CraftService's work on them; under the caller's lock on this. */
    Items of(int roleId) {
        return roles.computeIfAbsent(roleId, id -> new Items());
    }

    /** The bag and the worn equipment of the role entering the world. */
    synchronized byte[] enter(int roleId) {
        Items r = of(roleId);
        Body out = Body.reply(0);
        out.sh(CAPACITY).sh(r.bag.size());
        r.bag.forEach(item -> item(out, item, r.wear(item.id())));
        worn(roleId, out).sh(AMULET_SLOTS).b(r.amulets.size());
        r.amulets.forEach(item -> item(out, item));
        return out.toByteArray();
    }

    /**
     * The role's worn equipment as the client's equipment block (Settings): the count, each slot
     * and item, then no flag, version 0 and no suit.
     */
    synchronized Body worn(int roleId, Body out) {
        return worn(roleId, of(roleId).worn, out);
    }

    /** Items worn by slot (the role's or its mercenary's) as that block, each with the wear the role's items keep. */
    synchronized Body worn(int roleId, Item[] slots, Body out) {
        Items r = of(roleId);
        int worn = 0;
        for (Item item : slots) {
            worn += item == null ? 0 : 1;
        }
        out.b(worn);
        for (int slot = 0; slot < SLOTS; slot++) {
            if (slots[slot] != null) {
                item(out.b(slot).b(1).b(1), slots[slot], r.wear(slots[slot].id()));
            }
        }
        return out.b(0).sh(0).b(0);
    }

    /**
     * Wears the bag's item in the slot; what the slot held goes back to the bag, and as on the
     * client a two-handed weapon (slot 1) and the hand slots (2, 3) exclude each other.
     */
    synchronized byte[] equip(int roleId, short id, byte slot) {
        Items r = of(roleId);
        Item item = inBag(r, id);
        if (item == null || item.slot() == 0 || slot <= 0 || slot >= SLOTS) {
            return Body.reply(1).s("这件物品无法装备。").toByteArray();
        }
        r.bag.remove(item);
        int[] freed = slot == 1 ? new int[] {1, 2, 3} : slot == 2 || slot == 3 ? new int[] {slot, 1} : new int[] {slot};
        for (int s : freed) {
            if (r.worn[s] != null) {
                r.bag.add(r.worn[s]);
                r.worn[s] = null;
            }
        }
        r.worn[slot] = item;
        return Body.reply(0).b(slot).toByteArray();
    }

    /** Takes the slot's worn item off into the bag: 0x0503 with the item and 0x0309, or 0x0309 alone with kind 1 or 2. */
    synchronized List<Reply> unequip(int roleId, byte slot) {
        Items r = of(roleId);
        Item item = slot > 0 && slot < SLOTS ? r.worn[slot] : null;
        if (item == null || r.bag.size() >= CAPACITY) {
            return List.of(new Reply(0x0309, Body.reply(item == null ? 1 : 2).s(item == null ? "这里没有装备。" : "").toByteArray()));
        }
        r.worn[slot] = null;
        r.bag.add(item);
        return List.of(added(roleId, item),
                new Reply(0x0309, Body.reply(0).s(item.name() + "已卸下。").toByteArray()));
    }

    /** The role's bag item of the id (not a worn one, as find() also gives); null when the bag holds none. */
    synchronized Item inBag(int roleId, short id) {
        return inBag(of(roleId), id);
    }

    /** The bag's item of the id (not a worn one, as find() also gives); null when the bag holds none. */
    private static Item inBag(Items r, short id) {
        return r.bag.stream().filter(i -> i.id() == id).findFirst().orElse(null);
    }

    /** The sort's reply of kind 1 (0x0303), on which an open bag screen lists the client's bag afresh. */
    static final Reply RELIST = new Reply(0x0303, new byte[] {1});

    /**
     * The bag screen's reply after the bag changed: the bag (0x0301, which the client takes
     * whole), the reply, then RELIST, on which the screen lists the bag again once the reply has
     * moved its cursor.
     */
    private List<Reply> changed(int roleId, Reply reply) {
        return List.of(resent(roleId), reply, RELIST);
    }

    /** Identifies the bag's item (0x0327): kind 0 and the item as it is now, 1 no such item, 2 it needs none. */
    synchronized byte[] identify(int roleId, short id) {
        Items r = of(roleId);
        Item item = inBag(r, id);
        if (item == null || (item.flags() & UNIDENTIFIED) == 0) {
            return new byte[] {(byte) (item == null ? 1 : 2)};
        }
        Item known = new Item(id, item.name().replaceFirst("^未鉴定的", ""), item.flags() & ~UNIDENTIFIED, item.count(),
                item.category(), item.weaponType(), item.slot(), item.power(), item.price());
        r.bag.set(r.bag.indexOf(item), known);
        return item(Body.reply(0), known, r.wear(id)).toByteArray();
    }

    /** Opens the bag's box: its content goes into the bag, the bag is sent again, then 0x0331 with a text. */
    synchronized List<Reply> open(int roleId, short id) {
        Item box = inBag(of(roleId), id);
        if (box == null || box.category() != BOX) {
            return List.of(new Reply(0x0331, Body.reply(1).s("这件物品无法打开。").toByteArray()));
        }
        take(roleId, id, 1);
        give(roleId, BOX_CONTENT);
        return changed(roleId, new Reply(0x0331, Body.reply(0).s("打开" + box.name() + "，获得" + BOX_CONTENT.name() + "。").toByteArray()));
    }

    /**
     * Uses one of the bag's usable items: a summon puts its look on the mercenary (summon gives
     * MercenaryService's reply, null without a mercenary), anything else brings its power in
     * experience; the bag is sent again, then 0x0333 with the effect's text.
     */
    synchronized List<Reply> use(int roleId, short id, Function<Item, Reply> summon) {
        Item item = inBag(of(roleId), id);
        Reply look = item != null && item.weaponType() == SUMMON ? summon.apply(item) : null;
        String refused = item == null || (item.flags() & USABLE) == 0 ? "这件物品无法使用。"
                : item.weaponType() == SUMMON && look == null ? "你还没有佣兵。" : null;
        if (refused != null) {
            return List.of(new Reply(0x0333, Body.reply(1).s(refused).toByteArray()));
        }
        take(roleId, id, 1);
        List<Reply> out = new ArrayList<>();
        if (look != null) {
            out.add(look);
        }
        out.addAll(changed(roleId, new Reply(0x0333, Body.reply(0).s("使用了" + item.name() + "，"
                + (look != null ? "佣兵换上了新形象。" : "获得经验" + item.power() + "点。")).toByteArray())));
        return out;
    }

    /** Wears the bag's amulet on the amulet bar (0x0313): kind 0 and its count, 1 no such amulet, 4 the bar full. */
    synchronized byte[] wearAmulet(int roleId, short id) {
        Items r = of(roleId);
        Item item = inBag(r, id);
        if (item == null || item.category() != AMULET || r.amulets.size() >= AMULET_SLOTS) {
            return new byte[] {(byte) (item == null || item.category() != AMULET ? 1 : 4)};
        }
        r.bag.remove(item);
        r.amulets.add(item);
        return Body.reply(0).b(item.count()).toByteArray();
    }

    /** Takes the amulet off the bar into the bag: 0x0503 with it and 0x0315 kind 0; 0x0315 alone with 1 (not worn) or 2 (the bag full). */
    synchronized List<Reply> takeOffAmulet(int roleId, short id) {
        Items r = of(roleId);
        Item item = r.amulets.stream().filter(i -> i.id() == id).findFirst().orElse(null);
        if (item == null || r.bag.size() >= CAPACITY) {
            return List.of(new Reply(0x0315, new byte[] {(byte) (item == null ? 1 : 2)}));
        }
        r.amulets.remove(item);
        r.bag.add(item);
        return List.of(added(roleId, item), new Reply(0x0315, new byte[] {0}));
    }

    /** Orders the role's bag by category, then by item id. */
    synchronized void sort(int roleId) {
        of(roleId).bag.sort(Comparator.comparingInt(Item::category).thenComparingInt(Item::id));
    }

    /** A shop's goods list (0x0501): no discount (100 percent), the count, the goods. */
    static byte[] goods(Item[] goods) {
        Body out = Body.reply(0).b(100).b(goods.length);
        for (Item item : goods) {
            item(out, item);
        }
        return out.toByteArray();
    }

    /** Puts a bought item into the role's bag; the purchase reply (0x0503) carries it. */
    synchronized byte[] buy(int roleId, Item item) {
        give(roleId, item);
        return item(Body.reply(0), item).toByteArray();
    }

    /** Puts the item into the role's bag. */
    synchronized void give(int roleId, Item item) {
        of(roleId).bag.add(item);
    }

    /** The item put into the role's bag, for the client's bag (0x0503, as a purchase brings it). */
    synchronized Reply added(int roleId, Item item) {
        return new Reply(0x0503, item(Body.reply(0), item, of(roleId).wear(item.id())).toByteArray());
    }

    /**
     * The role's bag as it is now (0x0301), sent again after a change the client's screen does not
     * make in its own bag (the bag taken out, an item changed).
     */
    synchronized Reply resent(int roleId) {
        return new Reply(0x0301, enter(roleId));
    }

    /** Takes count of the bag's item of the id (the whole stack when it holds no more); null when the bag has not that many. */
    synchronized Item take(int roleId, short id, int count) {
        List<Item> bag = of(roleId).bag;
        for (int i = 0; i < bag.size(); i++) {
            Item item = bag.get(i);
            if (item.id() == id && count > 0 && item.count() >= count) {
                if (item.count() == count) {
                    bag.remove(i);
                } else {
                    bag.set(i, item.count(item.count() - count));
                }
                return item.count(count);
            }
        }
        return null;
    }

    /** The role's bag, as it is now. */
    synchronized List<Item> bag(int roleId) {
        return new ArrayList<>(of(roleId).bag);
    }

    /** The role's item of the id, in its bag or worn; null if it has none. */
    synchronized Item find(int roleId, short id) {
        Items r = of(roleId);
        for (Item item : r.bag) {
            if (item.id() == id) {
                return item;
            }
        }
        for (Item item : r.worn) {
            if (item != null && item.id() == id) {
                return item;
            }
        }
        return null;
    }

    /** The role's item shown in chat as the bag has it (its wear), the reply to looking at it (0xee17). */
    synchronized byte[] shown(int roleId, Item item) {
        return item(Body.reply(0), item, of(roleId).wear(item.id())).toByteArray();
    }

    /**
     * Writes the item in ItemData's reading order: identified (kind 1), no attributes, enchantment
     * or inlays, full durability; a weapon's damage is power-2 to power, an armour's defence power.
     */
    static Body item(Body out, Item item) {
        return item(out, item, new Wear());
    }

    /** The item as it is after the smith's work: its durability, its sockets, its gems. */
    static Body item(Body out, Item item, Wear wear) {
        boolean stack = (item.flags() & 0x8) != 0;
        // the byte after the stack size is how the bag uses the item: 1 quick-used, 2 by asking
        int use = (item.flags() & QUICK) != 0 ? 1 : (item.flags() & USABLE) != 0 ? 2 : 0;
        out.sh(item.id()).s(item.name()).s("").s(item.name()).i(item.price()).i(item.flags() & 0xffff);
        out.b(item.count()).b(stack ? 20 : 1).b(use).i(0).i(0).b(0).i(item.category()).i(item.weaponType());
        out.s("").b(0).s("");
        if ((item.flags() & UNIDENTIFIED) != 0) {
            // kind 0: nothing more until it is identified
            return out.b(0);
        }
        out.b(1);
        if (wear.sockets > 0) {
            out.b(1).sh(2051).b(3).i(wear.sockets).i(0).i(wear.gems.size());
        } else {
            out.b(0);
        }
        out.b(0).b(wear.enchant == null ? 0 : 1);
        if (wear.enchant != null) {
            out.s(wear.enchant);
        }
        out.b(0).b(item.slot());
        if (item.category() == 100 || item.category() / 100 == 2) {
            out.b(wear.gems.size());
            wear.gems.forEach(gem -> out.s(gem).b(0));
            out.i(wear.durability).i(DURABILITY).b(0).i(0).i(0);
            if (item.category() == 100) {
                out.i(item.power() + wear.plus - 2).i(item.power() + wear.plus).sh(0).b(0).b(0);
            } else {
                out.i(item.power() + wear.plus).b(0);
            }
        } else {
            // the space it takes: a consumable's its category (10, which the bag's quick-use
            // asks), an amulet one place of the amulet bar
            out.s("").b(item.category() < 100 ? item.category() : item.category() == AMULET ? 1 : 0);
            if (item.category() == 1000) {
                // a task's item: the bag offers the task it starts
                out.s("").b(1);
            }
        }
        return out;
    }
}
