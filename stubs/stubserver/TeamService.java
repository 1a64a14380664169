package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the team part of the game's server, which is not part of this project: the teams
 * of the roles in the world, in memory, each its members in the order they joined, its leader and
 * loot mode. An invitation (0x0900: the role's id) reaches the invited role (0x0903) and its answer
 * (0x0904, kind 0 yes, 1 no) reaches the inviter (0x0907); a yes puts the invited role into the
 * inviter's team (made then, the inviter leading) and sends every member the team list (0x0925);
 * a member entering the world again gets it too.
 * Leaving (0x0914) is told to the others (0x0915, kind 1 when the team is gone with it; a leaving
 * leader hands on to the next member, 0x0919); the leader appoints another leader (0x0916 → 0x0917,
 * the members 0x0919), kicks a member (0x0920 → 0x0921, the others 0x0923, the kicked kind 2), sets
 * the loot mode (0x0966, the members 0x0967) and makes the team a group of eight (0x0962 → 0x0963,
 * the others 0x0965); results as the client's team panel names them. A summons (0x0952) is answered
 * 0x0953 and put to the summoned role (0x0955: the summoner, its level, the map); its answer
 * (0x0956) brings it beside the summoner (StubServer) or tells the summoner of the refusal (0x0945). The team screen's application to team up (0x0968) is kept from its first asking and
 * answered with its start and 30 minutes (0x0969); a role in no team is put to the first leader in
 * the world whose team has room and who is asked by nobody else (0x0943: its level, tier, name).
 * The leader's answer (0x0944, kind 0 yes, 1 no) is told to the applicant (0x0947: kind 0 accepted,
 * 1 refused, 2 the team full, 3 the leader's team gone); accepted, it joins: the members get it
 * (0x0909), it gets the team list (0x0925) and its application ends (0x0971). Team chat goes to
 * the members (ChatService).
 */
final class TeamService {
    /** The minutes an application to team up runs. */
    private static final int APPLY_MINUTES = 30;

    /** Sends a reply (its first byte the kind) to a role in the world; false when it is not there. */
    interface Pusher {
        boolean push(int roleId, int id, byte[] reply) throws IOException;
    }

    private static final class Team {
        final List<Integer> members = new ArrayList<>();
        int leader;
        byte mode;
        boolean group;

        /** Whether it has no room: 8 members in a group, 4 in a team. */
        boolean full() {
            return members.size() >= (group ? 8 : 4);
        }
    }

    private final Pusher pusher;
    private final RelationService.World world;
    private final Map<Integer, Team> teams = new HashMap<>();
    /** Per invited role: who invited it. Per role: when its application to team up started. */
    private final Map<Integer, Integer> invitations = new HashMap<>();
    private final Map<Integer, Long> applications = new HashMap<>();
    /** Per leader: the applicant put to it, until it answers. */
    private final Map<Integer, Integer> joins = new HashMap<>();
    /** Per summoned role: who summoned it, until it answers. */
    private final Map<Integer, Integer> summons = new HashMap<>();

    TeamService(Pusher pusher, RelationService.World world) {
        this.pusher = pusher;
        this.world = world;
    }

    /** The role and the other members of its team, or the role alone. */
    synchronized List<Integer> members(int roleId) {
        Team t = teams.get(roleId);
        return t == null ? List.of(roleId) : new ArrayList<>(t.members);
    }

    private String name(int roleId) {
        RelationService.Player p = world.find(roleId);
        return p == null ? "" : p.name();
    }

    /** A system line to the role (0x0901). */
    private void notice(int roleId, String text) throws IOException {
        pusher.push(roleId, 0x0901, Body.reply(0).s(text).toByteArray());
    }

    synchronized void invite(int roleId, int targetId) throws IOException {
        Team t = teams.get(roleId);
        RelationService.Player target = world.find(targetId);
        if (target == null || target.map() == null) {
            notice(roleId, "对方不在线。");
        } else if (teams.containsKey(targetId)) {
            notice(roleId, target.name() + "已经在队伍中。");
        } else if (t != null && (t.leader != roleId || t.full())) {
            notice(roleId, "无法邀请。");
        } else {
            invitations.put(targetId, roleId);
            RelationService.Player me = world.find(roleId);
            pusher.push(targetId, 0x0903, Body.reply(0).i(roleId).s(me.name()).b(me.level()).b(0).b(0).b(0)
                    .i(me.level()).s("").toByteArray());
        }
    }

    /** The invited role's answer (kind 0 yes); on yes it joins and every member gets the list. */
    synchronized void answer(int roleId, byte kind) throws IOException {
        Integer inviter = invitations.remove(roleId);
        if (inviter == null) {
            return;
        }
        pusher.push(inviter, 0x0907, Body.reply(kind).s(name(roleId)).toByteArray());
        if (kind != 0 || teams.containsKey(roleId)) {
            return;
        }
        Team t = teams.get(inviter);
        if (t == null) {
            t = new Team();
            t.leader = inviter;
            t.members.add(inviter);
            teams.put(inviter, t);
        }
        t.members.add(roleId);
        teams.put(roleId, t);
        sendList(t);
    }

    /** A role entering the world that is in a team gets its list (0x0925), as joining brings it. */
    synchronized void enter(int roleId) throws IOException {
        Team t = teams.get(roleId);
        if (t != null) {
            pusher.push(roleId, 0x0925, list(t));
        }
    }

    /** The team list (0x0925) to every member: full flag, mode, each member's record. */
    private void sendList(Team t) throws IOException {
        byte[] list = list(t);
        for (int id : t.members) {
            pusher.push(id, 0x0925, list);
        }
    }

    private byte[] list(Team t) {
        Body out = Body.reply(0).b(t.group ? 1 : 0).b(t.mode).b(t.members.size());
        for (int id : t.members) {
            member(out, t, id);
        }
        return out.toByteArray();
    }

    /** A member's record as the client's ServerRecord reads it: id, name, level, online, map, leader. */
    private Body member(Body out, Team t, int id) {
        RelationService.Player p = world.find(id);
        boolean in = p != null && p.map() != null;
        return out.i(id).s(p == null ? "" : p.name()).i(p == null ? 0 : p.level()).b(0).b(0).b(0).b(0)
                .b(in ? 1 : 0).s(in ? p.map() : "").b(id == t.leader ? 1 : 0);
    }

    /** Sends the reply to every member but the one left out. */
    private void tell(Team t, int except, int id, byte[] reply) throws IOException {
        for (int m : t.members) {
            if (m != except) {
                pusher.push(m, id, reply);
            }
        }
    }

    synchronized void leave(int roleId) throws IOException {
        Team t = teams.remove(roleId);
        if (t == null) {
            return;
        }
        t.members.remove((Integer) roleId);
        boolean gone = t.members.size() < 2;
        tell(t, roleId, 0x0915, Body.reply(gone ? 1 : 0).i(roleId).toByteArray());
        if (gone) {
            t.members.forEach(teams::remove);
        } else if (t.leader == roleId) {
            t.leader = t.members.get(0);
            tell(t, roleId, 0x0919, Body.reply(1).i(t.leader).toByteArray());
        }
    }

    /** Result 0 done, 1 no team, 2 not the leader, 3 no such member, 4 already the leader. */
    private int check(int roleId, int id, int self) {
        Team t = teams.get(roleId);
        return t == null ? 1 : t.leader != roleId ? 2 : !t.members.contains(id) ? 3 : id == roleId ? self : 0;
    }

    synchronized byte[] appoint(int roleId, int id) throws IOException {
        int result = check(roleId, id, 4);
        if (result == 0) {
            Team t = teams.get(roleId);
            t.leader = id;
            tell(t, -1, 0x0919, Body.reply(0).i(id).toByteArray());
        }
        return new byte[] {(byte) result};
    }

    synchronized byte[] kick(int roleId, int id) throws IOException {
        int result = check(roleId, id, 4);
        if (result == 0) {
            Team t = teams.get(roleId);
            t.members.remove((Integer) id);
            teams.remove(id);
            pusher.push(id, 0x0923, Body.reply(2).i(id).toByteArray());
            boolean gone = t.members.size() < 2;
            tell(t, roleId, 0x0923, Body.reply(gone ? 1 : 0).i(id).toByteArray());
            if (gone) {
                t.members.forEach(teams::remove);
            }
        }
        return new byte[] {(byte) result};
    }

    /** The loot mode set by the leader (kind): 0x0967 to every member, or kind 1 and why. */
    synchronized byte[] mode(int roleId, byte mode) throws IOException {
        Team t = teams.get(roleId);
        if (t == null || t.leader != roleId) {
            return Body.reply(1).s(t == null ? "你没有队伍。" : "只有队长才能设置分配方式。").toByteArray();
        }
        t.mode = mode;
        tell(t, roleId, 0x0967, Body.reply(0).b(mode).toByteArray());
        return Body.reply(0).b(mode).toByteArray();
    }

    /** The team made a group of eight by its leader: 0x0963 kind 0, the others 0x0965. */
    synchronized byte[] toGroup(int roleId) throws IOException {
        Team t = teams.get(roleId);
        if (t == null || t.leader != roleId || t.group) {
            return Body.reply(1).s(t == null ? "你没有队伍。" : t.group ? "队伍已经是团队。" : "只有队长才能转为团队。")
                    .toByteArray();
        }
        t.group = true;
        tell(t, roleId, 0x0965, Body.reply(0).s("队伍已转为团队。").toByteArray());
        return Body.reply(0).s("队伍已转为团队。").toByteArray();
    }

    /** A summons of a member or friend in the world (0x0953, kind 0 and a text), put to it (0x0955). */
    synchronized byte[] summon(int roleId, int id) throws IOException {
        RelationService.Player p = world.find(id);
        RelationService.Player me = world.find(roleId);
        if (p == null || p.map() == null || me == null) {
            return Body.reply(0).s("对方不在线，无法召唤。").toByteArray();
        }
        summons.put(id, roleId);
        pusher.push(id, 0x0955, Body.reply(0).s(me.name()).b(0).i(me.level()).s(me.map()).b(0).toByteArray());
        return Body.reply(0).s("已向【" + p.name() + "】发出召唤。").toByteArray();
    }

    /**
     * The summoned role's answer (kind 0 accepts): its summoner's id when accepted, else -1; a
     * refusal is told to the summoner.
     */
    synchronized int answerSummons(int roleId, byte choice) throws IOException {
        Integer by = summons.remove(roleId);
        if (by == null) {
            return -1;
        }
        if (choice != 0) {
            pusher.push(by, 0x0945, Body.reply(0).s("【" + name(roleId) + "】拒绝了你的召唤。").toByteArray());
            return -1;
        }
        return by;
    }

    /** The team screen's application (a kind and what it names): its start and minutes, kept from the first. */
    synchronized byte[] apply(int roleId, DataInputStream in) throws IOException {
        in.readByte();
        long start = applications.computeIfAbsent(roleId, k -> System.currentTimeMillis());
        RelationService.Player me = world.find(roleId);
        if (!teams.containsKey(roleId) && !joins.containsValue(roleId) && me != null) {
            for (Map.Entry<Integer, Team> e : teams.entrySet()) {
                Team t = e.getValue();
                RelationService.Player leader = world.find(t.leader);
                if (e.getKey() == t.leader && !t.full() && !joins.containsKey(t.leader)
                        && leader != null && leader.map() != null) {
                    joins.put(t.leader, roleId);
                    pusher.push(t.leader, 0x0943, Body.reply(0).i(me.level()).b(0).s(me.name()).toByteArray());
                    break;
                }
            }
        }
        return Body.reply(0).b(1).s(Long.toString(start)).b(APPLY_MINUTES).toByteArray();
    }

    /**
     * The leader's answer to the applicant put to it (kind 0 yes): the applicant is told (0x0947);
     * accepted into a team with room, it joins, the members are told (0x0909), it gets the list
     * (0x0925) and its application ends (0x0971).
     */
    synchronized void answerJoin(int roleId, byte kind) throws IOException {
        Integer applicant = joins.remove(roleId);
        if (applicant == null) {
            return;
        }
        Team t = teams.get(roleId);
        int result = kind != 0 ? 1 : t == null || t.leader != roleId || teams.containsKey(applicant) ? 3
                : t.full() ? 2 : 0;
        pusher.push(applicant, 0x0947, Body.reply(result).s(name(roleId)).toByteArray());
        if (result != 0) {
            return;
        }
        tell(t, -1, 0x0909, member(Body.reply(0), t, applicant).toByteArray());
        t.members.add(applicant);
        teams.put(applicant, t);
        applications.remove(applicant);
        pusher.push(applicant, 0x0925, list(t));
        pusher.push(applicant, 0x0971, new byte[] {0});
    }
}
