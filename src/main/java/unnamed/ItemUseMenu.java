/*
 * Lists the options that the guild handler's conditions allow for one item type, asks the user to
 * confirm the chosen option and its cost, then sends a use request through the guild handler. The
 * confirming flag switches the screen between the paged list and the shared alternate MessageBox.
 * Painting and key handling both check that flag first. The constructor fills four parallel arrays
 * that share the list's indices. handleInput records the selected index when it opens the
 * confirmation and reads it again when the user accepts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemUseMenu extends BasePanel2 implements ItemListener
{
    /**
     * Option labels, one per list entry; the other three arrays are read with the same index.
     */
    private String[] names;
    private int[] ids;
    /**
     * Currency code per option: 1, 2 and 3 pick a label and icon for the confirmation text, and
     * any other value adds neither.
     */
    private byte[] types;
    private int[] counts;
    private ColorSelector list;
    private int itemId;
    private String itemName;
    private byte itemType;
    /**
     * Stays -1 until a select key is pressed in the list.
     */
    private byte selectedIndex;
    private boolean confirming;

    public ItemUseMenu(final int itemId, final byte itemType, final String itemName)
    {
        this.selectedIndex = -1;
        this.itemId = itemId;
        this.itemType = itemType;
        this.itemName = itemName;
        this.list = new ColorSelector();
        this.names = MessageRouter.getGuildHandler().conditions.filterNames(itemType);
        this.ids = MessageRouter.getGuildHandler().conditions.filterIntValues(itemType);
        this.types = MessageRouter.getGuildHandler().conditions.filterByteValues(itemType);
        this.counts = MessageRouter.getGuildHandler().conditions.filterExtraInts(itemType);
        // Two columns need 20 + charWidth * 8 pixels, since the shifts multiply by 8. With
        // charWidth 12 that is 116, so a screen narrower than 116 gets one column.
        int cols = 2;
        // fall back to a single column when two do not fit on the screen
        if (20 + (FontMetrics.charWidth << 2 << 1) > GameConfig.screenWidth)
        {
            --cols;
        }
        // The list is placed at (20, 45), sized from six character widths and one line height, and
        // holds one entry per name.
        this.list.setLayout(20, 45, 6 * FontMetrics.charWidth, FontMetrics.lineHeight, 6, cols, this.names.length);
        // The list calls back into this menu, so paintItem below draws each entry.
        this.list.setItemListener(this);
        this.confirming = false;
    }

    @Override
    public final void update()
    {
    }

    @Override
    public final void paint(final Graphics painter)
    {
        if (this.confirming)
        {
            MessageBox.getAltInstance().draw(painter);
        }
        else
        {
            // The frame reaches 6 pixels left of and 18 above the list, leaving room for the up
            // arrow drawn 8 pixels above it.
            ScreenPainter.drawFrame(painter, this.list.getX() - 6, this.list.getY() - 18, this.list.getWidth() + 6, this.list.getHeight() + 34, 0);
            this.list.draw(painter);
            if (this.list.hasPrevPage())
            {
                UiAssets.drawDirectionArrow(painter, 0, this.list.getX() + this.list.getWidth() / 2, this.list.getY() - 8);
            }
            if (this.list.hasNextPage())
            {
                UiAssets.drawDirectionArrow(painter, 1, this.list.getX() + this.list.getWidth() / 2, this.list.getY() + this.list.getHeight() + 2);
            }
        }
    }

    @Override
    public final void paintCell(final Graphics painter, final int index, final int x, final int y)
    {
    }

    @Override
    public final void paintHighlight(final Graphics painter, final int index, final int x, final int y)
    {
    }

    @Override
    public final void paintItem(final Graphics painter, final boolean isSelected, final int itemIndex, final int textX, final int textY)
    {
        // The name is drawn four times, one pixel off in each direction, to give an outline. The
        // last draw fills it: a white outline with red text when selected, otherwise black with
        // white text. Anchor 20 is TOP | LEFT.
        if (isSelected)
        {
            painter.setColor(16777215);
        }
        else
        {
            painter.setColor(0);
        }
        painter.drawString(this.names[itemIndex], textX - 1, textY, 20);
        painter.drawString(this.names[itemIndex], textX + 1, textY, 20);
        painter.drawString(this.names[itemIndex], textX, textY - 1, 20);
        painter.drawString(this.names[itemIndex], textX, textY + 1, 20);
        if (isSelected)
        {
            painter.setColor(16711680);
        }
        else
        {
            painter.setColor(16777215);
        }
        painter.drawString(this.names[itemIndex], textX, textY, 20);
    }

    @Override
    public final KeyResult handleInput(final int keyCode)
    {
        if (this.confirming)
        {
            // While confirming, keys go to the message box: code 0 sends the request, code 1
            // returns to the list, and any other code keeps the box open.
            final KeyResult kr = MessageBox.getAltInstance().handleKey2(keyCode);
            if (kr.code == 0)
            {
                // item use request
                final NetMessage request = new NetMessage();
                // Header: id 54, kind set to the item type, amount 0. The body is written in this
                // order: the chosen option's id, the item id, then the item name.
                request.setId(54);
                request.setKind(this.itemType);
                request.setAmount(0);
                request.writeInt(this.ids[this.selectedIndex]);
                request.writeInt(this.itemId);
                request.writeString(this.itemName);
                MessageRouter.getGuildHandler().writeTo(request);
                this.confirming = false;
                return MessageBox.getAltInstance().handleKey2(keyCode);
            }
            if (kr.code == 1)
            {
                this.confirming = false;
                return MessageBox.getAltInstance().handleKey2(keyCode);
            }
        }
        else
        {
            if (keyCode == 21 || keyCode == 5)
            {
                final StringBuffer contents = new StringBuffer();
                // The index is saved here because the list may change before the confirmation
                // answer arrives and the request is built.
                this.selectedIndex = (byte)this.list.getSelectedIndex();
                contents.append("\u662f\u5426\u5bf9\u201c").append(this.itemName).append("\u201d\u4f7f\u7528").append(this.names[this.selectedIndex]).append("\uff1f").append("/m");
                contents.append("(\u5c06\u6d88\u8017");
                final StringBuffer currency = new StringBuffer();
                // With an unknown currency code, currency stays empty and only the count appears
                // in the parentheses.
                switch (this.types[this.selectedIndex])
                {
                    case 1:
                        currency.append("\u91d1\u5238").append(MarkupText.threeIconTag());
                        break;
                    case 2:
                        currency.append("\u5143\u5b9d").append(MarkupText.fourIconTag());
                        break;
                    case 3:
                        currency.append("\u91d1\u5e01").append(MarkupText.zeroIconTag());
                        break;
                    default:
                        break;
                }
                contents.append(currency.toString()).append(this.counts[this.selectedIndex]).append(")");
                MessageBox.getAltInstance().setArrowMessage(contents.toString());
                this.confirming = true;
                // For item type 4, an empty team list stops the confirmation from opening. The box
                // text has already been set, and the key still returns code 2.
                if (this.itemType == 4 && TeamList.getInstance().getCount() == 0)
                {
                    this.confirming = false;
                }
            }
            else
            {
                // Key 22 returns code 1 to the caller; all other keys move the list selection.
                if (keyCode == 22)
                {
                    return new KeyResult(1);
                }
                this.list.handleKey(keyCode);
            }
        }
        // Every path that does not return earlier yields code 2.
        return new KeyResult(2);
    }
}
