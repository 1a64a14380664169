package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

/**
 * Stand-in for the part of the game's server that ranks the roles, which is not part of this
 * project: the rankings screen asks for a tab (0x0233, the tab in the kind byte) and gets the
 * roles the stand-in keeps, ranked on that tab's value (0x0234: the tab, the rows, then the
 * asking role's place and value). Tab 0 ranks by level, tab 1 by the money NpcService keeps; the
 * PK, kill and honour values (tabs 2-4) are kept by no part of the stand-in, so every role has 0
 * there; the guilds (tab 5) GuildService ranks. Nothing is stored here: each reply is worked out
 * from the roles of the moment. A reply starts with its kind byte.
 */
final class RankService {
    /** A role as the rankings see it: id, name, level. */
    record Player(int id, String name, int level) {}

    /** The most rows a tab shows. */
    private static final int ROWS = 10;
    private static final int GUILDS = 5;

    private final Supplier<List<Player>> players;
    private final NpcService npcs;

    RankService(Supplier<List<Player>> players, NpcService npcs) {
        this.players = players;
        this.npcs = npcs;
    }

    private int value(byte tab, Player p) {
        return tab == 0 ? p.level() : tab == 1 ? npcs.money(p.id()) : 0;
    }

    /** A value as the tab writes it: a short on tabs 2-3, else an int (after a blank text on tab 4). */
    private static void value(Body out, byte tab, int v) {
        if (tab == 2 || tab == 3) {
            out.sh(v);
        } else {
            (tab == 4 ? out.s("") : out).i(v);
        }
    }

    /** The tab's rows, highest value first (ties by the older role), then the asker's place and value. */
    byte[] ranking(int roleId, byte tab) {
        List<Player> ranked = new ArrayList<>(tab < GUILDS ? players.get() : List.of());
        ranked.sort(Comparator.comparingInt((Player p) -> -value(tab, p)).thenComparingInt(Player::id));
        int rows = Math.min(ROWS, ranked.size());
        Body out = Body.reply(0).b(tab).b(rows);
        for (Player p : ranked.subList(0, rows)) {
            // the name in the plain colour (tier 0)
            value(out.i(p.id()).s(p.name()).b(0), tab, value(tab, p));
        }
        if (rows > 0) {
            int place = 0, mine = 0;
            for (int i = 0; i < ranked.size(); i++) {
                if (ranked.get(i).id() == roleId) {
                    place = i + 1;
                    mine = value(tab, ranked.get(i));
                }
            }
            value(out.sh(place), tab, mine);
        }
        return out.toByteArray();
    }
}
