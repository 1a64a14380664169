/*
 * Decodes guild detail replies and sends guild actions. readFields picks a section by the low byte
 * of the message id (1, 3, 5, 7 or 9). It stores that section's values and sets that section's own
 * loaded flag, so callers can check each flag separately; other ids are ignored. sendAction writes
 * an action byte and a short value into a fresh message and hands it to writeTo.
 */
package unnamed;

public final class GuildDetailPacket extends BasePacket {
   public short level;
   public String name;
   public boolean basicInfoLoaded;
   public String extraInfo;
   public boolean detailLoaded;
   public byte memberCount;
   public short[] memberIds;
   public String[] memberNames;
   public String[] memberTitles;
   public byte applicantCount;
   public short[] applicantIds;
   public String[] applicantNames;
   public String[] applicantInfos;
   public boolean membersLoaded;
   public String rules;
   public boolean rulesLoaded;
   public boolean announcementLoaded;
   public String announcement;

   /**
    * The type argument is not used; every instance is built with the fixed value 23.
    */
   public GuildDetailPacket(int type) {
      super(23);
   }

   public final void readFields(NetMessage message) {
      int id;
      // Masking with 255 keeps only the low byte, so an id of 261 (0x105) is handled like 5.
      switch(id = message.getId() & 255) {
      case 1:
         this.level = message.readShort();
         this.name = message.readString();
         this.basicInfoLoaded = true;
         return;
      case 3:
         this.extraInfo = message.readString();
         this.detailLoaded = true;
         return;
      case 5:
         // Members and applicants arrive in one section: a member count, that many id/name/title
         // records, then an applicant count and its records; membersLoaded is set only after both
         // lists are read.
         this.memberCount = message.readByte();
         this.memberIds = new short[this.memberCount];
         this.memberNames = new String[this.memberCount];
         this.memberTitles = new String[this.memberCount];

         byte index;
         for(index = 0; index < this.memberCount; ++index) {
            this.memberIds[index] = message.readShort();
            this.memberNames[index] = message.readString();
            this.memberTitles[index] = message.readString();
         }

         this.applicantCount = message.readByte();
         this.applicantIds = new short[this.applicantCount];
         this.applicantNames = new String[this.applicantCount];
         this.applicantInfos = new String[this.applicantCount];

         for(index = 0; index < this.applicantCount; ++index) {
            this.applicantIds[index] = message.readShort();
            this.applicantNames[index] = message.readString();
            this.applicantInfos[index] = message.readString();
         }

         this.membersLoaded = true;
         return;
      case 7:
         this.rules = message.readString();
         this.rulesLoaded = true;
         return;
      case 9:
         this.announcement = message.readString();
         this.announcementLoaded = true;
         return;
      default:
      }
   }

   public final void sendAction(byte action, short value) {
      NetMessage message;
      (message = new NetMessage(6)).writeByte(action);
      message.writeShort(value);
      this.writeTo(message);
   }
}
