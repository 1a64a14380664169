package stubserver;

import java.util.List;

/**
 * Stand-in for the part of the game's server that runs the recharge screen, which is not part of
 * this project (group 0x12). Its offers (0x1200: the saved version → 0x1201: version 1, one SMS
 * section, one card table, phone and online pay shown, the terms; then 0x1205: notice and the
 * introduction's title and text) are only shown: this stand-in takes no real money, so a card
 * (0x1202 → 0x1203), phone or online payment (0x1210 → 0x1211, kind 1) is refused with a text and
 * never answered with an address; an SMS purchase goes out from the client alone. The exchange of
 * 元宝 for 金券 at 1 to 10 (0x1206: 元宝 → 0x1207: kind 0 with the 元宝 paid and 金券 got, else kind
 * 1 and a text) moves the role's own balances in NpcService's purse. A reply starts with its kind.
 */
final class RechargeService {
    private static final byte VERSION = 1;
    /** 金券 got for one 元宝. */
    static final int COUPONS_PER_INGOT = 10;
    private static final String REFUSED = "本服务器不受理真实货币充值。";

    private final NpcService npcs;

    RechargeService(NpcService npcs) {
        this.npcs = npcs;
    }

    /** The offers (0x1201), then the notice and introduction (0x1205). */
    static List<Reply> offers() {
        Body info = Body.reply(0).b(VERSION).b(1);
        info.s("短信充值").b(1).s("CZ").s("10086").b(10).sh(100).sh(0).s("全国").s("短信费用由运营商收取。").s("运营商");
        info.s("短信充值条款：充值成功后元宝即时到账。");
        info.b(1).i(1).s("充值卡").b(1).sh(10).sh(100).sh(0);
        info.s("充值卡条款：请核对卡号与密码。");
        info.b(1).b(1);
        Body names = Body.reply(0).s("本服务器仅供试玩，不受理真实充值。").s("充值说明").s("元宝可在商城购买物品，也可兑换金券。");
        return List.of(new Reply(0x1201, info.toByteArray()), new Reply(0x1205, names.toByteArray()));
    }

    /** A card or phone or online payment: refused with a text. */
    static byte[] refuse() {
        return Body.reply(1).s(REFUSED).toByteArray();
    }

    /** The card payment's reply: only a text. */
    static byte[] refuseCard() {
        return Body.reply(0).s(REFUSED).toByteArray();
    }

    /** Exchanges the 元宝 for 金券: kind 0 with both, or kind 1 and why not. */
    byte[] exchange(int roleId, int ingots) {
        if (ingots <= 0 || !npcs.pay(roleId, 0, ingots, -ingots * COUPONS_PER_INGOT)) {
            return Body.reply(1).s("你没有那么多元宝。").toByteArray();
        }
        return Body.reply(0).i(ingots).i(ingots * COUPONS_PER_INGOT).toByteArray();
    }
}
