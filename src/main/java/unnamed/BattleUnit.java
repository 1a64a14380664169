/*
 * Works out a skill's damage and side effects and applies them to a list of targets. applySkill
 * must run before resolveTurn, because resolveTurn reads the owner and skill it stores. applySkill
 * rolls the per-type damage, fills the percentage, penetration and bonus arrays from the owner's
 * stats, and queues attribute records. addTarget collects targets, and resolveTurn then resolves
 * only the targets added since its previous call, dispatching the queued records to each one.
 * reset returns the object to its initial state so it can be reused for another skill.
 */
package unnamed;

public final class BattleUnit {
    /**
     * Damage per type, seven slots. Index 4 feeds the physical hit, index 5 feeds computeAccuracy,
     * and indexes 0 to 3 feed computeDamageReduction. Rolls are added here, not assigned, so
     * values build up until initFields reallocates the array.
     */
    private int[] damage;
    /**
     * Percentage modifiers matching the damage slots. applySkill and loadDefenseStats add to them,
     * and in type 1 or 6 hits resolveTurn can raise slot 4 further for each target.
     */
    private short[] damagePercent;
    /**
     * Tier taken from a Hero2 or Mercenary owner and passed to the percentage formulas. It is 0
     * for every other owner type.
     */
    private int ownerTier;
    private GameScene owner;
    /**
     * Two amounts that each successful type 1 or 6 hit returns to the owner as negative damage.
     * Slot 1 is applied with kind 1.
     */
    private int[] selfRestore;
    /**
     * Amounts subtracted from the target's per-type resistances. loadStatModifiers fills slots 0
     * to 5 from the owner's stats.
     */
    private int[] penetration;
    /**
     * Targets held in insertion order. resolveTurn walks them from the end down to processedCount,
     * so earlier entries are skipped on later calls.
     */
    private ByteList targets = new ByteList();
    /**
     * Chance and bonus values used by type 1 and 6 hits. Slots 0 to 2 are percentage chances
     * capped at 100 when rolled, slot 3 is the hit rate, slot 5 is capped at 1 and acts as a
     * switch, and slots 6 to 9 are percentages. Other skill types zero the whole array.
     */
    private int[] bonuses = new int[12];
    /**
     * Slots 0 and 1 reduce the target's evasion, by a percentage and then by a flat amount. Slot 2
     * adds a share of the target's maximum HP in type 2 hits.
     */
    private int[] piercing;
    /**
     * A base value rolled once and shared by the 2313 attribute, the per-type percentage additions
     * and the restore amounts. Zero means not yet rolled. Only initFields sets it back to 0, so a
     * second applySkill without reset reuses the earlier roll.
     */
    private int rolledBase;
    private byte actionType;
    private int level;
    /**
     * Records queued by applySkill and computeDamageReduction. resolveTurn dispatches them to
     * every target it processes and clears the list when it finishes.
     */
    private ByteList effects = new ByteList(3, 1);
    private ActorInfo skill;
    /**
     * Number of targets already resolved. resolveTurn sets it to the target count on exit, and
     * applySkill sets it back to 0.
     */
    private byte processedCount;
    /**
     * Set once a damage-over-time record is queued. While it is set, resolveTurn no longer raises
     * zero or negative damage to 1.
     */
    private boolean flag;

    public BattleUnit() {
        this.initFields();
    }

    /**
     * Allocates fresh damage, percentage, restore and penetration arrays and resets the per-skill
     * counters. The constructor and reset both call it, so every other method can assume the
     * arrays exist at these sizes.
     */
    private void initFields() {
        this.damage = new int[7];
        this.damagePercent = new short[7];
        this.selfRestore = new int[2];
        this.penetration = new int[7];
        this.piercing = new int[3];
        this.actionType = 1;
        this.ownerTier = 0;
        this.rolledBase = 0;
        this.processedCount = 0;
    }

    /**
     * Adds a target once, compared by reference. Only a newly added target is marked as targeted,
     * so adding the same object twice leaves its mark and the list unchanged.
     */
    public final void addTarget(GameScene target) {
        boolean present = false;

        for (int i = 0; i < this.targets.size(); ++i) {
            GameScene existing;
            if ((existing = (GameScene) this.targets.get(i)) == target) {
                present = true;
            }
        }

        if (!present) {
            target.setTargeted(true);
            this.targets.add(target);
        }
    }

    public final int targetCount() {
        return this.targets.size();
    }

    /**
     * Prepares the unit for one skill: stores the owner, skill and level, queues records for the
     * skill's attributes, then fills the damage and modifier arrays according to the skill type.
     * Types 1 and 6 share one path, and types 2, 3 and 5 each have their own. Any other type only
     * stores state and queues attribute records.
     */
    public final void applySkill(GameScene owner, ActorInfo skill, int level) {
        this.processedCount = 0;
        this.owner = owner;
        this.level = level;
        this.skill = skill;
        // Owner type 0 is treated as a Hero2 and type 3 as a Mercenary. The casts depend on that
        // pairing.
        if (this.owner.getType() == 0) {
            this.ownerTier = ((Hero2) this.owner).getProfile().tier;
        } else if (this.owner.getType() == 3) {
            this.ownerTier = ((Mercenary) this.owner).getHeroData().tier;
        } else {
            this.ownerTier = 0;
        }

        byte effectFlag = skill.flag;
        byte attrCount = skill.attrCount;
        if (attrCount > 0) {
            byte sex = skill.sex;
            byte race = skill.race;
            // Skill 3107 skips the general attribute loop. It queues exactly two records, one
            // built from attribute 2313 and one from attribute 523, both using the duration in
            // attribute 4354.
            if (skill.id != 3107) {
                int duration;
                // The hit-rate record is queued only when attribute 4354 gives a positive
                // duration. The dodge-rate record below follows the same rule.
                if (skill.hitRate > 0 && (duration = skill.getAttrValue(4354)) > 0) {
                    this.queueEffect(ItemRecord.create((short) 29451, skill.hitRate, duration, sex, race, effectFlag));
                }

                if (skill.dodgeRate > 0 && (duration = skill.getAttrValue(4354)) > 0) {
                    this.queueEffect(ItemRecord.create((short) 514, skill.dodgeRate, duration, sex, race, effectFlag));
                }

                for (int i = 0; i < attrCount; ++i) {
                    boolean apply = false;
                    boolean valueAsDuration = false;
                    int attrDuration = 0;
                    // Keys 4354 and 4353 hold the duration and the chance used by the other
                    // attributes, so they are never queued as records of their own.
                    if (skill.attrKeys[i] != 4354 && skill.attrKeys[i] != 4353) {
                        switch (skill.attrKeys[i]) {
                            case 266:
                            case 269:
                            case 514:
                            case 516:
                            case 517:
                            case 518:
                            case 519:
                            case 520:
                            case 521:
                            case 773:
                            case 775:
                            case 777:
                            case 778:
                            case 779:
                            case 780:
                            case 781:
                            case 782:
                            case 783:
                            case 792:
                            case 1025:
                            case 1026:
                            case 1027:
                            case 1028:
                            case 1029:
                            case 1030:
                            case 1031:
                            case 1032:
                            case 1034:
                            case 2311:
                            case 2312:
                            case 2316:
                            case 2317:
                            case 2326:
                            case 4097:
                            case 4098:
                            case 4871:
                            case 4873:
                                // These keys queue their value as the amount, with the shared 4354
                                // duration.
                                attrDuration = skill.getAttrValue(4354);
                                apply = true;
                                break;
                            // For 523 and 524 the attribute value is used as the duration and the
                            // amount is 0.
                            case 523:
                            case 524:
                                apply = true;
                                valueAsDuration = true;
                                break;
                            case 2305:
                            case 2306:
                            case 2307:
                            case 2308:
                            case 2309: {
                                // Applied only on a successful roll; a missing chance means always
                                int chance;
                                if ((chance = skill.getAttrValue(4353)) == 0) {
                                    chance = 100;
                                }

                                if (FontMetrics.randomInt(100) < chance) {
                                    apply = true;
                                    valueAsDuration = true;
                                }
                                break;
                            }
                            // Same roll as the keys above, but the value is queued as the amount
                            // with a duration of 0.
                            case 2310: {
                                int chance;
                                if ((chance = skill.getAttrValue(4353)) == 0) {
                                    chance = 100;
                                }

                                if (FontMetrics.randomInt(100) < chance) {
                                    apply = true;
                                }
                                break;
                            }
                            case 2313:
                                if ((attrDuration = skill.getAttrValue(4354)) == 0) {
                                    // Without a duration the attribute raises the first three damage types at once
                                    if (this.rolledBase == 0) {
                                        this.rolledBase = FontMetrics.randomBetween(this.owner.getStats().getSizeTotal(), this.owner.getStats().getSizeAlt());
                                    }

                                    // Worked example: rolledBase 200 with value 25 gives
                                    // 200*125/100-200 = 50, which is added to each of damage slots
                                    // 0, 1 and 2.
                                    int extra = this.rolledBase * (100 + skill.attrValues[i]) / 100 - this.rolledBase;
                                    this.damage[1] += extra;
                                    this.damage[0] += extra;
                                    this.damage[2] += extra;
                                    break;
                                }

                                // With a duration, 2313 is queued like the plain keys, using its
                                // value as the amount.
                                apply = true;
                                break;
                            default:
                                break;
                        }

                        if (apply) {
                            // In both branches the record's fifth argument is the attribute's own
                            // type, not the skill's race.
                            if (valueAsDuration) {
                                this.queueEffect(ItemRecord.create(skill.attrKeys[i], 0, skill.attrValues[i], sex, skill.attrTypes[i], effectFlag));
                            } else {
                                this.queueEffect(ItemRecord.create(skill.attrKeys[i], skill.attrValues[i], attrDuration, sex, skill.attrTypes[i], effectFlag));
                            }
                        }
                    }
                }
            } else {
                int duration = skill.getAttrValue(4354);
                int amount = skill.getAttrValue(523);
                ItemRecord first = ItemRecord.create((short) 29440, skill.getAttrValue(2313), duration, sex, race, effectFlag);
                ItemRecord second = ItemRecord.create((short) 29449, amount, duration, sex, race, effectFlag);
                this.queueEffect(first);
                this.queueEffect(second);
            }
        }

        if (skill.type == 1 || skill.type == 6) {
            // Minimum and maximum per damage type, indexed by skillTypes. A later entry with the
            // same type overwrites an earlier one. Types that no entry names keep 0 for both
            // bounds.
            int[] minDamage = new int[6];
            int[] maxDamage = new int[6];
            int basePercent = skill.hitRate;

            for (int i = 0; i < skill.skillCount; ++i) {
                minDamage[skill.skillTypes[i]] = skill.skillValues[i];
                maxDamage[skill.skillTypes[i]] = skill.skillExtras[i];
            }

            for (int i = 0; i < 6; ++i) {
                int rolled = FontMetrics.randomBetween(minDamage[i], maxDamage[i]);
                this.damage[i] += rolled;
            }

            // This assigns rather than adds, so the skill's hit rate replaces any earlier value in
            // slot 4. The owner's extra percentage is added to it further down.
            this.damagePercent[4] = (short) basePercent;
            FontTable stats = owner.getStats();
            this.bonuses[0] = stats.getLevelA() + skill.getAttrValue(522);
            this.bonuses[3] = CombatFormula.boostByPercent(stats.getRowCount(), stats.getFlagsA()) + skill.getAttrValue(513);
            this.bonuses[4] = stats.getScaleOne();
            this.bonuses[2] = stats.getWeight() + skill.getAttrValue(521);
            this.bonuses[1] = stats.getIndexA() + skill.getAttrValue(520);
            this.bonuses[5] = stats.getModeA() + skill.getAttrValue(1038);
            // resolveTurn only tests this slot for a value above 0, so capping it at 1 keeps it a
            // switch.
            if (this.bonuses[5] > 1) {
                this.bonuses[5] = 1;
            }

            this.bonuses[6] = stats.getIndexB() + skill.getAttrValue(1281);
            this.bonuses[7] = stats.getIndexC() + skill.getAttrValue(1282);
            this.bonuses[8] = stats.getMetricA() + skill.getAttrValue(272);
            this.bonuses[9] = stats.getMetricB() + skill.getAttrValue(271);
            // Speed 0 maps to action type 1 and speed 2 to 6. Speed 3 takes attribute 2314 and
            // falls back to 1. Any other speed leaves actionType unchanged.
            if (skill.speed == 0) {
                this.actionType = 1;
            } else if (skill.speed == 2) {
                this.actionType = 6;
            } else if (skill.speed == 3) {
                this.actionType = (byte) skill.getAttrValue(2314);
                if (this.actionType == 0) {
                    this.actionType = 1;
                }
            }

            this.loadStatModifiers(stats);
            int[] statMin = new int[7];
            int[] statMax = new int[7];
            // The 2313 attribute may already have rolled this value. Reusing it keeps the same
            // base for all the additions below.
            if (this.rolledBase == 0) {
                this.rolledBase = FontMetrics.randomBetween(stats.getSizeTotal(), stats.getSizeAlt());
            }

            // Adds a percentage of the base to each slot except 4. Example: base 150 with
            // attribute 2320 at 20 adds 30 to slot 0.
            this.damage[0] += this.rolledBase * this.skill.getAttrValue(2320) / 100;
            this.damage[1] += this.rolledBase * this.skill.getAttrValue(2321) / 100;
            this.damage[2] += this.rolledBase * this.skill.getAttrValue(2322) / 100;
            this.damage[3] += this.rolledBase * this.skill.getAttrValue(2323) / 100;
            this.damage[5] += this.rolledBase * this.skill.getAttrValue(2324) / 100;
            int minBase = stats.getMinTop();
            int maxBase = stats.getCountA();
            // Lowers the minimum to the maximum so that the roll always gets an ordered range.
            if (minBase > maxBase) {
                minBase = maxBase;
            }

            // The physical slot rolls between the base plus the owner's minimum and the base plus
            // the owner's maximum. Only slots 0 to 5 are rolled, so slot 6 of these arrays is
            // never used.
            statMin[4] = this.rolledBase + minBase;
            statMax[4] = this.rolledBase + maxBase;
            statMin[5] = stats.getLimitB();
            statMax[5] = stats.getLimitA();
            statMin[0] = stats.getMaxTop();
            statMax[0] = stats.getSizeA();
            statMin[1] = stats.getMinLeft();
            statMax[1] = stats.getRangeA();
            statMin[2] = stats.getCountC();
            statMax[2] = stats.getCountB();
            statMin[3] = stats.getStyleFlag();
            statMax[3] = stats.getExtentA();

            for (int i = 0; i < 6; ++i) {
                int rolled = FontMetrics.randomBetween(statMin[i], statMax[i]);
                this.damage[i] += rolled;
            }

            // Example: base 200 at tier 10 gives 220. If bonuses[6] is 5, restore slot 0 becomes
            // 220*5/100 = 11.
            int restoreBase = this.rolledBase * (this.ownerTier + 100) / 100;
            // A Hero2 owner under the special-weapon setting, or a Mercenary whose equipment
            // reports a special weapon, uses its profile bonus in place of the tier.
            if (this.owner.getType() == 0 && Settings.getInstance().isSpecialWeapon()) {
                restoreBase = this.rolledBase * (((Hero2) this.owner).getProfile().bonus + 100) / 100;
            }

            if (this.owner.getType() == 3 && ((Mercenary) this.owner).getHeroData().getEquipment().isSpecialWeapon()) {
                restoreBase = this.rolledBase * (((Mercenary) this.owner).getProfile().bonus + 100) / 100;
            }

            this.selfRestore[0] = restoreBase * this.bonuses[6] / 100;
            this.selfRestore[1] = restoreBase * this.bonuses[7] / 100;
            short extraPercent = stats.getTagF();
            this.damagePercent[4] += extraPercent;
            // actionType is worked out again here with the same rule as above. The early return
            // only ends the method, which has nothing left to do.
            if (skill.speed == 3) {
                this.actionType = (byte) skill.getAttrValue(2314);
                if (this.actionType == 0) {
                    this.actionType = 1;
                    return;
                }
            }
        } else if (skill.type == 2) {
            // Type 2 adds the owner's per-type counts to both the minimum and the maximum, and
            // rolls all seven slots. This differs from the six slots rolled in types 1 and 6.
            this.loadStatModifiers(owner.getStats());
            int[] minDamage = new int[7];
            int[] maxDamage = new int[7];

            for (int i = 0; i < skill.skillCount; ++i) {
                minDamage[skill.skillTypes[i]] = skill.skillValues[i] + owner.getStats().getCountByMode(skill.skillTypes[i], false);
                maxDamage[skill.skillTypes[i]] = skill.skillExtras[i] + owner.getStats().getCountByMode(skill.skillTypes[i], true);
            }

            for (int i = 0; i < 7; ++i) {
                int rolled = FontMetrics.randomBetween(minDamage[i], maxDamage[i]);
                this.damage[i] += rolled;
            }

            this.loadDefenseStats(owner.getStats());
            if (skill.speed == 3) {
                this.actionType = (byte) skill.getAttrValue(2314);
                if (this.actionType == 0) {
                    this.actionType = 1;
                }
            }

            // Zeroes bonuses left over from an earlier type 1 or 6 skill, because type 2 hits
            // never read them.
            this.clearBonuses();
        } else if (skill.type == 3) {
            this.loadDefenseStats(owner.getStats());
            this.clearBonuses();
            if (skill.speed == 3) {
                this.actionType = (byte) skill.getAttrValue(2314);
                if (this.actionType == 0) {
                    this.actionType = 1;
                }
            }
        } else if (skill.type == 5) {
            this.clearBonuses();
            // Unlike the other branches, a zero attribute here leaves actionType at 0.
            this.actionType = (byte) skill.getAttrValue(2314);
        }
    }

    /**
     * Copies the owner's penetration values into slots 0 to 5 and its evasion reductions into
     * piercing slots 0 and 1. piercing[2] and penetration[6] are not touched here.
     */
    private void loadStatModifiers(FontTable stats) {
        this.penetration[4] = stats.getMetricH();
        this.penetration[5] = stats.getMetricI();
        this.penetration[0] = stats.getMetricD();
        this.penetration[1] = stats.getMetricE();
        this.penetration[2] = stats.getMetricF();
        this.penetration[3] = stats.getMetricG();
        this.piercing[1] = stats.getMetricK();
        this.piercing[0] = stats.getMetricJ();
    }

    private void clearBonuses() {
        for (int i = 0; i < this.bonuses.length; ++i) {
            this.bonuses[i] = 0;
        }
    }

    /**
     * Adds the owner's per-type tags to percentage slots 0, 1, 2, 3 and 5. Slot 4 gets 0 because
     * tags[4] is never set. Because it adds, calling it again increases the percentages further.
     */
    private void loadDefenseStats(FontTable stats) {
        int[] tags = new int[7];
        tags[5] = stats.getTagA();
        tags[0] = stats.getTagB();
        tags[1] = stats.getTagC();
        tags[2] = stats.getTagD();
        tags[3] = stats.getTagE();

        for (int i = 0; i < 6; ++i) {
            this.damagePercent[i] += tags[i];
        }
    }

    private void queueEffect(ItemRecord record) {
        this.effects.add(record);
    }

    /**
     * Resolves each target added since the last call, from the newest back, by skill type. Each
     * target then receives every queued record and may change its targeting and group. The method
     * clears the queue and records how many targets are done, so a second call with no new targets
     * does nothing.
     */
    public final void resolveTurn() {
        if (this.targets == null) {
            return;
        }
        for (int i = this.targets.size() - 1; i >= this.processedCount; i--) {
            GameScene target = (GameScene) this.targets.get(i);
            FontTable targetStats = target.getStats();
            switch (this.skill.type) {
                case 1:
                case 6: {
                    AnimationEffect result = new AnimationEffect(target);
                    int hitRate = this.bonuses[3];
                    int ignoreEvasion = this.bonuses[5];
                    int evasion;
                    // Evasion is cut by piercing[0] percent, then by piercing[1], and never goes
                    // below 0. Example: 80 with 25 and 10 gives 80*75/100-10 = 50.
                    if ((evasion = CombatFormula.boostByPercent(targetStats.getGroupHeight(), targetStats.getHeaderValue()) * (100 - this.piercing[0]) / 100 - this.piercing[1]) < 0) {
                        evasion = 0;
                    }

                    int targetLevel = targetStats.getTableId();
                    boolean hit;
                    // When the bonuses[5] switch is on, the roll ignores evasion by passing 0.
                    if (ignoreEvasion > 0) {
                        hit = CombatFormula.rollChance(hitRate, 0, this.level, targetLevel);
                    } else {
                        hit = CombatFormula.rollChance(hitRate, evasion, this.level, targetLevel);
                    }

                    int outcome;
                    if (!hit) {
                        outcome = 1;
                    } else {
                        // A successful hit can still become outcome 2 when a percent roll falls
                        // under the target's scaleOne. Outcome 2 deals no damage, but queued
                        // records are still dispatched.
                        outcome = FontMetrics.randomInt(100) < targetStats.getScaleOne() ? 2 : 0;
                    }

                    if (outcome == 1) {
                        result.outcome = 1;
                        // On a miss the target loses the mark that addTarget set.
                        target.setTargeted(false);
                    } else if (outcome == 2) {
                        result.outcome = 2;
                    } else {
                        byte stack;
                        if ((stack = this.skill.sex) > 0) {
                            target.getEffects().addStack(stack);
                        }

                        if (target.getEffects() != null && target.getEffects().hasEffect(2308)) {
                            target.getEffects().removeEffect((short) 2308);
                            target.getEffects().setLevel((byte) 4);
                        }

                        if (targetStats.getModeOne() == 1) {
                            if (targetStats.getModeTwo() == 3) {
                                // This adds to the field, so each hit on a target with these modes
                                // also raises slot 4 for every target processed after it.
                                this.damagePercent[4] += this.bonuses[8];
                            } else if (targetStats.getModeTwo() == 2) {
                                this.damagePercent[4] += this.bonuses[9];
                            }
                        }

                        boolean critical = false;
                        if (this.bonuses[1] > 0) {
                            // The chance is capped at 100 in the field itself, so the cap holds
                            // for every later target. The next two rolls use the same pattern.
                            if (this.bonuses[1] > 100) {
                                this.bonuses[1] = 100;
                            }

                            if (FontMetrics.randomInt(100) < this.bonuses[1]) {
                                critical = true;
                            }
                        }

                        boolean heavyHit = false;
                        if (this.bonuses[2] > 0) {
                            if (this.bonuses[2] > 100) {
                                this.bonuses[2] = 100;
                            }

                            if (FontMetrics.randomInt(100) < this.bonuses[2]) {
                                heavyHit = true;
                            }
                        }

                        boolean triggerEffect = false;
                        if (this.bonuses[0] > 0) {
                            if (this.bonuses[0] > 100) {
                                this.bonuses[0] = 100;
                            }

                            if (FontMetrics.randomInt(100) < this.bonuses[0]) {
                                triggerEffect = true;
                            }
                        }

                        int extraDamage = 0;
                        if (heavyHit) {
                            int histogram = targetStats.getHp();
                            boolean reduced = targetStats.getModeOne() == 1 && targetStats.getModeThree() == 2;
                            // A heavy hit adds a quarter of the target's current HP, or
                            // an eighth when the target's mode pair is 1 and 2.
                            extraDamage = 0 + (reduced ? histogram / 8 : histogram / 4);
                            target.setCritical(true);
                        }

                        // Physical damage starts from slot 4 and its percentage. A Hero2 owner of
                        // kind 5, or a Mercenary whose hero data mode is 5, uses its profile bonus
                        // as the third argument instead of the tier.
                        int baseDamage = CombatFormula.increaseByPercent(this.damage[4], this.damagePercent[4], this.ownerTier);
                        if (this.owner.getType() == 0 && ((Hero2) this.owner).getProfile().kind == 5) {
                            baseDamage = CombatFormula.increaseByPercent(this.damage[4], this.damagePercent[4], ((Hero2) this.owner).getProfile().bonus);
                        }

                        if (this.owner.getType() == 3 && ((Mercenary) this.owner).getHeroData().mode == 5) {
                            baseDamage = CombatFormula.increaseByPercent(this.damage[4], this.damagePercent[4], ((Mercenary) this.owner).getProfile().bonus);
                        }

                        int physical = baseDamage;
                        if (critical) {
                            // A critical hit doubles the physical part before resistance. The
                            // heavy-hit and elemental parts are not doubled.
                            physical <<= 1;
                            result.setCritical(true);
                        }

                        StatBuff buff;
                        if ((buff = this.owner.getEffects().getBuff(4097)) != null) {
                            boolean immune = false;
                            if (this.owner instanceof Hero2 && Settings.getInstance().isSpecialWeapon()) {
                                immune = true;
                            }

                            if (this.owner instanceof Mercenary && ((Mercenary) this.owner).getHeroData().getEquipment().isSpecialWeapon()) {
                                immune = true;
                            }

                            // The owner takes a percentage of the physical damage as recoil.
                            // Example: 200 with a buff value of 10 gives 20. Owners with a special
                            // weapon are spared.
                            if (!immune) {
                                AnimationEffect recoil = new AnimationEffect(this.owner);
                                recoil.addDamage(physical * buff.value / 100);
                                recoil.setTargetType(this.owner.getType());
                                this.owner.getEffects().applyDamage(recoil);
                            }
                        }

                        if ((buff = target.getEffects().getBuff(4098)) != null) {
                            SkillEffectDispatcher.getInstance().dispatchEffect((short) 523, buff.value, 0, (byte) 0, this.owner, null, (byte) 1);
                        }

                        int resistance;
                        // Resistance is the target's base minus penetration, capped at the
                        // target's maximum and floored at -75. Example: base 40, maximum 60 and
                        // penetration 10 give 30, so 200 physical against armor 20 deals
                        // 200*70/100-20 = 120.
                        if ((resistance = target.getStats().getPairs()[0] - this.penetration[4]) > target.getStats().getPairs()[1]) {
                            resistance = target.getStats().getPairs()[1];
                        } else if (resistance < -75) {
                            resistance = -75;
                        }

                        short armor = target.getStats().getMetricSingle();
                        int physicalDamage;
                        if ((physicalDamage = physical * (100 - resistance) / 100 - armor) < 0) {
                            physicalDamage = 0;
                        }

                        int total = extraDamage + physicalDamage;
                        // The smaller of the two values is taken before penetration is subtracted.
                        // The type 2 path instead caps the first value by the second.
                        short magicResistance = target.getStats().getFlagArrayTwo()[0] > target.getStats().getFlagArrayTwo()[1]
                                ? target.getStats().getFlagArrayTwo()[1]
                                : target.getStats().getFlagArrayTwo()[0];
                        int otherDamage;
                        // computeDamageReduction also queues the 523 and 524 records and can set
                        // flag, so it runs once for each target that is hit.
                        if ((otherDamage = CombatFormula.reduceByPercent(this.computeAccuracy(), magicResistance - this.penetration[5]) + this.computeDamageReduction(targetStats) - target.getStats().getScaleTwo()) < 0) {
                            otherDamage = 0;
                        }

                        total += otherDamage;
                        if (triggerEffect) {
                            // The record stays in the queue until the end of the call, so it is
                            // dispatched to this target and to every target processed after it.
                            this.queueEffect(ItemRecord.create((short) 1, total / 3, 3000, (byte) 0, (byte) 2, (byte) 1));
                        }

                        // Negative damage on the owner restores it
                        if (this.selfRestore[0] > 0) {
                            AnimationEffect restore = new AnimationEffect(this.owner);
                            restore.addDamage(-this.selfRestore[0]);
                            this.owner.getEffects().applyDamage(restore);
                        }

                        if (this.selfRestore[1] > 0) {
                            AnimationEffect restore = new AnimationEffect(this.owner);
                            restore.setKind((byte) 1);
                            restore.addDamage(-this.selfRestore[1]);
                            this.owner.getEffects().applyDamage(restore);
                        }

                        if ((buff = target.getEffects().getBuff(2317)) != null) {
                            // Only the physical part is boosted by the target's buff. The
                            // heavy-hit and elemental parts are not.
                            total += physicalDamage * buff.value / 100;
                        }

                        byte reduction;
                        if ((reduction = target.getStats().getModeB()) > 100) {
                            reduction = 100;
                        }

                        int finalDamage = total - CombatFormula.percentDelta(total, reduction);
                        if (target.getStats().getModeC() > 0) {
                            // Part of the damage is redirected to the second pool at 150% of the absorbed amount
                            int pool = target.getStats().getMp();
                            byte absorbPercent = target.getStats().getModeC();
                            int absorbed;
                            // Example: 200 damage at 20 percent absorbs 40 and costs 60. A pool of
                            // 100 pays 60 and the hit drops to 160. A pool of 45 pays 45, absorbs
                            // 30, and the hit drops to 170.
                            int cost = (absorbed = finalDamage * absorbPercent / 100) * 150 / 100;
                            if (pool > cost) {
                                AnimationEffect drain = new AnimationEffect(target);
                                drain.addDamage(cost);
                                drain.setKind((byte) 1);
                                target.getEffects().applyDamage(drain);
                            } else {
                                AnimationEffect drain = new AnimationEffect(target);
                                drain.addDamage(pool);
                                drain.setKind((byte) 1);
                                absorbed = pool * 100 / 150;
                                target.getEffects().applyDamage(drain);
                            }

                            finalDamage -= absorbed;
                        }

                        result.addDamage(finalDamage);
                        // endTurn runs only for outcome 0. Misses and outcome 2 skip it.
                        target.getEffects().endTurn();
                    }

                    // After a miss or outcome 2, the chance-based records 2305 to 2309 are dropped
                    // for this target and for every later target in this call. Iterating backwards
                    // keeps the removal from skipping entries.
                    if (result.outcome > 0) {
                        for (int j = this.effects.size() - 1; j >= 0; --j) {
                            ItemRecord record;
                            if ((record = (ItemRecord) this.effects.get(j)).typeId == 2306 || record.typeId == 2307 || record.typeId == 2305
                                    || record.typeId == 2308 || record.typeId == 2309) {
                                this.effects.removeAt(j);
                            }
                        }
                    }

                    // A landed hit deals at least 1, unless a damage-over-time record has been
                    // queued.
                    if (result.getDamage() <= 0 && result.outcome == 0 && !this.flag) {
                        result.addDamage(1);
                    }

                    result.setTargetType(target.getType());
                    result.setSourceType(this.owner.getType());
                    target.getEffects().applyDamage(result);
                    break;
                }
                case 2: {
                    AnimationEffect result = new AnimationEffect(target);
                    // Type 2 damage is the accuracy slot reduced by the target's capped
                    // resistance, plus the elemental sum, minus the target's flat scaleTwo,
                    // floored at 0.
                    int accuracy = this.computeAccuracy();
                    int resistance;
                    if ((resistance = target.getStats().getFlagArrayTwo()[0] - this.penetration[5]) > target.getStats().getFlagArrayTwo()[1]) {
                        resistance = target.getStats().getFlagArrayTwo()[1];
                    } else if (resistance < -75) {
                        resistance = -75;
                    }

                    int baseDamage;
                    if ((baseDamage = CombatFormula.reduceByPercent(accuracy, resistance) + this.computeDamageReduction(target.getStats()) - target.getStats().getScaleTwo()) < 0) {
                        baseDamage = 0;
                    }

                    int total = baseDamage + 0;
                    StatBuff buff;
                    if ((buff = target.getEffects().getBuff(2317)) != null) {
                        // Adds only the percentage gained. Unlike types 1 and 6, the boost applies
                        // to the whole base.
                        total += CombatFormula.boostByPercent(baseDamage, buff.value) - baseDamage;
                    }

                    byte reduction;
                    if ((reduction = target.getStats().getModeB()) > 100) {
                        reduction = 100;
                    }

                    int finalDamage = total - CombatFormula.percentDelta(total, reduction);
                    if (target.getStats().getModeC() > 0) {
                        int pool = target.getStats().getMp();
                        byte absorbPercent = target.getStats().getModeC();
                        int absorbed;
                        int cost = (absorbed = finalDamage * absorbPercent / 100) * 150 / 100;
                        if (pool > cost) {
                            AnimationEffect drain = new AnimationEffect(target);
                            drain.addDamage(cost);
                            drain.setKind((byte) 1);
                            target.getEffects().applyDamage(drain);
                        } else {
                            AnimationEffect drain = new AnimationEffect(target);
                            drain.addDamage(pool);
                            drain.setKind((byte) 1);
                            absorbed = pool * 100 / 150;
                            target.getEffects().applyDamage(drain);
                        }

                        finalDamage -= absorbed;
                    }

                    if (this.piercing[2] > 0) {
                        int hpDamage = 0;
                        // Only targets of types 0, 1 and 3 take the extra share of their maximum
                        // HP.
                        if (target.getType() == 1 || target.getType() == 0 || target.getType() == 3) {
                            hpDamage = target.getMaxHp() * this.piercing[2] / 100;
                        }

                        finalDamage += hpDamage;
                    }

                    result.setKind((byte) 0);
                    result.addDamage(finalDamage);
                    // Type 2 has no miss outcome, so the minimum of 1 depends only on flag.
                    if (result.getDamage() <= 0 && !this.flag) {
                        result.addDamage(1);
                    }

                    target.getEffects().endTurn();
                    result.setTargetType(target.getType());
                    result.setSourceType(this.owner.getType());
                    if (this.skill.sex > 0) {
                        target.getEffects().addStack(this.skill.sex);
                    }

                    target.getEffects().applyDamage(result);
                    break;
                }
                case 3: {
                    // Type 3 deals no damage. It stacks and sets the skill's value, then spawns a
                    // status for the 4354 duration.
                    if (this.skill.sex > 0) {
                        target.getEffects().addStack(this.skill.sex);
                        target.getEffects().setStack(this.skill.sex);
                    }

                    int duration = this.skill.getAttrValue(4354);
                    // When the owner targets itself, the last argument is 0 instead of the skill's
                    // flag. The effect dispatch below follows the same rule.
                    StatusEffect.spawn(target, this.skill.mode, duration, true, 0, this.skill.sex, target == this.owner ? (byte) 0 : this.skill.flag);
                    break;
                }
                default:
                    break;
            }

            for (int j = this.effects.size() - 1; j >= 0; --j) {
                ItemRecord record = (ItemRecord) this.effects.get(j);
                int amount = record.amount;
                byte effectLevel = record.level;
                // Records of quality 3 go to the owner, and all others go to the current target.
                // Because of this, an owner-side record is applied once for each processed target.
                GameScene recipient = record.quality == 3 ? this.owner : target;
                SkillEffectDispatcher.getInstance().dispatchEffect(record.typeId, amount, record.value, effectLevel, recipient, this.owner, target == this.owner ? (byte) 0 : this.skill.flag);
            }

            GameScene unit = target;
            short ownerValue = this.owner.getActorId();
            // Only targets with object id -1 other than the owner react. A type 0 target with slot
            // -1 whose group holds the owner targets the owner and runs action 8.
            if (unit.getObjectId() == -1 && unit != this.owner) {
                if (unit.getType() == 0) {
                    if (unit.getSlot() == -1 && unit.getGroup().contains(this.owner)) {
                        unit.setTargetIndex(ownerValue);
                        unit.handleAction(8);
                    }
                } else {
                    // For other types, the owner (if type 0) and the target point at each other.
                    // The target's group is refreshed when it holds the owner. Otherwise the group
                    // is dropped, except when a type 0 owner hits a type 3 target.
                    if (this.owner.getType() == 0) {
                        this.owner.setTargetIndex(unit.getActorId());
                    }

                    unit.setTargetIndex(ownerValue);
                    if (unit.getGroup().contains(this.owner)) {
                        unit.getBehaviour().refreshGroup();
                    } else if (this.owner.getType() != 0 || unit.getType() != 3) {
                        unit.getBehaviour().dropGroup();
                    }
                }
            }
        }

        this.effects.clear();
        // Later calls resolve only targets added after this point.
        this.processedCount = (byte) this.targets.size();
    }

    /**
     * Returns the summed damage of element slots 0 to 2 after the target's resistances, and queues
     * side records. Slot 1 makes sure a 523 record exists. Slot 3 is not returned but is queued as
     * a 524 over-time record. Each call can therefore add records.
     */
    private int computeDamageReduction(FontTable stats) {
        int[] resist = new int[4];
        // Each resistance is the target's base minus penetration, capped at the target's maximum,
        // then floored at -75. At -75 a raw 100 becomes 100*175/100 = 175.
        resist[0] = stats.getAltFirst()[0] - this.penetration[0];
        if (resist[0] > stats.getAltFirst()[1]) {
            resist[0] = stats.getAltFirst()[1];
        }

        resist[1] = stats.getAltSecond()[0] - this.penetration[1];
        if (resist[1] > stats.getAltSecond()[1]) {
            resist[1] = stats.getAltSecond()[1];
        }

        resist[2] = stats.getFlagArrayOne()[0] - this.penetration[2];
        if (resist[2] > stats.getFlagArrayOne()[1]) {
            resist[2] = stats.getFlagArrayOne()[1];
        }

        resist[3] = stats.getMetricArray()[0] - this.penetration[3];
        if (resist[3] > stats.getMetricArray()[1]) {
            resist[3] = stats.getMetricArray()[1];
        }

        for (int i = 0; i < 4; ++i) {
            if (resist[i] < -75) {
                resist[i] = -75;
            }
        }

        int[] raw = new int[4];
        raw[0] = CombatFormula.boostByPercent(this.damage[0], this.damagePercent[0]);
        if (raw[0] < 0) {
            raw[0] = 0;
        }

        raw[1] = CombatFormula.boostByPercent(this.damage[1], this.damagePercent[1]);
        if (raw[1] < 0) {
            raw[1] = 0;
        }

        raw[2] = CombatFormula.boostByPercent(this.damage[2], this.damagePercent[2]);
        if (raw[2] < 0) {
            raw[2] = 0;
        }

        // Slot 3 is not floored at 0. Only a positive result queues its over-time record.
        raw[3] = CombatFormula.boostByPercent(this.damage[3], this.damagePercent[3]);
        int[] result = new int[raw.length];

        for (int i = 0; i < raw.length; ++i) {
            result[i] = raw[i] * (100 - resist[i]) / 100;
        }

        if (result[1] > 0) {
            ItemRecord existing = null;
            int count = this.effects.size();
            for (int i = 0; i < count; ++i) {
                ItemRecord effect = (ItemRecord) this.effects.get(i);
                if (523 == effect.typeId) {
                    existing = effect;
                    break;
                }
            }

            StatBuff override = this.owner.getEffects().getBuff(29449);
            // An existing 523 record has its value raised to the owner's scaleA when its amount,
            // or the owner's 29449 buff value, is lower. Otherwise a new record is made with the
            // larger of that duration and scaleA.
            if (existing != null) {
                int amount = existing.amount;
                if (override != null) {
                    amount = override.value;
                }

                FontTable ownerStats = this.owner.getStats();
                if (amount < ownerStats.getScaleA()) {
                    existing.value = ownerStats.getScaleA();
                }
            } else {
                int duration = this.skill.getAttrValue(523);
                if (override != null) {
                    duration = override.value;
                }

                FontTable ownerStats = this.owner.getStats();
                ItemRecord effect;
                if (duration < ownerStats.getScaleA()) {
                    effect = ItemRecord.create((short) 523, 0, ownerStats.getScaleA(), this.skill.sex, this.skill.race, (byte) 1);
                } else {
                    effect = ItemRecord.create((short) 523, 0, duration, this.skill.sex, this.skill.race, (byte) 1);
                }

                this.queueEffect(effect);
            }
        }

        if (result[3] > 0) {
            // This part is dealt over time instead of at once
            FontTable ownerStats = this.owner.getStats();
            int duration = this.skill.getAttrValue(524);
            StatBuff override;
            if ((override = this.owner.getEffects().getBuff(29450)) != null) {
                duration = override.value;
            }

            // The duration is raised to the owner's scaleB. If it is still 0, 2000 is used.
            int minDuration = ownerStats.getScaleB();
            if (duration < minDuration) {
                duration = minDuration;
            }

            if (duration == 0) {
                duration = 2000;
            }

            // The over-time amount per second is the total divided by whole seconds: 300 over 3000
            // gives 100. A duration under 1000 that is not zero counts as one second.
            this.queueEffect(ItemRecord.create((short) 524, result[3] / (duration / 1000 == 0 ? 1 : duration / 1000), duration, (byte) 0, (byte) 0, (byte) 1));
            // Set once the over-time record is queued. This turns off the minimum 1 damage in
            // resolveTurn.
            this.flag = true;
        }

        int total = 0 + result[0];
        total += result[1];
        total += result[2];
        return total;
    }

    /**
     * Slot 5 boosted by its percentage. Both hit paths use it as the base for the damage reduced
     * by resistance.
     */
    private int computeAccuracy() {
        return CombatFormula.boostByPercent(this.damage[5], this.damagePercent[5]);
    }

    public final void setOwner(GameScene owner) {
        this.owner = owner;
    }

    public final byte getActionType() {
        return this.actionType;
    }

    public final void setActionType(byte actionType) {
        this.actionType = actionType;
    }

    /**
     * Tells callers how many targets the last resolveTurn finished.
     */
    public final byte getProcessedCount() {
        return this.processedCount;
    }

    /**
     * Drops the owner, skill, targets and queued records and zeroes the bonuses. initFields then
     * gives fresh arrays and counters, so applySkill can be called again.
     */
    public final void reset() {
        this.owner = null;
        this.skill = null;
        this.targets.clear();
        this.effects.clear();
        this.clearBonuses();
        this.initFields();
    }
}
