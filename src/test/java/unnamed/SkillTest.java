package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The role's points and skills over the real connection, world and screens, against the stand-in
 * server: the points screen spends free points on an attribute and shows the refreshed profile;
 * the skill screen learns a skill for a skill point and binds it to key 1, which casts it; the
 * mercenary leader's job change sets the specialisation and the job shown for money; a quick command saved in the
 * settings comes back with the next world entry.
 */
public class SkillTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void pointsSpentRaiseTheAttributeOnceTheProfileComes() throws InterruptedException {
        LoginTest.enterGameServer("skill1");
        LoginTest.createRole("SkillPt", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // The profile object is replaced when a new one arrives, so the wait compares references.
        Unit before = player.getProfile();
        assertEquals(10, before.critRate);
        // the left soft key's role pages, the points: fire to edit strength, right twice, the left
        // soft key to submit, fire to confirm; the stand-in's answer and profile
        MenuTest.open(world, new int[] {21, 2, 1});
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 2, 5, 2);
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> player.getProfile() != before);
        // Each right press adds one point to strength, so two presses give +2.
        assertEquals(before.strength + 2, player.getProfile().strength);
        assertEquals(8, player.getProfile().critRate);
        MenuTest.close(world, new int[] {21, 2, 1});
    }

    @Test
    public void learntSkillBoundToKeyOneIsCastThere() throws InterruptedException {
        LoginTest.enterGameServer("skill2");
        LoginTest.createRole("SkillKey", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // the left soft key's role pages, the skills: fire into the tabs, the grid and the first
        // skill's info and menu; digit 1 learns it for a skill point
        MenuTest.open(world, new int[] {21, 2, 4});
        ShopTest.press(world, 5, 8, 3);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[1], '1', 1);
        // Quality 1 marks the skill as learnt.
        ShopTest.play(world, () -> SkillManager.getInstance().getSkill(0, 0).quality == 1);
        assertEquals(9, player.getProfile().dodgeRate);
        // digit 2 binds it, digit 1 to key 1
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[2], '2', 1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[1], '1', 1);
        ShopTest.play(world, () -> SkillManager.getInstance().getSlot(0) != null);
        // The bound skill is the first one, id 1.
        assertEquals(1, SkillManager.getInstance().getSlot(0).owner.id);
        MenuTest.close(world, new int[] {21, 2, 4});
        // key 1 in the world casts it, once its effect has come: its mana is spent, its cooldown set
        Cooldown bound = SkillManager.getInstance().getSlot(0);
        // This waits until the skill's effect has loaded, or the key would not cast it.
        ShopTest.play(world, () -> bound.owner.isReady());
        // (read on the cast's frame: the 5 s regeneration may add to the mana a few frames later)
        int mana = player.getCurrentMp();
        // The key is queued directly rather than through press, whose 10-frame wait would miss the
        // frame of the cast.
        TimedEventQueue.enqueue(MenuTest.DIGIT_ACTIONS[1], '1');
        TimedEventQueue.getLast().linked = true;
        ShopTest.play(world, () -> player.getCurrentMp() < mana);
        // Exactly the skill's mana cost is taken.
        assertEquals(mana - bound.owner.mpCost, player.getCurrentMp());
        assertEquals(bound.owner.cooldown, bound.duration);
        ShopTest.play(world, () -> TimedEventQueue.getCurrent().ready);
        // with no target picked the cast is over at once: the player can walk again
        ShopTest.play(world, () -> player.getMode() == -1);
        assertEquals(1, world.getState());
    }

    @Test
    public void jobChangeAtTheLeaderSetsTheSpecialisationForMoney() throws InterruptedException {
        LoginTest.enterGameServer("skill3");
        LoginTest.createRole("SkillJob", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        MercenaryTest.openLeaderMenu(world, player);
        // Money is read before the job change is picked, so the drop is the change's price alone.
        int money = player.getMoney();
        // its eighth entry, the job change: fire for the first job offered, fire to confirm
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[8], '8', 1);
        // The names stay null until the list of offered jobs arrives.
        ShopTest.play(world, () -> MessageRouter.getResourceHandler().tagNames != null);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> player.getProfile().specialization == 2);
        // The money shown falls by the price the list carried.
        ShopTest.play(world, () -> player.getMoney() == money - MessageRouter.getResourceHandler().tagTotal);
        assertEquals(1, world.getState());
        assertTrue(player.isActive());
        // the job is the one the profile shows (its class and job) and its text is among the
        // map's system messages
        assertEquals(2, player.getProfile().profession);
        assertEquals(2, player.getProfile().job);
        // A fresh buffer holds only the text drawn from here on.
        MenuTest.FlatGraphics screen = new MenuTest.FlatGraphics();
        LoginTest.await(world, () -> {
            world.render(screen);
            return screen.drawn.indexOf("转职成功。") >= 0;
        });
        // the job change again: its header names the new job
        ShopTest.press(world, 5, 8, 1);
        // This is cleared so the wait sees the new list rather than the old one.
        MessageRouter.getResourceHandler().tagNames = null;
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[8], '8', 1);
        ShopTest.play(world, () -> MessageRouter.getResourceHandler().tagNames != null);
        // The recorded text is emptied so that earlier frames cannot satisfy the match.
        screen.drawn.setLength(0);
        ShopTest.play(world, () -> {
            world.render(screen);
            return screen.drawn.indexOf("你的职业是" + Unit.professionName((byte) 2)) >= 0;
        });
        MenuTest.close(world, new int[] {5, 8});
    }

    @Test
    public void quickCommandSavedComesBackOnTheNextEntry() throws InterruptedException {
        LoginTest.enterGameServer("skill4");
        LoginTest.createRole("SkillCmd", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        AttributeTable commands = MessageRouter.getGuildHandler().attributes;
        assertEquals(9, commands.extraCount);
        // the second command's new text, as its form would give it to the screen's copy
        commands.texts[1] = "跟我来";
        // the right soft key's settings, right past their last page to the quick commands: fire
        // into the grid, right to the second, fire to edit it, the left soft key saves it
        MenuTest.open(world, new int[] {22, 6});
        // Three right presses pass the settings' last page and reach the quick commands.
        ShopTest.press(world, 2, 5, 3);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 2, 5, 1);
        ShopTest.press(world, 5, 8, 1);
        // The code is set to -1 so the wait below sees only the save's own answer.
        MessageRouter.getChannelHandler().resultCode = -1;
        ShopTest.press(world, 21, 21, 1);
        ShopTest.play(world, () -> MessageRouter.getChannelHandler().resultCode == 0);
        MenuTest.close(world, new int[] {22, 6});
        // entering again, the stand-in's commands carry it
        LoginTest.enterWorld(roleId);
        assertEquals("跟我来", MessageRouter.getGuildHandler().attributes.texts[1]);
    }
}
