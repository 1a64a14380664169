package unnamed;

/**
 * The attribute calculator behind the attribute, bag and equipment screens: it gathers a hero's
 * profile and stat table into the numbers those screens show.
 * values: 1 level, 2-3 exp percent and its tenth, 4-5 MP and HP bonus, 6 crit %, 7 strength,
 * 8 agility, 9 intellect, 10 vitality, 11 dodge, 12 attack speed, 13 hit, 14 block %, 15-16 max
 * HP and MP, 17 free points, 18-19 attack range, 20 number style, 21.. three per damage row
 * (physical, -, spirit, fire, cold, lightning, then poison per second and seconds), 42.. three per
 * hotkey skill (its first damage range, or per second and seconds for poison).
 * derived: 0-1 attack and cast speed, 2-6 crit, crushing blow, open wounds, life and mana steal,
 * 7-9 physical, spirit and all damage reduction, 10-14 stun, freeze, sleep, silence and root
 * resistance, 15-16 the buff bonus on attack and cast speed.
 */
public final class Animation {
    public int[] values = new int[60];
    public int[] derived = new int[17];
    private Hero2 owner;
    private ActorInfo[] skills;

    public Animation(Hero2 owner) {
        this.owner = owner;
    }

    /** Shows these skills in the skill rows instead of the player's hotkeys, with the owner's values. */
    public final void setSkills(ActorInfo[] skills) {
        this.skills = skills;
        this.refresh();
    }

    /** Reads the profile and stat table into values. */
    public final void load() {
        Unit profile = this.owner.getProfile();
        int[] v = this.values;
        v[1] = profile.level;
        // Exp in tenths of a percent, with long keeping hpValue * 1000 from overflowing. For
        // example, 2345 of 10000 gives 234, so v[2] = 23 and v[3] = 4. A zero limit gives 0.
        int exp = profile.hpLimit > 0 ? (int) ((long) profile.hpValue * 1000 / profile.hpLimit) : 0;
        v[2] = exp / 10;
        v[3] = exp % 10;
        v[4] = profile.bonusMp;
        v[5] = profile.bonusHp;
        v[7] = profile.strength;
        v[8] = profile.agility;
        v[9] = profile.intellect;
        v[10] = profile.vitality;
        v[15] = profile.calcMaxHp();
        v[16] = profile.calcMaxMp();
        v[17] = profile.critRate;
        FontTable stats = this.owner.getStats();
        // Without a stat table, values 6, 11-14 and 18-41 keep their earlier contents.
        if (stats == null) {
            return;
        }
        v[6] = stats.getIndexA();
        v[11] = CombatFormula.boostByPercent(stats.getGroupHeight(), stats.getHeaderValue());
        v[12] = stats.getLevelC();
        v[13] = CombatFormula.boostByPercent(stats.getRowCount(), stats.getFlagsA());
        v[14] = stats.getScaleOne();
        v[18] = stats.getSizeTotal();
        v[19] = stats.getSizeAlt();
        // The physical row is at 21 and spirit at 27; slot 24, the "-" row, is not written here.
        setRange(21, stats.getSizeTotal() + stats.getMinTop(), stats.getSizeAlt() + stats.getCountA());
        setRange(27, stats.getLimitB(), stats.getLimitA());
        setRange(30, stats.getMaxTop(), stats.getSizeA());
        setRange(33, stats.getMinLeft(), stats.getRangeA());
        setRange(36, stats.getCountC(), stats.getCountB());
        // Poison is dealt over the table's poison time (milliseconds).
        int seconds = stats.getScaleB() / 1000;
        // For example, 300 poison over 3000 ms shows 100 per second for 3 seconds. Under one
        // second, the whole amount is shown with 0 seconds.
        setRange(39, seconds > 0 ? stats.getExtentA() / seconds : stats.getExtentA(), seconds);
    }

    /**
     * Only the first two of a row's three slots are written.
     */
    private void setRange(int base, int low, int high) {
        this.values[base] = low;
        this.values[base + 1] = high;
    }

    /** Reloads values, with the hotkey skills when no skills were given. */
    public final void refresh() {
        // Load runs first; fillSkills then writes the skill rows from 42 on.
        this.load();
        this.fillSkills();
    }

    private void fillSkills() {
        for (int i = 0; i < 6; ++i) {
            ActorInfo skill;
            if (this.skills != null) {
                // With fewer than six given skills, the remaining rows are set to 0.
                skill = i < this.skills.length ? this.skills[i] : null;
            } else {
                Cooldown slot = SkillManager.getInstance().getSlot(i);
                skill = slot == null ? null : slot.owner;
            }
            // Six rows from 42 end at 42 + 5 * 3 + 1 = 58, inside values[60].
            int base = 42 + i * 3;
            if (skill == null || skill.skillTypes == null || skill.skillTypes.length == 0) {
                setRange(base, 0, 0);
            } else if (skill.skillTypes[0] == 3) {
                // Attribute 524 holds the poison time in milliseconds, split per second as in
                // load.
                int seconds = skill.getAttrValue(524) / 1000;
                setRange(base, seconds > 0 ? skill.skillExtras[0] / seconds : skill.skillExtras[0], seconds);
            } else {
                setRange(base, skill.skillValues[0], skill.skillExtras[0]);
            }
        }
    }

    /** Works out the derived rates from the stat table and the running speed buffs. */
    public final void recalculate() {
        int[] d = this.derived;
        StatusOverlay effects = this.owner.getEffects();
        StatBuff attackSpeed = effects == null ? null : effects.getBuff(518);
        StatBuff castSpeed = effects == null ? null : effects.getBuff(519);
        d[15] = attackSpeed == null ? 0 : attackSpeed.value;
        d[16] = castSpeed == null ? 0 : castSpeed.value;
        // Speeds are in percent: 100 without a buff, 100 plus the buff value with one.
        d[0] = 100 + d[15];
        d[1] = 100 + d[16];
        FontTable stats = this.owner.getStats();
        // Without a stat table, derived 2-14 keep their earlier contents.
        if (stats == null) {
            return;
        }
        d[2] = stats.getIndexA();
        d[3] = stats.getWeight();
        d[4] = stats.getLevelA();
        d[5] = stats.getIndexB();
        d[6] = stats.getIndexC();
        d[7] = stats.getPairs()[0];
        d[8] = stats.getFlagArrayTwo()[0];
        d[9] = stats.getModeB();
        d[10] = stats.getFlagB();
        d[11] = stats.getFlagC();
        d[12] = stats.getFlagA();
        d[13] = stats.getFlagD();
        d[14] = stats.getFlagE();
    }
}
