package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the part of the game's server that keeps the warehouse keeper's depots, which is
 * not part of this project: each role has a personal depot (kind 0) and a public one (kind 1), and
 * each guild of GuildService one depot (kind 2) its members share, with its log of who stored or
 * took what (0x1362, the log's filter: 0 all, 1 the takings, 2 the storings → 0x1363: the lines,
 * newest first, each role's name a link to it; kind 1 for a role in no guild); each depot with its
 * money and up to {@value #CAPACITY} items, kept in memory while it runs. The
 * listing (0x0514: depot, tile → 0x0515: money, capacity, the items; the sort 0x0566 with the
 * depot plus one as its kind gives it sorted, by the items' ids), storing and taking items (0x0518 → 0x0519 and
 * 0x0516 → 0x0517, the depot in the kind: each asked id with 0 done, 1 not there, 2 depot full,
 * 3 too few; a taken item follows its flag) and money (0x0526 → 0x0527 with a text, 0x0524 →
 * 0x0525 with the amount, or kind 1 and a text). Items move between the depot and ItemService's
 * bag, money between the depot and NpcService's purse. A reply starts with its kind byte.
 */
final class WarehouseService {
    /** The NPC function of a warehouse (MenuScreen's bit). */
    private static final int WAREHOUSE = 4;
    private static final short CAPACITY = 42;

    private static final class Depot {
        int money;
        final List<ItemService.Item> items = new ArrayList<>();
        /** A guild depot's log, newest first: each line and whether it tells of a storing. */
        final List<Map.Entry<String, Boolean>> log = new ArrayList<>();
    }

    private final ItemService bags;
    private final NpcService npcs;
    /** The role's guild (0 for none) and the role's name. */
    private final GuildService guilds;
    /** Per role id: its personal and its public depot. */
    private final Map<Integer, Depot[]> depots = new HashMap<>();
    /** Per guild id: its depot. */
    private final Map<Integer, Depot> guildDepots = new HashMap<>();

    WarehouseService(ItemService bags, NpcService npcs, GuildService guilds) {
        this.bags = bags;
        this.npcs = npcs;
        this.guilds = guilds;
    }

    /** The role's depot of the kind; for kind 2 its guild's, null when it is in no guild (or another kind). */
    private Depot depot(int roleId, int kind) {
        Depot[] of = depots.computeIfAbsent(roleId, id -> new Depot[] {new Depot(), new Depot()});
        int guild = kind == 2 ? guilds.guildId(roleId) : 0;
        return kind == 0 || kind == 1 ? of[kind] : guild != 0 ? guildDepots.computeIfAbsent(guild, id -> new Depot()) : null;
    }

    /** Into the guild depot's log (kind 2): the role's name as a link, then what it did. */
    private void log(int roleId, int kind, boolean stored, String what) {
        if (kind == 2) {
            String who = "<ID=" + (0x63000000 | 0xffff00) + "|" + roleId + "|" + guilds.name(roleId) + ">";
            depot(roleId, kind).log.add(0, Map.entry(who + (stored ? "存入了" : "取出了") + what, stored));
        }
    }

    /** The guild depot's log lines of the filter (0 all, 1 the takings, 2 the storings), or kind 1 for a role in no guild. */
    synchronized byte[] log(int roleId, byte filter) {
        Depot d = depot(roleId, 2);
        if (d == null) {
            return Body.reply(1).toByteArray();
        }
        List<String> lines = d.log.stream().filter(l -> filter == 0 || l.getValue() == (filter == 2)).map(Map.Entry::getKey).toList();
        Body out = Body.reply(0).i(lines.size());
        lines.forEach(out::s);
        return out.toByteArray();
    }

    /** Kind 1 when no NPC stands on the tile, 2 when it keeps no warehouse, 3 for the guild's depot of a role in no guild, else 0. */
    private int refused(int roleId, int kind, short x, short y) {
        NpcService.Npc n = NpcService.at(x, y);
        return n == null ? 1 : (n.flags() & WAREHOUSE) == 0 ? 2 : depot(roleId, kind) == null ? 3 : 0;
    }

    /** The depot's money, capacity and items. */
    synchronized byte[] list(int roleId, byte kind, short x, short y) {
        if (refused(roleId, kind, x, y) != 0) {
            return new byte[] {(byte) refused(roleId, kind, x, y)};
        }
        return listing(depot(roleId, kind));
    }

    private static byte[] listing(Depot d) {
        Body out = Body.reply(0).i(d.money).sh(CAPACITY).sh(d.items.size());
        d.items.forEach(item -> ItemService.item(out, item));
        return out.toByteArray();
    }

    /**
     * The depot (its kind the sort's less one) sorted by the items' ids, and listed; nothing for
     * kind 0, the death tower's request of the same id.
     */
    synchronized List<Reply> sort(int roleId, byte kind) {
        Depot d = depot(roleId, kind - 1);
        if (kind <= 0 || d == null) {
            return List.of();
        }
        d.items.sort(Comparator.comparing(ItemService.Item::id));
        return List.of(new Reply(0x0515, listing(d)));
    }

    /** Stores the listed items of the bag: each id with its flag. */
    synchronized byte[] store(int roleId, byte kind, DataInputStream in) throws IOException {
        short x = in.readShort(), y = in.readShort();
        if (refused(roleId, kind, x, y) != 0) {
            return new byte[] {(byte) refused(roleId, kind, x, y)};
        }
        Depot d = depot(roleId, kind);
        short n = in.readShort();
        Body out = Body.reply(0).sh(n);
        for (int i = 0; i < n; i++) {
            short id = in.readShort();
            byte count = in.readByte();
            ItemService.Item item = d.items.size() >= CAPACITY ? null : bags.take(roleId, id, count);
            if (item != null) {
                d.items.add(item);
                log(roleId, kind, true, item.name() + "x" + count);
            }
            out.sh(id).b(item != null ? 0 : d.items.size() >= CAPACITY ? 2 : 1);
        }
        return out.toByteArray();
    }

    /** Takes the listed items out into the bag: each id with its flag, and the item taken. */
    synchronized byte[] take(int roleId, byte kind, DataInputStream in) throws IOException {
        short x = in.readShort(), y = in.readShort();
        if (refused(roleId, kind, x, y) != 0) {
            return new byte[] {(byte) refused(roleId, kind, x, y)};
        }
        Depot d = depot(roleId, kind);
        short n = in.readShort();
        Body out = Body.reply(0).sh(n);
        for (int i = 0; i < n; i++) {
            short id = in.readShort();
            byte count = in.readByte();
            ItemService.Item item = d.items.stream().filter(it -> it.id() == id).findFirst().orElse(null);
            if (item == null || item.count() < count || count <= 0) {
                out.sh(id).b(item == null ? 1 : 3);
                continue;
            }
            d.items.set(d.items.indexOf(item), item.count(item.count() - count));
            d.items.removeIf(it -> it.count() == 0);
            bags.give(roleId, item.count(count));
            log(roleId, kind, false, item.name() + "x" + count);
            ItemService.item(out.sh(id).b(0), item.count(count));
        }
        return out.toByteArray();
    }

    /** Puts the amount of the role's money into the depot: a text saying so, or why not. */
    synchronized byte[] storeMoney(int roleId, byte kind, short x, short y, int amount) {
        String refused = refused(roleId, kind, x, y) != 0 ? "这里不能存钱。"
                : amount <= 0 || !npcs.pay(roleId, amount, 0, 0) ? "你没有这么多钱。" : null;
        if (refused == null) {
            depot(roleId, kind).money += amount;
            log(roleId, kind, true, amount + "金钱");
        }
        return Body.reply(0).s(refused != null ? refused : "存入了" + amount + "。").toByteArray();
    }

    /** Takes the amount out of the depot into the role's money: the amount, or kind 1 and why not. */
    synchronized byte[] takeMoney(int roleId, byte kind, short x, short y, int amount) {
        Depot d = refused(roleId, kind, x, y) != 0 ? null : depot(roleId, kind);
        if (d == null || amount <= 0 || amount > d.money) {
            return Body.reply(1).s(d == null ? "这里不能取钱。" : "仓库里没有这么多钱。").toByteArray();
        }
        d.money -= amount;
        npcs.pay(roleId, -amount, 0, 0);
        log(roleId, kind, false, amount + "金钱");
        return Body.reply(0).i(amount).toByteArray();
    }
}
