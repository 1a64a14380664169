package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the part of the game's server that keeps the roles' deaths and battles, which is
 * not part of this project. A dead role's status (0x7310) is answered with 0x7311 (0: no offer of
 * a soul stone, which this stand-in does not sell); its revive choice (0x7312, the choice in the
 * kind byte) with 0x7313: choice 1, at the nearest revive point, loses a tenth of the role's money
 * (NpcService's) and no experience, and the server puts the role back at the start (a new map
 * entry); choice 0, in place with a soul stone, is refused (kind 1), the bag holding none.
 * The auto-fight's start (0x0224 kind 0: the count, then slot and skill id of each set slot) is
 * answered by 0x0225: kind 1 (a skill not learnt) when a slot names a skill, the roles of this
 * stand-in having learnt none (MenuService's tree), else kind 0 with no list of skills (list
 * flag 1); its stop (kind 1) likewise with kind 0.
 * The results screen: the role's battle record (0x1616, answered by 0x1617: a head line with its
 * wins and losses, then the opponents it fought, each with battles, wins and losses against it,
 * and two empty lists), the record's rewards (0x1618 → 0x1619: a text), and the territory and its
 * rewards (0x1632 → 0x1633, 0x1634 → 0x1635), of which this stand-in has none. The record holds
 * the ended player battles, kept per role in memory.
 * Viewing another role: its page of equipment (0x0206, page 2, answered by 0x0207: its name,
 * camp, class and level, no look, its worn equipment from ItemService), other pages and unknown
 * roles refused with a text (its attributes and skills, page 1, are SkillService's, its mercenary,
 * page 4, MercenaryService's); the second tab and its mercenary are asked first (0x0246 → 0x0247:
 * a question that leads to the page, or a text when no such role is known or it has no mercenary).
 * The player battle between two roles in the world: a challenge (0x1000, the kind the request's:
 * 1 切磋, 2 群殴, 3 杀戮, 4 群杀, the other role's id) of kind 1 is put to the other role (0x1001,
 * StubServer), whose answer (0x1002, a byte: 0 accepts) starts the battle or is told to the
 * challenger as a refusal (0x1005, a chat line); an attack (3) starts it at once; the group kinds,
 * a role not in the world or one in a battle are refused so (0x1005, a text). The battle begins on
 * both clients (0x1017, the same units: the challenger at code 0, the other role at code 50, each
 * with its hit points and profile; each client takes its own unit by its role id). Each turn asked
 * for (0x1020) is answered by 0x1021 with the turn and the units' hit points kept for the battle.
 * A command (0x1018: kind 1 with id 999 an attack, 3 flee, 4 defend; skills and items are taken
 * as attacks) is kept until the other side's comes; then the turn is played, the challenger's
 * move first, and both are sent its text (0x1019): an attack takes {@value #HIT} of the other's
 * points (half when it defends). When one side is down or flees, each is sent the end (0x1025,
 * kind 2: won or lost, no reward), the battle goes into both roles' records, a role beaten has its
 * bounties hunted by the winner (BountyService), and each player's leaving (0x1026) is answered by
 * StubServer with the map entry.
 * The death tower: the tower keeper's enrolment (0x0544 at its tile) and, between floors, the
 * request for the next floor (0x0566 kind 0) are answered by 0x0567 (kind 0) and that floor's
 * battle (0x1017, kind 4) against its guardian, whose points and bite grow with the floor; the
 * turns go as in the player battle, but each command is answered at once, the guardian's bite
 * (played by the stand-in, {@value #HIT_BACK} times the floor, half when the player
 * defends) following the player's move. A won floor's end (0x1025) carries the pause
 * before the next ({@value #TOWER_PAUSE} seconds: kind 1, no text); a lost one ends the climb and
 * StubServer puts the role back on the map, where it waits {@value #REVIVE_WAIT} seconds to revive:
 * the client's countdown (0x0241, in milliseconds) and the wait it shows (0x0243, in seconds); the
 * countdown's end (0x0242) ends the wait (0x0243 with 0). Leaving between floors (0x0568) is answered by 0x0569
 * (kind 0) and the map entry; both are refused (kind 1, a text) to a role not in the tower. The
 * floor a role has reached is kept while it climbs.
 * The offline auto-fight's settings: its offer (0x1502 → 0x1503: the role's coupons (金券) and,
 * per length of time, the hours, the level reached then (its level plus one for each
 * {@value #HOURS_A_LEVEL} hours, and the part of the next in hundredths) and the price,
 * {@value #COUPONS_AN_HOUR} coupons an hour), its help (0x1500 → 0x1501: a text) and its start
 * (0x1504, the hours in the kind byte → 0x1505: kind 0 and a text when the purse pays the hours,
 * the client then leaving the game; else kind 1 and why).
 * A reply starts with its kind byte.
 */
final class BattleService {
    /** The part of its money a role loses at the revive point, one in so many. */
    private static final int MONEY_LOSS = 10;

    private final NpcService npcs;
    private final ItemService items;
    /** Per role id: per opponent's role id, its name and the battles, wins and losses against it. */
    private final Map<Integer, Map<Integer, Opponent>> records = new HashMap<>();

    /** A player battle: the two roles' ids and names, their hit points, the turn. */
    private static final class Battle {
        int[] ids = new int[2], hp = {HP, HP}, mp = {MP, MP};
        String[] names = new String[2];
        int turn = 1;
        /** The death tower's floor (0: a player battle), the other side's full points and bite. */
        int floor, otherHp = HP, hitBack = HIT_BACK;
        /** A player battle's commands of this turn, per side (-1: none yet). */
        byte[] moves = {-1, -1};
    }

    /** The hit and magic points of a role in a battle (its profile's, see StubServer.profile). */
    private static final int HP = 100, MP = 50;
    /** The points a plain attack takes from the other side: a role's, and a tower guardian's bite (per floor). */
    private static final int HIT = 40, HIT_BACK = 15;
    /** The bounty board told of a role beaten (set by StubServer). */
    BountyService bounties;
    /** Per role id: the battle it is in (both roles of a player battle the same). */
    private final Map<Integer, Battle> battles = new HashMap<>();
    /** Per challenged role id: its challenger's, until it answers. */
    private final Map<Integer, Integer> challenges = new HashMap<>();
    /** A player battle's replies to either role (StubServer's push). */
    private final TeamService.Pusher pusher;

    /** The seconds of the pause between two floors of the death tower. */
    private static final int TOWER_PAUSE = 30;
    /** Per role id in the death tower: the floors it has won. */
    private final Map<Integer, Integer> towers = new HashMap<>();
    /** The seconds a role that lost a floor of the tower waits on the map before it revives. */
    private static final int REVIVE_WAIT = 10;
    /** The roles waiting so. */
    private final Set<Integer> waiting = new HashSet<>();

    private static final class Opponent {
        String name;
        int battles, wins, losses;
    }

    BattleService(NpcService npcs, ItemService items, TeamService.Pusher pusher) {
        this.npcs = npcs;
        this.items = items;
        this.pusher = pusher;
    }

    byte[] status(int roleId) {
        return Body.reply(0).b(0).toByteArray();
    }

    byte[] revive(int roleId, byte choice) {
        if (choice != 1) {
            return Body.reply(1).i(0).i(0).toByteArray();
        }
        int loss = npcs.money(roleId) / MONEY_LOSS;
        npcs.pay(roleId, loss, 0, 0);
        return Body.reply(0).i(0).i(loss).toByteArray();
    }

    byte[] autoFight(int roleId, byte kind, DataInputStream in) throws IOException {
        int slots = kind == 0 ? in.readByte() : 0;
        // kind 0 with the list flag 1: no list follows
        return (slots > 0 ? Body.reply(1) : Body.reply(0).b(1)).toByteArray();
    }

    /** An ended player battle, kept in the role's record. */
    synchronized void recordBattle(int roleId, int opponentId, String name, boolean won) {
        Opponent o = records.computeIfAbsent(roleId, id -> new LinkedHashMap<>()).computeIfAbsent(opponentId,
                id -> new Opponent());
        o.name = name;
        o.battles++;
        o.wins += won ? 1 : 0;
        o.losses += won ? 0 : 1;
    }

    synchronized byte[] record(int roleId) {
        Map<Integer, Opponent> opponents = records.getOrDefault(roleId, Map.of());
        int wins = opponents.values().stream().mapToInt(o -> o.wins).sum();
        int losses = opponents.values().stream().mapToInt(o -> o.losses).sum();
        Body out = Body.reply(0).s("战绩：胜" + wins + "场，负" + losses + "场。").b(opponents.size());
        opponents.forEach((id, o) -> out.i(id).s(o.name).b(0).b(1).sh(o.battles).sh(o.wins).sh(o.losses));
        return out.b(0).b(0).toByteArray();
    }

    /** The record's rewards: none to take, the text says so with the wins they would count. */
    synchronized byte[] rewards(int roleId) {
        int wins = records.getOrDefault(roleId, Map.of()).values().stream().mapToInt(o -> o.wins).sum();
        return Body.reply(0).s("胜" + wins + "场，暂无可领取的奖励。").toByteArray();
    }

    byte[] territory() {
        return Body.reply(0).s("没有领地。").b(0).toByteArray();
    }

    byte[] territoryRewards() {
        return Body.reply(0).s("没有领地，没有领地奖励。").toByteArray();
    }

    /** The page of the role seen (null name: no such role); only the equipment page (2) is kept. */
    byte[] view(int id, String name, byte faction, byte profession, int level, byte page) {
        if (name == null || page != 2) {
            return Body.reply(1).s(name == null ? "该角色不在线。" : "无法查看。").toByteArray();
        }
        Body out = Body.reply(0).i(id).s(name).b(faction).b(profession).b(0).b(0).b(0).i(level).b(0);
        // no look (its type and eight parts), then four ints, a byte and four shorts of no use here
        out.write(new byte[9 + 16 + 1 + 8], 0, 9 + 16 + 1 + 8);
        return items.worn(id, out).toByteArray();
    }

    /**
     * The view's second tab (0) or mercenary (1) of the role seen (null: no such role): a question
     * (flag 2) whose fire asks its page (0x0206 page 1 or 4) when shown (the mercenary when it has
     * one), else a plain text (flag 0).
     */
    byte[] mercenary(String name, byte tab, boolean shown) {
        if (name != null && shown) {
            return Body.reply(0).s("查看" + name + (tab == 1 ? "的佣兵？" : "的属性和技能？")).b(2).toByteArray();
        }
        return Body.reply(0).s(name == null ? "该角色不在线。" : name + "没有佣兵。").b(0).toByteArray();
    }

    /**
     * A challenge of the kind of the other role (0: not in the world): null when it goes on (a
     * 切磋 then waits for the other role's answer), else the text refusing it.
     */
    synchronized String challenge(int roleId, byte kind, int otherId) {
        if (otherId == 0) {
            return "对方不在线。";
        }
        if (kind != 1 && kind != 3) {
            return "无法发起群体战斗。";
        }
        if (battles.containsKey(otherId)) {
            return "对方正在战斗中。";
        }
        if (kind == 1) {
            challenges.put(otherId, roleId);
        }
        return null;
    }

    /** The challenged role's answer: the id of the challenger it answers (-1: none waits, or it is in a battle). */
    synchronized int answer(int roleId) {
        Integer by = challenges.remove(roleId);
        return by == null || battles.containsKey(by) ? -1 : by;
    }

    /**
     * The battle of the challenger and the other role begins on both clients (0x1017): the units as
     * EnemyGroup reads them, each after its code, kind (0 a player), owner and points, the role's
     * profile (unit).
     */
    synchronized void start(int roleId, String name, byte[] unit, int otherId, String otherName, byte[] otherUnit)
            throws IOException {
        Battle b = new Battle();
        b.ids = new int[] {roleId, otherId};
        b.names = new String[] {name, otherName};
        battles.put(roleId, b);
        battles.put(otherId, b);
        byte[] start = begin(0, b, unit, otherUnit);
        pusher.push(roleId, 0x1017, start);
        pusher.push(otherId, 0x1017, start);
    }

    /** The battle's start (0x1017, of the kind given), its two units after their points. */
    private static byte[] begin(int kind, Battle b, byte[]... units) {
        Body out = Body.reply(kind).b(2);
        for (int side = 0; side < 2; side++) {
            int max = side == 0 ? HP : b.otherHp;
            out.b(side * 50).b(0).b(0).i(b.ids[side]).i(b.hp[side]).i(max).i(b.mp[side]).i(MP).i(max).i(MP);
            out.write(units[side], 0, units[side].length);
        }
        return out.toByteArray();
    }

    /**
     * The death tower's next floor for the role (entering: its first, answered as the enrolment
     * 0x0545 with a text): 0x0567 and the floor's
     * battle against its guardian, the role's own figure under the guardian's name; refused to a
     * role not in the tower unless entering.
     */
    synchronized List<Reply> nextFloor(int roleId, String name, byte[] unit, boolean entering) {
        if (!entering && !towers.containsKey(roleId)) {
            return List.of(new Reply(0x0567, Body.reply(1).s("你不在死亡之塔中。").toByteArray()));
        }
        int floor = (entering ? 0 : towers.get(roleId)) + 1;
        towers.put(roleId, floor - 1);
        Battle b = new Battle();
        b.floor = floor;
        b.ids = new int[] {roleId, -floor};
        b.names = new String[] {name, "第" + floor + "层守卫"};
        b.hp[1] = b.otherHp = HIT * (floor + 1);
        b.hitBack = HIT_BACK * floor;
        battles.put(roleId, b);
        int nameLength = (unit[0] & 0xff) << 8 | unit[1] & 0xff;
        Body guard = new Body().s(b.names[1]);
        guard.write(unit, 2 + nameLength, unit.length - 2 - nameLength);
        return List.of(entering ? new Reply(0x0545, Body.reply(0).s("进入死亡之塔第1层。").toByteArray())
                : new Reply(0x0567, Body.reply(0).toByteArray()), new Reply(0x1017, begin(4, b, unit, guard.toByteArray())));
    }

    /** Leaving the death tower between floors (0x0568): kind 0, or 1 with a text if not in it. */
    synchronized byte[] leaveTower(int roleId) {
        return towers.remove(roleId) != null ? Body.reply(0).toByteArray()
                : Body.reply(1).s("你不在死亡之塔中。").toByteArray();
    }

    /** The turn of the role's battle: its number, each unit's hit and magic points, nothing else; null if none. */
    synchronized byte[] turn(int roleId) {
        Battle b = battles.get(roleId);
        if (b == null) {
            return null;
        }
        Body out = Body.reply(0).sh(b.turn).b(2);
        for (int side = 0; side < 2; side++) {
            out.b(side * 50).i(b.hp[side]).i(b.mp[side]);
        }
        // no groups, lists or last units; two empty slot tables; no item waits of either side
        return out.b(0).b(0).b(0).b(0).b(0).b(0).b(0).b(0).b(0).toByteArray();
    }

    /**
     * The player's command in a floor of the death tower: the turn's text (0x1019), and, when the
     * battle is over, its end (0x1025) after it; null if the role is in no battle, or in a player
     * battle, whose replies go to both roles (duel).
     */
    synchronized byte[][] command(int roleId, DataInputStream in) throws IOException {
        Battle b = battles.get(roleId);
        if (b == null) {
            return null;
        }
        byte kind = in.readByte();
        if (b.floor == 0) {
            duel(b, roleId, kind);
            return null;
        }
        StringBuilder text = new StringBuilder();
        boolean fled = kind == 3;
        if (fled) {
            text.append(b.names[0]).append("逃跑了。");
        } else if (kind != 4) {
            b.hp[1] = Math.max(0, b.hp[1] - HIT);
            text.append(b.names[0]).append("攻击").append(b.names[1]).append("，造成").append(HIT).append("点伤害。");
        }
        if (!fled && b.hp[1] > 0) {
            int back = kind == 4 ? b.hitBack / 2 : b.hitBack;
            b.hp[0] = Math.max(0, b.hp[0] - back);
            text.append(b.names[1]).append("攻击").append(b.names[0]).append("，造成").append(back).append("点伤害。");
        }
        b.turn++;
        byte[] result = Body.reply(0).b(0).s(text.toString()).toByteArray();
        if (!fled && b.hp[0] > 0 && b.hp[1] > 0) {
            return new byte[][] {result};
        }
        boolean won = !fled && b.hp[1] <= 0;
        battles.remove(roleId);
        return tower(roleId, b.floor, won, result);
    }

    /**
     * A player battle's command of one side, kept until the other side's has come; then the turn
     * is played (the challenger's move first, a role down makes none) and both roles are sent its
     * text, and the end when one side is down or fled.
     */
    private void duel(Battle b, int roleId, byte kind) throws IOException {
        b.moves[roleId == b.ids[0] ? 0 : 1] = kind;
        if (b.moves[0] < 0 || b.moves[1] < 0) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int fled = -1;
        for (int side = 0; side < 2 && fled < 0 && b.hp[side] > 0; side++) {
            int other = 1 - side;
            if (b.moves[side] == 3) {
                fled = side;
                text.append(b.names[side]).append("逃跑了。");
            } else if (b.moves[side] == 4) {
                text.append(b.names[side]).append("防御。");
            } else {
                int hit = b.moves[other] == 4 ? HIT / 2 : HIT;
                b.hp[other] = Math.max(0, b.hp[other] - hit);
                text.append(b.names[side]).append("攻击").append(b.names[other]).append("，造成").append(hit)
                        .append("点伤害。");
            }
        }
        b.moves = new byte[] {-1, -1};
        b.turn++;
        byte[] result = Body.reply(0).b(0).s(text.toString()).toByteArray();
        pusher.push(b.ids[0], 0x1019, result);
        pusher.push(b.ids[1], 0x1019, result);
        int loser = fled >= 0 ? fled : b.hp[0] <= 0 ? 0 : b.hp[1] <= 0 ? 1 : -1;
        if (loser < 0) {
            return;
        }
        int winner = 1 - loser;
        battles.remove(b.ids[0]);
        battles.remove(b.ids[1]);
        recordBattle(b.ids[winner], b.ids[loser], b.names[loser], true);
        recordBattle(b.ids[loser], b.ids[winner], b.names[winner], false);
        if (fled < 0) {
            bounties.beaten(b.names[loser], b.ids[winner], b.names[winner]);
        }
        pusher.push(b.ids[winner], 0x1025, Body.reply(0).b(2).s("战斗胜利").i(0).i(0).toByteArray());
        pusher.push(b.ids[loser], 0x1025, Body.reply(0).b(2).s("战斗失败").i(0).i(0).toByteArray());
    }

    /**
     * A floor's end: won, the floor is kept and the end carries the pause before the next (kind 1);
     * lost (or fled), the climb is over (kind 0) and a third, empty, reply asks for the map entry.
     */
    private byte[][] tower(int roleId, int floor, boolean won, byte[] result) {
        Body end = Body.reply(0).b(2).s("第" + floor + "层" + (won ? "挑战成功" : "挑战失败")).i(0).i(0);
        if (won) {
            towers.put(roleId, floor);
            return new byte[][] {result, end.b(1).sh(TOWER_PAUSE).b(0).toByteArray()};
        }
        towers.remove(roleId);
        return new byte[][] {result, end.b(0).toByteArray(), null};
    }

    /** After a lost floor, on the map: the client's countdown and the wait it shows. */
    synchronized List<Reply> reviveWait(int roleId) {
        waiting.add(roleId);
        return List.of(new Reply(0x0241, Body.reply(0).i(REVIVE_WAIT * 1000).toByteArray()),
                new Reply(0x0243, Body.reply(0).i(REVIVE_WAIT).toByteArray()));
    }

    /** The countdown's end (0x0242): a waiting role's wait ends (0x0243 with 0); nothing else. */
    synchronized List<Reply> waited(int roleId) {
        return waiting.remove(roleId) ? List.of(new Reply(0x0243, Body.reply(0).i(0).toByteArray())) : List.of();
    }

    /** The lengths of the offline auto-fight offered, in hours, its price and what a level takes. */
    private static final int[] OFFLINE_HOURS = {4, 8, 24};
    private static final int COUPONS_AN_HOUR = 5, HOURS_A_LEVEL = 8;

    /** The offline auto-fight's offer for a role of the level: its coupons, each length's row. */
    byte[] offlineOffer(int roleId, int level) {
        Body out = Body.reply(0).i(npcs.purse(roleId).coupons).b(OFFLINE_HOURS.length);
        for (int hours : OFFLINE_HOURS) {
            out.b(hours).b(level + hours / HOURS_A_LEVEL).b(hours % HOURS_A_LEVEL * 100 / HOURS_A_LEVEL)
                    .i(hours * COUPONS_AN_HOUR);
        }
        return out.toByteArray();
    }

    byte[] offlineHelp() {
        return Body.reply(0).s("离线挂机：选择挂机时间并支付金券后退出游戏，角色继续挂机，每小时" + COUPONS_AN_HOUR
                + "金券。").toByteArray();
    }

    /** The offline auto-fight started for the hours asked, paid from the role's coupons. */
    byte[] offlineStart(int roleId, byte hours) {
        if (java.util.Arrays.stream(OFFLINE_HOURS).noneMatch(h -> h == hours)) {
            return Body.reply(1).s("没有这个挂机时间。").toByteArray();
        }
        if (!npcs.pay(roleId, 0, 0, hours * COUPONS_AN_HOUR)) {
            return Body.reply(1).s("金券不足，需要" + hours * COUPONS_AN_HOUR + "金券。").toByteArray();
        }
        return Body.reply(0).s("离线挂机已开启，共" + hours + "小时。").toByteArray();
    }
}
