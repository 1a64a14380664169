/*
 * Decodes a skill entry whose middle field depends on the message id. Id 4899 carries a byte
 * subKind, id 4953 an int subValue, and any other id neither, before the closing flag byte.
 */
package unnamed;

public final class SkillInfo {
   public int index;
   public String text;
   public byte kind;
   public int param;
   public byte subKind;
   public int subValue;
   public byte flag;

   public SkillInfo(NetMessage message) {
      this.index = message.readInt();
      this.text = message.readString();
      this.kind = message.readByte();
      this.param = message.readInt();
      if (message.getId() == 4899) {
         this.subKind = message.readByte();
      } else if (message.getId() == 4953) {
         this.subValue = message.readInt();
      }

      this.flag = message.readByte();
   }
}
