package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the trade between two roles of the game's server, which is not part of this
 * project. A role asks another in the world (0x0b00: its id), which is asked in turn (0x0b03) and
 * answers (0x0b04, kind 0 yes); a yes opens the trade on both sides (0x0b07 to the asking role with
 * the other's name and level, 0x0b05 to the other), a no is told to the asking role (0x0b07 kind
 * 1). Each side's offer (0x0b10: money, then each item's id and count), lock (0x0b12) and
 * confirmation (0x0b14, after both locked) reach the other side (0x0b11 with the items, 0x0b13,
 * 0x0b15); when both have confirmed, the offered items (ItemService) and money (NpcService's purse)
 * change bags and purses, both get the end (0x0b17, kind 0, or kind 1 and why when a side no longer
 * has its offer) and their bags afresh (0x0301). Cancelling (0x0b16) is told to the other (0x0b09).
 */
final class TradeService {
    /** A role's purse changed by a trade is sent to it afresh. */
    interface Refresh {
        void purse(int roleId) throws IOException;
    }

    /** One side of a trade: whom with, what it offers, whether it locked and confirmed. */
    private static final class Side {
        final int partner;
        int money;
        List<ItemService.Item> items = new ArrayList<>();
        boolean locked, confirmed;

        Side(int partner) {
            this.partner = partner;
        }
    }

    private final TeamService.Pusher pusher;
    private final Refresh refresh;
    private final RelationService.World world;
    private final ItemService items;
    private final NpcService npcs;
    /** Per asked role: who asked it. Per role in a trade: its side. */
    private final Map<Integer, Integer> asked = new HashMap<>();
    private final Map<Integer, Side> sides = new HashMap<>();

    TradeService(TeamService.Pusher pusher, Refresh refresh, RelationService.World world, ItemService items,
            NpcService npcs) {
        this.pusher = pusher;
        this.refresh = refresh;
        this.world = world;
        this.items = items;
        this.npcs = npcs;
    }

    synchronized void ask(int roleId, int targetId) throws IOException {
        RelationService.Player target = world.find(targetId);
        if (target == null || target.map() == null || sides.containsKey(targetId) || targetId == roleId) {
            pusher.push(roleId, 0x0b01, Body.reply(0).s("对方现在无法交易。").toByteArray());
            return;
        }
        asked.put(targetId, roleId);
        RelationService.Player me = world.find(roleId);
        pusher.push(targetId, 0x0b03, Body.reply(0).i(roleId).s(me.name()).b(0).b(0).b(0).b(me.level())
                .i(me.level()).toByteArray());
    }

    /** The asked role's answer (kind 0 yes): the trade opens on both sides, or the no is told. */
    synchronized void answer(int roleId, byte kind) throws IOException {
        Integer from = asked.remove(roleId);
        if (from == null) {
            return;
        }
        RelationService.Player me = world.find(roleId);
        boolean open = kind == 0 && !sides.containsKey(from) && !sides.containsKey(roleId);
        pusher.push(from, 0x0b07, Body.reply(open ? 0 : 1).i(roleId).s(me.name()).b(0).b(0).b(0).b(me.level())
                .toByteArray());
        if (open) {
            sides.put(from, new Side(roleId));
            sides.put(roleId, new Side(from));
            pusher.push(roleId, 0x0b05, Body.reply(0).s("").toByteArray());
        }
    }

    /** The side's offer: its money and items (id, count); the other side sees them whole. */
    synchronized void offer(int roleId, DataInputStream in) throws IOException {
        Side s = sides.get(roleId);
        int money = in.readInt();
        List<ItemService.Item> offered = new ArrayList<>();
        for (int n = in.readByte(); n > 0; n--) {
            ItemService.Item item = items.inBag(roleId, in.readShort());
            int count = in.readByte();
            if (item != null) {
                offered.add(item.count(count));
            }
        }
        if (s == null || s.locked) {
            return;
        }
        s.money = money;
        s.items = offered;
        Body out = Body.reply(0).i(money).b(offered.size());
        offered.forEach(item -> ItemService.item(out, item));
        pusher.push(s.partner, 0x0b11, out.toByteArray());
    }

    synchronized void lock(int roleId) throws IOException {
        Side s = sides.get(roleId);
        if (s != null && !s.locked) {
            s.locked = true;
            pusher.push(s.partner, 0x0b13, new byte[] {0});
        }
    }

    /** A confirmation after both locked; the second one makes the exchange. */
    synchronized void confirm(int roleId) throws IOException {
        Side s = sides.get(roleId);
        Side other = s == null ? null : sides.get(s.partner);
        if (s == null || !s.locked || !other.locked || s.confirmed) {
            return;
        }
        s.confirmed = true;
        pusher.push(s.partner, 0x0b15, new byte[] {0});
        if (other.confirmed) {
            exchange(roleId, s, s.partner, other);
        }
    }

    private void exchange(int a, Side sa, int b, Side sb) throws IOException {
        sides.remove(a);
        sides.remove(b);
        String failed = has(a, sa) ? has(b, sb) ? null : world.find(b).name() : world.find(a).name();
        byte[] end = failed == null ? new byte[] {0} : Body.reply(1).s(failed + "的物品或金钱不足，交易失败。").toByteArray();
        if (failed == null) {
            move(a, sa, b);
            move(b, sb, a);
        }
        for (int id : new int[] {a, b}) {
            pusher.push(id, 0x0b17, end);
            pusher.push(id, 0x0301, items.enter(id));
            refresh.purse(id);
        }
    }

    /** Whether the role still has what its side offers. */
    private boolean has(int roleId, Side s) {
        for (ItemService.Item offered : s.items) {
            ItemService.Item item = items.inBag(roleId, offered.id());
            if (item == null || item.count() < offered.count()) {
                return false;
            }
        }
        return npcs.money(roleId) >= s.money;
    }

    private void move(int from, Side s, int to) {
        for (ItemService.Item offered : s.items) {
            items.give(to, items.take(from, offered.id(), offered.count()));
        }
        npcs.pay(from, s.money, 0, 0);
        npcs.pay(to, -s.money, 0, 0);
    }

    synchronized void cancel(int roleId) throws IOException {
        Side s = sides.remove(roleId);
        if (s != null) {
            sides.remove(s.partner);
            pusher.push(s.partner, 0x0b09, Body.reply(0).s(world.find(roleId).name() + "取消了交易。").toByteArray());
        }
    }
}
