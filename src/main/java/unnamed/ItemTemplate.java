/*
 * Holds an item template that parse decodes from one message, reading every value in a fixed wire
 * order. parse then builds three image handles from ids: a name label from iconId, a label from
 * hpIconId and a progress track from levelIconId. isComplete drives the loading of the last two
 * and reports when both are ready. Several getters return a field under a different letter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemTemplate {

	private int baseId;
	private int iconId;
	private byte flagC;
	private byte type;
	private byte textCount;
	private byte attrFx;
	private byte attrGx;
	private byte level;
	private byte flagI;
	private byte flagJ;
	private byte flagK;
	private byte flagL;
	private byte flagM;
	/**
	 * Number of ActorInfo records that follow on the wire, read as a signed byte.
	 */
	private byte entryCount;
	private ActorInfo chatMsg[];
	private short hpIconId;
	private short levelIconId;
	private int attrRange;
	private int attrContact;
	private int sortOrder;
	private int kind;
	private byte category;
	private short attrW;
	private short attrX;
	private short attrY;
	private short attrZ;
	private short attrA;
	private short attrB;
	private byte attrC;
	private short attrD;
	private byte attrE;
	private byte attrF;
	private byte attrG;
	private byte attrHx;
	private int attrI;
	private int attrJ;
	private int attrK;
	private int attrL;
	private int attrM;
	private int statN;
	private short attrO;
	private short attrP;
	private short attrQ;
	private short attrR;
	private short attrS;
	private short attrT;
	private short attrU;
	private short attrV;
	private short attrW0;
	private short attrX0;
	private short attrY0;
	private short attrZ0;
	private byte flagF;
	private byte flagE;
	private int attrAc;
	/**
	 * Frame index that draw passes to the shadow sheet; getFlagAd also returns it.
	 */
	private byte hudFrame;
	/**
	 * Set by parse to true only when type is 3.
	 */
	private boolean m_ready;
	private byte flagAf;
	private TextLabel txtTemplate;
	private TextLabel txt3;
	private ProgressTrack pto6;

	public final byte getLevel()
	{
		return level;
	}

	/**
	 * Each read advances the message, so adding, removing or reordering any read shifts every
	 * later value. Values with no field are still read and dropped to keep the position.
	 */
	public static ItemTemplate parse(NetMessage mz)
	{
		ItemTemplate temp=new ItemTemplate();
		temp.baseId=mz.readInt();
		// A string between the base id and the icon id is skipped.
		mz.readString();
		temp.iconId=mz.readInt();
		mz.readString();
		temp.attrAc=mz.readInt();
		temp.flagC=mz.readByte();
		temp.type=mz.readByte();
		// A byte between type and the text count is skipped.
		mz.readByte();
		temp.textCount=mz.readByte();
		// The textCount strings are consumed but not kept.
		mz.readStrings(temp.textCount);
		mz.readInt();
		temp.attrFx=mz.readByte();
		temp.flagAf=mz.readByte();
		temp.attrGx=mz.readByte();
		temp.level=mz.readByte();
		temp.flagI=mz.readByte();
		temp.flagJ=mz.readByte();
		temp.flagK=mz.readByte();
		// A byte between flagK and flagL is skipped.
		mz.readByte();
		temp.flagL=mz.readByte();
		temp.flagM=mz.readByte();
		temp.entryCount=mz.readByte();
		// A count of 0 gives an empty array, so getEntries never returns null after parse.
		temp.chatMsg=new ActorInfo[temp.entryCount];
		for(int i=0;i<temp.entryCount;i++)
		{
			temp.chatMsg[i]=ActorInfo.read(mz);
		}
		temp.hpIconId=mz.readShort();
		temp.levelIconId=mz.readShort();
		temp.hudFrame=mz.readByte();
		temp.attrRange=mz.readInt();
		temp.attrContact=mz.readInt();
		temp.sortOrder=mz.readInt();
		temp.kind=mz.readInt();
		temp.category=mz.readByte();
		
		temp.attrW=mz.readShort();
		temp.attrX=mz.readShort();
		temp.attrY=mz.readShort();
		temp.attrZ=mz.readShort();
		temp.attrA=mz.readShort();
		temp.attrB=mz.readShort();
		
		temp.flagF=mz.readByte();
		temp.flagE=mz.readByte();
		
		temp.attrC=mz.readByte();
		temp.attrD=mz.readShort();
		
		temp.attrE=mz.readByte();
		temp.attrF=mz.readByte();
		temp.attrG=mz.readByte();
		temp.attrHx=mz.readByte();
		temp.attrI=mz.readInt();
		temp.attrJ=mz.readInt();
		temp.attrK=mz.readInt();
		temp.attrL=mz.readInt();
		temp.attrM=mz.readInt();
		temp.statN=mz.readInt();
		
		temp.attrO=mz.readShort();
		temp.attrP=mz.readShort();
		temp.attrQ=mz.readShort();
		temp.attrR=mz.readShort();
		temp.attrS=mz.readShort();
		temp.attrT=mz.readShort();
		temp.attrU=mz.readShort();
		temp.attrV=mz.readShort();
		temp.attrW0=mz.readShort();
		temp.attrX0=mz.readShort();
		// attrY0 and attrZ0 are shorts but take only one byte each on the wire.
		temp.attrY0=mz.readByte();
		temp.attrZ0=mz.readByte();
		
		temp.m_ready=(temp.type == 3);
		
		// The label names append the first AssetTypes.EXTENSIONS entry to the id; for example,
		// iconId 1205 gives "1205" plus that extension. The progress track uses the bare
		// levelIconId.
		temp.txtTemplate = new TextLabel(true,(byte)12,temp.iconId+AssetTypes.EXTENSIONS[0],null);
		temp.txt3=new TextLabel(true, (byte)3, temp.hpIconId+AssetTypes.EXTENSIONS[0]);
		temp.pto6 = new ProgressTrack(true, (byte)2, "" + temp.levelIconId);
		return temp;
	}

	public final int getSortOrder(){
		return sortOrder;
	}

	public final int getKind()
	{
		return kind;
	}

	public final byte getCategory()
	{
		return category;
	}

	public final byte getFlagE()
	{
		return flagE;
	}

	public final byte getFlagF()
	{
		return flagF;
	}

	public final short getAttrA()
	{
		return attrA;
	}

	public final short getAttrW()
	{
		return attrW;
	}

	public final short getAttrX()
	{
		return attrX;
	}

	public final short getAttrY()
	{
		return attrY;
	}

	public final short getAttrB()
	{
		return attrB;
	}

	public final short getAttrZ()
	{
		return attrZ;
	}

	/**
	 * Returns attrRange.
	 */
	public final int getRangeR()
	{
		return attrRange;
	}

	/**
	 * Returns attrContact.
	 */
	public final int getRangeS()
	{
		return attrContact;
	}

	public final int getBaseId()
	{
		return baseId;
	}

	public final int getAttrAc()
	{
		return attrAc;
	}

	public final byte getFlagC()
	{
		return flagC;
	}

	public final byte getFlagK()
	{
		return flagK;
	}

	public final byte getFlagM()
	{
		return flagM;
	}

	public final byte getFlagL()
	{
		return flagL;
	}

	/**
	 * Returns attrFx.
	 */
	public final byte getFlagFx()
	{
		return attrFx;
	}

	/**
	 * Returns attrGx.
	 */
	public final byte getFlagG()
	{
		return attrGx;
	}

	public final short getAttrD()
	{
		return attrD;
	}

	public final byte getFlagJ()
	{
		return flagJ;
	}

	public final byte getFlagI()
	{
		return flagI;
	}

	/**
	 * Returns attrJ.
	 */
	public final int getStatJ()
	{
		return attrJ;
	}

	/**
	 * Returns attrM.
	 */
	public final int getStatM()
	{
		return attrM;
	}

	public final byte getAttrC()
	{
		return attrC;
	}

	/**
	 * Returns attrI.
	 */
	public final int getStatI()
	{
		return attrI;
	}

	/**
	 * Returns attrHx.
	 */
	public final byte getFlagH()
	{
		return attrHx;
	}

	/**
	 * Returns attrK.
	 */
	public final int getStatK()
	{
		return attrK;
	}

	/**
	 * Returns attrF.
	 */
	public final byte getFlagF2()
	{
		return attrF;
	}

	public final int getStatN()
	{
		return statN;
	}

	/**
	 * Returns attrG.
	 */
	public final byte getFlagG2()
	{
		return attrG;
	}

	/**
	 * Returns attrE.
	 */
	public final byte getFlagE2()
	{
		return attrE;
	}

	public final short getAttrV()
	{
		return attrV;
	}

	public final short getAttrU()
	{
		return attrU;
	}

	public final short getAttrP()
	{
		return attrP;
	}

	public final short getAttrS()
	{
		return attrS;
	}

	public final short getAttrO()
	{
		return attrO;
	}

	public final short getAttrQ()
	{
		return attrQ;
	}

	public final short getAttrT()
	{
		return attrT;
	}

	public final short getAttrR()
	{
		return attrR;
	}

	/**
	 * Returns attrL.
	 */
	public final int getRangeQ()
	{
		return attrL;
	}

	public final ActorInfo[] getEntries()
	{
		return chatMsg;
	}

	public final byte getType()
	{
		return type;
	}

	/**
	 * Each call asks both the hp label and the level track to load before it checks them, so
	 * callers poll it until it returns true. The name label is not part of this check.
	 */
	public final boolean isComplete()
	{
		txt3.load();
		pto6.load();
		return (txt3.isReady() && pto6.isReady());
	}

	public final boolean isReady()
	{
		return m_ready;
	}

	public final void markReady(boolean ready)
	{
		this.m_ready=true;
	}

	/**
	 * Draws the frame of the shared shadow sheet chosen by hudFrame at (x, y).
	 */
	public final void draw(Graphics g, int x, int y)
	{
		UiAssets.getShadowSheet().draw(g, x, y, hudFrame, 3);
	}

	public final byte getFlagAf()
	{
		return flagAf;
	}

	public final TextLabel getNameLabel()
	{
		return txtTemplate;
	}
	/**
	 * Returns hudFrame.
	 */
	public final byte getFlagAd()
	{
		return hudFrame;
	}
	public final TextLabel getHpLabel()
	{
		return txt3;
	}
	public final ProgressTrack getLevelLabel()
	{
		return pto6;
	}

}
