package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
 * (ItemService) and to the client's bag ahead of the claim's reply (0x0503, as a purchase's). The guild steward's rewards (0x0534 list, 0x0536 details, 0x0538 claim), the
 * events envoy's two prize lists (0x1638 list, 0x1640 claim; 0x1642 list, 0x1644 claim) and its
 * gifts (0x0564 list, 0x0566 claim) list what the role has not claimed yet; an exchange code
 * (0x0548) is looked up in the code table, without regard to case, and gives its prize once.
 * Which prizes each role has claimed is kept in memory.
 * The arena: at the arena master's tile a role signs up for the arena (0x1606, answered by 0x1607)
 * or the camp battle (0x1612 → 0x1613) and leaves them (0x1608 → 0x1609, 0x1614 → 0x1615), sees its
 * record (0x1600 → 0x1601) and claims the prize of a win not yet rewarded (0x1602 → 0x1603); the
 * arena's rankings (0x0244, the kind the ranking: 0 wins, 1 points; → 0x0245) and the ring's
 * (0x1650 → 0x1651) list the roles signed up, with their wins and points. This stand-in has no
 * fights between roles, so every record stays at no wins and no points. The roles signed up and
 * their records are kept in memory.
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

    private static final Item POTIONS = new Item((short) 3, "治疗药剂", 0x8 | ItemService.QUICK, 5, 10, 11, 0, 0);
    /** The guild steward's rewards (GuildCreateScreen 6). */
    static final Prize[] REWARDS = {
        new Prize(1, "成长礼包", "成长礼包：铁剑一把。", new Item((short) 11, "铁剑", 0, 1, 100, 110, 2, 9)),
        new Prize(2, "新手礼包", "新手礼包：治疗药剂×5。", POTIONS),
    };
    /** The events envoy's prizes of the events (GuildCreateScreen 12) and of the arena (13). */
    static final Prize[] EVENT_PRIZES = {
        new Prize(11, "竞技擂台奖励", "竞技擂台奖励：皮甲一件。", new Item((short) 12, "皮甲", 0, 1, 200, 0, 4, 6)),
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
                new Item((short) 13, "精钢剑", 0, 1, 100, 110, 2, 20)));

    private final ItemService items;
    private final GuildService.Pusher pusher;
    /** Per role id: the ids of the prizes it has claimed. */
    private final Map<Integer, Set<Integer>> claimed = new HashMap<>();

    ArenaService(ItemService items, GuildService.Pusher pusher) {
        this.items = items;
        this.pusher = pusher;
    }

    /** Puts the prize's item into the role's bag and sends it to the client's (0x0503). */
    private void give(int roleId, Item item) throws IOException {
        items.give(roleId, item);
        pusher.push(roleId, 0x0503, items.added(roleId, item).reply());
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
    private synchronized Prize claim(int roleId, Prize[] table, int id) throws IOException {
        Prize p = prize(table, id);
        if (p == null || !claimed(roleId).add(p.id())) {
            return null;
        }
        give(roleId, p.item());
        return p;
    }

    /**
     * The guild steward's reward claimed at its tile (0x0539): the item's name and colour (plain),
     * or kind 1 and why not.
     */
    byte[] claimReward(int roleId, short x, short y, int id) throws IOException {
        Prize p = at(x, y, bit(REWARDS)) ? claim(roleId, REWARDS, id) : null;
        return (p == null ? Body.reply(1).s(NONE) : Body.reply(0).s(p.item().name()).b(0)).toByteArray();
    }

    /** A prize of the events envoy claimed (0x1645): kind 1 and a text either way. */
    byte[] claimPrize(int roleId, Prize[] table, int id) throws IOException {
        Prize p = claim(roleId, table, id);
        return Body.reply(1).s(p == null ? NONE : "领取成功，获得" + p.item().name() + "。").toByteArray();
    }

    /** A prize of the events envoy claimed at its tile (0x1641, 0x0567). */
    byte[] claimPrize(int roleId, short x, short y, Prize[] table, int id) throws IOException {
        return at(x, y, bit(table)) ? claimPrize(roleId, table, id) : Body.reply(1).s(NOT_HERE).toByteArray();
    }

    /** An exchange code given at the guild steward's tile (0x0549): the text of its outcome. */
    synchronized byte[] exchange(int roleId, short x, short y, String code) throws IOException {
        Prize p = at(x, y, bit(REWARDS)) ? CODES.get(code.toUpperCase(Locale.ROOT)) : null;
        String text = p == null ? "兑换码无效。" : claim(roleId, new Prize[] {p}, p.id()) == null ? "这个兑换码已经用过了。"
                : "兑换成功，获得" + p.item().name() + "。";
        return Body.reply(0).s(text).toByteArray();
    }

    /** A role's arena record: signed up (arena, camp battle), wins, points, wins rewarded. */
    private static final class Record {
        String name;
        boolean arena, camp;
        int wins, points, rewarded;
    }

    private static final int ARENA = 8192, CAMP = 262144, RECORDS = 131072;
    /** Per role id: its arena record, once it has signed up. */
    private final Map<Integer, Record> records = new HashMap<>();

    private Record record(int roleId, String name) {
        Record r = records.computeIfAbsent(roleId, id -> new Record());
        r.name = name;
        return r;
    }

    /** Signs the role up for the arena (bit 8192) or the camp battle (bit 262144), or lets it leave. */
    synchronized byte[] signUp(int roleId, String name, short x, short y, int bit, boolean join) {
        if (!at(x, y, bit)) {
            return Body.reply(1).s("这里不能报名。").toByteArray();
        }
        Record r = record(roleId, name);
        boolean in = bit == ARENA ? r.arena : r.camp;
        String what = bit == ARENA ? "竞技场" : "阵营战";
        String text = join == in ? (join ? "你已经报名了" : "你还没有报名") + what + "。"
                : (join ? "你已报名" + what + "，请等待对手。" : "你已退出" + what + "。");
        if (bit == ARENA) {
            r.arena = join;
        } else {
            r.camp = join;
        }
        return Body.reply(0).s(text).toByteArray();
    }

    /** The role's arena record (0x1601). */
    synchronized byte[] arenaRecord(int roleId, String name, short x, short y) {
        Record r = at(x, y, RECORDS) ? record(roleId, name) : null;
        return Body.reply(0).s(r == null ? "这里不能查看战绩。"
                : "竞技场战绩/m胜利: " + r.wins + "场/m竞技积分: " + r.points + (r.arena ? "/m已报名竞技场" : "")).toByteArray();
    }

    /** The prize of a win not rewarded yet (0x1603): kind 1 and why not, as no role wins here. */
    synchronized byte[] winPrize(int roleId, String name, short x, short y) throws IOException {
        Record r = at(x, y, RECORDS) ? record(roleId, name) : null;
        if (r == null || r.wins <= r.rewarded) {
            return Body.reply(1).s(r == null ? NOT_HERE : "你还没有赢得胜利。").toByteArray();
        }
        r.rewarded++;
        give(roleId, POTIONS);
        return Body.reply(0).s(POTIONS.name()).b(0).toByteArray();
    }

    /** The roles signed up for the arena, ranked on wins (kind 0) or points (else), ties by name. */
    private List<Map.Entry<Integer, Record>> ranked(int kind) {
        List<Map.Entry<Integer, Record>> list = new ArrayList<>();
        records.entrySet().stream().filter(e -> e.getValue().arena).forEach(list::add);
        list.sort(Comparator.comparingInt((Map.Entry<Integer, Record> e) -> -(kind == 0 ? e.getValue().wins : e.getValue().points))
                .thenComparing(e -> e.getValue().name));
        return list;
    }

    /**
     * A page of an arena ranking (0x0245): the role's place (0 when not ranked) and value, the
     * total, then each row's id, name, plain colour, no icon and value. Every tab ranks the same.
     */
    synchronized byte[] arenaRanking(int roleId, byte kind, byte tab, short offset, byte rows) {
        List<Map.Entry<Integer, Record>> list = ranked(kind);
        int place = 0, mine = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey() == roleId) {
                place = i + 1;
                mine = kind == 0 ? list.get(i).getValue().wins : list.get(i).getValue().points;
            }
        }
        int from = Math.max(0, Math.min(list.size(), offset)), to = Math.min(list.size(), from + Math.max(0, rows));
        Body out = Body.reply(0).sh(place).i(mine).sh(list.size()).b(to - from);
        for (Map.Entry<Integer, Record> e : list.subList(from, to)) {
            Record r = e.getValue();
            out.i(e.getKey()).s(r.name).b(0).b(0).i(kind == 0 ? r.wins : r.points);
        }
        return out.toByteArray();
    }

    /**
     * The ring's page (0x1651): the total, the champion (the first on wins, or none), then each
     * role's name, plain colour, wins and points.
     */
    synchronized byte[] ring(short x, short y, short offset, byte rows) {
        List<Map.Entry<Integer, Record>> list = at(x, y, 268435456) ? ranked(0) : List.of();
        int from = Math.max(0, Math.min(list.size(), offset)), to = Math.min(list.size(), from + Math.max(0, rows));
        Body out = Body.reply(0).sh(list.size()).s(list.isEmpty() ? "无" : list.get(0).getValue().name).b(to - from);
        for (Map.Entry<Integer, Record> e : list.subList(from, to)) {
            out.s(e.getValue().name).b(0).sh(e.getValue().wins).sh(e.getValue().points);
        }
        return out.toByteArray();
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
