package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the part of the game's server that keeps the roles' mercenaries, which is not part of
 * this project. The mercenary leader (an NPC with function bit {@value #LEADER}) offers one kind
 * of mercenary (0x0f00, answered by 0x0f01), hired for {@value #HIRE_COST} of the role's money
 * (NpcService's; 0x0f02, answered by 0x0f03, then the mercenary 0x0f05 and its six skills 0x0401
 * kind 1), revived for {@value #REVIVE_COST} when dead (0x0f14/0x0f15) and dismissed (0x0f10/0x0f11).
 * Per role it keeps the mercenary in service and the entrusted ones: the list (0x0f44/0x0f45),
 * entrusting the one in service (0x0f46/0x0f47) and recalling one (0x0f48/0x0f49, then 0x0f05 and
 * its skills). Of the mercenary it keeps its name (renamed once for 元宝 by 0x0f56/0x0f57), whether it follows
 * or rests (0x0f38/0x0f39), its battle mode (0x0f40, no answer), its skill points and the levels
 * of its skills, raised by a point each (0x0f50/0x0f51), its worn items (0x0f22/0x0f23 from the
 * bag, ItemService's; 0x0f24/0x0f25 back) and its two potion slots (0x0f26/0x0f27, 0x0f28/0x0f29). A role entering the world gets its
 * mercenary again, its worn items with it (0x0f07); another role sees it through the view (0x0206 page 4). Its figure is the monster's (FightService's files 101); its skills are
 * SkillService's active skills.
 * The mercenary's avatar shop lists the looks of a tab (0x0f58, answered by 0x0f59) and sells one
 * for the role's 元宝 (0x0f60: 0x0f61 with a text, then the mercenary's new figure 0x0f63); every
 * look has the one figure this stand-in serves.
 * A summon of the bag (ItemService's) shows its look (0x0f64, answered by 0x0f65) and, used,
 * puts it on the mercenary (0x0f63).
 * It keeps the roles' copy mode too (the world menu's copies, beside the mercenary menu): the
 * mode asked (0x5824, 0 normal, 1 hero) is the role's (0x5825), and the copies' reset (0x5822) is
 * answered done (0x5823), as no copy keeps progress here. A reply starts with its kind byte.
 */
final class MercenaryService {
    /** The NPC function bit of the mercenary leader. */
    private static final int LEADER = 64;
    /** The one kind offered: its id, type, tier, level, figure and what hiring and reviving cost. */
    private static final short KIND = 1;
    private static final int TYPE = 1, TIER = 1, LEVEL = 1, FIGURE = 101, HIRE_COST = 300, REVIVE_COST = 100;
    /** Its skills (places in SkillService's table: the active skills of both trees) and its first skill points. */
    private static final int[] SKILLS = {0, 1, 2, 10, 11, 12};
    private static final int START_POINTS = 3, NAME_LENGTH = 8, RENAME_INGOTS = 10;

    private static final class Merc {
        int id;
        String name = "佣兵";
        boolean dead, follows = true, renamed;
        byte battleMode;
        int points = START_POINTS;
        final int[] levels = new int[SKILLS.length];
        /** Its worn items by equipment slot, and its two potion slots. */
        final Map<Integer, ItemService.Item> worn = new HashMap<>();
        final ItemService.Item[] potions = new ItemService.Item[2];
    }

    /** A look of the avatar shop: its id, its tab, name and price in 元宝. */
    private record Look(short id, int tab, String name, int price) {}

    private static final Look[] LOOKS = {
        new Look((short) 1, 0, "草人", 10),
        new Look((short) 2, 1, "稻草勇士", 30),
    };

    private static final class Troop {
        Merc current;
        final List<Merc> entrusted = new ArrayList<>();
    }

    private final NpcService npcs;
    private final ItemService items;
    private final Map<Integer, Troop> troops = new HashMap<>();
    /** Per role id: its copy mode. */
    private final Map<Integer, Byte> copyModes = new HashMap<>();
    private int lastId = 500;

    MercenaryService(NpcService npcs, ItemService items) {
        this.npcs = npcs;
        this.items = items;
    }

    private Troop of(int roleId) {
        return troops.computeIfAbsent(roleId, id -> new Troop());
    }

    /** 0 at the leader's tile, 1 when no NPC stands there, 2 when the NPC there does not hire out. */
    private static int leaderAt(short x, short y) {
        NpcService.Npc n = NpcService.at(x, y);
        return n == null ? 1 : (n.flags() & LEADER) != 0 ? 0 : 2;
    }

    /** The mercenaries for hire at the tile: one row (id, type, flag, tier, label, text, level, cost). */
    byte[] offer(short x, short y) {
        int code = leaderAt(x, y);
        if (code != 0) {
            return new byte[] {(byte) code};
        }
        return Body.reply(0).b(1).sh(KIND).b(TYPE).b(0).b(TIER).s("佣兵").s("跟随你战斗的佣兵。").i(LEVEL).i(HIRE_COST)
                .toByteArray();
    }

    /**
     * Hires the kind at the leader's tile: with no mercenary in service and the money for it, the
     * new one (0x0f03 kind 0, 0x0f05, its skills); else 0x0f03 with 1-2 (the NPC), 3 (no such
     * kind), 5 (the money short) or 6 (one in service already).
     */
    synchronized List<Reply> hire(int roleId, short x, short y, short id, byte type) {
        Troop t = of(roleId);
        int code = leaderAt(x, y);
        code = code != 0 ? code : id != KIND || type != TYPE ? 3 : t.current != null ? 6
                : !npcs.pay(roleId, HIRE_COST, 0, 0) ? 5 : 0;
        List<Reply> out = new ArrayList<>();
        out.add(new Reply(0x0f03, new byte[] {(byte) code}));
        if (code == 0) {
            t.current = new Merc();
            t.current.id = ++lastId;
            out.addAll(enter(roleId));
        }
        return out;
    }

    /** The mercenary in service, its worn items and its skills (0x0f05, 0x0f07, 0x0401 kind 1); none without one. */
    synchronized List<Reply> enter(int roleId) {
        List<Reply> out = new ArrayList<>();
        Merc m = of(roleId).current;
        if (m != null) {
            out.add(new Reply(0x0f05, detail(m)));
            out.add(new Reply(0x0f07, worn(roleId, m, Body.reply(0)).toByteArray()));
            out.add(new Reply(0x0401, skills(m, Body.reply(1)).toByteArray()));
        }
        return out;
    }

    /** The mercenary's skills as ItemInfo reads each: the count, then their cells. */
    private static Body skills(Merc m, Body out) {
        out.b(SKILLS.length);
        for (int i = 0; i < SKILLS.length; i++) {
            SkillService.cell(out, SKILLS[i], m.levels[i], raisable(m, i));
        }
        return out;
    }

    /** The mercenary's worn items as the client's equipment block (ItemService's), with their wear. */
    private Body worn(int roleId, Merc m, Body out) {
        ItemService.Item[] slots = new ItemService.Item[ItemService.SLOTS];
        m.worn.forEach((slot, item) -> slots[slot] = item);
        return items.worn(roleId, slots, out);
    }

    /** Whether the role has a mercenary in service, for another role's view of it. */
    synchronized boolean hired(int roleId) {
        return of(roleId).current != null;
    }

    /**
     * The role's mercenary seen by another role (0x0207 page 4): as 0x0f05 writes it, its worn
     * equipment block, its name, its state (none here) and its skills; kind 1 and a text without one.
     */
    synchronized byte[] view(int roleId) {
        Merc m = of(roleId).current;
        if (m == null) {
            return Body.reply(1).s("没有佣兵。").toByteArray();
        }
        Body out = new Body();
        out.writeBytes(detail(m));
        return skills(m, worn(roleId, m, out).s(m.name).b(0)).toByteArray();
    }

    private static boolean raisable(Merc m, int i) {
        return m.points > 0 && m.levels[i] < SkillService.TOP_LEVEL;
    }

    /**
     * The mercenary as Hero.readDetailed reads it: its id and profile (level, experience, HP and
     * MP, attributes), its figure, alive or dead, following or resting, battle mode, skill points,
     * revive cost, no accessories or extras; then its stats table.
     */
    private static byte[] detail(Merc m) {
        Body b = Body.reply(0).i(m.id).s(m.name).b(1).b(1).b(1).b(0).b(0).b(0).b(0).b(0).b(0);
        b.i(LEVEL).i(0).i(100).i(80).sh(0).i(0).i(40).sh(0).i(0);
        b.sh(8).sh(8).sh(8).sh(8).sh(0).sh(0).sh(0).sh(0).sh(0);
        b.sh(FIGURE).sh(FIGURE).b(0).b(m.dead ? 1 : 0).b(m.follows ? 1 : 0).b(m.battleMode).b(0).b(m.points).b(0);
        b.i(REVIVE_COST).i(0).sh(0).b(0).b(0);
        return StubServer.statsTable(b, LEVEL).toByteArray();
    }

    /** Revives the dead mercenary at the leader's tile for the cost: 0 and the cost; 3 none, 4 alive, 5 money short. */
    synchronized byte[] revive(int roleId, short x, short y) {
        Merc m = of(roleId).current;
        int code = leaderAt(x, y);
        code = code != 0 ? code : m == null ? 3 : !m.dead ? 4 : !npcs.pay(roleId, REVIVE_COST, 0, 0) ? 5 : 0;
        if (code != 0) {
            return new byte[] {(byte) code};
        }
        m.dead = false;
        return Body.reply(0).i(REVIVE_COST).toByteArray();
    }

    /** Dismisses the living mercenary at the leader's tile: 0; 3 none, 4 dead. */
    synchronized byte[] dismiss(int roleId, short x, short y) {
        Troop t = of(roleId);
        int code = leaderAt(x, y);
        code = code != 0 ? code : t.current == null ? 3 : t.current.dead ? 4 : 0;
        if (code == 0) {
            t.current = null;
        }
        return new byte[] {(byte) code};
    }

    /** The entrusted mercenaries as the hire list's rows, each flagged with its place in the list. */
    synchronized byte[] entrusted(int roleId) {
        List<Merc> list = of(roleId).entrusted;
        Body out = Body.reply(0).b(list.size());
        for (int i = 0; i < list.size(); i++) {
            out.sh(KIND).b(TYPE).b(i).b(TIER).s(list.get(i).name).s("").i(LEVEL).i(0);
        }
        return out.toByteArray();
    }

    /** Entrusts the mercenary in service: kind 0 and a text, or 1 and why. */
    synchronized byte[] entrust(int roleId) {
        Troop t = of(roleId);
        if (t.current == null) {
            return Body.reply(1).s("你还没有佣兵。").toByteArray();
        }
        t.entrusted.add(t.current);
        t.current = null;
        return Body.reply(0).s("佣兵已托管。").toByteArray();
    }

    /** Recalls the entrusted mercenary at the place: kind 0, a text, the mercenary and its skills; or 1 and why. */
    synchronized List<Reply> recall(int roleId, int place) {
        Troop t = of(roleId);
        List<Reply> out = new ArrayList<>();
        if (t.current != null || place < 0 || place >= t.entrusted.size()) {
            out.add(new Reply(0x0f49, Body.reply(1).s(t.current != null ? "请先托管当前佣兵。" : "没有这个佣兵。").toByteArray()));
            return out;
        }
        t.current = t.entrusted.remove(place);
        out.add(new Reply(0x0f49, Body.reply(0).s("佣兵已召回。").toByteArray()));
        out.addAll(enter(roleId));
        return out;
    }

    /** The mercenary rests (0) or follows (1): kind 0, or 1 without a living mercenary. */
    synchronized byte[] follow(int roleId, byte follows) {
        Merc m = of(roleId).current;
        if (m == null || m.dead) {
            return new byte[] {1};
        }
        m.follows = follows == 1;
        return new byte[] {0};
    }

    /** The battle mode picked on the mercenary screen; no answer. */
    synchronized void battleMode(int roleId, byte mode) {
        Merc m = of(roleId).current;
        if (m != null) {
            m.battleMode = mode;
        }
    }

    /** Renames the mercenary once, for {@value #RENAME_INGOTS} 元宝: kind 0 and the name, or 1 and why. */
    synchronized byte[] rename(int roleId, String name) {
        Merc m = of(roleId).current;
        String refused = m == null ? "你还没有佣兵。" : m.renamed ? "名字只能修改一次。"
                : name.isEmpty() || name.length() > NAME_LENGTH ? "名字的长度不对。"
                : !npcs.pay(roleId, 0, RENAME_INGOTS, 0) ? "元宝不足。" : null;
        if (refused != null) {
            return Body.reply(1).s(refused).toByteArray();
        }
        m.renamed = true;
        m.name = name;
        return Body.reply(0).s(name).toByteArray();
    }

    /**
     * Puts the bag's item of the id on the mercenary in the slot (a weapon in slot 1 or 2): kind 0
     * and the slot, what it wore there going back to the bag, then for the client's bag (0x0503);
     * else 1 (no mercenary), 2 (no such item in the bag), 3 (not wearable) or 8 (not for that slot).
     */
    synchronized List<Reply> equip(int roleId, short id, byte slot) {
        Merc m = of(roleId).current;
        ItemService.Item item = m == null ? null : items.inBag(roleId, id);
        int code = m == null ? 1 : item == null ? 2 : item.slot() == 0 ? 3
                : item.slot() != slot && !(weapon(item.slot()) && weapon(slot)) ? 8 : 0;
        if (code != 0) {
            return List.of(new Reply(0x0f23, new byte[] {(byte) code}));
        }
        ItemService.Item old = m.worn.put((int) slot, items.take(roleId, id, item.count()));
        List<Reply> out = new ArrayList<>();
        out.add(new Reply(0x0f23, Body.reply(0).b(slot).toByteArray()));
        if (old != null) {
            items.give(roleId, old);
            out.add(items.added(roleId, old));
        }
        return out;
    }

    private static boolean weapon(int slot) {
        return slot == 1 || slot == 2;
    }

    /** Takes the mercenary's item of the slot back into the bag: kind 0, then the item for the client's bag (0x0503); else 1 or 2. */
    synchronized List<Reply> unequip(int roleId, byte slot) {
        Merc m = of(roleId).current;
        ItemService.Item item = m == null ? null : m.worn.remove((int) slot);
        List<Reply> out = new ArrayList<>();
        out.add(new Reply(0x0f25, new byte[] {(byte) (m == null ? 1 : item == null ? 2 : 0)}));
        if (item != null) {
            items.give(roleId, item);
            out.add(items.added(roleId, item));
        }
        return out;
    }

    /**
     * Puts count of the bag's potion of the id into the mercenary's potion slot (0 or 1): kind 0,
     * then the mercenary's bag (0x0f21); else 1 (no mercenary), 2 (no such item), 3 (not a
     * potion: a worn item), 4 (not that many) or 5 (no such slot).
     */
    synchronized List<Reply> putPotion(int roleId, short id, short place, byte count) {
        Merc m = of(roleId).current;
        ItemService.Item item = m == null ? null : items.find(roleId, id);
        int code = m == null ? 1 : item == null ? 2 : item.slot() != 0 ? 3 : count <= 0 || count > item.count() ? 4
                : place < 0 || place > 1 || m.potions[place] != null && m.potions[place].id() != id ? 5 : 0;
        List<Reply> out = new ArrayList<>();
        out.add(new Reply(0x0f27, new byte[] {(byte) code}));
        if (code == 0) {
            ItemService.Item put = items.take(roleId, id, count);
            int had = m.potions[place] == null ? 0 : m.potions[place].count();
            m.potions[place] = put.count(had + count);
            Body bag = Body.reply(0).b(0).b(1);
            out.add(new Reply(0x0f21, ItemService.item(bag, put).toByteArray()));
        }
        return out;
    }

    /** Takes the mercenary's potions of the slot back into the bag: kind 0, then the item for the client's bag (0x0503); else 1 or 2. */
    synchronized List<Reply> takePotion(int roleId, short place) {
        Merc m = of(roleId).current;
        ItemService.Item item = m == null || place < 0 || place > 1 ? null : m.potions[place];
        List<Reply> out = new ArrayList<>();
        out.add(new Reply(0x0f29, new byte[] {(byte) (m == null ? 1 : item == null ? 2 : 0)}));
        if (item != null) {
            m.potions[place] = null;
            items.give(roleId, item);
            out.add(items.added(roleId, item));
        }
        return out;
    }

    /** Raises the mercenary's skill by a level for a skill point: kind 0, the skill and its cell; or 1 and why. */
    synchronized byte[] learn(int roleId, short id) {
        Merc m = of(roleId).current;
        int i = 0;
        while (i < SKILLS.length && SKILLS[i] + 1 != id) {
            i++;
        }
        if (m == null || i == SKILLS.length || !raisable(m, i)) {
            return Body.reply(1).s(m == null ? "你还没有佣兵。" : "不能学习这个技能。").toByteArray();
        }
        m.levels[i]++;
        m.points--;
        Body out = Body.reply(0);
        SkillService.skill(out, SKILLS[i], m.levels[i]);
        SkillService.cell(out, SKILLS[i], m.levels[i], raisable(m, i));
        return out.toByteArray();
    }

    /** The copies' reset: done. */
    byte[] resetCopies() {
        return new byte[] {0};
    }

    /** The role's copy mode set to the one asked (0 normal, any other hero): kind 0 and the mode. */
    synchronized byte[] copyMode(int roleId, byte mode) {
        copyModes.put(roleId, (byte) (mode == 0 ? 0 : 1));
        return Body.reply(0).b(copyModes.get(roleId)).toByteArray();
    }

    /** The looks of the avatar shop's tab: kind 0 and the entries (id, name, price, time, figure). */
    byte[] looks(byte tab) {
        Body out = new Body();
        int n = 0;
        for (Look l : LOOKS) {
            if (l.tab() == tab) {
                out.sh(l.id()).s(l.name()).i(l.price()).s("永久").sh(FIGURE).sh(FIGURE);
                n++;
            }
        }
        Body reply = Body.reply(0).b(n);
        reply.writeBytes(out.toByteArray());
        return reply.toByteArray();
    }

    /** The look of a summon of the bag (ItemService's, its power the look's id); null if none is. */
    private static Look look(ItemService.Item summon) {
        for (Look l : LOOKS) {
            if (summon != null && summon.weaponType() == ItemService.SUMMON && l.id() == summon.power()) {
                return l;
            }
        }
        return null;
    }

    /** The bag's summon previewed (0x0f65): kind 0 and its look as the shop lists it; 1 and a text without a mercenary or look. */
    synchronized byte[] previewSummon(int roleId, ItemService.Item summon) {
        Look l = look(summon);
        if (l == null || of(roleId).current == null) {
            return Body.reply(1).s(l == null ? "这件物品不能召唤佣兵。" : "你还没有佣兵。").toByteArray();
        }
        return Body.reply(0).b(1).sh(l.id()).s(l.name()).i(0).s("永久").sh(FIGURE).sh(FIGURE).toByteArray();
    }

    /** The summon used: its look on the mercenary in service, whose new figure follows (0x0f63); null without a mercenary or look. */
    synchronized Reply summon(int roleId, ItemService.Item summon) {
        return look(summon) == null || of(roleId).current == null ? null
                : new Reply(0x0f63, Body.reply(0).sh(FIGURE).sh(FIGURE).toByteArray());
    }

    /** Buys the look for the mercenary in service: the text (0x0f61), then its figure (0x0f63) when bought. */
    synchronized List<Reply> buyLook(int roleId, short id) {
        Merc m = of(roleId).current;
        Look look = null;
        for (Look l : LOOKS) {
            look = l.id() == id ? l : look;
        }
        String refused = m == null ? "你还没有佣兵。" : look == null ? "没有这个形象。"
                : !npcs.pay(roleId, 0, look.price(), 0) ? "元宝不足。" : null;
        List<Reply> out = new ArrayList<>();
        out.add(new Reply(0x0f61, Body.reply(0).s(refused != null ? refused : "购买成功，佣兵换上了新形象。").toByteArray()));
        if (refused == null) {
            out.add(new Reply(0x0f63, Body.reply(0).sh(FIGURE).sh(FIGURE).toByteArray()));
        }
        return out;
    }
}
