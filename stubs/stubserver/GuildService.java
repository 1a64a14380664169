package stubserver;

import static stubserver.Body.str;

import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the guild part of the game's server, which is not part of this project (the
 * client's group 0x13, and the guild NPC's offering, group 0x16). Guilds live in memory: name,
 * date of founding, intro and notice, points (the donations), the six post names and each post's
 * permissions, the members with their posts and contributions, and the applicants. A role that
 * enters the world in a guild, and every role a change touches, gets its guild state pushed (0x1303:
 * guild, post, post name and its permissions, or kind 1 when it lost its guild) with the post names
 * (0x1329).
 * The guild NPC creates (0x1300) and disbands (0x1350) a guild, lists the guilds (0x1368), takes
 * applications (0x1370) and donations of the role's money (0x1352-0x1356, the money NpcService's);
 * the guild menu's screens ask for the members (0x1322, 0x1358), the levels (0x1364), the applicants
 * (0x1372) whom they accept or refuse (0x1376, 0x1374), the post names and permissions (0x1328,
 * 0x1340, 0x1332), change them (0x1330, 0x1334), kick (0x1320), set posts (0x1336), hand the lead
 * over (0x1338), leave (0x1318), show and edit the intro and notice (0x1324, 0x1326) and publish
 * the intro for days of 金券 (0x1378, 0x1380). A member who may accept members invites a role in
 * the world from its player menu (0x1310): the invitation is put to it (0x1313: the inviter, its
 * level, the guild), and its answer (0x1314, kind 0 accepts) makes it a newcomer; the inviter is
 * told either way, or why there is no invitation (0x1311, a chat line). The guild NPC's offering (group 0x16) lists the
 * offerings (0x1626), gives one's items from the bag (ItemService's) to the guild (0x1628) and ranks
 * the guilds by them (0x1630). The rankings' guild tab (0x0233, tab 5) ranks the guilds by their
 * points, and a row's 查看 (0x1306) shows the guild's points and intro (0x1307, kind 1: none such);
 * WarehouseService keeps each guild's depot, asking here for the role's guild and name.
 * Who may accept applicants and kick is what the post's permissions say; the leader sets the posts.
 * A reply starts with its kind byte, then the body as GuildState reads it.
 */
final class GuildService {
    /** The post names of a new guild, the leader's first; a new member gets the last. */
    private static final String[] POSTS = {"会长", "副会长", "长老", "精英", "会众", "新人"};
    private static final byte LEADER = 0, NEWCOMER = 5;
    /** The permissions the settings list shows, each allowed (1) or not (0), the leader's always. */
    private static final String[] RIGHTS = {"招收成员", "开除成员"};
    private static final int ACCEPT = 0, KICK = 1;
    /** The posts' permissions of a new guild: the leader and the second post have all of them. */
    private static final int[][] START_RIGHTS = {{1, 1}, {1, 1}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /** The most members a guild takes, and the points of each level (the notice screen shows both). */
    private static final int MAX_MEMBERS = 50, LEVEL_POINTS = 10000;
    /** The most guilds the rankings' guild tab shows. */
    private static final int RANK_ROWS = 10;
    /** The offerings to the guild NPC's totem: each its name and how many of the item it takes. */
    private static final String[] OFFERINGS = {"小祭", "中祭", "大祭"};
    private static final int[] OFFERING_COUNTS = {1, 2, 3};
    /** The item the offerings take: the starter set's potion. */
    private static final short OFFERED_ITEM = 3;
    private static final String OFFERED_NAME = "治疗药剂";
    /** The function bit of the NPC that takes the offerings. */
    private static final int OFFERING_NPC = 8388608;
    /** What publishing the intro costs a day, in 金券. */
    private static final int PUBLISH_COUPONS = 5;
    /** What the donation list offers: amounts of the role's money. */
    private static final int[] DONATIONS = {100, 500, 1000};
    /** The function bit of the NPC where guilds are created, disbanded and given to. */
    private static final int GUILD_NPC = 8;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** StubServer.push: a message to the role in the world; false when it is not in the world. */
    interface Pusher {
        boolean push(int roleId, int id, byte[] reply) throws IOException;
    }

    /** A role as the guild lists show it. */
    private static final class Role {
        final int id;
        final String name;
        final int level;
        final byte profession, gender;
        /** In the world, as far as the last push knows. */
        boolean online;

        Role(int id, String name, int level, byte profession, byte gender) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.profession = profession;
            this.gender = gender;
        }
    }

    private static final class Member {
        final Role role;
        byte post;
        int contribution;

        Member(Role role, byte post) {
            this.role = role;
            this.post = post;
        }
    }

    private static final class Guild {
        final int id;
        final String name, date = LocalDate.now().toString();
        String intro = "", notice = "";
        int points;
        /** The days the intro is published for. */
        int published;
        /** The offerings' count given to the totem. */
        int offered;
        final String[] posts = POSTS.clone();
        final int[][] rights = new int[POSTS.length][];
        /** By role id, in the order they joined (the leader first). */
        final Map<Integer, Member> members = new LinkedHashMap<>();
        /** By role id: when the role applied. */
        final Map<Integer, String> applicants = new LinkedHashMap<>();

        Guild(int id, String name) {
            this.id = id;
            this.name = name;
            for (int p = 0; p < POSTS.length; p++) {
                rights[p] = START_RIGHTS[p].clone();
            }
        }

        int level() {
            return 1 + points / LEVEL_POINTS;
        }

        Member leader() {
            return members.values().stream().filter(m -> m.post == LEADER).findFirst().orElseThrow();
        }

        boolean may(Member m, int right) {
            return m.post == LEADER || rights[m.post][right] == 1;
        }
    }

    private final NpcService npcs;
    private final ItemService items;
    private final Pusher pusher;
    private final Map<Integer, Role> roles = new HashMap<>();
    private final List<Guild> guilds = new ArrayList<>();
    /** By role id: the guild the role is in. */
    private final Map<Integer, Guild> guildOf = new HashMap<>();
    /** Per invited role: who invited it, until it answers. */
    private final Map<Integer, Integer> invited = new HashMap<>();
    private int lastGuildId;

    GuildService(NpcService npcs, ItemService items, Pusher pusher) {
        this.npcs = npcs;
        this.items = items;
        this.pusher = pusher;
    }

    /**
     * The role enters the world: a member gets its guild state and the post names pushed. (The
     * state "no guild" is pushed only when a role loses its guild: the client takes it as the loss.)
     */
    synchronized void enter(int roleId, String name, int level, byte profession, byte gender) {
        roles.computeIfAbsent(roleId, id -> new Role(id, name, level, profession, gender)).online = true;
        if (guildOf.containsKey(roleId)) {
            push(roleId);
        }
    }

    /** The role's guild state (0x1303) and its guild's post names (0x1329), if it is in the world. */
    private void push(int roleId) {
        Role r = roles.get(roleId);
        Guild g = guildOf.get(roleId);
        try {
            if (g == null) {
                r.online = pusher.push(roleId, 0x1303, Body.reply(1).toByteArray());
                return;
            }
            byte post = g.members.get(roleId).post;
            r.online = pusher.push(roleId, 0x1303, rights(Body.reply(0).s(g.name).b(post).s(g.posts[post]), g, post).toByteArray())
                    && pusher.push(roleId, 0x1329, posts(roleId));
        } catch (IOException e) {
            // that client has gone
            r.online = false;
        }
    }

    private void pushAll(Guild g) {
        new ArrayList<>(g.members.keySet()).forEach(this::push);
    }

    /** The post's permissions: their count, then each permission and its value. */
    private static Body rights(Body out, Guild g, byte post) {
        out.b(RIGHTS.length);
        for (int i = 0; i < RIGHTS.length; i++) {
            out.b(i).i(post == LEADER ? 1 : g.rights[post][i]);
        }
        return out;
    }

    private static byte[] text(int kind, String text) {
        return Body.reply(kind).s(text).toByteArray();
    }

    /** The member of the role's guild, or null. */
    private Member member(int roleId) {
        Guild g = guildOf.get(roleId);
        return g == null ? null : g.members.get(roleId);
    }

    private static String nameError(String name) {
        int length = name.getBytes(java.nio.charset.Charset.forName("GBK")).length;
        return length == 0 || length > 8 ? "公会名字长度不正确" : null;
    }

    /** Whether an NPC with the function bit stands at the tile the request names. */
    private static boolean npcAt(short x, short y, int bit) {
        for (NpcService.Npc n : NpcService.NPCS) {
            if (n.x() == x && n.y() == y && (n.flags() & bit) != 0) {
                return true;
            }
        }
        return false;
    }

    /** Creates the named guild with the role as its leader, at the guild NPC (0x1301: the result's text). */
    synchronized byte[] create(int roleId, short x, short y, String name) {
        name = name.trim();
        String error = !npcAt(x, y, GUILD_NPC) ? "这里不能创建公会"
                : guildOf.containsKey(roleId) ? "你已经加入了公会" : nameError(name);
        for (Guild g : guilds) {
            error = error == null && g.name.equals(name) ? "这个公会名字已被使用" : error;
        }
        if (error != null) {
            return text(0, error);
        }
        Guild g = new Guild(++lastGuildId, name);
        guilds.add(g);
        join(g, roleId, LEADER);
        return text(0, "恭喜你，[" + name + "]公会创建成功！");
    }

    private void join(Guild g, int roleId, byte post) {
        g.members.put(roleId, new Member(roles.get(roleId), post));
        guildOf.put(roleId, g);
        guilds.forEach(other -> other.applicants.remove(roleId));
        push(roleId);
    }

    private void drop(Guild g, int roleId) {
        g.members.remove(roleId);
        guildOf.remove(roleId);
        push(roleId);
    }

    /** The leader disbands the guild: every member is out of it (0x1351: the text). */
    synchronized byte[] disband(int roleId, short x, short y) {
        Member m = member(roleId);
        if (m == null || m.post != LEADER || !npcAt(x, y, GUILD_NPC)) {
            return text(0, "只有会长才能解散公会");
        }
        Guild g = guildOf.get(roleId);
        guilds.remove(g);
        new ArrayList<>(g.members.keySet()).forEach(id -> drop(g, id));
        return text(0, "[" + g.name + "]公会已解散");
    }

    /** The guild list (0x1369): id, name, level, members, founding date, intro, the leader's tier and name. */
    synchronized byte[] list() {
        Body out = Body.reply(0).sh(guilds.size());
        for (Guild g : guilds) {
            out.i(g.id).s(g.name).b(g.level()).sh(g.members.size()).s(g.date).s(g.intro).b(0).s(g.leader().role.name);
        }
        return out.toByteArray();
    }

    /** The role applies to the guild (0x1371: the text). */
    synchronized byte[] apply(int roleId, int guildId) {
        Guild g = guilds.stream().filter(x -> x.id == guildId).findFirst().orElse(null);
        if (g == null) {
            return text(0, "这个公会已经不存在了");
        }
        if (guildOf.containsKey(roleId)) {
            return text(0, "你已经加入了公会");
        }
        g.applicants.put(roleId, LocalDateTime.now().format(TIME));
        return text(0, "你已向[" + g.name + "]公会提出申请，请等待回复");
    }

    /** The applicants (0x1373): whether the role may accept them (1), then each as the list shows it. */
    synchronized byte[] applicants(int roleId) {
        Member m = member(roleId);
        if (m == null) {
            return Body.reply(0).b(0).sh(0).toByteArray();
        }
        Guild g = guildOf.get(roleId);
        Body out = Body.reply(0).b(g.may(m, ACCEPT) ? 1 : 0).sh(g.applicants.size());
        g.applicants.forEach((id, time) -> {
            Role r = roles.get(id);
            out.i(id).s(r.name).s(time).sh(0).b(r.level).b(r.profession).b(r.gender);
        });
        return out.toByteArray();
    }

    /** Accepts the applicant as a newcomer (0x1377: the text). */
    synchronized byte[] accept(int roleId, int applicantId) {
        Member m = member(roleId);
        Guild g = guildOf.get(roleId);
        if (m == null || !g.may(m, ACCEPT)) {
            return text(0, "你没有招收成员的权限");
        }
        if (g.applicants.remove(applicantId) == null || guildOf.containsKey(applicantId)) {
            return text(0, "对方已经加入了公会");
        }
        if (g.members.size() >= MAX_MEMBERS) {
            return text(0, "公会人数已满");
        }
        join(g, applicantId, NEWCOMER);
        return text(0, "已同意" + roles.get(applicantId).name + "加入公会");
    }

    /** Puts the invitation into the inviter's guild to the role (0x1313), or tells the inviter why not (0x1311). */
    synchronized void invite(int roleId, int targetId) throws IOException {
        Member m = member(roleId);
        Guild g = guildOf.get(roleId);
        Role target = roles.get(targetId);
        String refusal = m == null || !g.may(m, ACCEPT) ? "你没有招收成员的权限"
                : target == null || !target.online ? "对方不在线" : guildOf.containsKey(targetId) ? "对方已经加入了公会" : null;
        if (refusal != null) {
            pusher.push(roleId, 0x1311, text(0, refusal));
            return;
        }
        invited.put(targetId, roleId);
        Role me = roles.get(roleId);
        pusher.push(targetId, 0x1313, Body.reply(0).i(roleId).s(me.name).b(0).b(0).b(0).b(0).i(me.level).s(g.name).toByteArray());
    }

    /** The invited role's answer (kind 0 accepts): it joins the inviter's guild as a newcomer; the inviter is told (0x1311). */
    synchronized void answerInvitation(int roleId, byte choice) throws IOException {
        Integer by = invited.remove(roleId);
        Guild g = by == null ? null : guildOf.get(by);
        if (g == null) {
            return;
        }
        String name = roles.get(roleId).name;
        if (choice != 0 || guildOf.containsKey(roleId) || g.members.size() >= MAX_MEMBERS) {
            pusher.push(by, 0x1311, text(0, name + "没有接受你的公会邀请。"));
            return;
        }
        join(g, roleId, NEWCOMER);
        pusher.push(by, 0x1311, text(0, name + "加入了公会。"));
    }

    /** Refuses the applicant (0x1375: the text). */
    synchronized byte[] refuse(int roleId, int applicantId) {
        Member m = member(roleId);
        Guild g = guildOf.get(roleId);
        if (m == null || !g.may(m, ACCEPT)) {
            return text(0, "你没有招收成员的权限");
        }
        g.applicants.remove(applicantId);
        return text(0, "已删除" + roles.get(applicantId).name + "的申请");
    }

    /** A page of the members (0x1323): the total, those online, then each with level, post and whether online. */
    synchronized byte[] members(int roleId, short offset, byte rows) {
        Guild g = guildOf.get(roleId);
        List<Member> all = g == null ? List.of() : new ArrayList<>(g.members.values());
        Body out = Body.reply(0).sh(all.size()).sh((int) all.stream().filter(m -> m.role.online).count());
        List<Member> page = all.subList(Math.min(offset, all.size()), Math.min(offset + rows, all.size()));
        out.b(page.size());
        for (Member m : page) {
            out.i(m.role.id).s(m.role.name).b(0).i(m.role.level).b(m.post).b(m.role.online ? 1 : 0);
        }
        return out.toByteArray();
    }

    /** The post names (0x1329): each post, its name and its number of members. */
    synchronized byte[] posts(int roleId) {
        Guild g = guildOf.get(roleId);
        if (g == null) {
            return text(1, "你还没有加入公会");
        }
        Body out = Body.reply(0).b(g.posts.length);
        for (byte p = 0; p < g.posts.length; p++) {
            final byte post = p;
            out.b(p).s(g.posts[p]).sh((int) g.members.values().stream().filter(m -> m.post == post).count());
        }
        return out.toByteArray();
    }

    /** The permissions the settings show (0x1341): each with its two choices and what it means. */
    byte[] rights() {
        Body out = Body.reply(0).b(RIGHTS.length);
        for (int i = 0; i < RIGHTS.length; i++) {
            out.b(i).s(RIGHTS[i]).b(2);
            out.s("允许").i(1).s("可以" + RIGHTS[i]).s("禁止").i(0).s("不能" + RIGHTS[i]);
        }
        return out.toByteArray();
    }

    /** The post's permissions (0x1333). */
    synchronized byte[] postRights(int roleId, byte post) {
        Guild g = guildOf.get(roleId);
        if (g == null || post < 0 || post >= POSTS.length) {
            return text(1, "你还没有加入公会");
        }
        return rights(Body.reply(0).b(post), g, post).toByteArray();
    }

    /** The leader sets the post's permissions (0x1335: the text); the members of that post get them pushed. */
    synchronized byte[] setRights(int roleId, DataInputStream in) throws IOException {
        byte post = in.readByte();
        int count = in.readByte();
        Member m = member(roleId);
        if (m == null || m.post != LEADER || post == LEADER) {
            return text(1, "只有会长才能设置其他职务的权限");
        }
        Guild g = guildOf.get(roleId);
        for (int i = 0; i < count; i++) {
            int right = in.readByte(), value = in.readInt();
            if (right >= 0 && right < RIGHTS.length) {
                g.rights[post][right] = value == 1 ? 1 : 0;
            }
        }
        pushAll(g);
        return text(0, "【" + g.posts[post] + "】的权限已设置");
    }

    /** The leader renames a post (0x1331). */
    synchronized byte[] renamePost(int roleId, byte post, String name) {
        Member m = member(roleId);
        if (m == null || m.post != LEADER) {
            return text(1, "只有会长才能修改职务名称");
        }
        if (post < 0 || post >= POSTS.length || nameError(name) != null) {
            return text(1, "职务名称长度不正确");
        }
        Guild g = guildOf.get(roleId);
        g.posts[post] = name;
        pushAll(g);
        return text(0, "职务名称已修改为【" + name + "】");
    }

    /** Kicks the member out (0x1321: kind 0, or 1 and the reason). */
    synchronized byte[] kick(int roleId, int memberId) {
        Member m = member(roleId);
        Guild g = guildOf.get(roleId);
        Member other = g == null ? null : g.members.get(memberId);
        if (m == null || !g.may(m, KICK)) {
            return text(1, "你没有开除成员的权限");
        }
        if (other == null || other.post == LEADER) {
            return text(1, "你不能开除这个成员");
        }
        drop(g, memberId);
        return Body.reply(0).toByteArray();
    }

    /** The leader gives the member another post (0x1337: kind 0, or 1 and the reason). */
    synchronized byte[] setPost(int roleId, int memberId, byte post) {
        Member m = member(roleId);
        Guild g = guildOf.get(roleId);
        Member other = g == null ? null : g.members.get(memberId);
        if (m == null || m.post != LEADER || other == null || other == m || post <= LEADER || post >= POSTS.length) {
            return text(1, "你不能任免这个成员");
        }
        other.post = post;
        push(memberId);
        return Body.reply(0).toByteArray();
    }

    /** The leader hands the lead to the member, taking the member's post (0x1339: the text). */
    synchronized byte[] transfer(int roleId, int memberId) {
        Member m = member(roleId);
        Guild g = guildOf.get(roleId);
        Member other = g == null ? null : g.members.get(memberId);
        if (m == null || m.post != LEADER || other == null || other == m) {
            return text(0, "你不能传位给这个成员");
        }
        m.post = other.post;
        other.post = LEADER;
        push(roleId);
        push(memberId);
        return text(0, "你已将会长职务传给" + other.role.name);
    }

    /** The role leaves its guild (0x1319: kind 0 and the text, or 1 and the reason). */
    synchronized byte[] leave(int roleId) {
        Member m = member(roleId);
        if (m == null || m.post == LEADER) {
            return text(1, m == null ? "你还没有加入公会" : "会长不能退出公会!");
        }
        Guild g = guildOf.get(roleId);
        drop(g, roleId);
        return text(0, "你已退出[" + g.name + "]公会");
    }

    /**
     * The guild's page (0x1325): level, points and the points of the next level, the founding, the
     * leader, members and their most, the notice and the intro.
     */
    synchronized byte[] notice(int roleId) {
        Guild g = guildOf.get(roleId);
        if (g == null) {
            return Body.reply(1).toByteArray();
        }
        Body out = Body.reply(0).sh(g.level()).i(g.points).i(g.level() * LEVEL_POINTS).s("成立于" + g.date);
        return out.s(g.leader().role.name).b(0).sh(g.members.size()).sh(MAX_MEMBERS).s(g.notice).s(g.intro).toByteArray();
    }

    /** The leader edits the notice (mode 0) or the intro (mode 1) (0x1327: kind and the text). */
    synchronized byte[] edit(int roleId, byte mode, String text) {
        Member m = member(roleId);
        if (m == null || m.post != LEADER) {
            return text(1, "只有会长才能修改简介和公告");
        }
        if (text.length() > (mode == 0 ? 50 : 20)) {
            return text(1, mode == 0 ? "公告不能超过50字" : "简介不能超过20字");
        }
        Guild g = guildOf.get(roleId);
        if (mode == 0) {
            g.notice = text;
        } else {
            g.intro = text;
        }
        return text(0, mode == 0 ? "公告已修改" : "简介已修改");
    }

    /** The days the intro is still published and the 金券 a day costs (0x1379: kind 0), or kind 1 and the reason. */
    synchronized byte[] publishing(int roleId) {
        Member m = member(roleId);
        if (m == null || m.post != LEADER) {
            return text(1, "只有会长才能发布公会介绍");
        }
        return Body.reply(0).sh(guildOf.get(roleId).published).b(PUBLISH_COUPONS).toByteArray();
    }

    /**
     * The leader publishes the intro for more days, paying their 金券 (0x1381: kind 0, the text and
     * the days now, or kind 1 and the reason).
     */
    synchronized byte[] publish(int roleId, short remaining, short days) {
        Member m = member(roleId);
        if (m == null || m.post != LEADER || days <= 0) {
            return text(1, m == null || m.post != LEADER ? "只有会长才能发布公会介绍" : "请选择发布天数");
        }
        if (!npcs.pay(roleId, 0, 0, days * PUBLISH_COUPONS)) {
            return text(1, "你没有足够的金券，不能发布。");
        }
        Guild g = guildOf.get(roleId);
        g.published += days;
        return Body.reply(0).s("公会介绍已发布，剩余" + g.published + "天").sh(g.published).toByteArray();
    }

    /** The donations the role may give (0x1353): each amount of money. */
    synchronized byte[] donations(int roleId, short x, short y) {
        if (!guildOf.containsKey(roleId) || !npcAt(x, y, GUILD_NPC)) {
            return text(1, "你还没有加入公会");
        }
        Body out = Body.reply(0).b(DONATIONS.length);
        for (int i = 0; i < DONATIONS.length; i++) {
            out.b(i).s("捐献" + DONATIONS[i] + "金钱");
        }
        return out.toByteArray();
    }

    /** What the chosen donation gives (0x1355: its title and text). */
    byte[] donation(byte index) {
        int amount = DONATIONS[Math.floorMod(index, DONATIONS.length)];
        return Body.reply(0).s("捐献" + amount + "金钱").s("公会积分和你的贡献各增加" + amount + "点。").toByteArray();
    }

    /** The role gives the chosen amount of its money to its guild (0x1357: kind 0 and the text, or 1 and the reason). */
    synchronized byte[] donate(int roleId, byte index) {
        Member m = member(roleId);
        if (m == null || index < 0 || index >= DONATIONS.length) {
            return text(1, "你还没有加入公会");
        }
        int amount = DONATIONS[index];
        if (!npcs.pay(roleId, amount, 0, 0)) {
            return text(1, "你的金钱不足" + amount);
        }
        Guild g = guildOf.get(roleId);
        g.points += amount;
        m.contribution += amount;
        return text(0, "捐献成功！公会积分" + g.points + "，你的贡献" + m.contribution + "。");
    }

    /** The guild's points and the role's contribution (0x1361: kind 1 and the text). */
    synchronized byte[] funds(int roleId) {
        Member m = member(roleId);
        if (m == null) {
            return text(1, "你还没有加入公会");
        }
        return text(1, "公会积分: " + guildOf.get(roleId).points + "/m你的贡献: " + m.contribution);
    }

    /** The members by contribution (0x1359): the role's place and contribution, the total, then a page. */
    synchronized byte[] contributions(int roleId, short offset) {
        Guild g = guildOf.get(roleId);
        List<Member> all = g == null ? new ArrayList<>() : new ArrayList<>(g.members.values());
        all.sort((a, b) -> b.contribution - a.contribution);
        Member m = member(roleId);
        Body out = Body.reply(0).sh(all.indexOf(m) + 1).i(m == null ? 0 : m.contribution).sh(all.size());
        List<Member> page = all.subList(Math.min(offset, all.size()), Math.min(offset + 7, all.size()));
        out.b(page.size());
        for (Member x : page) {
            out.i(x.role.id).s(x.role.name).b(0).i(x.role.level).i(x.contribution).b(x.role.online ? 1 : 0);
        }
        return out.toByteArray();
    }

    /** The guild's level (0x1365): the level, and no rewards of the levels. */
    synchronized byte[] levels(int roleId) {
        Guild g = guildOf.get(roleId);
        return Body.reply(0).b(g == null ? 0 : g.level()).b(0).toByteArray();
    }

    /** The id of the role's guild, 0 for none (WarehouseService's guild depot). */
    synchronized int guildId(int roleId) {
        Guild g = guildOf.get(roleId);
        return g == null ? 0 : g.id;
    }

    /** The role's name (the guild depot's log). */
    synchronized String name(int roleId) {
        return roles.get(roleId).name;
    }

    /**
     * The rankings' guild tab (0x0234, tab 5): the guilds by points (the level's), then members,
     * the older first, each its id, name, level, leader, members and their most; then the role's
     * guild's place, name and members (place 0 and no name for none).
     */
    synchronized byte[] ranking(int roleId) {
        List<Guild> ranked = new ArrayList<>(guilds);
        ranked.sort((a, b) -> a.points != b.points ? b.points - a.points
                : a.members.size() != b.members.size() ? b.members.size() - a.members.size() : a.id - b.id);
        int rows = Math.min(RANK_ROWS, ranked.size());
        Body out = Body.reply(0).b(5).b(rows);
        for (Guild g : ranked.subList(0, rows)) {
            out.sh(g.id).i(g.id).s(g.name).sh(g.level()).s(g.leader().role.name).b(0).sh(g.members.size()).sh(MAX_MEMBERS);
        }
        Guild own = guildOf.get(roleId);
        if (rows > 0) {
            out.sh(ranked.indexOf(own) + 1).s(own == null ? "" : own.name).i(own == null ? 0 : own.members.size());
        }
        return out.toByteArray();
    }

    /** A ranked guild's details (0x1307: its points and intro), or kind 1 when there is no such guild. */
    synchronized byte[] details(short guildId) {
        Guild g = guilds.stream().filter(x -> x.id == guildId).findFirst().orElse(null);
        return g == null ? Body.reply(1).toByteArray() : Body.reply(0).i(g.points).s(g.intro).toByteArray();
    }

    /** The offerings (0x1627: each its kind, name and count, then the item they take), or kind 1 and the reason. */
    synchronized byte[] offerings(int roleId, short x, short y) {
        if (!guildOf.containsKey(roleId) || !npcAt(x, y, OFFERING_NPC)) {
            return text(1, "你还没有加入公会");
        }
        Body out = Body.reply(0).b(OFFERINGS.length);
        for (int i = 0; i < OFFERINGS.length; i++) {
            out.b(i).s(OFFERINGS[i]).b(OFFERING_COUNTS[i]);
        }
        return out.s(OFFERED_NAME).toByteArray();
    }

    /**
     * The role gives the chosen offering's items from its bag to its guild's count (0x1629: the
     * text); its bag as it is now (0x0301) follows.
     */
    synchronized byte[] offer(int roleId, short x, short y, byte kind) throws IOException {
        Guild g = guildOf.get(roleId);
        if (g == null || !npcAt(x, y, OFFERING_NPC) || kind < 0 || kind >= OFFERINGS.length) {
            return text(0, "你还没有加入公会");
        }
        int count = OFFERING_COUNTS[kind];
        if (items.take(roleId, OFFERED_ITEM, count) == null) {
            return text(0, "你的【" + OFFERED_NAME + "】不足" + count + "个");
        }
        g.offered += count;
        pusher.push(roleId, 0x0301, items.enter(roleId));
        return text(0, "献祭成功！公会的贡品已有" + g.offered + "个");
    }

    /**
     * The guilds by their offerings (0x1631: each its name, an icon and its count; then the role's
     * guild's place, name and count, or place 0).
     */
    synchronized byte[] offeringRanks(int roleId, short x, short y) {
        if (!npcAt(x, y, OFFERING_NPC)) {
            return text(1, "这里没有领地图腾");
        }
        List<Guild> ranked = new ArrayList<>(guilds);
        ranked.sort((a, b) -> b.offered - a.offered);
        Body out = Body.reply(0).b(ranked.size());
        ranked.forEach(g -> out.s(g.name).b(1).i(g.offered));
        Guild own = guildOf.get(roleId);
        out.b(ranked.indexOf(own) + 1);
        return (own == null ? out : out.s(own.name).i(own.offered)).toByteArray();
    }
}
