/*
 * Runs the pre-game account screens as one state machine kept in super.state. The screens are a
 * title menu, a login form, registration, password change and set, bind and unbind by SMS, an
 * announcement list, a notice pager and a server-zone picker. update polls reply flags on
 * MessageRouter's shop handler and moves between states. onKey handles canvas keys, render paints
 * the current state, and both commandAction methods take LCDUI form commands. super.phase holds
 * the state to return to after a message box closes. Typed values live in account and password and
 * are persisted through the PlayerData singleton.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.GameLoop;
import com.evrabex.MainMidlet;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * paintItem is handed to ItemDialog2 as its row renderer and to the zone SelectionListPanel. The
 * two commandAction overloads receive the OK, cancel and item commands of the shared CurrentForm
 * editors.
 */
public final class AccountLoginScreen extends Screen implements ActionListener, CommandListener, ItemCommandListener {
    /**
     * These constants share one byte space with the per-instance state fields below, which use 2
     * to 17. Every value compared with super.state or super.phase must stay distinct, or two
     * screens would be confused in update, onKey and render.
     */
    private static final byte STATE_TITLE = 101;
    private static final byte STATE_MAIN_MENU = 103;
    private static final byte STATE_LOGIN_FIELDS = 20;
    private static final byte STATE_CONNECTING = 106;
    private static final byte STATE_NOTICE = 110;
    /**
     * Values of zoneViewMode. In GRID mode keys go to the group row drawn by ScreenPainter and the
     * zone list cursor is held at -1. In PICK mode the zone SelectionListPanel takes the keys.
     */
    private static final byte MODE_ZONE_GRID = 119;
    private static final byte MODE_ZONE_PICK = 120;
    /**
     * menuStyle frame for each menu id. iconCodes is used for the selected row and iconCodesAlt
     * for the others, both indexed by the id in menuIds. drawServerList draws id 4 with id 5's
     * entry while useAltIcons is set.
     */
    private byte[] iconCodes = new byte[]{0, 1, 2, 3, 4, 5, 6};
    private byte[] iconCodesAlt = new byte[]{7, 8, 9, 10, 11, 12, 13};
    /**
     * Menu ids of the title screen in display order. enterState(STATE_TITLE) fills the array, and
     * onKey maps the list row in a KeyResult param to an id through it.
     */
    private int[] menuIds;
    private SpriteSheet2 menuStyle;
    private PlaceholderList menuList;
    /**
     * fieldStyle frame for each login-form row id, indexed by the id taken from fieldIds. Id 2
     * holds -1 because drawLoginForm draws that row as text and never reads its frame.
     */
    private byte[] frameIndexes = new byte[]{0, 1, -1, 14, 2, 7, 8, 26};
    /**
     * Row ids of the login form in display order. Ids 0 and 1 edit the account and password and id
     * 2 is the last-login line. Id 3 logs in to the stored zone, 4 logs in to slot 0, 5 opens
     * password change, 6 opens set-password and 7 opens registration.
     */
    private int[] fieldIds;
    private PlaceholderList fieldList;
    private TextField accountField;
    private TextField passwordField;
    private TextField newPasswordField;
    private TextField confirmPasswordField;
    private StringItem agreementItem;
    /**
     * Working copies of the typed credentials. enterState(stateLoginForm) and bindBlock reload
     * them from PlayerData. Every drawing path masks password with one asterisk per character.
     */
    private String account = "";
    private String password = "";
    private ChoiceGroup modeChoice;
    /**
     * Login mode sent with each login. It is 0 unless GameConfig.reservedKeyPressed lets
     * modeChoice set it. It is compared with the stored mode to decide whether saved zone data
     * still applies.
     */
    private int selectedMode;
    /**
     * Set once enterState(stateZoneList) has built the group sprites and zone list. Each login
     * path clears it so the next zone list is rebuilt from the handler's current zone table.
     */
    private boolean initialized;
    /**
     * While set, the title screen shows the alt message box asking whether to open upstreamUrl.
     * onKey routes title keys there before the menu.
     */
    private boolean urlPending;
    private String upstreamUrl;
    /**
     * Modal flags for the two MessageBox instances. alertPending covers the main box and clears on
     * a code-1 key; messagePending covers the alt box, which asks a yes/no question. render draws
     * whichever is set over the current screen.
     */
    private boolean alertPending;
    private boolean messagePending;
    /**
     * Set after a bind SMS reports success. The next real key in stateBind then logs in with the
     * bound account.
     */
    private boolean accountSaved;
    /**
     * Per-instance state codes. They are compared with super.state, super.phase and smsReturn, and
     * must not collide with the constants above.
     */
    private byte stateLoginForm = 2;
    private byte stateGameLogin = 3;
    private byte stateRegisterForm = 4;
    private byte stateRegisterWait = 5;
    private byte stateInputAccount = 7;
    private byte stateInputPassword = 8;
    private byte stateZoneList = 10;
    private byte stateLoginResponse = 11;
    private byte stateChangePassword = 12;
    private byte statePasswordResult = 13;
    private byte stateBind = 14;
    private byte stateSetPassword = 15;
    private byte stateSendSms = 16;
    private byte stateSmsSent = 17;
    /**
     * True while an announcement body is shown over the ItemDialog2 list. Keys then go to the main
     * message box.
     */
    private boolean detailShown;
    /**
     * State to return to when the SMS states finish. render also uses it to choose the screen
     * drawn behind the sending message.
     */
    private byte smsReturn;
    /**
     * Which SMS update builds. 0 is bind (account and password), 1 is unbind (password) and 2 is
     * set-password (bindPassword).
     */
    private byte smsKind;
    /**
     * Kind of the last SMS attempt let through. Together with smsMarker it drives the one-minute
     * throttle in enterState(stateSendSms).
     */
    private byte lastSmsKind;
    /**
     * Menu id that raised the URL prompt. If it is 6 and the prompt closes with code 1, the game
     * loop stops.
     */
    private int pendingAction;
    /**
     * Time in milliseconds of the last SMS attempt that passed the throttle.
     */
    private long smsMarker;
    /**
     * Source rectangles {x, y, w, h} in the welcome image for fieldStyle frames 0 to 30. Rows pick
     * them through frameIndexes, and the bind pages use fixed indexes 0, 1, 29 and 30.
     */
    private short[][] fieldCellsLayout = new short[][]{
        {0, 0, 25, 13}, {25, 0, 25, 13}, {50, 0, 25, 13},
        {0, 13, 37, 13}, {37, 13, 37, 13}, {74, 13, 37, 13}, {111, 13, 37, 13},
        {0, 26, 49, 13}, {49, 26, 49, 13}, {98, 26, 49, 13}, {0, 39, 49, 13}, {49, 39, 49, 13}, {98, 39, 49, 13},
        {0, 52, 49, 13}, {49, 52, 49, 13}, {98, 52, 49, 13}, {0, 65, 49, 13}, {49, 65, 49, 13}, {98, 65, 49, 13},
        {0, 78, 49, 13}, {49, 78, 49, 13}, {98, 78, 49, 13}, {0, 91, 49, 13}, {49, 91, 49, 13}, {98, 91, 49, 13},
        {0, 104, 49, 13}, {49, 104, 49, 13}, {0, 117, 61, 13}, {61, 117, 61, 13}, {0, 130, 49, 13}, {49, 130, 49, 13}};
    /**
     * Register reply texts indexed by the server's result code. Result -1 uses server-sent text
     * instead. Result 0 is shown through the alt box as a yes/no prompt whose yes opens the bind
     * screen from the zone list.
     */
    private String[] serverMessages = new String[]{
        "\u606d\u559c\u6ce8\u518c\u6210\u529f\uff01\u53d1\u90011\u6761\u77ed\u4fe1\u5373\u53ef\u5c06\u8d26\u53f7\u4e0e\u60a8\u7684\u624b\u673a\u53f7\u7801\u7ed1\u5b9a\uff0c\u4fbf\u4e8e\u4ee5\u540e\u627e\u56de\u5bc6\u7801\uff0c\u662f\u5426\u7acb\u5373\u7ed1\u5b9a\uff1f",
        "\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002",
        "\u5bf9\u4e0d\u8d77\uff0c\u76ee\u524d\u5c1a\u672a\u5f00\u653e\u6ce8\u518c\u3002",
        "\u8d26\u53f7\u53ea\u80fd\u75313-11\u4f4d\u957f\u5ea6\u7684\u5b57\u6bcd\u6216\u6570\u5b57\u7ec4\u6210\u3002",
        "\u5bc6\u7801\u53ea\u80fd\u75316-8\u4f4d\u957f\u5ea6\u7684\u5b57\u6bcd\u6216\u6570\u5b57\u7ec4\u6210\u3002",
        "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u3002",
        "\u8fd9\u4e2a\u8d26\u53f7\u5df2\u7ecf\u88ab\u4f7f\u7528\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u3002",
        "\u6ce8\u518c\u5931\u8d25\uff1a\u670d\u52a1\u5668\u5fd9\u788c\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002"};
    /**
     * Help lines appended under form fields. Index 0 precedes 1 or 2 on every editor, 1 goes with
     * account input, 2 with password input, and 3 appears only on the register form.
     */
    private String[] fieldLabels = new String[]{
        "\u3010\u53cb\u60c5\u63d0\u793a\u3011", "\u8d26\u53f7\uff1a3-11\u4f4d\u957f\u5ea6\u7684\u5b57\u6bcd\u6216\u6570\u5b57", "\u5bc6\u7801\uff1a6-8\u4f4d\u957f\u5ea6\u7684\u5b57\u6bcd\u6216\u6570\u5b57",
        "\u7528\u6237\u534f\u8bae\uff1a\u8bf7\u5148\u4ed4\u7ec6\u9605\u8bfb\u5e76\u540c\u610f\u540e\u9009\u52fe"};
    /**
     * Checkbox on the register form. commandAction refuses OK while it is unticked.
     */
    private ChoiceGroup agreementChoice;
    private SpriteSheet2 fieldStyle;
    // 102: page tabs; 8, 9, 10: bind form and its inputs; 88, 89: unbind form and its input
    private byte bindModeState;
    /**
     * Row cursor on the bind page (0 to 2) or the unbind page (0 to 1). onKey clamps it to those
     * ranges.
     */
    private byte bindStep;
    /**
     * Heading drawn at the top of the bind or unbind page. bindBlock chooses it.
     */
    private String bindMessage;
    private MarkupText bindText;
    private String bindPassword;
    /**
     * Key-help bar of the bind pages. bindBlock builds it and sets its text only when it is null,
     * so it is kept for the life of this screen.
     */
    private TitleBar bindBar;
    /**
     * Zones inside the selected group. refreshSelection resizes it to the group's row count.
     */
    private SelectionListPanel zoneSelectList;
    /**
     * Zone table captured when the zone list is built. zoneEntries is indexed [group][row] and
     * zoneNames by group; the selected group comes from ScreenPainter.getSelectedIndex.
     */
    private ZoneTable worldData;
    private byte zoneViewMode;
    /**
     * One sprite per group, normal and alternate. They are passed to ScreenPainter.drawItemRowAt
     * to draw the group row.
     */
    private SpriteFrame[] zoneCellA;
    private SpriteFrame[] zoneCellAAlt;
    /**
     * Static, so the area image and its two cell tables are loaded once and shared by every
     * instance.
     */
    private static SpriteSheet2 zoneStyle;
    private static SpriteSheet2 zoneStyleAlt;
    /**
     * Only boxWidth is read here, to place the zone status column in paintItem.
     */
    protected PopupFrame menuPanel;
    /**
     * Notice pager state. visibleLines is the number of lines per page and topLine is the first
     * line drawn. totalPages is the line count divided by the page size, one less than the page
     * count when the division leaves a remainder, and currentPage counts from 1.
     */
    private MarkupText noticeText;
    private byte visibleLines;
    private byte topLine;
    private byte totalPages;
    private byte currentPage;
    /**
     * When true, menu id 4 is drawn with id 5's frames. Choosing id 4 clears it, and setAltIcon
     * sets it from outside.
     */
    private boolean useAltIcons;
    /**
     * Window over menuIds drawn on the title screen. At most six rows fit, so a seven-item menu
     * scrolls by one row.
     */
    private int visibleStart;
    private int visibleCount;
    /**
     * Outcome of the last sendSms: 0 before it finishes, 1 sent, 2 failed. It is static because
     * sendSms is static.
     */
    private static int smsResult = 0;

    /**
     * lastSmsKind starts at -1 so no first SMS matches it and the throttle cannot block it. A null
     * bindBar makes bindBlock build the bar on first use.
     */
    public AccountLoginScreen() {
        this.lastSmsKind = -1;
        this.bindBar = null;
        this.useAltIcons = true;
    }

    /**
     * Polls the shop handler's reply flags for whichever state sent a request. Each flag is
     * cleared before its result is read, so one reply is handled once. Messages are shown through
     * STATE_MAIN_MENU, whose close returns to super.phase, so each branch sets phase before
     * switching there.
     */
    public final void update() {
        if (super.state == stateGameLogin) {
            if (MessageRouter.getShopHandler().loginResponded) {
                MessageRouter.getShopHandler().loginResponded = false;
                // Any hero left over from an earlier game session is dismissed before the login
                // result is handled.
                if (GameWorld.getInstance().getHero() != null) {
                    GameWorld.getInstance().getHero().dismiss();
                }
                byte serverResult;
                // Results 0 to 3 all go on past the login. Unless the session is kept, the stored
                // role and names are wiped and saved, so the zone screen starts without an old
                // role.
                switch (serverResult = MessageRouter.getShopHandler().loginResult) {
                case 0:
                case 1:
                case 2:
                case 3:
                    if (!PlayerData.getInstance().isSessionKept()) {
                        PlayerData.getInstance().setRoleId(-1);
                        PlayerData.getInstance().setLastRoleName("");
                        PlayerData.getInstance().setNickname("");
                        PlayerData.getInstance().save();
                    }
                    break;
                }
                // Any result other than 0 drops the pending overlay that render draws while
                // waiting.
                if (serverResult != 0) {
                    super.pending = null;
                }
                // A failed login started from the bind page sends the screen back to the login
                // form and makes it the return phase. Results 2 and 3 overwrite that phase with
                // the zone list below.
                if (super.phase == stateBind && serverResult != 0 && serverResult != 1) {
                    enterState(stateLoginForm);
                    super.phase = stateLoginForm;
                }
                // When the server notice carries code 1, results 1 to 3 open the zone list with
                // the notice text shown over it. This replaces the per-result messages of the
                // switch below.
                if ((serverResult == 1 || serverResult == 2 || serverResult == 3) &&
                        MessageRouter.getShopHandler().notice.code == 1) {
                    enterState(stateZoneList);
                    super.phase = super.state;
                    MessageBox.getInstance().setOkMessage(MessageRouter.getShopHandler().notice.message());
                    super.state = STATE_MAIN_MENU;
                    return;
                }
                // Result 0 waits for the enter reply and 1 opens the zone list. Results 2 and 3
                // open it under a fixed message. Every other result, -1 included, shows a message
                // over the screen in super.phase.
                switch (serverResult) {
                case -1:
                    MessageBox.getInstance().setOkMessage(MessageRouter.getShopHandler().loginMessage);
                    super.state = STATE_MAIN_MENU;
                    break;
                case 0:
                    // With busy set, the success branch of stateLoginResponse goes to STATE_TITLE
                    // instead of the login form or the zone list.
                    SceneManager.getInstance().setBusy(true);
                    super.state = stateLoginResponse;
                    break;
                case 1:
                    enterState(stateZoneList);
                    break;
                case 2:
                    enterState(stateZoneList);
                    super.phase = super.state;
                    MessageBox.getInstance().setOkMessage("\u6e38\u620f\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
                    super.state = STATE_MAIN_MENU;
                    break;
                case 3:
                    enterState(stateZoneList);
                    super.phase = super.state;
                    MessageBox.getInstance().setOkMessage("\u672a\u77e5\u7684\u6e38\u620f\u670d\u52a1\u5668\u3002");
                    super.state = STATE_MAIN_MENU;
                    break;
                case 4:
                    MessageBox.getInstance().setOkMessage("\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef\u3002");
                    super.state = STATE_MAIN_MENU;
                    break;
                case 5:
                    MessageBox.getInstance().setOkMessage("\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef\u3002");
                    super.state = STATE_MAIN_MENU;
                    break;
                case 6:
                    MessageBox.getInstance().setOkMessage("\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef\u3002");
                    super.state = STATE_MAIN_MENU;
                    break;
                case 7:
                    MessageBox.getInstance().setOkMessage("\u8d26\u53f7\u5df2\u51bb\u7ed3\u3002");
                    super.state = STATE_MAIN_MENU;
                    break;
                case 8:
                    MessageBox.getInstance().setOkMessage("\u8fde\u63a5\u6e38\u620f\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
                    super.state = STATE_MAIN_MENU;
                    break;
                case 9:
                    MessageBox.getInstance().setOkMessage("\u7531\u4e8e\u5145\u503c\u64cd\u4f5c\u88ab\u6682\u65f6\u9501\u5b9a\u3002");
                    super.state = STATE_MAIN_MENU;
                    break;
                case 13:
                    MessageBox.getInstance().setOkMessage("\u4e50\u4e50\u53f7\u6216\u5bc6\u7801\u9519\u8bef\uff0c\u627e\u56de\u5bc6\u7801\u8bf7\u8bbf\u95ee\u5f53\u4e50\u5b98\u7f51\uff1awap.d.cn");
                    super.state = STATE_MAIN_MENU;
                    break;
                default:
                    MessageBox.getInstance().setOkMessage("\u767b\u5f55\u5931\u8d25\u3002");
                    super.state = STATE_MAIN_MENU;
                }
            }
        } else if (super.state == stateRegisterWait) {
            if (MessageRouter.getShopHandler().registerResponded) {
                MessageRouter.getShopHandler().registerResponded = false;
                byte registerResult = MessageRouter.getShopHandler().registerResult;
                StringBuffer registerMessageBuilder = new StringBuffer();
                // Result -1 carries its own server text. Any other result picks the text from
                // serverMessages by index, so codes 0 to 7 are covered.
                if (registerResult == -1) {
                    registerMessageBuilder.append(MessageRouter.getShopHandler().registerMessage);
                } else {
                    registerMessageBuilder.append(serverMessages[registerResult]);
                }
                // enterState(stateLoginForm) runs first so the form rows exist for the later
                // return. The account and password it reloads are then replaced by the values just
                // registered.
                if (registerResult == 0) {
                    enterState(stateLoginForm);
                    account = accountField.getString();
                    password = passwordField.getString();
                    // The new account is stored with no zone, role or names, as a fresh account
                    // has none.
                    PlayerData.getInstance().setAccount(account);
                    PlayerData.getInstance().setPassword(password);
                    PlayerData playerData;
                    (playerData = PlayerData.getInstance()).setServerSlot(-1);
                    playerData.setRoleId(-1);
                    playerData.setLastRoleName("");
                    playerData.setNickname("");
                    playerData.save();
                    // Cleared so the next enterState(stateZoneList) rebuilds the list from the
                    // current zone table.
                    initialized = false;
                    enterState(stateZoneList);
                    // The alt prompt is answered in the zone-list branch of onKey. Later messages
                    // return to the login form.
                    super.phase = stateLoginForm;
                    MessageBox.getAltInstance().setArrowMessage(registerMessageBuilder.toString());
                    messagePending = true;
                } else {
                    MessageBox.getInstance().setOkMessage(registerMessageBuilder.toString());
                    super.state = STATE_MAIN_MENU;
                }
            }
        } else if (super.state == stateLoginResponse) {
            ServerInfoMessage shopHandler;
            if ((shopHandler = MessageRouter.getShopHandler()).enterResponded) {
                shopHandler.enterResponded = false;
                byte shopResult;
                // A failed enter drops the pending overlay. On success it stays for render while
                // the session switches servers.
                if ((shopResult = shopHandler.enterResult) != 0) {
                    super.pending = null;
                }
                // Success first picks where this screen resumes from SceneManager's flags. Busy
                // leads to the title, from-form leads to the login form, and otherwise the zone
                // list is used. The session then moves to the game server address from the reply.
                if (shopResult == 0) {
                    if (SceneManager.getInstance().isBusy()) {
                        super.state = STATE_TITLE;
                    } else if (SceneManager.getInstance().isFromForm()) {
                        super.state = stateLoginForm;
                    } else {
                        enterState(stateZoneList);
                    }
                    String phoneOrAddress = shopHandler.gameServerAddress;
                    boolean switchFlag;
                    // In net mode 0 a new connection is made only when the game server address
                    // differs from the one passed to every login connect here. In other modes the
                    // reply's serverSwitch flag decides.
                    if (PlayerData.getInstance().getNetMode() == 0) {
                        switchFlag = !shopHandler.gameServerAddress.equals(MainMidlet.getString());
                    } else {
                        switchFlag = shopHandler.serverSwitch == 1;
                    }
                    // The same server keeps the link through reconnect. A different server closes
                    // the old link, connects to the new address and re-enables routing.
                    if (!switchFlag) {
                        MessageRouter.getSessionManager().reconnect(phoneOrAddress, true);
                    } else {
                        MessageRouter.getSessionManager().closeConnection();
                        MessageRouter.getSessionManager().connect(phoneOrAddress, true);
                        MessageRouter.setEnabled(true);
                    }
                    // The method returns at once so the failure handling below is skipped.
                    SceneManager.getInstance().setState((byte) 1);
                    return;
                }
                // Failure codes 1 to 6 each set their own message. After any failure the zone list
                // is rebuilt or refreshed, made the return phase, and shown under the message.
                if (shopResult == 1) {
                    MessageBox.getInstance().setOkMessage("\u7cfb\u7edf\u5f02\u5e38\uff0c\u672a\u767b\u5f55\u8d26\u53f7\u3002");
                } else if (shopResult == 2) {
                    MessageBox.getInstance().setOkMessage("\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
                } else if (shopResult == 3) {
                    MessageBox.getInstance().setOkMessage("\u7cfb\u7edf\u5f02\u5e38\uff0c\u8fde\u63a5\u6e38\u620f\u670d\u52a1\u5668\u5931\u8d25\u3002");
                } else if (shopResult == 4) {
                    MessageBox.getInstance().setOkMessage("\u767b\u5f55\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5\u3002");
                } else if (shopResult == 5) {
                    MessageBox.getInstance().setOkMessage("\u767b\u5f55\u670d\u52a1\u5668\u65f6\u88ab\u5176\u4ed6\u73a9\u5bb6\u8e22\u4e0b\u7ebf\u3002");
                } else if (shopResult == 6) {
                    MessageBox.getInstance().setOkMessage("\u6e38\u620f\u670d\u52a1\u5668\u4eba\u6570\u5df2\u6ee1\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
                }
                enterState(stateZoneList);
                super.phase = stateZoneList;
                super.state = STATE_MAIN_MENU;
            }
        } else if (super.state == statePasswordResult) {
            ServerInfoMessage shopHandler;
            if ((shopHandler = MessageRouter.getShopHandler()).passwordResponded) {
                shopHandler.passwordResponded = false;
                StringBuffer changeMessageBuilder = new StringBuffer();
                // Result 0 uses a fixed success text and any other result the server's text.
                // clearPasswordReply resets the handler's stored reply before the box is shown
                // over the login form.
                if (shopHandler.passwordResult == 0) {
                    changeMessageBuilder.append("\u5bc6\u7801\u4fee\u6539\u6210\u529f\u3002");
                } else {
                    changeMessageBuilder.append(shopHandler.passwordMessage);
                }
                shopHandler.clearPasswordReply();
                MessageBox.getInstance().setOkMessage(changeMessageBuilder.toString());
                super.phase = stateLoginForm;
                super.state = STATE_MAIN_MENU;
            }
        }
        // stateSendSms lasts a single update. render therefore draws the sending message set by
        // enterState before sendSms runs in the next update.
        if (super.state == stateSendSms) {
            super.state = stateSmsSent;
            return;
        }
        if (super.state == stateSmsSent) {
            // lastSmsKind records this attempt for the throttle. The body is a server-supplied
            // prefix followed by fields joined with '|'. Example: kind 0 with prefix PFX, account
            // user01 and password pass99 sends PFX|user01|pass99, and kind 1 sends PFX|pass99.
            lastSmsKind = smsKind;
            byte smsActionKind = smsKind;
            String smsTarget = MessageRouter.getShopHandler().getSmsNumber();
            if (smsActionKind == 2) {
                StringBuffer smsBodyBuilder;
                (smsBodyBuilder = new StringBuffer()).append(MessageRouter.getShopHandler().getPasswordSmsPrefix());
                smsBodyBuilder.append("|");
                smsBodyBuilder.append(bindPassword);
                sendSms(smsTarget, smsBodyBuilder.toString());
            } else if (smsActionKind == 0) {
                StringBuffer smsBodyBuilder;
                (smsBodyBuilder = new StringBuffer()).append(MessageRouter.getShopHandler().getBindSmsPrefix());
                smsBodyBuilder.append("|");
                smsBodyBuilder.append(account);
                smsBodyBuilder.append("|");
                smsBodyBuilder.append(password);
                sendSms(smsTarget, smsBodyBuilder.toString());
            } else if (smsActionKind == 1) {
                StringBuffer smsBodyBuilder;
                (smsBodyBuilder = new StringBuffer()).append(MessageRouter.getShopHandler().getUnbindSmsPrefix());
                smsBodyBuilder.append("|");
                smsBodyBuilder.append(password);
                sendSms(smsTarget, smsBodyBuilder.toString());
            }
            byte smsType = smsKind;
            // smsResult 1 shows the handler's sent text for the kind. Kind 0 also sets
            // accountSaved and stores the bound account with zone and role wiped when it differs
            // from the saved one. The other kinds raise alertPending. smsResult 2 shows a failure
            // message.
            if (smsResult == 1) {
                String smsSuccessMessage = null;
                if (smsType == 0) {
                    smsSuccessMessage = MessageRouter.getShopHandler().getBindSentText();
                } else if (smsType == 1) {
                    smsSuccessMessage = MessageRouter.getShopHandler().getUnbindSentText();
                } else if (smsType == 2) {
                    smsSuccessMessage = MessageRouter.getShopHandler().getPasswordSentText();
                }
                if (smsType == 0) {
                    MessageBox.getInstance().setOkMessage(smsSuccessMessage);
                    accountSaved = true;
                    if (!account.equals(PlayerData.getInstance().getAccount())) {
                        PlayerData accountPlayerData;
                        (accountPlayerData = PlayerData.getInstance()).setAccount(account);
                        accountPlayerData.setPassword(password);
                        accountPlayerData.setServerSlot(-1);
                        accountPlayerData.setRoleId(-1);
                        accountPlayerData.setLastRoleName("");
                        accountPlayerData.setNickname("");
                        accountPlayerData.save();
                    }
                } else {
                    MessageBox.getInstance().setOkMessage(smsSuccessMessage);
                    alertPending = true;
                }
            } else if (smsResult == 2) {
                MessageBox.getInstance().setOkMessage("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25");
                alertPending = true;
            }
            // The screen returns to the state that started the SMS. The message stays up through
            // alertPending or accountSaved until a key closes it.
            super.state = smsReturn;
            return;
        }
        if (super.state == STATE_CONNECTING) {
            if (MessageRouter.getShopHandler().noticeReceived) {
                MessageRouter.getShopHandler().noticeReceived = false;
                // The notice is wrapped to the screen width less 60, and 56 plus 31 pixels of
                // height are left for the frame. Example: height 320 and line height 16 give
                // (320-87)/16 = 14 lines per page. A 30-line notice then has totalPages 2, shown
                // as pages 1 to 3.
                noticeText = MarkupText.create(MessageRouter.getShopHandler().noticeText,
                        FontMetrics.font, GameConfig.screenWidth - 60);
                visibleLines = (byte) ((GameConfig.screenHeight - 56 - 31) / FontMetrics.lineHeight);
                topLine = 0;
                totalPages = (byte) (noticeText.getLineCount() / visibleLines);
                currentPage = 1;
                StringBuffer noticePromptBuilder;
                (noticePromptBuilder = new StringBuffer()).append(GameConfig.leftRightKeyLabel);
                noticePromptBuilder.append("\u7ffb\u9875,");
                noticePromptBuilder.append(GameConfig.rightSoftKeyLabel).append("\u5173\u95ed");
                // The key hint is built from GameConfig key labels and shown through ScreenPainter
                // while the pager is open.
                ScreenPainter.showMessage(noticePromptBuilder.toString());
                super.state = STATE_NOTICE;
            }
            // With at least one announcement, ItemDialog2 lists them with paintItem as the row
            // painter and the state becomes STATE_LOGIN_FIELDS. With none the screen goes back to
            // STATE_TITLE and the flag is left set.
            if (MessageRouter.getShopHandler().announcementsReceived) {
                ServerInfoMessage shopHandler;
                byte shopItemCount = (shopHandler = MessageRouter.getShopHandler()).announcementCount;
                UiAssets.loadCaption();
                if (shopItemCount > 0) {
                    SpriteFrame worldMapCaption = new SpriteFrame(UiAssets.getCaption(), 30);
                    ItemDialog2.getInstance().open(shopItemCount, worldMapCaption, (byte) 4, false, false, (byte) 0);
                    ItemDialog2.getInstance().setItemRenderer(this);
                    MessageRouter.getShopHandler().announcementsReceived = false;
                    super.state = STATE_LOGIN_FIELDS;
                    return;
                }
                super.state = STATE_TITLE;
            }
        }
    }

    /**
     * Builds the two sprite sheets once and keeps them across entries. fieldStyle uses the fixed
     * layout, and menuStyle is a grid of two columns by seven rows of 61x16 cells. Example: cell 9
     * sits at x = 9/7*61 = 61 and y = (9%7)<<4 = 32. The images are loaded and the title menu
     * opened afterwards.
     */
    public final void onEnter() {
        UiAssets.loadWelcome();
        if (fieldStyle == null) {
            fieldStyle = new SpriteSheet2();
            fieldStyle.frames = fieldCellsLayout;
        }
        if (menuStyle == null) {
            menuStyle = new SpriteSheet2();
            short[][] menuCellsLayout = new short[14][4];
            for (int i = 0; i < menuCellsLayout.length; i++) {
                short menuCol = (short) (i / 7 * 61);
                short menuY = (short) (i % 7 << 4);
                menuCellsLayout[i] = new short[]{menuCol, menuY, 61, 16};
            }
            menuStyle.frames = menuCellsLayout;
        }
        // loadStyleImages writes into both sheets, so it must run after they exist.
        loadStyleImages();
        enterState(STATE_TITLE);
    }

    /**
     * Reattaches images that releaseStyleImages dropped, loading them through UiAssets only when
     * the sheet has none. Both sheets must already exist, so onEnter has to run first.
     */
    public final void loadStyleImages() {
        if (fieldStyle.image == null) {
            UiAssets.loadWelcome();
            fieldStyle.image = UiAssets.welcomeImage;
        }
        if (menuStyle.image == null) {
            UiAssets.loadMainMenu();
            menuStyle.image = UiAssets.mainMenuImage;
        }
        UiAssets.loadWing();
        UiAssets.loadLogin();
    }

    /**
     * Closes the detail box of the open menu.
     */
    public final void closeMenu() {
        this.detailShown = false;
    }

    /**
     * Comes back to the zone list, e.g. from the role screen.
     */
    public final void resumeList() {
        // enterState rebuilds the list only while initialized is false. Otherwise it keeps the
        // list and refreshes only the bind status text.
        enterState(stateZoneList);
    }

    /**
     * Takes the role chosen before on the server slot (an Integer role id, or null for none).
     */
    public final void setRole(Object role) {
        // A null role stores -1, the same no-role value the login paths write.
        PlayerData.getInstance().setRoleId(role == null ? -1 : ((Integer) role).intValue());
    }

    /**
     * Drops the sheet images and the matching UiAssets images, while the frame tables stay.
     * loadStyleImages must run before the next draw of either sheet.
     */
    public final void releaseStyleImages() {
        fieldStyle.image = null;
        UiAssets.welcomeImage = null;
        menuStyle.image = null;
        UiAssets.mainMenuImage = null;
        UiAssets.wingImage = null;
    }

    /**
     * Dispatches a key by super.state. Within each state an open message box takes the key first
     * and returns, so the screen under it sees nothing.
     */
    public final void onKey(int keyCode) {
        if (super.state == STATE_TITLE) {
            KeyResult inputAction;
            // Any code other than 0 closes or keeps the URL prompt. Code 1 on a prompt raised by
            // menu id 6 stops the game loop. Code 0 goes on to the platform request.
            if (urlPending) {
                if ((inputAction = MessageBox.getAltInstance().handleKey2(keyCode)).code != 0) {
                    if (inputAction.code == 1) {
                        if (pendingAction == 6) {
                            GameLoop.running = false;
                        }
                        urlPending = false;
                    }
                    return;
                }
                try {
                    // When platformRequest returns false the game loop is stopped here. When it
                    // returns true the loop keeps running. A ConnectionNotFoundException leaves
                    // urlPending set, so the prompt stays.
                    if (!((MIDlet) MainMidlet.getInstance()).platformRequest(upstreamUrl)) {
                        GameLoop.running = false;
                    }
                    urlPending = false;
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // A pending alert takes keys until code 1. messagePending is cleared as well, so
                // no alt prompt survives into the menu.
                if (alertPending) {
                    messagePending = false;
                    if ((inputAction = MessageBox.getInstance().handleKey2(keyCode)).code == 1) {
                        alertPending = false;
                    }
                    return;
                }
                // Only six of seven items fit, so the window follows the cursor across the wrap
                // before the list moves it. Key 1 from row 6 or key 3 from row 1 shows rows 0 to
                // 5. Key 1 from row 5 or key 3 from row 0 shows rows 1 to 6.
                if (menuList.getItemCount() == 7) {
                    if (keyCode == 1) {
                        if (menuList.getCursor() == 6) {
                            visibleStart = 0;
                        } else if (menuList.getCursor() == 5) {
                            visibleStart = 1;
                        }
                    } else if (keyCode == 3) {
                        if (menuList.getCursor() == 0) {
                            visibleStart = 1;
                        } else if (menuList.getCursor() == 1) {
                            visibleStart = 0;
                        }
                    }
                }
                if ((inputAction = menuList.handleKey(keyCode)).code == 0) {
                    int menuSelection;
                    // Id 0 re-enters the stored zone, but only with a stored zone and password
                    // after a fresh load; otherwise nothing happens. The title becomes the return
                    // phase, and the login form rows are built if missing. It then connects to the
                    // login address and sends the stored credentials and zone slot.
                    if ((menuSelection = menuIds[inputAction.param]) == 0) {
                        this.initialized = false;
                        PlayerData accountPlayerData;
                        (accountPlayerData = PlayerData.getInstance()).load();
                        if (accountPlayerData.getServerSlot() >= 0 && accountPlayerData.getPassword().length() > 0) {
                            super.phase = super.state;
                            if (fieldIds == null) {
                                enterState(stateLoginForm);
                            }
                            // Busy true and from-form false make a successful enter return to the
                            // title screen.
                            SceneManager.getInstance().setBusy(true);
                            SceneManager.getInstance().setFromForm(false);
                            MessageRouter.getSessionManager().connect(MainMidlet.getString(), false);
                            MessageRouter.getShopHandler().loginResponded = false;
                            accountPlayerData.setServerSlot(accountPlayerData.getServerSlot());
                            accountPlayerData.setLastRoleName(accountPlayerData.getLastRoleName());
                            accountPlayerData.setNickname(accountPlayerData.getNickname());
                            accountPlayerData.setAccount(accountPlayerData.getAccount());
                            accountPlayerData.setPassword(accountPlayerData.getPassword());
                            accountPlayerData.setLoginMode(accountPlayerData.getLoginMode());
                            MessageRouter.getShopHandler().sendLogin(PlayerData.getInstance().getAccount(),
                                    PlayerData.getInstance().getPassword(), PlayerData.getInstance().getLoginMode(),
                                    PlayerData.getInstance().getServerSlot());
                            super.state = stateGameLogin;
                        }
                    } else if (menuSelection == 1) {
                        // Reloads stored data so the form built by enterState shows the saved
                        // account and password.
                        PlayerData.getInstance().load();
                        enterState(stateLoginForm);
                    } else if (menuSelection == 2) {
                        openRegisterForm();
                    } else if (menuSelection == 3) {
                        super.phase = super.state;
                        enterState(stateBind);
                    } else if (menuSelection == 4) {
                        // Id 4 connects, clears the session and the old announcement flag, and
                        // sends message id 0. Its payload is the two-byte GameConfig.currentKey,
                        // with the same key as the mode byte. update then waits in
                        // STATE_CONNECTING for announcementsReceived.
                        MessageRouter.getSessionManager().connect(MainMidlet.getString(), false);
                        useAltIcons = false;
                        PlayerData.getInstance().clearSession();
                        MessageRouter.getShopHandler().announcementsReceived = false;
                        BasePacket conn = MessageRouter.getShopHandler();
                        NetMessage packet;
                        (packet = new NetMessage()).setMode((byte) GameConfig.currentKey);
                        packet.setId(0);
                        packet.setPayload(new byte[2]);
                        packet.writeShort(GameConfig.currentKey);
                        conn.writeTo(packet);
                        super.state = STATE_CONNECTING;
                    } else if (menuSelection == 5) {
                        // Id 5 asks for the notice. The flag is cleared afterwards so only a later
                        // reply opens the pager.
                        MessageRouter.getShopHandler().requestNotice();
                        MessageRouter.getShopHandler().noticeReceived = false;
                        super.state = STATE_CONNECTING;
                    } else if (menuSelection == 6) {
                        // Id 6 asks in the alt box whether to open the configured address, with
                        // wording chosen by reservedKeyPressed. With no address set the game loop
                        // stops at once.
                        if (GameConfig.serverIp != null && !GameConfig.serverIp.equals("")) {
                            pendingAction = menuSelection;
                            urlPending = true;
                            upstreamUrl = GameConfig.serverIp;
                            if (GameConfig.reservedKeyPressed) {
                                MessageBox.getAltInstance().setArrowMessage("\u662f\u5426\u8bbf\u95ee\u5f53\u4e50\u7f51\u300a\u4e0a\u53e4\u2161\u300b\u4e13\u533a?\u7cbe\u5f69\u65b0\u95fb\u3001\u6700\u65b0\u653b\u7565\u5c3d\u5728\u5176\u4e2d!");
                            } else {
                                MessageBox.getAltInstance().setArrowMessage(
                                        "\u662f\u5426\u8bbf\u95ee\u300a\u4e0a\u53e4\u2161\u300b\u5b98\u7f51?\u7cbe\u5f69\u65b0\u95fb\u3001\u6700\u65b0\u653b\u7565\u5c3d\u5728\u5176\u4e2d!");
                            }
                        } else {
                            GameLoop.running = false;
                        }
                    }
                }
            }
        } else if (super.state == STATE_LOGIN_FIELDS) {
            KeyResult handledAction;
            // An open announcement body takes keys until code 1 closes it.
            if (detailShown) {
                if ((handledAction = MessageBox.getInstance().handleKey2(keyCode)).code == 1) {
                    detailShown = false;
                }
                return;
            }
            // Code 0 opens the body at the dialog cursor through announcementBodies. Code 1
            // returns to the title screen without rebuilding the menu.
            if ((handledAction = ItemDialog2.getInstance().handleKey2(keyCode)).code == 0) {
                short dialogCursor = ItemDialog2.getInstance().getCursor();
                if (!detailShown) {
                    MessageBox.getInstance().setOkMessage(MessageRouter.getShopHandler().announcementBodies[dialogCursor]);
                    detailShown = true;
                }
            } else if (handledAction.code == 1) {
                super.state = STATE_TITLE;
            }
        } else if (super.state == stateLoginForm) {
            KeyResult handledAction;
            if (alertPending) {
                if ((handledAction = MessageBox.getInstance().handleKey2(keyCode)).code == 1) {
                    alertPending = false;
                }
                return;
            }
            // This alt prompt comes from the set-password form. Code 0 sends the kind-2 SMS and
            // returns here, and code 1 discards bindPassword. Any other code keeps the prompt
            // open.
            if (messagePending) {
                if ((handledAction = MessageBox.getAltInstance().handleKey2(keyCode)).code != 1) {
                    if (handledAction.code == 0) {
                        messagePending = false;
                        smsReturn = super.state;
                        smsKind = 2;
                        enterState(stateSendSms);
                    }
                    return;
                }
                bindPassword = null;
                messagePending = false;
                return;
            }
            int xPos;
            if ((fieldList.getCursor() == 0 || fieldList.getCursor() == 1) && keyCode != -1) {
                // digit keys on an input row open its editor
                xPos = TimedEventQueue.getCurrentY();
                // 48 to 57 are the character codes of the digits '0' to '9'. Such keys are
                // rewritten to key code 21 before fieldList sees them.
                if (xPos >= 48 && xPos <= 57) {
                    keyCode = 21;
                }
            }
            if ((handledAction = fieldList.handleKey(keyCode)).code == 0) {
                int fieldSelection;
                // Row 0 opens the account editor on CurrentForm: a 13-character TextField
                // prefilled with account. With reservedKeyPressed a mode choice is added that
                // preselects the stored login mode. commandAction handles OK or cancel in
                // stateInputAccount.
                if ((fieldSelection = fieldIds[handledAction.param]) == 0) {
                    super.phase = super.state;
                    CurrentForm accountForm;
                    (accountForm = CurrentForm.getInstance()).deleteAll();
                    accountField = new TextField("\u8f93\u5165\u8d26\u53f7", account, 13, 0);
                    accountForm.append(accountField);
                    if (GameConfig.reservedKeyPressed) {
                        modeChoice = new ChoiceGroup("", 1);
                        modeChoice.append("\u4e0a\u53e4\u2161\u6e38\u620f\u8d26\u53f7\u767b\u5f55", null);
                        modeChoice.append("\u5f53\u4e50\u7528\u6237\u540d(\u5e10\u53f7)", null);
                        if (PlayerData.getInstance().getLoginMode() != 0) {
                            modeChoice.setSelectedIndex(1, true);
                        } else {
                            modeChoice.setSelectedIndex(0, true);
                        }
                        accountForm.append(modeChoice);
                    }
                    accountForm.append(fieldLabels[0]);
                    accountForm.append(fieldLabels[1]);
                    accountForm.setCommandListener(this);
                    MainMidlet.setScreen(accountForm);
                    super.state = stateInputAccount;
                } else if (fieldSelection == 1) {
                    super.phase = super.state;
                    CurrentForm passwordForm;
                    (passwordForm = CurrentForm.getInstance()).deleteAll();
                    passwordField = new TextField("\u8f93\u5165\u5bc6\u7801", password, 13, 0);
                    passwordForm.append(passwordField);
                    passwordForm.append(fieldLabels[0]);
                    passwordForm.append(fieldLabels[2]);
                    passwordForm.setCommandListener(this);
                    MainMidlet.setScreen(passwordForm);
                    super.state = stateInputPassword;
                } else if (fieldSelection == 3) {
                    initialized = false;
                    if (PlayerData.getInstance().getServerSlot() >= 0 && account.equals(PlayerData.getInstance().getAccount()) &&
                            password.equals(PlayerData.getInstance().getPassword()) && selectedMode == PlayerData.getInstance().getLoginMode()) {
                        super.phase = super.state;
                        SceneManager.getInstance().setBusy(false);
                        SceneManager.getInstance().setFromForm(true);
                        MessageRouter.getSessionManager().connect(MainMidlet.getString(), false);
                        MessageRouter.getShopHandler().loginResponded = false;
                        PlayerData accountPlayerData;
                        (accountPlayerData = PlayerData.getInstance()).setServerSlot(accountPlayerData.getServerSlot());
                        accountPlayerData.setLastRoleName(accountPlayerData.getLastRoleName());
                        accountPlayerData.setNickname(accountPlayerData.getNickname());
                        accountPlayerData.setAccount(account);
                        accountPlayerData.setPassword(password);
                        accountPlayerData.setLoginMode(selectedMode);
                        PlayerData.getInstance().setRoleId(-1);
                        PlayerData.getInstance().save();
                        MessageRouter.getShopHandler().sendLogin(account, password, selectedMode, accountPlayerData.getServerSlot());
                        super.state = stateGameLogin;
                    } else if (account.length() > 0 && password.length() > 0) {
                        super.phase = super.state;
                        MessageRouter.getSessionManager().connect(MainMidlet.getString(), false);
                        MessageRouter.getShopHandler().loginResponded = false;
                        PlayerData.getInstance().setAccount(account);
                        PlayerData.getInstance().setPassword(password);
                        PlayerData.getInstance().setLoginMode(selectedMode);
                        PlayerData.getInstance().setServerSlot(-1);
                        PlayerData.getInstance().setLastRoleName("");
                        PlayerData.getInstance().setNickname("");
                        PlayerData.getInstance().setRoleId(-1);
                        PlayerData.getInstance().save();
                        MessageRouter.getShopHandler().sendLogin(account, password, selectedMode, 0);
                        super.state = stateGameLogin;
                    }
                } else if (fieldSelection == 4) {
                    // Row 4 always logs in to slot 0. When account, password or mode differ from
                    // the stored ones, the stored zone, role and names are wiped and saved first.
                    // The new credentials are then written to PlayerData.
                    initialized = false;
                    if (account.length() > 0 && password.length() > 0) {
                        super.phase = super.state;
                        MessageRouter.getSessionManager().connect(MainMidlet.getString(), false);
                        MessageRouter.getShopHandler().loginResponded = false;
                        if (!account.equals(PlayerData.getInstance().getAccount()) || !password.equals(PlayerData.getInstance().getPassword()) ||
                                selectedMode != PlayerData.getInstance().getLoginMode()) {
                            PlayerData.getInstance().setServerSlot(-1);
                            PlayerData.getInstance().setLastRoleName("");
                            PlayerData.getInstance().setNickname("");
                            PlayerData.getInstance().setRoleId(-1);
                            PlayerData.getInstance().save();
                        }
                        PlayerData.getInstance().setAccount(account);
                        PlayerData.getInstance().setPassword(password);
                        PlayerData.getInstance().setLoginMode(selectedMode);
                        MessageRouter.getShopHandler().sendLogin(account, password, selectedMode, 0);
                        super.state = stateGameLogin;
                    }
                } else if (fieldSelection == 5) {
                    // Row 5 builds the password-change form: account up to 11 characters and three
                    // password fields up to 8. An extra line is added under reservedKeyPressed. It
                    // is answered in stateChangePassword.
                    CurrentForm changeForm;
                    (changeForm = CurrentForm.getInstance()).deleteAll();
                    accountField = new TextField("\u8f93\u5165\u8d26\u53f7", "", 11, 0);
                    passwordField = new TextField("\u8f93\u5165\u539f\u5bc6\u7801", "", 8, 0);
                    newPasswordField = new TextField("\u8f93\u5165\u65b0\u5bc6\u7801", "", 8, 0);
                    confirmPasswordField = new TextField("\u786e\u8ba4\u65b0\u5bc6\u7801", "", 8, 0);
                    changeForm.append(accountField);
                    changeForm.append(passwordField);
                    changeForm.append(newPasswordField);
                    changeForm.append(confirmPasswordField);
                    changeForm.append(fieldLabels[0]);
                    changeForm.append(fieldLabels[1]);
                    changeForm.append(fieldLabels[2]);
                    if (GameConfig.reservedKeyPressed) {
                        changeForm.append(
                                "\u76ee\u524d\u6682\u4e0d\u652f\u6301\u4e50\u4e50\u53f7(\u5f53\u4e50ID)\u7684\u4fee\u6539\u5bc6\u7801\uff0c\u5c3d\u8bf7\u8c05\u89e3\u3002");
                    }
                    changeForm.setCommandListener(this);
                    MainMidlet.setScreen(changeForm);
                    super.state = stateChangePassword;
                } else if (fieldSelection == 6) {
                    // Row 6 builds the set-password form with a new and a confirm field and a
                    // server-supplied hint. It is answered in stateSetPassword.
                    CurrentForm quickBindForm;
                    (quickBindForm = CurrentForm.getInstance()).deleteAll();
                    newPasswordField = new TextField("\u8bbe\u7f6e\u65b0\u5bc6\u7801", "", 8, 0);
                    confirmPasswordField = new TextField("\u786e\u8ba4\u65b0\u5bc6\u7801", "", 8, 0);
                    quickBindForm.append(newPasswordField);
                    quickBindForm.append(confirmPasswordField);
                    quickBindForm.append(fieldLabels[0]);
                    quickBindForm.append(fieldLabels[2]);
                    quickBindForm.append(MessageRouter.getShopHandler().getPasswordHint());
                    quickBindForm.setCommandListener(this);
                    MainMidlet.setScreen(quickBindForm);
                    super.state = stateSetPassword;
                } else if (fieldSelection == 7) {
                    openRegisterForm();
                }
            } else {
                // Code 1 rebuilds the title menu through enterState, which reloads PlayerData.
                if (handledAction.code == 1) {
                    enterState(STATE_TITLE);
                } else if ((keyCode == 3 || keyCode == 1) && fieldList.getCursor() == 2) {
                    // the "last login" row is not selectable, step over it
                    fieldList.handleKey(keyCode);
                }
            }
        } else if (super.state == stateZoneList) {
            KeyResult handledAction;
            // This alt prompt follows a successful registration. Code 0 with key 21 opens the bind
            // page with the zone list as return phase. Code 1 closes it and, when the server
            // notice has code 1, shows the notice.
            if (messagePending) {
                if ((handledAction = MessageBox.getAltInstance().handleKey2(keyCode)).code == 0 && keyCode == 21) {
                    super.phase = super.state;
                    enterState(stateBind);
                    messagePending = false;
                } else if (handledAction.code == 1) {
                    messagePending = false;
                    if (MessageRouter.getShopHandler().notice.code == 1) {
                        super.phase = super.state;
                        MessageBox.getInstance().setOkMessage(MessageRouter.getShopHandler().notice.message());
                        super.state = STATE_MAIN_MENU;
                    }
                }
            } else if (zoneViewMode == MODE_ZONE_GRID) {
                // Code 1 leaves for the login form. Params 101 and 97 switch to picking within the
                // group. Params 98 and 99 only resize the list for the current group while staying
                // in grid mode.
                if ((handledAction = ScreenPainter.handleItemCommand(keyCode)).code == 1) {
                    enterState(stateLoginForm);
                } else if (handledAction.code == 0) {
                    if (handledAction.param == 101 || handledAction.param == 97) {
                        zoneViewMode = MODE_ZONE_PICK;
                        refreshSelection();
                    } else if (handledAction.param == 98) {
                        refreshSelection();
                    } else if (handledAction.param == 99) {
                        refreshSelection();
                    }
                }
            } else if (zoneViewMode == MODE_ZONE_PICK) {
                // Key 3 on the first row, or code 1, goes back to grid mode and hides the list
                // cursor again.
                if (keyCode == 3 && zoneSelectList.getCursor() == 0) {
                    zoneViewMode = MODE_ZONE_GRID;
                    refreshSelection();
                    return;
                }
                if ((handledAction = zoneSelectList.handleKey(keyCode)).code == 1) {
                    zoneViewMode = MODE_ZONE_GRID;
                    refreshSelection();
                    return;
                }
                if (handledAction.code == 0) {
                    // Choosing a zone stores its id as the slot, the group name as the last role
                    // name and the zone name as the nickname. Example: a name East<x> is stored as
                    // East. The zone id is then sent as message id 6 with a 4-byte payload, and
                    // the screen waits in stateLoginResponse.
                    int zoneId = worldData.zoneEntries[ScreenPainter.getSelectedIndex()][zoneSelectList.getCursor()].id;
                    super.phase = super.state;
                    PlayerData.getInstance().setServerSlot(zoneId);
                    PlayerData.getInstance().setLastRoleName(worldData.zoneNames[ScreenPainter.getSelectedIndex()]);
                    String serverNickname;
                    int tagEnd;
                    // drop any markup after '<'
                    if ((tagEnd = (serverNickname = worldData.zoneEntries[ScreenPainter.getSelectedIndex()][zoneSelectList.getCursor()].name)
                            .indexOf(60)) != -1) {
                        serverNickname = serverNickname.substring(0, tagEnd);
                    }
                    PlayerData.getInstance().setNickname(serverNickname);
                    // kept at once: entering the game reads the stored settings back before it saves
                    PlayerData.getInstance().save();
                    MessageRouter.getShopHandler().enterResponded = false;
                    BasePacket conn = MessageRouter.getShopHandler();
                    NetMessage packet;
                    (packet = new NetMessage()).setId(6);
                    packet.setPayload(new byte[4]);
                    packet.writeInt(zoneId);
                    conn.writeTo(packet);
                    super.state = stateLoginResponse;
                }
            }
        } else if (super.state == STATE_MAIN_MENU) {
            // Plain message state: code 1 returns to super.phase, which each path sets before
            // switching here.
            if (MessageBox.getInstance().handleKey2(keyCode).code == 1) {
                super.state = super.phase;
            }
        } else if (super.state == stateBind) {
            KeyResult handledAction;
            if (messagePending) {
                // Any code other than 0 returns, and code 1 closes the confirm. Code 0 sends the
                // bind SMS (kind 0) from page 8, or the unbind SMS (kind 1) otherwise, and returns
                // to stateBind.
                if ((handledAction = MessageBox.getAltInstance().handleKey2(keyCode)).code != 0) {
                    if (handledAction.code == 1) {
                        messagePending = false;
                    }
                    return;
                }
                if (bindModeState == 8) {
                    smsReturn = super.state;
                    smsKind = 0;
                    enterState(stateSendSms);
                } else {
                    smsReturn = super.state;
                    smsKind = 1;
                    enterState(stateSendSms);
                }
                messagePending = false;
                return;
            }
            // After a successful bind SMS, any key except -1 logs in to slot 0 with the bound
            // account when both fields are set. accountSaved is cleared either way.
            if (accountSaved) {
                if (keyCode != -1) {
                    super.phase = super.state;
                    initialized = false;
                    if (account.length() > 0 && password.length() > 0) {
                        super.phase = super.state;
                        MessageRouter.getSessionManager().connect(MainMidlet.getString(), false);
                        MessageRouter.getShopHandler().loginResponded = false;
                        PlayerData.getInstance().setAccount(account);
                        PlayerData.getInstance().setPassword(password);
                        PlayerData.getInstance().setLoginMode(selectedMode);
                        MessageRouter.getShopHandler().sendLogin(account, password, selectedMode, 0);
                        super.state = stateGameLogin;
                    }
                    accountSaved = false;
                }
                return;
            }
            if (alertPending) {
                if ((handledAction = MessageBox.getInstance().handleKey2(keyCode)).code == 1) {
                    alertPending = false;
                }
                return;
            }
            // On the tab row key 22 returns to super.phase, and the code-1 notice is shown if that
            // is the zone list. Param 101 enters page 0 (bind) or page 1 (unbind) at row 0. Params
            // 98 and 99 reload the page text through bindBlock, which sets a row mode, so 102 is
            // restored after.
            if (bindModeState == 102) {
                if (keyCode == 22) {
                    super.state = super.phase;
                    if (super.state == stateZoneList && MessageRouter.getShopHandler().notice.code == 1) {
                        super.phase = super.state;
                        MessageBox.getInstance().setOkMessage(MessageRouter.getShopHandler().notice.message());
                        super.state = STATE_MAIN_MENU;
                    }
                    return;
                }
                if ((handledAction = ScreenPainter.handlePageCommand(keyCode)).code == 0) {
                    if (handledAction.param == 101) {
                        byte pageIndex;
                        if ((pageIndex = ScreenPainter.getPageIndex()) == 0) {
                            bindModeState = 8;
                        } else if (pageIndex == 1) {
                            bindModeState = 88;
                        }
                        bindStep = 0;
                    } else if (handledAction.param == 98) {
                        bindBlock(true);
                        bindModeState = 102;
                    } else if (handledAction.param == 99) {
                        bindBlock(false);
                        bindModeState = 102;
                    }
                }
            } else if (bindModeState == 8) {
                // Bind rows: key 22 or stepping above row 0 goes back to the tab row. Key 1 raises
                // bindStep up to 2 and key 3 lowers it.
                if (keyCode == 22) {
                    bindStep = 0;
                    bindModeState = 102;
                    return;
                }
                if (keyCode == 1) {
                    ++bindStep;
                    if (bindStep >= 2) {
                        bindStep = 2;
                    }
                } else if (keyCode == 3) {
                    --bindStep;
                    if (bindStep < 0) {
                        bindStep = 0;
                        bindModeState = 102;
                    }
                } else if (keyCode == 21 || keyCode == 5) {
                    if (bindStep == 0) {
                        CurrentForm bindForm;
                        (bindForm = CurrentForm.getInstance()).deleteAll();
                        accountField = new TextField("\u8f93\u5165\u8d26\u53f7", account, 11, 0);
                        bindForm.append(accountField);
                        bindForm.append(fieldLabels[0]);
                        bindForm.append(fieldLabels[1]);
                        bindForm.setCommandListener(this);
                        MainMidlet.setScreen(bindForm);
                        bindModeState = 9;
                    } else if (bindStep == 1) {
                        CurrentForm bindForm;
                        (bindForm = CurrentForm.getInstance()).deleteAll();
                        passwordField = new TextField("\u8f93\u5165\u5bc6\u7801", password, 8, 0);
                        bindForm.append(passwordField);
                        bindForm.append(fieldLabels[0]);
                        bindForm.append(fieldLabels[2]);
                        bindForm.setCommandListener(this);
                        MainMidlet.setScreen(bindForm);
                        bindModeState = 10;
                    } else if (bindStep == 2) {
                        if (password.length() != 0 && account.length() != 0) {
                            MessageBox.getAltInstance().setArrowMessage(MessageRouter.getShopHandler().getBindConfirmText());
                            messagePending = true;
                        } else {
                            MessageBox.getInstance().setOkMessage("\u8bf7\u8f93\u5165\u5b8c\u6574\u4fe1\u606f\uff01");
                            alertPending = true;
                        }
                    }
                }
            } else if (bindModeState == 88) {
                // Unbind rows: key 22 or stepping above row 0 goes back to the tab row. bindStep
                // is clamped to 0 or 1. Row 0 opens the password editor (mode 89), and row 1
                // raises the confirm once a password is entered.
                if (keyCode == 22) {
                    bindStep = 0;
                    bindModeState = 102;
                    return;
                }
                if (keyCode == 1) {
                    ++bindStep;
                    if (bindStep > 0) {
                        bindStep = 1;
                    }
                } else if (keyCode == 3) {
                    --bindStep;
                    if (bindStep < 0) {
                        bindStep = 0;
                        bindModeState = 102;
                    }
                } else if (keyCode == 21 || keyCode == 5) {
                    if (bindStep == 0) {
                        CurrentForm quickForm;
                        (quickForm = CurrentForm.getInstance()).deleteAll();
                        passwordField = new TextField("\u8f93\u5165\u5bc6\u7801", password, 8, 0);
                        quickForm.append(passwordField);
                        quickForm.append(fieldLabels[0]);
                        quickForm.append(fieldLabels[2]);
                        quickForm.setCommandListener(this);
                        MainMidlet.setScreen(quickForm);
                        bindModeState = 89;
                    } else if (bindStep == 1) {
                        if (password.length() == 0) {
                            MessageBox.getInstance().setOkMessage("\u8bf7\u8f93\u5165\u5b8c\u6574\u4fe1\u606f\uff01");
                            alertPending = true;
                        } else {
                            MessageBox.getAltInstance().setArrowMessage(MessageRouter.getShopHandler().getUnbindConfirmText());
                            messagePending = true;
                        }
                    }
                }
            }
        } else if (super.state == STATE_NOTICE) {
            if (keyCode == 0) {
                if (currentPage > 1) {
                    --currentPage;
                    topLine = (byte) ((currentPage - 1) * visibleLines);
                }
            } else if (keyCode == 2) {
                if (currentPage - 1 < totalPages) {
                    ++currentPage;
                    topLine = (byte) ((currentPage - 1) * visibleLines);
                }
            } else if (keyCode == 21 || keyCode == 5 || keyCode == 22) {
                super.state = stateRegisterForm;
                MainMidlet.setScreen(CurrentForm.getInstance());
            }
        }
    }

    /**
     * Builds the register form on CurrentForm and records the calling state as phase, which cancel
     * returns to. The agreement item gets the form's default command, so selecting it reaches
     * commandAction(Command, Item). The agree box starts ticked, and OK is handled in
     * stateRegisterForm.
     */
    private void openRegisterForm() {
        super.phase = super.state;
        CurrentForm form;
        (form = CurrentForm.getInstance()).deleteAll();
        accountField = new TextField("\u8f93\u5165\u8d26\u53f7", "", 11, 0);
        passwordField = new TextField("\u8f93\u5165\u5bc6\u7801(\u8bf7\u7262\u8bb0\u60a8\u7684\u5bc6\u7801)", "", 8, 0);
        (agreementItem = new StringItem("", "\u67e5\u770b\u7528\u6237\u534f\u8bae", 2)).setItemCommandListener(this);
        agreementItem.setDefaultCommand(form.getDefaultCommand());
        form.append(accountField);
        form.append(passwordField);
        form.append(agreementItem);
        if (GameConfig.reservedKeyPressed) {
            form.append("\u60a8\u6ce8\u518c\u7684\u662f\u4e0a\u53e4\u2161\u6e38\u620f\u8d26\u53f7\u3002");
        }
        (agreementChoice = new ChoiceGroup("", 2)).append("\u540c\u610f\u7528\u6237\u534f\u8bae", null);
        agreementChoice.setSelectedIndex(0, true);
        form.append(agreementChoice);
        form.append(fieldLabels[0]);
        form.append(fieldLabels[1]);
        form.append(fieldLabels[2]);
        form.append(fieldLabels[3]);
        form.setCommandListener(this);
        MainMidlet.setScreen(form);
        super.state = stateRegisterForm;
    }

    /**
     * Paints the screen for super.state. Waiting and message states redraw the screen of
     * super.phase, or of smsReturn, underneath. The modal boxes go on top in a fixed priority: URL
     * prompt, then main box, then alt box.
     */
    public final void render(Graphics graphics) {
        Painter.fillRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 459264);
        int width;
        if (super.state == STATE_TITLE || super.state == STATE_CONNECTING) {
            drawServerList(graphics);
            if (super.state == STATE_CONNECTING) {
                ScreenPainter.drawWaitBarLeft(graphics);
            }
        } else if (super.state == STATE_LOGIN_FIELDS) {
            drawServerList(graphics);
            ItemDialog2.getInstance().draw(graphics);
            if (detailShown) {
                MessageBox.getInstance().draw(graphics);
            }
        } else if (super.state == stateLoginForm) {
            drawLoginForm(graphics);
        } else if (super.state == stateGameLogin) {
            // While a pending overlay exists it replaces the screen of super.phase, and the wait
            // bar is drawn over either.
            if (super.pending != null) {
                super.pending.render(graphics);
            } else if (super.phase == STATE_TITLE) {
                drawServerList(graphics);
            } else if (super.phase == stateLoginForm) {
                drawLoginForm(graphics);
            } else if (super.phase == stateBind) {
                drawHintPanel(graphics);
            }
            ScreenPainter.drawWaitBarLeft(graphics);
        } else if (super.state == stateZoneList) {
            drawZoneList(graphics);
        } else if (super.state == stateLoginResponse) {
            if (super.pending != null) {
                super.pending.render(graphics);
            } else if (super.phase == STATE_TITLE) {
                drawServerList(graphics);
            } else if (super.phase == stateLoginForm) {
                drawLoginForm(graphics);
            } else {
                drawZoneList(graphics);
            }
            ScreenPainter.drawWaitBarLeft(graphics);
        } else if (super.state == STATE_MAIN_MENU) {
            if (super.phase == STATE_TITLE) {
                drawServerList(graphics);
            } else if (super.phase == stateLoginForm) {
                drawLoginForm(graphics);
            } else if (super.phase == stateZoneList) {
                drawZoneList(graphics);
            } else if (super.phase == stateBind) {
                drawHintPanel(graphics);
            }
            MessageBox.getInstance().draw(graphics);
        } else if (super.state == stateRegisterWait) {
            drawServerList(graphics);
            ScreenPainter.drawWaitBarLeft(graphics);
        } else if (super.state == statePasswordResult) {
            drawLoginForm(graphics);
            ScreenPainter.drawWaitBarLeft(graphics);
        } else if (super.state == stateBind) {
            drawHintPanel(graphics);
        } else if (super.state == stateSendSms || super.state == stateSmsSent) {
            if (smsReturn == stateLoginForm) {
                drawLoginForm(graphics);
            } else if (smsReturn == stateBind) {
                drawHintPanel(graphics);
            }
            MessageBox.getInstance().draw(graphics);
        } else if (super.state == STATE_NOTICE) {
            ScreenPainter.drawBackdrop(graphics, 0);
            ScreenPainter.drawImagePanel(graphics, menuStyle.image, 0, 112, 90, 12);
            ScreenPainter.drawFrame(graphics, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
            graphics.setColor(16777215);
            noticeText.drawLines(graphics, 31, 35, topLine, visibleLines, FontMetrics.lineHeight, 16777215);
            // The page counter is drawn centred as currentPage over totalPages + 1. Arrows appear
            // only where another page exists and bob by animFlag.
            width = GameConfig.screenHeight - 56;
            int xCenter = GameConfig.screenWidth / 2 - 2;
            UiAssets.drawDigitHalf(graphics, 0, xCenter, width);
            UiAssets.drawNum(graphics, 0, currentPage, xCenter - 9, width);
            UiAssets.drawNum(graphics, 1, totalPages + 1, xCenter + 5, width);
            if (currentPage > 1) {
                UiAssets.drawDirectionArrow(graphics, 2, GameConfig.screenWidth / 2 - 20 - UiAssets.animFlag, width);
            }
            if (currentPage < totalPages + 1) {
                UiAssets.drawDirectionArrow(graphics, 3, GameConfig.screenWidth / 2 + 17 + UiAssets.animFlag, width);
            }
            // animPhase counts frames. Every animCount frames animMode changes sign, so animFlag
            // swings back and forth and the arrows bob.
            if (++UiAssets.animPhase == UiAssets.animCount) {
                UiAssets.animMode = (byte) (-UiAssets.animMode);
                UiAssets.animPhase = 0;
            }
            UiAssets.animFlag += UiAssets.animMode;
            ScreenPainter.drawMessage(graphics);
        }
        if (urlPending) {
            MessageBox.getAltInstance().draw(graphics);
        } else if (alertPending || accountSaved) {
            MessageBox.getInstance().draw(graphics);
        } else if (messagePending) {
            MessageBox.getAltInstance().draw(graphics);
        }
    }

    /**
     * Draws the bind or unbind page: tab bar, which is highlighted while bindModeState is 102,
     * heading, hint overlay, then the page's rows at y 71, 105 and 139. A row is highlighted only
     * when its index equals bindStep and the row mode matches the page.
     */
    private void drawHintPanel(Graphics graphics) {
        ScreenPainter.drawTabBar(graphics, bindModeState == 102);
        byte pageKind = ScreenPainter.getPageIndex();
        Painter.drawText(graphics, bindMessage, GameConfig.halfWidth, 35, 17, 16777215);
        Painter.fillRect(graphics, 18, 172, 202, 1, 16777215);
        Painter.resetClip(graphics);
        ScreenPainter.drawOutlinedTextDefault(graphics, "[\u53cb\u60c5\u63d0\u793a]\uff1a", 0, 18, 185, 16777215, 0);
        HintOverlay.getInstance().paint(graphics);
        int centerX;
        if (pageKind == 0) {
            Painter.fillRect(graphics, 18, 172, 202, 1, 16777215);
            centerX = GameConfig.screenWidth >> 1;
            int y = 71;
            for (int row = 0; row < 3; ++row) {
                boolean selected = row == bindStep && bindModeState == 8;
                int fillColor = selected ? 7232632 : 3285309;
                if (row == 0) {
                    if (selected) {
                        UiAssets.drawRoundPrompt(graphics, centerX - 87 - 4, y + 14 - 12, centerX + 87);
                    }
                    UiAssets.drawBox(graphics, 40, y, 57, 21, fillColor);
                    fieldStyle.draw(graphics, 40, y, 57, 21, 0, 3);
                    Painter.fillRect(graphics, 108, y, 94, 21, selected ? 11049389 : fillColor);
                    Painter.drawText(graphics, account, 111, y + (21 - FontMetrics.lineHeight) / 2, 20, 16776960);
                } else if (row == 1) {
                    if (selected) {
                        UiAssets.drawRoundPrompt(graphics, centerX - 87 - 4, y + 14 - 12, centerX + 87);
                    }
                    UiAssets.drawBox(graphics, 40, y, 57, 21, fillColor);
                    fieldStyle.draw(graphics, 40, y, 57, 21, 1, 3);
                    Painter.fillRect(graphics, 108, y, 94, 21, selected ? 11049389 : fillColor);
                    StringBuffer pwText = new StringBuffer();
                    // The password is masked with one asterisk per character, so only its length
                    // shows.
                    for (int i = 0; i < password.length(); i++) {
                        pwText.append('*');
                    }
                    Painter.drawText(graphics, pwText.toString(), 111, y + (21 - FontMetrics.lineHeight) / 2, 20, 16776960);
                } else if (row == 2) {
                    if (selected) {
                        UiAssets.drawRoundPrompt(graphics, centerX - 52 - 4, y + 14 - 12, centerX + 52);
                    }
                    UiAssets.drawBox(graphics, 79, y, 87, 26, fillColor);
                    fieldStyle.draw(graphics, 79, y, 87, 26, 29, 3);
                }
                y += 34;
            }
        } else if (pageKind == 1) {
            centerX = GameConfig.screenWidth >> 1;
            int y = 71;
            for (int row = 0; row < 2; ++row) {
                boolean selected = row == bindStep && bindModeState == 88;
                int fillColor = selected ? 7232632 : 3285309;
                if (row == 0) {
                    if (selected) {
                        UiAssets.drawRoundPrompt(graphics, centerX - 87 - 4, y + 14 - 12, centerX + 87);
                    }
                    UiAssets.drawBox(graphics, 40, y, 57, 21, fillColor);
                    fieldStyle.draw(graphics, 40, y, 57, 21, 1, 3);
                    Painter.fillRect(graphics, 108, y, 94, 21, selected ? 11049389 : fillColor);
                    StringBuffer pwText = new StringBuffer();
                    for (int i = 0; i < password.length(); i++) {
                        pwText.append('*');
                    }
                    Painter.drawText(graphics, pwText.toString(), 111, y + (21 - FontMetrics.lineHeight) / 2, 20, 16776960);
                } else if (row == 1) {
                    if (selected) {
                        UiAssets.drawRoundPrompt(graphics, centerX - 52 - 4, y + 14 - 12, centerX + 52);
                    }
                    UiAssets.drawBox(graphics, 79, y, 87, 26, fillColor);
                    fieldStyle.draw(graphics, 79, y, 87, 26, 30, 3);
                }
                y += 34;
            }
        }
        bindBar.draw(graphics);
        UiAssets.drawStatusBars(graphics);
    }

    /**
     * Draws the zone picker: splash, group row, zone list and the bind status text. The status
     * text is centred from its measured width, 30 pixels above the bottom.
     */
    private void drawZoneList(Graphics graphics) {
        UiAssets.drawSplash(graphics, true);
        ScreenPainter.drawSlicedPiece(graphics, fieldStyle, 28);
        ScreenPainter.drawItemRowAt(graphics, zoneCellA, zoneCellAAlt, false, zoneViewMode == MODE_ZONE_GRID, 4, 12);
        zoneSelectList.draw(graphics);
        bindText.drawAll(graphics, (GameConfig.screenWidth - bindText.measureTotalWidth()) / 2,
                GameConfig.screenHeight - 30, 18, 16777215);
        UiAssets.drawStatusBars(graphics);
    }

    /**
     * Row painter shared by the announcement dialog and the zone list, told apart by super.state.
     * In STATE_LOGIN_FIELDS index i selects an announcement title, otherwise a zone row of the
     * selected group.
     */
    public final void paintItem(Graphics g, int i, int x, int y) {
        if (super.state == STATE_LOGIN_FIELDS) {
            String itemText = MessageRouter.getShopHandler().announcementTitles[i];
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(16777215);
            int textWidth = 0;
            int fitLength;
            // Characters are counted until the width passes 120 pixels, and an over-long title is
            // cut one character earlier and gets "...". Example: with 8-pixel characters the width
            // passes 120 at index 15, so 14 characters and "..." are drawn.
            for (fitLength = 0; fitLength < itemText.length(); fitLength++) {
                if ((textWidth += FontMetrics.font.charWidth(itemText.charAt(fitLength))) > 120) {
                    break;
                }
            }
            String shownText;
            if (fitLength < itemText.length()) {
                shownText = itemText.substring(0, fitLength - 1) + "...";
            } else {
                shownText = itemText;
            }
            g.drawString(shownText, x + 5, y, 20);
            return;
        }
        // The zone name is markup wrapped at two thirds of the screen width. Status -1 to 2
        // chooses both a label and a color; any other status draws an empty label with color -1.
        MarkupText.create(worldData.zoneEntries[ScreenPainter.getSelectedIndex()][i].name,
                FontMetrics.font, (GameConfig.screenWidth << 1) / 3).drawAll(g, x, y, 30, 16777215);
        byte status = worldData.zoneEntries[ScreenPainter.getSelectedIndex()][i].status;
        String text = "";
        if (status == -1) {
            text = "\u7ef4\u62a4";
        } else if (status == 0) {
            text = "\u826f\u597d";
        } else if (status == 1) {
            text = "\u62e5\u6324";
        } else if (status == 2) {
            text = "\u7206\u6ee1";
        }
        // The status column sits 20 pixels plus three character widths left of the panel's right
        // edge.
        int textX = x + menuPanel.boxWidth - 20 - FontMetrics.charWidth * 3;
        int color = -1;
        if ((status = worldData.zoneEntries[ScreenPainter.getSelectedIndex()][i].status) == -1) {
            color = 10132122;
        } else if (status == 0) {
            color = 65280;
        } else if (status == 1) {
            color = 15229979;
        } else if (status == 2) {
            color = 16711680;
        }
        Painter.drawText(g, text, textX, y, color);
    }

    /**
     * Rows 0 to 2 have fixed positions. Every other row id is a button stacked from y 171 in steps
     * of 29, in fieldIds order. Example: with eight ids, buttons 3, 4, 7, 5 and 6 land at y 171,
     * 200, 229, 258 and 287.
     */
    private void drawLoginForm(Graphics g) {
        UiAssets.drawSplash(g, true);
        ScreenPainter.drawSlicedPiece(g, fieldStyle, 15);
        int xCenter = GameConfig.screenWidth >> 1;
        int boxY = 171;
        for (int i = 0; i < fieldIds.length; i++) {
            boolean selected = i == fieldList.getCursor();
            int fillColor = selected ? 7232632 : 3285309;
            int fieldType = fieldIds[i];
            byte rectOffset = frameIndexes[fieldType];
            Painter.resetClip(g);
            if (fieldType == 0) {
                if (selected) {
                    UiAssets.drawRoundPrompt(g, xCenter - 87 - 4, 54, xCenter + 87);
                }
                UiAssets.drawBox(g, 40, 52, 57, 21, fillColor);
                fieldStyle.draw(g, 40, 52, 57, 21, rectOffset, 3);
                Painter.fillRect(g, 108, 53, 94, 21, selected ? 11049389 : fillColor);
                Painter.drawText(g, account, 111, 53 + (21 - FontMetrics.lineHeight) / 2, 20, 16776960);
            } else if (fieldType == 1) {
                if (selected) {
                    UiAssets.drawRoundPrompt(g, xCenter - 87 - 4, 88, xCenter + 87);
                }
                UiAssets.drawBox(g, 40, 86, 57, 21, fillColor);
                fieldStyle.draw(g, 40, 86, 57, 21, rectOffset, 3);
                Painter.fillRect(g, 108, 88, 94, 21, selected ? 11049389 : fillColor);
                StringBuffer pwText = new StringBuffer();
                for (int m = 0; m < password.length(); m++) {
                    pwText.append('*');
                }
                Painter.drawText(g, pwText.toString(), 111, 88 + (21 - FontMetrics.lineHeight) / 2, 20, 16776960);
            } else if (fieldType == 2) {
                String text;
                // The last-login line shows the stored group name and zone nickname, which are set
                // when a zone is chosen.
                if (PlayerData.getInstance().getLastRoleName().length() > 0) {
                    text = "\u4e0a\u6b21\u767b\u5f55:" + PlayerData.getInstance().getLastRoleName() + " " +
                            PlayerData.getInstance().getNickname();
                } else {
                    text = "\u4e0a\u6b21\u767b\u5f55:\u65e0";
                }
                Painter.drawText(g, text, xCenter, 124 + (21 - FontMetrics.lineHeight) / 2, 17, 16777215);
            } else {
                UiAssets.drawBox(g, 65, boxY, 109, 26, fillColor);
                if (selected) {
                    UiAssets.drawRoundPrompt(g, xCenter - 60 - 4, boxY + 14 - 12, xCenter + 60);
                }
                fieldStyle.draw(g, 90, boxY, 57, 26, rectOffset, 3);
                boxY += 29;
            }
        }
        UiAssets.drawStatusBars(g);
        if (alertPending) {
            MessageBox.getInstance().draw(g);
        }
    }

    public final void setAltIcon(boolean b) {
        useAltIcons = b;
    }

    /**
     * Draws visibleCount menu rows from visibleStart, 25 pixels apart from y 195. The selected row
     * gets the wing image above it and iconCodes frames, the others iconCodesAlt. Example: five
     * items put rows at 195, 220, 245, 270 and 295.
     */
    private void drawServerList(Graphics g) {
        UiAssets.drawSplash(g, true);
        int xCenter = GameConfig.screenWidth >> 1;
        int yOffset = 195;
        for (int i = visibleStart; i < visibleCount + visibleStart; i++) {
            boolean selected = i == menuList.getCursor();
            int cursor;
            if ((cursor = menuIds[i]) == 4 && useAltIcons) {
                cursor = 5;
            }
            if (selected) {
                Painter.resetClip(g);
                g.drawImage(UiAssets.wingImage, xCenter, yOffset - 18, 17);
            }
            menuStyle.draw(g, xCenter, yOffset, selected ? iconCodes[cursor] : iconCodesAlt[cursor], 17);
            yOffset += 25;
        }
        // The arrows show which way hidden rows lie, and only a seven-item menu has hidden rows.
        if (visibleStart == 0 && menuList.getItemCount() == 7) {
            UiAssets.drawDirectionArrow(g, 1, (GameConfig.screenWidth >> 1) - 5, 312 - UiAssets.animFlag);
        }
        if (visibleStart == 1) {
            UiAssets.drawDirectionArrow(g, 0, (GameConfig.screenWidth >> 1) - 5, 161 - UiAssets.animFlag);
        }
        if (++UiAssets.animPhase == UiAssets.animCount) {
            UiAssets.animMode = (byte) (-UiAssets.animMode);
            UiAssets.animPhase = 0;
        }
        UiAssets.animFlag += UiAssets.animMode;
    }

    public final void commandAction(Command c, Item item) {
        // Selecting the agreement item returns to the canvas, requests the notice and waits in
        // STATE_CONNECTING. update then opens the pager with the server text.
        if (c == CurrentForm.getInstance().getDefaultCommand() && item == agreementItem) {
            MainMidlet.setScreen(GameCanvas.getInstance());
            MessageRouter.getShopHandler().requestNotice();
            MessageRouter.getShopHandler().noticeReceived = false;
            super.state = STATE_CONNECTING;
        }
    }

    /**
     * Handles OK and cancel from the CurrentForm editors, chosen by super.state and by
     * bindModeState on the bind page. A failed check shows a warning Alert over the form and keeps
     * it open. Success returns to the canvas.
     */
    public final void commandAction(Command c, Displayable s) {
        if (super.state == stateInputAccount) {
            if (c == CurrentForm.getInstance().getOkCommand()) {
                String newField = accountField.getString();
                selectedMode = 0;
                if (GameConfig.reservedKeyPressed) {
                    selectedMode = modeChoice.getSelectedIndex();
                }
                StringBuffer errorBuffer = new StringBuffer();
                if (newField.length() == 0) {
                    errorBuffer.append("\u8bf7\u8f93\u5165\u4f60\u60f3\u767b\u5f55\u7684\u8d26\u53f7\u3002");
                }
                if (errorBuffer.length() > 0) {
                    MainMidlet.showAlert(new Alert("\u63d0\u793a", errorBuffer.toString(), null, AlertType.WARNING), CurrentForm.getInstance());
                    return;
                }
                MainMidlet.setScreen(GameCanvas.getInstance());
                account = newField;
                // A different account or mode makes the stored zone, role and names meaningless,
                // so they are wiped and saved with the new account.
                if (!account.equals(PlayerData.getInstance().getAccount()) || selectedMode != PlayerData.getInstance().getLoginMode()) {
                    PlayerData.getInstance().setAccount(account);
                    PlayerData.getInstance().setPassword(password);
                    PlayerData accountPlayerData;
                    (accountPlayerData = PlayerData.getInstance()).setLoginMode(selectedMode);
                    accountPlayerData.setServerSlot(-1);
                    accountPlayerData.setLastRoleName("");
                    accountPlayerData.setNickname("");
                    accountPlayerData.setRoleId(-1);
                    accountPlayerData.save();
                }
                // enterState rebuilds the rows, so row 3 appears or disappears to match the stored
                // data.
                enterState(stateLoginForm);
            } else if (c == CurrentForm.getInstance().getCancelCommand()) {
                MainMidlet.setScreen(GameCanvas.getInstance());
                super.state = stateLoginForm;
            }
        } else if (super.state == stateInputPassword) {
            if (c == CurrentForm.getInstance().getOkCommand()) {
                String newField = passwordField.getString();
                StringBuffer errorBuffer = new StringBuffer();
                if (newField.length() == 0) {
                    errorBuffer.append("\u8bf7\u8f93\u5165\u5bc6\u7801\u3002");
                }
                if (errorBuffer.length() > 0) {
                    MainMidlet.showAlert(new Alert("\u63d0\u793a", errorBuffer.toString(), null, AlertType.WARNING), CurrentForm.getInstance());
                    return;
                }
                MainMidlet.setScreen(GameCanvas.getInstance());
                password = newField;
                super.state = stateLoginForm;
            } else if (c == CurrentForm.getInstance().getCancelCommand()) {
                MainMidlet.setScreen(GameCanvas.getInstance());
                super.state = stateLoginForm;
            }
        } else if (super.state == stateRegisterForm) {
            if (c == CurrentForm.getInstance().getOkCommand()) {
                String newField = accountField.getString();
                String newField2 = passwordField.getString();
                StringBuffer errorBuffer = new StringBuffer();
                // Checks run in order and only the first failure is reported: empty account, a
                // name rejected by isValidName, empty password, then an unticked agreement.
                if (newField.length() == 0) {
                    errorBuffer.append("\u8bf7\u8f93\u5165\u4f60\u60f3\u6ce8\u518c\u7684\u8d26\u53f7\u3002");
                } else if (!FontMetrics.isValidName(newField, true, true)) {
                    errorBuffer.append("\u8d26\u53f7\u53ea\u80fd\u75313-11\u4f4d\u957f\u5ea6\u7684\u5b57\u6bcd\u6216\u6570\u5b57\u7ec4\u6210\u3002");
                } else if (newField2.length() == 0) {
                    errorBuffer.append("\u8bf7\u8f93\u5165\u5bc6\u7801\u3002");
                } else if (agreementChoice != null && !agreementChoice.isSelected(0)) {
                    errorBuffer.append("\u60a8\u672a\u52fe\u9009[\u540c\u610f\u7528\u6237\u534f\u8bae]\uff0c\u65e0\u6cd5\u6ce8\u518c\u8d26\u53f7\u3002");
                }
                if (errorBuffer.length() > 0) {
                    MainMidlet.showAlert(new Alert("\u63d0\u793a", errorBuffer.toString(), null, AlertType.WARNING), CurrentForm.getInstance());
                    return;
                }
                // Sends the register request, message id 2 with sub-kind 7, and waits in
                // stateRegisterWait. The payload holds account, password, net mode byte, 2-byte
                // key, platform string, level byte and mode byte; the constant 5 covers the three
                // single bytes and the short. Example: encoded strings of 7, 8 and 5 bytes give 25
                // bytes.
                MessageRouter.getSessionManager().connect(MainMidlet.getString(), false);
                MessageRouter.getShopHandler().registerResponded = false;
                BasePacket conn = MessageRouter.getShopHandler();
                byte[] data3 = TimedNode.toUtf8WithLength(newField);
                byte[] data2 = TimedNode.toUtf8WithLength(newField2);
                NetMessage pack;
                (pack = new NetMessage()).setId(2);
                pack.setSubKind((byte) 7);
                String platform = ResourceLoader.getPlatform();
                byte[] data = TimedNode.toUtf8WithLength(platform);
                pack.setPayload(new byte[data3.length + data2.length + 5 + data.length]);
                pack.writeBytes(data3);
                pack.writeBytes(data2);
                pack.writeByte(PlayerData.getInstance().getNetMode());
                pack.writeShort(GameConfig.currentKey);
                pack.writeBytes(data);
                pack.writeByte(GameConfig.level);
                pack.writeByte(GameConfig.mode);
                conn.writeTo(pack);
                MainMidlet.setScreen(GameCanvas.getInstance());
                super.state = stateRegisterWait;
            } else if (c == CurrentForm.getInstance().getCancelCommand()) {
                MainMidlet.setScreen(GameCanvas.getInstance());
                // Cancel returns to whichever state opened the register form.
                super.state = super.phase;
            }
        } else if (super.state == stateChangePassword) {
            if (c == CurrentForm.getInstance().getOkCommand()) {
                String newField = accountField.getString();
                String oldPassword = passwordField.getString();
                String newPassword = newPasswordField.getString();
                String newField2 = confirmPasswordField.getString();
                StringBuffer errorBuffer = new StringBuffer();
                // The account must pass the same name check as registration. The old and new
                // passwords must be non-empty, and the confirm must equal the new password.
                if (newField.length() == 0) {
                    errorBuffer.append("\u8bf7\u8f93\u5165\u8d26\u53f7\u3002");
                } else if (!FontMetrics.isValidName(newField, true, true)) {
                    errorBuffer.append("\u8d26\u53f7\u53ea\u80fd\u75313-11\u4f4d\u957f\u5ea6\u7684\u5b57\u6bcd\u6216\u6570\u5b57\u7ec4\u6210\u3002");
                } else if (oldPassword.length() == 0) {
                    errorBuffer.append("\u8bf7\u8f93\u5165\u5bc6\u7801\u3002");
                } else if (newPassword.length() == 0) {
                    errorBuffer.append("\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801\u3002");
                } else if (newField2.length() == 0) {
                    errorBuffer.append("\u8bf7\u8f93\u5165\u786e\u8ba4\u65b0\u5bc6\u7801\u3002");
                } else if (!newField2.equals(newPassword)) {
                    errorBuffer.append("2\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u3002");
                }
                if (errorBuffer.length() > 0) {
                    MainMidlet.showAlert(new Alert("\u63d0\u793a", errorBuffer.toString(), null, AlertType.WARNING), CurrentForm.getInstance());
                    return;
                }
                // Sends message id 8 with account, old, new and confirm passwords as
                // length-prefixed UTF-8. The payload is sized to exactly their sum, and the reply
                // is awaited in statePasswordResult.
                MessageRouter.getSessionManager().connect(MainMidlet.getString(), false);
                MessageRouter.getShopHandler().passwordResponded = false;
                BasePacket conn = MessageRouter.getShopHandler();
                byte[] data = TimedNode.toUtf8WithLength(newField);
                byte[] data2 = TimedNode.toUtf8WithLength(oldPassword);
                byte[] data3 = TimedNode.toUtf8WithLength(newPassword);
                byte[] data4 = TimedNode.toUtf8WithLength(newField2);
                NetMessage station;
                (station = new NetMessage()).setId(8);
                station.setPayload(new byte[data.length + data2.length + data3.length + data4.length]);
                station.writeBytes(data);
                station.writeBytes(data2);
                station.writeBytes(data3);
                station.writeBytes(data4);
                conn.writeTo(station);
                MainMidlet.setScreen(GameCanvas.getInstance());
                super.state = statePasswordResult;
            } else if (c == CurrentForm.getInstance().getCancelCommand()) {
                MainMidlet.setScreen(GameCanvas.getInstance());
                super.state = stateLoginForm;
            }
        } else if (super.state == stateSetPassword) {
            if (c == CurrentForm.getInstance().getOkCommand()) {
                String newPassword = newPasswordField.getString();
                String confirmPassword = confirmPasswordField.getString();
                StringBuffer errorBuffer = new StringBuffer();
                // Both fields must be filled and equal, and both 6 to 8 characters long.
                if (newPassword.length() == 0) {
                    errorBuffer.append("\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801\u3002");
                } else if (confirmPassword.length() == 0) {
                    errorBuffer.append("\u8bf7\u8f93\u5165\u786e\u8ba4\u65b0\u5bc6\u7801\u3002");
                } else if (!confirmPassword.equals(newPassword)) {
                    errorBuffer.append("2\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u3002");
                } else if (confirmPassword.length() < 6 || confirmPassword.length() > 8 || newPassword.length() < 6 || newPassword.length() > 8) {
                    errorBuffer.append("\u5bc6\u7801\u957f\u5ea6\u53ea\u80fd\u4e3a6-8\u4f4d\u5b57\u6bcd\u548c\u6570\u5b57");
                }
                if (errorBuffer.length() > 0) {
                    MainMidlet.showAlert(new Alert("\u63d0\u793a", errorBuffer.toString(), null, AlertType.WARNING), CurrentForm.getInstance());
                    return;
                }
                // bindPassword holds the new password for the kind-2 SMS. The confirm prompt is
                // answered in stateLoginForm.
                bindPassword = newPassword;
                MainMidlet.setScreen(GameCanvas.getInstance());
                MessageBox.getAltInstance().setArrowMessage(MessageRouter.getShopHandler().getPasswordConfirmText());
                messagePending = true;
                super.state = stateLoginForm;
            } else if (c == CurrentForm.getInstance().getCancelCommand()) {
                MainMidlet.setScreen(GameCanvas.getInstance());
                super.state = stateLoginForm;
            }
        } else if (super.state == stateBind) {
            // Each bind-page editor returns to its page's row mode, 88 or 8, on OK or cancel. Only
            // a valid OK updates password or account.
            if (bindModeState == 89) {
                if (c == CurrentForm.getInstance().getOkCommand()) {
                    String newField = passwordField.getString();
                    StringBuffer errorBuffer = new StringBuffer();
                    if (newField.length() == 0) {
                        errorBuffer.append("\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801\u3002");
                    } else if (newField.length() < 6 || newField.length() > 8) {
                        errorBuffer.append("\u5bc6\u7801\u957f\u5ea6\u53ea\u80fd\u4e3a6-8\u4f4d\u5b57\u6bcd\u548c\u6570\u5b57");
                    }
                    if (errorBuffer.length() > 0) {
                        MainMidlet.showAlert(new Alert("\u63d0\u793a", errorBuffer.toString(), null, AlertType.WARNING), CurrentForm.getInstance());
                        return;
                    }
                    MainMidlet.setScreen(GameCanvas.getInstance());
                    password = newField;
                    bindModeState = 88;
                } else if (c == CurrentForm.getInstance().getCancelCommand()) {
                    MainMidlet.setScreen(GameCanvas.getInstance());
                    bindModeState = 88;
                }
            } else if (bindModeState == 10) {
                if (c == CurrentForm.getInstance().getOkCommand()) {
                    String newField = passwordField.getString();
                    StringBuffer errorBuffer = new StringBuffer();
                    if (newField.length() == 0) {
                        errorBuffer.append("\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801\u3002");
                    } else if (newField.length() < 6 || newField.length() > 8) {
                        errorBuffer.append("\u5bc6\u7801\u957f\u5ea6\u53ea\u80fd\u4e3a6-8\u4f4d\u5b57\u6bcd\u548c\u6570\u5b57");
                    }
                    if (errorBuffer.length() > 0) {
                        MainMidlet.showAlert(new Alert("\u63d0\u793a", errorBuffer.toString(), null, AlertType.WARNING), CurrentForm.getInstance());
                        return;
                    }
                    MainMidlet.setScreen(GameCanvas.getInstance());
                    password = newField;
                    bindModeState = 8;
                } else if (c == CurrentForm.getInstance().getCancelCommand()) {
                    MainMidlet.setScreen(GameCanvas.getInstance());
                    bindModeState = 8;
                }
            } else if (bindModeState == 9) {
                if (c == CurrentForm.getInstance().getOkCommand()) {
                    String newField = accountField.getString();
                    StringBuffer errorBuffer = new StringBuffer();
                    if (newField.length() == 0) {
                        errorBuffer.append("\u8bf7\u8f93\u5165\u8d26\u53f7");
                    } else if (newField.length() > 11 || newField.length() < 3) {
                        errorBuffer.append("\u8d26\u53f7\u53ea\u80fd\u75313-11\u4f4d\u5b57\u6bcd\u548c\u6570\u5b57\u7ec4\u6210!");
                    } else if (!FontMetrics.isValidName(newField, true, true)) {
                        errorBuffer.append("\u8d26\u53f7\u53ea\u80fd\u75313-11\u4f4d\u5b57\u6bcd\u548c\u6570\u5b57\u7ec4\u6210!");
                    }
                    if (errorBuffer.length() > 0) {
                        MainMidlet.showAlert(new Alert("\u63d0\u793a", errorBuffer.toString(), null, AlertType.WARNING), CurrentForm.getInstance());
                        return;
                    }
                    MainMidlet.setScreen(GameCanvas.getInstance());
                    account = newField;
                    bindModeState = 8;
                } else if (c == CurrentForm.getInstance().getCancelCommand()) {
                    MainMidlet.setScreen(GameCanvas.getInstance());
                    bindModeState = 8;
                }
            }
        }
    }

    private static void sendSms(String phoneNumber, String message) {
        MessageConnection connection = null;
        smsResult = 0;
        try {
            connection = (MessageConnection) Connector.open("sms://" + phoneNumber);
            TextMessage textMessage = (TextMessage) connection.newMessage("text");
            textMessage.setAddress("sms://" + phoneNumber);
            textMessage.setPayloadText(message);
            connection.send(textMessage);
            smsResult = 1;
        } catch (Exception e) {
            smsResult = 2;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears all router state, rebuilds the login form and makes it the return phase. It then logs
     * in to slot 0 with the stored credentials and waits in stateGameLogin.
     */
    public final void restartLogin() {
        MessageRouter.clearAll();
        enterState(stateLoginForm);
        initialized = false;
        super.phase = stateLoginForm;
        MessageRouter.getSessionManager().connect(MainMidlet.getString(), false);
        MessageRouter.getShopHandler().loginResponded = false;
        MessageRouter.getShopHandler().sendLogin(PlayerData.getInstance().getAccount(), PlayerData.getInstance().getPassword(), PlayerData.getInstance().getLoginMode(), 0);
        super.state = stateGameLogin;
    }

    /**
     * Sets super.state and then does per-state setup. States without a branch here only switch.
     */
    private void enterState(byte state) {
        super.state = state;
        if (state == STATE_TITLE) {
            PlayerData accountPlayerData;
            (accountPlayerData = PlayerData.getInstance()).load();
            // With a stored zone and password the menu offers id 0 (enter the stored zone) in
            // place of id 2 (register). A seven-item menu would show six rows at a time.
            if (accountPlayerData.getServerSlot() >= 0 && accountPlayerData.getPassword().length() > 0) {
                this.menuIds = new int[]{0, 1, 3, 4, 6};
            } else {
                this.menuIds = new int[]{1, 2, 3, 4, 6};
            }
            this.menuList = new PlaceholderList();
            this.menuList.init(this.menuIds.length, (byte) 10);
            this.visibleStart = 0;
            this.visibleCount = this.menuIds.length == 7 ? 6 : this.menuIds.length;
            UiAssets.resetAnim(0, 3, 1, 0);
            return;
        }
        if (state == stateLoginForm) {
            this.fieldList = new PlaceholderList();
            // With a stored zone and password the form gains row id 3 and the cursor starts on
            // index 3, which holds that id.
            if (PlayerData.getInstance().getServerSlot() >= 0 && PlayerData.getInstance().getPassword().length() > 0) {
                this.fieldIds = new int[]{0, 1, 2, 3, 4, 7, 5, 6};
                this.fieldList.init(this.fieldIds.length, (byte) 8);
                this.fieldList.setCursor((short) 3);
            } else {
                this.fieldIds = new int[]{0, 1, 2, 4, 7, 5, 6};
                this.fieldList.init(this.fieldIds.length, (byte) 8);
            }
            account = PlayerData.getInstance().getAccount();
            password = PlayerData.getInstance().getPassword();
            return;
        }
        if (state == stateZoneList) {
            // The group sprites and zone list are built only while initialized is false. Cells are
            // 24x12 in the area image, with normal frames at y 0 and alternate frames at y 12.
            // Group i uses cell i.
            if (!this.initialized) {
                this.initialized = true;
                this.zoneViewMode = MODE_ZONE_GRID;
                this.worldData = MessageRouter.getShopHandler().zoneTable;
                if (zoneStyle == null) {
                    zoneStyle = new SpriteSheet2();
                    zoneStyleAlt = new SpriteSheet2();
                    short[][] cells;
                    zoneStyle.image = zoneStyleAlt.image = UiAssets.loadUiImage("area");
                    (cells = new short[10][])[0] = new short[]{0, 0, 24, 12};
                    cells[1] = new short[]{24, 0, 24, 12};
                    cells[2] = new short[]{48, 0, 24, 12};
                    cells[3] = new short[]{72, 0, 24, 12};
                    cells[4] = new short[]{96, 0, 24, 12};
                    cells[5] = new short[]{120, 0, 24, 12};
                    cells[6] = new short[]{144, 0, 24, 12};
                    cells[7] = new short[]{168, 0, 24, 12};
                    cells[8] = new short[]{192, 0, 24, 12};
                    cells[9] = new short[]{216, 0, 24, 12};
                    zoneStyle.frames = cells;
                    (cells = new short[10][])[0] = new short[]{0, 12, 24, 12};
                    cells[1] = new short[]{24, 12, 24, 12};
                    cells[2] = new short[]{48, 12, 24, 12};
                    cells[3] = new short[]{72, 12, 24, 12};
                    cells[4] = new short[]{96, 12, 24, 12};
                    cells[5] = new short[]{120, 12, 24, 12};
                    cells[6] = new short[]{144, 12, 24, 12};
                    cells[7] = new short[]{168, 12, 24, 12};
                    cells[8] = new short[]{192, 12, 24, 12};
                    cells[9] = new short[]{216, 12, 24, 12};
                    zoneStyleAlt.frames = cells;
                }
                this.zoneCellA = new SpriteFrame[this.worldData.zoneCount];
                this.zoneCellAAlt = new SpriteFrame[this.worldData.zoneCount];
                int zoneIdx = 0;
                while (zoneIdx < this.worldData.zoneCount) {
                    this.zoneCellA[zoneIdx] = new SpriteFrame(zoneStyle, zoneIdx);
                    this.zoneCellAAlt[zoneIdx] = new SpriteFrame(zoneStyleAlt, zoneIdx);
                    ++zoneIdx;
                }
                ScreenPainter.setItemCount(this.worldData.zoneCount);
                if (PlayerData.getInstance().getLastRoleName().length() > 0) {
                    // preselect the zone used last time, the first one if it is gone
                    String lastZone = PlayerData.getInstance().getLastRoleName();
                    int zoneIndex = 0;
                    for (int i = 0; i < this.worldData.zoneNames.length; i++) {
                        if (lastZone.equals(this.worldData.zoneNames[i])) {
                            zoneIndex = i;
                            break;
                        }
                    }
                    ScreenPainter.setSelectedIndex((byte) zoneIndex);
                }
                // The list starts sized to the selected group. refreshSelection hides its cursor
                // because the view begins in grid mode.
                this.zoneSelectList = new SelectionListPanel(this);
                this.zoneSelectList.setup((short) this.worldData.zoneEntries[ScreenPainter.getSelectedIndex()].length, false);
                this.zoneSelectList.setOwner(this);
                refreshSelection();
            }
            // The bind status text is rebuilt on every entry, even when the list is kept.
            String bindState = MessageRouter.getShopHandler().getBindStatus() == 1
                    ? MarkupText.itemTextTag(65280, "\u5df2\u7ed1\u5b9a") : MarkupText.itemTextTag(16711680, "\u672a\u7ed1\u5b9a");
            this.bindText = MarkupText.create("\u8d26\u53f7\u72b6\u6001:" + bindState, FontMetrics.font, 200);
            return;
        }
        if (state == stateBind) {
            // Loads the two page tabs. bindBlock runs after and leaves bindModeState at 8, so the
            // page opens on the bind rows.
            ScreenPainter.loadPages(new byte[]{115, 116});
            this.bindModeState = 102;
            bindBlock(true);
            return;
        }
        if (state == stateSendSms) {
            // the same kind of SMS may be sent at most once a minute
            if (System.currentTimeMillis() - this.smsMarker < 60000L && this.lastSmsKind == this.smsKind) {
                MessageBox.getInstance().setOkMessage("\u4e24\u6b21\u53d1\u9001\u77ed\u4fe1\u5fc5\u987b\u95f4\u96941\u5206\u949f");
                this.alertPending = true;
                super.state = this.smsReturn;
                return;
            }
            this.smsMarker = System.currentTimeMillis();
            MessageBox.getInstance().setOkMessage("\u77ed\u4fe1\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u5019...");
        }
    }

    /**
     * Fills the bind or unbind page: hint text, with an extra line on bind under
     * reservedKeyPressed, and heading. The account and password come from the saved bind values,
     * or from the login values when both saved ones are empty. Unbind always starts with an empty
     * password.
     */
    private void bindBlock(boolean bindAccount) {
        ServerInfoMessage handler = MessageRouter.getShopHandler();
        String text = bindAccount ? handler.getBindHelp() : handler.getUnbindHelp();
        StringBuffer hintBuilder = new StringBuffer();
        if (GameConfig.reservedKeyPressed && bindAccount) {
            hintBuilder.append("\u76ee\u524d\u6682\u4e0d\u652f\u6301\u4e50\u4e50\u53f7(\u5f53\u4e50ID)\u7684\u7ed1\u5b9a\uff0c\u5c3d\u8bf7\u8c05\u89e3\u3002/m");
        }
        hintBuilder.append(text);
        HintOverlay.getInstance().show(hintBuilder.toString(), 22, 205, 196, 80);
        this.bindMessage = bindAccount ? "\u8bf7\u8f93\u5165\u8d26\u53f7\u548c\u5bc6\u7801" : "\u8bf7\u8f93\u5165\u5f85\u89e3\u7ed1\u7684\u8d26\u53f7\u5bc6\u7801";
        this.account = PlayerData.getInstance().getSavedAccount();
        this.password = PlayerData.getInstance().getSavedPassword();
        if (this.account.length() == 0 && this.password.length() == 0) {
            this.account = PlayerData.getInstance().getAccount();
            this.password = PlayerData.getInstance().getPassword();
        }
        this.password = bindAccount ? this.password : "";
        if (bindAccount) {
            this.bindModeState = 8;
        } else {
            this.bindModeState = 88;
        }
        this.bindStep = 0;
        // On bind, with either value present, the cursor starts on the confirm row, step 2.
        if (bindAccount && (this.password != null && this.password.length() != 0 || this.account != null && this.account.length() != 0)) {
            this.bindModeState = 8;
            this.bindStep = 2;
        }
        StringBuffer keyHelpBuilder;
        (keyHelpBuilder = new StringBuffer()).append(GameConfig.directionKeyLabel);
        keyHelpBuilder.append("\u79fb\u52a8\u5149\u6807,");
        keyHelpBuilder.append(GameConfig.centerKeyLabel);
        keyHelpBuilder.append("\u786e\u5b9a,");
        keyHelpBuilder.append(GameConfig.rightSoftKeyLabel);
        keyHelpBuilder.append("\u8fd4\u56de");
        // The bar is built only once, so later calls keep the first key-help text.
        if (this.bindBar == null) {
            this.bindBar = new TitleBar();
            this.bindBar.setText(keyHelpBuilder.toString());
        }
    }

    /**
     * Resizes the zone list to the selected group's row count. In grid mode the cursor is set to
     * -1 so no row is highlighted.
     */
    private void refreshSelection() {
        this.zoneSelectList.setup((short) this.worldData.zoneEntries[ScreenPainter.getSelectedIndex()].length, false);
        if (this.zoneViewMode == MODE_ZONE_GRID) {
            this.zoneSelectList.setCursor((short) -1);
        }
    }
}
