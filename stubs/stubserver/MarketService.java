package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the part of the game's server that runs the trade master's market, which is not
 * part of this project (group 0x0e): one category (0x0E00 → 0x0E01, one root node), the listings
 * searched (0x0E06: tile, category, sub-category, keyword, quality (-1 any), offset, page size →
 * 0x0E07: the count found, then each listing's goods id, item, currency (0 money, 1 金券), price and
 * seller), an item of the bag listed (0x0E02: tile, item id, count, currency, price → 0x0E03 with
 * the fee, none here), the role's own listings (0x0E08 → 0x0E09), a listing bought (0x0E04: tile,
 * goods id → 0x0503 with the item for the client's bag, then 0x0E05, kind 0 with the item) and
 * one of the role's listings cancelled (0x0E10: tile, goods id → 0x0503 with the item back for the
 * client's bag, then 0x0E11 kind 0). The price goes from the buyer's purse to the seller's (NpcService), the items
 * between the bags (ItemService). The listings of every role are kept in memory while it runs.
 * A refusal is kind 1 with a text. A reply starts with its kind byte.
 */
final class MarketService {
    /** The NPC functions of a market (MenuScreen's bits: paid in money, paid in 金券). */
    private static final int MARKET = 256 | 1024;

    private record Listing(int id, int seller, String sellerName, ItemService.Item item, byte currency, int price) {}

    private final ItemService bags;
    private final NpcService npcs;
    private final List<Listing> listings = new ArrayList<>();
    private int lastId;

    MarketService(ItemService bags, NpcService npcs) {
        this.bags = bags;
        this.npcs = npcs;
    }

    private static boolean market(short x, short y) {
        NpcService.Npc n = NpcService.at(x, y);
        return n != null && (n.flags() & MARKET) != 0;
    }

    /** The category tree: one root node (slot 1, its icons 1), no children. */
    static byte[] categories() {
        return Body.reply(0).b(1).b(1).b(1).b(1).b(0).toByteArray();
    }

    /** The listings whose name holds the keyword (and of plain quality unless any is asked), a page of them. */
    synchronized byte[] search(DataInputStream in) throws IOException {
        short x = in.readShort(), y = in.readShort();
        in.readByte();
        in.readByte();
        String keyword = Body.str(in);
        byte quality = in.readByte();
        short offset = in.readShort();
        byte page = in.readByte();
        if (!market(x, y)) {
            return Body.reply(1).s("这里没有市场。").toByteArray();
        }
        List<Listing> found = listings.stream()
                .filter(l -> l.item().name().contains(keyword) && (quality == -1 || quality == 0)).toList();
        List<Listing> shown = found.subList(Math.min(offset, found.size()), Math.min(offset + page, found.size()));
        Body out = Body.reply(0).i(found.size()).b(shown.size());
        for (Listing l : shown) {
            ItemService.item(out.i(l.id()), l.item()).b(l.currency()).i(l.price()).s(l.sellerName());
        }
        return out.toByteArray();
    }

    /** Lists count of the bag's item for the price in the currency: the fee (0), or why not. */
    synchronized byte[] consign(int roleId, String roleName, DataInputStream in) throws IOException {
        short x = in.readShort(), y = in.readShort(), id = in.readShort();
        byte count = in.readByte(), currency = in.readByte();
        int price = in.readInt();
        String refused = !market(x, y) ? "这里没有市场。" : price <= 0 || currency < 0 || currency > 1 ? "价格不对。" : null;
        ItemService.Item item = refused == null ? bags.take(roleId, id, count) : null;
        if (item == null) {
            return Body.reply(1).s(refused != null ? refused : "背包里没有这件物品。").toByteArray();
        }
        listings.add(new Listing(++lastId, roleId, roleName, item, currency, price));
        return Body.reply(0).i(0).toByteArray();
    }

    /** The role's own listings. */
    synchronized byte[] mine(int roleId, short x, short y) {
        if (!market(x, y)) {
            return Body.reply(1).s("这里没有市场。").toByteArray();
        }
        List<Listing> own = listings.stream().filter(l -> l.seller() == roleId).toList();
        Body out = Body.reply(0).sh(own.size());
        for (Listing l : own) {
            ItemService.item(out.i(l.id()), l.item()).b(l.currency()).i(l.price());
        }
        return out.toByteArray();
    }

    private Listing find(int id) {
        return listings.stream().filter(l -> l.id() == id).findFirst().orElse(null);
    }

    /** The role buys the listing: its price paid to the seller, the item into the bag. */
    synchronized List<Reply> buy(int roleId, short x, short y, int id) {
        Listing l = market(x, y) ? find(id) : null;
        int money = l == null || l.currency() != 0 ? 0 : l.price(), coupons = l == null || l.currency() != 1 ? 0 : l.price();
        if (l == null || !npcs.pay(roleId, money, 0, coupons)) {
            return List.of(new Reply(0x0e05, Body.reply(1).s(l == null ? "这件物品已经卖出。" : "你的钱不够。").toByteArray()));
        }
        npcs.pay(l.seller(), -money, 0, -coupons);
        listings.remove(l);
        bags.give(roleId, l.item());
        return List.of(new Reply(0x0503, ItemService.item(Body.reply(0), l.item()).toByteArray()),
                new Reply(0x0e05, ItemService.item(Body.reply(0), l.item()).b(l.currency()).i(l.price()).toByteArray()));
    }

    /** Cancels one of the role's listings: the item back into its bag and the client's (0x0503); kind 0. */
    synchronized List<Reply> cancel(int roleId, short x, short y, int id) {
        Listing l = market(x, y) ? find(id) : null;
        if (l == null || l.seller() != roleId) {
            return List.of(new Reply(0x0e11, Body.reply(1).s("没有这件寄卖的物品。").toByteArray()));
        }
        listings.remove(l);
        bags.give(roleId, l.item());
        return List.of(bags.added(roleId, l.item()), new Reply(0x0e11, Body.reply(0).toByteArray()));
    }
}
