/*
 * Controls the player's own character. It keeps the purse, the resource values and the profile,
 * draws the sprite with tombstone, flag, buff and upgrade overlays, and steps the character once
 * per frame in update(). Key input enters through handleAction() or a(TimedNode). These choose a
 * mode (movement 0 to 3, attack 5, casts 100 and 101, idle -1) and a SlotHandler action. update()
 * then plays that mode, runs auto-fight, automatic potion use, the end of a retreat walk and timed
 * HP/MP regeneration. Once h() sees HP at or below 0 it sets paused, so draw() shows the tombstone
 * and the overlays are skipped. potionCooldown, healTimer and skillCooldown all count down by
 * GameLoop.elapsed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero2 extends GameScene {

  // set while the hero walks back after a retreat was started
  private boolean retreating = false;

  /**
   * Reads the flag that b(int, int) sets and that update() clears once inputHandler.isFinished()
   * reports the walk done.
   */
  public final boolean g() { return retreating; }
  public final void a(boolean retreating) { this.retreating = retreating; }

  /**
   * retreating is set only when inputHandler.moveTo accepts the target. A refused target leaves
   * the flag as it was, so update() will not run the arrival handling for it.
   */
  public final void b(int x, int y) {
    if (inputHandler.moveTo(x, y)) {
      retreating = true;
    }
  }

  /**
   * The mount is stored and returned through getMount() and a(HeroLook). combo is kept the same
   * way through getCombo() and h(int).
   */
  private HeroLook mount;
  private int combo;
  /**
   * idleTimer is counted down only in idle mode -1, where it holds the idle animation still
   * between loops.
   */
  private short idleTimer;
  /**
   * autoFight is turned on and off by setAutoFight(). update() also clears it when the hand state
   * is not 1, and h() clears it on death. R() is its negation.
   */
  private boolean autoFight;

  /**
   * rage, hp, mp and energy are plain stored values. No other code in this class reads them;
   * update() works from getCurrentHp(), getCurrentMp(), hpCounter, mpCounter and stats instead.
   */
  public final int b() { return rage; }
  public final void b(int rage) { this.rage = rage; }

  public final int c() { return hp; }
  public final void c(int hp) { this.hp = hp; }

  public final int d() { return mp; }
  public final void d(int mp) { this.mp = mp; }

  public final int e() { return energy; }
  public final void e(int energy) { this.energy = energy; }

  // The player's money and gold coupons, as the shops, the repair panel and MoneyRenderer read
  // them; the role's profile (on entering the world and refreshed) carries them, with the ingots.
  private int money;
  private int couponCount;

  public final int getMoney() { return money; }

  public final int getCouponCount() { return couponCount; }

  /** Money, ingots (元宝) and coupons (金券) as the role's profile ends. */
  public final void setPurse(NetMessage msg) {
    money = msg.readInt();
    ingotCount = msg.readInt();
    couponCount = msg.readInt();
  }

  // The other currencies ConsignItemList, BankLoanScreen and RechargeScreen show beside them.
  private int ingotCount;
  private int coinCount;
  private int exchangeValue;

  public final int getIngotCount() { return ingotCount; }

  public final int getCoinCount() { return coinCount; }

  public final int getExchangeValue() { return exchangeValue; }

  /**
   * upgradeFrame counts drawOverlay() calls since the effect started, and each cel of the effect
   * stays up for two calls.
   */
  private int upgradeFrame;
  /**
   * getHitBox() rewrites and returns this same Rect on every call, so a caller that keeps it sees
   * the next call's values.
   */
  private Rect hitBox = new Rect();
  /**
   * paused is true after death (h()) or setPaused(true). While it holds, draw() shows the
   * tombstone, drawShadow() and drawOverlay() return at once, and update() skips the potion check.
   */
  private boolean paused;
  /**
   * potionCooldown is in the same unit as GameLoop.elapsed. update() sets it to 60000 only when a
   * needed potion is missing.
   */
  private int potionCooldown;
  private int animTick;

  private int rage, rank, hp;

  private int mp;
  private int energy;

  /**
   * tickCounter goes up by one per update() and can be overwritten by setPhase(). As a byte it
   * wraps from 127 to -128.
   */
  public byte tickCounter;
  public byte stepCount;
  /**
   * update() sets dirty and the next draw() clears it and raises stepCount. stepCount therefore
   * grows at most once per update(), and only for frames that were also drawn.
   */
  public boolean dirty;
  /**
   * update() stores the time of the last regeneration tick here, so regeneration runs at most once
   * every 5000 ms.
   */
  private long lastTickMillis;
  private int otherState;
  private ActionSprite upgradeEffect;
  /**
   * upgradeState is 0 before any effect, 1 while upgradeEffect plays and 2 once its last cel has
   * passed, when drawOverlay() drops the sprite.
   */
  private int upgradeState;
  /**
   * skillCooldown is set to 3000 by startCooldown() and counted down at the end of update(). S()
   * reports whether it has reached 0.
   */
  private int skillCooldown;
  /**
   * Before the state machine, update() zeroes hitCount whenever it is below 2. Movement modes 0 to
   * 3 then raise it by one, up to 2.
   */
  public byte hitCount;
  private int otherFrame;
  private ActionSprite otherEffect;
  /**
   * attacking is set by pressing the same direction key twice within 400 ms. While it is set, l()
   * keeps the movement mode. The attack key, a step that leaves the map position unchanged, M(),
   * cancelAttack() or a slow repeat of the same key clears it.
   */
  private boolean attacking;
  private int autoMode;
  private int roleId;
  private Unit profile;
  /**
   * frame is the tombstone's draw counter, reset to 0 by h(). Each tombstone cel is shown for
   * three draw() calls.
   */
  public byte frame;

  /**
   * inputHandler must be built before MovementController, which takes it as an argument. The
   * behaviour controller and the overlay are both bound to this hero.
   */
  public Hero2() {
    super();
    this.inputHandler = new InputHandler(this);

    this.movement = new MovementController(this, this, this.inputHandler);

    this.behaviour = new BehaviourController(this);

    this.paused = false;
    this.attacking = false;

    this.overlay = new StatusOverlay(this);
  }

  /**
   * Cancels whatever is in progress: it drops the pending action, stops the current action and
   * clears the moving flag.
   */
  public final void i() {
    this.pendingAction = false;
    this.stopAction();
    this.setMoving(false);
  }

  /**
   * Brings the hero back from the paused state. A SlotHandler is built only when no sprite exists,
   * from the profile's camp, profession, gender and appearance, and starts on action 2 with the
   * current facing. In that case profile must already be set through setProfile().
   */
  public final void j() {
    this.paused = false;
    if (this.sprite == null) {
      SlotHandler obj = new SlotHandler();
      obj.setup(profile.camp, profile.profession,
            profile.gender, profile.appearance);
      obj.setActionDirection((byte) 2, this.facing);
      this.sprite = obj;
      this.setActive(true);
    }
  }

  /**
   * While paused, the tombstone cel is frame / 3, and frame stops one short of three times the cel
   * count, so the last cel stays up. With 4 cels, frame stops at 11 and cel 3 remains on screen.
   */
  public final void draw(Graphics graphics) {
    if (this.paused) {
      // death animation
      ActionSprite.drawFrame(graphics, UiAssets.tombstoneSprite, 0, frame / 3, this.x, this.y);
      // advance while cels remain
      if (this.frame + 1 < 3 * UiAssets.tombstoneSprite.actions[0].length) {
        this.frame++;
      }
      // dirty is also consumed in the paused branch, so stepCount keeps counting after death.
      if (this.dirty) {
        this.dirty = false;
        this.stepCount++;
      }
      return;
    }

    if (this.dirty) {
      this.dirty = false;
      this.stepCount++;
    }

    SlotHandler slots = (SlotHandler) this.sprite;
    if (slots != null) {
      // In mode 100 an extra shadow is drawn under the sprite. The sprite itself is then drawn
      // only for facing 0 or 1, and other facings show just the shadow.
      if (this.mode == 100) {
        UiAssets.getShadowSheet().draw(graphics,
            this.x, this.y, 1, 3);
        switch (this.facing) {
        case 0:
          slots.draw(graphics,
              this.x, this.y);
          break;
        case 1:
          slots.draw(graphics,
              this.x, this.y);
          break;
        default:
          break;
        }
      } else {
        slots.draw(graphics, this.x, this.y);
      }
    }

    // Sets the clip back to the whole screen once the hero has been drawn.
    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
  }

  /**
   * The shadow sits 2 pixels below the hero's position and is not drawn while paused.
   */
  public final void drawShadow(Graphics graphics) {
    if (this.paused) {
      return;
    }
    // draw player shadow
    UiAssets.getShadowSheet().draw(graphics,
        this.x, this.y + 2, 1, 3);
  }

  public final void drawOverlay(Graphics graphics) {
    if (this.paused) {
      return;
    }

    // animTick cycles 0 to 15, so animTick / 4 steps the flag through frames 0 to 3, four calls
    // per frame. The flag is drawn 60 pixels above the hero.
    this.animTick = (this.animTick + 1) % 16;
    UiAssets.heroFlagSheet.draw(graphics,
        this.x, this.y - 60,
        this.animTick / 4, 17);

    // Popups are drawn 40 pixels above the hero. Buff effects are drawn at the hero, and buff
    // icons at fixed screen point 100, 10.
    if (this.overlay.getPopupCount() > 0) {
      this.overlay.drawPopups(graphics, this.x, this.y - 40);
    }

    if (this.overlay.getBuffCount() > 0) {
      this.overlay.drawBuffEffects(graphics, this.x, this.y);
      this.overlay.drawBuffIcons(graphics, 100, 10);
    }

    // upgrade effect overlay
    if (this.upgradeState == 1) {
      ActionSprite.drawFrame(graphics, this.upgradeEffect,
          0, this.upgradeFrame / 2, this.x, this.y);
      this.upgradeFrame++;
      // if frame reached end of cels → state=2
      if (this.upgradeFrame / 2 >= this.upgradeEffect.actions[0].length) {
        this.upgradeState = 2;
      }
    } else if (this.upgradeState == 2) {
      this.upgradeEffect = null;
    }

    // start the upgrade effect when flagged
    if (MessageRouter.getResourceHandler().hasTagLink
        && GameStateManager.getInstance().getState() == 1) {
      this.upgradeEffect = new ActionSprite("ui_action", "upgrade1");
      this.upgradeEffect.image = UiAssets.loadUiImage("upgrade1");
      this.upgradeState = 1;
      this.upgradeFrame = 0;
      MessageRouter.getResourceHandler().hasTagLink = false;
    }

    // other effect overlay
    if (this.otherState == 1) {
      ActionSprite.drawFrame(graphics, null, 0,
          this.otherFrame / 2, this.x, this.y);
      this.otherFrame++;
      // if frame reached end of cels → state=2
      if (this.otherFrame / 2
          >= this.otherEffect.actions[0].length) {
        this.otherState = 2;
      }
    } else if (this.otherState == 2) {
      this.otherEffect = null;
    }
  }

  // per-frame update
  public final void update() {
    // Counts down by the elapsed time in GameLoop.elapsed and floors at 0, so the "potions used up"
    // chat message is posted at most once per 60000 of that unit while no potion is found.
    if (this.potionCooldown > 0) { this.potionCooldown = (int)(this.potionCooldown - com.evrabex.GameLoop.elapsed); if (this.potionCooldown < 0) this.potionCooldown = 0; }
    // Skill slot timers advance once per update(), before anything that may cast.
    SkillManager.getInstance().tick();
    this.tickCounter++;
    this.dirty = true;

    // The label lets an attack still in its animation skip movement.update() and the hand-state
    // check for this frame.
    autoFightCheck:
    if (this.autoFight) {
      this.behaviour.update();
      // In auto-fight, action 7 plays on with the cast speed, actions 3 to 8 with the attack speed,
      // unless already in state 5 or 101. Either path skips the rest of the block while the
      // sprite's frame index is still below its frame count.
      byte actionType = this.getSprite().getAction();
      if (actionType == 7 && this.mode != 101) {
        if (this.sprite.getFrameIndex() < this.sprite.getFrameCount()) {
          applyAttack(this.stats.getSkillAttackValue());
          break autoFightCheck;
        }
      } else if (this.mode != 5 && this.mode != 101 && actionType > 2 && actionType < 9) {
        if (this.sprite.getFrameIndex() < this.sprite.getFrameCount()) {
          applyAttack(this.stats.getAttackValue());
          break autoFightCheck;
        }
      }
      // Auto-fight movement is reached only when neither attack branch broke out of the block
      // above.
      this.movement.update();
      // Auto-fight is switched off here whenever the equipment hand state is not 1. Directional movement
      // states 0 to 3 drop back to idle, and a notice is shown.
      if (Settings.getInstance().getHandState() != 1) {
        // These are the same two channel-handler calls h() makes when death ends auto-fight.
        MessageRouter.getChannelHandler().hasList = false;
        MessageRouter.getChannelHandler().sendArrayData((byte) 1, (byte) 0, null, null);
        this.autoFight = false;
        this.movement.setState((byte) 0);
        switch (this.getMode()) {
        case 0:
        case 1:
        case 2:
        case 3:
          setMode((byte) -1);
          break;
        default:
          break;
        }
        // The chat notice is posted every time the hand state check switches auto-fight off.
        ChatManager.getInstance().addMessage("\u6b66\u5668\u5931\u6548\uff0c\u81ea\u52a8\u6302\u673a\u5df2\u5173\u95ed");
      }
    }

    // Potion use is checked only while healTimer is 0. Otherwise healTimer counts down by
    // GameLoop.elapsed and is clamped at 0 after this block.
    if (this.healTimer == 0) {
      if (!this.paused) {
        int hpPercent = PlayerData.getInstance().getPointsA();
        if (hpPercent > 0 && hpPercent <= 100) {
          // The threshold is a percentage of the maximum from stats.getMaxHp(). With 30 percent and a maximum
          // of 500 it is 150, and a potion is used only while the current value is below 150. A
          // percentage of 0 or above 100 turns this check off.
          int hpThreshold = hpPercent * this.stats.getMaxHp()
              / 100;
          if (this.getCurrentHp() < hpThreshold) {
            // findSlot returns -1 when nothing matches, so the search with 11 comes first and 13
            // is the fallback.
            int potionIndex = ItemManager.getInstance().findSlot(10, 11, 0);
            if (potionIndex == -1)
              potionIndex = ItemManager.getInstance().findSlot(10, 13, 0);
            // A found item goes through useItem(), which reports it to the server and consumes
            // one. With none, the chat notice is posted only when potionCooldown is 0, and then
            // the cooldown is reloaded.
            if (potionIndex >= 0)
              useItem(ItemManager.getInstance().get(potionIndex));
            else if(this.potionCooldown==0){ChatPanel.getInstance().addMessage("\u6cbb\u7597\u836f\u5242\u5df2\u7528\u5b8c"); this.potionCooldown=60000;}
          }
        }
        int mpPercent = PlayerData.getInstance().getPointsB();
        if (mpPercent > 0 && mpPercent <= 100) {
          // Same rule as above, taken against stats.getMaxMp(). With 20 percent and a maximum of 400, the
          // threshold is 80.
          int mpThreshold = mpPercent * this.stats.getMaxMp()
              / 100;
          if (this.getCurrentMp() < mpThreshold) {
            // The MP search tries 12 first and then falls back to 13, the same second choice as
            // the HP search.
            int potionIndex = ItemManager.getInstance().findSlot(10, 12, 0);
            if (potionIndex == -1)
              potionIndex = ItemManager.getInstance().findSlot(10, 13, 0);
            if (potionIndex >= 0)
              useItem(ItemManager.getInstance().get(potionIndex));
            else if(this.potionCooldown==0){ChatPanel.getInstance().addMessage("\u6cd5\u529b\u836f\u5242\u5df2\u7528\u5b8c"); this.potionCooldown=60000;}
          }
        }
      }
    } else
      this.healTimer = (int) (this.healTimer - com.evrabex.GameLoop.elapsed);
    if (this.healTimer < 0)
      this.healTimer = 0;

    // updateMotion() runs every frame, before the end of a retreat is checked and before the mode
    // switch.
    this.updateMotion();
    if (this.hitCount < 2)
      this.hitCount = 0;

    // retreat finished: go idle and handle a pending hero
    if (this.retreating && inputHandler.isFinished()) {
      this.retreating = false;
      MessageRouter.getPlayerHandler().sendAction((byte) 1);
      setMode((byte) -1);
      NpcSprite hat;
      // With a nearest unit in the registry, the hero drops movement modes through M(), the game
      // goes to state 2, and a MenuScreen opens for that unit. The early return skips the mode
      // switch and regeneration for this frame.
      if ((hat = DataContext.getInstance().getRegistry().nearestUnit()) != null) {
        this.M();
        GameStateManager.getInstance().transitionTo((byte) 2);
        Screen.setContext(hat);
        BattleState.getInstance().setScene(new MenuScreen());
        return;
      }
    }

    // state machine
    switch (this.mode) {
    case -1: {
      this.pendingAction = false;
      // Idle first resets the slot action to 0 and waits a frame. After that, idleTimer throttles
      // the slot update, and it is reloaded to 80 only when the frame index is 0.
      if (((SlotHandler) this.sprite).getAction() != 0) {
        ((SlotHandler) this.sprite).setAction((byte) 0);
        break;
      }
      if (this.idleTimer > 0)
        this.idleTimer--;
      if (this.idleTimer == 0) {
        this.sprite.nextFrame();
        if (this.sprite.getFrameIndex() == 0)
          this.idleTimer = 80;
      }
      break;
    }
    case 0:
    case 1:
    case 2:
    case 3:
      this.pendingAction = false;
      // Movement runs only while buff 4609 is absent. With it present, nothing happens in modes 0
      // to 3.
      if (this.overlay.getBuff(4609) == null) {
        // Modes 1 and 3 step with 4 and modes 0 and 2 with 5. b(byte) hands the value to
        // inputHandler.step().
        int i = 5;
        if (this.mode == 3
            || this.mode == 1)
          i = 4;
        if (this.hitCount < 2)
          this.hitCount++;
        this.b((byte) i);
        SlotHandler slots = (SlotHandler) this.sprite;
        slots.nextFrame();
        int currentAction = this.sprite.getAction();
        // This keeps the walk action 2 playing. Modes 0 and 2 also reset it when the facing
        // differs from the sprite's direction.
        if (this.mode == 3
            || this.mode == 1) {
          if (currentAction != 2)
            slots.setActionDirection((byte) 2,
                this.facing);
        } else if (this.mode == 0
            || this.mode == 2)
          if (slots.getAction() != 2) {
            slots.setActionDirection((byte) 2,
                this.facing);
          } else if (this.facing != slots.getDirection())
            slots.setActionDirection((byte) 2,
                this.facing);
        break;
      }
      break;
    case 5: {
      // applyAttack keeps running while GameWorld reports this object's sprite active. Otherwise
      // the attack ends in idle.
      if (GameWorld.getInstance().isSpriteActive((int) getObjectId()))
        applyAttack(this.stats.getAttackValue());
      else {
        this.pendingAction = false;
        this.J = false;
        setMode((byte) -1);
      }
      break;
    }
    // No step in this switch leaves mode 100. The action only plays to its end and then holds.
    case 100: {
      SlotHandler slots = (SlotHandler) this.sprite;
      if (!slots.isFinished())
        slots.nextFrame();
      break;
    }
    case 101: {
      if (GameWorld.getInstance().isSpriteActive((int) getObjectId()))
        applyAttack(this.stats.getSkillAttackValue());
      else {
        // a cast with no target in play goes back to idle, as an attack does (case 5)
        this.pendingAction = false;
        this.J = false;
        setMode((byte) -1);
      }
      break;
    }

    }

    // Popups and buffs advance every frame, also while paused.
    this.overlay.updatePopups();
    this.overlay.updateBuffs();

    // Regeneration runs only while the HP counter is above 0 and more than 5000 ms have passed.
    // lastTickMillis is updated even when both counters are already full.
    if (this.hpCounter.getTotal() > 0
        && System.currentTimeMillis() - this.lastTickMillis > 5000L) {
      this.lastTickMillis = System.currentTimeMillis();
      int maxValue = this.getStats().getMaxHp();
      if (this.hpCounter.getTotal() < maxValue) {
        int regen = 0;
        if (this.getStats().getMinLeft() > 0) {
          // Up to table id 20 the divisor is 10. For table id 10 and getMinLeft() 30, regen is 10
          // * 30 / 10 = 30.
          if (this.stats.getTableId() <= 20)
            regen = this.stats.getTableId()
                * this.stats.getMinLeft() / 10;
          else {
            // Past 20 the divisor grows with H. For H = 50, 380 - 200 = 180, 300 / 180 = 1, so the
            // divisor is 10. For H = 80, 380 - 320 = 60, 300 / 60 = 5, so the divisor is 50. At H
            // = 95 or above, 380 - 4 * H is 0 or less. Where either division would be by zero,
            // regen stays 0. Otherwise, above 95 the inner quotient is negative and gives a
            // negative regen. Both are raised to 1 below.
            int span = 380 - 4 * this.stats.getTableId();
            int scale = span == 0 ? 0 : 10 * (300 / span);
            if (scale != 0)
              regen = (int) (this.stats.getTableId()
                  * this.stats.getMinLeft() / scale);
          }
          // Each tick restores at least 1 HP when getMinLeft() is positive.
          if (regen <= 0)
            regen = 1;
          this.hpCounter.addAmount(regen);
          // The total is clamped to the maximum, and stats mirrors the counter so both show the
          // same value.
          if (this.hpCounter.getTotal() > maxValue)
            this.hpCounter.setTotal(maxValue);
          this.stats.setHp(this.hpCounter.getTotal());
        }
      }
      // MP regeneration runs on every 5-second tick, whether or not HP was full or getMinLeft()
      // was 0.
      maxValue = this.getStats().getMaxMp();
      if (this.mpCounter.getTotal() < maxValue) {
        // Restores a fiftieth of the maximum, scaled up by getStats().getMinRight() percent. With a maximum
        // of 1000 and getStats().getMinRight() = 10, that is (1000 + 100) / 50 = 22.
        int mpRegen = (maxValue + maxValue
            * this.getStats().getMinRight() / 100) / 50;
        this.mpCounter.addAmount(mpRegen);
        if (this.mpCounter.getTotal() > maxValue)
          this.mpCounter.setTotal(maxValue);
        this.stats.setMp(this.mpCounter.getTotal());
      }
    }
    // skillCooldown counts down last, by the same elapsed amount as the other timers.
    if (this.skillCooldown > 0) { this.skillCooldown = (int)(this.skillCooldown - com.evrabex.GameLoop.elapsed); if (this.skillCooldown < 0) this.skillCooldown = 0; }
  }

  /**
   * Fills both counters to the current maxima from getStats() and mirrors them into stats, for use
   * after stats change.
   */
  public final void syncBars() {
    this.hpCounter.setTotal(this.getStats().getMaxHp());
    this.stats.setHp(this.hpCounter.getTotal());

    this.mpCounter.setTotal(this.getStats().getMaxMp());
    this.stats.setMp(this.mpCounter.getTotal());
  }

  // death handling
  public final boolean h() {
    if (this.getCurrentHp() <= 0) {
      if (this.autoFight) {
        MessageRouter.getChannelHandler().hasList = false;
        MessageRouter.getChannelHandler().sendArrayData((byte) 1, (byte) 0, null, null);
        setAutoFight(false);
        ChatManager.getInstance().addMessage("\u81ea\u52a8\u6302\u673a\u5df2\u5173\u95ed");
        PetCopyScreen.getInstance().resetMenuFlags(5, (byte) 88);
      }
      // The hero's world object is removed and the tombstone loaded. The target is cleared, and
      // stats is swapped to FontTable.primaryTable before paused is set.
      GameWorld.getInstance().removeObjectById((int) getObjectId());
      UiAssets.loadTombstone();
      this.setTargetIndex((short) -1);
      this.stopAction();
      this.pendingAction = false;
      this.stats = FontTable.primaryTable;
      this.paused = true;
      this.frame = 0;
      // A companion whose hero data has cooldownRate 1 has its HP set to -1.
      Mercenary pet = GameWorld.getInstance().getHero();
      if (pet != null && pet.getHeroData().cooldownRate == 1)
        pet.getStats().setHp(-1);

      // Sprite ids 1 to 29 are treated as Teammate. Each active one is removed from the world and
      // has its movement cancelled.
      for (int k = 1; k < 30; k++) {
        Teammate member = (Teammate) GameWorld.getInstance()
            .getSprite(k);
        if (member != null
            && member.isActive()) {
          GameWorld.getInstance().removeObjectById((int) member.getObjectId());
          member.getMovement().cancel();
        }
      }
      return false;
    }
    return true;
  }

  /** The player's own settings and equipment block. */
  public final Settings getSettings() {
    return Settings.getInstance();
  }

  public final Unit getProfile() {
    return profile;
  }

  /**
   * The key becomes both coordinates of a new TimedNode. linked is set so skill keys mark that
   * node ready.
   */
  public final void handleAction(int key) {
    TimedNode kb = new TimedNode(key, key);
    kb.linked = true;
    a(kb);
  }

  public final void a(TimedNode keyBinding) {
    int keyCode = keyBinding.y;
    // no input while a skill or attack is playing
    if (this.mode == 100 || this.mode == 101 || this.mode == 5) {
    	return;
    }
    this.updateFlags();
    // Direction keys 1, 2, 5 and 6 enter modes 3, 0, 2 and 1. This applies only while this object
    // is not active in GameWorld and moving is set.
    if (!GameWorld.getInstance().isObjectActive(this.getObjectId()) && this.moving) {
      switch (keyCode) {
      case 1: {
        this.stopAction();
        this.setMode((byte) 3);
        keyBinding.ready = true;
        break;
      }
      case 2: {
        this.stopAction();
        this.setMode((byte) 0);
        keyBinding.ready = true;
        break;
      }
      case 5: {
        this.stopAction();
        this.setMode((byte) 2);
        keyBinding.ready = true;
        break;
      }
      case 6: {
        this.stopAction();
        this.setMode((byte) 1);
        keyBinding.ready = true;
        break;
      }
      }

    }

    SlotHandler slots = (SlotHandler) this.sprite;
    // Key 8 does anything only when G is set.
    if (keyCode == 8) {
      if (this.G) {
        int i;
        // This computation mixes only the value from getSyncValue() before passing it on with code 5.
        int k = (i = GameStateManager.getInstance().getSyncValue()) - 33;
        k *= i / 7;
        k -= i;
        GameStateManager.getInstance().recordSample((byte) 5, k);
        this.E = 0;
        this.attacking = false;
        byte slot = (byte) this.getFacing();
        // With the special weapon, mode 5 and action 25 are entered only when the default skill is
        // ready and its cast succeeds. The plain attack always enters mode 5. With J set it chains
        // to the next attack action when hasNextAttack allows, and otherwise plays action 3.
        if (Settings.getInstance().isSpecialWeapon()) {
          if (SkillManager.createDefaultSkill().isReady() && SkillCaster
              .cast(SkillManager.createDefaultSkill(), this, profile.level,
                  (byte) slot)) {
            this.setMode((byte) 5);
            this.pendingAction = true;
            this.L = 3;
            slots.setAction((byte) 25);
          }
        } else {
          SkillCaster.attack(this, profile.level, (byte) slot);
          this.setMode((byte) 5);
          this.pendingAction = true;
          this.L = 3;
          if (this.J) {
            byte val = slots.getLastAttack();
            if (SlotHandler.hasNextAttack(val))
              slots.setActionDirection((byte) (val + 1),
                  (byte) slot);
            else
              slots.setAction((byte) 3);
          } else
            slots.setAction((byte) 3);
        }
      }
    } else if (keyCode >= 49
        && keyCode <= 54) {
      SkillManager skillManager = SkillManager.getInstance();
      Cooldown ss = skillManager
          .getSlot(keyCode - 49);
      if (ss != null
          && ss.owner.isReady()) {
        int i = GameStateManager.getInstance().getSyncValue();
        // For a sync value of 10 this gives 10 / 3 + 10 % 7 + 20 = 3 + 3 + 20 = 26. k is then
        // reused as the permission flag.
        int k = i / 3 + i % 7 + (i << 1);
        GameStateManager.getInstance().recordSample((byte) 6, k);
        k = 0;
        ActorInfo skilldata = ss.owner;
        byte castType = ResourceTable.getInstance().getMode(
            skilldata.id);
        // Cast types 3, 10 and 11 are allowed when G is set, or when J is set, E equals F - 1 and
        // the mode is not 5. All other cast types need H.
        if (castType == 3
            || castType == 10
            || castType == 11) {
          if (this.G)
            k = 1;
          else if (this.J
              && this.E == this.F - 1
              && this.mode != 5)
            k = 1;
        } else if (this.H)
          k = 1;
        if (k != 0) {
          // The checks run in order: the slot's remaining time, the weapon (c), the shield (a),
          // the weapon type (b), then mana. The first that fails posts its own chat notice and
          // clears pendingAction.
          if (ss.remaining == 0) {
            if (c(skilldata.level)) {
              if (a(skilldata)) {
                if (b(skilldata)) {
                  int mana = this.getCurrentMp();
                  if (mana >= ss.owner.mpCost) {
                    byte slot = (byte) getFacing();
                    if (SkillCaster.cast(skilldata, this, profile.level,
                        (byte) slot)) {
                      // The slot's duration is filled from the skill's cooldown only when it is
                      // still 0.
                      if (ss.duration == 0) {
                        ss.duration = skilldata.cooldown;
                      }
                      setCurrentMp(mana - ss.owner.mpCost);
                      this.stats.setMp(this.getCurrentMp());
                      ss.reset();
                      // Cast type 10 leads to mode 100 with action 8, type 3 to mode 5 with action
                      // 3, and type 11 to mode 5 with action 25. Any other type leads to mode 101
                      // with action 7.
                      this.L = castType;
                      if (this.L != 3
                          && this.L != 10
                          && this.L != 11) {
                        this.setMode((byte) 101);
                        this.pendingAction = true;
                        slots.setAction((byte) 7);
                      } else if (this.L == 10) {
                        this.setMode((byte) 100);
                        this.pendingAction = true;
                        slots.setAction((byte) 8);
                      } else if (this.L == 3) {
                        this.setMode((byte) 5);
                        this.pendingAction = true;
                        slots.setAction((byte) 3);
                      }  else if (this.L == 11) {
                        this.setMode((byte) 5);
                        this.pendingAction = true;
                        slots.setAction((byte) 25);
                      }
                      if (skilldata.type == 1
                          && skilldata.job == 2)
                        this.pendingAction = true;
                    }
                  } else {
                    ChatPanel.getInstance()
                        .addMessage("\u6cd5\u529b\u4e0d\u8db3");
                    this.pendingAction = false;
                  }
                } else {
                  ChatPanel
                      .getInstance()
                      .addMessage("\u9700\u8981\u5408\u9002\u7684\u88c5\u5907");
                  this.pendingAction = false;
                }
              } else {
                ChatPanel.getInstance().addMessage(
                    "\u6ca1\u6709\u88c5\u5907\u76fe\u724c");
                this.pendingAction = false;
              }
            } else {
              ChatPanel.getInstance().addMessage(
                  "\u6ca1\u6709\u88c5\u5907\u6b66\u5668");
              this.pendingAction = false;
            }
          } else {
            ChatPanel.getInstance().addMessage(
                "\u6280\u80fd\u51b7\u5374\u4e2d");
            this.pendingAction = false;
          }
        }
      } else {
        ChatPanel.getInstance().addMessage(
            "\u672a\u8bbe\u7f6e\u5feb\u6377\u6280\u80fd");
        this.pendingAction = false;
      }
      // Bindings made by handleAction() are marked ready whatever the outcome of the skill key.
      if (keyBinding.linked) {
        keyBinding.ready = true;
      }
    } else if (keyCode == 99) {
      // Key 99 casts the behaviour controller's chosen skill, facing the movement direction. On
      // success, the shortcut slot holding the same skill also gets its duration and reset, so
      // both show the cooldown.
      Cooldown ss = this.behaviour.getSkillSlot();
      ActorInfo skilldata = ss.owner;
      int mana = this.getCurrentMp();
      if (mana >= ss.owner.mpCost
          && ss.owner.isReady()) {
        byte slot = movement.getDirection();
        setFacing(slot);
        if (SkillCaster.cast(skilldata, this, profile.level,
            (byte) slot)) {
          byte castType = ResourceTable.getInstance().getMode(
              skilldata.id);
          Cooldown ss1 = SkillManager.getInstance()
              .findSlotBySkill(ss.owner.id);
          if (ss.duration == 0) {
            ss.duration = skilldata.cooldown;
            if (ss1 != null) {
              ss1.duration = skilldata.cooldown;
            }
          }
          ss.reset();
          if (ss1 != null) {
            ss1.reset();
          }
          setCurrentMp(mana - ss.owner.mpCost);
          this.stats.setMp(this.getCurrentMp());
          this.L = castType;
          // For cast types other than 3, 10 and 11, movement goes to state 2 and the input handler
          // stops before mode 101 begins.
          if (this.L != 3 && this.L != 10 && this.L != 11) {
            this.movement.setState((byte) 2);
            this.inputHandler.stop();
            this.setMode((byte) 101);
            this.pendingAction = true;
            slots.setActionDirection((byte) 7,
                getFacing());
          } else {
            this.pendingAction = true;
            if (this.L == 10) {
              this.setMode((byte) 100);
              slots.setActionDirection((byte) 8,
                  getFacing());
            } else if (this.L == 3) {
              this.setMode((byte) 5);
              slots.setAction((byte) 3);
            } else if (this.L == 11) {
              this.setMode((byte) 5);
              slots.setActionDirection((byte) 25,
                  getFacing());
            }
          }
          if (skilldata.type == 1
              && skilldata.job == 2)
            this.pendingAction = true;
        }
      } else {
        // Without enough mana, or with the skill not ready, the choice is dropped (selected = -1)
        // and the basic attack runs instead, as for key 8.
        this.behaviour.selected = -1;
        byte slot = movement.getDirection();
        setFacing(slot);
        if (Settings.getInstance().isSpecialWeapon()) {
          if (SkillManager.createDefaultSkill().isReady() && SkillCaster
              .cast(SkillManager.createDefaultSkill(), this, profile.level,
                  (byte) slot)) {
            this.setMode((byte) 5);
            this.pendingAction = true;
            this.L = 3;
            slots.setActionDirection((byte) 25,
                getFacing());
          }
        } else {
          SkillCaster.attack(this, profile.level, (byte) slot);
          this.setMode((byte) 5);
          this.pendingAction = true;
          this.L = 3;
          if (this.J) {
            byte val = slots.getLastAttack();
            if (SlotHandler.hasNextAttack(val))
              slots.setActionDirection((byte) (val + 1),
                  (byte) slot);
            else
              slots.setAction((byte) 3);
          } else
            slots.setAction((byte) 3);
        }
      }
      // finishLast() runs after key 99 whether the cast or the fallback attack was taken.
      TimedEventQueue.finishLast();
    }

    switch (keyCode) {
    case 1:
    case 2:
    case 5:
    case 6: {
      int lastKey = keyBinding.previous.y;
      if (this.J) {
        this.J = false;
      }
      // While attacking, the same key repeated more than 200 ms after the previous press, measured
      // on the bindings' own timestamps, clears the flag. Any other key leaves it set.
      if (this.attacking) {
        if (lastKey == keyCode
            && keyBinding.timestamp
                - keyBinding.previous.timestamp > 200L) {
          this.attacking = false;
          break;
        }
        break;
      }
      long m = System.currentTimeMillis()
          - keyBinding.previous.timestamp;
      // same direction pressed twice quickly
      if (lastKey == keyCode && m < 400L) {
        this.attacking = true;
        TimedEventQueue.removeFinished();
      }
      break;
    }
    }

    return;
  }

  /**
   * Drops a movement mode back to idle only when attacking is not set. Other modes are left alone.
   */
  public final void l() {
    if (!this.attacking) {
      switch (this.mode) {
      case 0:
      case 1:
      case 2:
      case 3:
        setMode((byte) -1);
        break;
      }
    }
  }

  /**
   * For i equal to 1, the first non-empty equip slot of 2, 3 and 1, in that order, is checked, and
   * all empty returns false. A found item fails when its getSlotTypes() entry is 0. For example,
   * slot 2 empty and slot 3 filled with type 0 gives false. Any other i returns true.
   */
  public static boolean c(byte i) {
    int k = 0;
    Item2 item = null;
    if (i == 1) {
      k = 2;
      item = Settings.getInstance().getSlot((byte) 2);
      if (item == null) {
        k = 3;
        item = Settings.getInstance().getSlot((byte) 3);
        if (item == null) {
          k = 1;
          item = Settings.getInstance().getSlot((byte) 1);
          if (item == null) {
            return false;
          }
        }
      }
    }
    if (item != null
        && Settings.getInstance().getSlotTypes()[k] == 0) {
      return false;
    }
    return true;
  }

  /**
   * Skills with camp other than 1 pass without any check.
   */
  public static boolean a(final ActorInfo skillData) {
    if (skillData.camp == 1) {
      Item2 item = Settings.getInstance().getSlot((byte) 3);
      if (item == null) {
        return false;
      }
      // Type 1 skills need the item in slot 3 with getRank() equal to 200.
      if (item.getRank() == 200) {
        return true;
      }
      return false;
    }
    return true;
  }

  /**
   * A positive exp value names the weapon subtype that hasWeaponType must confirm. A value of 0 or
   * less needs no weapon.
   */
  public static boolean b(final ActorInfo skillData) {
    final int weaponSubtype = skillData.exp;
    if (weaponSubtype > 0) {
      return Settings.getInstance().hasWeaponType(weaponSubtype);
    }
    return true;
  }

  public final int getAutoMode() {
    return autoMode;
  }

  public final void setAutoMode(int i) {
    autoMode = i;
  }

  public final int getId() {
    return roleId;
  }

  public final void setRoleId(int i) {
    roleId = i;
  }

  /**
   * Effect type 1 is dropped when the registry no longer has a player request. A request present
   * before the step is held, and a step that leaves the map position unchanged clears attacking.
   * When auto-fight is off, no type 1 effect exists and no request was held, a request that
   * appears during the step is shown as an auto-team prompt.
   */
  public final void b(byte v) {
    {
      if (EffectManager.getInstance().findEffectByType((byte) 1) != null
          && DataContext.getInstance().getRegistry().getPlayer() == null) {
        EffectManager.getInstance().removeEffectByType((byte) 1);
      }
      boolean flag = EffectManager.getInstance().findEffectByType((byte) 1) != null;
      TeamRequest pendingProxyUse = null;
      if (!flag) {
        pendingProxyUse = DataContext.getInstance().getRegistry().getPlayer();
      }
      short cx = (mapX);
      short cy = (mapY);
      inputHandler.step(v);
      if (cx == mapX
          && cy == mapY) {
        attacking = false;
      }
      if (R() && !flag
          && pendingProxyUse == null) {
        TeamRequest req = DataContext.getInstance().getRegistry()
            .getPlayer();
        if (req != null) {
          EffectManager.getInstance().addEffect(PromptScreen.createAutoTeamPrompt(req));
        }
      }
    }
  }

  /**
   * The box is 24 by 16 and ends at mapY. When facing is 1 its left edge is 16 left of mapX,
   * otherwise 8. For mapX 100 and facing 1 it spans x 84 to 108.
   */
  public final Rect getHitBox() {
    // hit box built from position and facing
    this.hitBox.x = this.mapX - (this.facing == 1 ? 16 : 8);
    this.hitBox.y = this.mapY - 16;
    this.hitBox.width = 24;
    this.hitBox.height = 16;
    return this.hitBox;
  }

  public final void setProfile(Unit profile) {
    // The new profile inherits the copy mode, the skill list and the equip slots from the old one,
    // if one exists. This rewrites fields of the object passed in.
    if (this.profile != null) {
      profile.copyMode = this.profile.copyMode;
      profile.flags = this.profile.flags;
      profile.abilities = this.profile.abilities;
      profile.equipSlots = this.profile.equipSlots;
    }
    // A first profile is stored as passed, with nothing inherited.
    this.profile = profile;
  }

  public final void setView(FontTable playerStats) {
    // The stats table set here is what update() reads for maxima, regeneration and attack values.
    this.stats = playerStats;
  }

  /**
   * Caps each counter at the profile's calculated maximum. stats is not updated here, so it keeps
   * its old values until the next mirror.
   */
  public final void clampResources() {
    if (this.hpCounter.getTotal() > this.profile.calcMaxHp()) {
      this.hpCounter.setTotal(this.profile.calcMaxHp());
    }
    if (this.mpCounter.getTotal() > this.profile.calcMaxMp()) {
      this.mpCounter.setTotal(this.profile.calcMaxMp());
    }
  }

  /**
   * Starts the "upgrade" effect at once, with no check of game state or flags. drawOverlay() then
   * plays it.
   */
  public final void showUpgrade() {
    // create upgrade effect overlay
    this.upgradeEffect = new ActionSprite("ui_action", "upgrade");
    this.upgradeEffect.image = UiAssets.loadUiImage("upgrade");
    this.upgradeState = 1;
    this.upgradeFrame = 0;
  }

  /**
   * Clears attacking first, so unlike l() it always returns movement modes 0 to 3 to idle.
   */
  public final void M() {
    // reset to idle
    this.attacking = false;
    switch (this.mode) {
    case 0:
    case 1:
    case 2:
    case 3:
      setMode((byte) -1);
      break;
    }
  }

  public final HeroLook getMount() {
    return this.mount;
  }

  public final void a(HeroLook horse) {
    this.mount = horse;
  }

  public final int getCombo() {
    return combo;
  }

  public final void h(int c) {
    combo = c;
  }

  /**
   * Clears the overlay's popups and buffs and drops stats, profile and sprite. A later j() can
   * rebuild the sprite only after a new profile has been set.
   */
  public final void release() {
    overlay.reset();
    overlay.clearPopups();
    overlay.clearBuffs();
    stats = null;
    profile = null;
    sprite = null;
  }

  public final void setPaused(boolean paused) {
    this.paused = paused;
  }

  public final boolean P() {
    return this.paused;
  }

  public final boolean isAutoFight() {
    return autoFight;
  }

  public final boolean R() {
    // true unless auto-fight is on
    if (this.autoFight) {
      return false;
    }
    return true;
  }

  /**
   * Turning auto-fight on anchors MovementController at the current map position, with 12 for
   * every argument of setArea, and cancels its current movement. Turning it off only clears the
   * flag.
   */
  public final void setAutoFight(boolean aimSpecial) {
    this.autoFight = aimSpecial;
    if (this.autoFight) {
      // Turning auto-fight on anchors MovementController at the current c and d position.
      this.movement.setMapX(this.mapX);
      this.movement.setMapY(this.mapY);
      this.movement.setArea((byte) 12, (byte) 12,
          (byte) 12, (byte) 12,
          (byte) 12);
      this.movement.cancel();
    }
  }

  public final void useItem(Item2 dropItem) {
    super.useItem(dropItem);
    BasePacket connection = MessageRouter.getGroupHandler();
    // The value sent as the item index is the item's getTypeId(), which is also the type consumed
    // locally afterwards.
    short itemIndex = ((dropItem.getTypeId()));
    NetMessage pt = new NetMessage();
    pt.setId(772);
    // The packet carries type 772 and the item index, and one of that item is then removed
    // locally.
    pt.setPayload(new byte[2]);
    pt.writeShort(itemIndex);
    connection.writeTo(pt);
    ItemManager.getInstance().consumeByType(dropItem.getTypeId(), 1);
  }

  public final boolean S() {
    // Returns true only when skillCooldown has reached 0.
    if (this.skillCooldown == 0) {
      return true;
    }
    return false;
  }

  public final void startCooldown() {
    // S() returns true once GameLoop.elapsed has worn this down to 0 in f().
    this.skillCooldown = 3000;
  }

  /**
   * Clears the double-tap flag without changing the mode.
   */
  public final void cancelAttack() {
    this.attacking = false;
  }

  /** Sets the tick count that goes out with the position report (see GameStateManager). */
  public final void setPhase(byte phase) {
    this.tickCounter = phase;
  }

  /** Sets the step count that goes out with the position report. */
  public final void setStep(byte step) {
    this.stepCount = step;
  }

  /**
   * Reports the double-tap flag read by l() and set through a(TimedNode).
   */
  public final boolean isAttacking() {
    return attacking;
  }

  public final int getRank() {
    return this.rank;
  }

  /**
   * Stores the rank that getRank() returns.
   */
  public final void i(int rank) {
    this.rank = rank;
  }
}
