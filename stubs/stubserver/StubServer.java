package stubserver;

import static stubserver.Body.str;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's server, which is not part of this project: the account server (group
 * 0x80), the resource server (0xff) and the game server's role screen and world entry (0x00), on
 * one port of 127.0.0.1, so that the client can be run here. Packets are framed as the client's
 * ServerConnection frames them: a 14-byte big-endian header (id u16, body length int, amount int,
 * mode, level, kind and sub-kind bytes), then the body. A reply has its request's id plus one and
 * its result in the kind byte. Accounts and their roles live in memory while the program runs.
 * A role enters the one world map (the client's map file {@value #MAP_NAME}); the positions the
 * client reports while walking are kept per role and are where it stands when it enters again.
 * The roles in the world see each other: the answer to a position report lists the others, and so
 * does the list of players asked for; a service's message for another role in the world goes out
 * on that role's connection (push).
 * The monsters on the map and their fights are FightService's.
 * The roles' bags and equipment are ItemService's.
 * The chat among the roles in the world is ChatService's.
 * What the world's menus ask for is MenuService's.
 * The NPCs and their shops are NpcService's.
 * The trades between two roles are TradeService's.
 * The tasks, the NPCs' talk and request entries and the help are QuestService's.
 * The tasks, the NPCs' talk and request entries, the help, the big map and the update's files
 * are QuestService's.
 * The deaths and battles are BattleService's.
 * The roles' attributes, points and skills are SkillService's, their mercenaries MercenaryService's.
 * The NPCs and their shops are NpcService's, the shops' other modes ShopService's, the depots
 * WarehouseService's, the bank's loans and deposits BankService's, the market MarketService's,
 * the promotions' mall MallService's, the recharge screen RechargeService's.
 * The smith's work on the items is CraftService's.
 * The roles' friends, blacklists and referrers are RelationService's, the announcements NoticeService's.
 * The teams are TeamService's.
 * The guilds are GuildService's.
 * The rankings are RankService's, worked out from the roles kept here.
 * The arena, events, rewards and codes are ArenaService's; the forum is ForumService's; the bounty board
 * BountyService's.
 * Start: {@code java stubserver.StubServer [port]} (default 9000).
 */
public final class StubServer implements Runnable {
    /** The one zone offered; its one game server is this program. */
    private static final int ZONE_ID = 1;
    private static final String SERVER_NAME = "本机";
    private static final short RESOURCE_VERSION = 1;
    private static final int MAX_ROLES = 5;
    /** The world map: its id and name (the client loads /map/NAME.bin) and where a new role starts. */
    private static final int MAP_ID = 1;
    private static final String MAP_NAME = "village";
    private static final int START_X = 248, START_Y = 328;

    private final ServerSocket socket;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Set<String> roleNames = new HashSet<>();
    private int lastRoleId = 10000;
    private final FightService fight = new FightService();
    private final ItemService items = new ItemService();
    private final TeamService team = new TeamService(this::push, this::player);
    private final MenuService menus = new MenuService();
    private final ChatService chat = new ChatService(items, team, menus);
    private final NpcService npcs = new NpcService(items);
    private final TradeService trades = new TradeService(this::push, this::refreshPurse, this::player, items, npcs);
    private final BattleService battle = new BattleService(npcs, items, this::push);
    private final QuestService quests = new QuestService(npcs, items);
    private final SkillService skills = new SkillService(fight, npcs);
    private final MercenaryService mercs = new MercenaryService(npcs, items);
    private final ShopService shops = new ShopService(items, npcs);
    private final BankService bank = new BankService(npcs);
    private final MarketService market = new MarketService(items, npcs);
    private final MallService mall = new MallService(items, npcs);
    private final RechargeService recharge = new RechargeService(npcs);
    private final CraftService crafts = new CraftService(items, npcs);
    private final RelationService relations = new RelationService(this::player);
    private final RankService ranks = new RankService(this::players, npcs);
    private final ArenaService arena = new ArenaService(items, this::push);
    private final ForumService forum = new ForumService(npcs);
    private final BountyService bounties = new BountyService(this::players, npcs);
    /** The connections whose role is in the world, by role id, in the order they entered. */
    private final Map<Integer, Session> world = new LinkedHashMap<>();
    private final GuildService guilds = new GuildService(npcs, items, this::push);
    private final WarehouseService depots = new WarehouseService(items, npcs, guilds);

    public StubServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        battle.bounties = bounties;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
        System.out.println("stand-in server on 127.0.0.1:" + server.getPort());
        server.run();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                new Thread(new Session(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The roles of every account, as the rankings and the bounty board read them. */
    private synchronized List<RankService.Player> players() {
        return accounts.values().stream().flatMap(a -> a.roles.stream())
                .map(r -> new RankService.Player(r.id, r.name, r.level)).toList();
    }

    /**
     * A service's message (its first byte the kind) to the role in the world with that id, on that
     * role's connection; false when the role is not in the world.
     */
    synchronized boolean push(int roleId, int id, byte[] reply) throws IOException {
        Session to = world.get(roleId);
        if (to != null) {
            to.sendReply(id, reply);
        }
        return to != null;
    }

    /** A stats table in the client's reading order (FontTable.parseTable), for a role or mercenary of the level. */
    static Body statsTable(Body b, int level) {
        String table = "ISISBSS" + "SSSSSSSSSSSS" + "SSSS" + "BBBSB" + "BBBBB" + "IISIISIISIIS" + "IIIIS" + "II"
                + "SIISS" + "SSSSSSSSS" + "SSSSB" + "BBBBBB" + "BB";
        int[] ints = FightService.roleStats(level);
        int k = 0;
        for (char c : table.toCharArray()) {
            if (c == 'I') {
                b.i(ints[k++]);
            } else if (c == 'S') {
                b.sh(0);
            } else {
                b.b(0);
            }
        }
        return b.i(3000).i(3000).sh(0);
    }

    /** The refreshed profile (0x0201) to the role in the world when its purse changed. */
    private synchronized void refreshPurse(int roleId) throws IOException {
        Session s = world.get(roleId);
        if (s != null) {
            s.sendPurse();
        }
    }

    /** A role by id, for the services: its name, its map when it is in the world, its level. */
    private synchronized RelationService.Player player(int id) {
        for (Account a : accounts.values()) {
            for (Role r : a.roles) {
                if (r.id == id) {
                    return new RelationService.Player(r.name, world.containsKey(id) ? MAP_NAME : null, r.level);
                }
            }
        }
        return null;
    }

    private static final class Account {
        String password;
        final List<Role> roles = new ArrayList<>();
    }

    private static final class Role {
        int id, level = 1;
        String name;
        byte faction, profession, appearance, gender;
        /** Position on the map in pixels and facing, as the client last reported them. */
        int x = START_X, y = START_Y;
        byte facing;
    }

    /** One client connection; the account logged in on it carries over to the game server. */
    private final class Session implements Runnable {
        private final Socket client;
        private DataOutputStream out;
        private Account account;
        /** The role in the world on this connection. */
        private Role role;
        private String address;
        /** The purse the client was last sent. */
        private List<Integer> sentPurse = List.of();

        Session(Socket client) {
            this.client = client;
        }

        public void run() {
            try (Socket s = client) {
                address = s.getLocalAddress().getHostAddress() + ":" + s.getLocalPort();
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = new DataOutputStream(s.getOutputStream());
                // the client drops a connection that brings nothing for a while: a quiet one gets
                // a heartbeat of the server's own every 20 seconds
                s.setSoTimeout(20000);
                while (true) {
                    int first;
                    try {
                        first = in.read();
                    } catch (SocketTimeoutException e) {
                        // under the lock other sessions write this one's chat in, so packets never interleave
                        synchronized (StubServer.this) {
                            send(0x00f2, 0, new Body());
                        }
                        continue;
                    }
                    if (first < 0) {
                        return;
                    }
                    int id = first << 8 | in.readUnsignedByte();
                    byte[] body = new byte[in.readInt()];
                    int amount = in.readInt();
                    in.readByte();
                    in.readByte();
                    byte kind = in.readByte();
                    in.readByte();
                    in.readFully(body);
                    synchronized (StubServer.this) {
                        answer(id, amount, kind, new DataInputStream(new ByteArrayInputStream(body)));
                        sendPurse();
                    }
                }
            } catch (IOException e) {
                // the client closed the connection
            } finally {
                synchronized (StubServer.this) {
                    if (role != null) {
                        world.remove(role.id, this);
                    }
                }
            }
        }

        private void answer(int id, int amount, byte kind, DataInputStream in) throws IOException {
            System.out.println("stand-in server: " + Integer.toHexString(id));
            switch (id) {
            case 0x800a -> send(0x800b, 0, new Body());
            case 0x8014 -> send(0x8015, 0, new Body().b(ZONE_ID).b(1).s(SERVER_NAME));
            case 0x8000 -> {
                // the bind status and the texts of the SMS services: this machine has no SMS
                Body texts = new Body().b(0);
                for (int i = 0; i < 13; i++) {
                    texts.s("");
                }
                send(0x8001, 0, texts.b(0));
            }
            case 0x800c -> send(0x800d, 0, new Body().s("本机的替身服务器。"));
            case 0x8002 -> register(str(in), str(in));
            case 0x8004 -> login(str(in), str(in), in.readByte(), in.readShort());
            case 0x8006 -> enterZone(in.readInt());
            case 0x8008 -> changePassword(str(in), str(in), str(in), str(in));
            case 0x0010 -> gameLogin(in.readInt(), str(in), in.readInt());
            case 0x0016 -> createRole(str(in), in.readByte(), in.readByte(), in.readByte(), in.readByte());
            case 0x0018 -> {
                Role role = findRole(amount);
                if (role == null) {
                    send(0x0019, 1, new Body());
                } else {
                    enterWorld(role);
                }
            }
            case 0x0024 -> {
                Role role = findRole(in.readInt());
                if (role != null) {
                    account.roles.remove(role);
                    roleNames.remove(role.name);
                }
                send(0x0025, role == null ? 1 : 0, new Body());
            }
            case 0x00f2 -> send(0x00f2, 0, new Body());
            case 0x5816 -> reportPosition(in.readShort(), in.readShort(), in.readByte());
            case 0x7306 -> send(0x7307, fight.template(in.readInt()));
            case 0x7300 -> killed(in.readShort(), in.readShort(), in.readShort());
            case 0x7304 -> sendReply(0x7305, fight.pickUp(role.id, in.readShort(), in.readShort(), in.readNBytes(in.readByte()), items));
            case 0x0306 -> sendReply(0x0307, items.equip(role.id, in.readShort(), in.readByte()));
            case 0x0308 -> sendReplies(items.unequip(role.id, in.readByte()));
            case 0x0302 -> { items.sort(role.id); sendReply(0x0301, items.enter(role.id)); send(0x0303, 0, new Body()); }
            case 0x0304 -> {
                // a discard (with its count) is answered with the bag's "ready"; a use (one) is not
                short type = in.readShort();
                boolean discard = in.available() > 0;
                items.take(role.id, type, discard ? in.readByte() : 1);
                if (discard) {
                    send(0x0305, 0, new Body());
                }
            }
            case 0x0326 -> sendReply(0x0327, items.identify(role.id, in.readShort()));
            case 0x0330 -> sendReplies(items.open(role.id, in.readShort()));
            case 0x0332 -> sendReplies(items.use(role.id, in.readShort(), summon -> mercs.summon(role.id, summon)));
            case 0x0312 -> sendReply(0x0313, items.wearAmulet(role.id, in.readShort()));
            case 0x0314 -> sendReplies(items.takeOffAmulet(role.id, in.readShort()));
            case 0x0f64 -> sendReply(0x0f65, mercs.previewSummon(role.id, items.find(role.id, in.readShort())));
            case 0xee02 -> chat.say(role.id, kind, in);
            case 0xee30 -> sendReply(0xee31, chat.admins());
            case 0xee03 -> chat.act(role.id, kind, in);
            case 0xee26 -> sendReply(0xee27, chat.color(role.id, kind, in));
            case 0xee12 -> sendReply(0xee13, chat.showItem(role.id, in));
            case 0xee16 -> sendReply(0xee17, chat.shownItem(in));
            case 0xee06 -> sendReply(0xee07, chat.history(role.id, in.readInt(), in.readByte()));
            case 0xee32 -> sendReply(0xee33, chat.clearHistory(role.id));
            case 0xee22 -> sendReply(0xee23, ChatService.problemTypes());
            case 0xee20 -> sendReply(0xee21, chat.problem(role.id, in));
            case 0xee24 -> sendReply(0xee25, chat.report(role.id, in));
            case 0xee28 -> chat.mute(in);
            case 0x5814 -> sendReply(0x5815, players(kind));
            case 0x0d00 -> sendReply(0x0d01, relations.add(role.id, kind, in));
            case 0x0d02 -> sendReply(0x0d03, relations.delete(role.id, kind, in.readInt()));
            case 0x0d04 -> sendReply(0x0d05, relations.friends(role.id));
            case 0x0d06 -> sendReply(0x0d07, relations.blacklist(role.id));
            case 0x0d08 -> relations.clearBlacklist(role.id);
            case 0x0d09 -> sendReply(0x0d10, relations.referrer(role.id, kind, in.readInt()));
            case 0x5832 -> sendReply(0x5833, relations.recommended(role.id));
            case 0x0d11 -> sendReply(0x0d12, relations.rebates(role.id));
            case 0x0900 -> team.invite(role.id, in.readInt());
            case 0x0904 -> team.answer(role.id, kind);
            case 0x0914 -> team.leave(role.id);
            case 0x0916 -> sendReply(0x0917, team.appoint(role.id, in.readInt()));
            case 0x0920 -> sendReply(0x0921, team.kick(role.id, in.readInt()));
            case 0x0966 -> sendReply(0x0967, team.mode(role.id, kind));
            case 0x0962 -> sendReply(0x0963, team.toGroup(role.id));
            case 0x0952 -> sendReply(0x0953, team.summon(role.id, in.readInt()));
            case 0x0956 -> summoned(kind);
            case 0x0968 -> sendReply(0x0969, team.apply(role.id, in));
            case 0x0944 -> team.answerJoin(role.id, kind);
            case 0x0b00 -> trades.ask(role.id, in.readInt());
            case 0x0b04 -> trades.answer(role.id, kind);
            case 0x0b10 -> trades.offer(role.id, in);
            case 0x0b12 -> trades.lock(role.id);
            case 0x0b14 -> trades.confirm(role.id);
            case 0x0b16 -> trades.cancel(role.id);
            case 0x0026 -> sendReply(0x0027, NoticeService.list());
            case 0x0028 -> sendReply(0x0029, NoticeService.notice(in.readShort()));
            case 0x0208 -> menus.save(role.id, 0, 10, in);
            case 0x0212 -> menus.save(role.id, 10, 8, in);
            case 0x0210 -> menus.save(role.id, 18, 6, in);
            case 0x0237 -> sendReply(0x0238, menus.autoFightTexts());
            case 0x7310 -> sendReply(0x7311, battle.status(role.id));
            case 0x7312 -> revive(battle.revive(role.id, kind));
            case 0x0224 -> sendReply(0x0225, battle.autoFight(role.id, kind, in));
            case 0x1616 -> sendReply(0x1617, battle.record(role.id));
            case 0x1618 -> sendReply(0x1619, battle.rewards(role.id));
            case 0x1632 -> sendReply(0x1633, battle.territory());
            case 0x1634 -> sendReply(0x1635, battle.territoryRewards());
            case 0x0206 -> sendReply(0x0207, view(in.readInt(), in.readByte()));
            case 0x1000 -> challenge(kind, in.readInt());
            case 0x1002 -> answerChallenge(in.readByte());
            case 0x1020 -> battleReplies(0x1021, battle.turn(role.id));
            case 0x1018 -> battleReplies(0x1019, battle.command(role.id, in));
            case 0x1026 -> enterMap(role);
            case 0x0246 -> {
                byte tab = in.readByte();
                int seen = in.readInt();
                sendReply(0x0247, battle.mercenary(nameOf(seen), tab, tab != 1 || mercs.hired(seen)));
            }
            case 0x0233 -> sendReply(0x0234, kind == 5 ? guilds.ranking(role.id) : ranks.ranking(role.id, kind));
            case 0x1306 -> sendReply(0x1307, guilds.details(in.readShort()));
            case 0x1700 -> sendReply(0x1701, arena.currentEvent());
            case 0x1702 -> sendReply(0x1703, arena.eventDetails(in.readShort()));
            case 0x1704 -> sendReply(0x1705, arena.eventLists());
            case 0x1706 -> sendReply(0x1707, arena.eventRules(in.readByte(), in.readShort()));
            case 0x0534 -> sendReply(0x0535, arena.prizes(role.id, in.readShort(), in.readShort(), ArenaService.REWARDS));
            case 0x0536 -> sendReply(0x0537, arena.rewardText(in.readInt()));
            case 0x0538 -> sendReply(0x0539, arena.claimReward(role.id, in.readShort(), in.readShort(), in.readInt()));
            case 0x0548 -> sendReply(0x0549, arena.exchange(role.id, in.readShort(), in.readShort(), str(in)));
            case 0x1638 -> sendReply(0x1639, arena.prizes(role.id, in.readShort(), in.readShort(), ArenaService.EVENT_PRIZES));
            case 0x1640 -> sendReply(0x1641, arena.claimPrize(role.id, in.readShort(), in.readShort(), ArenaService.EVENT_PRIZES, in.readInt()));
            case 0x1642 -> sendReply(0x1643, arena.prizes(role.id, in.readShort(), in.readShort(), ArenaService.ARENA_PRIZES));
            case 0x1644 -> sendReply(0x1645, arena.claimPrize(role.id, ArenaService.ARENA_PRIZES, in.readInt()));
            case 0x0564 -> sendReply(0x0565, arena.prizes(role.id, in.readShort(), in.readShort(), ArenaService.GIFTS));
            case 0xbb10 -> sendReply(0xbb11, forum.page(role.id, in));
            case 0xbb12 -> sendReply(0xbb13, forum.read(in));
            case 0xbb14 -> sendReply(0xbb15, forum.post(role.id, role.name, in));
            case 0xbb16 -> sendReply(0xbb17, forum.reply(role.name, in));
            case 0xbb18 -> sendReply(0xbb19, forum.colour(role.id, in));
            case 0x1100 -> sendReply(0x1101, bounties.publish(role.id, role.name, in.readShort(), in.readShort(), str(in), in.readByte(), in.readInt(), str(in)));
            case 0x1104 -> sendReply(0x1105, bounties.page(in.readShort(), in.readShort(), in.readShort(), in.readByte()));
            case 0x1106 -> sendReply(0x1107, bounties.details(in.readInt()));
            case 0x1102 -> sendReply(0x1103, bounties.mine(role.id, in.readShort(), in.readShort(), in.readByte()));
            case 0x1108 -> sendReply(0x1109, bounties.act(role.id, in.readInt(), in.readByte()));
            case 0x1606 -> sendReply(0x1607, arena.signUp(role.id, role.name, in.readShort(), in.readShort(), 8192, true));
            case 0x1608 -> sendReply(0x1609, arena.signUp(role.id, role.name, in.readShort(), in.readShort(), 8192, false));
            case 0x1612 -> sendReply(0x1613, arena.signUp(role.id, role.name, in.readShort(), in.readShort(), 262144, true));
            case 0x1614 -> sendReply(0x1615, arena.signUp(role.id, role.name, in.readShort(), in.readShort(), 262144, false));
            case 0x1600 -> sendReply(0x1601, arena.arenaRecord(role.id, role.name, in.readShort(), in.readShort()));
            case 0x1602 -> sendReply(0x1603, arena.winPrize(role.id, role.name, in.readShort(), in.readShort()));
            case 0x0244 -> sendReply(0x0245, arena.arenaRanking(role.id, kind, in.readByte(), in.readShort(), in.readByte()));
            case 0x1650 -> sendReply(0x1651, arena.ring(in.readShort(), in.readShort(), in.readShort(), in.readByte()));
            case 0x0500 -> sendReply(0x0501, npcs.goods(in.readShort(), in.readShort()));
            case 0x0502 -> sendReply(0x0503, npcs.buy(role.id, in.readShort(), in.readShort(), in.readShort(), in.readByte()));
            case 0x0540 -> sendReply(0x0541, shops.exchanges(in.readShort(), in.readShort(), in.readByte()));
            case 0x0542 -> sendReplies(shops.exchange(role.id, in.readShort(), in.readShort(), in.readByte(), in.readShort(), in.readByte()));
            case 0x0c00 -> sendReply(0x0c01, MallService.names());
            case 0x0c02 -> sendReply(0x0c03, MallService.text());
            case 0x0c04 -> sendReply(0x0c05, MallService.goods());
            case 0x0c06 -> sendReplies(mall.buy(role.id, in.readByte(), in.readShort(), in.readByte(), in.readByte()));
            case 0x1200 -> sendReplies(RechargeService.offers());
            case 0x1202 -> sendReply(0x1203, RechargeService.refuseCard());
            case 0x1210 -> sendReply(0x1211, RechargeService.refuse());
            case 0x1206 -> sendReply(0x1207, recharge.exchange(role.id, in.readInt()));
            case 0x1811 -> sendReply(0x1812, bank.couponRate(role.id));
            case 0x1813 -> sendReply(0x1814, bank.exchangeCoupons(role.id, in.readInt()));
            case 0x0e00 -> sendReply(0x0e01, MarketService.categories());
            case 0x0e06 -> sendReply(0x0e07, market.search(in));
            case 0x0e02 -> sendReply(0x0e03, market.consign(role.id, role.name, in));
            case 0x0e08 -> sendReply(0x0e09, market.mine(role.id, in.readShort(), in.readShort()));
            case 0x0e04 -> sendReplies(market.buy(role.id, in.readShort(), in.readShort(), in.readInt()));
            case 0x0e10 -> sendReplies(market.cancel(role.id, in.readShort(), in.readShort(), in.readInt()));
            case 0x0704 -> sendReply(0x0705, quests.list(role.id, in.readShort(), in.readShort()));
            case 0x0706 -> sendReply(0x0707, quests.detail(role.id, in.readShort(), in.readShort(), in.readInt()));
            case 0x0708 -> quests.accept(role.id, in.readShort(), in.readShort(), in.readInt(), this::sendReply);
            case 0x0716 -> quests.submit(role.id, in.readShort(), in.readShort(), in.readInt(), in.readShort(), this::sendReply);
            case 0x0702 -> sendReply(0x0703, quests.header(role.id, in.readByte(), in.readInt()));
            case 0x0714 -> sendReply(0x0715, quests.abandon(role.id, in.readByte(), in.readInt()));
            case 0x0726 -> sendReply(0x0727, quests.available(role.id));
            case 0x0728 -> sendReply(0x0729, quests.offer(role.id, in.readByte(), in.readInt()));
            case 0x0228 -> sendReply(0x0229, quests.summary(role.id));
            case 0x0235 -> sendReply(0x0236, quests.rowText(role.id, in.readByte(), in.readByte()));
            case 0x1366 -> sendReply(0x1367, quests.catalog());
            case 0x5802 -> quests.path(role.id, kind, in.readShort(), in.readInt(), this::sendReply);
            case 0x5818 -> sendReply(0x5819, quests.travel(in.readShort()));
            case 0x0710 -> sendReply(0x0711, quests.itemTask(role.id, in.readShort()));
            case 0x0712 -> quests.itemAccept(role.id, in.readShort(), this::sendReply);
            case 0x0550 -> sendReply(0x0551, quests.note(role.id));
            case 0x0552 -> sendReply(0x0553, quests.tags());
            case 0x0554 -> sendReply(0x0555, quests.tag(role.id, in.readInt()));
            case 0x5820 -> sendReply(0x5821, quests.regionInfo(in.readShort()));
            case 0x0220 -> sendReply(0x0221, quests.helpTree());
            case 0x0222 -> sendReply(0x0223, quests.helpText(in.readInt()));
            case 0x0520, 0x0528, 0x0556, 0x0558, 0x1622, 0x1624, 0x1646, 0x1648, 0x1654 -> sendReply(id + 1, quests.ask(role.id, id, in.readShort(), in.readShort()));
            case 0x0544 -> enrol(in.readShort(), in.readShort());
            case 0x0568 -> leaveTower();
            case 0x0242 -> sendReplies(battle.waited(role.id));
            case 0x1502 -> sendReply(0x1503, battle.offlineOffer(role.id, role.level));
            case 0x1500 -> sendReply(0x1501, battle.offlineHelp());
            case 0x1504 -> sendWithProfile(0x1505, battle.offlineStart(role.id, kind));
            case 0x0202 -> sendWithProfile(0x0203, skills.addPoints(role.id, in.readShort(), in.readShort(), in.readShort(), in.readShort()));
            case 0x0406 -> sendReply(0x0407, skills.upgrade(role.id, kind, in.readShort()));
            case 0x0404 -> sendReply(0x0405, skills.bind(role.id, in.readByte(), in.readShort()));
            case 0x0572 -> sendReply(0x0573, skills.jobs(role.id));
            case 0x0239 -> sendReply(0x023a, skills.saveCommand(role.id, in.readByte(), str(in), str(in)));
            case 0x0574 -> changeJob(in.readShort(), in.readShort(), in.readByte());
            case 0x0f00 -> sendReply(0x0f01, mercs.offer(in.readShort(), in.readShort()));
            case 0x0f02 -> sendReplies(mercs.hire(role.id, in.readShort(), in.readShort(), in.readShort(), in.readByte()));
            case 0x0f14 -> sendReply(0x0f15, mercs.revive(role.id, in.readShort(), in.readShort()));
            case 0x0f10 -> sendReply(0x0f11, mercs.dismiss(role.id, in.readShort(), in.readShort()));
            case 0x0f44 -> sendReply(0x0f45, mercs.entrusted(role.id));
            case 0x0f46 -> sendReply(0x0f47, mercs.entrust(role.id));
            case 0x0f48 -> sendReplies(mercs.recall(role.id, in.readInt()));
            case 0x0f38 -> sendReply(0x0f39, mercs.follow(role.id, kind));
            case 0x0f40 -> mercs.battleMode(role.id, kind);
            case 0x0f56 -> sendReply(0x0f57, mercs.rename(role.id, str(in)));
            case 0x0f50 -> sendReply(0x0f51, mercs.learn(role.id, in.readShort()));
            case 0x0f22 -> sendReplies(mercs.equip(role.id, in.readShort(), in.readByte()));
            case 0x0f24 -> sendReplies(mercs.unequip(role.id, in.readByte()));
            case 0x0f26 -> sendReplies(mercs.putPotion(role.id, in.readShort(), in.readShort(), in.readByte()));
            case 0x0f28 -> sendReplies(mercs.takePotion(role.id, in.readShort()));
            case 0x0f58 -> sendReply(0x0f59, mercs.looks(in.readByte()));
            case 0x0f60 -> sendReplies(mercs.buyLook(role.id, in.readShort()));
            case 0x5822 -> sendReply(0x5823, mercs.resetCopies());
            case 0x5824 -> sendReply(0x5825, mercs.copyMode(role.id, kind));
            case 0x0506 -> sendReply(0x0507, shops.sell(role.id, kind, in));
            case 0x0560 -> sendReply(0x0561, shops.soldList(role.id, in.readShort(), in.readShort()));
            case 0x0562 -> sendReplies(shops.buyBack(role.id, in.readShort(), in.readShort(), in.readShort()));
            case 0x0530 -> sendReply(0x0531, shops.unknownGoods(in.readShort(), in.readShort()));
            case 0x0532 -> sendReplies(shops.buyUnknown(role.id, in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readByte()));
            case 0x0514 -> sendReply(0x0515, depots.list(role.id, in.readByte(), in.readShort(), in.readShort()));
            case 0x0566 -> {
                // one id for three requests: a gift claimed at an NPC (its tile and the gift), the
                // warehouse's sort (kind: the depot plus one) and the death tower's (kind 0)
                if (in.available() > 0) {
                    sendReply(0x0567, arena.claimPrize(role.id, in.readShort(), in.readShort(), ArenaService.GIFTS, in.readByte()));
                } else if (kind == 0) {
                    sendReplies(battle.nextFloor(role.id, role.name, unit(role).toByteArray(), false));
                } else {
                    sendReplies(depots.sort(role.id, kind));
                }
            }
            case 0x0518 -> sendReply(0x0519, depots.store(role.id, kind, in));
            case 0x0516 -> sendReply(0x0517, depots.take(role.id, kind, in));
            case 0x0526 -> sendReply(0x0527, depots.storeMoney(role.id, kind, in.readShort(), in.readShort(), in.readInt()));
            case 0x0524 -> sendReply(0x0525, depots.takeMoney(role.id, kind, in.readShort(), in.readShort(), in.readInt()));
            case 0x1362 -> sendReply(0x1363, depots.log(role.id, in.readByte()));
            case 0x1801 -> sendReply(0x1802, bank.loanOffers());
            case 0x1803 -> sendReply(0x1804, bank.borrow(role.id, in.readInt()));
            case 0x1805 -> sendReply(0x1806, bank.loan(role.id));
            case 0x1807 -> sendReply(0x1808, bank.repay(role.id, in.readByte()));
            case 0x1809 -> sendReply(0x180a, bank.depositTerms());
            case 0x180b -> sendReply(0x180c, bank.deposit(role.id, in.readInt(), in.readShort()));
            case 0x180d -> sendReply(0x180e, bank.depositList(role.id));
            case 0x180f -> sendReply(0x1810, bank.withdraw(role.id, in.readInt()));
            case 0x0508 -> sendReply(0x0509, crafts.repairCosts(role.id, in));
            case 0x0510 -> sendReply(0x0511, crafts.repair(role.id, in));
            case 0x0512 -> sendReply(0x0513, crafts.repairAll(role.id, in.readShort(), in.readShort()));
            case 0x1400 -> sendReply(0x1401, crafts.pierce(role.id, in.readShort(), in.readShort(), in.readShort()));
            case 0x1438 -> sendReply(0x1439, crafts.runePlan(role.id, in.readShort()));
            case 0x1402 -> sendReplies(crafts.inject(role.id, in.readShort(), in.readShort(), in.readShort(), in.readShort()));
            case 0x1408 -> sendReply(0x1409, crafts.composeKinds(in.readShort(), in.readShort()));
            case 0x1410 -> sendReply(0x1411, crafts.composeItems(in.readByte()));
            case 0x1412 -> sendReply(0x1413, crafts.composeMaterials(role.id, in));
            case 0x1414 -> sendReply(0x1415, crafts.composePreview(in));
            case 0x1416 -> sendReply(0x1417, crafts.composePrice(in));
            case 0x1418 -> sendReplies(crafts.compose(role.id, in));
            case 0x1420 -> sendReply(0x1421, crafts.enchantPlan(role.id, in.readShort()));
            case 0x1422 -> sendReply(0x1423, crafts.enchantPrice(in));
            case 0x1424 -> sendReplies(crafts.enchant(role.id, in));
            case 0x1426 -> sendReply(0x1427, crafts.strengthenKinds(role.id, in.readShort(), in.readShort(), in.readShort()));
            case 0x1428 -> sendReply(0x1429, crafts.strengthenText(role.id, in.readShort(), Body.str(in)));
            case 0x1430 -> sendReply(0x1431, crafts.strengthenMaterials(role.id, in));
            case 0x1432 -> sendReply(0x1433, crafts.strengthenPrice(in));
            case 0x1434, 0x1444 -> sendReplies(crafts.strengthen(role.id, in));
            case 0x1406 -> sendReplies(crafts.inlay(role.id, in.readShort(), in.readShort()));
            case 0x1404 -> sendReplies(crafts.decompose(role.id, in.readShort()));
            case 0x1436 -> sendReplies(crafts.removeGems(role.id, in.readShort()));
            case 0x1442 -> sendReply(0x1411, crafts.stoneKinds(role.id, in.readShort()));
            case 0x1440 -> sendReplies(crafts.stoneStrengthen(role.id, in));
            case 0x0342 -> sendReply(0x0343, crafts.cards(role.id));
            case 0x0344 -> sendReply(0x0345, crafts.cardSlot(role.id, in.readByte()));
            case 0x0346 -> sendReply(0x0347, crafts.cardSwap(role.id, in.readByte()));
            case 0x0348 -> { byte[] r = crafts.equipCard(role.id, in.readByte(), in.readInt()); sendReply(0x0343, crafts.cards(role.id)); sendReply(0x0349, r); }
            case 0x0350 -> { byte[] r = crafts.unequipCard(role.id, in.readByte()); sendReply(0x0343, crafts.cards(role.id)); sendReply(0x0351, r); }
            case 0x0352 -> sendReply(0x0353, crafts.cardDetail(role.id, in.readInt()));
            case 0x0354 -> sendReply(0x0355, crafts.synthesise(role.id, in.readInt()));
            case 0x0356 -> sendReplies(crafts.unlockCard(role.id, in.readInt()));
            case 0x1300 -> sendReply(0x1301, guilds.create(role.id, in.readShort(), in.readShort(), str(in)));
            case 0x1350 -> sendReply(0x1351, guilds.disband(role.id, in.readShort(), in.readShort()));
            case 0x1368 -> sendReply(0x1369, guilds.list());
            case 0x1370 -> sendReply(0x1371, guilds.apply(role.id, in.readInt()));
            case 0x1310 -> guilds.invite(role.id, in.readInt());
            case 0x1314 -> guilds.answerInvitation(role.id, kind);
            case 0x1372 -> sendReply(0x1373, guilds.applicants(role.id));
            case 0x1376 -> sendReply(0x1377, guilds.accept(role.id, in.readInt()));
            case 0x1374 -> sendReply(0x1375, guilds.refuse(role.id, in.readInt()));
            case 0x1322 -> sendReply(0x1323, guilds.members(role.id, in.readShort(), in.readByte()));
            case 0x1358 -> sendReply(0x1359, guilds.contributions(role.id, in.readShort()));
            case 0x1364 -> sendReply(0x1365, guilds.levels(role.id));
            case 0x1328 -> sendReply(0x1329, guilds.posts(role.id));
            case 0x1340 -> sendReply(0x1341, guilds.rights());
            case 0x1332 -> sendReply(0x1333, guilds.postRights(role.id, in.readByte()));
            case 0x1334 -> sendReply(0x1335, guilds.setRights(role.id, in));
            case 0x1330 -> sendReply(0x1331, guilds.renamePost(role.id, in.readByte(), str(in)));
            case 0x1320 -> sendReply(0x1321, guilds.kick(role.id, in.readInt()));
            case 0x1336 -> sendReply(0x1337, guilds.setPost(role.id, in.readInt(), in.readByte()));
            case 0x1338 -> sendReply(0x1339, guilds.transfer(role.id, in.readInt()));
            case 0x1318 -> sendReply(0x1319, guilds.leave(role.id));
            case 0x1324 -> sendReply(0x1325, guilds.notice(role.id));
            case 0x1326 -> sendReply(0x1327, guilds.edit(role.id, kind, str(in)));
            case 0x1378 -> sendReply(0x1379, guilds.publishing(role.id));
            case 0x1380 -> sendReply(0x1381, guilds.publish(role.id, in.readShort(), in.readShort()));
            case 0x1352 -> sendReply(0x1353, guilds.donations(role.id, in.readShort(), in.readShort()));
            case 0x1354 -> sendReply(0x1355, guilds.donation(in.readByte()));
            case 0x1356 -> sendReply(0x1357, guilds.donate(role.id, in.readByte()));
            case 0x1360 -> sendReply(0x1361, guilds.funds(role.id));
            case 0x1626 -> sendReply(0x1627, guilds.offerings(role.id, in.readShort(), in.readShort()));
            case 0x1628 -> sendReply(0x1629, guilds.offer(role.id, in.readShort(), in.readShort(), in.readByte()));
            case 0x1630 -> sendReply(0x1631, guilds.offeringRanks(role.id, in.readShort(), in.readShort()));
            case 0xff00 -> {
                byte level = in.readByte(), status = in.readByte();
                if (in.readShort() == RESOURCE_VERSION) {
                    send(0xff01, 0, new Body());
                } else {
                    // the new version: the files changed since (QuestService's), none dropped
                    send(0xff01, 1, QuestService.changedFiles(new Body().b(level).b(status).sh(RESOURCE_VERSION).b(0)).b(0));
                }
            }
            case 0xff02 -> {
                // the only resource files of this stand-in are the monsters' figures (FightService),
                // the NPCs' (NpcService), the skills' (SkillService), the cards' images
                // (CraftService) and the big map's description (QuestService): each other asked
                // file comes back with size 0
                in.readByte();
                byte count = in.readByte();
                Body files = new Body().b(count);
                for (int i = 0; i < count; i++) {
                    byte type = in.readByte();
                    String name = str(in);
                    byte[] file = quests.file(type, name,
                            crafts.file(type, name, skills.file(type, name, npcs.file(type, name, fight.file(type, name)))));
                    files.i(file.length).writeBytes(file);
                }
                send(0xff03, kind, files);
            }
            default -> System.out.println("stand-in server: no answer to it");
            }
        }

        private void register(String name, String password) throws IOException {
            int result = !name.matches("[A-Za-z0-9]{3,11}") ? 3
                    : !password.matches("[A-Za-z0-9]{6,8}") ? 4 : accounts.containsKey(name) ? 6 : 0;
            if (result != 0) {
                send(0x8003, result, new Body().s(""));
                return;
            }
            account = new Account();
            account.password = password;
            accounts.put(name, account);
            send(0x8003, 0, loginBody());
        }

        private void login(String name, String password, byte mode, short slot) throws IOException {
            Account known = accounts.get(name);
            // mode 1 is a partner's account, which this stand-in does not have
            int result = mode != 0 ? 13 : known == null ? 4 : !known.password.equals(password) ? 5
                    : slot == ZONE_ID ? 0 : slot <= 0 ? 1 : 3;
            if (result <= 3) {
                account = known;
            }
            send(0x8005, result, loginBody());
            if (result == 0) {
                enterZone(slot);
            }
        }

        /** The notice (code 0: none to show), the bind status and the zone table. */
        private Body loginBody() {
            return new Body().b(0).s("").b(0).b(1).s(SERVER_NAME).b(1).i(ZONE_ID).s(SERVER_NAME).b(0);
        }

        private void enterZone(int zone) throws IOException {
            if (account == null || zone != ZONE_ID) {
                send(0x8007, account == null ? 1 : 3, new Body());
            } else {
                send(0x8007, 0, new Body().i(ZONE_ID).s(SERVER_NAME).s(address).b(0));
            }
        }

        private void changePassword(String name, String old, String password, String again) throws IOException {
            Account known = accounts.get(name);
            String error = known == null || !known.password.equals(old) ? "账号或密码错误。"
                    : !password.equals(again) ? "两次输入的密码不一致。"
                    : !password.matches("[A-Za-z0-9]{6,8}") ? "密码只能由6-8位长度的字母或数字组成。" : null;
            if (error == null) {
                known.password = password;
            }
            send(0x8009, error == null ? 0 : 1, new Body().s(error == null ? "" : error));
        }

        private void gameLogin(int serverId, String serverName, int roleId) throws IOException {
            if (account == null || serverId != ZONE_ID) {
                send(0x0015, 1, new Body());
                return;
            }
            Role role = findRole(roleId);
            // kind 1: the role chosen before enters at once; kind 0: the role list follows
            Body professions = new Body().b(10);
            for (int i = 0; i < 10; i++) {
                professions.s("阵营" + (i / 5 + 1) + " 职业" + (i % 5 + 1));
            }
            send(0x0011, role == null ? 0 : 1, professions);
            if (role == null) {
                sendRoles();
            } else {
                enterWorld(role);
            }
        }

        private void sendRoles() throws IOException {
            Body list = new Body().b(account.roles.size());
            for (Role r : account.roles) {
                list.i(r.id).b(r.faction).b(r.profession).b(0).b(r.appearance).b(r.gender).i(r.level).s(r.name).s("");
                // the look: no worn parts
                list.b(0).b(0).b(0).b(0).b(0).b(0).b(0).b(0).b(0);
            }
            send(0x0015, 0, list);
        }

        private void createRole(String name, byte faction, byte profession, byte appearance, byte gender)
                throws IOException {
            int length = name.getBytes(Charset.forName("GBK")).length;
            int result = account == null ? 8 : roleNames.contains(name) ? 1 : length < 3 || length > 8 ? 3
                    : account.roles.size() >= MAX_ROLES ? 4
                    : faction < 1 || faction > 2 || profession < 1 || profession > 5 || gender < 0 || gender > 1
                            || appearance < 0 || appearance > 3 ? 5 : 0;
            if (result != 0) {
                send(0x0017, result, new Body());
                return;
            }
            Role role = new Role();
            role.id = ++lastRoleId;
            role.name = name;
            role.faction = faction;
            role.profession = profession;
            role.appearance = appearance;
            role.gender = gender;
            account.roles.add(role);
            roleNames.add(name);
            send(0x0017, 0, new Body().i(role.id).i(role.level));
            sendRoles();
        }

        /**
         * The walking player's report: kept for the role in the world, answered with the server
         * clock (hour, minute) and the other roles in the world, each as CopyUpdate reads it: a
         * byte, position, facing, rank, the role's record (id, name, camp, class, gender, two
         * bytes, level), its appearance and its look (type, no worn parts).
         */
        private void reportPosition(short x, short y, byte facing) throws IOException {
            if (role == null) {
                return;
            }
            role.x = x;
            role.y = y;
            role.facing = facing;
            LocalTime now = LocalTime.now();
            List<Role> others = others();
            Body b = new Body().b(now.getHour()).b(now.getMinute()).sh(others.size());
            for (Role o : others) {
                b.b(0).sh(o.x).sh(o.y).b(o.facing).b(0);
                record(b, o).b(o.appearance).b(0).b(0).b(0).b(0).b(0).b(0).b(0).b(0).b(0);
            }
            send(0x5817, 0, b);
        }

        /** The other roles in the world. */
        private List<Role> others() {
            List<Role> others = new ArrayList<>();
            world.values().forEach(s -> {
                if (s != this) {
                    others.add(s.role);
                }
            });
            return others;
        }

        /** A role as the client's StatRecord reads it: id, name, camp, class, gender, two bytes, level. */
        private Body record(Body b, Role o) {
            return b.i(o.id).s(o.name).b(o.faction).b(o.profession).b(o.gender).b(0).b(0).i(o.level);
        }

        /**
         * The players of the relation kind asked for (0x5815): the other roles in the world, online
         * (no flag bit), kind 1 with a name after each (its map's).
         */
        private byte[] players(byte kind) {
            List<Role> others = others();
            Body b = Body.reply(kind).sh(others.size());
            for (Role o : others) {
                record(b.b(0), o);
                if (kind == 1) {
                    b.s(MAP_NAME);
                }
            }
            return b.toByteArray();
        }

        /** BattleService's answer to the revive choice; a revived role is put back at the start. */
        private void revive(byte[] reply) throws IOException {
            sendReply(0x7313, reply);
            if (reply[0] == 0) {
                role.x = START_X;
                role.y = START_Y;
                enterMap(role);
            }
        }

        /**
         * A kill (0x7300): FightService's reward (0x7301), its money into the purse; a level passed
         * brings the level message (0x0219, SkillService's points), then the profile follows.
         */
        private void killed(short index, short tx, short ty) throws IOException {
            byte[] reward = fight.kill(role.id, index, tx, ty);
            send(0x7301, reward);
            if (reward.length > 0) {
                npcs.pay(role.id, -FightService.MONEY, 0, 0);
                int level = fight.levelUp(role.id, role.level);
                if (level > role.level) {
                    sendReply(0x0219, skills.levelUp(role.id, level - role.level, level));
                    role.level = level;
                }
                send(0x0201, 0, purse(profile(role)));
            }
        }

        /** The job change (0x0574, SkillService's): the role's class is its job, and the profile follows. */
        private void changeJob(short x, short y, byte job) throws IOException {
            byte[] reply = skills.changeJob(role.id, x, y, job);
            role.profession = skills.specialization(role.id, role.profession);
            sendWithProfile(0x0575, reply);
        }

        /** The role as the client's Unit reads it, the start of its profile. */
        private Body unit(Role r) {
            // the specialisation, numbered like the class it grows from, is the class until a job change
            Body b = new Body().s(r.name).b(r.faction).b(r.profession).b(skills.specialization(r.id, r.profession))
                    .b(r.gender).b(r.appearance);
            // its job (the class, one-based), then the experience toward the next level and its need
            // (FightService's)
            b.b(0).b(0).b(r.profession).b(0).i(r.level).i(fight.experience(r.id)).i(FightService.need(r.level)).i(100).sh(0).i(0).i(50).sh(0).i(0);
            b.writeBytes(skills.attributes(r.id));
            return b;
        }

        /**
         * A challenge of another role in the world (BattleService's): refused, its text (0x1005);
         * a 切磋 put to that role (0x1001: the challenger's name, tier and level, no stake); an
         * attack's battle of the two begun at once.
         */
        private void challenge(byte kind, int otherId) throws IOException {
            Session other = world.get(otherId);
            String refused = battle.challenge(role.id, kind, other == null || other == this ? 0 : otherId);
            if (refused != null) {
                sendReply(0x1005, Body.reply(1).s(refused).toByteArray());
            } else if (kind == 1) {
                push(otherId, 0x1001, Body.reply(1).s(role.name).b(0).i(role.level).b(0).i(0).toByteArray());
            } else {
                battle.start(role.id, role.name, unit(role).toByteArray(), otherId, other.role.name,
                        unit(other.role).toByteArray());
            }
        }

        /**
         * The challenged role's answer (0x1002, 0 accepts): the battle of the two begins (BattleService),
         * or the challenger is told of the refusal (0x1005, a chat line).
         */
        private void answerChallenge(byte choice) throws IOException {
            int by = battle.answer(role.id);
            Session challenger = by < 0 ? null : world.get(by);
            if (challenger == null) {
                return;
            }
            if (choice == 0) {
                battle.start(by, challenger.role.name, unit(challenger.role).toByteArray(), role.id, role.name,
                        unit(role).toByteArray());
            } else {
                push(by, 0x1005, Body.reply(1).s(role.name + "拒绝了你的切磋请求。").toByteArray());
            }
        }

        /** The enrolment (0x0544): the tower keeper's enters the death tower, the others' are QuestService's. */
        private void enrol(short x, short y) throws IOException {
            NpcService.Npc keeper = NpcService.NPCS[NpcService.TOWER_KEEPER];
            if (keeper.x() == x && keeper.y() == y) {
                sendReplies(battle.nextFloor(role.id, role.name, unit(role).toByteArray(), true));
            } else {
                sendReply(0x0545, quests.ask(role.id, 0x0544, x, y));
            }
        }

        /**
         * The summoned role's answer (0x0956): accepted, it stands where its summoner stands
         * (0x0957, then the map entry), or is told the summons is gone (0x0957 kind 1).
         */
        private void summoned(byte choice) throws IOException {
            int by = team.answerSummons(role.id, choice);
            Session summoner = by < 0 ? null : world.get(by);
            if (summoner != null) {
                role.x = summoner.role.x;
                role.y = summoner.role.y;
                send(0x0957, 0, new Body());
                enterMap(role);
            } else if (choice == 0) {
                send(0x0957, 1, new Body().s("召唤已失效。"));
            }
        }

        /** Leaving the death tower between floors (0x0568): 0x0569, and the map entry if it was in it. */
        private void leaveTower() throws IOException {
            byte[] left = battle.leaveTower(role.id);
            sendReply(0x0569, left);
            if (left[0] == 0) {
                enterMap(role);
            }
        }

        /** BattleService's replies: the first with the id, a second one the battle's end (0x1025); none if null. */
        private void battleReplies(int id, byte[]... replies) throws IOException {
            if (replies != null && replies[0] != null) {
                sendReply(id, replies[0]);
                if (replies.length > 1) {
                    sendReply(0x1025, replies[1]);
                }
                if (replies.length > 2) {
                    // a lost floor of the death tower: the client, asking nothing, waits for the map
                    enterMap(role);
                    sendReplies(battle.reviveWait(role.id));
                }
            }
        }

        /**
         * The page of another role, found among all accounts' roles: its attributes and skills
         * (page 1, its profile and SkillService's), its mercenary (4, MercenaryService's), else BattleService's.
         */
        private byte[] view(int id, byte page) {
            Role r = anyRole(id);
            return r == null ? battle.view(id, null, (byte) 0, (byte) 0, 0, page)
                    : page == 1 ? skills.view(r.id, profile(r)) : page == 4 ? mercs.view(r.id)
                    : battle.view(r.id, r.name, r.faction, r.profession, r.level, page);
        }

        private String nameOf(int id) {
            Role r = anyRole(id);
            return r == null ? null : r.name;
        }

        private Role anyRole(int id) {
            for (Account a : accounts.values()) {
                for (Role r : a.roles) {
                    if (r.id == id) {
                        return r;
                    }
                }
            }
            return null;
        }

        private Role findRole(int id) {
            if (account != null) {
                for (Role r : account.roles) {
                    if (r.id == id) {
                        return r;
                    }
                }
            }
            return null;
        }

        /** The role's profile, its stats table in the client's reading order, "ready" and its purse. */
        private void enterWorld(Role r) throws IOException {
            if (role != null) {
                world.remove(role.id, this);
            }
            role = r;
            world.put(r.id, this);
            send(0x0019, 0, purse(profile(r).b(1)));
            sendReply(0x0217, menus.settings(r.id));
            sendReply(0xee15, ChatService.phrases());
            sendReply(0x0301, items.enter(r.id));
            chat.enter(r.id, r.name, line -> sendReply(0xee05, line));
            enterMap(r);
            guilds.enter(r.id, r.name, r.level, r.profession, r.gender);
            team.enter(r.id);
        }

        /** A reply of a service, then the role's refreshed profile (0x0201). */
        private void sendWithProfile(int id, byte[] reply) throws IOException {
            sendReply(id, reply);
            send(0x0201, 0, purse(profile(role)));
        }

        /** The purse that ends the profile: money, 元宝, 金券; the values sent last are kept. */
        private Body purse(Body profile) {
            NpcService.Purse p = npcs.purse(role.id);
            sentPurse = List.of(p.money, p.ingots, p.coupons);
            return profile.i(p.money).i(p.ingots).i(p.coupons);
        }

        /** The refreshed profile (0x0201) when a request changed the purse of the role in the world. */
        private void sendPurse() throws IOException {
            NpcService.Purse p = role == null ? null : npcs.purse(role.id);
            if (p != null && !sentPurse.equals(List.of(p.money, p.ingots, p.coupons))) {
                send(0x0201, 0, purse(profile(role)));
            }
        }

        /** The role's profile (unit) and its stats table in the client's reading order. */
        private Body profile(Role r) {
            return statsTable(unit(r), r.level);
        }

        /**
         * Puts the role on the map: the map entry (position, facing, map id and name, no owner,
         * no motto, no portrait, an object block with NpcService's merchant and FightService's
         * monsters), then what the client's map load waits for: SkillService's skill tree and keys, the
         * mercenary in service (MercenaryService's), the look
         * (no worn parts), the attribute and condition tables (empty) and the bag's "ready"; then
         * MenuService's task lists and team kinds.
         */
        private void enterMap(Role r) throws IOException {
            Body entry = new Body().sh(r.x).sh(r.y).b(r.facing).sh(MAP_ID).s(MAP_NAME).s("").s("");
            entry.b(0).b(0).b(0).b(0).i(0).sh(0);
            entry.writeBytes(npcs.place());
            entry.writeBytes(fight.placeMonsters(r.id, r.x, r.y));
            for (int i = 0; i < 4; i++) {
                entry.b(0);
            }
            send(0x5801, 0, entry);
            sendReply(0x0401, skills.tree(r.id));
            sendReply(0x0403, skills.keys(r.id));
            sendReplies(mercs.enter(r.id));
            send(0x030b, 0, new Body().b(0).b(0).b(0).b(0).b(0).b(0).b(0).b(0).b(0));
            sendReply(0xee01, ChatService.emotes(skills.commands(r.id)));
            send(0xee35, 0, new Body().b(0));
            send(0x0305, 0, new Body());
            sendReply(0x0721, quests.marks(r.id));
            sendReply(0x0701, quests.lists(r.id));
            sendReply(0x0941, menus.teamKinds());
        }

        /** A reply ItemService wrote: its first byte is the kind, the rest the body. */
        private void sendReply(int id, byte[] reply) throws IOException {
            Body body = new Body();
            body.write(reply, 1, reply.length - 1);
            send(id, reply[0], body);
        }

        /** Replies a service wrote, in their order. */
        private void sendReplies(List<Reply> replies) throws IOException {
            for (Reply r : replies) {
                sendReply(r.id(), r.reply());
            }
        }

        /** A reply FightService wrote: kind 0 with the body, kind 1 if empty (refused); none if null. */
        private void send(int id, byte[] body) throws IOException {
            if (body != null) {
                Body b = new Body();
                b.writeBytes(body);
                send(id, body.length == 0 ? 1 : 0, b);
            }
        }

        private void send(int id, int kind, Body body) throws IOException {
            byte[] bytes = body.toByteArray();
            out.writeShort(id);
            out.writeInt(bytes.length);
            out.writeInt(0);
            out.writeByte(1);
            out.writeByte(0);
            out.writeByte(kind);
            out.writeByte(0);
            out.write(bytes);
            out.flush();
        }
    }
}
