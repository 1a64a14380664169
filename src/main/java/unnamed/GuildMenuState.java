/*
 * Runs one guild dialog chosen by mode, stepping through a state byte: 100 start, 101 idle, 103
 * acknowledge message, 104 confirm box, 106 waiting for the server. In mode 1 the player picks a
 * post from a list and confirms; packet 4918 then goes out with a HelpItem shown, and update polls
 * the shared GuildState for the result. Mode 2 shows a two-entry ButtonBar popup that opens a
 * guild create screen or a second guild screen, marking the game busy until onExit. Mode 3 refuses
 * rank 0, otherwise confirms, sends packet 4888 and later shows the returned position text. onKey
 * passes each key to ScreenManager first, and in the confirm boxes reads result code 0 as go on
 * and 1 as back out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Guild menu screen with three modes: setting a member's post (1), a
 * two-button chooser (2) and leaving the guild (3).
 */
public final class GuildMenuState
    extends Screen {
    /**
     * Any value other than 1, 2 or 3 makes update, onEnter and render do nothing; onKey still
     * forwards the key.
     */
    private byte mode;
    /**
     * Taken once at construction; mode 3 and the post list read its rank, flags, texts and roster
     * arrays.
     */
    private GuildState player = MessageRouter.getMountHandler();
    /**
     * Created in update on state 100 of mode 1; a cursor at n selects roster entry n + 1, so
     * cursor 0 picks entry 1.
     */
    private TaskSelectScreen npc;
    /**
     * Set only by the mode 1 constructor; its text fills the confirm box and its index goes into
     * packet 4918.
     */
    private SkillInfo task;
    /**
     * Index of the entry in skillEntries or territoryEntries whose subKind is updated after a
     * successful change.
     */
    private short slot;
    private ButtonBar minigame;
    private byte[] keys = { 104, 105 };
    /**
     * State taken after a position result in mode 3; confirming it there opens AccountLoginScreen.
     */
    private byte nextState = 7;

    public GuildMenuState(byte mode) {
        this.mode = mode;
    }

    /** Opens the post selection (mode 1) for the given member. */
    public GuildMenuState(SkillInfo task, short slot, byte flag) {
        this.task = task;
        this.mode = (byte) 1;
        this.slot = slot;
    }

    /** Clears the busy flag used by mode 2. */
    public final void onExit() {
        // Mode 2 sets the busy flag before pushing a follow-up screen, so leaving clears it.
        if (this.mode == 2) {
            GameStateManager.getInstance().setBusy(false);
        }
    }

    public final void update() {
        switch (this.mode) {
            case 2: {
                return;
            }
            case 3: {
                // A player with rank 0 only gets an OK message (state 103); others get the leave
                // confirmation (state 104).
                if (this.state == 100) {
                    if (this.player.rank == 0) {
                        MessageBox.getInstance().setOkMessage("\u4f1a\u957f\u4e0d\u80fd\u9000\u51fa\u516c\u4f1a!");
                        ScreenManager.getInstance().push(MessageBox.getInstance());
                        this.state = 103;
                    } else {
                        MessageBox.getAltInstance().setArrowMessage("\u786e\u5b9a\u8981\u9000\u51fa\u516c\u4f1a\u5417?\u8fd9\u4e48\u505a\u540e\u4f60\u7684\u516c\u4f1a\u8d21\u732e\u4e0e\u516c\u4f1a\u8363\u8a89\u5c06\u88ab\u6e05\u9664\u3002");
                        ScreenManager.getInstance().push(MessageBox.getAltInstance());
                        this.state = 104;
                    }
                } else if (this.state == 106) {
                    // onKey clears hasPosition before sending 4888, so this branch waits until it
                    // is true again; the first pop removes the HelpItem.
                    if (this.player.hasPosition) {
                        ScreenManager.getInstance().pop();
                        MessageBox.getInstance().setOkMessage(this.player.positionText);
                        ScreenManager.getInstance().push(MessageBox.getInstance());
                        this.state = this.nextState;
                        // Position type 1 pops the box just pushed and shows the same text again
                        // in state 103. That route ends in closeMenu instead of opening AccountLoginScreen.
                        if (this.player.positionType == 1) {
                            ScreenManager.getInstance().pop();
                            MessageBox.getInstance().setOkMessage(this.player.positionText);
                            ScreenManager.getInstance().push(MessageBox.getInstance());
                            this.state = 103;
                        }
                    }
                }
                return;
            }
            case 1: {
                if (this.state == 100) {
                    this.npc = new TaskSelectScreen(this);
                    this.npc.reset((short) 5, 0, 0, 20, (short)5,true,false,false);
                    this.npc.setDelegate(this.npc);
                    this.npc.setCursor((short) 0);
                    ScreenManager.getInstance().push(this.npc);
                    this.state = 101;
                } else if (this.state == 106) {
                    // Clearing hasEvents first makes each server result handled once; the pop
                    // removes the HelpItem pushed in onKey.
                    if (this.player.hasEvents) {
                        this.player.hasEvents = false;
                        ScreenManager.getInstance().pop();
                        // On eventType 0 the chosen post type is written into skillEntries when
                        // present, otherwise into territoryEntries; eventType 1 shows eventText;
                        // any other type leaves the state at 106 with the HelpItem gone.
                        if (MessageRouter.getMountHandler().eventType == 0) {
                            if (MessageRouter.getMountHandler().skillEntries != null) {
                                (MessageRouter.getMountHandler()).skillEntries[this.slot].subKind = this.player.rosterTypes[(
                                    this.npc.getCursor() + 1)];
                            } else {
                                (MessageRouter.getMountHandler()).territoryEntries[this.slot].subKind = this.player.rosterTypes[(
                                    this.npc.getCursor() + 1)];
                            }
                            this.push(new MessageScreen("\u8bbe\u7f6e\u6210\u529f", '\0'));
                            this.state = 101;
                        } else if (MessageRouter.getMountHandler().eventType == 1) {
                            this.push(new MessageScreen(this.player.eventText, '\0'));
                            this.state = 101;
                        }
                    }
                }
                return;
            }
        }
    }

    public final void onEnter() {
        switch (this.mode) {
            case 1: {
                // Modes 1 and 3 both begin at state 100, which update then acts on.
                this.state = (byte) 100;
                break;
            }
            case 3: {
                this.state = 100;
                break;
            }
            case 2: {
                // The bar gets both entries of keys and is shown as a popup; state 101 lets onKey
                // accept input.
                this.minigame = new ButtonBar(this.keys,
                    this.keys.length);
                GameStateManager.getInstance().setPopup(this.minigame);
                this.minigame.setActive(true);
                this.state = (byte) 101;
                break;
            }
        }
    }

    public final void onKey(int key) {
        // Every key goes to the top screen first, in all modes; in mode 1 state 106 it is
        // dispatched a second time before its result is checked.
        KeyResult result = ScreenManager.getInstance().dispatchKey(key);
        switch (this.mode) {
            case 1: {
                if (this.state == 101) {
                    // In the post list, code 1 closes the list and this screen, and code 0 opens
                    // the confirm box naming the member and the highlighted post.
                    if (result.code == 1) {
                        ScreenManager.getInstance().pop();
                        this.pop();
                        this.state = 101;
                    } else if (result.code == 0) {
                        MessageBox.getAltInstance().setArrowMessage(
                            (new StringBuffer("\u786e\u8ba4\u5c06")).append(this.task.text).append(
                                "\u7684\u804c\u52a1\u8bbe\u7f6e\u4e3a").append("\u3010")
                            .append( this.player.rosterNames[(this.npc.getCursor() + 1)]).append("\u3011").toString());
                        ScreenManager.getInstance().push(MessageBox.getAltInstance());
                        this.state = 104;
                    }
                } else if (this.state == 106) {
                    result = ScreenManager.getInstance().dispatchKey(key);
                    if (result.code == 1) {
                        ScreenManager.getInstance().pop();
                        this.state = 101;
                    }
                } else if (this.state == 104) {
                    // Confirm: packet 4918 carries the member index as an int and the post type as
                    // a byte, then a HelpItem is shown while update waits in state 106.
                    if (result.code == 0) {
                        ScreenManager.getInstance().pop();

                        BasePacket handler = MessageRouter.getMountHandler();
                        int memberIndex = this.task.index;
                        byte post = this.player.rosterTypes[(this.npc.getCursor() + 1)];
                        NetMessage message;
                        (message = new NetMessage()).setId(4918);
                        message.writeInt(memberIndex);
                        message.writeByte(post);
                        handler.writeTo(message);
                        ScreenManager.getInstance().push(new HelpItem());
                        this.state = 106;
                    } else if (result.code == 1) {
                        ScreenManager.getInstance().pop();
                        this.state = 101;
                    }
                }
                return;
            }
            case 2: {
                if (this.state != 101) {
                    return;
                }
                // Key 22 closes the chooser without touching the busy flag; key -1 is ignored.
                if (key == 22) {
                    this.minigame = null;
                    this.pop();
                    return;
                }
                if (key == -1) {
                    return;
                }
                // Only picks 0 and 1 open a screen; any other result leaves the chooser open.
                byte choice = this.minigame.pick(key);
                if (choice == 0) {
                    GameStateManager.getInstance().setBusy(true);
                    this.push(new GuildCreateScreen((byte) 4));
                    return;
                }
                if (choice == 1) {
                    GameStateManager.getInstance().setBusy(true);
                    this.push(new GuildScreen2((byte) 5));
                    return;
                }
                break;
            }
            case 3: {
                if (this.state == 104) {
                    // Both answers close the box, finish the last timed event and clear the screen
                    // stack; code 1 then leaves, and code 0 sends packet 4888 with no body and
                    // waits in state 106.
                    if (result.code == 1) {
                        ScreenManager.getInstance().pop();
                        TimedEventQueue.finishLast();
                        ScreenManager.getInstance().clear();
                        this.pop();
                    } else if (result.code == 0) {
                        ScreenManager.getInstance().pop();
                        TimedEventQueue.finishLast();
                        ScreenManager.getInstance().clear();
                        this.player.hasPosition = false;
                        BasePacket handler = this.player;
                        NetMessage message;
                        (message = new NetMessage()).setId(4888);
                        handler.writeTo(message);
                        ScreenManager.getInstance().push(new HelpItem());
                        this.state = 106;
                    }
                } else if (this.state == 103) {
                    if (result.code == 1) {
                        ScreenManager.getInstance().pop();
                        TimedEventQueue.finishLast();
                        ScreenManager.getInstance().clear();
                        this.pop();
                        this.state = 101;
                    }
                } else if (this.state == this.nextState) {
                    if (result.code == 1) {
                        ScreenManager.getInstance().pop();
                        this.pop();
                        this.push(new AccountLoginScreen());
                    }
                }
                return;
            }
        }
    }

    public final void render(Graphics g) {
        switch (this.mode) {
            // Mode 1 draws the background, the screen stack and the status bars.
            case 1: {
                ScreenPainter.drawScreen(g, 0);
                ScreenManager.getInstance().drawAll(g);
                UiAssets.drawStatusBars(g);
                break;
            }
            case 3: {
                ScreenManager.getInstance().drawAll(g);
                // Mode 3 draws the stack and then the box matching the state; mode 2 draws nothing
                // here, its bar being a popup set on GameStateManager.
                if (this.state == 103) {
                    MessageBox.getInstance().draw(g);
                }
                if (this.state == 104) {
                    MessageBox.getAltInstance().draw(g);
                }
                break;
            }
        }
    }

    /**
     * Gives same-package code the GuildState this screen reads.
     */
    static  GuildState playerOf(GuildMenuState screen) {
        return screen.player;
    }
}
