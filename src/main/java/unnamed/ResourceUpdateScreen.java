/*
 * Runs the resource version check and download flow, one step per update() call. onEnter sends the
 * stored resource version through the server handler, and update() waits in state 100 for the
 * reply. Depending on the response type, update() then reloads local caches, downloads missing
 * images one at a time, registers server-sent entries and saves the new version before handing off
 * to scene state 7. Errors and an outdated-client prompt park the screen in a message box, where
 * onKey exits, opens the download page or goes back. render draws the prompt, wait bar or animated
 * progress text that matches the current state.
 */
package unnamed;

import com.evrabex.GameLoop;
import com.evrabex.MainMidlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ResourceUpdateScreen extends Screen {

    /**
     * Reply handler from MessageRouter.getTeamHandler(). update() polls its ready and downloadDone
     * flags and reads its reply fields, and the reference is dropped once the flow leaves this
     * screen.
     */
    private ResourceDownloader serverInfo;

    /**
     * Holds the stored resource version, which is overwritten with the server's version once
     * updating finishes.
     */
    private PlayerData resourceManager;

    private ProgressBar progressBar;

    private byte state3; // 100-waiting for the server's reply; 103-outdated client, download prompt; 0-loading local resources; 1-registering resource entries sent by the server; 2-downloading pending resources; 3-connection timed out; 4-cannot log in (world server unreachable or server not yet updated).

    /**
     * State codes compared with state3: s100 holds 0, s0 holds 1, s1 holds 2, s2 holds 3 and s3
     * holds 4, so the suffix is not the value.
     */
    private byte s100 = 0;

    private byte s0 = 1;

    private byte s1 = 2;

    private byte s2 = 3;

    private byte s3 = 4;

    /**
     * Step counter for the current state: a cache slot in state 0, a pending item in state 2 and a
     * server item in state 1. It is reset to 0 on each switch between these states.
     */
    private int index;

    /**
     * True while a fetch started in state 2 is in flight; the next item waits until
     * serverInfo.downloadDone is seen.
     */
    private boolean pending;

    private Vector pendingItems;

    private byte frameTick = 0;

    private byte frameIndex = 0;

    private short textWidth = 0;

    private int textX = 0;

    private int textY = 0;

    private byte dotWidth = 0;

    /**
     * When true, finishing the downloads goes straight to returnToLogin. When false, state 1
     * registers the server's entries first.
     */
    private boolean needsUpdate = false;

    /**
     * Base names of the ten type-14 images that must be cached; each is used with
     * AssetTypes.EXTENSIONS[0] appended.
     */
    private static final String[] resourceKeys = {"1000", "1001", "2001", "10011", "1002", "2002", "1004", "10041",
            "2004", "20041"};

    public final void update() {
        if (this.state3 == 100) {
            // This is checked before any reply, so while it reports true the screen stops waiting
            // and shows the timeout message in state 3.
            if (MessageRouter.isSessionReady()) {
                this.state3 = s2;
                MessageBox.getInstance().setOkMessage("连接超时，请返回重试！");
                return;
            }
            if (this.serverInfo.ready) {
                // Clearing the flag first means each reply is handled once.
                this.serverInfo.ready = false;
                byte b;
                // Type 0 queues only the ten base images that are absent from ResourceCache. If
                // none are absent, the screen leaves at once without downloading.
                if ((b = this.serverInfo.responseType) == 0) {
                    this.pendingItems = new Vector<>(resourceKeys.length, 3);
                    boolean allCached = true;
                    for (int idx = 0; idx < resourceKeys.length; idx++) {
                        ImageData item = ResourceCache.find((byte) 14,
                                resourceKeys[idx] + AssetTypes.EXTENSIONS[0]);
                        if (item == null) {
                            ImageData newItem = new ImageData((byte) 14);
                            newItem.setName(resourceKeys[idx] + AssetTypes.EXTENSIONS[0]);
                            this.pendingItems.addElement(newItem);
                            allCached = false;
                        }
                    }
                    if (allCached) {
                        this.returnToLogin();
                        return;
                    }
                    this.progressBar = ProgressBar.getInstance();
                    // The bar counts queued downloads plus server items: 3 missing images and
                    // itemCount 5 give a total of 8.
                    int nItems = this.pendingItems.size() + this.serverInfo.itemCount;
                    this.progressBar.reset(nItems, GameConfig.screenWidth - 50);
                    this.progressBar.setTarget(0);
                    this.index = 0;
                    super.pending = null;
                    this.needsUpdate = true;
                    this.state3 = s1;
                    return;
                }
                if (b == 1) {
                    this.needsUpdate = false;
                    byte fileFlag;
                    // fileFlag 1 queues all ten base images regardless of the cache and first
                    // reloads every local cache slot in state 0, so the bar counts flags.length
                    // plus 10.
                    if ((fileFlag = this.serverInfo.fileFlag) == 1) {
                        this.needsUpdate = true;
                        this.pendingItems = new Vector<>(resourceKeys.length, 3);
                        for (int i = 0; i < resourceKeys.length; i++) {
                            ImageData item = new ImageData((byte) 14);
                            item.setName(resourceKeys[i] + AssetTypes.EXTENSIONS[0]);
                            this.pendingItems.addElement(item);
                        }
                        this.progressBar = ProgressBar.getInstance();
                        this.progressBar.reset(ResourceCache.flags.length + this.pendingItems.size(),
                                GameConfig.screenWidth - 50);
                        this.progressBar.setTarget(0);
                        this.index = 0;
                        super.pending = null;
                        this.state3 = 0;
                        return;
                    }
                    // Otherwise, the missing base images and every name in the first groupCount
                    // groups are queued, each with its group's type. needsUpdate stays false, so
                    // state 1 registers the server items after downloading.
                    this.pendingItems = new Vector<>(resourceKeys.length, 3);
                    for (int i = 0; i < resourceKeys.length; i++) {
                        ImageData item = ResourceCache.find((byte) 14, resourceKeys[i] + AssetTypes.EXTENSIONS[0]);
                        if (item == null) {
                            ImageData newItem = new ImageData((byte) 14);
                            newItem.setName(resourceKeys[i] + AssetTypes.EXTENSIONS[0]);
                            this.pendingItems.addElement(newItem);
                        }
                    }
                    for (int i = 0; i < this.serverInfo.groupCount; i++) {
                        ResFileEntry group = this.serverInfo.groups[i];
                        for (int idx = 0; idx < group.nameCount; idx++) {
                            ImageData groupItem;
                            (groupItem = new ImageData(group.type)).setName(group.names[idx]);
                            this.pendingItems.addElement(groupItem);
                        }
                    }
                    this.progressBar = ProgressBar.getInstance();
                    int i = this.pendingItems.size() + this.serverInfo.itemCount;
                    this.progressBar.reset(i, GameConfig.screenWidth - 50);
                    this.progressBar.setTarget(0);
                    this.index = 0;
                    super.pending = null;
                    this.state3 = s1;
                    return;
                }
                if (b == 2) {
                    MessageBox.getAltInstance()
                            .setArrowMessage("当前客户端版本已过期，只有更新客户端后才可进入游戏。是否转入下载界面?");
                    this.state3 = 103;
                    return;
                }
                if (b == 3) {
                    MessageBox.getInstance().setOkMessage("世界服务器无法连接");
                    this.state3 = s3;
                    return;
                }
                if (b == 4) {
                    MessageBox.getInstance().setOkMessage("您的客户端版本已经最新，请等待服务器更新后登录。");
                    this.state3 = s3;

                }
                // A response type outside 0 to 4 is consumed with no state change, so the screen
                // stays in state 100.
                return;
            }
            return;
        }
        if (this.state3 == 0) {
            // One cache slot loads per frame, and index runs one past flags.length. With 4 slots,
            // loads happen at 0 to 3 and the version is saved on the frame where index reaches 5.
            if (this.index < ResourceCache.flags.length) {
                ResourceCache.load((byte) this.index);
                this.progressBar.setTarget(this.progressBar.getTarget() + 1);
            }
            this.index++;
            if (this.index > ResourceCache.flags.length) {
                this.copyResourceVersion();
                this.index = 0;
                this.state3 = s1;
            }
            this.progressBar.animate();
            return;
        }
        if (this.state3 == s1) {
            // Downloads run one at a time: a new fetch starts only after downloadDone reports that
            // the previous one finished.
            if (this.pending) {
                if (this.serverInfo.downloadDone) {
                    this.serverInfo.downloadDone = false;
                    this.progressBar.setTarget(this.progressBar.getTarget() + 1);
                    this.index++;
                    this.pending = false;
                }
            } else if (this.index < this.pendingItems.size()) {
                // downloadDone is cleared before starting, so a flag left from an earlier item is
                // not taken for this one.
                this.serverInfo.downloadDone = false;
                ImageData item;
                // The item's type indexes ResourceCache.flags. A flag of 1 starts a ProgressTrack
                // with the type and index; any other value calls fetch().
                if (ResourceCache.flags[(item = (ImageData) this.pendingItems.elementAt(this.index)).getType()]
                        == 1) {
                    ProgressTrack p;
                    (p = new ProgressTrack(true, item.getType(), item.getIndex())).start();
                } else {
                    item.fetch();
                }
                this.pending = true;
            } else {
                this.index = 0;
                if (this.needsUpdate) {
                    this.returnToLogin();
                } else {
                    this.state3 = s0;
                }
            }
            this.progressBar.animate();
            return;
        }
        if (this.state3 == s0) {
            byte count;
            // Registers every name of one server item per frame, then, one frame after the last
            // item, saves the server's version and returns to login.
            if (this.index < (count = this.serverInfo.itemCount)) {
                for (int i = 0; i < this.serverInfo.items[index].nameCount; i++) {
                    ResourceCache.register(this.serverInfo.items[index].type,
                            this.serverInfo.items[index].names[i]);
                }
                this.progressBar.setTarget(this.progressBar.getTarget() + 1);
            }
            this.index++;
            if (this.index > count) {
                this.copyResourceVersion();
                this.returnToLogin();
            }
            this.progressBar.animate();
        }
    }

    private void copyResourceVersion() {
        // Copies the server's version into PlayerData and saves it, so the next onEnter reports
        // that version.
        PlayerData manager = this.resourceManager;
        short version = this.serverInfo.version;
        PlayerData manager1 = manager;
        manager.version = version;
        this.resourceManager.save();
    }

    private void returnToLogin() {
        // Drops the overlay and handler reference, switches SceneManager to state 7 and gives this
        // screen to the help scene through setPending.
        super.pending = null;
        this.serverInfo = null;
        SceneManager.getInstance().setState((byte) 7);
        ((Screen) SceneManager.getInstance().getHelpScene()).setPending(this);
    }

    /**
     * Loads shared UI assets, reloads and stores the player data and sends the version request. It then waits
     * in state 100 for update() to see the reply.
     */
    public final void onEnter() {
        UiAssets.unloadCover();
        UiAssets.loadGameLogo();
        UiAssets.loadMapItemSelect();
        UiAssets.loadNpcSelect();
        UiAssets.loadSkillNum();
        UiAssets.loadItemNone();
        UiAssets.loadShadow();
        this.resourceManager = PlayerData.getInstance();
        this.resourceManager.load();
        this.resourceManager.save();
        ResourceUpdateScreen self = this;
        this.serverInfo = MessageRouter.getTeamHandler();
        // ready is cleared before sending, so only a reply arriving after this request ends state
        // 100.
        self.serverInfo.ready = false;
        BasePacket connection = self.serverInfo;
        PlayerData manager;
        short version = (manager = this.resourceManager).version;
        BasePacket connection1 = connection;
        // Message id 0 with a 20-byte payload that carries the level byte, the status byte and the
        // stored version short.
        NetMessage message = new NetMessage();
        message.setId(0);
        message.setPayload(new byte[20]);
        message.writeByte(GameConfig.level);
        message.writeByte(GameConfig.status);
        message.writeShort(version);
        connection1.writeTo(message);
        this.state3 = 100;
        this.frameTick = 0;
        this.frameIndex = 0;
        this.textWidth = (short) FontMetrics.font.stringWidth("正在更新资源，请稍候");
        this.dotWidth = (byte) FontMetrics.font.charWidth('.');
        // The text is centred and sits one line height plus 4 pixels above the progress bar drawn
        // at screenHeight - 70.
        this.textX = (GameConfig.screenWidth - this.textWidth) / 2;
        this.textY = GameConfig.screenHeight - 70 - FontMetrics.lineHeight - 4;
    }

    public final void onKey(int i) {
        // In state 103, code 0 opens the download page through platformRequest. When that returns
        // true (the MIDlet must exit first), the game exits at once. Code 1 exits without
        // downloading.
        if (this.state3 == 103) {
            KeyResult result;
            if ((result = MessageBox.getAltInstance().handleKey2(i)).code == 0) {
                try {
                    StringBuffer buffer;
                    (buffer = new StringBuffer(GameConfig.serverName)).append('?');
                    buffer.append("jar=").append(GameConfig.jarName);
                    if (!((MIDlet) MainMidlet.getInstance()).platformRequest(buffer.toString())) {
                        return;
                    }
                    MessageRouter.clearAll();
                    GameLoop.running = false;
                    return;
                } catch (ConnectionNotFoundException ex) {
                    ConnectionNotFoundException error = ex;
                    ex.printStackTrace();
                    return;
                }
            }
            if (result.code == 1) {
                MessageRouter.clearAll();
                GameLoop.running = false;
                return;
            }
        } else if (this.state3 == s3) {
            KeyResult result;
            if ((result = MessageBox.getInstance().handleKey2(i)).code == 1) {
                MessageRouter.clearAll();
                GameLoop.running = false;
            }
        } else if (this.state3 == s2 && i == 5) {
            super.pending = null;
            this.serverInfo = null;
            SceneManager.getInstance().setState((byte) 2);
        }
    }

    public final void render(Graphics graphics) {
        Graphics g = graphics;
        Painter.fillRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0);
        UiAssets.drawSplash(g, true);
        if (this.state3 == 100) {
            if (super.pending != null) {
                super.pending.render(graphics);
            }
            ScreenPainter.drawWaitBarCenter(graphics);
        } else if (this.state3 == 103) {
            MessageBox.getAltInstance().draw(graphics);
        } else if (this.state3 == 0 || this.state3 == s0 || this.state3 == s1) {
            // frameTick counts render calls, so the pace of the dots follows the frame rate;
            // frameIndex wraps at 4, giving 0 to 3 dots.
            this.frameTick++;
            if (this.frameTick % 3 == 0) {
                this.frameTick = 0;
                this.frameIndex++;
            }
            if (this.frameIndex == 4) {
                this.frameIndex = 0;
            }
            graphics.setColor(1622538);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawString("正在更新资源，请稍候", this.textX, this.textY, 20);
            int x = this.textX + this.textWidth;
            for (int dot = 0; dot < this.frameIndex; dot++) {
                graphics.drawChar('.', x, this.textY, 20);
                x += this.dotWidth;
            }
            this.progressBar.draw(graphics, GameConfig.screenHeight - 70);
        } else if (this.state3 == s2 || this.state3 == s3) {
            MessageBox.getInstance().draw(graphics);
        }
        // The clip is reset so that a message box or the bar leaves no clip in place for later
        // drawing.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
