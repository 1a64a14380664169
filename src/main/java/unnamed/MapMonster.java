/*
 * Animates and draws a map character bound to a ResultEntry. Each frame, drawShadow uses the
 * static highlighted flag, which all instances share, to pick the one character under selection.
 * It records that character in highlightedTarget and draws its pulsing ring. drawOverlay then
 * reads this instance's hovered and drawnThisFrame values to choose the name style and to show the
 * key hint, so drawShadow must run before drawOverlay in the same frame. update plays the idle and
 * walking animation through the SlotHandler sprite and steps the InputHandler, and release frees
 * the sprite data and drops the target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图上绑定目标条目的角色精灵，负责待机/移动动画以及名字、关系标记与操作提示的绘制
 */
public final class MapMonster extends BaseCombatant {

    private ResultEntry target;
    /**
     * Idle pause counter: set to 80 each time the idle animation wraps back to frame 0, then
     * lowered by one per idle update before frames advance again.
     */
    private short attackCooldown;

    /**
     * Shared by all instances: while it is true, drawShadow skips the range check, so the instance
     * that set it keeps highlightedTarget and no other can claim it.
     */
    public static boolean highlighted;
    public static ResultEntry highlightedTarget;

    /**
     * Key-hint strip: frames 0 to 5 are chosen by the key index bound to action 5, and frames 6, 7
     * and 8 are the fixed pieces drawn around that key.
     */
    private static SpriteSheet2 sWayHint = new SpriteSheet2();
    private static SpriteSheet2 sRelationHint;

    /**
     * Set by drawShadow when this instance takes the highlight and passed as style 1 to the name
     * drawing; it keeps its old value while another instance holds highlighted.
     */
    private boolean drawnThisFrame;
    private byte pulseFrame;
    /**
     * Cleared at the start of every drawShadow, so the key hint in drawOverlay appears only in a
     * frame where this instance claimed the highlight.
     */
    private boolean hovered;

    static {
        // 帧表：每项为 {x, y, 宽, 高}
        short[][] mirrorFrames = new short[9][4];
        mirrorFrames[0] = new short[]{0, 13, 7, 10};
        mirrorFrames[1] = new short[]{8, 13, 7, 10};
        mirrorFrames[2] = new short[]{16, 13, 7, 10};
        mirrorFrames[3] = new short[]{39, 13, 7, 10};
        mirrorFrames[4] = new short[]{24, 13, 7, 10};
        mirrorFrames[5] = new short[]{31, 13, 8, 10};
        mirrorFrames[6] = new short[]{0, 0, 7, 13};
        mirrorFrames[7] = new short[]{7, 0, 7, 13};
        // Frame 8 is 37 wide, the same step drawOverlay adds after drawing it.
        mirrorFrames[8] = new short[]{14, 0, 37, 13};
        sWayHint.frames = mirrorFrames;
        sWayHint.image = UiAssets.loadUiImage("mirrorfocus");

        sRelationHint = new SpriteSheet2();
        short[][] relationFrames = new short[2][4];
        relationFrames[0] = new short[]{0, 15, 13, 13};
        // Frame 0 is used for typeA 1 and frame 1 for any larger typeA.
        relationFrames[1] = new short[]{15, 0, 13, 16};
        sRelationHint.frames = relationFrames;
        sRelationHint.image = UiAssets.loadUiImage("relation");
    }

    public MapMonster() {
        setWidth((byte) 5);
        // The input handler must exist before the movement controller, which receives it.
        this.inputHandler = new InputHandler(this);
        this.movement = new MovementController(this, null, this.inputHandler);
        this.sprite = new SlotHandler();
    }

    public final void setTarget(ResultEntry targetEntry) {
        this.target = targetEntry;
    }

    public final void drawShadow(Graphics g) {
        if (SettingsScreen.shadowMode == 1) {
            UiAssets.getShadowSheet().draw(g, this.x, this.y, 1, 3);
        }
        this.hovered = false;
        if (!highlighted) {
            this.drawnThisFrame = false;
            boolean inRange = false;
            if (GameStateManager.getInstance().getState() == 1) {
                Rect roleRect = GameWorld.getInstance().getPlayer().getHitBox();
                // The box runs from x-12 to x+12 and 32 pixels up from y, the space above the
                // character's feet; a key must also be bound to action 5.
                if (roleRect.intersects(getX() - 12, getY() - 32, 24, 32)
                        && SettingsScreen.indexOfKey(5) != -1) {
                    inRange = true;
                }
            } else if (BattleMenuScreen.getTeam() != null
                    && BattleMenuScreen.getTeam().statD.id == this.target.statD.id) {
                inRange = true;
            }
            if (inRange) {
                highlighted = true;
                this.hovered = true;
                highlightedTarget = this.target;
                // pulseFrame cycles through 0..14 and the ring frame is pulseFrame/3, so each of
                // the five ring frames lasts three calls; for example, 14 gives frame 4 and the
                // next call, at 0, gives frame 0.
                this.pulseFrame = (byte) ((this.pulseFrame + 1) % 15);
                int frame = this.pulseFrame / 3;
                UiAssets.drawSelect(g, UiAssets.npcSelectImage, frame, this.x, this.y - 3);
                this.drawnThisFrame = true;
            }
        }
    }

    public final void draw(Graphics g) {
        ((SlotHandler) this.sprite).draw(g, this.x, this.y);
    }

    public final void update() {
        if (this.inputHandler.isFinished()) {
            setMode((byte) -1);
        }
        SlotHandler slotHandler = (SlotHandler) this.sprite;
        switch (this.mode) {
            case -1:
                // Switching back to the idle action uses up this update, so the frame only
                // advances on the next one.
                if (slotHandler.getAction() != 0) {
                    slotHandler.setAction((byte) 0);
                    return;
                }
                if (this.attackCooldown > 0) {
                    this.attackCooldown = (short) (this.attackCooldown - 1);
                }
                // Frames advance with a one-in-two chance per update, so idle frames play at an
                // uneven pace, and after each wrap to frame 0 the animation rests for 80 updates.
                if (this.attackCooldown == 0 && FontMetrics.randomInt(2) == 0) {
                    this.sprite.nextFrame();
                    if (this.sprite.getFrameIndex() == 0) {
                        this.attackCooldown = (short) 80;
                    }
                }
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                // Walking uses action 2; mode 0 needs direction 1 and mode 2 needs direction 0, so
                // setActionDirection is called again whenever the sprite's direction disagrees.
                if (this.sprite.getAction() != 2) {
                    slotHandler.setActionDirection((byte) 2, this.facing);
                }
                if (this.mode == 0) {
                    if (slotHandler.getDirection() != 1) {
                        slotHandler.setActionDirection((byte) 2, this.facing);
                    }
                } else if (this.mode == 2 && slotHandler.getDirection() != 0) {
                    slotHandler.setActionDirection((byte) 2, this.facing);
                }
                GameWorld.getInstance();
                // Moves 5 units and advances one frame on every update, with no frame delay.
                this.inputHandler.step((byte) 5);
                slotHandler.nextFrame();
                return;
            default:
                break;
        }
    }

    public final void drawOverlay(Graphics g) {
        int nameY = this.y - 48;
        if (SettingsScreen.playerNameMode == 1) {
            // Names are drawn 20 pixels above the base of y-48; anchor 17 is Graphics.HCENTER|TOP.
            nameY -= 20;
            Painter.resetClip(g);
            if (this.target != null && this.target.statD != null && this.target.statD.name != null) {
                byte friendly = 0;
                if (this.target.statD.marked == 1) {
                    friendly = 1;
                }
                if (friendly != 0) {
                    ScreenPainter.drawOutlinedString(g, this.target.statD.name, this.drawnThisFrame ? 1 : 0,
                            this.x, nameY, 16711680, 5314583, 17);
                    // Anchor 24 is RIGHT|TOP, so the flag ends one pixel left of the centered
                    // name: with x 100 and a name 40 wide, its right edge is at 79.
                    UiAssets.heroFlagSheet.draw(g,
                            this.x - FontMetrics.stringWidth(this.target.statD.name, FontMetrics.font) / 2 - 1,
                            nameY + 1, 0, 24);
                } else {
                    ScreenPainter.drawOutlinedString(g, this.target.statD.name, this.drawnThisFrame ? 1 : 0,
                            this.x, nameY, 13434777, 153, 17);
                }
            }
        }
        byte relation;
        if (this.target != null && this.target.statD != null && (relation = this.target.statD.typeA) > 0) {
            int frame = relation == 1 ? 0 : 1;
            // Raises nameY by the icon's height so that the key hint drawn next sits above the
            // icon.
            nameY -= sRelationHint.frames[frame][3];
            sRelationHint.draw(g, this.x, nameY, frame, 17);
        }

        if (this.hovered && SettingsScreen.operationHintMode == 1 && SettingsScreen.indexOfKey(5) != -1) {
            // Layout for a key frame 8 wide: frame 6 at x-30, the key at x-22, frame 8 at x-13 and
            // frame 7 at x+24.
            int hintX = this.x - 30;
            int hintY = nameY - (FontMetrics.lineHeight - 1);
            sWayHint.draw(g, hintX, hintY, 6);
            int curX = hintX + 8;
            int attackKey = SettingsScreen.indexOfKey(5);
            sWayHint.draw(g, curX, hintY, attackKey);
            curX += sWayHint.frames[attackKey][2] + 1;
            sWayHint.draw(g, curX, hintY, 8);
            curX += 37;
            sWayHint.draw(g, curX, hintY, 7);
        }
    }

    public final void release() {
        SlotHandler slotHandler = (SlotHandler) this.sprite;
        slotHandler.release();
        // drawShadow reads the target outside state 1, so setTarget must be called before this
        // instance is drawn again.
        this.target = null;
    }

    public final ResultEntry getData() {
        return this.target;
    }
}
