package stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the part of the game's server that keeps the NPCs, their shops and the roles' money,
 * which is not part of this project: one merchant stands on the map three tiles left of the roles'
 * place of start (the NPC list of the map entry's object block, its function flags saying "shop"), its goods
 * list is asked at its tile (0x0500, answered by 0x0501) and a purchase (0x0502: tile, item id,
 * amount) takes the price from the role's in-game money and puts the item into the role's bag
 * (ItemService; 0x0503 with the item, or kind 4 when the money is short). Each role's purse (money,
 * 元宝 and 金券) is kept in memory, and every payment of the stand-in goes through it; a new role
 * starts with {@value #START_MONEY} money, {@value #START_INGOTS} 元宝 and {@value #START_COUPONS} 金券.
 * Real-money recharge and SMS are not served.
 * The merchant's figure and title image (resource types 4 and 11, both "1.png") are plain blocks.
 * A reply starts with its kind byte.
 */
final class NpcService {
    /** The merchant's tile, out of reach left of the start tile (15, 20). */
    private static final int NPC_X = 12, NPC_Y = 20;
    /** The quest marks' mode of an NPC that talks and has no quest mark (3 would leave out the talk entry). */
    static final byte TALK = 4;

    /** An NPC on the map: its tile, its function flags (MenuScreen's bits), name and title, and its mode. */
    record Npc(int x, int y, int flags, String name, String title, byte mode) {}

    /**
     * The NPCs around the start tile (the monster stands three tiles right of it), their id their place here plus one. Their flags together
     * cover every function of MenuScreen, each menu within its 9 entries (the talk entry counted).
     */
    static final Npc[] NPCS = {
        new Npc(NPC_X, NPC_Y, 1 | 32768, "杂货商", "商人", (byte) 3),
        new Npc(15, 17, 128 | 33554432 | 67108864 | 1048576 | 4194304 | 512, "任务使者", "任务", TALK),
        new Npc(12, 17, 2 | 4096, "铁匠", "工匠", TALK),
        new Npc(18, 17, 256 | 1024 | 524288 | 16777216 | 536870912, "商会掌柜", "商会", (byte) 3),
        new Npc(21, 17, 4 | 2097152, "钱庄老板", "仓库", TALK),
        new Npc(12, 23, 64 | 16 | 0x80000000, "佣兵头领", "佣兵", TALK),
        new Npc(15, 23, 8 | 8388608 | 65536, "帮会总管", "帮会", TALK),
        new Npc(18, 23, 8192 | 131072 | 262144, "竞技场主", "竞技", TALK),
        new Npc(21, 23, 268435456 | 134217728 | 1073741824, "活动使者", "活动", TALK),
        new Npc(9, 23, 2048, "悬赏使者", "悬赏", TALK),
        new Npc(24, 23, 1048576, "死亡之塔守卫", "死亡之塔", TALK),
    };
    /** The death tower's keeper, whose enrolment (BattleService) enters the tower. */
    static final int TOWER_KEEPER = 10;
    /** What a new role starts with: money, ingots (元宝) and coupons (金券). */
    private static final int START_MONEY = 1000, START_INGOTS = 100, START_COUPONS = 100;
    /** Resource types of the merchant's figure and title image, and the size of each block. */
    private static final byte FIGURE = 4, TITLE = 11;
    private static final int[][] SIZES = {{24, 40}, {36, 12}};
    static final ItemService.Item[] GOODS = {
        new ItemService.Item((short) 11, "铁剑", 0x20, 1, 100, 110, 2, 9, 300),
        new ItemService.Item((short) 12, "皮甲", 0x20, 1, 200, 0, 4, 6, 500),
        new ItemService.Item((short) 13, "精钢剑", 0x20, 1, 100, 110, 2, 20, 5000),
        // what the smith's work (CraftService) takes: its blueprints, a gem and materials
        CraftService.RUNE_PLAN, CraftService.ENCHANT_PLAN, CraftService.RUNE, CraftService.IRON, CraftService.LUCK,
        CraftService.STONE,
        // what the bag's remaining options take (ItemService's): a box, an amulet, a summon
        ItemService.BOX_ITEM, ItemService.AMULET_ITEM, ItemService.SUMMON_ITEM,
    };

    private final ItemService items;
    /** A role's money, ingots (元宝) and coupons (金券). */
    static final class Purse {
        int money = START_MONEY, ingots = START_INGOTS, coupons = START_COUPONS;
    }

    /** Per role id: its purse. */
    private final Map<Integer, Purse> purses = new HashMap<>();

    NpcService(ItemService items) {
        this.items = items;
    }

    synchronized Purse purse(int roleId) {
        return purses.computeIfAbsent(roleId, id -> new Purse());
    }

    synchronized int money(int roleId) {
        return purse(roleId).money;
    }

    /**
     * Takes the sums from the role's purse (a negative sum gives); false, and nothing taken, when
     * the purse does not cover one of them.
     */
    synchronized boolean pay(int roleId, int money, int ingots, int coupons) {
        Purse p = purse(roleId);
        if (money > p.money || ingots > p.ingots || coupons > p.coupons) {
            return false;
        }
        p.money -= money;
        p.ingots -= ingots;
        p.coupons -= coupons;
        return true;
    }

    /**
     * The NPC list of the object block: a count byte, then each NPC as NpcSprite.parse reads it
     * (tile, id, name, title, portrait and two bytes, functions, greeting and no other lines, no
     * healing, figure numbers, no animation, shadow frame).
     */
    byte[] place() {
        Body out = new Body().b(NPCS.length);
        for (int i = 0; i < NPCS.length; i++) {
            Npc n = NPCS[i];
            out.sh(n.x()).sh(n.y()).i(i + 1).s(n.name()).s(n.title()).b(0).b(0).b(0).i(n.flags());
            out.s("有什么需要吗？").b(0).b(0).b(0).b(0).b(0).sh(1).sh(1).sh(0).b(0);
        }
        return out.toByteArray();
    }

    /** The NPC standing on the tile, or null. */
    static Npc at(short x, short y) {
        for (Npc n : NPCS) {
            if (n.x() == x && n.y() == y) {
                return n;
            }
        }
        return null;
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
                if (!pay(roleId, g.price() * amount, 0, 0)) {
                    return new byte[] {4};
                }
                return items.buy(roleId, new ItemService.Item(g.id(), g.name(), g.flags(), amount, g.category(),
                        g.weaponType(), g.slot(), g.power(), g.price()));
            }
        }
        return new byte[] {1};
    }
}
