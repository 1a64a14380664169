package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the parts of the game's server behind the world's menus, which are not part of this
 * project. On entering the world a role gets (beside SkillService's skill tree) the team kinds of
 * the team screen (0x0941: one plain kind, no dungeons and no tasks to team up for), and its
 * settings record (0x0217: the display and channel bytes, the invite and switch bytes, the six number
 * keys' actions, the chat colours ChatService sets and a flag), whose pages the settings screen
 * saves (0x0208, 0x0212, 0x0210: no reply) and which is kept per role. The auto-fight screen's texts (0x0237) come back
 * blank (0x0238).
 * A reply starts with its kind byte, then the body as the client's readers read it.
 */
final class MenuService {
    /** A new role's settings: ten players and their names shown, channels shown, invites by hand, keys 7 8 9 * 0 # on the six actions in order. */
    private static final byte[] DEFAULT_SETTINGS = {
        2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 1, 2, 3, 4, 5,
    };
    /** The chat colours: the one in use, then the four of the colour slots; white at first. */
    private static final int COLORS = 5, WHITE = 0xffffff;

    /** Per role id: its settings record's bytes, its chat colours (ChatService sets them). */
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private final Map<Integer, int[]> colors = new HashMap<>();

    synchronized byte[] settings(int roleId) {
        Body out = Body.reply(0);
        out.writeBytes(settings.computeIfAbsent(roleId, id -> DEFAULT_SETTINGS.clone()));
        out.b(COLORS);
        for (int c : colors(roleId)) {
            out.i(c);
        }
        return out.b(0).toByteArray();
    }

    /** The role's chat colours, to read and set: the one in use, then the four slots'. */
    synchronized int[] colors(int roleId) {
        return colors.computeIfAbsent(roleId, id -> new int[] {WHITE, WHITE, WHITE, WHITE, WHITE});
    }

    /** A saved page: its count of bytes, stored from that place of the record on. */
    synchronized void save(int roleId, int from, int count, DataInputStream in) throws IOException {
        settings(roleId);
        in.readFully(settings.get(roleId), from, count);
    }

    /** The team kinds as "name_kind" pairs, the dungeon levels likewise, the dungeons and the tasks. */
    byte[] teamKinds() {
        return Body.reply(0).s("普通_0").s("").sh(0).sh(0).toByteArray();
    }

    byte[] autoFightTexts() {
        return Body.reply(0).s("").s("").toByteArray();
    }
}
