package unnamed;

/**
 * Casts a skill or a plain attack on the map: the targets are the combatants whose hit boxes meet
 * the caster's box moved one box length in the direction the caster faces (0 right, 1 left), on
 * the side the skill aims at, and BattleUnit resolves the hits on them.
 */
public final class SkillCaster {
    private static BattleUnit resolver = new BattleUnit();

    private SkillCaster() {
    }

    /**
     * Casts the skill at the caster's level. Returns false, casting nothing, while the skill's
     * animation is not loaded yet.
     */
    public static boolean cast(ActorInfo skill, GameScene caster, int level, byte direction) {
        if (!skill.isReady()) {
            return false;
        }
        strike(skill, caster, level, direction);
        return true;
    }

    /** A plain attack: the default skill's hit, with no animation to wait for. */
    public static void attack(GameScene caster, int level, byte direction) {
        strike(SkillManager.createDefaultSkill(), caster, level, direction);
    }

    private static void strike(ActorInfo skill, GameScene caster, int level, byte direction) {
        short[] own = caster.getAnimation().getAttributes(caster.getFacing());
        // Working on a copy keeps the caster's own box unchanged. Index 0 is shifted by the width
        // at index 2.
        short[] reach = new short[]{own[0], own[1], own[2], own[3]};
        // For example, a box at x -8 with width 16 facing left reaches from x -24.
        reach[0] += direction == 1 ? -own[2] : own[2];
        // Skill flag 1 aims at everyone, 3 at the caster, any other value at the other side. Type
        // 6 hits everyone in reach, every other type the first target found.
        int side = skill.flag == 1 || skill.flag == 3 ? skill.flag : 2;
        // MAX_VALUE means no limit on the number of targets.
        int most = skill.type == 6 ? Integer.MAX_VALUE : 1;
        GameScene[] targets = GameWorld.findTargets(caster.getX(), caster.getY(), reach, caster.getType(), side, most);
        // The resolver is one shared static, so it is reset before every strike.
        resolver.reset();
        resolver.applySkill(caster, skill, level);
        // With no targets the turn is still resolved, for the caster alone.
        if (targets != null) {
            for (int i = 0; i < targets.length; ++i) {
                resolver.addTarget(targets[i]);
            }
        }
        resolver.resolveTurn();
    }
}
