package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the part of the game's server that does the smith's work, which is not part of
 * this project. The smith (NpcService's "铁匠", whose tile each request names) repairs the role's
 * weapons and armours, worn down by use, for {@value #REPAIR_PRICE} of the role's money
 * (NpcService's) a point of durability: the costs (0x0508: mode 0 everything, 1 the bag's, 2 the
 * worn ones, in the order of the client's list), everything (0x0512) or one item (0x0510); and
 * it pierces a socket into a bag's weapon or armour (0x1400) for the item's price, up to
 * {@value #SOCKETS} sockets. What the work changes on an item is ItemService's Wear.
 * All requests come in under the server's lock. A reply starts with its kind byte.
 */
final class CraftService {
    /** The smith's tile. */
    private static final int SMITH_X = 12, SMITH_Y = 17;
    private static final int REPAIR_PRICE = 2;
    /** The sockets an item takes at most: the six gem slots of the client's craft screen. */
    private static final int SOCKETS = 6;

    private final ItemService items;
    private final NpcService npcs;

    CraftService(ItemService items, NpcService npcs) {
        this.items = items;
        this.npcs = npcs;
    }

    private static boolean atSmith(short x, short y) {
        return x == SMITH_X && y == SMITH_Y;
    }

    private static boolean equipment(ItemService.Item item) {
        return item != null && (item.category() == 100 || item.category() / 100 == 2);
    }

    /** What repairing the item costs; 0 when it needs none or cannot be repaired. */
    private static int repairCost(ItemService.Items r, ItemService.Item item) {
        return equipment(item) ? (ItemService.DURABILITY - r.wear(item.id()).durability) * REPAIR_PRICE : 0;
    }

    /** The worn-down items of the bag (mode 1), the worn slots (mode 2) or both (0), in the client's list order. */
    private static List<ItemService.Item> wornDown(ItemService.Items r, int mode) {
        List<ItemService.Item> out = new ArrayList<>();
        for (ItemService.Item item : mode == 2 ? List.<ItemService.Item>of() : r.bag) {
            if (repairCost(r, item) > 0) {
                out.add(item);
            }
        }
        for (ItemService.Item item : mode == 1 ? new ItemService.Item[0] : r.worn) {
            if (repairCost(r, item) > 0) {
                out.add(item);
            }
        }
        return out;
    }

    /** 0x0509 to 0x0508 (mode, two bytes, tile): no base cost, then each worn-down item's id and cost; kind 1 away from the smith. */
    byte[] repairCosts(int roleId, DataInputStream in) throws IOException {
        byte mode = in.readByte();
        in.skipBytes(2);
        short x = in.readShort(), y = in.readShort();
        if (!atSmith(x, y)) {
            return new byte[] {1};
        }
        ItemService.Items r = items.of(roleId);
        List<ItemService.Item> list = wornDown(r, mode);
        Body out = Body.reply(0).i(0).sh(list.size());
        list.forEach(item -> out.sh(item.id()).i(repairCost(r, item)));
        return out.toByteArray();
    }

    /**
     * 0x0513: repairs everything worn down when the money covers it: the bag's ids, then the worn
     * slots; kind 3 when nothing needs it, 4 when the money is short.
     */
    byte[] repairAll(int roleId, short x, short y) {
        ItemService.Items r = items.of(roleId);
        List<ItemService.Item> bag = wornDown(r, 1);
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < r.worn.length; slot++) {
            if (repairCost(r, r.worn[slot]) > 0) {
                slots.add(slot);
            }
        }
        int cost = wornDown(r, 0).stream().mapToInt(item -> repairCost(r, item)).sum();
        if (!atSmith(x, y) || cost == 0) {
            return new byte[] {3};
        }
        if (!npcs.pay(roleId, cost)) {
            return new byte[] {4};
        }
        wornDown(r, 0).forEach(item -> r.wear(item.id()).durability = ItemService.DURABILITY);
        Body out = Body.reply(0).sh(bag.size());
        bag.forEach(item -> out.sh(item.id()));
        out.b(slots.size());
        slots.forEach(out::b);
        return out.toByteArray();
    }

    /**
     * 0x0511 to 0x0510 (mode, four bytes, tile, item id): repairs one item of the bag (mode 1) or
     * the worn slots (2): where it was (1 the bag, 2 worn) and its id or slot; kind 4 when it
     * needs no repair, 5 when the money is short, 6 when there is no such item.
     */
    byte[] repair(int roleId, DataInputStream in) throws IOException {
        byte mode = in.readByte();
        in.skipBytes(4);
        short x = in.readShort(), y = in.readShort(), id = in.readShort();
        ItemService.Items r = items.of(roleId);
        int slot = -1;
        for (int s = 0; s < r.worn.length && mode == 2; s++) {
            slot = r.worn[s] != null && r.worn[s].id() == id ? s : slot;
        }
        ItemService.Item item = slot >= 0 ? r.worn[slot]
                : r.bag.stream().filter(i -> i.id() == id && mode == 1).findFirst().orElse(null);
        int cost = repairCost(r, item);
        if (!atSmith(x, y) || !equipment(item)) {
            return new byte[] {6};
        }
        if (cost == 0) {
            return new byte[] {4};
        }
        if (!npcs.pay(roleId, cost)) {
            return new byte[] {5};
        }
        r.wear(id).durability = ItemService.DURABILITY;
        return Body.reply(0).b(mode).sh(slot >= 0 ? slot : id).toByteArray();
    }

    /** 0x1401: a new socket in the bag's weapon or armour, for its price: a text and the item; kind 1 and the reason. */
    byte[] pierce(int roleId, short x, short y, short id) {
        ItemService.Items r = items.of(roleId);
        ItemService.Item item = r.bag.stream().filter(i -> i.id() == id).findFirst().orElse(null);
        String refused = !atSmith(x, y) || !equipment(item) ? "这件物品不能打孔。"
                : r.wear(id).sockets >= SOCKETS ? "这件物品的孔已经打满了。"
                : !npcs.pay(roleId, item.price()) ? "你没有足够的打孔费。" : null;
        if (refused != null) {
            return Body.reply(1).s(refused).toByteArray();
        }
        r.wear(id).sockets++;
        return ItemService.item(Body.reply(0).s("打孔成功。"), item, r.wear(id)).toByteArray();
    }
}
