/*
 * A timed waiting screen whose two modes are chosen by type. Type 0 shows a revive countdown, and
 * once the static wasDefeated is set it pops itself, restores the player and clears the countdown.
 * Type 1 is a Death Tower pause between floors: a countdown, three instruction lines, and key
 * states that ask the resource handler for the next floor or to leave and then wait (106) for the
 * answer. The constructor starts the shared BattleState countdown, update deactivates it once
 * timer reaches limit, and render shows the remaining whole seconds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DeathTowerScreen extends Screen {
    /**
     * Static, so it is shared across instances. Type 0's update consumes and clears it, and while
     * it is set, onKey does not push the ChannelScreen.
     */
    public static boolean wasDefeated;
    /**
     * The instruction text built for type 1; render skips it while it is null, as it is for type
     * 0.
     */
    private MarkupText textPanel;

    /**
     * count is set 999 above limit so the shown seconds round up. With seconds 10, count is 10999
     * and limit is 10000. While timer stays below 1000, the display reads (10999 - timer) / 1000 =
     * 10; at timer 10000 it reads 0, and update then zeroes all three.
     */
    public DeathTowerScreen(int seconds, byte type) {
        this.type = type;
        BattleState battleState = BattleState.getInstance();
        boolean enabled = true;
        BattleState alias = battleState;
        battleState.active = enabled;
        BattleState.getInstance().timer = seconds;
        BattleState.getInstance().count = seconds * 1000 + 999;
        BattleState.getInstance().limit = seconds * 1000;
    }

    public final void onEnter() {
        // Type 0 clears effects of type 1 and sets the player's frame to the tombstone's first
        // action length times 3, the bound that ReviveScreen's state 1 waits for, so that wait is
        // already met.
        if (this.type == 0) {
            EffectManager.getInstance().removeEffectByType((byte) 1);
            UiAssets.loadTombstone();
            GameWorld.getInstance().getPlayer().frame = (byte) (UiAssets.tombstoneSprite.actions[0].length * 3);
            this.state = 0;
        } else if (this.type == 1) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append("左键或中间键继续挑战下一层;").append("/m");
            buffer.append("右键更换装备;").append("/m");
            buffer.append("0键退出本次挑战.").append("/m");
            // Lines are separated by the /m markup tag and wrapped at width 180. ScreenManager is
            // cleared so its overlays start empty for the key states below.
            this.textPanel = MarkupText.create(buffer.toString(), FontMetrics.font, 180);
            ScreenManager.getInstance().clear();
            this.state = 101;
        }

    }

    public final void onKey(int key) {
        if (this.type == 0) {
            // Type 0 pushes the ChannelScreen on any key, but only in state 0, before wasDefeated
            // is set, and when TimedEventQueue.getCurrentY() returns 48.
            if (!wasDefeated && this.state == 0 && TimedEventQueue.getCurrentY() == 48) {
                this.push(ChannelScreen.getInstance());
            }
        } else {
            BattleState battleState;
            // Type 1 ignores every key once the countdown has expired and update has cleared
            // active.
            if (this.type == 1 && (battleState = BattleState.getInstance()).active) {
                if (this.state == 101) {
                    // Key 10 asks for confirmation to quit. The box is pushed on ScreenManager, so
                    // render's drawAll shows it over the panel.
                    if (key == 10) {
                        MessageBox.getAltInstance().setArrowMessage("确定要退出本次死亡之塔挑战?");
                        ScreenManager.getInstance().push(MessageBox.getAltInstance());
                        this.state = 107;
                        return;
                    }

                    // Key 22 pushes BagScreen2 on this screen's own stack and leaves the state at
                    // 101.
                    if (key == 22) {
                        this.push(new BagScreen2());
                        return;
                    }

                    if (key == 21 || key == 5) {
                        // Before the next floor is requested, an achievement handler in mode 1 has
                        // its text shown for confirmation (104).
                        if (MessageRouter.getAchievementHandler().mode == 1) {
                            MessageBox.getAltInstance().setArrowMessage(MessageRouter.getAchievementHandler().text);
                            ScreenManager.getInstance().push(MessageBox.getAltInstance());
                            this.state = 104;
                            return;
                        }

                        // resetFlag is cleared before setMode(0) so update in state 106 only sees
                        // the answer to this request. HelpItem stays on ScreenManager until update
                        // pops it for a refusal.
                        MessageRouter.getResourceHandler().resetFlag = false;
                        MessageRouter.getResourceHandler().setMode((byte) 0);
                        ScreenManager.getInstance().push(new HelpItem());
                        this.state = 106;
                        return;
                    }
                } else {
                    // Accepting the notice swaps the message box for HelpItem and sends the same
                    // request as state 101. Key 22 falls through to close the box, and other keys
                    // are ignored.
                    if (this.state == 104) {
                        if (key == 21 || key == 5) {
                            MessageRouter.getResourceHandler().resetFlag = false;
                            MessageRouter.getResourceHandler().setMode((byte) 0);
                            ScreenManager.getInstance().pop();
                            ScreenManager.getInstance().push(new HelpItem());
                            this.state = 106;
                            return;
                        }

                        if (key != 22) {
                            return;
                        }
                    } else if (this.state == 107) {
                        // Confirming the quit clears resetDone and calls release(). update then
                        // treats resetDone either as a refusal, when aliasRank > 0, or as the move
                        // to the map.
                        if (key == 21 || key == 5) {
                            MessageRouter.getResourceHandler().resetDone = false;
                            MessageRouter.getResourceHandler().release();
                            ScreenManager.getInstance().pop();
                            ScreenManager.getInstance().push(new HelpItem());
                            this.state = 106;
                            return;
                        }

                        if (key != 22) {
                            return;
                        }
                    } else if (this.state != 103 || key != 22 && key != 21 && key != 5) {
                        return;
                    }

                    // Every path reaching this point has a box on ScreenManager, and it is popped
                    // before returning to 101.
                    ScreenManager.getInstance().pop();
                    this.state = 101;
                }

            }
        }
    }

    public final void update() {
        if (this.type == 0) {
            BattleState battleState;
            // Once timer reaches limit, the countdown is zeroed and deactivated, so render's
            // seconds read 0 from then on.
            if ((battleState = BattleState.getInstance()).active && BattleState.getInstance().timer >= BattleState.getInstance().limit) {
                BattleState.getInstance().timer = 0;
                BattleState.getInstance().count = 0;
                BattleState.getInstance().limit = 0;
                BattleState current = BattleState.getInstance();
                boolean inactive = false;
                BattleState alias = current;
                current.active = inactive;
            }

            // This screen leaves, the player's bars are synced, the player is unpaused and the
            // countdown is cleared. The hero is reactivated and its movement reset only if it
            // exists, getSex() is 1, its mode is 0 and it is not dead. The flag is cleared last so
            // this block runs once per setting.
            if (wasDefeated) {
                this.pop();
                Hero2 player;
                (player = GameWorld.getInstance().getPlayer()).syncBars();
                player.setPaused(false);
                BattleState.getInstance().timer = 0;
                BattleState.getInstance().count = 0;
                BattleState.getInstance().limit = 0;
                BattleState current = BattleState.getInstance();
                boolean inactive = false;
                BattleState alias = current;
                current.active = inactive;
                if (GameWorld.getInstance().getHero() != null && GameWorld.getInstance().getHero().getHeroData().getSex() == 1 && GameWorld.getInstance().getHero().getHeroData().mode == 0 && !GameWorld.getInstance().getHero().isDead()) {
                    GameWorld.getInstance().getHero().setActive(true);
                    GameWorld.getInstance().getHero().getMovement().reset();
                }

                wasDefeated = false;
            }
        } else if (this.type == 1) {
            BattleState battleState;
            if ((battleState = BattleState.getInstance()).active && BattleState.getInstance().timer >= BattleState.getInstance().limit) {
                BattleState.getInstance().timer = 0;
                BattleState.getInstance().count = 0;
                BattleState.getInstance().limit = 0;
                BattleState current = BattleState.getInstance();
                boolean inactive = false;
                BattleState alias = current;
                current.active = inactive;
            }

            // the answers to the next floor (its battle follows) and to leaving (the map entry
            // follows); a refusal's text is shown, its keys as the state 103 of onKey
            UnitCommand tower = MessageRouter.getResourceHandler();
            // A refusal clears both flags and shows aliasText when aliasLevel > 0, else
            // aliasLabel. HelpItem is popped before the OK box is pushed.
            if (this.state == 106 && (tower.resetFlag && tower.aliasLevel > 0 || tower.resetDone && tower.aliasRank > 0)) {
                tower.resetFlag = tower.resetDone = false;
                MessageBox.getInstance().setOkMessage(tower.aliasLevel > 0 ? tower.aliasText : tower.aliasLabel);
                ScreenManager.getInstance().pop();
                ScreenManager.getInstance().push(MessageBox.getInstance());
                this.state = 103;
            } else if (this.state == 106 && tower.resetDone) {
                tower.resetDone = false;
                BattleState.getInstance().clearSelection();
                GameStateManager.getInstance().switchState((byte) 0, (byte) 1);
            }
        }

    }

    public final void render(Graphics graphics) {
        if (this.type == 0) {
            if (this.state == 0) {
                // The panel is 202 wide and centred. Two clipped slices of pickBoxImage, 171 and 9
                // wide at x 30 and 201, form a band 26 high at y 135, taken from the image's rows
                // starting 35 below its top.
                ScreenPainter.fillTiledRect(graphics, GameConfig.halfWidth - 101, 90, 202, 140, 3285309, 191);
                Image boxImage = UiAssets.pickBoxImage;
                graphics.setClip(30, 135, 171, 26);
                graphics.drawImage(boxImage, 30, 100, 0);
                graphics.setClip(201, 135, 9, 26);
                graphics.drawImage(boxImage, 201, 100, 0);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(3285309);
                // The text row is refilled in the panel colour before the white text; anchor 17 is
                // HCENTER | TOP, so strings centre on halfWidth.
                graphics.fillRect(30, 140, 180, FontMetrics.lineHeight);
                graphics.setColor(16777215);
                int secondsLeft = (BattleState.getInstance().count - BattleState.getInstance().timer) / 1000;
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("等待复活时间").append(String.valueOf(secondsLeft)).append("秒");
                graphics.drawString(buffer.toString(), GameConfig.halfWidth, 141, 17);
                graphics.drawString("按0键进入聊天界面", GameConfig.halfWidth, 180, 17);
            }
        } else if (this.type == 1) {
            // A 200 by 200 panel centred on the screen. Its 34-high title row holds the countdown,
            // which is centred vertically by (34 - lineHeight) / 2, for example 9 for a line
            // height of 16.
            int left = GameConfig.halfWidth - 100;
            int top = GameConfig.halfHeight - 100;
            ScreenPainter.fillTiledRect(graphics, left, top, 200, 200, 3285309, 191);
            Painter.drawImage(graphics, UiAssets.pickBoxImage, left + 10, top, 9, 0, 180, 34);
            Painter.resetClip(graphics);
            graphics.setColor(16777215);
            int secondsLeft = (BattleState.getInstance().count - BattleState.getInstance().timer) / 1000;
            StringBuffer buffer;
            (buffer = new StringBuffer()).append("等待时间").append(String.valueOf(secondsLeft)).append("秒");
            graphics.drawString(buffer.toString(), GameConfig.halfWidth, top + (34 - FontMetrics.lineHeight) / 2, 17);
            if (this.textPanel != null) {
                this.textPanel.drawAll(graphics, left + 10, top + 50, FontMetrics.lineHeight, 16777215);
            }

            // ScreenManager overlays are drawn last, so the message boxes and HelpItem pushed in
            // onKey appear above the panel.
            ScreenManager.getInstance().drawAll(graphics);
        }

    }
}
