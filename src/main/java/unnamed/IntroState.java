package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle intro shown while the battle map loads: the logo slides in from the left and the
 * running icon from the right until they meet, the sides are listed, and the screen fades to
 * black (progress 0..255) once loading is done. BattleCanvas advances the fields each frame.
 */
public final class IntroState {
    public EnemyGroup group;
    public Image background;
    public Image logo;
    public Image icon;
    public boolean ready;
    public boolean pendingEnd;
    public boolean scrolling;
    public int offsetX;
    public int remaining;
    public int progress;
    /** steps[0] is the logo width: the slide stops when the logo's right edge meets the icon. */
    public int[] steps;
    /** Cel of the running icon, 0..3. */
    public int frameIndex;

    public final void start() {
        this.background = UiAssets.loadUiImage("fightbg");
        this.logo = UiAssets.loadUiImage("fightlogo");
        this.icon = BattleCanvas.getInstance().enemySelectImage;
        int logoWidth = this.logo == null ? 0 : this.logo.getWidth();
        this.steps = new int[]{logoWidth};
        // The logo starts fully off the left edge and the icon starts at the right edge.
        this.offsetX = -logoWidth;
        this.remaining = GameConfig.screenWidth;
        this.progress = 0;
        this.frameIndex = 0;
        this.ready = false;
        this.pendingEnd = false;
        this.scrolling = true;
    }

    public final void draw(Graphics g) {
        int w = GameConfig.screenWidth;
        int h = GameConfig.screenHeight;
        // The clip is reset to the full screen first, because a clip left by earlier drawing would
        // cut the frame.
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (this.background != null) {
            g.drawImage(this.background, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        int y = h / 3;
        if (this.logo != null) {
            g.drawImage(this.logo, this.offsetX, y, Graphics.VCENTER | Graphics.LEFT);
        }
        if (this.icon != null) {
            // The icon is a strip of four cels. The clip shows one cel, and the image is shifted
            // left by frameIndex cels to bring the wanted one into view.
            int cel = this.icon.getWidth() / 4;
            g.setClip(this.remaining, 0, cel, h);
            g.drawImage(this.icon, this.remaining - this.frameIndex * cel, y, Graphics.VCENTER | Graphics.LEFT);
            g.setClip(0, 0, w, h);
        }
        if (this.group != null && !this.scrolling) {
            // The two sides are listed in two columns, codes below 50 on the left.
            byte[] codes = this.group.getCodes();
            int line = FontMetrics.lineHeight;
            int[] rows = new int[2];
            for (int i = 0; i < codes.length; ++i) {
                // Codes below 50 go in the left column. Each column counts its own rows.
                int side = codes[i] < 50 ? 0 : 1;
                Unit profile = this.group.getProfile(i);
                g.setColor(Unit.tierColor(profile.tier));
                g.drawString(profile.name, side == 0 ? w / 4 : w * 3 / 4, y + 30 + rows[side]++ * line, Graphics.TOP | Graphics.HCENTER);
            }
        }
        ProgressBar.getInstance().draw(g, h - 16);
        // At progress 0 no fade is drawn. Higher values darken the whole screen up to 255.
        if (this.progress > 0) {
            ScreenPainter.fillTiledRect(g, 0, 0, w, h, 0, this.progress);
        }
    }
}
