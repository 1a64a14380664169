/*
 * Reads a hero's look from a NetMessage: a type byte, then eight part flags. Each part flagged 1
 * is followed by two strings, stored with fixed png and bin path prefixes.
 */
package unnamed;

public final class HeroLook
{

	public byte type;

	public byte[] appearance;

	public String[] pngPaths;

	public String[] binPaths;

	public final void read(NetMessage in)
	{
		type = in.readByte();
		appearance = new byte[8];
		pngPaths = new String[8];
		binPaths = new String[8];
		for (int i = 0; i < 8; i++)
		{
			appearance[i] = in.readByte();
			if (appearance[i] == 1)
			{
				pngPaths[i] = new StringBuffer("heropng/")
					.append(in.readString())
					.toString();
				binPaths[i] = new StringBuffer("/herobin/")
					.append(in.readString())
					.toString();
			}
		}
	}

}
