package stubserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.ItemService.Item;

/**
 * Stand-in for the part of the game's server that runs the events, which is not part of this
 * project: the event screen asks for the event running now (0x1700, answered by 0x1701: its id
 * and name, or id -1 when none runs), the details of an event by its id (0x1702, answered by
 * 0x1703: the text), the two lists of events (0x1704, answered by 0x1705: each entry's id, name
 * and time) and the rules of an entry of a list (0x1706: list and id, answered by 0x1707: the
 * text). The events are a fixed table; the first of the first list is the one running.
 * The rewards: each role may claim each prize of a fixed table once, the item going into its bag
 * (ItemService). The guild steward's rewards (0x0534 list, 0x0536 details, 0x0538 claim), the
 * events envoy's two prize lists (0x1638 list, 0x1640 claim; 0x1642 list, 0x1644 claim) and its
 * gifts (0x0564 list, 0x0566 claim) list what the role has not claimed yet; an exchange code
 * (0x0548) is looked up in the code table, without regard to case, and gives its prize once.
 * Which prizes each role has claimed is kept in memory.
 * A reply starts with its kind byte.
 */
final class ArenaService {
    /** An event: its id, name, when it runs and its rules. */
    record Event(short id, String name, String time, String rules) {}

    /** The daily events (list 0) and the weekly ones (list 1). */
    static final Event[][] EVENTS = {
        {
            new Event((short) 201, "竞技擂台", "每日 全天", "与其他玩家在竞技场比武，胜者得竞技积分。"),
            new Event((short) 202, "悬赏追捕", "每日 12:00-14:00", "在悬赏使者处接下悬赏，击败目标领取赏金。"),
        },
        {
            new Event((short) 301, "阵营大战", "每周六 20:00-21:00", "两大阵营对战，按击杀数排名发放奖励。"),
        },
    };

    /** A prize: its id, name, description and the item it gives. */
    record Prize(int id, String name, String text, Item item) {}

    private static final Item POTIONS = new Item((short) 3, "治疗药剂", 0x8, 5, 10, 11, 0, 0);
    /** The guild steward's rewards (GuildCreateScreen 6). */
    static final Prize[] REWARDS = {
        new Prize(1, "成长礼包", "成长礼包：铁剑一把。", new Item((short) 21, "铁剑", 0, 1, 100, 110, 2, 9)),
        new Prize(2, "新手礼包", "新手礼包：治疗药剂×5。", POTIONS),
    };
    /** The events envoy's prizes of the events (GuildCreateScreen 12) and of the arena (13). */
    static final Prize[] EVENT_PRIZES = {
        new Prize(11, "竞技擂台奖励", "竞技擂台奖励：皮甲一件。", new Item((short) 22, "皮甲", 0, 1, 200, 0, 4, 6)),
    };
    static final Prize[] ARENA_PRIZES = {
        new Prize(12, "阵营大战奖励", "阵营大战奖励：治疗药剂×5。", POTIONS),
    };
    /** The events envoy's gifts (GuildCreateScreen 14); their ids are bytes. */
    static final Prize[] GIFTS = {
        new Prize(31, "在线礼物", "在线礼物：治疗药剂×5。", POTIONS),
    };
    /** The exchange codes (15 characters, upper case here) and their prizes. */
    static final Map<String, Prize> CODES = Map.of(
        "ABCDE12345FGHIJ", new Prize(41, "兑换礼包", "兑换礼包：精钢剑一把。",
                new Item((short) 23, "精钢剑", 0, 1, 100, 110, 2, 20)));

    private final ItemService items;
    /** Per role id: the ids of the prizes it has claimed. */
    private final Map<Integer, Set<Integer>> claimed = new HashMap<>();

    ArenaService(ItemService items) {
        this.items = items;
    }

    private Set<Integer> claimed(int roleId) {
        return claimed.computeIfAbsent(roleId, id -> new HashSet<>());
    }

    private static Prize prize(Prize[] table, int id) {
        for (Prize p : table) {
            if (p.id() == id) {
                return p;
            }
        }
        return null;
    }

    /** The function bit of the NPC that gives the prizes of the table (MenuScreen's bits). */
    private static int bit(Prize[] table) {
        return table == REWARDS ? 65536 : table == GIFTS ? 1073741824 : 134217728;
    }

    /** Whether an NPC with the function bit stands at the tile the request was made at. */
    private static boolean at(short x, short y, int bit) {
        for (NpcService.Npc n : NpcService.NPCS) {
            if (n.x() == x && n.y() == y && (n.flags() & bit) != 0) {
                return true;
            }
        }
        return false;
    }

    private static final String NOT_HERE = "这里不发放奖励。", NONE = "这个奖励不能领取。";

    /**
     * The prizes of the table the role has not claimed, asked at the tile of the NPC that gives
     * them: kind 0, a count, then each one's id (a byte for the gifts, else an int) and name;
     * kind 1 and a text when there is none.
     */
    synchronized byte[] prizes(int roleId, short x, short y, Prize[] table) {
        Body list = new Body();
        int n = 0;
        for (Prize p : at(x, y, bit(table)) ? table : new Prize[0]) {
            if (!claimed(roleId).contains(p.id())) {
                (table == GIFTS ? list.b(p.id()) : list.i(p.id())).s(p.name());
                n++;
            }
        }
        if (n == 0) {
            return Body.reply(1).s(at(x, y, bit(table)) ? "没有可领取的奖励。" : NOT_HERE).toByteArray();
        }
        Body out = Body.reply(0).b(n);
        out.writeBytes(list.toByteArray());
        return out.toByteArray();
    }

    /** A reward's description (0x0537). */
    byte[] rewardText(int id) {
        Prize p = prize(REWARDS, id);
        return Body.reply(p == null ? 1 : 0).s(p == null ? "没有这个奖励。" : p.text()).toByteArray();
    }

    /**
     * Claims the prize of the table for the role: its item goes into the bag and the prize is
     * claimed; else null (no such prize, or claimed already).
     */
    private synchronized Prize claim(int roleId, Prize[] table, int id) {
        Prize p = prize(table, id);
        if (p == null || !claimed(roleId).add(p.id())) {
            return null;
        }
        items.give(roleId, p.item());
        return p;
    }

    /**
     * The guild steward's reward claimed at its tile (0x0539): the item's name and colour (plain),
     * or kind 1 and why not.
     */
    byte[] claimReward(int roleId, short x, short y, int id) {
        Prize p = at(x, y, bit(REWARDS)) ? claim(roleId, REWARDS, id) : null;
        return (p == null ? Body.reply(1).s(NONE) : Body.reply(0).s(p.item().name()).b(0)).toByteArray();
    }

    /** A prize of the events envoy claimed (0x1645): kind 1 and a text either way. */
    byte[] claimPrize(int roleId, Prize[] table, int id) {
        Prize p = claim(roleId, table, id);
        return Body.reply(1).s(p == null ? NONE : "领取成功，获得" + p.item().name() + "。").toByteArray();
    }

    /** A prize of the events envoy claimed at its tile (0x1641, 0x0567). */
    byte[] claimPrize(int roleId, short x, short y, Prize[] table, int id) {
        return at(x, y, bit(table)) ? claimPrize(roleId, table, id) : Body.reply(1).s(NOT_HERE).toByteArray();
    }

    /** An exchange code given at the guild steward's tile (0x0549): the text of its outcome. */
    synchronized byte[] exchange(int roleId, short x, short y, String code) {
        Prize p = at(x, y, bit(REWARDS)) ? CODES.get(code.toUpperCase(Locale.ROOT)) : null;
        String text = p == null ? "兑换码无效。" : claim(roleId, new Prize[] {p}, p.id()) == null ? "这个兑换码已经用过了。"
                : "兑换成功，获得" + p.item().name() + "。";
        return Body.reply(0).s(text).toByteArray();
    }

    private static Event event(int list, short id) {
        for (Event e : EVENTS[list]) {
            if (e.id() == id) {
                return e;
            }
        }
        return null;
    }

    /** The event running now: the first of the daily list. */
    byte[] currentEvent() {
        Event now = EVENTS[0][0];
        return Body.reply(0).sh(now.id()).s(now.name()).toByteArray();
    }

    /** The details of the event with this id (the running one's level): name, time and rules. */
    byte[] eventDetails(short id) {
        Event e = event(0, id) != null ? event(0, id) : event(1, id);
        String text = e == null ? "没有这个活动。" : e.name() + "/m时间: " + e.time() + "/m" + e.rules();
        return Body.reply(e == null ? 1 : 0).s(text).toByteArray();
    }

    /** Both lists: per list a count, then each event's id, name and time. */
    byte[] eventLists() {
        Body out = Body.reply(0);
        for (Event[] list : EVENTS) {
            out.b(list.length);
            for (Event e : list) {
                out.sh(e.id()).s(e.name()).s(e.time());
            }
        }
        return out.toByteArray();
    }

    /** The rules of the event with this id in the list asked. */
    byte[] eventRules(byte list, short id) {
        Event e = list == 0 || list == 1 ? event(list, id) : null;
        return Body.reply(e == null ? 1 : 0).s(e == null ? "没有这个活动。" : e.rules()).toByteArray();
    }
}
