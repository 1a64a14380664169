package stubserver;

import static stubserver.Body.str;

import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's forum, which is not part of this project: the boards' threads and
 * their replies are kept in memory. Each request starts with the asking role's id and server
 * slot. A board's page (0xbb10: board, page size, page; answered by 0xbb11 with the total and the
 * page's threads, newest first), a thread with a page of its replies (0xbb12 → 0xbb13), a new
 * thread (0xbb14: title, text, board type, page size → 0xbb15; the general area's posts go to its
 * first board), a reply (0xbb16 → 0xbb17) and a coloured title (0xbb18: thread, colour → 0xbb19;
 * its poster pays {@value #COLOUR_PRICE} 金券 from the purse NpcService keeps, as the colour
 * screen says). Board 0 holds the notices: one to start with, none to reply to or post.
 * A reply starts with its kind byte; kind 1 carries a text.
 */
final class ForumService {
    private static final int BOARDS = 5, COLOUR_PRICE = 20;
    /** The threads' buttons (view, reply, colour) and the view's "can reply" flag. */
    private static final int VIEW = 4, REPLY = 2, COLOUR = 1, REPLYABLE = 2;
    private static final String SERVER = "本机";

    /** A thread: its board, title, poster, text, time, colour (-1 none), replies and views. */
    private static final class Topic {
        int id, posterId, colour = -1, views;
        byte board;
        String title, poster, text, time;
        final List<String> replies = new ArrayList<>();
    }

    private final NpcService npcs;
    /** Every board's threads, the newest last. */
    private final List<Topic> threads = new ArrayList<>();
    private int lastId = 100;

    ForumService(NpcService npcs) {
        this.npcs = npcs;
        add(0, 0, "管理员", "欢迎来到论坛", "这里是本机的论坛：综合专区可以发帖、回帖，帖子的标题可以变色。");
    }

    private Topic add(int board, int posterId, String poster, String title, String text) {
        Topic t = new Topic();
        t.id = ++lastId;
        t.board = (byte) board;
        t.posterId = posterId;
        t.poster = poster;
        t.title = title;
        t.text = text;
        t.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM-dd HH:mm"));
        threads.add(t);
        return t;
    }

    private Topic topic(int id) {
        return threads.stream().filter(t -> t.id == id).findFirst().orElse(null);
    }

    /** The title as the client shows it: in its colour's markup when coloured. */
    private static String title(Topic t) {
        return t.colour < 0 ? t.title : String.format("<COL=0x%06X|%s>", t.colour, t.title);
    }

    private static byte[] refused(String text) {
        return Body.reply(1).s(text).toByteArray();
    }

    /** A board's page of threads, newest first. */
    synchronized byte[] page(int roleId, DataInputStream in) throws IOException {
        in.readInt();
        in.readByte();
        byte board = in.readByte(), size = in.readByte();
        short page = in.readShort();
        if (board < 0 || board >= BOARDS || size <= 0 || page <= 0) {
            return refused("没有这个版块。");
        }
        List<Topic> list = new ArrayList<>();
        for (Topic t : threads) {
            if (t.board == board) {
                list.add(0, t);
            }
        }
        Body out = Body.reply(0).i(list.size());
        int from = Math.min(list.size(), (page - 1) * size), to = Math.min(list.size(), from + size);
        if (!list.isEmpty()) {
            out.b(to - from);
            for (Topic t : list.subList(from, to)) {
                int buttons = VIEW | (board == 0 ? 0 : REPLY) | (t.posterId == roleId && board != 0 ? COLOUR : 0);
                out.i(t.id).s(title(t)).s(t.poster).s(t.time).sh(t.replies.size()).b(buttons);
            }
        }
        return out.toByteArray();
    }

    /**
     * A thread and a page of its replies: title, text, reply and view counts, poster and server,
     * time, whether it takes replies; then the replies' total and the page's replies.
     */
    synchronized byte[] read(DataInputStream in) throws IOException {
        in.readInt();
        in.readByte();
        Topic t = topic(in.readInt());
        byte size = in.readByte();
        short page = in.readShort();
        if (t == null || size <= 0 || page <= 0) {
            return refused("这个帖子不存在。");
        }
        if (page == 1) {
            t.views++;
        }
        Body out = Body.reply(0).s(title(t)).s(t.text).sh(t.replies.size()).i(t.views);
        out.s(t.poster).s(SERVER).s(t.time).b(t.board == 0 ? 0 : REPLYABLE);
        int from = Math.min(t.replies.size(), (page - 1) * size), to = Math.min(t.replies.size(), from + size);
        out.i(t.replies.size()).b(to - from);
        t.replies.subList(from, to).forEach(out::s);
        return out.toByteArray();
    }

    /** A new thread of the role; the general area (board type 0) posts to its first board. */
    synchronized byte[] post(int roleId, String name, DataInputStream in) throws IOException {
        in.readInt();
        in.readByte();
        String title = str(in), text = str(in);
        byte boardType = in.readByte();
        if (boardType != 0) {
            return refused("这里不能发帖。");
        }
        if (title.isEmpty() || text.isEmpty()) {
            return refused("请输入帖子的标题和内容。");
        }
        add(1, roleId, name, title, text);
        return new byte[] {0};
    }

    /** A reply of the role to a thread that takes replies. */
    synchronized byte[] reply(String name, DataInputStream in) throws IOException {
        in.readInt();
        in.readByte();
        Topic t = topic(in.readInt());
        String text = str(in);
        if (t == null || t.board == 0 || text.isEmpty()) {
            return refused("不能回复这个帖子。");
        }
        t.replies.add(name + "(" + SERVER + "): " + text);
        return new byte[] {0};
    }

    /** The poster colours its thread's title, paying for it. */
    synchronized byte[] colour(int roleId, DataInputStream in) throws IOException {
        in.readInt();
        in.readByte();
        Topic t = topic(in.readInt());
        int colour = in.readInt() & 0xffffff;
        if (t == null || t.posterId != roleId || t.board == 0) {
            return refused("只能给自己的帖子变色。");
        }
        if (!npcs.pay(roleId, 0, 0, COLOUR_PRICE)) {
            return refused("你的金券不足。");
        }
        t.colour = colour;
        return new byte[] {0};
    }
}
