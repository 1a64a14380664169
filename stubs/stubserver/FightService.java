package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

/**
 * Stand-in for the part of the game's server that puts monsters on the map, which is not part of
 * this project: the monsters of the map entry's object block, the monster templates the client
 * asks for (message 0x7306), the figure files of the monsters (from the resource server) and the
 * kill reports (0x7300), answered with the reward. The fight itself is the client's: it works out
 * the hits from the role's and the monster's stats and reports the monster it has killed. Which
 * monsters of a role's map still live is kept in memory; each entry into the map puts them back.
 * Each role's experience toward its next level is kept against the need of its level (a plain
 * table of its own); the level itself is the role's (StubServer). Every third kill of a role (the
 * third, the sixth…) drops one of the merchant's goods (NpcService) at the monster's tile; the
 * drops lie there until picked up (0x7304: the tile and the places of the items in its list,
 * answered by 0x7305 with the items, which go into ItemService's bag) or the role enters the map
 * again.
 */
final class FightService {
    /**
     * The scarecrow: template id (also the name of its figure files), its stats and reward; at
     * level 0 its attacks never land (the client's hit chance grows with the attacker's level).
     */
    private static final int SCARECROW = 101;
    private static final String NAME = "稻草人";
    private static final int LEVEL = 0, HP = 60, HIT = 50, EVASION = 10, EXP = 12;
    /** The money of a kill, paid into the role's purse. */
    static final int MONEY = 30;
    /** The experience a role of the level (its index, from 1) needs to reach the next; past the table, its last. */
    private static final int[] NEED = {0, 20, 50, 90, 140, 200, 270, 350, 440, 540};
    /** A drop every this many kills of a role. */
    private static final int DROP_EVERY = 3;
    /**
     * The second kind, a wolf that bites hard (each hit 20-30 of the role's 100 HP), so a role can
     * die; it stands {@value #WOLF_DISTANCE} rows below the role's place of entry at the map's left
     * edge, out of the monsters' reach (6 tiles) of the NPCs, and wears the scarecrow's figure.
     * (A monster hits sideways only: a role comes up to it along its row.)
     */
    private static final int WOLF = 102, WOLF_X = 3, WOLF_DISTANCE = 12, WOLF_MIN_DAMAGE = 20, WOLF_MAX_DAMAGE = 30;
    /** Figure files: the image is resource type 3 ("101.png"), the frames type 2 ("101"). */
    private static final byte IMAGE = 3, FRAMES = 2;
    private static final int FIGURE_WIDTH = 24, FIGURE_HEIGHT = 40;
    /** Tiles between the role's place of entry and the monster; the map is 30 tiles wide. */
    private static final int DISTANCE = 3, MAP_TILES = 30, MAP_ROWS = 40;

    /** Per role id: whether each monster of its map (by its place in the object block) lives. */
    private final Map<Integer, boolean[]> alive = new HashMap<>();
    /** Per role id: the experience toward its next level and the money its kills brought. */
    private final Map<Integer, int[]> earned = new HashMap<>();
    /** Per role id: its kills, and the drops lying on its map, by tile (x << 16 | y). */
    private final Map<Integer, Integer> kills = new HashMap<>();
    private final Map<Integer, Map<Integer, List<ItemService.Item>>> drops = new HashMap<>();

    /** The role's fighting stats, the ints of its stats table in order (hit, evasion, damage). */
    static int[] roleStats(int level) {
        int[] ints = new int[18];
        ints[0] = 70 + 5 * level;
        ints[1] = 10;
        // the least and the most base damage of a hit
        ints[14] = 8 + 2 * level;
        ints[15] = 12 + 3 * level;
        return ints;
    }

    /**
     * The monster list of the object block for a role entering at (x, y): one scarecrow a few
     * tiles to its right (left near the map's edge), alive. A count byte, then template id and
     * tile per monster.
     */
    byte[] placeMonsters(int roleId, int x, int y) {
        alive.put(roleId, new boolean[] {true, true});
        drops.remove(roleId);
        int tx = x >> 4, ty = y >> 4;
        return write(out -> {
            out.writeByte(2);
            out.writeInt(SCARECROW);
            out.writeShort(tx + DISTANCE < MAP_TILES - 1 ? tx + DISTANCE : tx - DISTANCE);
            out.writeShort(ty);
            out.writeInt(WOLF);
            out.writeShort(WOLF_X);
            out.writeShort(ty + WOLF_DISTANCE < MAP_ROWS - 1 ? ty + WOLF_DISTANCE : ty - WOLF_DISTANCE);
        });
    }

    /** The template of the monster kind in the client's reading order, null for an unknown id. */
    byte[] template(int id) {
        if (id != SCARECROW && id != WOLF) {
            return null;
        }
        return write(out -> {
            out.writeInt(id);
            out.writeUTF(id == WOLF ? "野狼" : NAME);
            out.writeInt(id);
            out.writeUTF("");
            // its level, as the attacker's and the target's level of the hit chance
            out.writeInt(id == WOLF ? 1 : LEVEL);
            // kind flags; type 1 is a monster that can be hit
            out.writeByte(0);
            out.writeByte(1);
            out.writeByte(0);
            // no texts, a skipped int, the level bytes and flags, no skills
            out.writeByte(0);
            out.writeInt(0);
            out.write(new byte[10]);
            out.writeByte(0);
            // figure (the same files for its image and frames), shadow frame
            out.writeShort(SCARECROW);
            out.writeShort(SCARECROW);
            out.writeByte(0);
            out.writeInt(HP);
            out.writeInt(0);
            out.writeInt(HIT);
            out.writeInt(EVASION);
            // no block chance or resistances; the least damage of a hit, then three bytes and
            // four ints, the fifth the most damage (the scarecrow's none: its hits do 1)
            out.write(new byte[1 + 12 + 1]);
            out.writeByte(id == WOLF ? WOLF_MIN_DAMAGE : 0);
            out.write(new byte[3 + 4 + 16]);
            out.writeInt(id == WOLF ? WOLF_MAX_DAMAGE : 0);
            out.write(new byte[4 + 20 + 2]);
        });
    }

    /** A figure file of the monster kind, asked from the resource server; empty for any other file. */
    byte[] file(byte type, String name) {
        if (type == IMAGE && name.equals(SCARECROW + ".png")) {
            return block(FIGURE_WIDTH, FIGURE_HEIGHT, 0x8b5a2b);
        }
        if (type == FRAMES && name.equals(String.valueOf(SCARECROW))) {
            // one rectangle, the whole image, standing on the foot point; idle, walk and attack
            // of two frames each, facing left and then right
            return write(out -> {
                out.writeShort(1);
                out.writeShort(0);
                out.writeShort(0);
                out.writeShort(FIGURE_WIDTH);
                out.writeShort(FIGURE_HEIGHT);
                out.writeByte(6);
                for (int sequence = 0; sequence < 6; sequence++) {
                    out.writeByte(2);
                    for (int frame = 0; frame < 2; frame++) {
                        out.writeByte(1);
                        out.writeShort(0);
                        out.writeShort(-FIGURE_WIDTH / 2);
                        out.writeShort(-FIGURE_HEIGHT);
                    }
                }
            });
        }
        return new byte[0];
    }

    /**
     * The client killed the monster at this place of the object block, which fell at the tile:
     * a live one dies and its reward is the role's. The answer: the tile, the money, the role's
     * experience, the mercenary's (none), and whether a drop lies at the tile (then the tile and
     * its items); empty when there was no such live monster.
     */
    byte[] kill(int roleId, short index, short tx, short ty) {
        boolean[] monsters = alive.get(roleId);
        if (monsters == null || index < 0 || index >= monsters.length || !monsters[index]) {
            return new byte[0];
        }
        monsters[index] = false;
        int[] total = earned.computeIfAbsent(roleId, id -> new int[2]);
        total[0] += EXP;
        total[1] += MONEY;
        int killed = kills.merge(roleId, 1, Integer::sum);
        List<ItemService.Item> dropped = null;
        if (killed % DROP_EVERY == 0) {
            dropped = drops.computeIfAbsent(roleId, id -> new HashMap<>()).computeIfAbsent(tx << 16 | ty,
                    tile -> new ArrayList<>());
            dropped.add(NpcService.GOODS[killed / DROP_EVERY % 2]);
        }
        List<ItemService.Item> items = dropped;
        return write(out -> {
            out.writeShort(tx);
            out.writeShort(ty);
            out.writeInt(MONEY);
            out.writeInt(EXP);
            out.writeInt(0);
            out.writeByte(items == null ? 0 : 1);
            if (items != null) {
                out.writeShort(tx);
                out.writeShort(ty);
                out.writeByte(items.size());
                for (ItemService.Item item : items) {
                    out.write(ItemService.item(new Body(), item).toByteArray());
                }
            }
        });
    }

    /** The experience a role of the level needs to reach the next. */
    static int need(int level) {
        return NEED[Math.min(level, NEED.length - 1)];
    }

    /** The role's experience toward its next level. */
    int experience(int roleId) {
        return earned.getOrDefault(roleId, new int[2])[0];
    }

    /** The level a role of this level has reached with its experience, each need passed taken off it. */
    int levelUp(int roleId, int level) {
        int[] total = earned.computeIfAbsent(roleId, id -> new int[2]);
        while (total[0] >= need(level)) {
            total[0] -= need(level);
            level++;
        }
        return level;
    }

    /**
     * Picks up the items at these places of the drop at the tile into the role's bag (0x7305: the
     * count, then each item's place and the item); kind 1 when no such drop or item lies there.
     */
    byte[] pickUp(int roleId, short tx, short ty, byte[] places, ItemService items) {
        List<ItemService.Item> dropped = drops.getOrDefault(roleId, Map.of()).get(tx << 16 | ty);
        for (byte place : places) {
            if (dropped == null || place < 0 || place >= dropped.size()) {
                return new byte[] {1};
            }
        }
        Body out = Body.reply(0).b(places.length);
        for (byte place : places) {
            ItemService.item(out.b(place), dropped.get(place));
            items.give(roleId, dropped.get(place));
        }
        // the places name the list as it was: emptied first, then taken out
        for (byte place : places) {
            dropped.set(place, null);
        }
        dropped.removeIf(Objects::isNull);
        return out.toByteArray();
    }

    /** A PNG of the size in one plain colour. */
    static byte[] block(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width * height; i++) {
            image.setRGB(i % width, i / width, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    private interface Writer {
        void to(DataOutputStream out) throws IOException;
    }

    private static byte[] write(Writer writer) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writer.to(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
