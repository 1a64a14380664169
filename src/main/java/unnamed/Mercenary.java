/*
 * A mercenary unit that follows the player: it copies the player's position, loads two textures
 * named from the Hero's imageId and animationId, and builds its CharacterPreview sprite once both
 * have loaded, through setHero, update or updateConfig. Each update drinks potions from the first
 * two bag slots when HP or MP fall below the percentages in PlayerData, runs behaviour and then
 * movement, animates according to mode and applies attacks in mode 5. A hero cooldownRate of 0
 * marks a living unit; checkDeath sets it to 1, sends message 18 and dismisses the unit, and
 * revive sets it back to 0. setHero must be called before update, which reads the hero throughout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 佣兵角色：跟随玩家、自动使用药剂、攻击，并绘制血条、法力条与名字
 */
public final class Mercenary extends GameScene {
    /**
     * Profile read by nearly every method; set by setHero and cleared by release.
     */
    private Hero hero;
    /**
     * Texture loader named after hero.imageId; the sprite is built from it together with rankText.
     */
    private TextLabel levelText;
    /**
     * Texture loader named after hero.animationId; its first frame's height becomes the unit's
     * height.
     */
    private ProgressTrack rankText;
    /**
     * Throttle for the out-of-potion chat messages, lowered by GameLoop.elapsed in update; the HP
     * and MP messages share this one counter, so at most one of them appears per 60000.
     */
    private int healCooldown;
    /**
     * True from setAppearance until the new textures have loaded; while it is set, update skips
     * gameplay and only retries loading.
     */
    private boolean refreshing;
    /** Cleared when a hidden mercenary is brought back onto the player (GameWorld.updateAll). */
    public boolean waitingRespawn;

    public Mercenary() {
        this.inputHandler = new InputHandler(this);
        this.movement = new MovementController(this, this, this.inputHandler);
        this.behaviour = new BehaviourController(this);
        this.type = 3;
        // Registers with the world before the overlay exists, then starts on the player's tile and
        // screen position with no target.
        GameWorld.getInstance().setHero(this);
        this.overlay = new StatusOverlay(this);
        BaseCombatant hero = GameWorld.getInstance().getPlayer();
        setMapX(hero.mapX);
        setMapY(hero.mapY);
        setX(hero.x);
        setY(hero.y);
        setTargetIndex((short) -1);
    }

    public final Unit getProfile() {
        return this.hero;
    }

    public final void halt() {
        // Pins the movement target to the player's map tile before movement stops.
        syncMovement();
        this.pendingAction = false;
        stopAction();
        setMoving(false);
        this.movement.stop();
    }

    public final void syncPosition() {
        BaseCombatant baseCombatant = GameWorld.getInstance().getPlayer();
        setMapX(baseCombatant.mapX);
        setMapY(baseCombatant.mapY);
        setX(baseCombatant.x);
        setY(baseCombatant.y);
    }

    public final void refreshState() {
        syncPosition();
        setTargetIndex((short) -1);
        this.overlay.reset();
        this.overlay.clearPopups();
        this.overlay.clearBuffs();
        // The unit is visible only while cooldownRate is 0 and getSex returns 1, the same getSex
        // test that update uses to hide it.
        if (this.hero.cooldownRate == 0) {
            if (this.hero.getSex() == 1) {
                setVisible(true);
            } else {
                setVisible(false);
            }
        } else {
            setVisible(false);
        }
        this.movement.reset();
        // HP and MP are refilled to the hero's maxima, both in stats and in the current values.
        this.stats.setHp(this.hero.calcMaxHp());
        this.stats.setMp(this.hero.calcMaxMp());
        setCurrentHp(this.hero.calcMaxHp());
        setCurrentMp(this.hero.calcMaxMp());
        if (this.hero.cooldownRate == 0 && this.stats.getHp() == 0) {
            this.stats.setHp(this.hero.calcMaxHp());
            this.stats.setMp(this.hero.calcMaxMp());
        }
    }

    public final void syncMovement() {
        BaseCombatant hero = GameWorld.getInstance().getPlayer();
        this.movement.setMapX(hero.mapX);
        this.movement.setMapY(hero.mapY);
    }

    public final void setMode(byte mode) {
        this.mode = mode;
        if (this.sprite != null) {
            byte action = this.sprite.getAction();
            // In mode 5, action 2 is set only if it is not already playing. If this unit is to the
            // right of the sprite that GameWorld returns for its object id, it takes direction 1;
            // otherwise it takes direction 0 and facing 1.
            if (mode == 5) {
                // 攻击时按与玩家的左右位置调整朝向
                BaseCombatant player = GameWorld.getInstance().getSprite(getObjectId());
                if (getX() > player.getX()) {
                    if (action != 2) {
                        ((CharacterPreview) this.sprite).setActionDirection((byte) 2, (byte) 1);
                        return;
                    }
                } else if (action != 2) {
                    ((CharacterPreview) this.sprite).setActionDirection((byte) 2, (byte) 0);
                    setFacing((byte) 1);
                }
            }
        }
    }

    public final void handleAction(int i) {
        updateFlags();
        // Nothing runs unless G is set after updateFlags; request 8 asks for a plain attack and
        // request 99 for the skill slot.
        if (this.G) {
            if (i == 8) {
                byte direction = this.movement.getDirection();
                // Without the special weapon, the unit swings directly. With it, it uses the
                // default skill only when that skill is ready and castDefault succeeds.
                if (!this.hero.getEquipment().isSpecialWeapon()) {
                    SkillCaster.attack(this, this.hero.level, direction);
                    setMode((byte) 5);
                    this.pendingAction = true;
                    return;
                }
                if (SkillManager.createDefaultSkill().isReady() && SkillCaster.cast(SkillManager.createDefaultSkill(), this, this.hero.level, direction)) {
                    setMode((byte) 5);
                    this.pendingAction = true;
                    return;
                }
            } else if (i == 99) {
                Cooldown slot;
                // The slot's skill is cast only when current MP covers its cost; for example, MP
                // 30 and cost 20 leave 10 after a successful cast, and a failed cast spends
                // nothing and changes nothing.
                ActorInfo equipment = (slot = this.behaviour.getSkillSlot()).owner;
                int mp;
                if ((mp = getCurrentMp()) >= slot.owner.mpCost) {
                    byte direction = this.movement.getDirection();
                    if (SkillCaster.cast(equipment, this, this.hero.level, direction)) {
                        // The slot takes the skill's cooldown as its duration the first time, and
                        // reset() below starts the countdown from it.
                        if (slot.duration == 0) {
                            slot.duration = equipment.cooldown;
                        }
                        setCurrentMp(mp - slot.owner.mpCost);
                        // Stats MP is kept equal to the current MP so the bars and later checks
                        // see the spend.
                        this.stats.setMp(getCurrentMp());
                        slot.reset();
                        setMode((byte) 5);
                        this.pendingAction = true;
                        return;
                    }
                } else {
                    // With too little MP, this falls back to the same attack as request 8.
                    byte direction = this.movement.getDirection();
                    if (this.hero.getEquipment().isSpecialWeapon()) {
                        if (SkillManager.createDefaultSkill().isReady() && SkillCaster.cast(SkillManager.createDefaultSkill(), this, this.hero.level, direction)) {
                            setMode((byte) 5);
                            this.pendingAction = true;
                            return;
                        }
                    } else {
                        SkillCaster.attack(this, this.hero.level, direction);
                        setMode((byte) 5);
                        this.pendingAction = true;
                    }
                }
            }
        }
    }

    private void createAnimation() {
        // Both loaders must report ready through isReady before this is called.
        this.sprite = new CharacterPreview(this.rankText, this.levelText);
    }

    public final void setAnimation(CombatStats animation) {
        this.animation = animation;
    }

    /**
     * Called once per frame. The healCooldown and healTimer counters go down by GameLoop.elapsed
     * and stop at zero. Until both textures have loaded (sprite null) or while refreshing, the
     * method only retries loading.
     */
    public final void update() {
        if (this.healCooldown > 0) {
            this.healCooldown = (int) (this.healCooldown - com.evrabex.GameLoop.elapsed);
            if (this.healCooldown < 0) {
                this.healCooldown = 0;
            }
        }
        // Hidden and inactive unless getSex returns 1; only the message throttle keeps counting.
        if (this.hero.getSex() != 1) {
            setVisible(false);
            return;
        }
        if (this.sprite != null && !this.refreshing) {
            // A unit with cooldownRate 1 does nothing here until revive resets it.
            if (this.hero.cooldownRate == 1) {
                return;
            }
            if (!isDead()) {
                // Potion checks run only when healTimer is zero; otherwise this update only counts
                // it down.
                if (this.healTimer == 0) {
                    // 血量低于设定比例时，使用背包前两格中的治疗药剂
                    byte hpThreshold = PlayerData.getInstance().getHp();
                    if (hpThreshold > 0 && hpThreshold <= 100) {
                        // The threshold is a percentage from 1 to 100; for example, 30 with a max
                        // HP of 500 gives a limit of 150, so a potion is used below 150 HP.
                        int limit = hpThreshold * this.stats.getMaxHp() / 100;
                        if (getCurrentHp() < limit) {
                            ItemBag bag = this.hero.getBag();
                            short slot = -1;
                            // Only slots 0 and 1 are searched, and the first item with rank 10 and
                            // weapon type 11 or 13 is used.
                            for (short s1 = 0; s1 < 2; s1++) {
                                Item2 item;
                                if ((item = bag.get(s1)) != null && item.getRank() == 10 && (item.getWeaponType() == 11 || item.getWeaponType() == 13)) {
                                    slot = s1;
                                    break;
                                }
                            }
                            if (slot >= 0) {
                                useItem(bag.get(slot));
                            } else if (this.healCooldown == 0) {
                                ChatPanel.getInstance().addMessage("佣兵的治疗药剂已消耗完毕");
                                this.healCooldown = 60000;
                            }
                        }
                    }
                    // 法力低于设定比例时，使用背包前两格中的法力药剂
                    byte mpThreshold = PlayerData.getInstance().getMp();
                    if (mpThreshold > 0 && mpThreshold <= 100) {
                        int limit = mpThreshold * this.stats.getMaxMp() / 100;
                        if (getCurrentMp() < limit) {
                            ItemBag bag = this.hero.getBag();
                            short slot = -1;
                            for (short s1 = 0; s1 < 2; s1++) {
                                Item2 item;
                                // Weapon type 13 qualifies for both the HP search and the MP
                                // search.
                                if ((item = bag.get(s1)) != null && item.getRank() == 10 && (item.getWeaponType() == 12 || item.getWeaponType() == 13)) {
                                    slot = s1;
                                    break;
                                }
                            }
                            if (slot >= 0) {
                                useItem(bag.get(slot));
                            } else if (this.healCooldown == 0) {
                                ChatPanel.getInstance().addMessage("佣兵的法力药剂已消耗完毕");
                                this.healCooldown = 60000;
                            }
                        }
                    }
                } else {
                    this.healTimer = (int) (this.healTimer - com.evrabex.GameLoop.elapsed);
                    if (this.healTimer < 0) {
                        this.healTimer = 0;
                    }
                }
            }
            // While action 2, the one setMode picks for mode 5, still has frames left, movement is
            // held in state 2.
            if (!(this.movement.getState() == 2 || getSprite().getAction() != 2 || this.sprite.getFrameIndex() >= this.sprite.getFrameCount())) {
                this.movement.setState((byte) 2);
            }
            // Behaviour decides first and movement applies it, before the mode's animation runs.
            this.behaviour.update();
            this.movement.update();
            switch (this.mode) {
                case -1: {
                    if (this.sprite.getAction() != 0) {
                        this.sprite.setAction((byte) 0);
                    }
                    int frameDelay = this.stats.getFrameDelay();
                    // Idle frames advance every (frame delay - 8) ticks; for example, a delay of
                    // 12 advances on every 4th tick.
                    frameDelay -= 8;
                    this.animTick++;
                    if (this.animTick % frameDelay == 0) {
                        this.sprite.nextFrame();
                    }
                    break;
                }
                case 0:
                case 1:
                case 2:
                case 3:
                    updateFlags();
                    if (this.moving) {
                        if (this.sprite.getAction() != 1) {
                            this.sprite.setAction((byte) 1);
                        }
                        this.animTick++;
                        byte frameDelay = this.stats.getFrameDelay();
                        // Step size and frame delay depend on movement state: state 3 gives speed
                        // 6, state 0 gives speed 3 and delay 2, state 4 keeps speed 5 with delay 1
                        // so a step happens on every tick, and other states use speed 5 with the
                        // stats delay.
                        int speed = 5;
                        if (this.movement.getState() == 3) {
                            speed = 6;
                        } else if (this.movement.getState() == 0) {
                            frameDelay = 2;
                            speed = 3;
                        } else if (this.movement.getState() == 4) {
                            frameDelay = 1;
                        }
                        this.movement.setSpeed((byte) speed);
                        // Modes 0 and 2 set facing to 1 and 0; modes 1 and 3 keep the current
                        // facing.
                        if (this.mode == 0) {
                            setFacing((byte) 1);
                            ((CharacterPreview) this.sprite).setFacing(getFacing());
                        } else if (this.mode == 2) {
                            setFacing((byte) 0);
                            ((CharacterPreview) this.sprite).setFacing(getFacing());
                        }
                        if (this.animTick % frameDelay == 0) {
                            ((CharacterPreview) this.sprite).setFacing(getFacing());
                            if (this.sprite.getAction() != 1) {
                                this.sprite.setAction((byte) 1);
                            }
                            // Each step moves the unit by speed units and advances one frame;
                            // animTick restarts so the next step waits a full delay.
                            this.inputHandler.step((byte) speed);
                            this.sprite.nextFrame();
                            this.animTick = 0;
                        }
                    }
                    break;
                case 5:
                    if (!this.busy) {
                        // Profession 3 and above, except 5, uses the skill attack value and the
                        // others use the plain attack value; nothing is applied while busy.
                        if (this.hero.profession >= 3 && this.hero.profession != 5) {
                            applyAttack(this.stats.getSkillAttackValue());
                            break;
                        }
                        applyAttack(this.stats.getAttackValue());
                    }
                    break;
                default:
                    break;
            }
            updateMotion();
            this.overlay.updatePopups();
            this.overlay.updateBuffs();
            // checkDeath returns true only in the update where the unit dies, so this message
            // appears once.
            if (checkDeath()) {
                ChatManager.getInstance().addMessage("你的佣兵已经死亡,你可以去佣兵管理员那里去复活佣兵");
            }
            return;
        }
        // Reached while the sprite is null or refreshing: each call retries loading, and once both
        // textures have loaded, the sprite is rebuilt, sized from its animation and the first rank
        // frame, and HP and MP are refilled.
        if (isReady()) {
            createAnimation();
            this.animation = this.sprite.getAnimation();
            setWidth(getAnimation().getSpeed());
            setHeight((short) this.rankText.getFrames().frameAt(0, 0).height);
            refreshState();
            this.refreshing = false;
        }
    }

    public final void draw(Graphics graphics) {
        if (this.sprite != null) {
            ((CharacterPreview) this.sprite).draw(graphics, this.x, this.y);
        }
    }

    public final void drawShadow(Graphics graphics) {
        UiAssets.getShadowSheet().draw(graphics, this.x, this.y, 1, 3);
    }

    public final void dismiss() {
        GameWorld gameWorld;
        (gameWorld = GameWorld.getInstance()).removeObjectById((int) getActorId());
        this.overlay.reset();
        this.overlay.clearPopups();
        this.overlay.clearBuffs();
        this.visible = false;
        this.waitingRespawn = true;
        this.movement.clear();
        // Also removes every object with object id 30 among sprite ids 1 to 29 and cancels its
        // movement; each non-null entry there is cast to Teammate, so only Teammate objects may
        // occupy those ids.
        for (int i = 1; i < 30; i++) {
            Teammate teammate;
            if ((teammate = (Teammate) gameWorld.getSprite(i)) != null && teammate.getObjectId() == 30) {
                gameWorld.removeObjectById((int) teammate.getActorId());
                teammate.getMovement().cancel();
            }
        }
    }

    public final boolean checkDeath() {
        // Returns false while HP is above zero or cooldownRate is already nonzero, so message 18
        // and dismiss run once per death.
        if (this.stats.getHp() > 0 || this.hero.cooldownRate != 0) {
            return false;
        }
        BasePacket connection = MessageRouter.getEquipHandler();
        NetMessage message;
        (message = new NetMessage()).setId(18);
        connection.writeTo(message);
        dismiss();
        this.hero.cooldownRate = 1;
        return true;
    }

    public final Hero getHeroData() {
        return this.hero;
    }

    public final void setStats(FontTable fontTable) {
        this.stats = fontTable;
    }

    public final void applyCounters() {
        // Counter totals come from the stats maxima and are written back as current HP and MP.
        this.hpCounter.setTotal(getStats().getMaxHp());
        this.stats.setHp(this.hpCounter.getTotal());
        this.mpCounter.setTotal(getStats().getMaxMp());
        this.stats.setMp(this.mpCounter.getTotal());
    }

    public final void setHero(Hero hero) {
        this.hero = hero;
        // Loaders are created only while there is no sprite; later appearance changes go through
        // setAppearance.
        if (this.sprite == null) {
            // Ids below 10 use loader kinds 19 and 18, and other ids use 3 and 2; the image name
            // is the id plus the first extension, while the animation name is the bare id. For
            // example, imageId 7 gives kind 19 with "7" followed by that extension.
            if (this.hero.imageId < 10) {
                this.levelText = new TextLabel(true, (byte) 19, new StringBuffer(String.valueOf(this.hero.imageId)).append(AssetTypes.EXTENSIONS[0]).toString());
            } else {
                this.levelText = new TextLabel(true, (byte) 3, new StringBuffer(String.valueOf(this.hero.imageId)).append(AssetTypes.EXTENSIONS[0]).toString());
            }
            if (this.hero.animationId < 10) {
                this.rankText = new ProgressTrack(true, (byte) 18, new StringBuffer(String.valueOf(this.hero.animationId)).toString());
            } else {
                this.rankText = new ProgressTrack(true, (byte) 2, new StringBuffer(String.valueOf(this.hero.animationId)).toString());
            }
            // If the textures have already loaded, the sprite is built now; otherwise update or
            // updateConfig completes it later.
            if (isReady()) {
                createAnimation();
                this.animation = this.sprite.getAnimation();
                setWidth(getAnimation().getSpeed());
                setHeight((short) this.rankText.getFrames().frameAt(0, 0).height);
                refreshState();
            }
        }
    }

    public final void setAppearance(short s, short s2) {
        // Setting refreshing first keeps update out of gameplay until the new textures load; the
        // old sprite stays in place until then.
        this.refreshing = true;
        this.hero.imageId = s;
        this.hero.animationId = s2;
        if (s < 10) {
            this.levelText = new TextLabel(true, (byte) 19, new StringBuffer(String.valueOf(s)).append(AssetTypes.EXTENSIONS[0]).toString());
        } else {
            this.levelText = new TextLabel(true, (byte) 3, new StringBuffer(String.valueOf(s)).append(AssetTypes.EXTENSIONS[0]).toString());
        }
        this.levelText.setCached(false);
        if (s2 < 10) {
            this.rankText = new ProgressTrack(true, (byte) 18, new StringBuffer(String.valueOf(s2)).toString());
        } else {
            this.rankText = new ProgressTrack(true, (byte) 2, new StringBuffer(String.valueOf(s2)).toString());
        }
        this.rankText.setCached(false);
    }

    public final void revive() {
        this.hero.cooldownRate = 0;
        setTargetIndex((short) -1);
        setDying(false);
        setVisible(true);
        this.mapX = GameWorld.getInstance().getPlayer().mapX;
        this.mapY = GameWorld.getInstance().getPlayer().mapY;
        this.x = GameWorld.getInstance().getPlayer().x;
        this.y = GameWorld.getInstance().getPlayer().y;
        syncMovement();
        // Movement starts in state 0, which update runs at speed 3 with a frame delay of 2.
        this.movement.setState((byte) 0);
        // The shared FontTable.secondaryTable is filled with the hero's maxima and becomes this
        // unit's stats, so every holder of that table sees the same values.
        FontTable.secondaryTable.setHp(this.hero.calcMaxHp());
        FontTable.secondaryTable.setMp(this.hero.calcMaxMp());
        FontTable.secondaryTable.setBaseMaxHp(this.hero.calcMaxHp());
        FontTable.secondaryTable.setBaseMaxMp(this.hero.calcMaxMp());
        this.stats = FontTable.secondaryTable;
        setCurrentHp(this.stats.getHp());
        setCurrentMp(this.stats.getMp());
    }

    public final boolean isReady() {
        // Both loaders get load() on every call, so repeated calls keep loading going; the method
        // returns true only when both are ready.
        this.levelText.load();
        this.rankText.load();
        if (!this.levelText.isReady()) {
            return false;
        }
        if (this.rankText.isReady()) {
            return true;
        }
        return false;
    }

    public final void drawOverlay(Graphics graphics) {
        if (this.visible && SettingsScreen.mercenaryNameMode == 1) {
            // The first draw after the sprite appears only adopts its animation and size; bars are
            // drawn from the next call onward.
            if (getAnimation() == null) {
                if (this.sprite != null) {
                    this.animation = this.sprite.getAnimation();
                    setWidth(getAnimation().getSpeed());
                    setHeight(getAnimation().getHp());
                    return;
                }
            } else {
                // The bars sit 58 pixels above y, are Teammate.barSize[1] wide and are centered on
                // x.
                int barY = this.y - 55 - 3;
                short barWidth = Teammate.barSize[1];
                int barX = this.x - barWidth / 2;
                // 血条
                Painter.resetClip(graphics);
                int hp;
                // HP is capped at the hero's maximum, and the bar color falls into one of three
                // bands: above half, below a third, or in between.
                if ((hp = GameWorld.getInstance().getHero().getCurrentHp()) > this.hero.calcMaxHp()) {
                    hp = this.hero.calcMaxHp();
                }
                if (hp > this.hero.calcMaxHp() / 2) {
                    graphics.setColor(65280);
                } else if (hp < this.hero.calcMaxHp() / 3) {
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(16776960);
                }
                // The fill width scales with HP inside a one-pixel border; for example, with width
                // 40, HP 150 of 300 fills 19 pixels.
                graphics.fillRect(barX + 1, barY, (barWidth - 2) * hp / this.hero.calcMaxHp(), 4);
                graphics.setColor(8449);
                graphics.drawLine(barX + 1, barY, barX + barWidth - 1, barY);
                graphics.drawLine(barX, barY + 1, barX, barY + 3);
                graphics.drawLine(barX + barWidth - 1, barY + 1, barX + barWidth - 1, barY + 3);
                graphics.drawLine(barX + 1, barY + 4, barX + barWidth - 1, barY + 4);
                // 法力条
                int mpX = this.x - barWidth / 2;
                // The MP bar starts 4 pixels lower, so its top border row is the HP bar's bottom
                // row.
                int mpY = barY + 4;
                Painter.resetClip(graphics);
                int mp = GameWorld.getInstance().getHero().getCurrentMp();
                graphics.setColor(807165);
                if (mp > this.hero.calcMaxMp()) {
                    mp = this.hero.calcMaxMp();
                }
                graphics.fillRect(mpX + 1, mpY, (barWidth - 2) * mp / this.hero.calcMaxMp(), 4);
                graphics.setColor(8449);
                graphics.drawLine(mpX + 1, mpY, mpX + barWidth - 1, mpY);
                graphics.drawLine(mpX, mpY + 1, mpX, mpY + 3);
                graphics.drawLine(mpX + barWidth - 1, mpY + 1, mpX + barWidth - 1, mpY + 3);
                graphics.drawLine(mpX + 1, mpY + 4, mpX + barWidth - 1, mpY + 4);
                // The level number goes right of the bars, and the name goes one line above them
                // with the clip opened to the full screen.
                ScreenPainter.drawNumber(graphics, 6, this.hero.level, this.x + barWidth / 2 + 3, barY - 2);
                int nameY = barY - FontMetrics.lineHeight;
                graphics.setClip(0, 0, GameConfig.clipRect.width, GameConfig.screenHeight);
                int stringWidth = FontMetrics.font.stringWidth(this.hero.name);
                if (SettingsScreen.mercenaryNameMode == 1) {
                    ScreenPainter.drawOutlinedTextDefault(graphics, this.hero.name, 4, this.x - stringWidth / 2, nameY, 6684774, 16751103);
                }
                if (this.overlay.getPopupCount() > 0) {
                    this.overlay.drawPopups(graphics, this.x, this.y - 32);
                }
                // Buff effects are drawn at the unit's feet and buff icons to the right of the
                // name row.
                if (this.overlay.getBuffCount() > 0) {
                    this.overlay.drawBuffEffects(graphics, this.x, this.y);
                    this.overlay.drawBuffIcons(graphics, this.x + barWidth / 2 + 5, nameY - 2);
                }
            }
        }
    }

    public final TextLabel getLevelText() {
        return this.levelText;
    }

    /**
     * After release, hero and stats are null, so setHero and setStats must run again before update
     * or drawOverlay.
     */
    public final void release() {
        this.pendingAction = false;
        stopAction();
        this.overlay.reset();
        this.overlay.clearPopups();
        this.overlay.clearBuffs();
        this.hero = null;
        this.stats = null;
        this.visible = false;
    }

    /**
     * For a hidden mercenary, which update() does not reach: keeps loading both textures and, once
     * they are in, builds the sprite and refreshes the unit the way update() does.
     */
    public final void updateConfig() {
        if ((this.sprite == null || this.refreshing) && isReady()) {
            createAnimation();
            this.animation = this.sprite.getAnimation();
            setWidth(getAnimation().getSpeed());
            setHeight((short) this.rankText.getFrames().frameAt(0, 0).height);
            refreshState();
            this.refreshing = false;
        }
    }

    /** Fills the HP and MP bars from the stats before the mercenary is shown again. */
    public final void loadConfig() {
        applyCounters();
    }

    /** Puts the mercenary back on the player with a clean state (see refreshState). */
    public final void respawn() {
        refreshState();
    }

    /** Keeps the mercenary in play after the map was released: it stops what it did and is active. */
    public final void activate() {
        halt();
        setActive(true);
    }

    /** Sets the slot of the target; -1 drops the target. */
    public final void setCooldown(short targetIndex) {
        setTargetIndex(targetIndex);
    }

    /**
     * Takes where the mercenary stands as home again and gives it an area around that, the one
     * the player's automatic fight uses, so that range checks have bounds to test.
     */
    public final void restoreState() {
        this.movement.reset();
        this.movement.setArea((byte) 12, (byte) 12, (byte) 12, (byte) 12, (byte) 12);
    }

    public final ProgressTrack getRankText() {
        return this.rankText;
    }

    public final void useItem(Item2 item) {
        super.useItem(item);
        BasePacket connection = MessageRouter.getEquipHandler();
        short itemId = item.getTypeId();
        NetMessage message;
        (message = new NetMessage()).setId(52);
        // Message 52 carries a two-byte payload holding the item's type id; afterwards one item of
        // that type is taken from the hero's bag.
        message.setPayload(new byte[2]);
        message.writeShort(itemId);
        connection.writeTo(message);
        this.hero.getBag().consume(item.getTypeId(), 1);
    }

    public final void setActionInterval(byte b) {
        // Moves the unit by b units through the input handler, as a single walking step in update
        // does.
        this.inputHandler.step(b);
    }
}
