package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the part of the game's server that runs the NPC shops' other modes, which is not
 * part of this project: selling from the bag (0x0506: tile, then a count and each item's id and
 * amount, or with kind 7 a whole grade, the plain white equipment; answered by 0x0507, each id with
 * 0 sold, 1 not in the bag, 2 worthless), the buy-back list of what the role sold (0x0560 → 0x0561,
 * each item with the price it fetched; 0x0562 buys one back for that price → 0x0563 with kind 0
 * and a text, after 0x0503 putting it into the client's bag) and the unidentified goods (0x0530 →
 * 0x0531; 0x0532: goods id, item id, amount → 0x0503, then 0x0533 with a text). An item sells for
 * its price (a shop's; the starter set has none); the money is NpcService's, the bag ItemService's.
 * The exchange shop (0x0540: tile, slot → 0x0541, its goods with their money and the bag's items
 * they take; 0x0542: tile, slot, goods id, count → 0x0503 with the item, then 0x0543 with flag 0
 * and a text, and the bag as it is now, 0x0301, as the client's screen takes out nothing) takes both. Each role's sold items are kept in memory while it runs. A reply starts
 * with its kind byte.
 */
final class ShopService {
    /** The NPC functions of a shop (MenuScreen's bits): buying, selling, unidentified goods, buy-back, exchange. */
    private static final int SHOP = 1 | 16777216 | 32768 | 536870912 | 524288;
    /** The unidentified goods, paid with money (currency 0). */
    private static final ItemService.Item[] UNKNOWN = {
        new ItemService.Item((short) 31, "未鉴定的剑", 0x20 | ItemService.UNIDENTIFIED, 1, 100, 110, 2, 12, 500),
        new ItemService.Item((short) 32, "未鉴定的甲", 0x20 | ItemService.UNIDENTIFIED, 1, 200, 0, 4, 8, 800),
    };

    /** A good of the exchange shop: the item, the money it costs and the bag's items it takes (id, name, count). */
    private record Exchange(ItemService.Item item, int money, short material, String materialName, int count) {}

    /** The exchange shop's goods, all on its first page's first row (slot 0). */
    private static final Exchange[] EXCHANGES = {
        new Exchange(new ItemService.Item((short) 41, "精炼铁剑", 0x20, 1, 100, 110, 2, 15, 600), 200, (short) 3, "治疗药剂", 2),
    };

    private final ItemService items;
    private final NpcService npcs;
    /** Per role id: the items it sold, the latest last. */
    private final Map<Integer, List<ItemService.Item>> sold = new HashMap<>();

    ShopService(ItemService items, NpcService npcs) {
        this.items = items;
        this.npcs = npcs;
    }

    /** Kind 1 when no NPC stands on the tile, 2 when it keeps no shop, else 0. */
    private static int shop(short x, short y) {
        NpcService.Npc n = NpcService.at(x, y);
        return n == null ? 1 : (n.flags() & SHOP) == 0 ? 2 : 0;
    }

    private List<ItemService.Item> sold(int roleId) {
        return sold.computeIfAbsent(roleId, id -> new ArrayList<>());
    }

    /** The sale: the listed items, or with kind 7 every plain equipment of the bag. */
    synchronized byte[] sell(int roleId, byte kind, DataInputStream in) throws IOException {
        short x = in.readShort(), y = in.readShort();
        if (shop(x, y) != 0) {
            return new byte[] {(byte) shop(x, y)};
        }
        List<short[]> asked = new ArrayList<>();
        if (kind == 0) {
            for (int n = in.readShort(), i = 0; i < n; i++) {
                asked.add(new short[] {in.readShort(), in.readByte()});
            }
        } else if (kind == 7) {
            for (ItemService.Item item : items.bag(roleId)) {
                if (item.category() == 100 || item.category() / 100 == 2) {
                    asked.add(new short[] {item.id(), (short) item.count()});
                }
            }
        }
        Body out = Body.reply(0).sh(asked.size());
        for (short[] a : asked) {
            ItemService.Item item = items.find(roleId, a[0]);
            int result = item == null || item.count() < a[1] ? 1 : item.price() <= 0 ? 2 : 0;
            if (result == 0) {
                ItemService.Item taken = items.take(roleId, a[0], a[1]);
                npcs.pay(roleId, -taken.price() * taken.count(), 0, 0);
                sold(roleId).add(taken);
            }
            out.sh(a[0]).b(result);
        }
        return out.toByteArray();
    }

    /** What the role sold, each with the price it fetched. */
    synchronized byte[] soldList(int roleId, short x, short y) {
        if (shop(x, y) != 0) {
            return Body.reply(shop(x, y)).s("这里没有商人。").toByteArray();
        }
        Body out = Body.reply(0).b(sold(roleId).size());
        for (ItemService.Item item : sold(roleId)) {
            ItemService.item(out, item).i(item.price() * item.count());
        }
        return out.toByteArray();
    }

    /** Buys back a sold item for what it fetched: kind 0, a text and the item for the bag; else kind 1 and why. */
    synchronized List<Reply> buyBack(int roleId, short x, short y, short id) {
        ItemService.Item item = sold(roleId).stream().filter(i -> i.id() == id).findFirst().orElse(null);
        String refused = shop(x, y) != 0 ? "这里没有商人。" : item == null ? "没有这件物品。"
                : !npcs.pay(roleId, item.price() * item.count(), 0, 0) ? "你没有这么多钱。" : null;
        if (refused != null) {
            return List.of(new Reply(0x0563, Body.reply(1).s(refused).toByteArray()));
        }
        sold(roleId).remove(item);
        items.give(roleId, item);
        return List.of(new Reply(0x0503, ItemService.item(Body.reply(0), item).toByteArray()),
                new Reply(0x0563, Body.reply(0).s("回购成功。").toByteArray()));
    }

    /** The unidentified goods: each one's goods id, the item, its currency (0, money) and price. */
    byte[] unknownGoods(short x, short y) {
        if (shop(x, y) != 0) {
            return Body.reply(shop(x, y)).s("这里没有商人。").toByteArray();
        }
        Body out = Body.reply(0).sh(UNKNOWN.length);
        for (ItemService.Item item : UNKNOWN) {
            ItemService.item(out.sh(item.id()), item).b(0).i(item.price());
        }
        return out.toByteArray();
    }

    /** Buys amount of the unidentified goods for their price: a text, and the items for the bag. */
    synchronized List<Reply> buyUnknown(int roleId, short x, short y, short goods, short id, byte amount) {
        ItemService.Item item = null;
        for (ItemService.Item g : UNKNOWN) {
            item = g.id() == goods && g.id() == id && amount > 0 ? g.count(amount) : item;
        }
        String refused = shop(x, y) != 0 ? "这里没有商人。" : item == null ? "没有这件商品。"
                : !npcs.pay(roleId, item.price() * amount, 0, 0) ? "你没有这么多钱。" : null;
        if (refused != null) {
            return List.of(new Reply(0x0533, Body.reply(1).s(refused).toByteArray()));
        }
        items.give(roleId, item);
        return List.of(new Reply(0x0503, ItemService.item(Body.reply(0), item).toByteArray()),
                new Reply(0x0533, Body.reply(0).s("购买成功。").toByteArray()));
    }

    /**
     * The exchange shop's goods of the slot (page * 5 + row): each item, its id, the requirements
     * (no level, its money, no other currency) and the bag's item it takes, by name, white, count.
     */
    byte[] exchanges(short x, short y, byte slot) {
        Body out = Body.reply(0).sh(shop(x, y) == 0 && slot == 0 ? EXCHANGES.length : 0);
        for (int i = 0; shop(x, y) == 0 && slot == 0 && i < EXCHANGES.length; i++) {
            Exchange e = EXCHANGES[i];
            ItemService.item(out, e.item()).sh(e.item().id()).i(0).i(e.money()).i(0).i(0).i(0).i(0);
            out.b(1).s(e.materialName()).b(0).sh(e.count());
        }
        return out.toByteArray();
    }

    /**
     * Exchanges count of the goods for their money and the bag's items: the item for the bag, then
     * flag 0 and a text; flag 0 and why not when the bag or the purse does not cover them.
     */
    synchronized List<Reply> exchange(int roleId, short x, short y, byte slot, short id, byte count) {
        Exchange e = null;
        for (Exchange g : EXCHANGES) {
            e = shop(x, y) == 0 && slot == 0 && g.item().id() == id && count > 0 ? g : e;
        }
        ItemService.Item material = e == null ? null : items.find(roleId, e.material());
        String refused = e == null ? "没有这件物品。" : material == null || material.count() < e.count() * count ? "材料不足。"
                : !npcs.pay(roleId, e.money() * count, 0, 0) ? "你没有这么多钱。" : null;
        if (refused != null) {
            return List.of(new Reply(0x0543, Body.reply(0).b(0).s(refused).toByteArray()));
        }
        items.take(roleId, e.material(), e.count() * count);
        items.give(roleId, e.item().count(count));
        return List.of(new Reply(0x0503, ItemService.item(Body.reply(0), e.item().count(count)).toByteArray()),
                new Reply(0x0543, Body.reply(0).b(0).s("兑换成功。").toByteArray()), items.resent(roleId));
    }
}
