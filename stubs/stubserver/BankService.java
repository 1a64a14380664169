package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the part of the game's server that runs the banker's loans and deposits, which is
 * not part of this project (group 0x18). Loans: the offers (0x1801 → 0x1802: amount, offer id,
 * days, repayment and the 元宝 pledged, amounts in gold, 10000 of the money), taking one (0x1803:
 * offer id → 0x1804, a text; the amount paid out, the pledge taken), the loan held (0x1805 →
 * 0x1806: type 1 with amount, repayment, pledge and seconds left, else type 0) and repaying it
 * (0x1807: 1 with money, the pledge given back, or 2 with the pledge → 0x1808: kind 0 and a
 * text, else kind 1). Deposits: the terms (0x1809 → 0x180A: days, rate in hundredths of a
 * percent), depositing (0x180B: gold, days → 0x180C, a text), the list (0x180D → 0x180E: id,
 * amount in money, rate, dates "yyyy-MM-dd HH:mm:ss", 1 when due; then the principal in gold and
 * the interest due in money) and withdrawing (0x180F: id → 0x1810, a text: a deposit taken before
 * its due date earns no interest). One loan and any deposits per role, kept in memory while it
 * runs; the money and 元宝 are NpcService's purse. The banker also exchanges 金券 for 元宝 (0x1811
 * → 0x1812: one 元宝 for ten 金券, at most the role's 金券; 0x1813: 金券 → 0x1814, a text).
 * A reply starts with its kind byte.
 */
final class BankService {
    /** One gold in the role's money. */
    private static final int GOLD = 10000;
    /** The loan offers: amount (gold), offer id, days, repayment (gold), 元宝 pledged. */
    private static final int[][] LOANS = {{10, 1, 7, 11, 10}, {10, 2, 30, 13, 10}, {50, 3, 30, 60, 50}};
    /** The deposit terms: days, rate in hundredths of a percent. */
    private static final int[][] TERMS = {{7, 250}, {30, 500}};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private record Loan(int amount, int repay, int pledge, LocalDateTime due) {}

    private record Deposit(int id, int gold, int rate, LocalDateTime from, LocalDateTime due) {}

    private final NpcService npcs;
    private final Map<Integer, Loan> loans = new HashMap<>();
    private final Map<Integer, List<Deposit>> deposits = new HashMap<>();
    private int lastDeposit;

    BankService(NpcService npcs) {
        this.npcs = npcs;
    }

    byte[] loanOffers() {
        Body out = Body.reply(0).i(LOANS.length);
        for (int[] l : LOANS) {
            out.i(l[0]).i(l[1]).sh(l[2]).i(l[3]).i(l[4]);
        }
        return out.toByteArray();
    }

    /** Lends the offer's amount against its pledge: a text saying so, or why not. */
    synchronized byte[] borrow(int roleId, int offer) {
        int[] l = null;
        for (int[] o : LOANS) {
            l = o[1] == offer ? o : l;
        }
        String text = l == null ? "没有这种贷款。" : loans.containsKey(roleId) ? "你已有一笔贷款，请先还清。"
                : !npcs.pay(roleId, -l[0] * GOLD, l[4], 0) ? "你的元宝不足以抵押。" : null;
        if (text == null) {
            loans.put(roleId, new Loan(l[0], l[3], l[4], LocalDateTime.now().plusDays(l[2])));
            text = "贷款成功，获得" + l[0] + "金。";
        }
        return Body.reply(0).s(text).toByteArray();
    }

    /** The role's loan: type 1, amount, repayment, pledge and the seconds to its due time; type 0 with none. */
    synchronized byte[] loan(int roleId) {
        Loan l = loans.get(roleId);
        if (l == null) {
            return Body.reply(0).b(0).toByteArray();
        }
        long left = Math.max(0, java.time.Duration.between(LocalDateTime.now(), l.due()).getSeconds());
        return Body.reply(0).b(1).i(l.amount()).i(l.repay()).i(l.pledge()).i((int) left).toByteArray();
    }

    /** Repays the loan with money (1; the pledge back) or with the pledge (2): kind 0 and a text, else kind 1. */
    synchronized byte[] repay(int roleId, byte with) {
        Loan l = loans.get(roleId);
        String refused = l == null ? "你没有贷款。" : with != 1 && with != 2 ? "没有这种还款方式。"
                : with == 1 && !npcs.pay(roleId, l.repay() * GOLD, -l.pledge(), 0) ? "你的身上没有这么多钱。" : null;
        if (refused != null) {
            return Body.reply(1).s(refused).toByteArray();
        }
        loans.remove(roleId);
        return Body.reply(0).s(with == 1 ? "贷款已还清，抵押的元宝已退还。" : "贷款已用抵押的元宝还清。").toByteArray();
    }

    byte[] depositTerms() {
        Body out = Body.reply(0).i(TERMS.length);
        for (int[] t : TERMS) {
            out.i(t[0]).i(t[1]);
        }
        return out.toByteArray();
    }

    private List<Deposit> deposits(int roleId) {
        return deposits.computeIfAbsent(roleId, id -> new ArrayList<>());
    }

    /** Deposits the gold for the term of the days: a text saying so, or why not. */
    synchronized byte[] deposit(int roleId, int gold, short days) {
        int[] term = null;
        for (int[] t : TERMS) {
            term = t[0] == days ? t : term;
        }
        String text = term == null ? "没有这种存款期限。"
                : gold <= 0 || !npcs.pay(roleId, gold * GOLD, 0, 0) ? "你的身上没有这么多钱。" : null;
        if (text == null) {
            LocalDateTime now = LocalDateTime.now();
            deposits(roleId).add(new Deposit(++lastDeposit, gold, term[1], now, now.plusDays(days)));
            text = "存款成功，存入" + gold + "金。";
        }
        return Body.reply(0).s(text).toByteArray();
    }

    /** The interest a deposit has earned, in money: its rate when due, none before. */
    private static int interest(Deposit d) {
        return LocalDateTime.now().isBefore(d.due()) ? 0 : d.gold() * d.rate();
    }

    /** The role's deposits, their principal in gold and the interest due in money. */
    synchronized byte[] depositList(int roleId) {
        List<Deposit> list = deposits(roleId);
        Body out = Body.reply(0).i(list.size());
        int principal = 0, interest = 0;
        for (Deposit d : list) {
            boolean due = !LocalDateTime.now().isBefore(d.due());
            out.i(d.id()).i(d.gold() * GOLD).i(d.rate()).s(d.from().format(DATE)).s(d.due().format(DATE)).b(due ? 1 : 0);
            principal += d.gold();
            interest += interest(d);
        }
        return out.i(principal).i(interest).toByteArray();
    }

    /** Withdraws the deposit, with its interest when due: a text saying what came back. */
    synchronized byte[] withdraw(int roleId, int id) {
        Deposit d = deposits(roleId).stream().filter(x -> x.id() == id).findFirst().orElse(null);
        if (d == null) {
            return Body.reply(1).s("没有这笔存款。").toByteArray();
        }
        deposits(roleId).remove(d);
        npcs.pay(roleId, -(d.gold() * GOLD + interest(d)), 0, 0);
        return Body.reply(0).s("取出了" + d.gold() + "金" + (interest(d) > 0 ? "及利息。" : "。")).toByteArray();
    }

    /** The exchange of 金券 for 元宝: one 元宝 for ten 金券, at most the role's 金券. */
    byte[] couponRate(int roleId) {
        return Body.reply(0).i(1).i(RechargeService.COUPONS_PER_INGOT).i(npcs.purse(roleId).coupons).toByteArray();
    }

    /** Exchanges the 金券 (whole tens of them) for 元宝: a text saying what it gave, or why not. */
    synchronized byte[] exchangeCoupons(int roleId, int coupons) {
        int ingots = coupons / RechargeService.COUPONS_PER_INGOT, used = ingots * RechargeService.COUPONS_PER_INGOT;
        if (ingots <= 0 || !npcs.pay(roleId, 0, -ingots, used)) {
            return Body.reply(0).s("你的金券不足以兑换。").toByteArray();
        }
        return Body.reply(0).s("成功将" + used + "金券兑换成" + ingots + "元宝。").toByteArray();
    }
}
