package stubserver;

/**
 * Stand-in for the part of the game's server that runs the events, which is not part of this
 * project: the event screen asks for the event running now (0x1700, answered by 0x1701: its id
 * and name, or id -1 when none runs), the details of an event by its id (0x1702, answered by
 * 0x1703: the text), the two lists of events (0x1704, answered by 0x1705: each entry's id, name
 * and time) and the rules of an entry of a list (0x1706: list and id, answered by 0x1707: the
 * text). The events are a fixed table; the first of the first list is the one running.
 * A reply starts with its kind byte.
 */
final class ArenaService {
    /** An event: its id, name, when it runs and its rules. */
    record Event(short id, String name, String time, String rules) {}

    /** The daily events (list 0) and the weekly ones (list 1). */
    static final Event[][] EVENTS = {
        {
            new Event((short) 201, "竞技擂台", "每日 全天", "与其他玩家在竞技场比武，胜者得竞技积分。"),
            new Event((short) 202, "悬赏追捕", "每日 12:00-14:00", "在悬赏使者处接下悬赏，击败目标领取赏金。"),
        },
        {
            new Event((short) 301, "阵营大战", "每周六 20:00-21:00", "两大阵营对战，按击杀数排名发放奖励。"),
        },
    };

    private static Event event(int list, short id) {
        for (Event e : EVENTS[list]) {
            if (e.id() == id) {
                return e;
            }
        }
        return null;
    }

    /** The event running now: the first of the daily list. */
    byte[] currentEvent() {
        Event now = EVENTS[0][0];
        return Body.reply(0).sh(now.id()).s(now.name()).toByteArray();
    }

    /** The details of the event with this id (the running one's level): name, time and rules. */
    byte[] eventDetails(short id) {
        Event e = event(0, id) != null ? event(0, id) : event(1, id);
        String text = e == null ? "没有这个活动。" : e.name() + "/m时间: " + e.time() + "/m" + e.rules();
        return Body.reply(e == null ? 1 : 0).s(text).toByteArray();
    }

    /** Both lists: per list a count, then each event's id, name and time. */
    byte[] eventLists() {
        Body out = Body.reply(0);
        for (Event[] list : EVENTS) {
            out.b(list.length);
            for (Event e : list) {
                out.sh(e.id()).s(e.name()).s(e.time());
            }
        }
        return out.toByteArray();
    }

    /** The rules of the event with this id in the list asked. */
    byte[] eventRules(byte list, short id) {
        Event e = list == 0 || list == 1 ? event(list, id) : null;
        return Body.reply(e == null ? 1 : 0).s(e == null ? "没有这个活动。" : e.rules()).toByteArray();
    }
}
