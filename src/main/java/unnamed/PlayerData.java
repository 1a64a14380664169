package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The settings kept on the handset (record store "player"): the account and how it logs in, the
 * last server and the role chosen on each server, the net mode, the auto-potion thresholds, the
 * team filter, the guild list order and the resource version.
 */
public final class PlayerData {
	private static final String STORE = "player";
	private static PlayerData instance;

	private String account = "";
	private String password = "";
	private String savedAccount = "";
	private String savedPassword = "";
	private int loginMode;
	/**
	 * -1 means no server kept.
	 */
	private int serverSlot = -1;
	private String lastRoleName = "";
	private String nickname = "";
	/**
	 * -1 means no role chosen.
	 */
	private int roleId = -1;
	/** Role id chosen on each server slot. */
	private final Hashtable roles = new Hashtable();
	private byte netMode;
	/**
	 * Thresholds default to 30 percent until a stored record is read.
	 */
	private byte hp = 30;
	private byte mp = 30;
	private int pointsA = 30;
	private int pointsB = 30;
	private byte teamType;
	private byte mapLevel;
	private int copyId;
	private byte flags;
	/** The resource version last taken from the server. */
	public short version;

	public static PlayerData getInstance() {
		if (instance == null) {
			instance = new PlayerData();
		}
		return instance;
	}

	/** Reads the stored settings; with nothing stored the values stay as they are. */
	public void load() {
		// Record 1 alone holds all settings.
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() == 0) {
				return;
			}
			// Fields must be read in exactly the order save() writes them; a field added to one
			// method but not the other misreads every field after it.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			this.account = in.readUTF();
			this.password = in.readUTF();
			this.loginMode = in.readInt();
			this.serverSlot = in.readInt();
			this.lastRoleName = in.readUTF();
			this.nickname = in.readUTF();
			this.roleId = in.readInt();
			this.roles.clear();
			for (int n = in.readShort(); n > 0; n--) {
				this.roles.put(new Integer(in.readInt()), new Integer(in.readInt()));
			}
			this.netMode = in.readByte();
			this.hp = in.readByte();
			this.mp = in.readByte();
			this.pointsA = in.readInt();
			this.pointsB = in.readInt();
			this.teamType = in.readByte();
			this.mapLevel = in.readByte();
			this.copyId = in.readInt();
			this.flags = in.readByte();
			this.version = in.readShort();
			// The saved copies change only after a full read; a failure part way through leaves
			// the earlier fields loaded and the later ones as they were.
			this.savedAccount = this.account;
			this.savedPassword = this.password;
		} catch (Exception e) {
			Log.error("PlayerData.load: " + e);
		} finally {
			close(rs);
		}
	}

	public void save() {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(this.account);
			out.writeUTF(this.password);
			out.writeInt(this.loginMode);
			out.writeInt(this.serverSlot);
			out.writeUTF(this.lastRoleName);
			out.writeUTF(this.nickname);
			out.writeInt(this.roleId);
			// The short count bounds the loop in load(); the pair order does not matter.
			out.writeShort(this.roles.size());
			for (Enumeration e = this.roles.keys(); e.hasMoreElements();) {
				Integer slot = (Integer) e.nextElement();
				out.writeInt(slot.intValue());
				out.writeInt(((Integer) this.roles.get(slot)).intValue());
			}
			out.writeByte(this.netMode);
			out.writeByte(this.hp);
			out.writeByte(this.mp);
			out.writeInt(this.pointsA);
			out.writeInt(this.pointsB);
			out.writeByte(this.teamType);
			out.writeByte(this.mapLevel);
			out.writeInt(this.copyId);
			out.writeByte(this.flags);
			out.writeShort(this.version);
			byte[] data = bytes.toByteArray();
			rs = RecordStore.openRecordStore(STORE, true);
			// The first save adds the record, which gets id 1 in a new store; later saves
			// overwrite that record.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			// Updated only once the write succeeds, so after a failure the saved copies still
			// match the store.
			this.savedAccount = this.account;
			this.savedPassword = this.password;
		} catch (Exception e) {
			Log.error("PlayerData.save: " + e);
		} finally {
			close(rs);
		}
	}

	/**
	 * Close errors are dropped so they cannot mask the result of the load or save.
	 */
	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/** Forgets the role of the game session (not stored until save). */
	public void clearSession() {
		// The role chosen on each server is kept.
		this.roleId = -1;
	}

	/** Forgets the role chosen on every server (not stored until save). */
	public void clearRoles() {
		this.roles.clear();
		this.roleId = -1;
	}

	/** The role id chosen on a server slot (an Integer), or null. */
	public Object getRole(int slot) {
		return this.roles.get(new Integer(slot));
	}

	/** Makes slot the current server, with the role chosen there before (or none). */
	public void selectRole(int slot) {
		this.serverSlot = slot;
		Integer role = (Integer) getRole(slot);
		this.roleId = role == null ? -1 : role.intValue();
	}

	/** True when a role is chosen. */
	public boolean isBound() {
		return this.roleId >= 0;
	}

	/** True when the chosen role was chosen on the current server. */
	public boolean isMatched() {
		Integer role = (Integer) getRole(this.serverSlot);
		// False when no role is kept for the current server.
		return role != null && role.intValue() == this.roleId;
	}

	/** True when a last server is kept, so its name and nickname still apply. */
	public boolean isSessionKept() {
		return this.serverSlot >= 0;
	}

	public int getRoleId() {
		return this.roleId;
	}

	/** Chooses the role, on the current server. */
	public void setRoleId(int id) {
		this.roleId = id;
		// Stored under the current serverSlot; set the server first, or the role lands under slot
		// -1.
		this.roles.put(new Integer(this.serverSlot), new Integer(id));
	}

	public String getAccount() {
		return this.account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The account as last stored, whatever was set since. */
	public String getSavedAccount() {
		return this.savedAccount;
	}

	public String getSavedPassword() {
		return this.savedPassword;
	}

	public int getLoginMode() {
		return this.loginMode;
	}

	public void setLoginMode(int mode) {
		this.loginMode = mode;
	}

	/** The last server (zone id), -1 for none. */
	public int getServerSlot() {
		return this.serverSlot;
	}

	public void setServerSlot(int slot) {
		this.serverSlot = slot;
	}

	/** The name of the last server. */
	public String getLastRoleName() {
		return this.lastRoleName;
	}

	public void setLastRoleName(String name) {
		this.lastRoleName = name;
	}

	public String getNickname() {
		return this.nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/** 0 direct, 1 through the WAP gateway; also the index of the server address in use. */
	public byte getNetMode() {
		return this.netMode;
	}

	public void setNetMode(byte mode) {
		this.netMode = mode;
	}

	/** The mercenary's HP threshold for a potion, in percent. */
	public byte getHp() {
		return this.hp;
	}

	public void setHp(byte percent) {
		this.hp = percent;
	}

	public byte getMp() {
		return this.mp;
	}

	public void setMp(byte percent) {
		this.mp = percent;
	}

	/** The player's HP threshold for a potion, in percent. */
	public int getPointsA() {
		return this.pointsA;
	}

	public void setPointsA(int percent) {
		this.pointsA = percent;
	}

	/** The player's MP threshold for a potion, in percent. */
	public int getPointsB() {
		return this.pointsB;
	}

	public void setPointsB(int percent) {
		this.pointsB = percent;
	}

	public byte getTeamType() {
		return this.teamType;
	}

	public void setTeamType(byte type) {
		this.teamType = type;
	}

	public byte getMapLevel() {
		return this.mapLevel;
	}

	public void setMapLevel(byte level) {
		this.mapLevel = level;
	}

	/** The copy or task the team search is for. */
	public int getCopyId() {
		return this.copyId;
	}

	public void setCopyId(int id) {
		this.copyId = id;
	}

	/** The guild list order: bits 0-2 the sort mode, bit 3 the direction. */
	public byte getFlags() {
		return this.flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}
}
