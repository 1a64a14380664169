/*
 * A pickup marker on the map. Each draw call advances a money bag animation. When the player's hit
 * box overlaps the 26x27 area above the given point, draw also paints a bobbing selection marker
 * and, in hint mode 1, a pickup tip. items holds count entries, which removeById keeps packed at
 * the front.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapOverlay {
	private byte frame;
	public byte count;
	private byte index;

	public short originX;
	public short originY;
	public Item2[] items;
	
	public int extra;
	
	public MapOverlay()
	{
		UiAssets.loadMoneybag();
	}

	public final void draw(Graphics g,int offsetX,int offsetY)
	{
		// The given point is the bottom of the bag. screenY is 27 above it, so the bag drawn at
		// screenY+27 rests on that point.
		int screenX=offsetX-DataContext.getInstance().getOffsetX();
		int screenY=offsetY-27-DataContext.getInstance().getOffsetY();
		// The counter runs to twice the action length and the frame used is frame/2, so each image
		// stays for two draws. For example, 4 images give a counter of 0..7.
		int totalFrames=UiAssets.getMoneybag().actions[0].length<<1;
		frame=(byte)(frame+1 < totalFrames ? frame+1 : 0);
		ActionSprite.drawFrame(g,UiAssets.getMoneybag(),0,frame/2,screenX+8,screenY+27);
		Hero2 player=GameWorld.getInstance().getPlayer();
		if(player.getHitBox().intersects(offsetX,offsetY-27,26,27))
		{
			
			// Steps through BobOffsets.OFFSETS to move the marker vertically, one entry per draw.
			index=(byte)((index+1)%BobOffsets.OFFSETS.length);
			Painter.drawImage(g, UiAssets.getMapItemSelect(), screenX+4, screenY-18+BobOffsets.OFFSETS[index], 0, 0, 13, 12);
			if(SettingsScreen.operationHintMode==1)
			{
				Painter.drawImage(g, UiAssets.getPickupTip(), screenX+8, screenY-36, 0, 0, 78, 14, 17);
			}
		}
	}

	public final byte getKind(int index)
	{
		return (byte)items[index].getTypeId();
	}

	/**
	 * Removes the first item whose type id matches, lowers count by one, and leaves the vacated
	 * last slot null.
	 */
	public final void removeById(int Id)
	{
		int index=-1;
		for(int i=0;i<count;i++)
		{
			if(items[i].getTypeId()==Id)
			{
				index=i;
				break;
			}
		}
		count--;
		// shift the following items down over the removed slot
		for(int i=index;i<count;i++)
		{
			items[i]=items[i+1];
			items[i+1]=null;
		}
	}
}
