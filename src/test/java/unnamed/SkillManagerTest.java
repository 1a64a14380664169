package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.evrabex.GameLoop;

public class SkillManagerTest {

    @Test
    public void hotkeyCooldownCountsDownToZero() {
        SkillManager skills = SkillManager.getInstance();
        // The slots are shared across tests, so they are emptied first.
        skills.clearSlots();
        ActorInfo fireball = new ActorInfo();
        fireball.id = 3005;
        fireball.cooldown = 2500;
        skills.setSlot(2, new Cooldown(fireball));
        Cooldown slot = skills.findSlotBySkill((short) 3005);
        slot.duration = fireball.cooldown;
        slot.reset();
        // Each tick takes 1000: 2500 goes to 1500, then 500, and the third tick stops at 0 instead
        // of -500.
        GameLoop.elapsed = 1000;
        skills.tick();
        assertEquals(1500, slot.remaining);
        skills.tick();
        skills.tick();
        assertEquals(0, slot.remaining);
        // the world's load waits for the skills of the slots: the bare skill is not left behind
        skills.clearSlots();
    }
}
