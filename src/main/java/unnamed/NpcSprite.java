/*
 * An NPC decoded by parse, which reads its position, name, dialog lines and image ids and builds
 * labels from them. Each frame, drawHighlight paints the shadow; in state 1, when the player
 * overlaps the NPC's 16x16 area, it also paints a pulsing marker and picks the animation half that
 * faces the player. drawBody then stacks images upward from the given point. updateAnimation
 * advances the body animation. The quest flag sheets are static and shared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcSprite {
	private short posX;
	private short posY;
	private String name;
	private byte kindByte;
	private String dialogText;
	/**
	 * Percent weight that getDialogText compares against a random number to pick an alternate
	 * line.
	 */
	private byte chance;
	private byte textCount;
	private String[] dialogTexts;
	public int getState() {
		return this.state;
	}

	public void setState(int s) {
		this.state = s;
	}

	private int index;
	/**
	 * The hover highlight and interaction run only when this is 1.
	 */
	private int state;
	private byte interactFlag;
	private short level;
	private short number;
	private TextLabel titleLabel;
	private TextLabel spriteLabel;
	/**
	 * When above 0, the body is drawn through progressTrack, which parse creates only in that
	 * case.
	 */
	private short pieceCount;
	private ProgressTrack progressTrack;
	private byte badge;
	/**
	 * Values 0 to 2 show the quest flag of that index. parse sets 3, which shows no flag.
	 */
	private byte mode;
	/**
	 * Cycles 0..7; divided by 4, it picks one of the two frames of a flag.
	 */
	private byte iconFrame;
	/**
	 * Cycles 0..14; divided by 3, it gives select frames 0..4, each held for three draws. For
	 * example, phase 7 gives frame 2.
	 */
	private byte glowPhase;
	private static SpriteSheet2 questSheet;
	private static SpriteSheet2 smallQuestSheet;

	private static Image pressTipImage=UiAssets.loadUiImage("npcpresstip");

	/**
	 * Frame within the current sequence is animStep/2, so each frame lasts two updates.
	 */
	private short animStep;
	/**
	 * Index of the sequence being played. drawHighlight keeps it in the half that faces the
	 * player.
	 */
	private short frameIndex;
	private long lastTime;

	/**
	 * Height of the first body frame, measured once the frames are ready; 0 means it has not been
	 * measured yet.
	 */
	private short cachedOffset;
	/**
	 * Set by drawHighlight and read by drawBody, so drawHighlight must run first in each frame.
	 */
	private boolean hovered;

	/**
	 * Reads values in wire order and skips the ones it does not keep. titleLabel is named from
	 * number and spriteLabel from level; for example, number 42 gives "42" plus the first
	 * extension.
	 */
	public static NpcSprite parse(NetMessage mz) {
		NpcSprite npcObj = new NpcSprite();
		npcObj.posX = mz.readShort();
		npcObj.posY = mz.readShort();
		mz.readInt();
		npcObj.name = mz.readString();
		mz.readString();
		npcObj.kindByte = mz.readByte();
		mz.readByte();
		mz.readByte();
		npcObj.index = mz.readInt();
		npcObj.dialogText = mz.readString();
		npcObj.chance = mz.readByte();
		npcObj.textCount = mz.readByte();
		npcObj.dialogTexts = mz.readStrings(npcObj.textCount);
		mz.readShort();
		npcObj.interactFlag = mz.readByte();
		npcObj.level = mz.readShort();
		npcObj.number = mz.readShort();
		StringBuffer buffer = new StringBuffer();
		buffer.append(npcObj.number);
		buffer.append(AssetTypes.EXTENSIONS[0]);
		String label = buffer.toString();
		npcObj.titleLabel = new TextLabel(true, (byte) 4, label,
				UiAssets.wenhaoImage);
		npcObj.spriteLabel = new TextLabel(true, (byte) 11, npcObj.level
				+ AssetTypes.EXTENSIONS[0], null);
		// pieceCount comes after the level and number on the wire, so it is read after both labels
		// are built.
		npcObj.pieceCount = mz.readShort();
		if (npcObj.pieceCount > 0) {
			npcObj.progressTrack = new ProgressTrack(true, (byte) 13,
					"" + npcObj.pieceCount);
		}
		npcObj.badge = mz.readByte();
		npcObj.mode = 3;
		npcObj.animStep = 0;
		npcObj.frameIndex = 0;
		return npcObj;
	}

	/**
	 * The first construction loads both flag images and sets their frame tables, and later
	 * instances reuse them.
	 */
	private NpcSprite() {
		if (questSheet == null) {
			questSheet = new SpriteSheet2();
			questSheet.image = (UiAssets.loadUiImage("questflag"));
			questSheet.frames = new short[][] {
					new short[] { 0, 0, 6, 17 }, new short[] { 6, 0, 7, 19 },
					new short[] { 0, 19, 9, 16 }, new short[] { 9, 19, 10, 19 },
					new short[] { 0, 38, 9, 16 }, new short[] { 9, 38, 10, 19 } };
			smallQuestSheet = new SpriteSheet2();
			smallQuestSheet.image = (UiAssets.loadUiImage("smallquestflag"));
			smallQuestSheet.frames = new short[][] { new short[] { 0, 0, 1, 7 },
					new short[] { 1, 0, 5, 7 }, new short[] { 6, 0, 5, 7 } };
		}
	}

	public final int getIndex() {
		return index;
	}

	public final short getX() {
		return posX;
	}

	public final short getY() {
		return posY;
	}

	/**
	 * Paints the shadow only in shadow mode 1. While the player overlaps and interactFlag is 1,
	 * every call syncs the player's bars and revives the hero if that hero reports ready.
	 */
	public final void drawHighlight(Graphics g, int x, int y) {
		if (SettingsScreen.shadowMode == 1) {
			UiAssets.getShadowSheet().draw(g, x, y, badge, 3);
		}
		this.hovered = false;
		Hero2 player=GameWorld.getInstance().getPlayer();
		if (state == 1 && player.getHitBox().intersects(posX<<4,posY<<4,16,16)) {
			if (interactFlag == 1) {
				player.syncBars();
				Mercenary hero;
				if (GameWorld.getInstance().getHero() != null
						&& (hero = GameWorld.getInstance().getHero()).isReady()) {
					hero.revive();
				}
			}
			this.hovered = true;
			int modVal;
			glowPhase = (byte)(modVal=((glowPhase + 1) % 15));
			modVal/=3;
			
			UiAssets.drawSelect(g, UiAssets.npcSelectImage, modVal, x, y - 3);
			
			short spriteWidth;
			if ((this.pieceCount > 0)
					&& (this.progressTrack.getFrames() != null)
					&& ((spriteWidth = this.progressTrack.getFrames().width) > 1)) {
				// pick the half of the frame set facing the player
				if (posX << 4 > player.getX()) {
					// The first condition holds when the NPC's world x is greater than the
					// player's. For example, width 6 keeps frameIndex in 0..2 in that case, and
					// 3..5 otherwise.
					frameIndex = (byte)(frameIndex % (spriteWidth / 2));
				} else {
					frameIndex = (byte)(frameIndex % (spriteWidth / 2) + spriteWidth / 2);
				}
			}
		}
	}

	/**
	 * Draws from the bottom up, moving y up by each drawn height plus 4. While titleLabel, then
	 * progressTrack, is still loading, 32 pixels are reserved and one load is started per call.
	 * The track's frames are drawn using titleLabel's image.
	 */
	public final void drawBody(Graphics g, int x, int y) {
		int H=cachedOffset;
		if (this.pieceCount > 0) {
			if (!this.titleLabel.isReady()) {
				H= 32;
				this.titleLabel.load();
			} else if (!this.progressTrack.isReady()) {
				H= 32;
				this.progressTrack.load();
			}
			else
			{
				if (H == 0) {
					// The height is measured only once and reused on later calls.
					H= this.cachedOffset = (short) this.progressTrack.getFrames().frameAt(0, 0).height;
				}
				this.progressTrack.draw(g,this.titleLabel.getImage(),frameIndex,animStep/2,x, y);
			}
		} else {
			H=			this.titleLabel.draw(g, x, y, 33);
		}
		y -=H+4;

		H= 4
				+this.spriteLabel.draw(g, x, y,
						33);
		y-=H;

		if ((this.mode == 0) || (this.mode == 1) || (this.mode == 2)) {
			// For example, mode 1 with iconFrame 5 draws frame 1*2+5/4 = 3; the flag then takes 16
			// pixels plus a gap of 4.
			questSheet.draw(g, x, y-9,this.mode*2+(iconFrame/4),3);
			iconFrame=(byte)((iconFrame + 1) % 8);
			y -= 16+4;
		}
		// The tip needs hovered from this frame's drawHighlight, hint mode 1 and game state 1.
		if ((this.hovered)&&(SettingsScreen.operationHintMode==1)&&(GameStateManager.getInstance().getState()==1))
		{
				Painter.drawImage(g, pressTipImage, x, y,0,0, pressTipImage.getWidth(),pressTipImage.getHeight(), 33);
		}
	}

	public final byte getMode() {
		return mode;
	}

	public final void setMode(byte m) {
		this.mode = m;
	}

	public final String getName() {
		return name;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Runs only once the track is ready. With at least 4 sequences, an even index loops, and at
	 * most once every 3000 ms it may switch to the next odd index when FontMetrics.randomInt(100)
	 * exceeds 50. An odd index plays once and then steps back down. Fewer sequences simply loop.
	 */
	public final void updateAnimation() {
		if ((this.pieceCount > 0) && (this.progressTrack.isReady())) {
			if (this.progressTrack.getFrames().width >= 4) {
				if (frameIndex % 2 == 0) {
					// every three seconds there is a chance to switch to the odd (action) sequence
					if (System.currentTimeMillis() - this.lastTime >= 3000L) {
						this.lastTime = System.currentTimeMillis();
						// lastTime is reset whether or not the switch happens, so the next chance
						// comes 3000 ms later. The return skips this call's step advance.
						if (FontMetrics.randomInt(100) > 50) {
							this.frameIndex++;
							this.animStep=0;
							return;
						}
					}
					this.animStep++;
					if (this.animStep/2 >= this.progressTrack.getFrames().sequences[this.frameIndex].length) {
						animStep=0;
					}
				} else {
					this.animStep++;
					if (this.animStep/2 >= this.progressTrack.getFrames().sequences[this.frameIndex].length) {
						// Returning to the even sequence below restarts it at step 0.
						this.frameIndex--;
						this.animStep=0;
					}
				}
			} else {
				this.animStep++;
				if (this.animStep/2 >= this.progressTrack.getFrames().sequences[this.frameIndex].length) {
					animStep=0;
				}
			}
		}
	}

	public final TextLabel getSprite() {
		return spriteLabel;
	}

	/**
	 * Builds only questSheet. smallQuestSheet is set only in the constructor, and only while
	 * questSheet is still null.
	 */
	public static SpriteSheet2 getQuestFlags() {
		if (questSheet == null) {
			questSheet = new SpriteSheet2();
			questSheet.image = UiAssets.loadUiImage("questflag");
			questSheet.frames = new short[][] {
					new short[] { 0, 0, 6, 17 }, new short[] { 6, 0, 7, 19 },
					new short[] { 0, 19, 9, 16 }, new short[] { 9, 19, 10, 19 },
					new short[] { 0, 38, 9, 16 }, new short[] { 9, 38, 10, 19 } };
		}
		return questSheet;
	}

	public static SpriteSheet2 getSmallQuestFlags() {
		return smallQuestSheet;
	}

	/**
	 * When textCount is non-zero and chance exceeds a random value below 100, returns a random
	 * alternate line. Otherwise it returns the main dialog text.
	 */
	public final String getDialogText() {
		if ((this.textCount != 0) && (this.chance > FontMetrics.randomInt(100))) {
			return this.dialogTexts[FontMetrics.randomInt(this.textCount)];
		}
		return this.dialogText;
	}

	public final byte getKindByte() {
		return kindByte;
	}
}
