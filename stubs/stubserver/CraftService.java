package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the part of the game's server that does the smith's work, which is not part of
 * this project. The smith (NpcService's "铁匠", whose tile each request names) repairs the role's
 * weapons and armours, worn down by use, for {@value #REPAIR_PRICE} of the role's money a point
 * of durability: the costs (0x0508: mode 0 everything, 1 the bag's, 2 the worn ones, in the order
 * of the client's list), everything (0x0512) or one item (0x0510); it pierces a socket into a
 * bag's weapon or armour (0x1400) for the item's price, up to {@value #SOCKETS} sockets; and its
 * craft screen's four modes (group 0x14: inject, compose, enchant, strengthen) take the materials and
 * price of a recipe of a small table of its own; their pickers' `#` shows the composed item (0x1414
 * → 0x1415) or the strengthen entry's text (0x1428 → 0x1429). The bag's inlay, strengthen, decompose and gem
 * removal and the card synthesis screen (0x0342-0x0356: two cards, four slots) are answered here
 * too. What the work changes on an item is ItemService's Wear; the bag is ItemService's, the money
 * NpcService's purse. A made item goes to the client's bag as a purchase's (0x0503); as the client's
 * screens neither take out what a work used nor show the item worked on as it is now, a work done
 * is followed by the bag as it is now (0x0301), from the bag screen with a sort reply of kind 1. All requests come in under the server's lock. A reply starts with its kind byte.
 */
final class CraftService {
    /** The items of the smith's work, which the merchant sells: two blueprints, a gem, two materials and the bag's strengthening stone. */
    static final ItemService.Item RUNE_PLAN = new ItemService.Item((short) 21, "符文图纸", 0, 1, 800, 804, 0, 0, 10),
            ENCHANT_PLAN = new ItemService.Item((short) 22, "附魔图纸", 0, 1, 800, 805, 0, 0, 10),
            RUNE = new ItemService.Item((short) 23, "符文石", 0, 1, 700, 0, 0, 0, 10),
            IRON = new ItemService.Item((short) 24, "精铁", 0, 1, 800, 0, 0, 0, 10),
            LUCK = new ItemService.Item((short) 25, "幸运石", 0, 1, 800, 809, 0, 0, 10),
            STONE = new ItemService.Item((short) 26, "强化石", 0, 1, 800, 1111, 0, 0, 10);

    /**
     * A recipe: what the player picks for it (a blueprint's id, a compose or strengthen entry),
     * the materials it takes, its price in money and the name of what it makes.
     */
    private record Recipe(String key, ItemService.Item[] materials, int price, String result) {}

    /** Mode 0 inject, 1 compose, 2 enchant, 3 strengthen: the recipes of each. */
    private static final Recipe[][] RECIPES = {
        {new Recipe("21", new ItemService.Item[] {RUNE}, 20, "符文之语")},
        {new Recipe("符文石", new ItemService.Item[] {IRON, IRON}, 20, "符文石")},
        {new Recipe("22", new ItemService.Item[] {IRON}, 30, "附魔")},
        {new Recipe("强化", new ItemService.Item[] {IRON}, 20, "强化")},
    };
    /** Compose's one kind of item (ItemDialog's type list) and what the auxiliary materials add to a price, each. */
    private static final byte GEMS = 1;
    private static final int AUX_PRICE = 10;

    /** The smith's tile. */
    private static final int SMITH_X = 12, SMITH_Y = 17;
    private static final int REPAIR_PRICE = 2;
    /** The sockets an item takes at most: the six gem slots of the client's craft screen. */
    private static final int SOCKETS = 6;

    private final ItemService items;
    private final NpcService npcs;

    CraftService(ItemService items, NpcService npcs) {
        this.items = items;
        this.npcs = npcs;
    }

    private static boolean atSmith(short x, short y) {
        return x == SMITH_X && y == SMITH_Y;
    }

    private static boolean equipment(ItemService.Item item) {
        return item != null && (item.category() == 100 || item.category() / 100 == 2);
    }

    /** What repairing the item costs; 0 when it needs none or cannot be repaired. */
    private static int repairCost(ItemService.Items r, ItemService.Item item) {
        return equipment(item) ? (ItemService.DURABILITY - r.wear(item.id()).durability) * REPAIR_PRICE : 0;
    }

    /** The worn-down items of the bag (mode 1), the worn slots (mode 2) or both (0), in the client's list order. */
    private static List<ItemService.Item> wornDown(ItemService.Items r, int mode) {
        List<ItemService.Item> out = new ArrayList<>();
        for (ItemService.Item item : mode == 2 ? List.<ItemService.Item>of() : r.bag) {
            if (repairCost(r, item) > 0) {
                out.add(item);
            }
        }
        for (ItemService.Item item : mode == 1 ? new ItemService.Item[0] : r.worn) {
            if (repairCost(r, item) > 0) {
                out.add(item);
            }
        }
        return out;
    }

    /** 0x0509 to 0x0508 (mode, two bytes, tile): no base cost, then each worn-down item's id and cost; kind 1 away from the smith. */
    byte[] repairCosts(int roleId, DataInputStream in) throws IOException {
        byte mode = in.readByte();
        in.skipBytes(2);
        short x = in.readShort(), y = in.readShort();
        if (!atSmith(x, y)) {
            return new byte[] {1};
        }
        ItemService.Items r = items.of(roleId);
        List<ItemService.Item> list = wornDown(r, mode);
        Body out = Body.reply(0).i(0).sh(list.size());
        list.forEach(item -> out.sh(item.id()).i(repairCost(r, item)));
        return out.toByteArray();
    }

    /**
     * 0x0513: repairs everything worn down when the money covers it: the bag's ids, then the worn
     * slots; kind 3 when nothing needs it, 4 when the money is short.
     */
    byte[] repairAll(int roleId, short x, short y) {
        ItemService.Items r = items.of(roleId);
        List<ItemService.Item> bag = wornDown(r, 1);
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < r.worn.length; slot++) {
            if (repairCost(r, r.worn[slot]) > 0) {
                slots.add(slot);
            }
        }
        int cost = wornDown(r, 0).stream().mapToInt(item -> repairCost(r, item)).sum();
        if (!atSmith(x, y) || cost == 0) {
            return new byte[] {3};
        }
        if (!npcs.pay(roleId, cost, 0, 0)) {
            return new byte[] {4};
        }
        wornDown(r, 0).forEach(item -> r.wear(item.id()).durability = ItemService.DURABILITY);
        Body out = Body.reply(0).sh(bag.size());
        bag.forEach(item -> out.sh(item.id()));
        out.b(slots.size());
        slots.forEach(out::b);
        return out.toByteArray();
    }

    /**
     * 0x0511 to 0x0510 (mode, four bytes, tile, item id): repairs one item of the bag (mode 1) or
     * the worn slots (2): where it was (1 the bag, 2 worn) and its id or slot; kind 4 when it
     * needs no repair, 5 when the money is short, 6 when there is no such item.
     */
    byte[] repair(int roleId, DataInputStream in) throws IOException {
        byte mode = in.readByte();
        in.skipBytes(4);
        short x = in.readShort(), y = in.readShort(), id = in.readShort();
        ItemService.Items r = items.of(roleId);
        int slot = -1;
        for (int s = 0; s < r.worn.length && mode == 2; s++) {
            slot = r.worn[s] != null && r.worn[s].id() == id ? s : slot;
        }
        ItemService.Item item = slot >= 0 ? r.worn[slot]
                : mode == 1 ? items.find(roleId, id) : null;
        int cost = repairCost(r, item);
        if (!atSmith(x, y) || !equipment(item)) {
            return new byte[] {6};
        }
        if (cost == 0) {
            return new byte[] {4};
        }
        if (!npcs.pay(roleId, cost, 0, 0)) {
            return new byte[] {5};
        }
        r.wear(id).durability = ItemService.DURABILITY;
        return Body.reply(0).b(mode).sh(slot >= 0 ? slot : id).toByteArray();
    }

    /** 0x1401: a new socket in the bag's weapon or armour, for its price: a text and the item; kind 1 and the reason. */
    byte[] pierce(int roleId, short x, short y, short id) {
        ItemService.Items r = items.of(roleId);
        ItemService.Item item = items.find(roleId, id);
        String refused = !atSmith(x, y) || !equipment(item) ? "这件物品不能打孔。"
                : r.wear(id).sockets >= SOCKETS ? "这件物品的孔已经打满了。"
                : !npcs.pay(roleId, item.price(), 0, 0) ? "你没有足够的打孔费。" : null;
        if (refused != null) {
            return Body.reply(1).s(refused).toByteArray();
        }
        r.wear(id).sockets++;
        return ItemService.item(Body.reply(0).s("打孔成功。"), item, r.wear(id)).toByteArray();
    }

    private static Recipe recipe(int mode, String key) {
        for (Recipe recipe : RECIPES[mode]) {
            if (recipe.key().equals(key)) {
                return recipe;
            }
        }
        return null;
    }

    private static int count(ItemService.Items r, short id) {
        return r.bag.stream().filter(i -> i.id() == id).mapToInt(ItemService.Item::count).sum();
    }

    /** The auxiliary materials of a request (byte n, n times count and id): each id once a piece. */
    private static List<Short> aux(DataInputStream in) throws IOException {
        List<Short> ids = new ArrayList<>();
        for (int n = in.readByte(); n > 0; n--) {
            for (int count = in.readByte(), id = in.readShort(); count > 0; count--) {
                ids.add((short) id);
            }
        }
        return ids;
    }

    /** A price as the craft screen shows it, whole and hundredths, and no second price. */
    private static Body price(Body out, int price) {
        return out.b(price / 100).b(price % 100).b(0).b(0);
    }

    /**
     * What the recipe takes (0x1439, 0x1413, 0x1421, 0x1431): its price, then each material as the
     * bag holds it, or, where the bag lacks it, with id -1 ("needed"); kind 1 and a text when
     * there is no such recipe.
     */
    private byte[] materials(int roleId, int mode, String key) {
        Recipe recipe = recipe(mode, key);
        if (recipe == null) {
            return Body.reply(1).s("没有这种配方。").toByteArray();
        }
        ItemService.Items r = items.of(roleId);
        Body out = price(Body.reply(0), recipe.price()).b(recipe.materials().length);
        List<Short> seen = new ArrayList<>();
        for (ItemService.Item m : recipe.materials()) {
            seen.add(m.id());
            boolean had = count(r, m.id()) >= seen.stream().filter(id -> id == m.id()).count();
            ItemService.item(out, had ? m : new ItemService.Item((short) -1, m.name(), m.flags(), 1, m.category(),
                    m.weaponType(), 0, 0));
        }
        return out.toByteArray();
    }

    /** The price with the auxiliary materials (0x1417, 0x1423, 0x1433); kind 1 and a text when there is no such recipe. */
    private static byte[] price(int mode, String key, List<Short> aux) {
        Recipe recipe = recipe(mode, key);
        return recipe == null ? Body.reply(1).s("没有这种配方。").toByteArray()
                : price(Body.reply(0), recipe.price() + aux.size() * AUX_PRICE).toByteArray();
    }

    /**
     * Makes the recipe: with its materials, the auxiliary ones, the blueprint (if any) and the
     * money for it in hand, takes them; null then, else the reason it is refused.
     */
    private String make(ItemService.Items r, int roleId, Recipe recipe, List<Short> aux, short... plan) {
        List<Short> needed = new ArrayList<>(aux);
        for (short id : plan) {
            needed.add(id);
        }
        for (ItemService.Item m : recipe == null ? new ItemService.Item[0] : recipe.materials()) {
            needed.add(m.id());
        }
        if (recipe == null) {
            return "没有这种配方。";
        }
        for (short id : needed) {
            if (count(r, id) < needed.stream().filter(i -> i == id).count()) {
                return "材料不足。";
            }
        }
        if (!npcs.pay(roleId, recipe.price() + aux.size() * AUX_PRICE, 0, 0)) {
            return "你没有足够的金钱。";
        }
        needed.forEach(id -> items.take(roleId, id, 1));
        return null;
    }

    /** A result with the item: kind 0, the text and the item as it is now; kind 1 and the reason. */
    private static byte[] result(String refused, String done, ItemService.Items r, ItemService.Item item) {
        return refused != null ? Body.reply(1).s(refused).toByteArray()
                : ItemService.item(Body.reply(0).s(done), item, r.wear(item.id())).toByteArray();
    }

    /**
     * The reply of a work on the bag's items, then, when it is done (kind 0), the bag as it is now
     * (0x0301): the client's screens take out neither the materials, the stones nor the gems, nor
     * show the item worked on as it is now; after the bag screen's work, ItemService.RELIST.
     */
    private List<Reply> done(int roleId, int id, byte[] reply, boolean bagScreen) {
        List<Reply> out = new ArrayList<>(List.of(new Reply(id, reply)));
        if (reply[0] == 0) {
            out.add(items.resent(roleId));
        }
        if (reply[0] == 0 && bagScreen) {
            out.add(ItemService.RELIST);
        }
        return out;
    }

    /** 0x1439 to 0x1438 (blueprint id): what injecting with the blueprint takes. */
    byte[] runePlan(int roleId, short plan) {
        return materials(roleId, 0, String.valueOf(plan));
    }

    /**
     * 0x1403 to 0x1402 (tile, equipment, blueprint): the blueprint's rune word fills the sockets of
     * the bag's equipment that has sockets and no gem; the bag follows.
     */
    List<Reply> inject(int roleId, short x, short y, short id, short plan) {
        ItemService.Items r = items.of(roleId);
        ItemService.Item item = items.find(roleId, id);
        Recipe recipe = recipe(0, String.valueOf(plan));
        String refused = !atSmith(x, y) || !equipment(item) || r.wear(id).sockets == 0 || !r.wear(id).gems.isEmpty()
                ? "这件物品不能注入。" : recipe == null || items.find(roleId, plan) == null ? "没有这张图纸。"
                : r.wear(id).sockets < recipe.materials().length ? "这件装备的孔不够。"
                : make(r, roleId, recipe, List.of(), plan);
        if (refused == null) {
            for (int i = 0; i < recipe.materials().length; i++) {
                r.wear(id).gems.add(recipe.result());
            }
        }
        return done(roleId, 0x1403, result(refused, "注入成功。", r, item), false);
    }

    /** 0x1409 to 0x1408 (tile): the kinds of item compose makes. */
    byte[] composeKinds(short x, short y) {
        return atSmith(x, y) ? Body.reply(0).b(1).b(GEMS).s("宝石").toByteArray() : Body.reply(0).b(0).toByteArray();
    }

    /** 0x1411 to 0x1410 (kind): the items of the kind compose makes, as key and name. */
    byte[] composeItems(byte kind) {
        Body out = Body.reply(0).sh(kind == GEMS ? RECIPES[1].length : 0);
        for (Recipe recipe : kind == GEMS ? RECIPES[1] : new Recipe[0]) {
            out.s(recipe.key()).s(recipe.result());
        }
        return out.toByteArray();
    }

    /** 0x1413 to 0x1412 (kind, key), and again after 0x1418: what composing the item takes. */
    byte[] composeMaterials(int roleId, DataInputStream in) throws IOException {
        in.readByte();
        return materials(roleId, 1, Body.str(in));
    }

    /** 0x1415 to 0x1414 (key): the item composing makes, as compose gives it (1 and the item), or 0 for no such recipe. */
    byte[] composePreview(DataInputStream in) throws IOException {
        return recipe(1, Body.str(in)) == null ? Body.reply(0).b(0).toByteArray()
                : ItemService.item(Body.reply(0).b(1), RUNE).toByteArray();
    }

    /** 0x1417 to 0x1416 (kind, key, auxiliary materials): the price with them. */
    byte[] composePrice(DataInputStream in) throws IOException {
        in.readByte();
        return price(1, Body.str(in), aux(in));
    }

    /**
     * 0x1419 to 0x1418 (kind, key, auxiliary materials): the composed item goes into the bag (0x0503
     * for the client's); a text, then what composing the item takes now (0x1413) and the bag.
     */
    List<Reply> compose(int roleId, DataInputStream in) throws IOException {
        in.readByte();
        String key = Body.str(in);
        Recipe recipe = recipe(1, key);
        ItemService.Items r = items.of(roleId);
        String refused = make(r, roleId, recipe, aux(in));
        if (refused != null) {
            return List.of(new Reply(0x1419, Body.reply(1).s(refused).toByteArray()), new Reply(0x1413, materials(roleId, 1, key)));
        }
        items.give(roleId, RUNE);
        return List.of(items.added(roleId, RUNE), new Reply(0x1419, Body.reply(0).s("合成成功，获得" + recipe.result() + "。").toByteArray()),
                new Reply(0x1413, materials(roleId, 1, key)), items.resent(roleId));
    }

    /** 0x1421 to 0x1420 (blueprint id): what enchanting with the blueprint takes. */
    byte[] enchantPlan(int roleId, short plan) {
        return materials(roleId, 2, String.valueOf(plan));
    }

    /** 0x1423 to 0x1422 (blueprint id, auxiliary materials): the price with them. */
    byte[] enchantPrice(DataInputStream in) throws IOException {
        return price(2, String.valueOf(in.readShort()), aux(in));
    }

    /** 0x1425 to 0x1424 (tile, equipment, blueprint, auxiliary materials): the bag's equipment is enchanted; a text, the bag. */
    List<Reply> enchant(int roleId, DataInputStream in) throws IOException {
        short x = in.readShort(), y = in.readShort(), id = in.readShort(), plan = in.readShort();
        List<Short> aux = aux(in);
        ItemService.Items r = items.of(roleId);
        Recipe recipe = recipe(2, String.valueOf(plan));
        String refused = !atSmith(x, y) || !equipment(items.find(roleId, id)) ? "这件物品不能附魔。"
                : make(r, roleId, recipe, aux, plan);
        if (refused == null) {
            r.wear(id).enchant = recipe.result();
        }
        return done(roleId, 0x1425, (refused != null ? Body.reply(1).s(refused) : Body.reply(0).s("附魔成功。")).toByteArray(), false);
    }

    /** 0x1427 to 0x1426 (tile, item id): what strengthening the bag's equipment offers, as name, kind and item name. */
    byte[] strengthenKinds(int roleId, short x, short y, short id) {
        ItemService.Item item = items.find(roleId, id);
        if (!atSmith(x, y) || !equipment(item)) {
            return new byte[] {1};
        }
        Body out = Body.reply(0).b(RECIPES[3].length);
        for (Recipe recipe : RECIPES[3]) {
            out.s(recipe.key()).s(recipe.result()).s(item.name());
        }
        return out.toByteArray();
    }

    /** 0x1429 to 0x1428 (item id, entry): the entry's text: what it takes, its price and what it adds to the item. */
    byte[] strengthenText(int roleId, short id, String key) {
        Recipe recipe = recipe(3, key);
        ItemService.Item item = items.find(roleId, id);
        if (recipe == null || item == null) {
            return Body.reply(0).s("没有这种配方。").toByteArray();
        }
        String materials = String.join("、", Arrays.stream(recipe.materials()).map(ItemService.Item::name).toList());
        return Body.reply(0).s(recipe.result() + item.name() + "：消耗" + materials + "，费用" + recipe.price() + "，"
                + (item.category() == 100 ? "攻击" : "防御") + "+1。").toByteArray();
    }

    /** 0x1431 to 0x1430 (item id, entry): what strengthening takes. */
    byte[] strengthenMaterials(int roleId, DataInputStream in) throws IOException {
        in.readShort();
        return materials(roleId, 3, Body.str(in));
    }

    /** 0x1433 to 0x1432 (item id, entry, auxiliary materials): the price with them. */
    byte[] strengthenPrice(DataInputStream in) throws IOException {
        in.readShort();
        return price(3, Body.str(in), aux(in));
    }

    /** 0x1435 to 0x1434 and 0x1444 (item id, entry, auxiliary materials): the bag's equipment gains a point of power; the bag follows. */
    List<Reply> strengthen(int roleId, DataInputStream in) throws IOException {
        short id = in.readShort();
        Recipe recipe = recipe(3, Body.str(in));
        ItemService.Items r = items.of(roleId);
        ItemService.Item item = items.find(roleId, id);
        String refused = !equipment(item) ? "这件物品不能强化。" : make(r, roleId, recipe, aux(in));
        if (refused == null) {
            r.wear(id).plus++;
        }
        return done(roleId, 0x1435, result(refused, "强化成功。", r, item), false);
    }

    /**
     * A card of the synthesis screen: its id, name, the items synthesising it takes and the line it
     * adds; its image is "{@value #CARD_IMAGES} plus id" and its bonus image the next hundred.
     */
    private record Card(int id, String name, ItemService.Item[] materials, String bonus) {}

    private static final Card[] CARDS = {
        new Card(1, "铁匠之卡", new ItemService.Item[] {IRON}, "攻击+5"),
        new Card(2, "符文之卡", new ItemService.Item[] {RUNE, RUNE}, "防御+5"),
    };
    /** The card images' first number, and the card slots (the client's screen wraps over four). */
    private static final int CARD_IMAGES = 100, CARD_SLOTS = 4;

    /** Per role id: the cards it has synthesised, and the card in each slot (0 none). */
    private final Map<Integer, Set<Integer>> unlocked = new HashMap<>();
    private final Map<Integer, int[]> slots = new HashMap<>();

    private Set<Integer> unlocked(int roleId) {
        return unlocked.computeIfAbsent(roleId, id -> new HashSet<>());
    }

    private int[] slots(int roleId) {
        return slots.computeIfAbsent(roleId, id -> new int[CARD_SLOTS]);
    }

    private static Card card(int id) {
        return Arrays.stream(CARDS).filter(c -> c.id() == id).findFirst().orElse(null);
    }

    /** 0x0343 to 0x0342: collected and total, the open slots, the cards in them, the one group of cards. */
    byte[] cards(int roleId) {
        int[] slots = slots(roleId);
        Body out = Body.reply(0).i(unlocked(roleId).size()).i(CARDS.length).b(CARD_SLOTS);
        for (int slot = 0; slot < CARD_SLOTS; slot++) {
            out.b(1);
        }
        out.b((int) Arrays.stream(slots).filter(id -> id != 0).count());
        for (int slot = 0; slot < CARD_SLOTS; slot++) {
            if (slots[slot] != 0) {
                Card c = card(slots[slot]);
                out.b(slot + 1).i(c.id()).i(CARD_IMAGES + c.id()).i(2 * CARD_IMAGES + c.id()).s(c.name());
            }
        }
        out.b(1).i(1).b(CARDS.length);
        for (Card c : CARDS) {
            out.i(c.id()).s(c.name()).b(unlocked(roleId).contains(c.id()) ? 1 : 0);
        }
        return out.toByteArray();
    }

    /** The synthesised cards in no slot, for a slot: their count, then id, name, quality 1 and line each. */
    private Body cardOptions(Body out, int roleId) {
        List<Card> free = unlocked(roleId).stream().filter(id -> Arrays.stream(slots(roleId)).noneMatch(s -> s == id))
                .map(CraftService::card).toList();
        out.b(free.size());
        free.forEach(c -> out.i(c.id()).s(c.name()).b(1).b(1).s(c.bonus()));
        return out;
    }

    /**
     * 0x0345 to 0x0344 (slot from 1): kind 1 and the card in it (name, quality 1, its line, no
     * combination), or kind 2 and the cards it can take; kind -1 and a text when there are none.
     */
    byte[] cardSlot(int roleId, byte slot) {
        int id = slot < 1 || slot > CARD_SLOTS ? 0 : slots(roleId)[slot - 1];
        if (id != 0) {
            return Body.reply(1).s(card(id).name()).b(1).b(1).s(card(id).bonus()).b(1).toByteArray();
        }
        return unlocked(roleId).isEmpty() ? Body.reply(-1).s("还没有合成任何卡片。").toByteArray()
                : cardOptions(Body.reply(2), roleId).toByteArray();
    }

    /** 0x0347 to 0x0346 (slot from 1): the cards to put in place of the slot's. */
    byte[] cardSwap(int roleId, byte slot) {
        return cardOptions(Body.reply(0), roleId).toByteArray();
    }

    /** 0x0349 to 0x0348 (slot from 1, card id): the synthesised card goes into the slot; a text. */
    byte[] equipCard(int roleId, byte slot, int id) {
        if (slot < 1 || slot > CARD_SLOTS || !unlocked(roleId).contains(id)) {
            return Body.reply(1).s("这张卡片不能装备。").toByteArray();
        }
        int[] slots = slots(roleId);
        Arrays.setAll(slots, s -> slots[s] == id ? 0 : slots[s]);
        slots[slot - 1] = id;
        return Body.reply(0).s("装备成功。").toByteArray();
    }

    /** 0x0351 to 0x0350 (slot from 1): the slot's card taken out; a text. */
    byte[] unequipCard(int roleId, byte slot) {
        if (slot < 1 || slot > CARD_SLOTS || slots(roleId)[slot - 1] == 0) {
            return Body.reply(1).s("这里没有卡片。").toByteArray();
        }
        slots(roleId)[slot - 1] = 0;
        return Body.reply(0).s("已卸下。").toByteArray();
    }

    /**
     * 0x0353 to 0x0352 (card id): its images, title, condition (whether the bag holds its
     * materials), line and materials.
     */
    byte[] cardDetail(int roleId, int id) {
        Card c = card(id);
        if (c == null) {
            return new byte[] {1};
        }
        String materials = String.join("/m", Arrays.stream(c.materials()).map(ItemService.Item::name).toList());
        return Body.reply(0).i(2 * CARD_IMAGES + id).i(CARD_IMAGES + id).s(c.name())
                .s(hasMaterials(items.of(roleId), c) ? "材料齐全" : "材料不足").b(1).s(c.bonus()).s(materials).toByteArray();
    }

    /** Whether the bag holds the card's materials. */
    private boolean hasMaterials(ItemService.Items r, Card c) {
        return Arrays.stream(c.materials()).allMatch(m -> count(r, m.id())
                >= Arrays.stream(c.materials()).filter(n -> n.id() == m.id()).count());
    }

    /**
     * 0x0355 to 0x0354 (card id): mode 1 and the question when the bag holds its materials, mode
     * 0 and a text when not; kind -1 when it is synthesised already or there is no such card.
     */
    byte[] synthesise(int roleId, int id) {
        Card c = card(id);
        if (c == null || unlocked(roleId).contains(id)) {
            return Body.reply(-1).s("不能合成这张卡片。").toByteArray();
        }
        return hasMaterials(items.of(roleId), c) ? Body.reply(0).b(1).s("确定要合成" + c.name() + "吗？").toByteArray()
                : Body.reply(0).b(0).s("材料不足。").toByteArray();
    }

    /** 0x0357 to 0x0356 (card id): the materials taken, the card synthesised; a text, the bag. */
    List<Reply> unlockCard(int roleId, int id) {
        Card c = card(id);
        ItemService.Items r = items.of(roleId);
        if (c == null || unlocked(roleId).contains(id) || !hasMaterials(r, c)) {
            return List.of(new Reply(0x0357, Body.reply(1).s("材料不足。").toByteArray()));
        }
        Arrays.stream(c.materials()).forEach(m -> items.take(roleId, m.id(), 1));
        unlocked(roleId).add(id);
        return done(roleId, 0x0357, Body.reply(0).s("合成成功。").toByteArray(), false);
    }

    /** A card's image or bonus image (resource type 10, "number.png"), a plain block; else the given file. */
    byte[] file(byte type, String name, byte[] other) {
        for (Card c : CARDS) {
            for (int image = CARD_IMAGES + c.id(); image < 3 * CARD_IMAGES; image += CARD_IMAGES) {
                if (type == 10 && name.equals(image + ".png")) {
                    return FightService.block(40, 56, 0x806040);
                }
            }
        }
        return other;
    }

    /** 0x1407 to 0x1406 (equipment, gem): the bag's gem goes into a free socket of the bag's equipment; a text and the item, the bag. */
    List<Reply> inlay(int roleId, short id, short gem) {
        ItemService.Items r = items.of(roleId);
        ItemService.Item item = items.find(roleId, id), stone = items.find(roleId, gem);
        String refused = !equipment(item) || r.wear(id).gems.size() >= r.wear(id).sockets ? "这件装备没有空的镶嵌孔。"
                : stone == null || stone.category() < 500 || stone.category() > 700 ? "这件物品不能镶嵌。" : null;
        if (refused == null) {
            items.take(roleId, gem, 1);
            r.wear(id).gems.add(stone.name());
        }
        return done(roleId, 0x1407, result(refused, "镶嵌成功。", r, item), true);
    }

    /** 0x1405 to 0x1404 (item id): the bag's weapon or armour is broken up into an iron (0x0503 for the client's bag); a text, the bag. */
    List<Reply> decompose(int roleId, short id) {
        if (!equipment(items.find(roleId, id))) {
            return List.of(new Reply(0x1405, Body.reply(1).s("这件物品不能分解。").toByteArray()));
        }
        items.take(roleId, id, 1);
        items.give(roleId, IRON);
        List<Reply> out = new ArrayList<>(List.of(items.added(roleId, IRON)));
        out.addAll(done(roleId, 0x1405, Body.reply(0).s("分解成功，获得" + IRON.name() + "。").toByteArray(), true));
        return out;
    }

    /** 0x1437 to 0x1436 (item id): the gems of the bag's equipment are destroyed; a text, the bag. */
    List<Reply> removeGems(int roleId, short id) {
        ItemService.Items r = items.of(roleId);
        if (!equipment(items.find(roleId, id)) || r.wear(id).gems.isEmpty()) {
            return List.of(new Reply(0x1437, Body.reply(1).s("镶嵌孔内没有物品。").toByteArray()));
        }
        r.wear(id).gems.clear();
        return done(roleId, 0x1437, Body.reply(0).s("镶嵌孔内的物品已摧毁。").toByteArray(), true);
    }

    /** 0x1411 to 0x1442 (equipment id): the bag's strengthening offers, as shown name and key. */
    byte[] stoneKinds(int roleId, short id) {
        boolean can = equipment(items.find(roleId, id));
        Body out = Body.reply(0).sh(can ? RECIPES[3].length : 0);
        for (Recipe recipe : can ? RECIPES[3] : new Recipe[0]) {
            out.s(recipe.result()).s(recipe.key());
        }
        return out.toByteArray();
    }

    /** 0x1435 to 0x1440 (equipment, stone, key): the stone and the price taken, the equipment gains a point of power; the bag. */
    List<Reply> stoneStrengthen(int roleId, DataInputStream in) throws IOException {
        short id = in.readShort(), stone = in.readShort();
        Recipe recipe = recipe(3, Body.str(in));
        ItemService.Items r = items.of(roleId);
        ItemService.Item item = items.find(roleId, id), used = items.find(roleId, stone);
        String refused = !equipment(item) || recipe == null || used == null || used.weaponType() != STONE.weaponType()
                ? "这件物品不能强化。" : !npcs.pay(roleId, recipe.price(), 0, 0) ? "你没有足够的金钱。" : null;
        if (refused == null) {
            items.take(roleId, stone, 1);
            r.wear(id).plus++;
        }
        return done(roleId, 0x1435, result(refused, "强化成功。", r, item), true);
    }
}
