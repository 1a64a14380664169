/*
 * Holds list state for opcode 13: read() dispatches on the id's low byte, fills two lists, a
 * detail text and a profit summary, and raises has-flags. getEntry and getSlot index the lists
 * built there, and clear() drops both. Both send methods carry an int, one adding length-prefixed
 * UTF-8 text.
 */
package unnamed;

public final class ProfileInfo extends BasePacket {
	public ProfileInfo(int a) {
		super(13);
	}

	public boolean hasBase;
	public byte baseType;

	public boolean flagC;

	public boolean hasList;
	public short listCount;
	public ByteList listEntries;

	public boolean hasSecondList;
	public short secondCount;
	public ByteList secondEntries;
	public boolean hasDetail;
	public byte detailType;
	public String detailText;
	public FriendInfo selected;

	public boolean hasExtra;
	public int extraA;
	public int extraB;
	public short extraCount;
	public ProfitEntry[] extraEntries;

	public final void read(NetMessage r) {
		byte a = r.getKind();
		switch (r.getId() & 255) {
			case 1:
				baseType = a;
				hasBase = true;
				break;
			case 3:
				flagC = true;
				break;
			case 5:
				selected = null;
				listCount = r.readShort();
				listEntries = new ByteList(5, 1);
				for (int i = 0; i < listCount; i++) {
					FriendInfo p = new FriendInfo(r);
					listEntries.add((Object) p);
					// selected ends as the last online entry; with online entries at 1 and 3 it is
					// entry 3, and it stays null if none is online.
					if (p.online) {
						selected = p;
					}
				}
				hasList = true;
				break;
			case 7:
				secondCount = r.readShort();
				secondEntries = new ByteList(5, 1);
				for (int i = 0; i < secondCount; i++) {
					FriendEntry p = new FriendEntry(r);
					secondEntries.add((Object) p);
				}
				hasSecondList = true;
				break;
			case 16:
				detailType = r.getKind();
				detailText = r.readString();
				hasDetail = true;
				break;
			case 18:
				extraA = r.readInt();
				extraB = r.readInt();
				extraCount = r.readShort();
				extraEntries = new ProfitEntry[extraCount < 0 ? 0 : extraCount];
				for (int i = 0; i < extraCount; i++) {
					extraEntries[i] = new ProfitEntry(r);
				}
				hasExtra = true;
		}
	}

	public final void sendRequest(byte b, int i) {
		NetMessage w = new NetMessage();
		w.setId(2);
		w.setKind(b);
		// The payload is presized to the four bytes of the int written next.
		w.setPayload(new byte[4]);
		w.writeInt(i);
		writeTo(w);
	}

	public final void sendRequestWithText(byte b, int i, String r) {
		byte[] b1 = TimedNode.toUtf8WithLength(r);
		NetMessage w = new NetMessage();
		w.setId(0);
		w.setKind(b);
		// Four bytes for the int plus the already length-prefixed UTF-8 text.
		w.setPayload(new byte[b1.length + 4]);
		w.writeInt(i);
		w.writeBytes(b1);
		writeTo(w);
	}

	public final FriendInfo getEntry(int a) {
		return (FriendInfo) listEntries.get(a);
	}

	public final FriendEntry getSlot(int a) {
		return (FriendEntry) secondEntries.get(a);
	}

	/**
	 * After this, getEntry and getSlot need a new list from sub-command 5 or 7.
	 */
	public final void clear() {
		listEntries = null;
		secondEntries = null;
	}
}
