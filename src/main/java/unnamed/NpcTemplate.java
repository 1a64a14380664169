/*
 * Builds an Item2 from a NetMessage. It reads the shared ItemData first, then rank, six combat
 * stats and a byte-counted skill list held in three parallel arrays indexed by skill.
 */
package unnamed;

public final class NpcTemplate extends Item2 {
   public short rank;
   public int hp;
   public int attack;
   public int defense;
   public int speed;
   public int accuracy;
   public int evasion;
   public byte skillCount;
   public String[] skillNames;
   public byte[] skillKinds;
   public short[] skillCosts;
   public AttrList baseInfo;

   public NpcTemplate(NetMessage message) {
      this.data = ItemData.read(message);
      // baseInfo refers to the same attribute object as data.extAttrs, so it can only be set after
      // ItemData.read.
      this.baseInfo = this.data.extAttrs;
      this.rank = message.readShort();
      this.hp = message.readInt();
      this.attack = message.readInt();
      this.defense = message.readInt();
      this.speed = message.readInt();
      this.accuracy = message.readInt();
      this.evasion = message.readInt();
      this.skillCount = message.readByte();
      this.skillNames = new String[this.skillCount];
      this.skillKinds = new byte[this.skillCount];
      this.skillCosts = new short[this.skillCount];

      // For each skill, name, kind and cost are read in that order.
      for(int i = 0; i < this.skillCount; ++i) {
         this.skillNames[i] = message.readString();
         this.skillKinds[i] = message.readByte();
         this.skillCosts[i] = message.readShort();
      }

   }

   public final byte getKind() {
      return this.data.getKind();
   }
}
