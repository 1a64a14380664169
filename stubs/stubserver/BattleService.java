package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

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
 * roles refused with a text; its mercenary (0x0246 → 0x0247: a text, none having one here).
 * The player battle: a challenge (0x1000, the kind the request's, the other role's id) starts a
 * battle of the two roles (0x1017: the challenger at code 0, the other role at code 50, each with
 * its hit points and profile) for the challenger's client; the other role's side is played by the
 * stand-in. Each turn asked for (0x1020) is answered by 0x1021 with the turn and the units' hit
 * points kept for the battle. The player's command (0x1018: kind 1 with id 999 an attack, 3 flee,
 * 4 defend; skills and items are taken as attacks) is answered by 0x1019, the turn's text: the
 * attack takes {@value #HIT} of the other's points, the other role's attack back
 * {@value #HIT_BACK} (half when defending). When one side is down or the player flees the end
 * follows (0x1025, kind 2: won or lost, no reward), the battle goes into both roles' records, a
 * role beaten has its bounties hunted by the winner (BountyService), and the player's leaving (0x1026) is answered by StubServer with the map entry.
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
    }

    /** The hit and magic points of a role in a battle (its profile's, see StubServer.profile). */
    private static final int HP = 100, MP = 50;
    /** The points a plain attack takes from the other side, the player's and the other role's. */
    private static final int HIT = 40, HIT_BACK = 15;
    /** The bounty board told of a role beaten (set by StubServer). */
    BountyService bounties;
    /** Per role id: the battle it is in. */
    private final Map<Integer, Battle> battles = new HashMap<>();

    private static final class Opponent {
        String name;
        int battles, wins, losses;
    }

    BattleService(NpcService npcs, ItemService items) {
        this.npcs = npcs;
        this.items = items;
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

    /** The mercenary of the role seen (null: no such role): a plain text (flag 0), none having one. */
    byte[] mercenary(String name) {
        return Body.reply(0).s(name == null ? "该角色不在线。" : name + "没有佣兵。").b(0).toByteArray();
    }

    /**
     * The challenger's battle with the other role begins: the units as EnemyGroup reads them, each
     * after its code, kind (0 a player), owner and points, the role's profile (unit).
     */
    synchronized byte[] start(int roleId, String name, byte[] unit, int otherId, String otherName, byte[] otherUnit) {
        Battle b = new Battle();
        b.ids = new int[] {roleId, otherId};
        b.names = new String[] {name, otherName};
        battles.put(roleId, b);
        Body out = Body.reply(0).b(2);
        byte[][] units = {unit, otherUnit};
        for (int side = 0; side < 2; side++) {
            out.b(side * 50).b(0).b(0).i(b.ids[side]).i(b.hp[side]).i(HP).i(b.mp[side]).i(MP).i(HP).i(MP);
            out.write(units[side], 0, units[side].length);
        }
        return out.toByteArray();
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
     * The player's command: the turn's text (0x1019), and, when the battle is over, its end
     * (0x1025) after it; null if the role is in no battle.
     */
    synchronized byte[][] command(int roleId, DataInputStream in) throws IOException {
        Battle b = battles.get(roleId);
        if (b == null) {
            return null;
        }
        byte kind = in.readByte();
        StringBuilder text = new StringBuilder();
        boolean fled = kind == 3;
        if (fled) {
            text.append(b.names[0]).append("逃跑了。");
        } else if (kind != 4) {
            b.hp[1] = Math.max(0, b.hp[1] - HIT);
            text.append(b.names[0]).append("攻击").append(b.names[1]).append("，造成").append(HIT).append("点伤害。");
        }
        if (!fled && b.hp[1] > 0) {
            int back = kind == 4 ? HIT_BACK / 2 : HIT_BACK;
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
        recordBattle(b.ids[0], b.ids[1], b.names[1], won);
        recordBattle(b.ids[1], b.ids[0], b.names[0], !won);
        if (won || b.hp[0] <= 0) {
            bounties.beaten(b.names[won ? 1 : 0], b.ids[won ? 0 : 1], b.names[won ? 0 : 1]);
        }
        return new byte[][] {result, Body.reply(0).b(2).s(won ? "战斗胜利" : "战斗失败").i(0).i(0).toByteArray()};
    }
}
