/*
 * Decodes the account server's replies into public fields and sends the login and notice requests.
 * decode picks a case by reply id, fills that reply's fields and then raises its responded or
 * received flag, so a caller polling a flag finds the data already read. The login, and a register
 * with result 0, share readLogin, so both fill notice, bindStatus and zoneTable the same way. A
 * reply id not listed in the switch is ignored and raises no flag.
 */
package unnamed;

/**
 * Handler of group 0x80, the account server: greeting with announcements and the texts of the
 * SMS bind and password services, register, login with the zone list, zone entry, password
 * change, notice and role list. Each reply has the id of its request plus one; a login reply
 * (but -1) and a successful register carry the notice, the bind status and the zone table.
 */
public final class ServerInfoMessage extends BasePacket {
    /**
     * Indexes into texts, in the order the greeting sends them; TEXT_COUNT is how many strings
     * decode reads there.
     */
    private static final int SMS_NUMBER = 0, PASSWORD_SMS_PREFIX = 1, BIND_SMS_PREFIX = 2,
            UNBIND_SMS_PREFIX = 3, BIND_SENT = 4, UNBIND_SENT = 5, PASSWORD_SENT = 6,
            PASSWORD_HINT = 7, BIND_CONFIRM = 8, UNBIND_CONFIRM = 9, PASSWORD_CONFIRM = 10,
            BIND_HELP = 11, UNBIND_HELP = 12, TEXT_COUNT = 13;

    public boolean announcementsReceived;
    public byte announcementCount;
    public String[] announcementTitles;
    public String[] announcementBodies;
    /**
     * Holds nulls until the greeting arrives, so each text getter returns null before then; decode
     * replaces the whole array.
     */
    private String[] texts = new String[TEXT_COUNT];
    private byte bindStatus;

    public boolean registerResponded;
    public byte registerResult;
    public String registerMessage;

    public boolean loginResponded;
    public byte loginResult;
    public String loginMessage;
    public Notice notice;
    public ZoneTable zoneTable;

    public boolean enterResponded;
    public byte enterResult;
    public String gameServerAddress;
    public byte serverSwitch;
    public int serverId;
    public String serverName;

    public boolean passwordResponded;
    public byte passwordResult;
    public String passwordMessage;

    public boolean pendingSend;
    public boolean noticeReceived;
    public String noticeText;

    public boolean loginPending;
    public byte slotIndex;
    public String[] roleNames;

    public ServerInfoMessage(int group) {
        super(group);
    }

    public final void decode(NetMessage msg) {
        byte kind = msg.getKind();
        // Only the low eight bits of the id choose the case; for example an id of 0x105 is handled
        // as 5, the login reply.
        switch (msg.getId() & 255) {
            case 1:
                this.bindStatus = msg.readByte();
                this.texts = msg.readStrings(TEXT_COUNT);
                this.announcementCount = msg.readByte();
                // Titles and bodies are read as pairs: with a count of 2 the order is title 0,
                // body 0, title 1, body 1.
                this.announcementTitles = new String[this.announcementCount];
                this.announcementBodies = new String[this.announcementCount];
                for (int i = 0; i < this.announcementCount; i++) {
                    this.announcementTitles[i] = msg.readString();
                    this.announcementBodies[i] = msg.readString();
                }
                // Set after the arrays are filled, so the arrays are complete once this reads
                // true.
                this.announcementsReceived = true;
                break;
            case 3:
                // a new account is logged in at once: the login's notice and zone table follow
                this.registerResult = kind;
                if (kind == 0) {
                    readLogin(msg);
                } else {
                    this.registerMessage = msg.readString();
                }
                this.registerResponded = true;
                break;
            case 5:
                this.loginResult = kind;
                // Only -1 counts as a failed login with a message; any other kind, for example 2,
                // is read as a full login payload.
                if (kind == -1) {
                    this.loginMessage = msg.readString();
                } else {
                    readLogin(msg);
                }
                this.loginResponded = true;
                break;
            case 7:
                this.enterResult = kind;
                // On any result other than 0, nothing more is read and the server fields keep
                // their earlier values.
                if (kind == 0) {
                    this.serverId = msg.readInt();
                    this.serverName = msg.readString();
                    this.gameServerAddress = msg.readString();
                    this.serverSwitch = msg.readByte();
                }
                this.enterResponded = true;
                break;
            case 9:
                this.passwordResult = kind;
                this.passwordMessage = msg.readString();
                this.passwordResponded = true;
                break;
            case 11:
                this.pendingSend = true;
                break;
            case 13:
                this.noticeText = msg.readString();
                this.noticeReceived = true;
                break;
            case 21:
                this.slotIndex = msg.readByte();
                // The name count is read as a byte after the slot index, then that many strings
                // follow.
                this.roleNames = msg.readStrings(msg.readByte());
                this.loginPending = true;
                break;
        }
    }

    /**
     * The field order is fixed: the notice's code and text, then the bind status, then the zone
     * table. The bind status overwrites the one the greeting sent.
     */
    private void readLogin(NetMessage msg) {
        this.notice = new Notice(msg);
        this.bindStatus = msg.readByte();
        this.zoneTable = new ZoneTable(msg);
    }

    public final void sendLogin(String account, String password, int loginMode, int serverSlot) {
        // Request 4 is answered by reply 5. The mode is cut to a byte and the slot to a short, so
        // a slot above 32767 would reach the server as a negative value.
        NetMessage msg = new NetMessage(4);
        msg.writeString(account);
        msg.writeString(password);
        msg.writeByte((byte) loginMode);
        msg.writeShort((short) serverSlot);
        writeTo(msg);
    }

    public final void requestNotice() {
        // Request 12 is answered by reply 13, which fills noticeText and sets noticeReceived.
        writeTo(new NetMessage(12));
    }

    /** Drops what the account server sent once the game server takes over. */
    public final void flush() {
        // The greeting texts, bindStatus, notice and the reply flags are kept, so the SMS getters
        // still answer afterwards.
        this.zoneTable = null;
        this.roleNames = null;
        this.announcementTitles = null;
        this.announcementBodies = null;
        this.announcementCount = 0;
    }

    /**
     * Resets the flag so that the next reply 9 can be told apart from an earlier one that is still
     * stored.
     */
    public final void clearPasswordReply() {
        this.passwordResponded = false;
        this.passwordMessage = null;
    }

    public final byte getBindStatus() {
        return this.bindStatus;
    }

    public final String getSmsNumber() {
        return this.texts[SMS_NUMBER];
    }

    public final String getPasswordSmsPrefix() {
        return this.texts[PASSWORD_SMS_PREFIX];
    }

    public final String getBindSmsPrefix() {
        return this.texts[BIND_SMS_PREFIX];
    }

    public final String getUnbindSmsPrefix() {
        return this.texts[UNBIND_SMS_PREFIX];
    }

    public final String getBindSentText() {
        return this.texts[BIND_SENT];
    }

    public final String getUnbindSentText() {
        return this.texts[UNBIND_SENT];
    }

    public final String getPasswordSentText() {
        return this.texts[PASSWORD_SENT];
    }

    public final String getPasswordHint() {
        return this.texts[PASSWORD_HINT];
    }

    public final String getBindConfirmText() {
        return this.texts[BIND_CONFIRM];
    }

    public final String getUnbindConfirmText() {
        return this.texts[UNBIND_CONFIRM];
    }

    public final String getPasswordConfirmText() {
        return this.texts[PASSWORD_CONFIRM];
    }

    public final String getBindHelp() {
        return this.texts[BIND_HELP];
    }

    public final String getUnbindHelp() {
        return this.texts[UNBIND_HELP];
    }

    /** The server's notice after login: code 1 means it must be shown. */
    public static final class Notice {
        public final byte code;
        private final String text;

        /**
         * Reads the code before the text, the same order readLogin expects at the start of the
         * login payload.
         */
        Notice(NetMessage msg) {
            this.code = msg.readByte();
            this.text = msg.readString();
        }

        public final String message() {
            return this.text;
        }
    }
}
