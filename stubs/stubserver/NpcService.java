package stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the part of the game's server that keeps the NPCs, their shops and the roles' money,
 * which is not part of this project: one merchant stands on the map three tiles left of the roles'
 * place of start (the NPC list of the map entry's object block, its function flags saying "shop"), its goods
 * list is asked at its tile (0x0500, answered by 0x0501) and a purchase (0x0502: tile, item id,
 * amount) takes the price from the role's in-game money and puts the item into the role's bag
 * (ItemService; 0x0503 with the item, or kind 4 when the money is short). Each role's money is kept
 * in memory; a new role starts with {@value #START_MONEY}. Real-money recharge and SMS are not served.
 * The merchant's figure and title image (resource types 4 and 11, both "1.png") are plain blocks.
 * A reply starts with its kind byte.
 */
final class NpcService {
    /** The merchant's tile, out of reach left of the start tile (15, 20), its id, and its functions: 1, the shop. */
    private static final int NPC_X = 12, NPC_Y = 20, NPC_ID = 1, SHOP = 1;
    private static final int START_MONEY = 1000;
    /** Resource types of the merchant's figure and title image, and the size of each block. */
    private static final byte FIGURE = 4, TITLE = 11;
    private static final int[][] SIZES = {{24, 40}, {36, 12}};
    private static final ItemService.Item[] GOODS = {
        new ItemService.Item((short) 11, "铁剑", 0, 1, 100, 110, 2, 9, 300),
        new ItemService.Item((short) 12, "皮甲", 0, 1, 200, 0, 4, 6, 500),
        new ItemService.Item((short) 13, "精钢剑", 0, 1, 100, 110, 2, 20, 5000),
    };

    private final ItemService items;
    /** Per role id: its money. */
    private final Map<Integer, Integer> money = new HashMap<>();

    NpcService(ItemService items) {
        this.items = items;
    }

    synchronized int money(int roleId) {
        return money.computeIfAbsent(roleId, id -> START_MONEY);
    }

    /**
     * The NPC list of the object block: a count byte, then the merchant as NpcSprite.parse reads it
     * (tile, id, name, title, portrait and two bytes, functions, greeting and no other lines, no
     * healing, figure numbers, no animation, shadow frame).
     */
    byte[] place() {
        Body out = new Body().b(1).sh(NPC_X).sh(NPC_Y).i(NPC_ID).s("杂货商").s("商人").b(0).b(0).b(0).i(SHOP);
        out.s("要买点什么吗？").b(0).b(0).b(0).b(0).b(0);
        return out.sh(1).sh(1).sh(0).b(0).toByteArray();
    }

    /** A file of the merchant asked from the resource server, else the given one. */
    byte[] file(byte type, String name, byte[] other) {
        if ((type != FIGURE && type != TITLE) || !name.equals("1.png")) {
            return other;
        }
        int[] size = SIZES[type == FIGURE ? 0 : 1];
        return FightService.block(size[0], size[1], type == FIGURE ? 0x4a6fa5 : 0x303030);
    }

    /** The shop's goods asked at the tile; kind 1 when no NPC stands there. */
    byte[] goods(short x, short y) {
        return x == NPC_X && y == NPC_Y ? ItemService.goods(GOODS) : new byte[] {1};
    }

    /**
     * The role buys amount of the goods at the merchant's tile: with the money for it the price is
     * taken and the item goes into the bag; else kind 4 (too little money), or 1 (no NPC or no such goods).
     */
    synchronized byte[] buy(int roleId, short x, short y, short id, byte amount) {
        for (ItemService.Item g : GOODS) {
            if (x == NPC_X && y == NPC_Y && g.id() == id && amount > 0) {
                int price = g.price() * amount, left = money(roleId);
                if (price > left) {
                    return new byte[] {4};
                }
                money.put(roleId, left - price);
                return items.buy(roleId, new ItemService.Item(g.id(), g.name(), g.flags(), amount, g.category(),
                        g.weaponType(), g.slot(), g.power(), g.price()));
            }
        }
        return new byte[] {1};
    }
}
