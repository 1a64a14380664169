package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero2 extends Combatant {

  // set while the hero walks back after a retreat was started
  private boolean retreating = false;

  public final boolean g() { return retreating; }
  public final void a(boolean retreating) { this.retreating = retreating; }

  public final void b(int x, int y) {
    if (t.b(x, y)) {
      retreating = true;
    }
  }

  private HeroLook mount;
  private int combo;
  private short idleTimer;
  private boolean autoFight;

  public final int b() { return rage; }
  public final void b(int rage) { this.rage = rage; }

  public final int c() { return hp; }
  public final void c(int hp) { this.hp = hp; }

  public final int d() { return mp; }
  public final void d(int mp) { this.mp = mp; }

  public final int e() { return energy; }
  public final void e(int energy) { this.energy = energy; }

  private int upgradeFrame;
  private Rect hitBox = new Rect();
  private boolean paused;
  private int potionCooldown;
  private int animTick;

  private int rage, rank, hp;

  private int mp;
  private int energy;

  public byte tickCounter;
  public byte stepCount;
  public boolean dirty;
  private long lastTickMillis;
  private int otherState;
  private ActionSprite upgradeEffect;
  private int upgradeState;
  private int skillCooldown;
  public byte hitCount;
  private int otherFrame;
  private ActionSprite otherEffect;
  private boolean attacking;
  private int mode;
  private int facing;
  private Labels profile;
  public byte frame;

  public Hero2() {
    super();
    this.t = new HeroMover(this);

    this.r = new AutoFighter(this, this, this.t);

    this.s = new SkillPicker(this);

    this.paused = false;
    this.attacking = false;

    this.y = new BuffList(this);
  }

  public final void i() {
    this.C = false;
    this.aa();
    this.j(false);
  }

  public final void j() {
    this.paused = false;
    if (this.n == null) {
      SlotHandler obj = new SlotHandler();
      obj.a(profile.b, profile.c,
            profile.f, profile.e);
      obj.a((byte) 2, this.p);
      this.n = obj;
      this.d(true);
    }
  }

  public final void a(Graphics graphics) {
    if (this.paused) {
      // death animation
      ActionSprite.a(graphics, GameUi.A, 0, frame / 3, this.e, this.f);
      // advance while cels remain
      if (this.frame + 1 < 3 * GameUi.A.a[0].length) {
        this.frame++;
      }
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

    SlotHandler slots = (SlotHandler) this.n;
    if (slots != null) {
      if (this.q == 100) {
        GameUi.R().a(graphics,
            this.e, this.f, 1, 3);
        switch (this.p) {
        case 0:
          slots.a(graphics,
              this.e, this.f);
          break;
        case 1:
          slots.a(graphics,
              this.e, this.f);
          break;
        default:
          break;
        }
      } else {
        slots.a(graphics, this.e, this.f);
      }
    }

    graphics.setClip(0, 0, ScreenSize.b, ScreenSize.c);
  }

  public final void b(Graphics graphics) {
    if (this.paused) {
      return;
    }
    // draw player shadow
    GameUi.R().a(graphics,
        this.e, this.f + 2, 1, 3);
  }

  public final void c(Graphics graphics) {
    if (this.paused) {
      return;
    }

    // animTick cycles through 0 to 15, so animTick / 4 gives marker cels 0 to 3, each held for
    // four draws.
    this.animTick = (this.animTick + 1) % 16;
    GameUi.t.a(graphics,
        this.e, this.f - 60,
        this.animTick / 4, 17);

    if (this.y.a() > 0) {
      this.y.a(graphics, this.e, this.f - 40);
    }

    if (this.y.j() > 0) {
      this.y.b(graphics, this.e, this.f);
      this.y.c(graphics, 100, 10);
    }

    // upgrade effect overlay
    if (this.upgradeState == 1) {
      ActionSprite.a(graphics, this.upgradeEffect,
          0, this.upgradeFrame / 2, this.e, this.f);
      this.upgradeFrame++;
      // if frame reached end of cels → state=2
      if (this.upgradeFrame / 2 >= this.upgradeEffect.a[0].length) {
        this.upgradeState = 2;
      }
    } else if (this.upgradeState == 2) {
      this.upgradeEffect = null;
    }

    // start the upgrade effect when flagged
    if (GameContext.p().as
        && AppDisplay.a().e() == 1) {
      this.upgradeEffect = new ActionSprite("ui_action", "upgrade1");
      this.upgradeEffect.d = GameUi.a("upgrade1");
      this.upgradeState = 1;
      this.upgradeFrame = 0;
      GameContext.p().as = false;
    }

    // other effect overlay
    if (this.otherState == 1) {
      ActionSprite.a(graphics, null, 0,
          this.otherFrame / 2, this.e, this.f);
      this.otherFrame++;
      // if frame reached end of cels → state=2
      if (this.otherFrame / 2
          >= this.otherEffect.a[0].length) {
        this.otherState = 2;
      }
    } else if (this.otherState == 2) {
      this.otherEffect = null;
    }
  }

  // per-frame update
  public final void f() {
    // Counts down by the elapsed time in GameTimer.b and floors at 0, so the "potions used up"
    // chat message is posted at most once per 60000 of that unit while no potion is found.
    if (this.potionCooldown > 0) { this.potionCooldown = (int)(this.potionCooldown - com.evrabex.GameTimer.b); if (this.potionCooldown < 0) this.potionCooldown = 0; }
    SkillManager.c().i();
    this.tickCounter++;
    this.dirty = true;

    autoFightCheck:
    if (this.autoFight) {
      this.s.a();
      // In auto-fight, type 7 picks the n(...) path. Types 3 to 8 pick the m(...) path, unless
      // already in state 5 or 101. Either path skips the rest of the block while n.f() is still
      // below n.e().
      byte actionType = this.y().d();
      if (actionType == 7 && this.q != 101) {
        if (this.n.f() < this.n.e()) {
          n(this.z.p());
          break autoFightCheck;
        }
      } else if (this.q != 5 && this.q != 101 && actionType > 2 && actionType < 9) {
        if (this.n.f() < this.n.e()) {
          m(this.z.o());
          break autoFightCheck;
        }
      }
      this.r.k();
      // Auto-fight is switched off here whenever Settings.a().b() is not 1. Directional movement
      // states 0 to 3 drop back to idle, and a notice is shown.
      if (Settings.a().b() != 1) {
        GameContext.j().ae = false;
        GameContext.j().a((byte) 1, (byte) 0, null, null);
        this.autoFight = false;
        this.r.b((byte) 0);
        switch (this.E()) {
        case 0:
        case 1:
        case 2:
        case 3:
          a((byte) -1);
          break;
        default:
          break;
        }
        NoticeBar.a().a("\u6b66\u5668\u5931\u6548\uff0c\u81ea\u52a8\u6302\u673a\u5df2\u5173\u95ed");
      }
    }

    // Automatic potion use runs only while K is 0. Otherwise K counts down by the elapsed time,
    // and the clamp below keeps it from going negative.
    if (this.K == 0) {
      if (!this.paused) {
        int hpPercent = Account.a().r();
        if (hpPercent > 0 && hpPercent <= 100) {
          // The threshold is a percentage of the maximum from z.E(). With 30 percent and a maximum
          // of 500 it is 150, and a potion is used only while the current value is below 150. A
          // percentage of 0 or above 100 turns this check off.
          int hpThreshold = hpPercent * this.z.E()
              / 100;
          if (this.X() < hpThreshold) {
            // The type-specific potion (10, 11) is tried first. The type 13 lookup is tried only
            // when that first lookup returns -1.
            int potionIndex = ItemManager.a().a(10, 11, 0);
            if (potionIndex == -1)
              potionIndex = ItemManager.a().a(10, 13, 0);
            if (potionIndex >= 0)
              a(ItemManager.a().a(potionIndex));
            else if(this.potionCooldown==0){ChatPanel.a().a("\u6cbb\u7597\u836f\u5242\u5df2\u7528\u5b8c"); this.potionCooldown=60000;}
          }
        }
        int mpPercent = Account.a().s();
        if (mpPercent > 0 && mpPercent <= 100) {
          // Same rule as above, taken against z.F(). With 20 percent and a maximum of 400, the
          // threshold is 80.
          int mpThreshold = mpPercent * this.z.F()
              / 100;
          if (this.Y() < mpThreshold) {
            int potionIndex = ItemManager.a().a(10, 12, 0);
            if (potionIndex == -1)
              potionIndex = ItemManager.a().a(10, 13, 0);
            if (potionIndex >= 0)
              a(ItemManager.a().a(potionIndex));
            else if(this.potionCooldown==0){ChatPanel.a().a("\u6cd5\u529b\u836f\u5242\u5df2\u7528\u5b8c"); this.potionCooldown=60000;}
          }
        }
      }
    } else
      this.K = (int) (this.K - com.evrabex.GameTimer.b);
    if (this.K < 0)
      this.K = 0;

    this.ab();
    if (this.hitCount < 2)
      this.hitCount = 0;

    // retreat finished: go idle and handle a pending hero
    if (this.retreating && t.c()) {
      this.retreating = false;
      GameContext.i().a((byte) 1);
      a((byte) -1);
      Hero hat;
      if ((hat = DataContext.a().d().o()) != null) {
        this.M();
        AppDisplay.a().b((byte) 2);
        HeroInteraction.a(hat);
        BattleState.d().a(new StateCommand((byte) 0));
        return;
      }
    }

    // state machine
    switch (this.q) {
    case -1: {
      this.C = false;
      // Idle first resets the slot action to 0 and waits a frame. After that, idleTimer throttles
      // the slot update, and it is reloaded to 80 only when n.f() is 0.
      if (((SlotHandler) this.n).d() != 0) {
        ((SlotHandler) this.n).a((byte) 0);
        break;
      }
      if (this.idleTimer > 0)
        this.idleTimer--;
      if (this.idleTimer == 0) {
        this.n.k();
        if (this.n.f() == 0)
          this.idleTimer = 80;
      }
      break;
    }
    case 0:
    case 1:
    case 2:
    case 3:
      this.C = false;
      // Directional movement is blocked while buff 4609 is present. The step passed to b(byte) is
      // 4 when q is 1 or 3, and 5 when q is 0 or 2.
      if (this.y.a(4609) == null) {
        int i = 5;
        if (this.q == 3
            || this.q == 1)
          i = 4;
        if (this.hitCount < 2)
          this.hitCount++;
        this.b((byte) i);
        SlotHandler slots = (SlotHandler) this.n;
        slots.k();
        int currentAction = this.n.d();
        if (this.q == 3
            || this.q == 1) {
          if (currentAction != 2)
            slots.a((byte) 2,
                this.p);
        } else if (this.q == 0
            || this.q == 2)
          if (slots.d() != 2) {
            slots.a((byte) 2,
                this.p);
          } else if (this.p != slots.n())
            slots.a((byte) 2,
                this.p);
        break;
      }
      break;
    case 5: {
      if (PlayerManager.a().a((int) G()))
        m(this.z.o());
      else {
        this.C = false;
        this.J = false;
        a((byte) -1);
      }
      break;
    }
    case 100: {
      SlotHandler slots = (SlotHandler) this.n;
      if (!slots.g())
        slots.k();
      break;
    }
    case 101: {
      if (PlayerManager.a().a((int) G()))
        n(this.z.p());
      break;
    }

    }

    this.y.c();
    this.y.b();

    // Regeneration ticks at most once every 5000 ms of wall-clock time, and only while M is above
    // 0.
    if (this.M.a() > 0
        && System.currentTimeMillis() - this.lastTickMillis > 5000L) {
      this.lastTickMillis = System.currentTimeMillis();
      int maxValue = this.ae().E();
      if (this.M.a() < maxValue) {
        int regen = 0;
        if (this.ae().ad() > 0) {
          // For H up to 20, regen is H * ad / 10. For example, H = 10 and ad = 30 give 30.
          if (this.z.H() <= 20)
            regen = this.z.H()
                * this.z.ad() / 10;
          else {
            // Past 20 the divisor grows with H. For H = 50, 380 - 200 = 180, 300 / 180 = 1, so the
            // divisor is 10. For H = 80, 380 - 320 = 60, 300 / 60 = 5, so the divisor is 50. At H
            // = 95 or above, 380 - 4 * H is 0 or less. At H = 95 the inner division is by zero and
            // throws ArithmeticException. Above 95 the inner quotient is 0 or negative, so the
            // outer division throws at 0 or gives a negative regen that is raised to 1.
            regen = (int) (this.z.H()
                * this.z.ad() / (10 * (300 / (380 - 4 * this.z
                .H()))));
          }
          // A small product can truncate to 0, and negative results are possible too. Raising
          // regen to 1 keeps every tick adding something.
          if (regen <= 0)
            regen = 1;
          this.M.a(regen);
          if (this.M.a() > maxValue)
            this.M.b(maxValue);
          this.z.m(this.M.a());
        }
      }
      maxValue = this.ae().F();
      if (this.N.a() < maxValue) {
        // Restores a fiftieth of the maximum, scaled up by ae() percent. With a maximum of 1000
        // and ae() = 10, that is (1000 + 100) / 50 = 22.
        int mpRegen = (maxValue + maxValue
            * this.ae().ae() / 100) / 50;
        this.N.a(mpRegen);
        if (this.N.a() > maxValue)
          this.N.b(maxValue);
        this.z.n(this.N.a());
      }
    }
    if (this.skillCooldown > 0) { this.skillCooldown = (int)(this.skillCooldown - com.evrabex.GameTimer.b); if (this.skillCooldown < 0) this.skillCooldown = 0; }
  }

  public final void k() {
    this.M.b(this.ae().E());
    this.z.m(this.M.a());

    this.N.b(this.ae().F());
    this.z.n(this.N.a());
  }

  // death handling
  public final boolean h() {
    if (this.X() <= 0) {
      if (this.autoFight) {
        GameContext.j().ae = false;
        GameContext.j().a((byte) 1, (byte) 0, null, null);
        f(false);
        NoticeBar.a().a("\u81ea\u52a8\u6302\u673a\u5df2\u5173\u95ed");
        PetCopyScreen.j().a(5, (byte) 88);
      }
      PlayerManager.a().c((int) G());
      GameUi.V();
      this.ak();
      this.aa();
      this.C = false;
      this.z = PlayerStats.a;
      this.paused = true;
      this.frame = 0;
      PetCombatant pet = PlayerManager.a().e();
      if (pet != null && pet.i().k() == 1)
        pet.ae().m(-1);

      for (int k = 1; k < 30; k++) {
        PartyActor member = (Teammate) PlayerManager.a()
            .f(k);
        if (member != null
            && member.p()) {
          PlayerManager.a().c((int) member.G());
          member.F().e();
        }
      }
      return false;
    }
    return true;
  }

  public final Labels a() {
    return profile;
  }

  public final void a(int key) {
    TimedNode kb = new TimedNode(key, key);
    kb.f = true;
    a(kb);
  }

  public final void a(TimedNode keyBinding) {
    int keyCode = keyBinding.d;
    // no input while a skill or attack is playing
    if (this.q == 100 || this.q == 101 || this.q == 5) {
    	return;
    }
    this.ad();
    if (!PlayerManager.a().d(this.G()) && this.I) {
      switch (keyCode) {
      case 1: {
        this.aa();
        this.a((byte) 3);
        keyBinding.g = true;
        break;
      }
      case 2: {
        this.aa();
        this.a((byte) 0);
        keyBinding.g = true;
        break;
      }
      case 5: {
        this.aa();
        this.a((byte) 2);
        keyBinding.g = true;
        break;
      }
      case 6: {
        this.aa();
        this.a((byte) 1);
        keyBinding.g = true;
        break;
      }
      }

    }

    SlotHandler slots = (SlotHandler) this.n;
    if (keyCode == 8) {
      if (this.G) {
        int i;
        // This computation mixes only the value from n() before passing it on with code 5.
        int k = (i = AppDisplay.a().n()) - 33;
        k *= i / 7;
        k -= i;
        AppDisplay.a().a((byte) 5, k);
        this.E = 0;
        this.attacking = false;
        byte slot = (byte) this.D();
        if (Settings.a().d()) {
          if (SkillManager.b().a() && SkillCaster
              .a(SkillManager.b(), this, profile.g,
                  (byte) slot)) {
            this.a((byte) 5);
            this.C = true;
            this.L = 3;
            slots.a((byte) 25);
          }
        } else {
          SkillCaster.a(this, profile.g, (byte) slot);
          this.a((byte) 5);
          this.C = true;
          this.L = 3;
          if (this.J) {
            byte val = slots.o();
            if (SlotHandler.b(val))
              slots.a((byte) (val + 1),
                  (byte) slot);
            else
              slots.a((byte) 3);
          } else
            slots.a((byte) 3);
        }
      }
    } else if (keyCode >= 49
        && keyCode <= 54) {
      SkillManager skillManager = SkillManager.c();
      SkillSlot ss = skillManager
          .b(keyCode - 49);
      if (ss != null
          && ss.b_2.a()) {
        int i = AppDisplay.a().n();
        int k = i / 3 + i % 7 + (i << 1);
        AppDisplay.a().a((byte) 6, k);
        k = 0;
        SkillData skilldata = ss.b_2;
        byte castType = SkillAniStore.a().e(
            skilldata.a);
        // Cast types 3, 10 and 11 need G. With J set, they can also cast when E is F - 1 and the
        // hero is outside state 5. Every other cast type needs H.
        if (castType == 3
            || castType == 10
            || castType == 11) {
          if (this.G)
            k = 1;
          else if (this.J
              && this.E == this.F - 1
              && this.q != 5)
            k = 1;
        } else if (this.H)
          k = 1;
        if (k != 0) {
          // The checks run in this order: cooldown d, weapon, shield, subtype, then mana. The
          // first one to fail posts its own message and clears C.
          if (ss.d == 0) {
            if (c(skilldata.d)) {
              if (a(skilldata)) {
                if (b(skilldata)) {
                  int mana = this.Y();
                  // Mana is taken only after SkillCaster accepts the cast, so a rejected cast
                  // costs nothing.
                  if (mana >= ss.b_2.t) {
                    byte slot = (byte) D();
                    if (SkillCaster.a(skilldata, this, profile.g,
                        (byte) slot)) {
                      if (ss.c == 0) {
                        ss.c = skilldata.c;
                      }
                      k(mana - ss.b_2.t);
                      this.z.n(this.Y());
                      ss.b();
                      this.L = castType;
                      // Cast type 10 goes to state 100. Types 3 and 11 go to state 5. Every other
                      // type goes to state 101.
                      if (this.L != 3
                          && this.L != 10
                          && this.L != 11) {
                        this.a((byte) 101);
                        this.C = true;
                        slots.a((byte) 7);
                      } else if (this.L == 10) {
                        this.a((byte) 100);
                        this.C = true;
                        slots.a((byte) 8);
                      } else if (this.L == 3) {
                        this.a((byte) 5);
                        this.C = true;
                        slots.a((byte) 3);
                      }  else if (this.L == 11) {
                        this.a((byte) 5);
                        this.C = true;
                        slots.a((byte) 25);
                      }
                      if (skilldata.g == 1
                          && skilldata.j == 2)
                        this.C = true;
                    }
                  } else {
                    ChatPanel.a()
                        .a("\u6cd5\u529b\u4e0d\u8db3");
                    this.C = false;
                  }
                } else {
                  ChatPanel
                      .a()
                      .a("\u9700\u8981\u5408\u9002\u7684\u88c5\u5907");
                  this.C = false;
                }
              } else {
                ChatPanel.a().a(
                    "\u6ca1\u6709\u88c5\u5907\u76fe\u724c");
                this.C = false;
              }
            } else {
              ChatPanel.a().a(
                  "\u6ca1\u6709\u88c5\u5907\u6b66\u5668");
              this.C = false;
            }
          } else {
            ChatPanel.a().a(
                "\u6280\u80fd\u51b7\u5374\u4e2d");
            this.C = false;
          }
        }
      } else {
        ChatPanel.a().a(
            "\u672a\u8bbe\u7f6e\u5feb\u6377\u6280\u80fd");
        this.C = false;
      }
      if (keyBinding.f) {
        keyBinding.g = true;
      }
    } else if (keyCode == 99) {
      // Key 99 is the auto-fight cast. A shared slot found by the same skill id gets the same
      // cooldown start.
      SkillSlot ss = this.s.b();
      SkillData skilldata = ss.b_2;
      int mana = this.Y();
      if (mana >= ss.b_2.t
          && ss.b_2.a()) {
        byte slot = r.i();
        f(slot);
        if (SkillCaster.a(skilldata, this, profile.g,
            (byte) slot)) {
          byte castType = SkillAniStore.a().e(
              skilldata.a);
          SkillSlot ss1 = SkillManager.c()
              .d(ss.b_2.a);
          if (ss.c == 0) {
            ss.c = skilldata.c;
            if (ss1 != null) {
              ss1.c = skilldata.c;
            }
          }
          ss.b();
          if (ss1 != null) {
            ss1.b();
          }
          k(mana - ss.b_2.t);
          this.z.n(this.Y());
          this.L = castType;
          if (this.L != 3 && this.L != 10 && this.L != 11) {
            this.r.b((byte) 2);
            this.t.a();
            this.a((byte) 101);
            this.C = true;
            slots.a((byte) 7,
                D());
          } else {
            this.C = true;
            if (this.L == 10) {
              this.a((byte) 100);
              slots.a((byte) 8,
                  D());
            } else if (this.L == 3) {
              this.a((byte) 5);
              slots.a((byte) 3);
            } else if (this.L == 11) {
              this.a((byte) 5);
              slots.a((byte) 25,
                  D());
            }
          }
          if (skilldata.g == 1
              && skilldata.j == 2)
            this.C = true;
        }
      } else {
        this.s.a = -1;
        byte slot = r.i();
        f(slot);
        if (Settings.a().d()) {
          if (SkillManager.b().a() && SkillCaster
              .a(SkillManager.b(), this, profile.g,
                  (byte) slot)) {
            this.a((byte) 5);
            this.C = true;
            this.L = 3;
            slots.a((byte) 25,
                D());
          }
        } else {
          SkillCaster.a(this, profile.g, (byte) slot);
          this.a((byte) 5);
          this.C = true;
          this.L = 3;
          if (this.J) {
            byte val = slots.o();
            if (SlotHandler.b(val))
              slots.a((byte) (val + 1),
                  (byte) slot);
            else
              slots.a((byte) 3);
          } else
            slots.a((byte) 3);
        }
      }
      KeyFeedback.e();
    }

    switch (keyCode) {
    case 1:
    case 2:
    case 5:
    case 6: {
      int lastKey = keyBinding.a.d;
      if (this.J) {
        this.J = false;
      }
      if (this.attacking) {
        // While attacking, pressing the same direction again more than 200 ms after the previous
        // press stops the attack. Outside attack mode, two presses of the same direction under 400
        // ms apart start it.
        if (lastKey == keyCode
            && keyBinding.e
                - keyBinding.a.e > 200L) {
          this.attacking = false;
          break;
        }
        break;
      }
      long m = System.currentTimeMillis()
          - keyBinding.a.e;
      // same direction pressed twice quickly
      if (lastKey == keyCode && m < 400L) {
        this.attacking = true;
        KeyFeedback.d();
      }
      break;
    }
    }

    return;
  }

  public final void l() {
    if (!this.attacking) {
      switch (this.q) {
      case 0:
      case 1:
      case 2:
      case 3:
        a((byte) -1);
        break;
      }
    }
  }

  public static boolean c(byte i) {
    int k = 0;
    Item2 item = null;
    // Only type 1 needs a weapon. Slots 2, 3 and 1 are searched in that order. The item found must
    // also have a nonzero entry in h() at its slot index.
    if (i == 1) {
      k = 2;
      item = Settings.a().b((byte) 2);
      if (item == null) {
        k = 3;
        item = Settings.a().b((byte) 3);
        if (item == null) {
          k = 1;
          item = Settings.a().b((byte) 1);
          if (item == null) {
            return false;
          }
        }
      }
    }
    if (item != null
        && Settings.a().h()[k] == 0) {
      return false;
    }
    return true;
  }

  public static boolean a(final SkillData skillData) {
    if (skillData.f == 1) {
      Item2 item = Settings.a().b((byte) 3);
      if (item == null) {
        return false;
      }
      // Type 1 skills need the item in slot 3 with l() equal to 200.
      if (item.l() == 200) {
        return true;
      }
      return false;
    }
    return true;
  }

  public static boolean b(final SkillData skillData) {
    final int weaponSubtype = skillData.e;
    if (weaponSubtype > 0) {
      return Settings.a().a(weaponSubtype);
    }
    return true;
  }

  public final int m() {
    return mode;
  }

  public final void f(int i) {
    mode = i;
  }

  public final int o() {
    return facing;
  }

  public final void g(int i) {
    facing = i;
  }

  public final void b(byte v) {
    {
      // A pending request already held in key slot 1 is dropped once the data side no longer has
      // one.
      if (KeyHandler.a().a((byte) 1) != null
          && DataContext.a().d().p() == null) {
        KeyHandler.a().b((byte) 1);
      }
      boolean flag = KeyHandler.a().a((byte) 1) != null;
      TeamRequest pendingProxyUse = null;
      if (!flag) {
        pendingProxyUse = DataContext.a().d().p();
      }
      short cx = (c);
      short cy = (d);
      t.a(v);
      // If the mover left c and d unchanged, the step was blocked, so attack mode ends.
      if (cx == c
          && cy == d) {
        attacking = false;
      }
      // A new request prompt is raised only outside auto-fight, when slot 1 was empty before the
      // move and no request was pending then.
      if (R() && !flag
          && pendingProxyUse == null) {
        TeamRequest req = DataContext.a().d()
            .p();
        if (req != null) {
          KeyHandler.a().a(PromptScreen.a(req));
        }
      }
    }
  }

  public final Rect J() {
    // hit box built from position and facing
    this.hitBox.a = this.c - (this.p == 1 ? 16 : 8);
    this.hitBox.b = this.d - 16;
    this.hitBox.c = 24;
    this.hitBox.d = 16;
    return this.hitBox;
  }

  public final void a(Labels profile) {
    // The new profile inherits w, x, y and z from the old one, if one exists. This rewrites fields
    // of the object passed in.
    if (this.profile != null) {
      profile.w = this.profile.w;
      profile.y = this.profile.y;
      profile.z = this.profile.z;
      profile.x = this.profile.x;
    }
    this.profile = profile;
  }

  public final void a(PlayerStats playerStats) {
    this.z = playerStats;
  }

  public final void K() {
    // Caps current M and N at the profile maxima, so values above the cap are lowered and lower
    // values are left as they are.
    if (this.M.a() > this.profile.b()) {
      this.M.b(this.profile.b());
    }
    if (this.N.a() > this.profile.d()) {
      this.N.b(this.profile.d());
    }
  }

  public final void L() {
    // create upgrade effect overlay
    this.upgradeEffect = new ActionSprite("ui_action", "upgrade");
    this.upgradeEffect.d = GameUi.a("upgrade");
    this.upgradeState = 1;
    this.upgradeFrame = 0;
  }

  public final void M() {
    // reset to idle
    this.attacking = false;
    switch (this.q) {
    case 0:
    case 1:
    case 2:
    case 3:
      a((byte) -1);
      break;
    }
  }

  public final HeroLook N() {
    return this.mount;
  }

  public final void a(HeroLook horse) {
    this.mount = horse;
  }

  public final int O() {
    return combo;
  }

  public final void h(int c) {
    combo = c;
  }

  public final void n() {
    y.d();
    y.h();
    y.i();
    z = null;
    profile = null;
    n = null;
  }

  public final void e(boolean paused) {
    this.paused = paused;
  }

  public final boolean P() {
    return this.paused;
  }

  public final boolean Q() {
    return autoFight;
  }

  public final boolean R() {
    // true unless auto-fight is on
    if (this.autoFight) {
      return false;
    }
    return true;
  }

  public final void f(boolean aimSpecial) {
    this.autoFight = aimSpecial;
    if (this.autoFight) {
      // Turning auto-fight on anchors AutoFighter at the current c and d position.
      this.r.a(this.c);
      this.r.b(this.d);
      this.r.a((byte) 12, (byte) 12,
          (byte) 12, (byte) 12,
          (byte) 12);
      this.r.e();
    }
  }

  public final void a(Item2 dropItem) {
    super.a(dropItem);
    Connection2 connection = GameContext.g();
    short itemIndex = ((dropItem.b()));
    Packet pt = new Packet();
    pt.a(772);
    // The packet carries type 772, two zero bytes, then the item index, and one of that item is
    // then removed locally.
    pt.a(new byte[2]);
    pt.a(itemIndex);
    connection.b(pt);
    ItemManager.a().a(dropItem.b(), 1);
  }

  public final boolean S() {
    if (this.skillCooldown == 0) {
      return true;
    }
    return false;
  }

  public final void T() {
    // S() returns true once GameTimer.b has worn this down to 0 in f().
    this.skillCooldown = 3000;
  }

  public final void g(boolean nopvp) {
    this.attacking = false;
  }

  public final boolean U() {
    return attacking;
  }

  public final int V() {
    return this.rank;
  }

  public final void i(int rank) {
    this.rank = rank;
  }
}
