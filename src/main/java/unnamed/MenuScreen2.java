/*
 * Shows a guild action popup menu whose entries depend on the rank in the shared guild state: rank
 * 0 gets three entries and any other rank gets two. Each pick pushes the matching guild screen.
 * onExit rebuilds the menu so that a rank change since it was opened shows up, and it tries to
 * keep the cursor on the same entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen2 extends Screen {

    private GuildState config = MessageRouter.getMountHandler();
    private SkillBar menu;
    private byte[] menuItems = new byte[]{99, 119, 100};
    private byte selected;

    public final void onEnter() {
        if (this.config.rank != 0) {
            // A non-zero rank drops the third entry, so op 2 can only be picked at rank 0.
            this.menu = new SkillBar(new byte[]{99, 119}, 2);
        } else {
            this.menu = new SkillBar(this.menuItems, this.menuItems.length);
        }

        GameStateManager.getInstance().setPopup(this.menu);
        this.menu.open(Screen.context);
        this.menu.setActive(true);
    }

    public final void update() {
    }

    public final void render(Graphics g) {
        ScreenManager.getInstance().drawAll(g);
    }

    public final void onExit() {
        // The label is remembered rather than the index, because rebuilding may drop entries and
        // shift their positions.
        this.selected = this.menu.getSelected();
        byte opt = this.menu.getLabel(this.selected);
        this.onEnter();

        byte i;
        for (i = 0; i < this.menu.getCount(); ++i) {
            if (opt == this.menu.getLabel(i)) {
                this.selected = i;
                break;
            }
        }

        // When the old label is gone, the old index is kept and clamped. For example, index 2 in a
        // menu rebuilt with two entries becomes 1.
        if (this.selected > this.menu.getCount() - 1) {
            this.selected = (byte) (this.menu.getCount() - 1);
        }

        this.menu.setSelected(this.selected);
    }

    public final void onKey(int keyCode) {
        // Key 22 leaves the menu. Other keys go to the menu, and pick returns a negative value
        // when nothing was chosen.
        if (keyCode == 22) {
            this.pop();
        } else {
            byte op;
            if ((op = this.menu.pick(keyCode)) >= 0) {
                this.selected = this.menu.getSelected();
                GameStateManager.getInstance().setBusy(true);
                if (this.config.rank != 0) {
                    if (op == 0) {
                        this.push(new GuildCreateScreen((byte) 2));
                        return;
                    }

                    if (op == 1) {
                        this.push(new GuildListScreen());
                        return;
                    }
                } else {
                    if (op == 0) {
                        this.push(new GuildCreateScreen((byte) 2));
                        return;
                    }

                    if (op == 1) {
                        this.push(new GuildListScreen());
                        return;
                    }

                    if (op == 2 && this.config.rank == 0) {
                        this.push(new GuildCreateScreen((byte) 0));
                    }
                }

            }
        }
    }
}
