package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the part of the game's server that keeps the roles' tasks, the NPCs' talk and
 * request entries and the help texts, which is not part of this project. Two tasks make a chain:
 * the main task "拜访杂货商" is offered by the quest NPC and handed in at the merchant, who gives
 * a letter (an item of the task category) besides money; the letter, used in the bag, starts the
 * branch task "送交书信", handed in at the quest NPC. Each role's taken and handed-in tasks are
 * kept in memory; from them come the task lists on entering the world (0x0701), the quest marks
 * over the NPCs (0x0721: 0 a task to take, 1 a task to hand in, 2 a task under way), an NPC's
 * task list, details, accept and hand-in (0x0704-0x0709, 0x0716), the task texts of the task
 * screens (0x0702, 0x0714, 0x0726, 0x0728, 0x0228, 0x0235, 0x1366), the walk to a task's NPC
 * (0x5802 kind 2 → 0x5831 beside it) and the notes (0x0550-0x0554). The NPCs' request entries
 * (help, enrolment, the confirmed requests) answer with the NPC's texts and remember per role what
 * was confirmed; the help tree (0x0220, 0x0222) is a fixed table. The big map's description
 * ("map.desc", resource type 14) and its regions' details (0x5820), and the resource update's
 * files (the changed description, the intro's pictures as plain blocks) are served from here too.
 * A reply starts with its kind byte.
 */
final class QuestService {
    /** Where pushed messages go: a message id and a reply whose first byte is the kind. */
    interface Out {
        void send(int id, byte[] reply) throws IOException;
    }

    /**
     * A task: its list (0 main, 1 branch), the NPC that offers it (an index of NpcService.NPCS,
     * -1 when an item of the bag starts it) and the one it is handed in at, its rewards and talk.
     */
    record Task(int id, int list, String name, String desc, int giver, int taker, int level, int exp, int money,
            ItemService.Item reward, String offer, String done) {}

    private static final int MAP_ID = 1;
    private static final ItemService.Item LETTER = new ItemService.Item((short) 21, "杂货商的书信", 0, 1, 1000, 0, 0, 0);
    static final Task[] TASKS = {
        new Task(1, 0, "拜访杂货商", "到村子西边找杂货商，向他问好。", 1, 0, 1, 50, 100, LETTER,
                "村里来了新人，去见见西边的杂货商吧。", "欢迎你！这封信请交给任务使者。"),
        new Task(2, 1, "送交书信", "把杂货商的书信交给任务使者。", -1, 1, 1, 80, 200, null,
                "这是杂货商写给任务使者的信。", "信我收到了，辛苦你了。"),
    };
    private static final String[] LISTS = {"主线", "支线"};
    /** The help tree: id, parent id (0 the root), title, marker (0 a text, 1 a branch, 2 the key map), text. */
    private static final Object[][] HELP = {
        {1, 0, "任务", 1, ""},
        {2, 1, "接受任务", 0, "头上有标记的NPC有任务可接，与他交谈即可接受。"},
        {3, 1, "提交任务", 0, "完成任务后回到交任务的NPC处交谈提交，领取奖励。"},
        {4, 1, "自动寻路", 0, "在任务列表中选中任务，确认自动寻路即走到目标NPC身边。"},
        {5, 0, "按键说明", 2, ""},
        {6, 0, "商店", 0, "在商人身边按确认键打开菜单，选择商店购买物品。"},
    };

    private final NpcService npcs;
    private final ItemService items;
    /** Per role id: the tasks taken and not yet handed in, and those handed in. */
    private final Map<Integer, Set<Integer>> taken = new HashMap<>(), done = new HashMap<>();
    /** Per role id: the NPC requests it confirmed, as "request@x,y". */
    private final Map<Integer, Set<String>> confirmed = new HashMap<>();

    QuestService(NpcService npcs, ItemService items) {
        this.npcs = npcs;
        this.items = items;
    }

    private Set<Integer> taken(int roleId) {
        return taken.computeIfAbsent(roleId, id -> new HashSet<>());
    }

    private Set<Integer> done(int roleId) {
        return done.computeIfAbsent(roleId, id -> new HashSet<>());
    }

    private static Task task(int id) {
        for (Task t : TASKS) {
            if (t.id() == id) {
                return t;
            }
        }
        return null;
    }

    /** The index of the NPC on the tile, or -1. */
    private static int npcAt(short x, short y) {
        for (int i = 0; i < NpcService.NPCS.length; i++) {
            if (NpcService.NPCS[i].x() == x && NpcService.NPCS[i].y() == y) {
                return i;
            }
        }
        return -1;
    }

    /** Offered to the role: not taken nor handed in, the task before it in the chain handed in. */
    private boolean offered(int roleId, Task t) {
        return !taken(roleId).contains(t.id()) && !done(roleId).contains(t.id())
                && (t.id() == 1 || done(roleId).contains(t.id() - 1));
    }

    /** The task's status at the NPC: 4 to take (offered by it), 1 to hand in, 0 under way; -1 none. */
    private int status(int roleId, Task t, int npc) {
        if (npc < 0) {
            return -1;
        }
        if (taken(roleId).contains(t.id())) {
            return t.taker() == npc ? 1 : t.giver() == npc ? 0 : -1;
        }
        return t.giver() == npc && offered(roleId, t) ? 4 : -1;
    }

    /** The task lists on entering the world: the main and the branch list with the role's tasks. */
    synchronized byte[] lists(int roleId) {
        Body out = Body.reply(0).b(LISTS.length);
        for (int list = 0; list < LISTS.length; list++) {
            List<Task> in = new ArrayList<>();
            for (Task t : TASKS) {
                if (t.list() == list && taken(roleId).contains(t.id())) {
                    in.add(t);
                }
            }
            out.b(list).b(in.size());
            in.forEach(t -> progress(out, t));
        }
        return out.toByteArray();
    }

    /** A task of the task list: id, name, level, under way with no counted goals. */
    private static Body progress(Body out, Task t) {
        return out.i(t.id()).s(t.name()).i(t.level()).b(0).b(0).i(0);
    }

    /** The quest marks: each NPC's tile and mode, 1 before 0 before 2 before its own mode. */
    synchronized byte[] marks(int roleId) {
        Body out = Body.reply(0).b(NpcService.NPCS.length);
        for (int i = 0; i < NpcService.NPCS.length; i++) {
            int mode = NpcService.NPCS[i].mode();
            for (Task t : TASKS) {
                int s = status(roleId, t, i);
                if (s == 1 || s == 4 && mode != 1 || s == 0 && mode > 2) {
                    mode = s == 1 ? 1 : s == 4 ? 0 : 2;
                }
            }
            out.sh(NpcService.NPCS[i].x()).sh(NpcService.NPCS[i].y()).b(mode);
        }
        return out.toByteArray();
    }

    /** The tasks of the NPC on the tile (0x0705, and 0x0723 pushed): id, name, list, status. */
    synchronized byte[] list(int roleId, short x, short y) {
        int npc = npcAt(x, y);
        List<Task> here = new ArrayList<>();
        for (Task t : TASKS) {
            if (status(roleId, t, npc) >= 0) {
                here.add(t);
            }
        }
        Body out = Body.reply(0).b(here.size());
        here.forEach(t -> out.i(t.id()).s(t.name()).b(t.list()).b(status(roleId, t, npc)));
        return out.toByteArray();
    }

    /** The task's reward block: money, experience and the item's name, the talk text last. */
    private static Body reward(Body out, Task t, String talk) {
        out.i(t.id()).s(t.name()).s(t.desc()).i(t.exp()).s(t.reward() == null ? "" : t.reward().name()).b(0);
        return out.i(t.money()).i(0).b(0).b(0).sh(0).sh(0).sh(0).s(talk);
    }

    /** The task talked about at the NPC (0x0707): kind 4 to take it, 1 to hand it in, 0 under way. */
    synchronized byte[] detail(int roleId, short x, short y, int id) {
        Task t = task(id);
        int s = t == null ? -1 : status(roleId, t, npcAt(x, y));
        if (s < 0) {
            return new byte[] {1};
        }
        Body out = reward(Body.reply(0), t, t.offer()).s("");
        if (s == 4) {
            return out.b(4).i(0).s("").s("").b(0).i(0).toByteArray();
        }
        String taker = NpcService.NPCS[t.taker()].name();
        return out.b(s).s(s == 1 ? t.done() : "任务还未完成，去找" + taker + "吧。").toByteArray();
    }

    /**
     * Takes the task offered at the NPC: the task list gains it (0x0725), the NPC's list and the
     * marks follow (0x0723, 0x0721), and the reply (0x0709) offers the walk to its NPC; kind 1
     * and a reason when it is not offered there.
     */
    synchronized void accept(int roleId, short x, short y, int id, Out out) throws IOException {
        Task t = task(id);
        if (t == null || status(roleId, t, npcAt(x, y)) != 4) {
            out.send(0x0709, Body.reply(1).s("这里没有这个任务。").toByteArray());
            return;
        }
        taken(roleId).add(id);
        out.send(0x0725, progress(Body.reply(0).b(1).b(t.list()), t).toByteArray());
        out.send(0x0723, list(roleId, x, y));
        out.send(0x0721, marks(roleId));
        String taker = NpcService.NPCS[t.taker()].name();
        out.send(0x0709, Body.reply(0).b(0).i(0).b(0).b(1).b(t.list()).i(id).s("是否自动寻路去找" + taker + "？")
                .toByteArray());
    }

    /**
     * Hands the task in at the NPC: the reply (0x0717) carries the task, the reward (money into
     * NpcService's purse, the item into the bag, 0x5805), then the NPC's list and the marks; kind 1
     * and a reason when it cannot be handed in there.
     */
    synchronized void submit(int roleId, short x, short y, int id, short item, Out out) throws IOException {
        Task t = task(id);
        if (t == null || status(roleId, t, npcAt(x, y)) != 1) {
            out.send(0x0717, Body.reply(1).s("这个任务不能在这里提交。").toByteArray());
            return;
        }
        taken(roleId).remove(id);
        done(roleId).add(id);
        npcs.pay(roleId, -t.money(), 0, 0);
        Body head = Body.reply(0).s("").s(t.name()).i(0).b(0).i(t.exp()).i(t.money()).b(0).b(0).sh(0).sh(0).sh(0).i(0);
        out.send(0x0717, head.toByteArray());
        Body prize = Body.reply(0).i(t.money());
        if (t.reward() != null) {
            byte[] given = items.buy(roleId, t.reward());
            prize.b(1).write(given, 1, given.length - 1);
        } else {
            prize.b(0);
        }
        out.send(0x5805, prize.toByteArray());
        out.send(0x0723, list(roleId, x, y));
        out.send(0x0721, marks(roleId));
    }

    /** The text of a task of the role's list (0x0703): hand it in at its NPC, with the walk offered. */
    synchronized byte[] header(int roleId, byte list, int id) {
        Task t = task(id);
        if (t == null || !taken(roleId).contains(id)) {
            return new byte[] {1};
        }
        Body out = reward(Body.reply(0).b(1), t, t.offer()).s(t.done()).s("");
        return out.b(1).s(target(t.taker())).toByteArray();
    }

    /** An NPC as the client's markup names it: its map and name, the walk's target. */
    private static String target(int npc) {
        return "<ID=0|" + MAP_ID + "|" + NpcService.NPCS[npc].name() + ">";
    }

    /** Gives up a task of the role's list (0x0715): not a main task (kind 2), not one it lacks (1). */
    synchronized byte[] abandon(int roleId, byte list, int id) {
        Task t = task(id);
        int result = t == null || !taken(roleId).contains(id) ? 1 : t.list() == 0 ? 2 : 0;
        if (result == 0) {
            taken(roleId).remove(id);
        }
        return Body.reply(result).b(0).toByteArray();
    }

    /**
     * The walk to a task's NPC (0x5802 kind 2: map, task): the pixel beside the NPC that hands it
     * in, or offers it while not taken (0x5831); else the reason (0x5819 kind 1).
     */
    synchronized void path(int roleId, byte kind, short map, int id, Out out) throws IOException {
        Task t = task(id);
        int npc = t == null || kind != 2 || map != MAP_ID ? -1 : taken(roleId).contains(id) ? t.taker() : t.giver();
        if (npc < 0) {
            out.send(0x5819, Body.reply(1).s("找不到路。").toByteArray());
            return;
        }
        NpcService.Npc n = NpcService.NPCS[npc];
        out.send(0x5831, Body.reply(0).sh((n.x() + 1) * 16 + 8).sh(n.y() * 16 + 8).toByteArray());
    }

    /** A map the walk would first travel to (0x5818 → 0x5819): this stand-in has one map. */
    byte[] travel(short map) {
        return Body.reply(1).s(map == MAP_ID ? "你已在这张地图上。" : "没有这张地图。").toByteArray();
    }

    /** The tasks the role can take now, by list (0x0727), for the task screen's second page; kind 1 if none. */
    synchronized byte[] available(int roleId) {
        List<Body> groups = new ArrayList<>();
        for (int list = 0; list < LISTS.length; list++) {
            Body group = new Body();
            int n = 0;
            for (Task t : TASKS) {
                if (t.list() == list && t.giver() >= 0 && offered(roleId, t)) {
                    group.i(t.id()).s(t.name());
                    n++;
                }
            }
            if (n > 0) {
                groups.add(new Body().b(list).b(n));
                groups.get(groups.size() - 1).writeBytes(group.toByteArray());
            }
        }
        if (groups.isEmpty()) {
            return Body.reply(1).s("现在没有可接的任务。").toByteArray();
        }
        Body out = Body.reply(0).b(groups.size());
        groups.forEach(g -> out.writeBytes(g.toByteArray()));
        return out.toByteArray();
    }

    /** A task to take (0x0729): its rewards, goal and end, the walk to the NPC that offers it. */
    synchronized byte[] offer(int roleId, byte list, int id) {
        Task t = task(id);
        if (t == null || t.giver() < 0) {
            return new byte[] {1};
        }
        Body out = reward(Body.reply(0), t, t.offer()).s(t.done()).s("");
        return out.s(NpcService.NPCS[t.taker()].name()).b(1).s(target(t.giver())).toByteArray();
    }

    /** The task an item of the bag starts (0x0711): its list and the offer; kind 1 and a text if none. */
    synchronized byte[] itemTask(int roleId, short type) {
        Task t = byItem(type);
        if (t == null || !offered(roleId, t)) {
            return Body.reply(1).s(t == null ? "这件物品没有任务。" : "你已接受过这个任务。").toByteArray();
        }
        return reward(Body.reply(0).b(t.list()), t, t.offer()).s("").b(4).i(0).s("").s("").b(0).i(0).toByteArray();
    }

    /** Takes the task the item starts (0x0713), the task list gains it (0x0725), the marks follow. */
    synchronized void itemAccept(int roleId, short type, Out out) throws IOException {
        Task t = byItem(type);
        if (t == null || !offered(roleId, t)) {
            out.send(0x0713, Body.reply(1).s("不能接受这个任务。").toByteArray());
            return;
        }
        taken(roleId).add(t.id());
        out.send(0x0725, progress(Body.reply(0).b(1).b(t.list()), t).toByteArray());
        out.send(0x0721, marks(roleId));
        out.send(0x0713, Body.reply(0).s("接受任务【" + t.name() + "】").b(0).i(0).b(0).toByteArray());
    }

    /** The task an item starts: the one whose offering task rewards that item. */
    private static Task byItem(short type) {
        for (Task t : TASKS) {
            if (t.reward() != null && t.reward().id() == type) {
                return task(t.id() + 1);
            }
        }
        return null;
    }

    /** The note (0x0551): what the role's tasks ask of it now. */
    synchronized byte[] note(int roleId) {
        StringBuilder text = new StringBuilder();
        for (Task t : TASKS) {
            if (taken(roleId).contains(t.id())) {
                text.append(text.length() > 0 ? "/m" : "").append("【").append(t.name()).append("】去找")
                        .append(NpcService.NPCS[t.taker()].name()).append("。");
            }
        }
        return Body.reply(0).s(text.length() > 0 ? text.toString() : "你现在没有任务。").toByteArray();
    }

    /** The notes' list (0x0553): every task, numbered by its id. */
    byte[] tags() {
        Body out = Body.reply(0).s("任务提示").sh(TASKS.length);
        for (Task t : TASKS) {
            out.i(t.id()).s(t.name());
        }
        return out.toByteArray();
    }

    /** A note of the list (0x0555): the task's goal and where it is handed in, and the role's progress. */
    synchronized byte[] tag(int roleId, int id) {
        Task t = task(id);
        if (t == null) {
            return Body.reply(0).s("没有这个任务。").toByteArray();
        }
        String state = done(roleId).contains(id) ? "已提交" : taken(roleId).contains(id) ? "未完成" : "未接";
        return Body.reply(0).s(t.desc() + "（" + state + "）").toByteArray();
    }

    /** The task details' two lists (0x0229): the tasks handed in, then the tasks under way, each a row. */
    synchronized byte[] summary(int roleId) {
        Body out = Body.reply(0);
        for (Set<Integer> ids : List.of(done(roleId), taken(roleId))) {
            out.b(ids.size());
            ids.stream().sorted().forEach(id -> out.b(id).s(task(id).name()).s(LISTS[task(id).list()]).b(0));
        }
        return out.toByteArray();
    }

    /** The text of a row of the task details (0x0236): the task's goal; list 1 the tasks under way. */
    synchronized byte[] rowText(int roleId, byte list, byte row) {
        List<Integer> ids = new ArrayList<>(list == 1 ? taken(roleId) : done(roleId));
        ids.sort(null);
        return Body.reply(0).s(row >= 0 && row < ids.size() ? task(ids.get(row)).desc() : "").toByteArray();
    }

    /** Every task as the details' third page shows it: name, the NPC it is handed in at, goal (0x1367). */
    byte[] catalog() {
        Body out = Body.reply(0).b(TASKS.length);
        for (Task t : TASKS) {
            out.s(t.name()).s(NpcService.NPCS[t.taker()].name()).s(t.desc());
        }
        return out.toByteArray();
    }

    /**
     * A request entry of the NPC on the tile (the request id; the reply is its id plus one): a
     * theft (0x0520: once per NPC, 10 money), the NPC's help (0x0528: what it stands for, or kind
     * 1 with no NPC there), the enrolment (0x0544), the gift asked and taken
     * (0x0556, 0x0558: 10 money, once), the guild war's entries (0x1622, 0x1624: this stand-in has
     * no guilds), the activity's sign-up asked and confirmed (0x1646, 0x1648) and its count (0x1654).
     * What the role confirmed is kept per role.
     */
    synchronized byte[] ask(int roleId, int request, short x, short y) {
        int npc = npcAt(x, y);
        if (npc < 0 && request == 0x0520) {
            return new byte[] {1};
        }
        String name = npc < 0 ? "" : NpcService.NPCS[npc].name();
        Set<String> mine = confirmed.computeIfAbsent(roleId, id -> new HashSet<>());
        String key = Integer.toHexString(request) + "@" + x + "," + y;
        boolean done = mine.contains(key);
        switch (request) {
        case 0x0520, 0x0558 -> {
            if (done) {
                return request == 0x0520 ? new byte[] {2} : Body.reply(0).s("你已经领取过了。").toByteArray();
            }
            mine.add(key);
            npcs.pay(roleId, -10, 0, 0);
            return (request == 0x0520 ? Body.reply(0).s("你从" + name + "身上偷到了10金钱。") : Body.reply(0).s("领取成功，获得10金钱。"))
                    .toByteArray();
        }
        case 0x0528 -> {
            return (npc < 0 ? Body.reply(1).s("这里没有人。") : Body.reply(0).s(name + "：我管" + NpcService.NPCS[npc].title()
                    + "的事，有不明白的尽管问我。")).toByteArray();
        }
        case 0x0544 -> {
            mine.add(key);
            return Body.reply(0).s(done ? "你已经报名了。" : name + "：报名成功。").toByteArray();
        }
        case 0x0556 -> {
            boolean taken = mine.contains("558@" + x + "," + y);
            return Body.reply(0).b(taken ? 0 : 1).s(taken ? "你已经领取过了。" : name + "的礼物还没有领取，现在领取吗？")
                    .toByteArray();
        }
        case 0x1622 -> {
            return Body.reply(1).s("你还没有加入公会，不能参加公会领地战。").toByteArray();
        }
        case 0x1624 -> {
            return Body.reply(1).s("你没有参加公会领地战。").toByteArray();
        }
        case 0x1646 -> {
            boolean signed = mine.contains("1648@" + x + "," + y);
            return Body.reply(0).b(signed ? 0 : 1).s(signed ? "你已经报名了。" : "确定报名参加" + name + "的活动吗？")
                    .toByteArray();
        }
        case 0x1648 -> {
            mine.add(key);
            return Body.reply(0).s("报名成功。").toByteArray();
        }
        default -> {
            String signed = "1648@" + x + "," + y;
            long count = confirmed.values().stream().filter(set -> set.contains(signed)).count();
            return Body.reply(1).s(name + "的活动已报名" + count + "人。").toByteArray();
        }
        }
    }

    /**
     * The big map's regions: id, name, info, place, travel allowed (flag), open (unlocked). The
     * one map of the stand-in (MAP_ID) is open; its neighbour is shown, not open.
     */
    private static final Object[][] REGIONS = {
        {MAP_ID, "新手村", "任务使者和杂货商在这里。", 60, 120, 1, 1},
        {2, "野外", "", 160, 180, 0, 0},
    };
    /** The big map's pictures (jar files /map/N.png, tN, bN): the levels' and the regions'. */
    private static final int LEVEL_PICTURE = 1, REGION_PICTURE = 2;

    /** The resource type of the big map's description and the intro's pictures. */
    private static final byte DATA = 14;
    /** The intro's pictures the resource update fetches ("N.png"), each a plain block of its size. */
    private static final Object[][] INTRO = {
        {"1000", 240, 240}, {"1001", 240, 240}, {"2001", 240, 240}, {"10011", 120, 24}, {"10041", 120, 24},
        {"20041", 120, 24}, {"1002", 60, 80}, {"2002", 60, 80}, {"1004", 60, 80}, {"2004", 60, 80},
    };

    /** The files changed by the stand-in's resource version, as the update reply lists them: the big map's description. */
    static Body changedFiles(Body out) {
        return out.b(1).b(DATA).sh(1).s("map.desc");
    }

    /** A resource file the update or the big map asks for (the description, the intro's pictures), else the given one. */
    byte[] file(byte type, String name, byte[] other) {
        if (type == DATA && name.equals("map.desc")) {
            return mapDesc();
        }
        for (Object[] picture : INTRO) {
            if (type == DATA && name.equals(picture[0] + ".png")) {
                return FightService.block((int) picture[1], (int) picture[2], 0x202840);
            }
        }
        return other;
    }

    /**
     * The big map's description as MapLevel reads it: the root level, whose one area opens a
     * level of kind 4 with the regions.
     */
    static byte[] mapDesc() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(0);
            region(out, 0, "世界", "", 0, 0, 0, 1, LEVEL_PICTURE, 0);
            out.writeByte(1);
            region(out, 100, "村庄", "", 100, 100, 0, 1, REGION_PICTURE, 1);
            out.writeByte(4);
            region(out, 100, "村庄", "", 0, 0, 0, 1, LEVEL_PICTURE, 0);
            out.writeByte(REGIONS.length);
            for (Object[] r : REGIONS) {
                region(out, (int) r[0], (String) r[1], (String) r[2], (int) r[3], (int) r[4], (int) r[5], (int) r[6],
                        REGION_PICTURE, 0);
            }
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An area: id, type 0, name, info, place, category and camp 0, flag, unlocked, picture, child map. */
    private static void region(DataOutputStream out, int id, String name, String info, int x, int y, int flag,
            int unlocked, int picture, int child) throws IOException {
        out.writeShort(id);
        out.writeByte(0);
        out.writeUTF(name);
        out.writeUTF(info);
        out.writeShort(x);
        out.writeShort(y);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(flag);
        out.writeByte(unlocked);
        out.writeShort(picture);
        out.writeByte(child);
    }

    /** A region's details (0x5821): the NPCs of the open map, or that the region is not open. */
    byte[] regionInfo(short id) {
        for (Object[] r : REGIONS) {
            if ((int) r[0] == id) {
                StringBuilder text = new StringBuilder((String) r[1]).append("：");
                if ((int) r[6] != 1) {
                    text.append("尚未开放。");
                } else {
                    for (NpcService.Npc n : NpcService.NPCS) {
                        text.append(n.name()).append(n == NpcService.NPCS[NpcService.NPCS.length - 1] ? "。" : "、");
                    }
                }
                return Body.reply(0).s(text.toString()).toByteArray();
            }
        }
        return Body.reply(0).s("没有这个地区。").toByteArray();
    }

    /** The help tree (0x0221): each node with its children after it. */
    byte[] helpTree() {
        return helpNodes(Body.reply(0), 0).toByteArray();
    }

    private static Body helpNodes(Body out, int parent) {
        List<Object[]> nodes = new ArrayList<>();
        for (Object[] h : HELP) {
            if ((int) h[1] == parent) {
                nodes.add(h);
            }
        }
        out.b(nodes.size());
        for (Object[] h : nodes) {
            out.i((int) h[0]).s((String) h[2]).b((int) h[3]);
            if ((int) h[3] == 1) {
                helpNodes(out, (int) h[0]);
            }
        }
        return out;
    }

    /** A help text (0x0223): title and text, kind 1 when there is no such text. */
    byte[] helpText(int id) {
        for (Object[] h : HELP) {
            if ((int) h[0] == id && (int) h[3] == 0) {
                return Body.reply(0).s((String) h[2]).s((String) h[4]).toByteArray();
            }
        }
        return new byte[] {1};
    }
}
