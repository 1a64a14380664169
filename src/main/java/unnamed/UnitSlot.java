package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The place of an NPC in the world's draw list: a box at the NPC's tile that draws the NPC's
 * shadow and highlight, its figure and its name, and keeps its idle animation going.
 */
public final class UnitSlot extends BaseCombatant {
	/**
	 * Null until setNpc is called, and null again after release.
	 */
	private NpcSprite npc;

	public final void setNpc(NpcSprite npc) {
		this.npc = npc;
	}

	public final NpcSprite getNpc() {
		return this.npc;
	}

	/**
	 * update, drawShadow and draw use the NPC without a null check, so a released slot must not be
	 * updated or drawn until setNpc gives it one again.
	 */
	public final void update() {
		this.npc.updateAnimation();
	}

	public final void drawShadow(Graphics g) {
		this.npc.drawHighlight(g, this.x, this.y);
	}

	public final void draw(Graphics g) {
		this.npc.drawBody(g, this.x, this.y);
	}

	/** The name, in yellow with a dark outline, above the box. */
	public final void drawOverlay(Graphics g) {
		String name = this.npc.getName();
		if (name != null) {
			// With BOTTOM anchoring, the text's bottom edge sits 4 pixels above the box's top, y -
			// height. For example, y 100 and height 24 put it at 72.
			ScreenPainter.drawOutlinedString(g, name, 0, this.x, this.y - this.height - 4, 0xFFFF00, 0,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Drops the NPC and clears both flags, so the slot is neither visible nor active until it is
	 * set up again.
	 */
	public final void release() {
		this.npc = null;
		this.visible = false;
		this.active = false;
	}
}
