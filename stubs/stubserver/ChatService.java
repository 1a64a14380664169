package stubserver;

import static stubserver.Body.str;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat part of the game's server, which is not part of this project: the roles
 * in the world, and the chat lines the client's message form sends (0xee02, its kind the channel:
 * 1 world, 2 camp, 3 private, 4 team, 5 guild; a flag byte, the text, for private the receiver's
 * id and name). A line goes out as the client's chat message (0xee05: channel, a byte, the
 * sender's id and name, the text, the colour) to every role online, the sender too; a private
 * line to its receiver and its sender. This stand-in has no teams, guilds or game masters.
 * On entering the world a role gets the phrases of the chat's item offers (0xee15: the phrase's
 * number, the text before the item and after it).
 */
final class ChatService {
    private static final int PRIVATE = 3;
    /** The colour of a line: the players' default chat colour, white. */
    private static final int COLOR = 0xffffff;

    /** Where the lines for one role in the world go: a reply whose first byte is the kind. */
    interface Inbox {
        void deliver(byte[] reply) throws IOException;
    }

    private record Member(int id, String name, Inbox inbox) {
    }

    /** The roles online, by role id, in the order they entered. */
    private final Map<Integer, Member> online = new LinkedHashMap<>();

    synchronized void enter(int roleId, String name, Inbox inbox) {
        online.put(roleId, new Member(roleId, name, inbox));
    }

    /** The role's line on the channel, read from the rest of the client's message. */
    synchronized void say(int roleId, byte channel, DataInputStream in) throws IOException {
        Member from = online.get(roleId);
        in.readByte();
        String text = str(in);
        List<Member> to = new ArrayList<>(online.values());
        if (channel == PRIVATE) {
            int id = in.readInt();
            String name = str(in);
            to.removeIf(m -> m != from && (id != -1 ? m.id() != id : !m.name().equals(name)));
        }
        if (from == null || channel == PRIVATE && to.stream().allMatch(m -> m == from)) {
            return;
        }
        byte[] line = Body.reply(0).b(channel).b(0).i(from.id()).s(from.name()).s(text).i(COLOR).toByteArray();
        for (Member m : to) {
            try {
                m.inbox().deliver(line);
            } catch (IOException e) {
                // that client has gone: it is no longer online
                online.remove(m.id());
            }
        }
    }

    static byte[] phrases() {
        return Body.reply(0).b(3).b(1).s("出售").s("，有意者私聊。").b(2).s("收购").s("，价格好商量。")
                .b(3).s("展示").s("。").toByteArray();
    }

    /** The game masters online for the world channel's menu (0xee31, a short count): none. */
    byte[] admins() {
        return Body.reply(0).sh(0).toByteArray();
    }
}
