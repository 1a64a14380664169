/*
 * Turns an effect id into game-state changes and into display text. dispatchEffect switches on the
 * id and changes the caster self through StatBuff.apply, StatusEffect.spawn, 16-bit state flags or
 * queued AnimationEffect damage; ids with no case change nothing. Several flag-backed states are
 * kept apart by clearing the conflicting flags in a fixed order before a new flag is set. Each
 * clear removes an effect by id, calls setLevel, then drops the flag. describeEffect does not
 * touch that state: it picks a template with x, y and z placeholders, may collapse an x-y range,
 * and fills the placeholders from params through replaceVariable and removeVariable.
 */
package unnamed;

/**
 * Description: 技能效果分发器，负责按状态枚举处理 BUFF，并生成效果描述文本。
 */
public final class SkillEffectDispatcher {

    /**
     * Holds the one shared dispatcher; it stays null until the first getInstance call and is the
     * class's only field.
     */
    private static SkillEffectDispatcher instance;

    /**
     * Description: 获取分发器单例。
     *
     * @return 分发器实例
     */
    public static SkillEffectDispatcher getInstance() {
        // The instance is built on first use only, and every later call returns that same object.
        if (instance == null) {
            instance = new SkillEffectDispatcher();
        }
        return instance;
    }

    /**
     * Description: 根据状态枚举值分派 BUFF 处理。
     *
     * @param skillId 效果 ID
     * @param perc    效果数值
     * @param etc     额外数值
     * @param mode    效果模式
     * @param self    施法者
     * @param target  目标
     * @param level   技能等级
     */
    public final void dispatchEffect(final short skillId,
                                     final int perc,
                                     final int etc,
                                     final byte mode,
                                     final GameScene self,
                                     final GameScene target,
                                     final byte level) {
        // Each case works on the caster self. The target is read only by ids 1, 524, 1025 to 1031
        // and 2310. StatBuff.apply is called in two forms: with target as the second argument, or
        // with self alone.
        switch (skillId) {
            case 1: {
                // States 0x0010 and 0x0008 are never simply dropped. Each one first has its
                // linked buffs (2309 or 2308) and its status icon (template 5 or 4) ended. Only
                // then is its flag removed. Cases 1, 523, 524 and 2305 to 2309 all repeat this step before setting
                // their own state.
                if (self.hasFlag((short) 0x0010)) {
                    self.getEffects().removeEffect((short) 2309);
                    self.getEffects().setLevel((byte) 5);
                    self.removeFlag((short) 0x0010);
                }
                if (self.hasFlag((short) 0x0008)) {
                    self.getEffects().removeEffect((short) 2308);
                    self.getEffects().setLevel((byte) 4);
                    self.removeFlag((short) 0x0008);
                }
                // 0x0020 is set only after both clears and is never removed in this method. The
                // buff and status 6 below use a fixed mode 0 instead of the caller's mode, and the
                // buff passes true in the seventh position.
                self.addFlag((short) 0x0020);
                StatBuff.apply(self, target, (short) 1, perc, etc, 0, true, (byte) 0, 0, level);
                StatusEffect.spawn(self, (short) 6, perc, true, 0, (byte) 0, level);
                break;
            }
            case 1025:
            case 1026:
            case 1027:
            case 1028:
            case 1030:
            case 1031:
                // These ids go through the target form of StatBuff.apply under their own id with
                // the caller's mode; 1029 is left out of this group because it expands into other
                // ids.
                StatBuff.apply(self, target, skillId, perc, etc, 0, false, mode, 0, level);
                break;
            case 1029: // 敌人魔法抗性
                // 1029 fans out into five separate applications, for 1026, 1025, 1027, 1028 and
                // 1031, each with the same perc, etc and mode. Calling it has the same effect as
                // issuing those five ids one after another.
                StatBuff.apply(self, target, (short) 1026, perc, etc, 0, false, mode, 0, level);
                StatBuff.apply(self, target, (short) 1025, perc, etc, 0, false, mode, 0, level);
                StatBuff.apply(self, target, (short) 1027, perc, etc, 0, false, mode, 0, level);
                StatBuff.apply(self, target, (short) 1028, perc, etc, 0, false, mode, 0, level);
                StatBuff.apply(self, target, (short) 1031, perc, etc, 0, false, mode, 0, level);
                break;
            case 266:
            case 269:
            case 514:
            case 516:
            case 517:
            case 520:
            case 521:
            case 522:
            case 775:
            case 777:
            case 778:
            case 779:
            case 780:
            case 781:
            case 782:
            case 783:
            case 792:
            case 1032:
            case 1034:
            case 1039:
            case 2053:
            case 2054:
            case 2317:
            case 4098:
            case 29451:
                // This group uses the form without a target, so the buff goes to self under the
                // unchanged id with the caller's mode. 518, 519, 29440, 29441, 29442, 29447 and
                // 29448 below make exactly the same call.
                StatBuff.apply(self, skillId, perc, etc, 0, false, mode, 0, level);
                break;
            case 518: // 攻击速度
            case 519: // 施法速度
                // Same call as the group above; these two ids are grouped apart only in layout.
                StatBuff.apply(self, skillId, perc, etc, 0, false, mode, 0, level);
                break;
            case 2310:
                // A reset with argument 1 happens when level is 0, or when one side has type 3 and
                // the other type 0. For example, self type 0 and target type 3 at level 4 gives 1,
                // while both sides at type 0 and level 2 give 0.
                if (level == 0 || (target.getType() == 3 && self.getType() == 0)
                        || (target.getType() == 0 && self.getType() == 3)) {
                    // Only self's effects are reset; the target is used just for its type.
                    resetEffectFlags(self, (byte) 1);
                } else {
                    resetEffectFlags(self, (byte) 0);
                }
                break;
            case 523: { // 冰冷
                if (self.hasFlag((short) 0x0010)) {
                    self.getEffects().removeEffect((short) 2309);
                    self.getEffects().setLevel((byte) 5);
                    self.removeFlag((short) 0x0010);
                }
                if (self.hasFlag((short) 0x0008)) {
                    self.getEffects().removeEffect((short) 2308);
                    self.getEffects().setLevel((byte) 4);
                    self.removeFlag((short) 0x0008);
                }
                // With 0x0004 set together with 0x0001 or 0x0002, this case stops here, but the
                // 0x0010 and 0x0008 clears above have already run.
                if ((self.hasFlag((short) 0x0001) || self.hasFlag((short) 0x0002))
                        && self.hasFlag((short) 0x0004)) {
                    break;
                }
                // 29696 equals 0x7400 and is also the eighth argument of the three buffs below.
                // While an effect with that id exists, a repeat call adds no status or buff. Cases
                // 2305 to 2307 remove this same id when they drop 0x0080.
                if (!self.getEffects().hasEffect(29696)) {
                    StatusEffect.spawn(self, (short) 8, perc, true, 0, mode, level);
                    // The fourth argument is fixed at 50 here instead of etc, for all three of
                    // 1036, 1037 and 1039.
                    StatBuff.apply(self, (short) 1036, perc, 50, 0, false, mode, 29696, level);
                    StatBuff.apply(self, (short) 1037, perc, 50, 0, false, mode, 29696, level);
                    StatBuff.apply(self, (short) 1039, perc, 50, 0, false, mode, 29696, level);
                }
                break;
            }
            case 524: { // 中毒
                if (self.hasFlag((short) 0x0010)) {
                    self.getEffects().removeEffect((short) 2309);
                    self.getEffects().setLevel((byte) 5);
                    self.removeFlag((short) 0x0010);
                }
                if (self.hasFlag((short) 0x0008)) {
                    self.getEffects().removeEffect((short) 2308);
                    self.getEffects().setLevel((byte) 4);
                    self.removeFlag((short) 0x0008);
                }
                // Whatever percentDelta returns for perc against the first entry of getAltSecond
                // is subtracted from perc. That reduced value drives both status 7 and the 524
                // buff: a return of 30 on perc 100 leaves 70 for both. getAltSecond must return at
                // least one element.
                int minusPercent = CombatFormula.percentDelta(perc, self.getStats().getAltSecond()[0]);
                StatusEffect.spawn(self, (short) 7, perc - minusPercent, true, 0, mode, level);
                // This buff uses the target form with true in the seventh position, and etc is
                // passed on unchanged.
                StatBuff.apply(self, target, (short) 524, perc - minusPercent, etc, 0, true, mode, 0, level);
                break;
            }
            case 2311: {
                // The damage amount comes from percentDelta of getCountC and etc. It is queued as
                // a type-0 AnimationEffect.
                int damageTotal = CombatFormula.percentDelta(self.getStats().getCountC(), etc);
                AnimationEffect damage = new AnimationEffect(self, (byte) 0, false, damageTotal);
                self.getEffects().applyDamage(damage);
                break;
            }
            case 2312: {
                int damageTotal = self.getStats().getMp();
                // percentDelta runs only on a positive MP value. Zero or negative
                // values go into the type-1 AnimationEffect unchanged.
                if (damageTotal > 0) {
                    damageTotal = CombatFormula.percentDelta(damageTotal, etc);
                }
                AnimationEffect damage = new AnimationEffect(self, (byte) 1, false, damageTotal);
                self.getEffects().applyDamage(damage);
                break;
            }
            case 29440:
                // Same self-only call as the 266 group, with the id kept as is.
                StatBuff.apply(self, skillId, perc, etc, 0, false, mode, 0, level);
                break;
            case 29448:
            case 29441:
            case 29442:
            case 29447:
                StatBuff.apply(self, skillId, perc, etc, 0, false, mode, 0, level);
                break;
            case 2305:
                // 0x0100 blocks every case from 2305 to 2309: when it is set, they return before
                // clearing or setting any flag.
                if (self.hasFlag((short) 0x0100)) {
                    break;
                }
                // This case clears both 0x0008 and 0x0010 before taking its own state, while 2308
                // and 2309 each clear only the other's flag.
                if (self.hasFlag((short) 0x0008)) {
                    self.getEffects().removeEffect((short) 2308);
                    self.getEffects().setLevel((byte) 4);
                    self.removeFlag((short) 0x0008);
                }
                if (self.hasFlag((short) 0x0010)) {
                    self.getEffects().removeEffect((short) 2309);
                    self.getEffects().setLevel((byte) 5);
                    self.removeFlag((short) 0x0010);
                }
                // Flag 0x0080 ends the buffs linked to 0x7400 and status template 8. Only cases
                // 2305, 2306 and 2307 do this.
                if (self.hasFlag((short) 0x0080)) {
                    // 0x7400 is the same number as 29696, the id that case 523 checks and tags its
                    // buffs with, and 8 is the value case 523 passes to StatusEffect.spawn.
                    self.getEffects().removeEffect((short) 0x7400);
                    self.getEffects().setLevel((byte) 8);
                    self.removeFlag((short) 0x0080);
                }
                // Flags 0x0001, 0x0002 and 0x0004 form a ladder. 2305 adds 0x0001 only when
                // neither higher flag is set. 2306 drops 0x0001 and yields only to 0x0004. 2307
                // drops both lower flags. As a result, this method never adds one of the three
                // while another of them is present.
                if (!(self.hasFlag((short) 0x0002) || self.hasFlag((short) 0x0004))) {
                    self.addFlag((short) 0x0001);
                    StatusEffect.spawn(self, (short) 1, perc, true, 0, mode, level);
                    // All four buffs 0x1201 to 0x1204 carry 0x0901 as the eighth argument. 2306
                    // and 2307 remove 0x0901 and call setLevel(1) when they drop 0x0001, and 1 is
                    // also the value spawned here.
                    StatBuff.apply(self, (short) 0x1201, perc, 0, 0, false, mode, 0x0901, level);
                    StatBuff.apply(self, (short) 0x1202, perc, 0, 0, false, mode, 0x0901, level);
                    StatBuff.apply(self, (short) 0x1203, perc, 0, 0, false, mode, 0x0901, level);
                    StatBuff.apply(self, (short) 0x1204, perc, 0, 0, false, mode, 0x0901, level);
                }
                break;
            case 2306:
                if (self.hasFlag((short) 0x0100)) {
                    break;
                }
                if (self.hasFlag((short) 0x0008)) {
                    self.getEffects().removeEffect((short) 2308);
                    self.getEffects().setLevel((byte) 4);
                    self.removeFlag((short) 0x0008);
                }
                if (self.hasFlag((short) 0x0010)) {
                    self.getEffects().removeEffect((short) 2309);
                    self.getEffects().setLevel((byte) 5);
                    self.removeFlag((short) 0x0010);
                }
                if (self.hasFlag((short) 0x0080)) {
                    self.getEffects().removeEffect((short) 0x7400);
                    self.getEffects().setLevel((byte) 8);
                    self.removeFlag((short) 0x0080);
                }
                // 0x0001 is dropped before 0x0002 can be set, and its 0x0901-tagged buffs from
                // 2305 go with it. This happens even when 0x0004 later blocks this case from
                // setting anything.
                if (self.hasFlag((short) 0x0001)) {
                    self.getEffects().removeEffect((short) 0x0901);
                    self.getEffects().setLevel((byte) 1);
                    self.removeFlag((short) 0x0001);
                }
                if (!self.hasFlag((short) 0x0004)) {
                    self.addFlag((short) 0x0002);
                    StatusEffect.spawn(self, (short) 2, perc, true, 0, mode, level);
                    // These are the same four buffs as in 2305 plus 0x1205, all tagged 0x0902.
                    // 2307 removes 0x0902 and calls setLevel(2) when it drops 0x0002.
                    StatBuff.apply(self, (short) 0x1205, perc, 0, 0, false, mode, 0x0902, level);
                    StatBuff.apply(self, (short) 0x1201, perc, 0, 0, false, mode, 0x0902, level);
                    StatBuff.apply(self, (short) 0x1202, perc, 0, 0, false, mode, 0x0902, level);
                    StatBuff.apply(self, (short) 0x1203, perc, 0, 0, false, mode, 0x0902, level);
                    StatBuff.apply(self, (short) 0x1204, perc, 0, 0, false, mode, 0x0902, level);
                }
                break;
            case 2307: {
                if (self.hasFlag((short) 0x0100)) {
                    break;
                }
                if (self.hasFlag((short) 0x0008)) {
                    self.getEffects().removeEffect((short) 2308);
                    self.getEffects().setLevel((byte) 4);
                    self.removeFlag((short) 0x0008);
                }
                if (self.hasFlag((short) 0x0010)) {
                    self.getEffects().removeEffect((short) 2309);
                    self.getEffects().setLevel((byte) 5);
                    self.removeFlag((short) 0x0010);
                }
                if (self.hasFlag((short) 0x0080)) {
                    self.getEffects().removeEffect((short) 0x7400);
                    self.getEffects().setLevel((byte) 8);
                    self.removeFlag((short) 0x0080);
                }
                if (self.hasFlag((short) 0x0001)) {
                    self.getEffects().removeEffect((short) 0x0901);
                    self.getEffects().setLevel((byte) 1);
                    self.removeFlag((short) 0x0001);
                }
                // Both lower flags are dropped before the roll, so a failed roll still leaves
                // neither 0x0001 nor 0x0002 set.
                if (self.hasFlag((short) 0x0002)) {
                    self.getEffects().removeEffect((short) 0x0902);
                    self.getEffects().setLevel((byte) 2);
                    self.removeFlag((short) 0x0002);
                }
                FontTable stats = self.getStats();
                // The flag is taken only when roll >= triggerRate, so a larger getFlagB value
                // rejects more rolls. With triggerRate 30, a roll of 29 fails and a roll of 30
                // succeeds.
                byte triggerRate = stats.getFlagB();
                int roll = FontMetrics.randomInt(100);
                if (roll >= triggerRate) {
                    self.addFlag((short) 0x0004);
                    StatusEffect.spawn(self, (short) 3, perc, true, 0, mode, level);
                    // 0x0307 uses a fixed mode 0 and a fourth argument of 50, unlike the four
                    // 0x1201 to 0x1204 buffs that follow. All five carry 0x0903 as the eighth
                    // argument.
                    StatBuff.apply(self, (short) 0x0307, perc, 50, 0, false, (byte) 0, 0x0903, level);
                    StatBuff.apply(self, (short) 0x1201, perc, 0, 0, false, mode, 0x0903, level);
                    StatBuff.apply(self, (short) 0x1202, perc, 0, 0, false, mode, 0x0903, level);
                    StatBuff.apply(self, (short) 0x1203, perc, 0, 0, false, mode, 0x0903, level);
                    StatBuff.apply(self, (short) 0x1204, perc, 0, 0, false, mode, 0x0903, level);
                }
                break;
            }
            case 2308: {
                if (self.hasFlag((short) 0x0100)) {
                    break;
                }
                // 2308 and 2309 each clear the other's flag first. Either one then backs off
                // entirely if any of 0x0001, 0x0002 or 0x0004 is set, so neither can overlay that
                // ladder.
                if (self.hasFlag((short) 0x0010)) {
                    self.getEffects().removeEffect((short) 2309);
                    self.getEffects().setLevel((byte) 5);
                    self.removeFlag((short) 0x0010);
                }
                if (self.hasFlag((short) 0x0001) || self.hasFlag((short) 0x0002)
                        || self.hasFlag((short) 0x0004)) {
                    break;
                }
                FontTable stats = self.getStats();
                // Same roll rule as 2307, with getFlagA as the threshold. The buffs are tagged
                // 2308, the id removed when 0x0008 is later cleared.
                byte triggerRate = stats.getFlagA();
                int roll = FontMetrics.randomInt(100);
                if (roll >= triggerRate) {
                    self.addFlag((short) 0x0008);
                    StatusEffect.spawn(self, (short) 4, perc, true, 0, mode, level);
                    StatBuff.apply(self, (short) 0x1201, perc, 0, 0, false, mode, 2308, level);
                    StatBuff.apply(self, (short) 0x1202, perc, 0, 0, false, mode, 2308, level);
                    StatBuff.apply(self, (short) 0x1203, perc, 0, 0, false, mode, 2308, level);
                    StatBuff.apply(self, (short) 0x1204, perc, 0, 0, false, mode, 2308, level);
                }
                break;
            }
            case 2309: {
                if (self.hasFlag((short) 0x0100)) {
                    break;
                }
                if (self.hasFlag((short) 0x0008)) {
                    self.getEffects().removeEffect((short) 2308);
                    self.getEffects().setLevel((byte) 4);
                    self.removeFlag((short) 0x0008);
                }
                if (self.hasFlag((short) 0x0001) || self.hasFlag((short) 0x0002)
                        || self.hasFlag((short) 0x0004)) {
                    break;
                }
                FontTable stats = self.getStats();
                // The threshold comes from getFlagD. On success, the only buff applied is 0x1204,
                // with mode fixed at 0 and eighth argument 0, and status 5 follows.
                byte triggerRate = stats.getFlagD();
                int roll = FontMetrics.randomInt(100);
                if (roll >= triggerRate) {
                    self.addFlag((short) 0x0010);
                    StatBuff.apply(self, (short) 0x1204, perc, 0, 0, false, (byte) 0, 0, level);
                    StatusEffect.spawn(self, (short) 5, perc, true, 0, mode, level);
                }
                break;
            }
            case 2316:
                // etc is scaled by the caster's base max HP. The seventh argument becomes true
                // only when perc is above 1000; for example, 1001 gives true and 1000 gives false.
                StatBuff.apply(self, skillId, perc, CombatFormula.scaleValue(etc, self.getStats().getBaseMaxHp()), 0, perc > 1000, mode, 0, level);
                break;
            case 2326:
                // 2326 is passed both as the buff id and as the eighth argument. etc is not used
                // and 0 goes in its place.
                StatBuff.apply(self, (short) 2326, perc, 0, 0, false, mode, 2326, level);
                break;
            case 4871: // x%生命上限
                // The percentage maximum-value buffs pass a stat from the caster in the fifth
                // position: getFlagE here, getMaxMp for 4873, and getScaleA or getScaleB for
                // 29449 and 29450.
                StatBuff.apply(self, skillId, perc, etc, self.getStats().getFlagE(), false, mode, 0, level);
                break;
            case 4873: // x%法力上限
                StatBuff.apply(self, skillId, perc, etc, self.getStats().getMaxMp(), false, mode, 0, level);
                break;
            case 29449:
                StatBuff.apply(self, skillId, perc, etc, self.getStats().getScaleA(), false, mode, 0, level);
                break;
            case 29450:
                StatBuff.apply(self, skillId, perc, etc, self.getStats().getScaleB(), false, mode, 0, level);
                break;
            case 773: {
                // 773 expands into five buffs, 0x0301 to 0x0304 and 0x0309, each with the caller's
                // perc, etc and mode.
                StatBuff.apply(self, (short) 0x0301, perc, etc, 0, false, mode, 0, level);
                StatBuff.apply(self, (short) 0x0302, perc, etc, 0, false, mode, 0, level);
                StatBuff.apply(self, (short) 0x0303, perc, etc, 0, false, mode, 0, level);
                StatBuff.apply(self, (short) 0x0304, perc, etc, 0, false, mode, 0, level);
                StatBuff.apply(self, (short) 0x0309, perc, etc, 0, false, mode, 0, level);
                break;
            }
            case 4097:
                // 4097 is applied under id 0x1001 rather than under its own id.
                StatBuff.apply(self, (short) 0x1001, perc, etc, 0, false, mode, 0, level);
                break;
            default:
                break;
        }
    }

    /**
     * Description: 清除目标的增益与减益状态标记。
     *
     * @param target  目标
     * @param isClear 清除参数
     */
    private static void resetEffectFlags(final GameScene target, final byte isClear) {
        // Buffs are cleared before debuffs, both with the same isClear value. Case 2310 passes 1
        // or 0.
        target.getEffects().clearBuffs(isClear);
        target.getEffects().clearDebuffs(isClear);
    }

    /**
     * Description: 生成效果描述文本。
     *
     * @param effectId 状态 ID
     * @param params   效果参数数组
     * @return 描述文本
     */
    public static String describeEffect(final short effectId, final int[] params) {
        // A StringBuffer is used because replaceVariable and removeVariable edit it in place after
        // the template is chosen.
        StringBuffer builder = new StringBuffer();
        // Missing entries default to 0, so a one-element params array leaves etc2 and etc3 at 0,
        // and an empty array fills every placeholder with 0. A null params fails here with
        // NullPointerException.
        int effectLength = params.length;
        int etc1 = 0;
        int etc2 = 0;
        int etc3 = 0;
        if (effectLength > 0) {
            etc1 = params[0];
        }
        if (effectLength > 1) {
            etc2 = params[1];
        }
        if (effectLength > 2) {
            etc3 = params[2];
        }
        // Each case picks one template whose x, y and z are later replaced by etc1, etc2 and etc3.
        // Ids with no case leave the buffer empty, so the method returns an empty string.
        switch (effectId) { // 技能效果
            case 257:
                builder.append("+x-y物理伤害");
                break;
            case 258:
                builder.append("+x最小物理伤害");
                break;
            case 259:
                builder.append("+x最大物理伤害");
                break;
            case 260:
                builder.append("+x%物理伤害");
                break;
            case 261:
                builder.append("+x-y精神伤害");
                break;
            case 262:
                builder.append("+x-y火焰伤害");
                break;
            case 263:
                builder.append("+x-y冰冷伤害，持续时间z");
                // Integer division truncates: an etc3 of 5500 shows z as 5, and any value under
                // 1000 shows 0. Case 265 below does the same.
                etc3 /= 1000;
                break;
            case 264:
                builder.append("+x-y闪电伤害");
                break;
            case 265:
                builder.append("+x-y毒伤害，持续时间z");
                etc3 /= 1000;
                break;
            case 266:
                builder.append("+x%精神伤害");
                break;
            case 267:
                builder.append("+x%火系技能伤害");
                break;
            case 268:
                builder.append("+x%冰系技能伤害");
                break;
            case 269:
                builder.append("+x%闪电伤害");
                break;
            case 270:
                builder.append("+x%毒系技能伤害");
                break;
            case 271:
                builder.append("+x%对不死生物伤害");
                break;
            case 272:
                builder.append("+x%对恶魔伤害");
                break;
            case 274:
                builder.append("对BOSS伤害增加x%");
                break;
            case 275:
                builder.append("+x-y魔法伤害");
                break;
            case 513:
                builder.append("+x命中");
                break;
            case 514:
                builder.append("+x%命中");
                break;
            case 515:
                builder.append("+x防御");
                break;
            case 516:
                builder.append("x%增强防御");
                break;
            case 517:
                builder.append("+x格挡");
                break;
            case 518:
                builder.append("+x攻击速度");
                break;
            case 519:
                builder.append("+x施法速度");
                break;
            case 520:
                builder.append("x%致命攻击");
                break;
            case 521:
                builder.append("x%压碎打击");
                break;
            case 522:
                builder.append("x%撕裂伤口");
                break;
            case 523:
                builder.append("冰冷持续时间");
                break;
            case 524:
                builder.append("中毒持续时间");
                break;
            case 769:
                builder.append("+x火焰抗性");
                break;
            case 770:
                builder.append("+x冰冷抗性");
                break;
            case 771:
                builder.append("+x闪电抗性");
                break;
            case 772:
                builder.append("+x毒抗性");
                break;
            case 773:
                builder.append("+x魔法抗性");
                break;
            case 774:
                builder.append("物理伤害减少x");
                break;
            case 775:
                builder.append("+x物理抗性");
                break;
            case 776:
                builder.append("魔法伤害减少x");
                break;
            case 777:
                builder.append("+x精神抗性");
                break;
            case 778:
                builder.append("吸收伤害x%");
                break;
            case 779:
                builder.append("x%伤害转为法力代替");
                break;
            case 780:
                builder.append("眩晕抵抗+x");
                break;
            case 781:
                builder.append("冰冻抵抗+x");
                break;
            case 782:
                builder.append("睡眠抵抗+x");
                break;
            case 783:
                builder.append("沉默抵抗+x");
                break;
            case 784:
                builder.append("中毒时间减少x%");
                break;
            case 785:
                builder.append("+x所有抗性上限");
                break;
            case 786:
                builder.append("+x火抗上限");
                break;
            case 787:
                builder.append("+x冰抗上限");
                break;
            case 788:
                builder.append("+x电抗上限");
                break;
            case 789:
                builder.append("+x毒抗上限");
                break;
            case 790:
                builder.append("+x物抗上限");
                break;
            case 791:
                builder.append("+x精抗上限");
                break;
            case 792:
                builder.append("禁锢抵抗+x");
                break;
            case 793:
                builder.append("压碎减少x%");
                break;
            case 794:
                builder.append("致命减少x%");
                break;
            case 795:
                builder.append("BOSS伤害减免x%");
                break;
            case 796:
                builder.append("致命伤害减少x%");
                break;
            case 797:
                builder.append("+x吸血抵抗");
                break;
            case 1025:
                builder.append("-x敌人火焰抗性");
                break;
            case 1026:
                builder.append("-x敌人冰冷抗性");
                break;
            case 1027:
                builder.append("-x敌人闪电抗性");
                break;
            case 1028:
                builder.append("-x敌人毒抗性");
                break;
            case 1029:
                builder.append("-x敌人魔法抗性");
                break;
            case 1030:
                builder.append("-x敌人物理抗性");
                break;
            case 1031:
                builder.append("-x敌人精神抗性");
                break;
            case 1032:
                builder.append("-x%敌人防御");
                break;
            case 1033:
                builder.append("-x敌人防御");
                break;
            case 1034:
                builder.append("-x%敌人命中");
                break;
            case 1035:
                builder.append("-x敌人命中");
                break;
            case 1036:
                builder.append("-x敌人攻击速度");
                break;
            case 1037:
                builder.append("-x敌人施法速度");
                break;
            case 1038:
                builder.append("无视目标防御");
                break;
            case 1281:
                builder.append("x%生命吸取");
                break;
            case 1282:
                builder.append("x%法力吸取");
                break;
            case 1283:
                builder.append("x%更佳机会获得魔法装备");
                break;
            case 1284:
                builder.append("x%额外经验加成");
                break;
            case 1285:
                builder.append("x%额外金钱获得");
                break;
            case 1286:
                builder.append("生命恢复速度+x");
                break;
            case 1287:
                builder.append("法力恢复速度+x");
                break;
            case 1288:
                builder.append("受到的治疗效果增加x%");
                break;
            case 1537:
                builder.append("+x力量");
                break;
            case 1538:
                builder.append("+x敏捷");
                break;
            case 1539:
                builder.append("+x精力");
                break;
            case 1540:
                builder.append("+x体力");
                break;
            case 1541:
                builder.append("所有属性+x");
                break;
            case 1793:
                builder.append("+x级所有技能");
                break;
            case 1794:
                builder.append("+x级圣骑士技能");
                break;
            case 1795:
                builder.append("+x级法师技能");
                break;
            case 1796:
                builder.append("+x级狂战士技能");
                break;
            case 1797:
                builder.append("+x级巫师技能");
                break;
            case 1800:
                builder.append("+x级猎人技能");
                break;
            case 1801:
                builder.append("技能冷却+x%");
                break;
            case 2051:
                // Here z comes before x, so params {4, 0, 2} fills the parentheses as (2/4).
                builder.append("镶嵌孔数(z/x)");
                break;
            case 2050:
                builder.append("无法破坏");
                break;
            case 2049:
                builder.append("无形的(无法修复)");
                break;
            case 4870:
                builder.append("+x生命");
                break;
            case 4871:
                builder.append("+x%生命上限");
                break;
            case 4872:
                builder.append("+x法力");
                break;
            case 4873:
                builder.append("+x%法力上限");
                break;
            case 1798: { // +x级系别技能
                // append returns the same StringBuffer, so levelBuilder and builder are one object
                // and the category name lands right after the level prefix.
                StringBuffer levelBuilder = builder.append("+x级");
                String categoryName;
                // This reads params[1] directly instead of etc2, so id 1798 needs at least two
                // elements in params. A shorter array throws ArrayIndexOutOfBoundsException.
                switch (params[1]) {
                    case 1:
                        categoryName = "圣骑士格斗系技能";
                        break;
                    case 2:
                        categoryName = "圣骑士强化系技能";
                        break;
                    case 3:
                        categoryName = "法师元素系技能";
                        break;
                    case 4:
                        categoryName = "法师强化系技能";
                        break;
                    case 5:
                        categoryName = "狂战士战斗系技能";
                        break;
                    case 6:
                        categoryName = "狂战士强化系技能";
                        break;
                    case 7:
                        categoryName = "巫师法术系技能";
                        break;
                    case 8:
                        categoryName = "巫师强化系技能";
                        break;
                    case 9:
                        categoryName = "猎人射击系技能";
                        break;
                    case 10:
                        categoryName = "猎人强化系技能";
                        break;
                    case 20:
                        categoryName = "佣兵专精";
                        break;
                    default:
                        categoryName = null;
                        break;
                }
                levelBuilder.append(categoryName);
                break;
            }
            case 1799:
                // etc2 is narrowed to short before the lookup. The text shows the entry in names
                // at the index indexOf returns, wrapped in 【】 brackets.
                int listIndex = ResourceTable.getInstance().indexOf((short) etc2);
                builder.append("+x级【").append(ResourceTable.getInstance().names[listIndex]).append("】");
                break;
            default:
                break;
        }
        // The range step runs only when params has at least two elements. When etc1 is not below
        // etc2 and the template contains -y, the dash and the y are removed. For example, 257 with
        // {10, 10} prints +10 before its label, while {5, 12} keeps the range and prints +5-12.
        if (params.length > 1) {
            int rangeIndex = builder.toString().indexOf("-y");
            if (etc1 >= etc2 && rangeIndex >= 0) {
                // Deleting the dash at rangeIndex moves the y into that position, and
                // removeVariable then drops the first y still in the buffer.
                builder.deleteCharAt(rangeIndex); // 最小值不小于最大值时只显示单个数值
                removeVariable(builder, 'y');
            }
        }
        // Placeholders are filled in the order x, y, z, each only at its first occurrence. The
        // inserted numbers are digits with an optional minus sign, and the -y check has already
        // run, so these insertions cannot trigger it again.
        replaceVariable(builder, 'x', etc1);
        replaceVariable(builder, 'y', etc2);
        replaceVariable(builder, 'z', etc3);
        return builder.toString();
    }

    /**
     * Description: 替换描述中第一个特定字符为指定数值。
     *
     * @param sb  字符串
     * @param c   目标字符
     * @param val 替换值
     */
    private static void replaceVariable(final StringBuffer sb, final char c, final int val) {
        // The length is read once. The loop returns right after its one edit, so the changed
        // buffer is never indexed again, and any later occurrence of c stays in place.
        int sbLength = sb.length();
        for (int i = 0; i < sbLength; i++) {
            if (sb.charAt(i) == c) {
                sb.deleteCharAt(i);
                // insert(int, int) writes val in decimal, so a template +x with val 25 becomes
                // +25, and val -3 becomes +-3.
                sb.insert(i, val);
                return;
            }
        }
    }

    /**
     * Description: 在描述中移除第一个特定字符。
     *
     * @param sb 字符串
     * @param c  目标字符
     */
    private static void removeVariable(final StringBuffer sb, final char c) {
        // Only the first match is removed; if c does not occur, the buffer is left unchanged.
        int sbLength = sb.length();
        for (int i = 0; i < sbLength; i++) {
            if (sb.charAt(i) == c) {
                sb.deleteCharAt(i);
                return;
            }
        }
    }
}
