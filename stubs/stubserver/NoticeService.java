package stubserver;

/**
 * Stand-in for the announcements of the game's server, which are not part of this project: the
 * notices an NPC with the announcement function shows. The list (0x0026) comes back as the
 * client's ChatList reads it (0x0027: each notice's id and title, no chat lines), a notice asked by
 * its id (0x0028) as its text (0x0029, kind 0; kind 1 for no such notice).
 */
final class NoticeService {
    /** The notices: title and text; a notice's id is its place here plus one. */
    private static final String[][] NOTICES = {
        {"替身服务器说明", "这是本机的替身服务器，游戏数据只保存在内存中，关闭后不会保留。"},
        {"好友与黑名单", "在聊天界面的私聊频道中可以打开好友列表和黑名单列表。"},
    };

    static byte[] list() {
        Body out = Body.reply(0).b(NOTICES.length);
        for (int i = 0; i < NOTICES.length; i++) {
            out.sh(i + 1).s(NOTICES[i][0]);
        }
        return out.b(0).toByteArray();
    }

    static byte[] notice(short id) {
        return id < 1 || id > NOTICES.length ? new byte[] {1} : Body.reply(0).s(NOTICES[id - 1][1]).toByteArray();
    }
}
