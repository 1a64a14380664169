/*
 * Decodes one record made of an id, name, port, four state bytes, flag, remark and kind.
 */
package unnamed;

public final class ServerRecord {
	public int id;
	public String name;
	public int port;
	public byte stateA;
	public byte stateB;
	public byte stateC;
	public byte stateD;
	public String remark;
	public byte kind;
	public byte flag;

	public static ServerRecord read(NetMessage msg) {
		ServerRecord record = new ServerRecord();
		record.id = msg.readInt();
		record.name = msg.readString();
		record.port = msg.readInt();
		record.stateA = msg.readByte();
		record.stateB = msg.readByte();
		record.stateC = msg.readByte();
		record.stateD = msg.readByte();
		// On the wire, flag comes before remark and kind comes after it, unlike the field order
		// here.
		record.flag = msg.readByte();
		record.remark = msg.readString();
		// An empty remark is replaced with a fixed placeholder text, so remark is never empty
		// after read.
		if (record.remark.length() == 0) {
			record.remark = "\u79bb\u7ebf";
		}

		record.kind = msg.readByte();
		return record;
	}
}
