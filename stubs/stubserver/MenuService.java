package stubserver;

/**
 * Stand-in for the parts of the game's server behind the world's menus, which are not part of this
 * project. On entering the world a role gets (beside SkillService's skill tree) its task lists
 * (0x0701: one list, of the main task, with no task taken) and the team kinds of the team screen
 * (0x0941: one plain kind, no dungeons and no tasks to team up for). The auto-fight screen's
 * texts (0x0237) come back blank (0x0238).
 * A reply starts with its kind byte, then the body as the client's readers read it.
 */
final class MenuService {

    byte[] tasks() {
        return Body.reply(0).b(1).b(0).b(0).toByteArray();
    }

    /** The team kinds as "name_kind" pairs, the dungeon levels likewise, the dungeons and the tasks. */
    byte[] teamKinds() {
        return Body.reply(0).s("普通_0").s("").sh(0).sh(0).toByteArray();
    }

    byte[] autoFightTexts() {
        return Body.reply(0).s("").s("").toByteArray();
    }
}
