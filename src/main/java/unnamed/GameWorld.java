/*
 * Owns the world's entities as a singleton and advances them once per frame. A table of 31 sprite
 * slots holds the player at 0, teammates at 1 to 29 and a hero at 30. Beside it sit ten map
 * monsters, an array of unit slots, a list of spawned objects with rolling ids, and eight item
 * templates with in-use flags. updateAll moves the player first and pushes its position to the map
 * data, then updates teammates, units, the hero, objects and monsters, and ends by asking the
 * state manager to drop finished sprites. The static findTargets and the collision and range
 * helpers query this table.
 */
package unnamed;

import com.evrabex.GameLoop;

/**
 * 游戏世界
 */
public final class GameWorld {
    private static GameWorld instance;

    public static final GameWorld getInstance() {
        if (instance == null)
            instance = new GameWorld();
        return instance;
    }

    private DataContext mapData; // 地图管理
    private GameScene[] sprites;
    private Hero2 player; // 主角
    private MapMonster[] effects; // 场景特效
    private Mercenary hero; // 英雄
    private boolean resourcesLoaded = false;
    /**
     * Scratch list reused by every findTargets call, which copies the hits into a new array before
     * returning.
     */
    private static ByteList tempSprites = new ByteList(3, 1);
    private ItemTemplate[] items = new ItemTemplate[8];
    /**
     * Parallel to items: 1 marks a slot in use, and 0 lets addItem overwrite it.
     */
    private byte[] itemFlags = new byte[8];
    private ByteList objects;
    /**
     * Last id handed out by addObject.
     */
    private short sequence;
    /**
     * Bounds getUnit and the unit update loop; setSlotCount sets it together with units.
     */
    private short slotCount;
    private UnitSlot[] units;

    /**
     * Slot 30 stays null until setHero or setSpecialSlot fills it.
     */
    private GameWorld() {
        sprites = new GameScene[31];
        effects = new MapMonster[10];
        objects = new ByteList(10, 3);
        mapData = DataContext.getInstance();
        sprites[0] = player = new Hero2();
        for (short i = 1; i < 30; i++) {
            sprites[i] = new Teammate();
            sprites[i].setIndex(i);
        }
        for (byte i = 0; i < 10; i++) {
            effects[i] = new MapMonster();
            effects[i].setIndex(i);
        }
    }

    public final int getObjectCount() {
        return objects.size();
    }

    public final void addObject(GameObject object) {
        // Ids roll over modulo 10000: the first object gets 1, and the one after 9999 gets 0, so
        // ids repeat after 10000 additions.
        sequence = (short) ((sequence + 1) % 10000);
        object.setObjectId(sequence);
        objects.add(object);
    }

    public final boolean hasObjectWithId(int id) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            GameObject object = getObjectAt(i);
            if (object.getObjectId() == id)
                return true;
        }
        return false;
    }

    /**
     * Matches on getKey rather than the id set by addObject, scanning from the end of the list.
     */
    public final GameObject findObjectById(int id) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            GameObject object = getObjectAt(i);
            if (object.getKey() == id)
                return object;
        }
        return null;
    }

    /**
     * Removes every object with this id, not just the first. Each object is released before it
     * leaves the list, and the backward walk keeps indices valid during removal.
     */
    public final void removeObjectById(int id) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            GameObject object = getObjectAt(i);
            if (object.getObjectId() == id) {
                object.release();
                objects.removeAt(i);
            }
        }
    }

    /**
     * True when any object with this id has status 0, or has actor info of race 3 or 4 whatever
     * its status.
     */
    public final boolean isObjectActive(int id) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            GameObject object = getObjectAt(i);
            if (object.getObjectId() == id) {
                if (object.getStatus() == 0)
                    return true;
                ActorInfo info = object.getInfo();
                if (info.race == 4)
                    return true;
                if (info.race == 3)
                    return true;
            }
        }
        return false;
    }

    public final GameObject getObjectAt(int index) {
        if (index < 0 || index >= objects.size())
            return null;
        return (GameObject) objects.get(index);
    }

    /**
     * Reuses whatever sits in slot 0, so a player released by releaseAll comes back here with its
     * fields reset. Slot 0 must hold a Hero2.
     */
    public final void resetPlayer() {
        if (sprites[0] == null)
            sprites[0] = player = new Hero2();
        else
            player = (Hero2) sprites[0];
        player.setVisible(true);
        player.setPhase((byte) 0);
        player.setStep((byte) 0);
        player.setIndex((short) 0);
    }

    /**
     * Puts the mercenary in slot 30 without setting hero. The hero step of updateAll therefore
     * skips it, while releaseAll and clearHero still act on slot 30.
     */
    public final void setSpecialSlot(Mercenary spirit) {
        sprites[30] = spirit;
        spirit.setIndex((short) 30);
    }

    /**
     * Replaces the unit array outright and drops any existing slots. Call it before addUnitSlot,
     * whose index must be below count.
     */
    public final void setSlotCount(short count) {
        slotCount = count;
        units = new UnitSlot[count];
    }

    public final void addUnitSlot(int index, NpcSprite sprite) {
        UnitSlot slot = new UnitSlot();
        slot.setWidth((short) 32);
        slot.setHeight((short) 32);
        slot.setNpc(sprite);
        slot.setType((byte) 2);
        // Tiles become map pixels at 16 per tile, offset by 8 and 16: a sprite at tile (5, 3)
        // gives (88, 64).
        slot.setMapX((short) (8 + (sprite.getX() << 4)));
        slot.setMapY((short) (16 + (sprite.getY() << 4)));
        slot.setVisible(true);
        slot.setActive(true);
        units[index] = slot;
    }

    public final void setHero(Mercenary spirit) {
        sprites[30] = hero = spirit;
        spirit.setIndex((short) 30);
    }

    /**
     * Returns null outside 0 to 30 instead of throwing; slot 30 itself may also be null.
     */
    public final GameScene getSprite(int index) {
        if (index < 0 || index >= 31)
            return null;
        return sprites[index];
    }

    public final MapMonster getEffect(int index) {
        if (index < 0 || index >= 10)
            return null;
        return effects[index];
    }

    public final UnitSlot getUnit(int index) {
        if (index < 0 || index >= slotCount)
            return null;
        return units[index];
    }

    public final Hero2 getPlayer() {
        return player;
    }

    public final Mercenary getHero() {
        return hero;
    }

    /**
     * Searches only teammate slots 1 to 29. Grid values are shifted right by 4 before comparing,
     * so a grid x from 80 to 95 matches gridX 5.
     */
    public final Teammate findSpriteAtGrid(short gridX, short gridY) {
        for (int i = 1; i < 30; i++) {
            Teammate sprite;
            if ((sprite = (Teammate) sprites[i]) == null)
                continue;
            int x = sprite.getMovement().getGridX() >> 4;
            int y = sprite.getMovement().getGridY() >> 4;
            if (x != gridX || y != gridY)
                continue;
            return sprite;
        }
        return null;
    }

    public final void updateAll() {
        // The player moves first, so syncHero hands the map data this frame's position and facing.
        player.update();
        mapData.syncHero(player.getX(), player.getY(),
                player.getFacing());
        GameStateManager.getInstance().collectSprites();
        // Only slots 1 to the registry count are visited: with a count of 4, slots 1 to 4 are
        // updated and the rest are left alone.
        int count = mapData.getRegistry().getCount() + 1;
        for (int i = 1; i < count; i++) {
            GameScene sprite;
            if ((sprite = sprites[i]) != null) {
                if (sprite.isActive()) {
                    if (sprite.isVisible())
                        sprite.update();
                    else {
                        // An active but hidden teammate is reset instead of updated. It gets its
                        // template range back and faces direction 0.
                        Teammate teammate = (Teammate) sprite;
                        teammate.reset();
                        teammate.setRange(teammate.getTemplate()
                                .getRangeR());
                        teammate.setDirection(0);
                    }
                } else if (sprite.getMovement().getStatus() != 3) {
                    // An inactive teammate whose movement status is not 3 loses its objects and
                    // has its movement reset.
                    removeObjectById(((Teammate) sprite).getObjectId());
                    sprite.getMovement().reset();
                }
            }
        }
        short slots = slotCount;
        for (int i = 0; i < slots; i++) {
            UnitSlot slot;
            if (((slot = units[i]) != null) && (slot.isVisible()))
                slot.update();
        }
        if (hero != null) {
            if (hero.isVisible())
                hero.update();
            else {
                // A hidden hero ticks its config. Once cooldownRate is 0 and it is not dead, it
                // reloads, loses its objects and respawns.
                hero.updateConfig();
                if (hero.getHeroData().cooldownRate == 0) {
                    if (!hero.isDead()) {
                        hero.loadConfig();
                        removeObjectById(hero.getObjectId());
                        hero.waitingRespawn = false;
                        hero.respawn();
                        hero.getMovement().reset();
                    }
                }
            }
        }
        for (int i = objects.size() - 1; i >= 0; i--) {
            GameObject object = getObjectAt(i);
            // Objects at status 3 are released and dropped. Objects whose owner is no longer
            // active are set to status 2 instead of being updated.
            if (object.getStatus() == 3) {
                object.release();
                objects.removeAt(i);
            } else if (object.getOwner().isActive())
                object.update();
            else
                object.setStatus((byte) 2);
        }
        for (int i = 0; i < 10; i++) {
            if (effects[i] != null && effects[i].isActive())
                effects[i].update();
        }
        // Fires once, on the first frame with under 60 ms elapsed; resourcesLoaded is not cleared
        // anywhere in this class.
        if (GameLoop.elapsed < 60L && !resourcesLoaded) {
            resourcesLoaded = true;
            MessageRouter.getBaseHandler().reset();
        }
        GameStateManager.getInstance().removeDoneSprites();
    }

    /**
     * Hides and deactivates all ten monsters; when flag is true, it also drops their targets.
     */
    public final void clearEffects(boolean flag) {
        for (int i = 0; i < 10; i++) {
            MapMonster effect;
            if ((effect = effects[i]) != null) {
                effect.setVisible(false);
                effect.setActive(false);
                if (flag)
                    effect.setTarget(null);
            }
        }
    }

    public static ResultEntry getDefaultTarget() {
        if (MapMonster.highlighted)
            return MapMonster.highlightedTarget;
        return null;
    }

    /**
     * With keepHero true, every filled slot is released and both player and hero are cleared. With
     * false, slots 0 and 30 survive: the hero is reactivated with cooldown -1, and an
     * auto-fighting player is stopped and told so in chat. Either way, objects, monsters and units
     * are cleared afterwards, so setSlotCount is needed before addUnitSlot.
     */
    public final void releaseAll(boolean keepHero) {
        for (int i = 0; i < 31; i++) {
            GameScene sprite;
            if ((sprite = getSprite(i)) == null)
                continue;
            if ((keepHero) || !(i == 0 || i == 30)) {
                sprites[i].release();
                if (i == 30)
                    hero = null;
                else if (i == 0) {
                    player = null;
                }
            } else if (i == 30) {
                if (hero != null) {
                    hero.activate();
                    hero.setCooldown((short) -1);
                }
            } else if ((i == 0) && (player.isAutoFight())) {
                MessageRouter.getChannelHandler().hasList = false;
                player.setAutoFight(false);
                player.getMovement().stop();
                ChatManager.getInstance().addMessage("\u81ea\u52a8\u6302\u673a\u5df2\u5173\u95ed");
            }
        }
        removeAllObjects();
        clearEffects(true);
        units = null;
        GameStateManager.getInstance().clearSprites();
    }

    public final void removeAllObjects() {
        for (int i = objects.size() - 1; i >= 0; i--) {
            GameObject object = getObjectAt(i);
            object.release();
            objects.removeAt(i);
        }
    }

    public final void addItem(ItemTemplate item) {
        // Takes the first slot that is empty or flagged 0. When all eight slots are in use, the
        // item is not stored.
        for (int i = 0; i < items.length; i++) {
            boolean isEmpty = false;
            if (items[i] == null)
                isEmpty = true;
            else if (itemFlags[i] == 0)
                isEmpty = true;
            if (isEmpty) {
                items[i] = item;
                itemFlags[i] = 1;
                return;
            }
        }
    }

    public final ItemTemplate findItemById(int id) {
        for (int i = 0; i < items.length; i++) {
            if ((items[i] != null) && (items[i].getBaseId() == id))
                return items[i];
        }
        return null;
    }

    /**
     * index is not range-checked and must be 0 to 7.
     */
    public final ItemTemplate getItem(int index) {
        if (items[index] != null)
            return items[index];
        return null;
    }

    /**
     * Returns the capacity of 8, not the number of stored items.
     */
    public final int getItemCount() {
        return items.length;
    }

    /**
     * Clears every flag, then flags each stored template whose base id is listed. Unlisted
     * templates stay in place but become free for addItem; an empty ids array frees every slot.
     */
    public final void markItemsUsed(int[] ids) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null)
                itemFlags[i] = 0;
        }
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < items.length; j++) {
                if ((items[j] != null) && (items[j].getBaseId() == ids[i]))
                    itemFlags[j] = 1;
            }
        }
    }

    /**
     * Each box is offset x, offset y, width and height relative to its owner's position. For
     * example, box1 {-8, -16, 16, 16} at (100, 200) becomes a 16 by 16 rectangle at (92, 184).
     */
    public static boolean checkCollision(short[] box1, short[] box2, int x1,
                                         int y1, int x2, int y2) {
        int rect1X = box1[0] + x1;
        int rect2X = box2[0] + x2;
        int rect1Y = box1[1] + y1;
        int rect2Y = box2[1] + y2;
        return Rect.intersects(rect1X, rect1Y, box1[2], box1[3], rect2X,
                rect2Y, box2[2], box2[3]);
    }

    public static GameScene[] findTargets(int x1, int y1, short[] box,
            int facing, int teamId, int maxCount) {
        tempSprites.clear();
        int count = 0;
        short target = 0;
        // facing and teamId pick a bit mask of sprite groups: 1 is the player slot, 2 is the
        // teammates up to the registry count, and 8 is slot 30. Facing 0 with team 1 gives 11, all
        // three groups. Facing 1 with team 2 gives 25, the player and slot 30. Any pair not listed
        // leaves 0, and the call returns null.
        switch (facing) {
        case 0:
            switch (teamId) {
            case 1:
                target = 11;
                break;
            case 2:
                target = 2;
                break;
            case 3:
                // target is still 0 here, so this yields 1, the player group alone.
                target = (short) (target | (short) (1 << facing));
                break;
            }
            break;
        case 1:
            switch (teamId) {
            case 2:
                target = 25;
                break;
            }
            break;
        case 3:
            switch (teamId) {
            case 2:
                target = 2;
                break;
            case 3:
                target = 8;
                break;
            }
            break;
        case 4:
            switch (teamId) {
            case 2:
                target = 2;
                break;
            }
            break;
        }

        DataContext mapInstance = DataContext.getInstance();
        for (int j = 0; j < 3; j++) {
            int start = 0;
            int end = 0;
            if (j == 0) {
                if ((target & 1) != 0) {
                    start = 0;
                    end = 1;
                }
            } else if (j == 1) {
                if ((target & 2) != 0) {
                    start = 1;
                    end = 1 + mapInstance.getRegistry().getCount();
                }
            } else if ((j == 2) && ((target & 8) != 0)) {
                start = 30;
                end = 31;
            }
            for (int k = start; (k < end) && (count < maxCount); k++) {
                GameScene sprite;
                // Reads the static instance, so getInstance must already have run. Skips inactive,
                // hidden and dead sprites, and type 1 sprites whose template type is 3 or whose
                // movement status is 3.
                if (((sprite = instance.sprites[k]) == null)
                        || (!sprite.isActive()) || (!sprite.isVisible())
                        || (sprite.isDead()))
                    continue;
                if (sprite.getType() == 1) {
                    Teammate teammate = (Teammate) sprite;
                    ItemTemplate item = teammate.getTemplate();
                    if ((item.getType() == 3)
                            || (teammate.getMovement().getStatus() == 3))
                        continue;
                }
                if (checkCollision(box, sprite.getAnimation().getAttributes(sprite.getFacing()), x1,
                        y1, sprite.getX(), sprite.getY())) {
                    count++;
                    tempSprites.add(sprite);
                    // The break ends this group, and the count check in the loop header keeps
                    // later groups from adding more.
                    if (count == maxCount)
                        break;
                }
            }
        }
        // No hit gives null rather than an empty array; a maxCount of 0 therefore always gives
        // null.
        if (count == 0)
            return null;
        GameScene[] results = new GameScene[count];
        for (int i = 0; i < count; i++)
            results[i] = (GameScene) tempSprites.get(i);
        return results;
    }

    public final void clearHero(short index) {
        GameScene spirit = sprites[30];
        spirit.setVisible(false);
        spirit.release();
        // Slot 30 keeps its reference while hero becomes null, so getSprite(30) still returns the
        // released sprite.
        hero = null;
    }

    public final void releaseEffect(short index) {
        // index must be 0 to 9; unlike getEffect, there is no range check here.
        MapMonster effect = effects[index];
        effect.setVisible(false);
        effect.setActive(false);
        effect.setTarget(null);
    }

    public final boolean isSpriteActive(int index) {
        // -1 is treated as no sprite.
        if (index == -1)
            return false;
        GameScene sprite;
        if (((sprite = getSprite(index)) != null) && (sprite.isActive())
                && (!sprite.isDead()) && (sprite.isVisible()))
            return true;
        return false;
    }

    public final short getSlotCount() {
        return slotCount;
    }

    /**
     * Works in 16-pixel tiles and takes the larger axis gap. Positions (40, 70) and (100, 20) are
     * tiles (2, 4) and (6, 1), so the gaps are 4 and 3 and the distance is 4.
     */
    public static int chebyshevDistance(GameScene sprite1, GameScene sprite2) {
        int tileX1 = sprite1.getX() >> 4;
        int tileY1 = sprite1.getY() >> 4;
        int tileX2 = sprite2.getX() >> 4;
        int tileY2 = sprite2.getY() >> 4;
        int deltaX = Math.abs(tileX1 - tileX2);
        int deltaY = Math.abs(tileY1 - tileY2);
        int distance;
        if (deltaX > deltaY)
            distance = deltaX;
        else
            distance = deltaY;
        return distance;
    }

    public static boolean isInRange(GameScene source, GameScene target) {
        if (target != null) {
            int x = target.getX();
            int y = target.getY();
            // A type 3 source with no bounds yet calls restoreState on itself before its bounds
            // are read.
            if ((source.getMovement().bounds == null)
                    && (source.getType() == 3))
                ((Mercenary) source).restoreState();
            int[] bounds = source.getMovement().bounds;
            // Tests the target's position against the source's movement bounds; a null target
            // gives false.
            if (Rect.contains(x, y, bounds[0], bounds[1], bounds[2],
                    bounds[3]))
                return true;
        }
        return false;
    }
}
