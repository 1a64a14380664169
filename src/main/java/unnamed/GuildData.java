/*
 * Keeps one guild data object. It holds the reward sections, reward tables and settings parsed
 * from a detail packet, plus two agreement flags, two agreement texts and a version byte that are
 * persisted as record 1 of the record store "121". getInstance creates the object lazily and loads
 * the saved record. readFrom parses a packet and then either saves (new version) or reloads (same
 * version), so the saved texts and flags win whenever the versions match. readNames fills three
 * separate strings from another message, and the static helpers work without the instance: one
 * sends request packet 4610, one sends an SMS and reports through smsResult, one builds a key
 * string from global values.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Guild data with its request helpers and RMS persistence.
 */
public final class GuildData {
	/**
	 * Starts at -1, so with no saved record the first readFrom saves unless the packet's version
	 * byte is also -1.
	 */
	private byte saveVersion = -1;
	/**
	 * Null until readFrom runs, so the count and index getters need readFrom first.
	 */
	private RewardSection[] sections;
	private RewardTable[] tables;
	/**
	 * Set only by readFrom; the two pay-enabled getters read it and need readFrom to have run.
	 */
	private GuildSettings settings;
	/**
	 * nameA, nameB and nameC start empty and change only in readNames.
	 */
	private String nameA = "";
	private String nameB = "";
	private String nameC = "";
	private String ownerName;
	private String ownerTitle;
	/**
	 * Returned by getCardAgreed and saved as the third field of the record.
	 */
	private byte vipFlag;
	/**
	 * Returned by getSmsAgreed and saved as the first field of the record.
	 */
	private byte fightFlag;
	/** Singleton instance. */
	private static GuildData instance = null;
	/** SMS send result: 0=idle, 1=sent, 2=failed. */
	public static int smsResult = 0;

	/** Returns the singleton, loading the saved record on first use. */
	public static GuildData getInstance() {
        if (instance == null) {
            instance = new GuildData();
            // The record is loaded once, when the instance is created; later readFrom calls decide
            // whether to reload it.
            instance.loadRecord();
        }
        return instance;
    }

	/** Clears the singleton. */
	public static void release() {
        // The next getInstance builds a fresh object and reloads the record, so data parsed by
        // readFrom must be read again.
        instance = null;
    }

	public final void loadRecord() {
		try {
			RecordStore rs;
			// Opening with true creates the store if needed; with no records the fields keep their
			// current values.
			if ((rs = RecordStore.openRecordStore("121", true)).getNumRecords() == 0) {
				return;
			}

			// Record 1 is the only record used, the same one saveRecord writes.
			byte[] data = rs.getRecord(1);
			BufferReader reader;
			(reader = new BufferReader()).setPayload(data);
			// setPayload(data) runs before this null check, so the check guards only the field
			// reads. The field order must match saveRecord.
			if (data != null && data.length > 0) {
				this.fightFlag = reader.readByte();
				this.ownerTitle = reader.readString();
				this.vipFlag = reader.readByte();
				this.ownerName = reader.readString();
				this.saveVersion = reader.readByte();
			}

			// Any exception, such as data ending early, is swallowed; fields read before it keep
			// their new values.
			rs.closeRecordStore();
        } catch (Exception ignored) {}
	}

	/**
	 * Sends a guild request to the title handler.
	 */
	public static void sendRequest(int kind, short value, String str1, String str2) {
		BasePacket interpreter = MessageRouter.getTitleHandler();
		String str2_ = str2;
		String str1_ = str1;
		short value_ = value;
		int kind_ = kind;
		BasePacket titleHandler = interpreter;
		NetMessage message;
		(message = new NetMessage()).setId(4610);
		byte[] bStr1 = TimedNode.toUtf8WithLength(str1_);
		byte[] bStr2 = TimedNode.toUtf8WithLength(str2_);
		message.setPayload(new byte[(6 + bStr1.length + bStr2.length)]);
		// Writes must follow this order and fill exactly the size given above.
		message.writeInt(kind_);
		message.writeShort(value_);
		message.writeBytes(bStr1);
		message.writeBytes(bStr2);
		titleHandler.writeTo(message);
	}

	/**
	 * Sends an SMS message to a phone number.
	 */
	public static void sendSms(String destAddress, String message) {
		MessageConnection conn = null;
		// Reset to 0 before the attempt; it becomes 1 only after send returns and 2 on any
		// exception.
		smsResult = 0;
		try {
			TextMessage textMsg;
			String addr = "sms://" + destAddress;
			conn = (MessageConnection) Connector.open(addr);
			textMsg = (TextMessage) conn.newMessage("text");
			textMsg.setAddress("sms://" + destAddress);
			textMsg.setPayloadText(message);
			conn.send(textMsg);
			smsResult = 1;
		} catch (Exception e) {
			smsResult = 2;
		} finally {
			// A failure while closing is only printed and does not change smsResult.
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the five fields in the same order loadRecord reads them; sections, tables, settings
	 * and the three names are not stored.
	 */
	private void saveRecord() {
        BufferReader writer;
        (writer = new BufferReader()).writeByte(this.fightFlag);
        writer.writeString(this.ownerTitle);
        writer.writeByte(this.vipFlag);
        writer.writeString(this.ownerName);
        writer.writeByte(this.saveVersion);
        byte[] data = writer.getPayload();
        try {
            RecordStore store;
            // The first save adds the record, which in a new store gets id 1; later saves
            // overwrite record 1.
            if ((store = RecordStore.openRecordStore("121", true)).getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            // A failed save is ignored, so memory and store can differ until the next successful
            // save.
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

	/**
	 * Reads the guild detail packet; saves the local record when the version
	 * changed, otherwise reloads it.
	 */
	public final void readFrom(NetMessage payload) {
		// Packet order: version byte, section count and sections, SMS agreement text, table count
		// and tables, card agreement text, then the settings block.
		int version = payload.readByte();
		short numTitleSections = payload.readByte();
		this.sections = new RewardSection[numTitleSections];

		for (int index = 0; index < numTitleSections; index++) {
			this.sections[index] = new RewardSection();
			this.sections[index].readFrom(payload);
		}
		this.ownerTitle = payload.readString();

		int numRewards = payload.readByte();
		this.tables = new RewardTable[numRewards];
		for (int index = 0; index < numRewards; index++) {
			this.tables[index] = new RewardTable();
			this.tables[index].read(payload);
		}
		this.ownerName = payload.readString();
		this.settings = new GuildSettings(payload);
		// On a new version the packet's texts are saved with the current flags; on the same
		// version loadRecord replaces both texts and both flags with the saved ones, and an empty
		// store leaves the packet's values.
		if (version != this.saveVersion) { // saved version changed
			this.saveVersion = (byte) version;
			this.saveRecord();
		} else {
			this.loadRecord();
		}
	}

	public final byte getVersion() {
		return this.saveVersion;
	}

	public final byte getCardAgreed() {
		return this.vipFlag;
	}

	/**
	 * The argument is ignored: the flag is always set to 1 and saved at once. The same applies to
	 * setSmsAgreed.
	 */
	public final void setCardAgreed(byte b) {
		this.vipFlag = 1;
		this.saveRecord();
	}

	public final byte getSmsAgreed() {
		return this.fightFlag;
	}

	public final void setSmsAgreed(byte b) {
		this.fightFlag = 1;
		this.saveRecord();
	}

	public final String getCardAgreement() {
		return this.ownerName;
	}

	public final String getSmsAgreement() {
		return this.ownerTitle;
	}

	public final RewardSection getSection(int index) {
		return this.sections[index];
	}

	public final RewardTable getTable(int index) {
		return this.tables[index];
	}

	public final int getSectionCount() {
		return this.sections.length;
	}

	public final int getTableCount() {
		return this.tables.length;
	}

	public final boolean isPhonePayEnabled() {
		return this.settings.isFirstEnabled();
	}

	public final boolean isOnlinePayEnabled() {
		return this.settings.isSecondEnabled();
	}

	public final String getNotice() {
		return this.nameA;
	}

	public final String getIntroText() {
		return this.nameC;
	}

	public final String getIntroTitle() {
		return this.nameB;
	}

	public final void readNames(NetMessage message) {
		// Read order is notice, intro title, intro text, matching getNotice, getIntroTitle and
		// getIntroText.
		this.nameA = message.readString();
		this.nameB = message.readString();
		this.nameC = message.readString();
	}

	/**
	 * Builds a zero-padded five-digit key from GameConfig.currentKey, then
	 * appends "04", the name, the first character of GameConfig.startOutKey and
	 * SceneManager.tick.
	 */
	public static String localizeTime(String name) {
		StringBuffer sb = new StringBuffer();
		short v = GameConfig.currentKey;
		String prefix = "";
		short absVal = (short) (v < 0 ? -v : v);

		// Pads to five digits: currentKey -7 gives absVal 7 and prefix "00007", and 123 gives
		// "00123".
		if (absVal < 10) {
			prefix = "0000" + absVal;
		} else {
			if (absVal < 100) {
				prefix = "000" + absVal;
			} else {
				if (absVal < 1000) {
					prefix = "00" + absVal;
				} else {
					if (absVal < 10000) {
						prefix = "0" + absVal;
					} else {
						if (absVal > 99999) {
							prefix = "00000";
						}
					}
				}
			}
		}

		// Example: prefix "00123", name "ab", a start-out key beginning with X and tick 42 give
		// "0012304abX42".
		sb.append(prefix);
		sb.append("04");
		sb.append(name);
		// Throws if the start-out key of /gs.ini is empty.
		sb.append(GameConfig.startOutKey.charAt(0));
		sb.append(SceneManager.tick);
		return sb.toString();
	}
}
