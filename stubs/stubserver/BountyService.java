package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Stand-in for the game's bounty board, which is not part of this project: the bounty envoy's
 * screens publish a bounty on a role by its name (0x1100: the envoy's tile, the name, currency
 * 0 money or 1 金券, amount, text; answered by 0x1101), page the open bounties (0x1104 → 0x1105),
 * show one's details (0x1106 → 0x1107), list the role's own bounties (0x1102 mode 0) and its
 * bounty cards (mode 1, the bounties it has hunted; → 0x1103) and act on one of them (0x1108:
 * pay, refuse or claim → 0x1109). The amount is taken from the poster's purse (NpcService) when
 * it publishes. A bounty is hunted when a player battle (BattleService) ends with its target
 * beaten: it leaves the board and becomes the winner's card (status 1); the hunter claims it
 * (status 2), then the poster pays the amount to the hunter or refuses (the amount is kept), and
 * the bounty is done. The bounties are kept in memory. A reply starts with its kind byte.
 */
final class BountyService {
    /** A bounty: its poster, target, currency, amount and text; no hunter while open (status 0). */
    private static final class Bounty {
        final int id, posterId, amount;
        final String poster, target, text;
        final byte currency;
        /** 0 open, 1 hunted, 2 claimed by the hunter. */
        byte status;
        int hunterId;
        String hunter = "";

        Bounty(int id, int posterId, String poster, String target, byte currency, int amount, String text) {
            this.id = id;
            this.posterId = posterId;
            this.poster = poster;
            this.target = target;
            this.currency = currency;
            this.amount = amount;
            this.text = text;
        }
    }

    /** The function bit of the NPC that keeps the board (MenuScreen's bits). */
    private static final int BOARD = 2048;
    private static final String[] CURRENCIES = {"金币", "金券"};

    private final Supplier<List<RankService.Player>> players;
    private final NpcService npcs;
    /** Every bounty, the newest last. */
    private final List<Bounty> bounties = new ArrayList<>();
    private int lastId = 500;

    BountyService(Supplier<List<RankService.Player>> players, NpcService npcs) {
        this.players = players;
        this.npcs = npcs;
    }

    /** Whether the bounty envoy stands at the tile the request was made at. */
    private static boolean atBoard(short x, short y) {
        for (NpcService.Npc n : NpcService.NPCS) {
            if (n.x() == x && n.y() == y && (n.flags() & BOARD) != 0) {
                return true;
            }
        }
        return false;
    }

    private static byte[] text(int kind, String text) {
        return Body.reply(kind).s(text).toByteArray();
    }

    /**
     * The role publishes a bounty on the role of that name: not itself, an amount above 0 of
     * money or 金券 that its purse covers, which is taken.
     */
    synchronized byte[] publish(int roleId, String poster, short x, short y, String target, byte currency,
            int amount, String text) {
        boolean known = players.get().stream().anyMatch(p -> p.name().equals(target));
        String refused = !atBoard(x, y) ? "这里不能发布悬赏。" : !known ? "没有这个玩家。"
                : target.equals(poster) ? "不能悬赏自己。" : currency < 0 || currency > 1 || amount <= 0 ? "赏金不正确。"
                : !npcs.pay(roleId, currency == 0 ? amount : 0, 0, currency == 1 ? amount : 0)
                        ? "你的" + CURRENCIES[currency] + "不足。" : null;
        if (refused != null) {
            return text(1, refused);
        }
        bounties.add(new Bounty(++lastId, roleId, poster, target, currency, amount, text));
        return text(0, "悬赏发布成功。");
    }

    /** A page of the open bounties, newest first: the total, then each one's target, poster and amount. */
    synchronized byte[] page(short x, short y, short offset, byte size) {
        List<Bounty> open = new ArrayList<>();
        if (atBoard(x, y)) {
            bounties.stream().filter(b -> b.status == 0).forEach(b -> open.add(0, b));
        }
        int from = Math.max(0, Math.min(open.size(), offset)), to = Math.min(open.size(), from + Math.max(0, size));
        Body out = Body.reply(0).i(open.size()).sh(to - from);
        for (Bounty b : open.subList(from, to)) {
            out.i(b.id).s(b.target).b(0).s(b.poster).b(0).b(b.currency).i(b.amount);
        }
        return out.toByteArray();
    }

    /** A bounty's details: target, poster, amount and text. */
    synchronized byte[] details(int id) {
        for (Bounty b : bounties) {
            if (b.id == id) {
                return text(0, "悬赏目标: " + b.target + "/m发布者: " + b.poster + "/m赏金: " + b.amount
                        + CURRENCIES[b.currency] + "/m说明: " + b.text);
            }
        }
        return text(1, "这个悬赏不存在。");
    }

    /** A player battle ended with the role of that name beaten by the winner: its open bounties are hunted. */
    synchronized void beaten(String target, int winnerId, String winner) {
        bounties.stream().filter(b -> b.status == 0 && b.target.equals(target)).forEach(b -> {
            b.status = 1;
            b.hunterId = winnerId;
            b.hunter = winner;
        });
    }

    /**
     * The role's own bounties (mode 0), each with its status and hunter, or its cards (mode 1),
     * the bounties it has hunted, each with its status and poster.
     */
    synchronized byte[] mine(int roleId, short x, short y, byte mode) {
        List<Bounty> own = new ArrayList<>();
        if (atBoard(x, y)) {
            bounties.stream().filter(b -> mode == 0 ? b.posterId == roleId : b.status > 0 && b.hunterId == roleId)
                    .forEach(own::add);
        }
        Body out = Body.reply(0).sh(own.size());
        for (Bounty b : own) {
            out.i(b.id).s(b.target).b(0).b(b.currency).i(b.amount).b(b.status).s(mode == 0 ? b.hunter : b.poster).b(0);
        }
        return out.toByteArray();
    }

    /**
     * The hunter claims its card (action 0, status 1 → 2); the poster pays (1: the amount goes to
     * the hunter) or refuses (2) a claimed bounty, which is then done.
     */
    synchronized byte[] act(int roleId, int id, byte action) {
        Bounty b = bounties.stream().filter(o -> o.id == id).findFirst().orElse(null);
        if (b == null || action < 0 || action > 2) {
            return text(1, "这个悬赏不存在。");
        }
        if (action == 0) {
            if (b.hunterId != roleId || b.status != 1) {
                return text(1, "这个赏金不能领取。");
            }
            b.status = 2;
            return text(0, "已向" + b.poster + "申请赏金。");
        }
        if (b.posterId != roleId || b.status != 2) {
            return text(1, "这个悬赏还没有人领取赏金。");
        }
        bounties.remove(b);
        if (action == 2) {
            return text(0, "你拒绝了给予赏金。");
        }
        npcs.pay(b.hunterId, b.currency == 0 ? -b.amount : 0, 0, b.currency == 1 ? -b.amount : 0);
        return text(0, "赏金已给予" + b.hunter + "。");
    }
}
