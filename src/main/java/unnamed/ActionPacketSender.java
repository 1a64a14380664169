/*
 * Sends fixed-layout action requests to the server and holds flags and fields for replies that
 * callers poll. Each send method builds a NetMessage with its message id, an optional kind byte
 * and a payload sized to the values it writes, then hands it to writeTo. reset clears the five
 * reply flags.
 */
package unnamed;

public final class ActionPacketSender extends BasePacket {
   public boolean ready;
   public GroupCommand serverInfo;
   public PairCommand playerInfo;
   public boolean hasPlayerList;
   public byte listType;
   public boolean hasMap;
   public byte mapIndex;
   public String[] serverNames;
   public boolean hasNames;
   public byte nameType;
   public ChatList itemInfo;
   public TextCommand skillInfo;
   public boolean hasSkill;

   public ActionPacketSender(int senderCategory) {
      super(0);
   }

   public final void sendRefresh() {
      NetMessage request = new NetMessage();
      request.setId(48);
      this.writeTo(request);
   }

   public final void sendSelectItem(short itemIndex) {
      NetMessage request = new NetMessage();
      request.setId(40);
      // The payload is sized for the single short written next.
      request.setPayload(new byte[2]);
      request.writeShort(itemIndex);
      this.writeTo(request);
   }

   public final void sendMoveAction(boolean moving, short x, short y, byte direction) {
      NetMessage packet = new NetMessage();
      packet.setId(32);
      // Kind 0 marks a move that is under way and 1 marks a stop.
      packet.setKind((byte)(moving?0:1));
      // Five bytes hold two shorts for x and y plus one byte for the direction.
      packet.setPayload(new byte[5]);
      packet.writeShort(x);
      packet.writeShort(y);
      packet.writeByte(direction);
      this.writeTo(packet);
   }

   /**
    * Message 18, whose reply carries nothing: the position and the copy id, with the flag as the
    * kind the way sendMoveAction writes it.
    */
   public final void enterScene(boolean entering, short x, short y, short copyId) {
      NetMessage packet = new NetMessage();
      packet.setId(18);
      packet.setKind((byte)(entering?0:1));
      // Six bytes hold three shorts: x, y and the copy id.
      packet.setPayload(new byte[6]);
      packet.writeShort(x);
      packet.writeShort(y);
      packet.writeShort(copyId);
      this.writeTo(packet);
   }

   /** Drops every reply this handler holds, so pollers wait for fresh ones. */
   public final void reset() {
      this.ready = false;
      this.hasPlayerList = false;
      this.hasMap = false;
      this.hasNames = false;
      this.hasSkill = false;
   }
}
