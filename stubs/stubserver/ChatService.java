package stubserver;

import static stubserver.Body.str;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat part of the game's server, which is not part of this project: the roles
 * in the world, and the chat lines the client's message form sends (0xee02, its kind the channel:
 * 1 world, 2 camp, 3 private, 4 team, 5 guild; a flag byte, the text, for private the receiver's
 * id and name). A line goes out as the client's chat message (0xee05: channel, a byte, the
 * sender's id and name, the text, the colour) to every role online, the sender too; a private
 * line to its receiver and its sender, a team line to the team's members (TeamService). This
 * stand-in has no guilds or game masters.
 * On entering the world a role gets the phrases of the chat's item offers (0xee15: the phrase's
 * number, the text before the item and after it).
 * Besides: the colour a role picks (0xee26, kind 0 the colour, kind 1 a custom slot's; kept with
 * its settings, MenuService's) marks its lines; an item offered with a phrase (0xee12, the bag's or the worn item) is said with a link whose
 * code brings the item back (0xee16); the emotes and rolls (0xee03, the emote table 0xee01) are said
 * on their channel; each role's private lines are kept for its history (0xee06, cleared by 0xee32);
 * the problem form's types (0xee22), a problem (0xee20) and a report on a player (0xee24) are kept
 * and acknowledged; a muted role (0xee28) says nothing until its minutes are over.
 */
final class ChatService {
    private static final int PRIVATE = 3, TEAM = 4;
    /** The emotes: name and the channels' bits (bit 4 world ... bit 0 guild, as the client tests them). */
    private static final String[] EMOTES = {"微笑", "挥手", "鞠躬", "大笑"};
    /** The problem form's types. */
    private static final String[] PROBLEMS = {"游戏错误", "账号问题", "建议"};
    /** The phrases said around an offered item, their numbers 1 up: the text before it and after it. */
    private static final String[][] PHRASES = {{"出售", "，有意者私聊。"}, {"收购", "，价格好商量。"}, {"展示", "。"}};

    /** Where the lines for one role in the world go: a reply whose first byte is the kind. */
    interface Inbox {
        void deliver(byte[] reply) throws IOException;
    }

    private record Member(int id, String name, Inbox inbox) {
    }

    /** The roles online, by role id, in the order they entered. */
    private final Map<Integer, Member> online = new LinkedHashMap<>();
    /** Per role id: its private lines, until when it is muted. */
    private final Map<Integer, List<String[]>> history = new HashMap<>();
    private final Map<Integer, Long> muted = new HashMap<>();
    /** The shown items (as looking at them answers) by their link code; the problems and reports sent. */
    private final List<byte[]> shown = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();
    private final ItemService items;
    private final TeamService team;
    /** Keeps each role's colours with its settings. */
    private final MenuService menus;

    ChatService(ItemService items, TeamService team, MenuService menus) {
        this.items = items;
        this.team = team;
        this.menus = menus;
    }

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
        } else if (channel == TEAM) {
            team(roleId, to);
        }
        if (from == null || channel == PRIVATE && to.stream().allMatch(m -> m == from)
                || muted.getOrDefault(roleId, 0L) > System.currentTimeMillis()) {
            return;
        }
        for (Member m : to) {
            if (channel == PRIVATE) {
                history.computeIfAbsent(m.id(), k -> new ArrayList<>()).add(new String[] {"" + from.id(), from.name(), text});
            }
        }
        send(from, channel, text, to);
    }

    /** Of the roles, those in the team of the role (TeamService), the role alone when it has none. */
    private List<Member> team(int roleId, List<Member> to) {
        List<Integer> members = team.members(roleId);
        to.removeIf(m -> !members.contains(m.id()));
        return to;
    }

    /** Where a line of the role on the channel goes: everyone online, on the team channel the team's members. */
    private List<Member> audience(int roleId, byte channel) {
        List<Member> to = new ArrayList<>(online.values());
        return channel == TEAM ? team(roleId, to) : to;
    }

    /** The line from the role to the given roles, in the role's colour. */
    private void send(Member from, int channel, String text, List<Member> to) {
        byte[] line = Body.reply(0).b(channel).b(0).i(from.id()).s(from.name()).s(text)
                .i(menus.colors(from.id())[0]).toByteArray();
        for (Member m : to) {
            try {
                m.inbox().deliver(line);
            } catch (IOException e) {
                // that client has gone: it is no longer online
                online.remove(m.id());
            }
        }
    }

    /** The game masters online for the world channel's menu (0xee31, a short count): none. */
    byte[] admins() {
        return Body.reply(0).sh(0).toByteArray();
    }

    /** The emote table (0xee01): each emote's id, name and channels (all), then the role's quick commands (SkillService's). */
    static byte[] emotes(byte[] commands) {
        Body out = Body.reply(0).b(EMOTES.length);
        for (int i = 0; i < EMOTES.length; i++) {
            out.i(i).s(EMOTES[i]).sh(0x1f);
        }
        out.writeBytes(commands);
        return out.toByteArray();
    }

    /**
     * An emote (type 0: the emote, a mode, the target, 0 none) or a roll (type 1) on the channel of
     * the kind, said where a line on that channel goes: to everyone online, on the team channel to
     * the team's members.
     */
    synchronized void act(int roleId, byte channel, DataInputStream in) throws IOException {
        Member from = online.get(roleId);
        byte type = in.readByte();
        String text;
        if (type == 1) {
            text = "掷出了" + (1 + (int) (Math.random() * 100)) + "点";
        } else {
            int emote = in.readByte();
            in.readByte();
            Member target = online.get(in.readInt());
            text = (target == null ? "" : "对" + target.name()) + EMOTES[emote];
        }
        if (from != null) {
            send(from, channel, text, audience(roleId, channel));
        }
    }

    /** A colour chosen (kind 0) or a custom slot set (kind 1): 0xee27, kind 0 and no text for the former. */
    synchronized byte[] color(int roleId, byte kind, DataInputStream in) throws IOException {
        if (kind == 1) {
            int slot = in.readByte();
            menus.colors(roleId)[1 + slot] = in.readInt();
            return Body.reply(0).s("自定义颜色" + (slot + 1) + "已保存").toByteArray();
        }
        menus.colors(roleId)[0] = in.readInt();
        return Body.reply(0).s("").toByteArray();
    }

    static byte[] phrases() {
        Body out = Body.reply(0).b(PHRASES.length);
        for (int i = 0; i < PHRASES.length; i++) {
            out.b(i + 1).s(PHRASES[i][0]).s(PHRASES[i][1]);
        }
        return out.toByteArray();
    }

    /**
     * The role shows its item (bag or worn) with the phrase on the channel, where a line on that
     * channel goes: the line carries the item's link; 0xee13 says where it was said.
     */
    synchronized byte[] showItem(int roleId, DataInputStream in) throws IOException {
        ItemService.Item item = items.find(roleId, in.readShort());
        byte channel = in.readByte();
        int phrase = in.readByte();
        Member from = online.get(roleId);
        if (item == null || from == null || phrase < 1 || phrase > PHRASES.length) {
            return Body.reply(1).s("没有这件物品").toByteArray();
        }
        shown.add(items.shown(roleId, item));
        String link = "<ID=" + 0xffcc00 + "|" + shown.size() + "|" + item.name() + ">";
        send(from, channel, PHRASES[phrase - 1][0] + link + PHRASES[phrase - 1][1], audience(roleId, channel));
        return Body.reply(0).s("已发送").toByteArray();
    }

    /** The item behind a link code, after the line's channel (0xee17, kind 1 when there is none). */
    synchronized byte[] shownItem(DataInputStream in) throws IOException {
        in.readByte();
        int code = in.readInt();
        return code < 1 || code > shown.size() ? new byte[] {1} : shown.get(code - 1);
    }

    /** A page of the role's private lines (0xee07): the total, then each line's sender and text. */
    synchronized byte[] history(int roleId, int offset, int size) {
        List<String[]> lines = history.getOrDefault(roleId, List.of());
        int end = Math.min(lines.size(), Math.max(offset, 0) + size);
        Body out = Body.reply(0).i(lines.size()).b(Math.max(end - offset, 0));
        for (int i = offset; i < end; i++) {
            String[] l = lines.get(i);
            out.b(0).i(Integer.parseInt(l[0])).s(l[1]).s(l[1] + "：" + l[2]);
        }
        return out.toByteArray();
    }

    synchronized byte[] clearHistory(int roleId) {
        history.remove(roleId);
        return new byte[] {0};
    }

    /** The problem types (0xee23). */
    static byte[] problemTypes() {
        Body out = Body.reply(0).b(PROBLEMS.length);
        for (int i = 0; i < PROBLEMS.length; i++) {
            out.b(i).s(PROBLEMS[i]);
        }
        return out.toByteArray();
    }

    /** A problem (model, type, contact, text) kept; 0xee21 names it. */
    synchronized byte[] problem(int roleId, DataInputStream in) throws IOException {
        String model = str(in);
        int type = in.readByte();
        String line = roleId + " " + model + " " + type + " " + str(in) + " " + str(in);
        reports.add(line);
        return Body.reply(0).s("已收到你的问题（" + (type >= 0 && type < PROBLEMS.length ? PROBLEMS[type] : "其他")
                + "），编号" + reports.size()).toByteArray();
    }

    /** A report on a player (id, type, contact, text) kept; 0xee25 names the player. */
    synchronized byte[] report(int roleId, DataInputStream in) throws IOException {
        Member target = online.get(in.readInt());
        reports.add(roleId + " " + in.readByte() + " " + str(in) + " " + str(in));
        return Body.reply(0).s("已收到你对" + (target == null ? "该玩家" : target.name()) + "的举报，编号"
                + reports.size()).toByteArray();
    }

    /** Mutes the role for the minutes (id, name, minutes, reason); no reply. */
    synchronized void mute(DataInputStream in) throws IOException {
        int id = in.readInt();
        str(in);
        muted.put(id, System.currentTimeMillis() + 60000L * in.readShort());
    }
}
