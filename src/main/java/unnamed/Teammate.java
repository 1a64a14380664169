package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A monster of the map (world slots 1 to 29). Its template gives its figure and its stats; it
 * stands at its spawn tile, takes the player or the mercenary as target when they come within
 * its area, walks up to them and strikes.
 */
public final class Teammate extends GameScene {
	/** Height and width of the HP bar above a fighter. */
	public static short[] barSize = { 4, 40 };
	/** Calls between two steps of the walk and of the attack animation. */
	private static final int FRAME_DELAY = 3;
	private static final byte STEP = 4;

	private ItemTemplate template;
	private int spawnIndex;
	private short level;

	public Teammate() {
		this.type = 1;
		this.inputHandler = new InputHandler(this);
		this.movement = new MovementController(this, this, this.inputHandler);
		this.overlay = new StatusOverlay(this);
	}

	/** The monster entry of the map registry this slot shows. */
	public final void setSpawnIndex(int index) {
		this.spawnIndex = index;
	}

	/** Takes the template and puts the monster on the spawn tile of its registry entry. */
	public final void setItem(ItemTemplate template, int index) {
		this.spawnIndex = index;
		// A null template keeps the previous template, figure and stats.
		if (template != null) {
			setTemplate(template);
		}
		ObjectRegistry registry = DataContext.getInstance().getRegistry();
		if (index < registry.getCount()) {
			// Spawn tiles become the pixel centre of the tile: tile 3 gives 3 * 16 + 8 = 56. An
			// index past the registry count keeps the previous position.
			this.mapX = (short) ((registry.getSpawnX(index) << 4) + 8);
			this.mapY = (short) ((registry.getSpawnY(index) << 4) + 8);
		}
		// Reset runs after the template is set, so HP is refilled from the new stats.
		reset();
		this.active = true;
		this.visible = true;
	}

	/** Takes the figure, the stats and the level (its attacks' hit chance grows with it) of the template. */
	public final void setTemplate(ItemTemplate template) {
		this.template = template;
		this.sprite = new CharacterPreview(template.getLevelLabel(), template.getHpLabel());
		this.stats = FontTable.readFromStream(template);
		this.level = (short) this.stats.getTableId();
		setCurrentHp(this.stats.getMaxHp());
	}

	public final ItemTemplate getTemplate() {
		return this.template;
	}

	/** Template id, -1 while none is set. */
	public final int getId() {
		return this.template == null ? -1 : this.template.getBaseId();
	}

	public final void setLevel(short level) {
		this.level = level;
	}

	public final void setRange(int range) {
		this.movement.setRange(range);
	}

	public final void setDirection(int direction) {
		setFacing((byte) direction);
		if (this.sprite != null) {
			this.sprite.setFacing((byte) direction);
		}
	}

	/** Back to the spawn: idle, full HP, no target, no status effects. */
	public final void reset() {
		stopAction();
		this.mode = -1;
		this.dying = false;
		this.movement.reset();
		this.overlay.reset();
		this.overlay.clearBuffs();
		if (this.stats != null) {
			setCurrentHp(this.stats.getMaxHp());
		}
		if (this.sprite != null) {
			this.sprite.setAction((byte) 0);
		}
	}

	/** A monster strikes with its plain attack. */
	public final void handleAction(int code) {
		updateFlags();
		// The attack is sent only when updateFlags leaves G set; otherwise mode and sprite stay as
		// they are.
		if (!this.G) {
			return;
		}
		byte direction = this.movement.getDirection();
		SkillCaster.attack(this, this.level, direction);
		// Mode 5 makes update call applyAttack on every call.
		setMode((byte) 5);
		this.pendingAction = true;
		if (this.sprite != null) {
			this.sprite.setActionDirection((byte) 2, direction);
		}
	}

	public final void update() {
		if (this.sprite == null) {
			return;
		}
		// The dying flag sends the kill report only once. The position goes out as a tile (pixel
		// 56 >> 4 = 3), and nothing else runs on that call.
		if (getCurrentHp() <= 0 && !this.dying) {
			this.dying = true;
			stopAction();
			this.visible = false;
			MessageRouter.getNpcHandler().sendKill((short) this.spawnIndex, (short) (this.mapX >> 4), (short) (this.mapY >> 4));
			return;
		}
		this.movement.update();
		this.animTick++;
		switch (this.mode) {
		// Modes 0 to 3 walk STEP pixels per call until the input handler is finished, then go back
		// to idle (-1).
		case 0:
		case 1:
		case 2:
		case 3:
			if (this.sprite.getAction() != 1) {
				this.sprite.setAction((byte) 1);
			}
			this.inputHandler.step(STEP);
			if (this.inputHandler.isFinished()) {
				setMode((byte) -1);
			}
			// The sprite moves to its next frame on every third call.
			if (this.animTick % FRAME_DELAY == 0) {
				this.sprite.nextFrame();
			}
			break;
		case 5:
			applyAttack(FRAME_DELAY);
			break;
		default:
			if (this.sprite.getAction() != 0) {
				this.sprite.setAction((byte) 0);
			}
			if (this.animTick % FRAME_DELAY == 0) {
				this.sprite.nextFrame();
			}
			break;
		}
		updateMotion();
		this.overlay.updatePopups();
		this.overlay.updateBuffs();
	}

	public final void draw(Graphics g) {
		if (this.sprite != null) {
			this.sprite.draw(g, this.x, this.y);
		}
	}

	public final void drawShadow(Graphics g) {
		UiAssets.getShadowSheet().draw(g, this.x, this.y, 1, 3);
	}

	/** The HP bar over the head and the hit numbers and buffs. */
	public final void drawOverlay(Graphics g) {
		if (this.stats == null || this.sprite == null) {
			return;
		}
		int max = this.stats.getMaxHp();
		// The bar sits 8 pixels above the top of the sprite frame.
		int barY = this.y - this.sprite.getFrameHeight() - 8;
		int barX = this.x - barSize[1] / 2;
		Painter.resetClip(g);
		g.setColor(0x200101);
		g.fillRect(barX, barY, barSize[1], barSize[0]);
		// A max of 0 leaves only the dark background and avoids dividing by zero.
		if (max > 0) {
			// HP above max is clamped so the fill never overruns the bar. With the default
			// 40-pixel bar, 50 of 200 HP gives 38 * 50 / 200 = 9 pixels. Multiplying first keeps
			// the precision.
			int hp = getCurrentHp() > max ? max : getCurrentHp();
			g.setColor(0xFF0000);
			g.fillRect(barX + 1, barY + 1, (barSize[1] - 2) * hp / max, barSize[0] - 2);
		}
		if (this.overlay.getPopupCount() > 0) {
			this.overlay.drawPopups(g, this.x, barY - 4);
		}
		if (this.overlay.getBuffCount() > 0) {
			this.overlay.drawBuffEffects(g, this.x, this.y);
		}
	}

	public final void release() {
		stopAction();
		this.movement.clear();
		this.overlay.reset();
		this.overlay.clearPopups();
		this.overlay.clearBuffs();
		// With no sprite, update and draw do nothing and getId returns -1 until setTemplate or
		// setItem runs again.
		this.sprite = null;
		this.template = null;
		this.visible = false;
		this.active = false;
	}
}
