package stubserver;

import java.io.DataInputStream;
import java.io.IOException;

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
 * A reply starts with its kind byte.
 */
final class BattleService {
    /** The part of its money a role loses at the revive point, one in so many. */
    private static final int MONEY_LOSS = 10;

    private final NpcService npcs;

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
        npcs.pay(roleId, loss);
        return Body.reply(0).i(0).i(loss).toByteArray();
    }

    byte[] autoFight(int roleId, byte kind, DataInputStream in) throws IOException {
        int slots = kind == 0 ? in.readByte() : 0;
        // kind 0 with the list flag 1: no list follows
        return (slots > 0 ? Body.reply(1) : Body.reply(0).b(1)).toByteArray();
    }
}
