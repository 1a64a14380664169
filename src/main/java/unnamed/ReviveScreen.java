/*
 * Runs the death and revive sequence as a small state machine. onEnter prepares the death message
 * and pings the NPC handler (state 1). update waits for the tombstone animation (1 to 3), then for
 * the handler's status, which may add a soul-stone purchase prompt, before the message is shown
 * (0). A key in state 0 sends request 18 with the chosen revive kind (state 2), and update
 * finishes the revive when the reply code is 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ReviveScreen extends Screen {
    /**
     * 0 for a revive using the sss item, 1 otherwise; it is sent with the request and read back
     * when the reply arrives.
     */
    private byte choice;

    public final void update() {
        if (this.state == 1) {
            Hero2 player;
            // The tombstone animation counts as done once the player's frame plus 1 reaches the
            // first action's length times 3.
            if ((player = GameWorld.getInstance().getPlayer()).frame + 1 >= UiAssets.tombstoneSprite.actions[0].length * 3) {
                this.state = 3;
            }

        } else if (this.state == 3) {
            // Any received status moves on to the message in state 0. Status code 1 also adds the
            // purchase prompt, and only in that case is the flag cleared.
            if (MessageRouter.getNpcHandler().statusReceived) {
                if (MessageRouter.getNpcHandler().statusCode == 1) {
                    MessageRouter.getNpcHandler().statusReceived = false;
                    PromptScreen prompt = PromptScreen.createActionPrompt("你不小心挂了！使用灵魂石可原地满状态复活，且不丢失经验和金钱。立即购买使用？", (byte) 1);
                    EffectManager.getInstance().addEffect(prompt);
                }

                this.state = 0;
            }
        } else {
            ActionPacket handler;
            if (this.state == 2) {
                if ((handler = MessageRouter.getNpcHandler()).replyReceived) {
                    handler.replyReceived = false;
                    // Only reply code 0 completes the revive; any other code just clears the flag,
                    // and the screen stays in state 2.
                    if (handler.replyCode == 0) {
                        GameStateManager.getInstance().setReady(true);
                        this.pop();
                        Hero2 player = GameWorld.getInstance().getPlayer();
                        player.syncBars();
                        player.setPaused(false);
                        // Choice 0 revives in place by reactivating the player. Choice 1 stops its
                        // walk and calls resetToMain(0) and setSubState(1).
                        if (this.choice == 0) {
                            GameWorld.getInstance().getPlayer().setActive(true);
                        } else {
                            GameWorld.getInstance().getPlayer().getMovement().reset();
                            GameStateManager.getInstance().resetToMain((byte) 0);
                            GameStateManager.getInstance().setSubState((byte) 1);
                        }

                    }
                }
            }
        }
    }

    public final void onEnter() {
        // A player who is not dead is deactivated here; a dead one (paused) stays in the world,
        // where only its drawing plays the tombstone state 1 waits for, and its walk is stopped.
        if (!GameWorld.getInstance().getPlayer().P()) {
            GameWorld.getInstance().getPlayer().setActive(false);
        } else {
            GameWorld.getInstance().getPlayer().getMovement().reset();
        }

        // The message names the soul stone when the sss item is held; otherwise it names the two
        // soft keys for the nearest revive point.
        EffectManager.getInstance().removeEffectByType((byte) 1);
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("/c");
        buffer.append("你挂了...");
        buffer.append("/m");
        if (ItemManager.getInstance().findByName("sss") != null) {
            buffer.append("是否使用");
            buffer.append(MarkupText.itemTextTag(16776960, "灵魂石"));
            buffer.append("原地复活");
        } else {
            buffer.append("按");
            buffer.append(MarkupText.itemTextTag(16776960, "左软键"));
            buffer.append("或");
            buffer.append(MarkupText.itemTextTag(16776960, "右软键"));
            buffer.append("在就近复活点复活");
        }

        UiAssets.loadTombstone();
        MessageBox.getAltInstance().setArrowMessage(buffer.toString());
        GameWorld.getInstance().getPlayer().getEffects().clearBuffs();
        GameWorld.getInstance().getPlayer().getEffects().reset();
        // statusReceived is cleared before sendPing so state 3 only reacts to the answer to this
        // ping.
        MessageRouter.getNpcHandler().statusReceived = false;
        MessageRouter.getNpcHandler().sendPing();
        this.state = 1;
    }

    public final void onKey(int key) {
        if (this.state == 0) {
            KeyResult action;
            if ((action = MessageBox.getAltInstance().handleKey2(key)).code == 0 || action.code == 1) {
                // Key 5 is ignored even when the box returns a result.
                if (key == 5) {
                    return;
                }

                boolean useSoulStone = false;
                // The soul stone is used only when it is held and the box returned code 0. Code 1,
                // or having no stone, picks the revive point.
                if (ItemManager.getInstance().findByName("sss") != null && action.code == 0) {
                    useSoulStone = true;
                }

                GameStateManager.getInstance().setReady(false);
                GameStateManager.getInstance().setBusy(true);
                this.choice = (byte) (useSoulStone ? 0 : 1);
                // replyReceived is cleared before the request so state 2 waits for its own reply.
                MessageRouter.getNpcHandler().replyReceived = false;
                BasePacket handler = MessageRouter.getNpcHandler();
                byte selected = this.choice;
                BasePacket target = handler;
                NetMessage packet;
                (packet = new NetMessage()).setId(18);
                packet.setKind(selected);
                target.writeTo(packet);
                this.state = 2;
            }
        }

    }

    public final void render(Graphics graphics) {
        // Nothing is drawn in state 1, while the tombstone plays. States 0 and 3 show the message,
        // and state 2 adds the wait bar.
        if (this.state != 1) {
            if (this.state != 0 && this.state != 3) {
                if (this.state == 2) {
                    MessageBox.getAltInstance().draw(graphics);
                    ScreenPainter.drawWaitBarLeft(graphics);
                }

            } else {
                MessageBox.getAltInstance().draw(graphics);
            }
        }
    }

    /**
     * Rebuilds the same message as onEnter, checking the item again, and leaves it in the shared
     * alt message box.
     */
    public final void onExit() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("/c");
        buffer.append("你挂了...");
        buffer.append("/m");
        if (ItemManager.getInstance().findByName("sss") != null) {
            buffer.append("是否使用");
            buffer.append(MarkupText.itemTextTag(16776960, "灵魂石"));
            buffer.append("原地复活");
        } else {
            buffer.append("按");
            buffer.append(MarkupText.itemTextTag(16776960, "左软键"));
            buffer.append("或");
            buffer.append(MarkupText.itemTextTag(16776960, "右软键"));
            buffer.append("在就近复活点复活");
        }

        MessageBox.getAltInstance().setArrowMessage(buffer.toString());
    }
}
