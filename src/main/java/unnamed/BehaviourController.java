package unnamed;

/**
 * The auto-fight skill chooser of a combatant: it keeps a cooldown for each skill it was given
 * (index 0 is left for the plain attack) and each frame selects the first skill that has cooled
 * down, is loaded and is affordable with the owner's mana; -1 when none is, so the owner attacks.
 */
public final class BehaviourController {
    private GameScene owner;
    private Cooldown[] slots = new Cooldown[0];
    public byte selected = -1;

    public BehaviourController(GameScene owner) {
        this.owner = owner;
    }

    /**
     * Slot i takes skills[i] and kind records that index. A null entry leaves an empty slot that
     * update skips. The selection is cleared because its index referred to the old array.
     */
    public final void setSkills(ActorInfo[] skills) {
        this.slots = new Cooldown[skills.length];
        for (int i = 0; i < skills.length; ++i) {
            if (skills[i] != null) {
                this.slots[i] = new Cooldown(skills[i]);
                this.slots[i].kind = (byte) i;
            }
        }
        this.selected = -1;
    }

    public final void update() {
        // Cleared first, so a frame with no usable skill leaves -1 and the owner attacks.
        this.selected = -1;
        int mp = this.owner.getCurrentMp();
        for (int i = 0; i < this.slots.length; ++i) {
            Cooldown slot = this.slots[i];
            if (slot == null) {
                continue;
            }
            // Every slot ticks each frame, even after a skill is chosen, so all cooldowns keep
            // running.
            slot.tick();
            // The first slot that qualifies wins. Mana is read once, before the loop.
            if (this.selected < 0 && slot.remaining == 0 && mp >= slot.owner.mpCost && slot.owner.isReady()) {
                this.selected = (byte) i;
            }
        }
    }

    /**
     * Takes a skill just learned or raised: it replaces the slot of the skill with the same id,
     * or gets a new slot after the others.
     */
    public final void learnSkill(ActorInfo skill) {
        int i = 0;
        while (i < this.slots.length && (this.slots[i] == null || this.slots[i].owner.id != skill.id)) {
            ++i;
        }
        // No slot has this id, so the array grows by one and the skill takes the new last index as
        // its kind.
        if (i == this.slots.length) {
            Cooldown[] grown = new Cooldown[i + 1];
            System.arraycopy(this.slots, 0, grown, 0, i);
            this.slots = grown;
        }
        this.slots[i] = new Cooldown(skill);
        this.slots[i].kind = (byte) i;
    }

    /** The cooldown slot of the selected skill, or null while none is selected. */
    public final Cooldown getSkillSlot() {
        return this.selected < 0 ? null : this.slots[this.selected];
    }

    /** The attacker is already engaged: the skill choice starts over against it. */
    public final void refreshGroup() {
        this.selected = -1;
        this.update();
    }

    /** A new attacker: the old engagement is dropped and the current target becomes the group. */
    public final void dropGroup() {
        this.owner.getGroup().removeAllElements();
        // The owner's object id names the target. When the world has no sprite for it, the group
        // stays empty.
        GameScene target = GameWorld.getInstance().getSprite(this.owner.getObjectId());
        if (target != null) {
            this.owner.getGroup().addElement(target);
        }
        this.selected = -1;
    }
}
