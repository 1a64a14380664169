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
 * A reply starts with its kind byte.
 */
final class BattleService {
    /** The part of its money a role loses at the revive point, one in so many. */
    private static final int MONEY_LOSS = 10;

    private final NpcService npcs;
    /** Per role id: per opponent's role id, its name and the battles, wins and losses against it. */
    private final Map<Integer, Map<Integer, Opponent>> records = new HashMap<>();

    private static final class Opponent {
        String name;
        int battles, wins, losses;
    }

    BattleService(NpcService npcs) {
        this.npcs = npcs;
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
}
