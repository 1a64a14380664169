package stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the part of the game's server that keeps the roles' attributes and skills, which is
 * not part of this project. Per role it keeps the four attributes the points screen raises
 * (strength, agility, intellect, vitality), the free points and the skill points (a new role has
 * {@value #START_POINTS} of each), its specialisation (the class until a job change), the levels
 * of its skills and the skills bound to the world's keys 1-6. It writes those into the role's
 * profile; answers the points screen (0x0202: the points added to each attribute, 0x0203 kind 0,
 * or 1 when the free points do not cover them, then the refreshed profile); gives an entering role
 * its skill tree (0x0401: two trees of ten skills, of which the first {@value #ACTIVE} of each are
 * active and can be learnt; every class has the blank skills 1-20 of the placeholder
 * data/skill.bin) and its bound keys (0x0403); raises a skill by a level for a skill point
 * (0x0406, answered by 0x0407 with the skill, its cell and the tree's learnable marks, or kind 1)
 * and binds a learnt active skill to a key (0x0404, answered by 0x0405 with the skill and the
 * bound keys, or kind 1). The jobs it can change to (0x0572) are the two classes after its
 * specialisation, for {@value #JOB_CHANGE_COST} of its money (NpcService's); the change (0x0574,
 * at the NPC that offers it) is answered by 0x0575, and the profile follows (the job the role's
 * class too, StubServer's).
 * It keeps the role's nine quick commands too, sent on entering the world (0xee01) and saved one
 * at a time (0x0239, answered by 0x023a).
 * A skill's effect figure (resource types 7 and 6) is a plain block with
 * the monster's frame table. A reply starts with its kind byte.
 */
final class SkillService {
    static final int TOP_LEVEL = 10;
    /** The quick commands: how many, and the longest title and text the screen lets in. */
    private static final int COMMANDS = 9, TITLE_LENGTH = 3, TEXT_LENGTH = 20;
    private static final int START_POINTS = 10, SKILLS = 20, TREE = 10, ACTIVE = 3, KEYS = 6;
    /** The free points a level brings (and one skill point). */
    private static final int LEVEL_POINTS = 5;
    /** A skill's cooldown (ms) and mana cost; its kind (5: hits the first target in reach). */
    private static final int COOLDOWN = 3000, MANA = 5, KIND = 5;
    /** Resource types of a skill's effect image and frames. */
    private static final byte EFFECT_IMAGE = 7, EFFECT_FRAMES = 6;

    private static final class Sheet {
        /** Strength, agility, intellect, vitality. */
        final int[] attributes = {10, 10, 10, 10};
        int points = START_POINTS, skillPoints = START_POINTS;
        byte specialization;
        final byte[] levels = new byte[SKILLS];
        final short[] keys = new short[KEYS];
        /** The quick commands: title and text of each slot. */
        final String[][] commands = new String[COMMANDS][];

        {
            for (int i = 0; i < COMMANDS; i++) {
                commands[i] = new String[] {"指令" + (i + 1), "快捷指令" + (i + 1)};
            }
        }
    }

    /** The classes (1-5) and what a job change costs; the NPC function bit of job change. */
    private static final int CLASSES = 5, JOB_CHANGE_COST = 500, JOB_CHANGE = 0x80000000;
    /** The classes' names, as the client names them. */
    private static final String[] JOB_NAMES = {"", "圣骑士", "法师", "狂战士", "巫师", "猎人"};

    private final FightService fight;
    private final NpcService npcs;
    private final Map<Integer, Sheet> sheets = new HashMap<>();

    SkillService(FightService fight, NpcService npcs) {
        this.fight = fight;
        this.npcs = npcs;
    }

    private Sheet of(int roleId, byte profession) {
        return sheets.computeIfAbsent(roleId, id -> {
            Sheet s = new Sheet();
            s.specialization = profession;
            return s;
        });
    }

    private Sheet of(int roleId) {
        return of(roleId, (byte) 0);
    }

    /** The specialisation of the profile: the class until a job change. */
    synchronized byte specialization(int roleId, byte profession) {
        return of(roleId, profession).specialization;
    }

    /** The nine attribute shorts of the profile, the free points and the skill points among them. */
    synchronized byte[] attributes(int roleId) {
        Sheet s = of(roleId);
        Body out = new Body();
        for (int a : s.attributes) {
            out.sh(a);
        }
        return out.sh(10).sh(10).sh(s.points).sh(s.skillPoints).sh(10).toByteArray();
    }

    /**
     * The role rose by levels to the level: {@value #LEVEL_POINTS} free points and a skill point
     * each. The level message (0x0219): the level, then the profile's last three shorts, the free
     * and skill points among them.
     */
    synchronized byte[] levelUp(int roleId, int levels, int level) {
        Sheet s = of(roleId);
        s.points += LEVEL_POINTS * levels;
        s.skillPoints += levels;
        byte[] attributes = attributes(roleId);
        Body out = Body.reply(0).i(level);
        out.write(attributes, attributes.length - 6, 6);
        return out.toByteArray();
    }

    /** The points added to strength, agility, intellect and vitality: kind 1 when the free points fall short. */
    synchronized byte[] addPoints(int roleId, short... added) {
        Sheet s = of(roleId);
        int sum = 0;
        for (short a : added) {
            if (a < 0) {
                return new byte[] {1};
            }
            sum += a;
        }
        if (sum > s.points) {
            return new byte[] {1};
        }
        s.points -= sum;
        for (int i = 0; i < added.length; i++) {
            s.attributes[i] += added[i];
        }
        return new byte[] {0};
    }

    /** The skill tree as the client's ItemInfo reads each skill (MenuService's world entry). */
    synchronized byte[] tree(int roleId) {
        Sheet s = of(roleId);
        Body out = Body.reply(0).b(SKILLS);
        for (int i = 0; i < SKILLS; i++) {
            cell(out, s, i);
        }
        return out.toByteArray();
    }

    /**
     * A skill as ItemInfo reads it: the id, active or passive, its place in the tree's grid (row
     * 0-2, column 0-3), no attributes, whether it can be raised, the top level, its level, no
     * texts, no level needed, its cooldown, no weapon, shield or slot.
     */
    static void cell(Body out, int i, int level, boolean raisable) {
        int place = i % TREE;
        out.sh(i + 1).b(0).b(active(i) ? 1 : 0).b(place / 4).b(place % 4).b(0).b(raisable ? 1 : 0).b(0)
                .i(TOP_LEVEL).b(level).b(level).s("").s("");
        out.i(0).i(0).i(COOLDOWN).b(0).i(0).b(0).b(0).b(0);
    }

    private static void cell(Body out, Sheet s, int i) {
        cell(out, i, s.levels[i], learnable(s, i));
    }

    static boolean active(int i) {
        return i % TREE < ACTIVE;
    }

    private static boolean learnable(Sheet s, int i) {
        return active(i) && s.levels[i] < TOP_LEVEL && s.skillPoints > 0;
    }

    /** A skill as ActorInfo reads it: an effect that hits the first foe in reach, for mana. */
    static void skill(Body out, int i, int level) {
        out.sh(i + 1).s("技能" + (i + 1)).b(0).i(0).i(0).i(0).i(0).i(COOLDOWN).b(0).i(0).b(0).b(KIND).b(0).b(0).b(0);
        out.i(10 * level).i(0).b(0).i(0).i(0).b(0).i(MANA).b(0).b(0).b(0);
    }

    /**
     * Raises the skill (trees 0 and 1, kind 0) by a level for a skill point: the skill, its cell,
     * the tree kind 0, the skill points left and the learnable mark of every skill; kind 1 when it
     * cannot be raised.
     */
    synchronized byte[] upgrade(int roleId, byte kind, short id) {
        Sheet s = of(roleId);
        int i = id - 1;
        if (kind != 0 || i < 0 || i >= SKILLS || !learnable(s, i)) {
            return new byte[] {1};
        }
        s.levels[i]++;
        s.skillPoints--;
        Body out = Body.reply(0);
        skill(out, i, s.levels[i]);
        cell(out, s, i);
        out.b(0).sh(s.skillPoints).b(SKILLS);
        for (int k = 0; k < SKILLS; k++) {
            out.b(learnable(s, k) ? 1 : 0);
        }
        return out.toByteArray();
    }

    /** Binds a learnt active skill to the key (0-5): the skill and the bound keys; kind 1 otherwise. */
    synchronized byte[] bind(int roleId, byte key, short id) {
        Sheet s = of(roleId);
        int i = id - 1;
        if (key < 0 || key >= KEYS || i < 0 || i >= SKILLS || !active(i) || s.levels[i] == 0) {
            return new byte[] {1};
        }
        s.keys[key] = id;
        Body out = Body.reply(0);
        skill(out, i, s.levels[i]);
        Body list = new Body();
        int n = 0;
        for (int k = 0; k < KEYS; k++) {
            if (s.keys[k] != 0) {
                list.b(k).sh(s.keys[k]);
                n++;
            }
        }
        out.b(n).writeBytes(list.toByteArray());
        return out.toByteArray();
    }

    /** The bound keys of the entering role (0x0403): each key and its skill. */
    synchronized byte[] keys(int roleId) {
        Sheet s = of(roleId);
        Body list = new Body();
        int n = 0;
        for (int k = 0; k < KEYS; k++) {
            if (s.keys[k] != 0) {
                list.b(k);
                skill(list, s.keys[k] - 1, s.levels[s.keys[k] - 1]);
                n++;
            }
        }
        Body out = Body.reply(0).b(n);
        out.writeBytes(list.toByteArray());
        return out.toByteArray();
    }

    /**
     * Another role's attributes and skills seen (0x0207 page 1): its profile, no flag, its bound
     * keys as the keys' reply (0x0403) lists them, no partner, then its skill tree (0x0401).
     */
    synchronized byte[] view(int roleId, Body profile) {
        byte[] keys = keys(roleId), tree = tree(roleId);
        Body out = Body.reply(0);
        out.writeBytes(profile.toByteArray());
        out.b(0).write(keys, 1, keys.length - 1);
        out.i(0).write(tree, 1, tree.length - 1);
        return out.toByteArray();
    }

    /** The role's quick commands, as the emote table (0xee01) ends: each command's slot, title and text. */
    synchronized byte[] commands(int roleId) {
        Body out = new Body().b(COMMANDS);
        String[][] c = of(roleId).commands;
        for (int i = 0; i < COMMANDS; i++) {
            out.b(i + 1).s(c[i][0]).s(c[i][1]);
        }
        return out.toByteArray();
    }

    /** Saves the quick command of the slot (1-9): kind 0 and a text, or 1 and why. */
    synchronized byte[] saveCommand(int roleId, byte slot, String title, String text) {
        String refused = slot < 1 || slot > COMMANDS ? "没有这个快捷指令。"
                : title.isEmpty() || title.length() > TITLE_LENGTH ? "快捷指令标题长度最多为3个汉字。"
                : text.isEmpty() || text.length() > TEXT_LENGTH ? "快捷指令内容长度最多为20个字符。" : null;
        if (refused != null) {
            return Body.reply(1).s(refused).toByteArray();
        }
        of(roleId).commands[slot - 1] = new String[] {title, text};
        return Body.reply(0).s("快捷指令已保存。").toByteArray();
    }

    /** The jobs a role can change to (0x0573): the two classes after its specialisation, and the cost. */
    synchronized byte[] jobs(int roleId) {
        Body out = Body.reply(0).b(2);
        for (int job : nextJobs(of(roleId))) {
            out.b(job).s(JOB_NAMES[job]).s("转职为" + JOB_NAMES[job] + "。");
        }
        return out.i(JOB_CHANGE_COST).toByteArray();
    }

    private static int[] nextJobs(Sheet s) {
        return new int[] {s.specialization % CLASSES + 1, (s.specialization + 1) % CLASSES + 1};
    }

    /**
     * The job change asked at the NPC's tile (0x0575): at an NPC that changes jobs, to one of the
     * jobs offered, with the money for it, the specialisation is the job (kind 0: the screen
     * closes, the change's effect plays and the text goes to the system messages); else kind 1 and why.
     */
    synchronized byte[] changeJob(int roleId, short x, short y, byte job) {
        Sheet s = of(roleId);
        NpcService.Npc npc = NpcService.at(x, y);
        boolean atNpc = npc != null && (npc.flags() & JOB_CHANGE) != 0;
        int[] offered = nextJobs(s);
        String refused = !atNpc || (job != offered[0] && job != offered[1]) ? "不能转为这个职业。"
                : !npcs.pay(roleId, JOB_CHANGE_COST, 0, 0) ? "金币不足。" : null;
        if (refused != null) {
            return Body.reply(1).s(refused).toByteArray();
        }
        s.specialization = job;
        return Body.reply(0).s("转职成功。").toByteArray();
    }

    /** A skill's effect file asked from the resource server, else the given one. */
    byte[] file(byte type, String name, byte[] other) {
        String id = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        if (!id.matches("[0-9]+") || Integer.parseInt(id) < 1 || Integer.parseInt(id) > SKILLS) {
            return other;
        }
        if (type == EFFECT_IMAGE && name.endsWith(".png")) {
            return FightService.block(24, 40, 0xd0a020);
        }
        return type == EFFECT_FRAMES && id.equals(name) ? fight.file((byte) 2, "101") : other;
    }
}
