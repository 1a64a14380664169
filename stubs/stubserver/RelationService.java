package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Body.str;

/**
 * Stand-in for the friends part of the game's server, which is not part of this project: each
 * role's friends and blacklist (id and name, in the order added) and its referrer, in memory.
 * Adding (0x0d00, kind 0 friend, 1 blacklist: id, name) answers 0x0d01 with the result the
 * client's panel names (0 done, 1 or 2 oneself, 3 or 4 already listed); a role put on one list
 * leaves the other. Deleting (0x0d02, kind as adding: id) answers 0x0d03; 0x0d08 clears the
 * blacklist. The lists (0x0d04 → 0x0d05, 0x0d06 → 0x0d07) say who is in the world, with its map,
 * tier and level. The referrer, one of the friends, is set or cancelled (0x0d09, kind 0 or 1: id)
 * and answered as the client's handler reads it, 0x0d10 (kind 0 and a text, 1 when the role is not
 * a friend); the roles that named a role their referrer are its recommendations (0x5832 → 0x5833)
 * and the rows of its rebate record (0x0d11 → 0x0d12).
 */
final class RelationService {
    private static final byte FRIEND = 0, BLACKLIST = 1;

    /** A role: its name, level and map, the map null when it is not in the world. */
    record Player(String name, String map, int level) {
    }

    /** The roles by id: the player, or null for no role. */
    interface World {
        Player find(int roleId);
    }

    private final World world;
    /** Per role id: its friends and its blacklist (id to name), its referrer's id. */
    private final Map<Integer, Map<Integer, String>> friends = new HashMap<>();
    private final Map<Integer, Map<Integer, String>> blacklists = new HashMap<>();
    private final Map<Integer, Integer> referrers = new HashMap<>();

    RelationService(World world) {
        this.world = world;
    }

    private Map<Integer, String> list(int roleId, byte kind) {
        return (kind == FRIEND ? friends : blacklists).computeIfAbsent(roleId, k -> new LinkedHashMap<>());
    }

    synchronized byte[] add(int roleId, byte kind, DataInputStream in) throws IOException {
        int id = in.readInt();
        String name = str(in);
        Map<Integer, String> list = list(roleId, kind);
        int result = id == roleId ? 1 + kind : list.containsKey(id) ? 3 + kind : 0;
        if (result == 0) {
            list.put(id, name);
            list(roleId, (byte) (1 - kind)).remove(id);
            if (kind == BLACKLIST && referrers.getOrDefault(roleId, 0) == id) {
                referrers.remove(roleId);
            }
        }
        return new byte[] {(byte) result};
    }

    synchronized byte[] delete(int roleId, byte kind, int id) {
        list(roleId, kind).remove(id);
        if (kind == FRIEND && referrers.getOrDefault(roleId, 0) == id) {
            referrers.remove(roleId);
        }
        return new byte[] {0};
    }

    synchronized void clearBlacklist(int roleId) {
        list(roleId, BLACKLIST).clear();
    }

    /** The friends: id, name, referrer flag, online flag and, online, the map, tier and level. */
    synchronized byte[] friends(int roleId) {
        Map<Integer, String> list = list(roleId, FRIEND);
        Body out = Body.reply(0).sh(list.size());
        list.forEach((id, name) -> {
            out.i(id).s(name).b(referrers.getOrDefault(roleId, 0).intValue() == id ? 1 : 0);
            Player p = world.find(id);
            if (p == null || p.map() == null) {
                out.b(0);
            } else {
                out.b(1).s(p.map()).b(0).i(p.level());
            }
        });
        return out.toByteArray();
    }

    /** The blacklist: id, name, online flag and, online, a remark (the map), tier and level. */
    synchronized byte[] blacklist(int roleId) {
        Map<Integer, String> list = list(roleId, BLACKLIST);
        Body out = Body.reply(0).sh(list.size());
        list.forEach((id, name) -> {
            Player p = world.find(id);
            if (p == null || p.map() == null) {
                out.i(id).s(name).b(0);
            } else {
                out.i(id).s(name).b(1).s(p.map()).b(0).i(p.level());
            }
        });
        return out.toByteArray();
    }

    /** Binds (kind 0) or cancels (kind 1) the friend as the role's referrer. */
    synchronized byte[] referrer(int roleId, byte kind, int id) {
        String name = list(roleId, FRIEND).get(id);
        if (name == null) {
            return Body.reply(1).s("对方不是你的好友。").toByteArray();
        }
        if (kind == 0) {
            referrers.put(roleId, id);
            return Body.reply(0).s("已将【" + name + "】设为推荐人。").toByteArray();
        }
        referrers.remove(roleId, id);
        return Body.reply(0).s("已取消【" + name + "】的推荐人资格。").toByteArray();
    }

    /** The roles that named this one their referrer: name, level twice (now and when named), no rebates left. */
    synchronized byte[] recommended(int roleId) {
        List<Player> named = new ArrayList<>();
        referrers.forEach((id, referrer) -> {
            Player p = world.find(id);
            if (referrer == roleId && p != null) {
                named.add(p);
            }
        });
        Body out = Body.reply(0).sh(named.size());
        named.forEach(p -> out.s(p.name()).i(p.level()).i(p.level()).b(0));
        return out.toByteArray();
    }

    /**
     * The rebate record (ProfitPanel): the totals in 元宝 and 金券, then per role that named this one
     * its referrer its id, name, level and rebate in 元宝 (flag 0); every real-money payment is
     * refused here (RechargeService), so none has earned a rebate.
     */
    synchronized byte[] rebates(int roleId) {
        Body out = Body.reply(0).i(0).i(0);
        List<Integer> named = new ArrayList<>();
        referrers.forEach((id, referrer) -> {
            if (referrer == roleId && world.find(id) != null) {
                named.add(id);
            }
        });
        out.sh(named.size());
        for (int id : named) {
            Player p = world.find(id);
            out.i(id).s(p.name()).s(p.level() + "级").i(0).b(0);
        }
        return out.toByteArray();
    }
}
