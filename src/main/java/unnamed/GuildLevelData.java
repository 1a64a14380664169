/*
 * Holds one byte-sized level value and has no behaviour of its own.
 */
package unnamed;

public class GuildLevelData {
   public byte level;
}
