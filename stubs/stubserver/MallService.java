package stubserver;

import java.util.List;

/**
 * Stand-in for the part of the game's server that runs the mall of the main menu's promotions,
 * which is not part of this project (group 0x0c): the promotion's name and title (0x0C00 →
 * 0x0C01), its text (0x0C02 → 0x0C03), the goods (0x0C04 → 0x0C05: one page, type 107 that shows
 * the title, level 1; each goods' id, the item, its price in 元宝 and in 金券, the same before any
 * discount, no points, a text) and a purchase (0x0C06: page level, goods id, count, pay 3 with
 * 元宝 or 1 with 金券 → 0x0503 with the item for the client's bag, then 0x0C07 with a text; only
 * the text when the purse, NpcService's, does not cover it). The items go into ItemService's bag.
 */
final class MallService {
    /** A good of the mall: the item, its price in 元宝 and in 金券 (0: not sold for it). */
    private record Goods(ItemService.Item item, int ingots, int coupons) {}

    private static final Goods[] GOODS = {
        new Goods(new ItemService.Item((short) 51, "经验卷轴", 0x20 | ItemService.USABLE, 1, 10, 0, 0, 100), 10, 20),
        new Goods(new ItemService.Item((short) 52, "幸运符", 0x20, 1, 10, 0, 0, 0), 0, 5),
    };
    private static final byte PAGE_TYPE = 107, PAGE_LEVEL = 1;
    private static final byte INGOTS = 3, COUPONS = 1;

    private final ItemService bags;
    private final NpcService npcs;

    MallService(ItemService bags, NpcService npcs) {
        this.bags = bags;
        this.npcs = npcs;
    }

    static byte[] names() {
        return Body.reply(0).s("商城促销").s("元宝、金券均可购买").toByteArray();
    }

    static byte[] text() {
        return Body.reply(0).s("商城的物品可用元宝或金券购买，购买的物品放入背包。").toByteArray();
    }

    static byte[] goods() {
        Body out = Body.reply(0).b(1).b(PAGE_TYPE).b(PAGE_LEVEL).sh(GOODS.length);
        for (Goods g : GOODS) {
            ItemService.item(out.sh(g.item().id()), g.item()).sh(g.ingots()).sh(g.coupons()).sh(g.ingots()).sh(g.coupons());
            out.i(0).s(g.item().name());
        }
        return out.toByteArray();
    }

    /** Buys count of the goods with 元宝 or 金券: the items for the bag and a text, or a text saying why not. */
    synchronized List<Reply> buy(int roleId, byte level, short id, byte count, byte pay) {
        Goods g = null;
        for (Goods x : GOODS) {
            g = x.item().id() == id && level == PAGE_LEVEL && count > 0 ? x : g;
        }
        int price = g == null ? 0 : pay == INGOTS ? g.ingots() : pay == COUPONS ? g.coupons() : 0;
        String refused = price <= 0 ? "没有这件商品。"
                : !npcs.pay(roleId, 0, pay == INGOTS ? price * count : 0, pay == COUPONS ? price * count : 0)
                        ? (pay == INGOTS ? "你的元宝不足。" : "你的金券不足。") : null;
        if (refused != null) {
            return List.of(new Reply(0x0c07, Body.reply(0).s(refused).toByteArray()));
        }
        ItemService.Item bought = g.item().count(count);
        bags.give(roleId, bought);
        return List.of(new Reply(0x0503, ItemService.item(Body.reply(0), bought).toByteArray()),
                new Reply(0x0c07, Body.reply(0).s("购买成功，物品已放入背包。").toByteArray()));
    }
}
