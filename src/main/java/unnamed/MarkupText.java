/*
 * Turns strings with inline tags for coloured text, item links, icons and blank spacing into
 * segments held in parallel arrays, wraps them to a pixel width and draws them line by line on a
 * Graphics. create splits the input on "/m", runs parse on each piece, joins the results with
 * appendTexts, strips '&' escapes, then wrapLines rebuilds the segments to fit the width and
 * markCenteredLines handles "/c" markers. The static tag builders write the same syntax that parse
 * reads back. Callers then draw with drawLine, drawLines or drawAll and may step a link selection
 * that drawLine highlights.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MarkupText
{

	/**
	 * Parts of a colour tag, "<COL=colour|text>"; the colour goes through parseHexColor and the
	 * text becomes a type 0 segment.
	 */
	private static final String COLOR_TAG[] = {
		"<COL=", "|", ">"
	};
	/**
	 * Parts of an item tag, "<ID=a|b|text>"; a and b are read as decimal ints into dataAValue and
	 * dataBValue of a type 1 segment.
	 */
	private static final String ITEM_NAMEID_TAG[] = {
		"<ID=", "|", "|", ">"
	}
/**
 * Parts of an icon tag, "<IMG=frame|text>"; the builders here always give "a" as text, so
 * wrapLines counts the icon width once.
 */
;	private static final String MULTI_IMAGE_TAG[] = {
		"<IMG=", "|", ">"

	};

	/**
	 * Parts of a spacing tag, "<SPACES=text>"; the text is never drawn, but its string width still
	 * takes room on the line.
	 */
	private static final String MULTI_SPACES_TAG[] = {
		"<SPACES=", ">"
	};

	/**
	 * Scratch shared by matchTags and parseTag holding the start index of each tag part from the
	 * last match, so parseTag must run right after a successful matchTags on the same string.
	 */
	private static int tagLoc[] = new int[4];

	/**
	 * Splits one unwrapped line into plain and tag segments; the first segment always has newline
	 * set, so each piece from create starts a line. Parsing stops at the first '<' that does not
	 * begin a complete known tag, and the rest is kept as plain text.
	 */
	public static MarkupText parse(String input)
	{
		// Each '<' yields at most a plain segment before it and one tag segment, so 1 + 2 per '<'
		// is enough; "ab<COL=0xff0000|red>cd" has one '<' and fills 3: "ab", "red", "cd".
		int maxElements = 1;
		int currLoc = 0;
		int found;
		while((found = input.indexOf('<', currLoc)) != -1)
		{
			currLoc = found + 1;
			maxElements += 2;
		}
		currLoc = 0;
		MarkupText buff = new MarkupText(maxElements);
		int nextTagLocation;
		// At least three characters must follow the '<' so the switch can read the next two.
		while( (nextTagLocation = input.indexOf('<', currLoc)) != -1 && nextTagLocation + 3 < input.length())
		{
			boolean ok = false;
			switch(input.charAt(nextTagLocation + 1))
			{
			case 67: // 'C'
				// matchTags searches from currLoc, not from the '<' just found, and fills tagLoc
				// for parseTag.
				if(matchTags(input, currLoc, COLOR_TAG))
				{
					currLoc = parseTag(input, currLoc, (byte)0, COLOR_TAG, buff);
					ok = true;
				}
				break;

			case 73: // 'I'
				switch(input.charAt(nextTagLocation + 2))
				{
				case 77: // 'M'
					if(matchTags(input, currLoc, MULTI_IMAGE_TAG))
					{
						currLoc = parseTag(input, currLoc, (byte)2, MULTI_IMAGE_TAG, buff);
						ok = true;
					}
					break;

				case 68: // 'D'
					if(matchTags(input, currLoc, ITEM_NAMEID_TAG))
					{
						currLoc = parseTag(input, currLoc, (byte)1, ITEM_NAMEID_TAG, buff);
						ok = true;
					}
					break;
				}
				break;

			case 83: // 'S'
				if(matchTags(input, currLoc, MULTI_SPACES_TAG))
				{
					currLoc = parseTag(input, currLoc, (byte)3, MULTI_SPACES_TAG, buff);
					ok = true;
				}
				break;

			default:
				break;
			}
			// An unknown or incomplete tag ends tag parsing.
			if(!ok)
				break;
		}
		// With no tag parsed the whole input becomes one plain segment, even when empty, so every
		// call yields at least one segment; otherwise only a non-empty tail is added.
		if(currLoc == 0 || currLoc < input.length())
			buff.addSegment(input.substring(currLoc), (byte)-1, -1, -1, 0, currLoc == 0);
		return buff;
	}

	/**
	 * Adds the plain text between fromIndex and the tag start, then the tag segment, and returns
	 * the index just past the tag's closing part; only a segment starting at index 0 gets newline
	 * set.
	 */
	private static int parseTag(String val, int fromIndex, byte tagType, String tags[], MarkupText buff)
	{
		boolean startNewLine = fromIndex == 0;
		if(fromIndex != tagLoc[0])
		{
			buff.addSegment(val.substring(fromIndex, tagLoc[0]), (byte)-1, -1, -1, 0, startNewLine);
			startNewLine = false;
		}
		int firstFrame = -1;
		int secondFrame = -1;
		String text = null;
		// For "<COL=0xff0000|red>" the text is "red" and dataAValue becomes 0xff0000.
		if(tagType == 0)
		{
			text = val.substring(tagLoc[1] + tags[1].length(), tagLoc[2]);
			firstFrame = parseHexColor(val.substring(tagLoc[0] + tags[0].length(), tagLoc[1]));
			fromIndex = tagLoc[2] + tags[2].length();
		} else
		if(tagType == 1)
		{
			text = val.substring(tagLoc[2] + tags[2].length(), tagLoc[3]);
			// Both item numbers must be decimal, or Integer.parseInt throws NumberFormatException
			// out of parse.
			firstFrame = Integer.parseInt(val.substring(tagLoc[0] + tags[0].length(), tagLoc[1]));
			secondFrame = Integer.parseInt(val.substring(tagLoc[1] + tags[1].length(), tagLoc[2]));
			fromIndex = tagLoc[3] + tags[3].length();
		} else
		if(tagType == 2)
		{
			text = val.substring(tagLoc[1] + tags[1].length(), tagLoc[2]);
			firstFrame = Integer.parseInt(val.substring(tagLoc[0] + tags[0].length(), tagLoc[1]));
			fromIndex = tagLoc[2] + tags[2].length();
		} else
		if(tagType == 3)
		{
			// A spacing tag keeps its value only as text; both numbers stay -1.
			text = val.substring(tagLoc[0] + tags[0].length(), tagLoc[1]);
			fromIndex = tagLoc[1] + tags[1].length();
		}
		buff.addSegment(text, tagType, firstFrame, secondFrame, 0, startNewLine);
		return fromIndex;
	}

	/**
	 * Drops the first two characters, the "0x" that toHexColor writes, and reads the rest as hex;
	 * any failure, such as a string shorter than two, gives 0xffffff.
	 */
	private static int parseHexColor(String color)
	{
		try
		{
			return Integer.parseInt(color.substring(2), 16);
		}
		catch(Exception ex)
		{
			return 0xffffff;
		}
	}

	/**
	 * The first argument fills the colour slot and the second is the drawn text, e.g. ("0x00ff00",
	 * "Sword") gives "<COL=0x00ff00|Sword>".
	 */
	public static String itemTextTag(String text, String itemText)
	{
		StringBuffer buff = new StringBuffer();
		buff.append(COLOR_TAG[0]);
		buff.append(text);
		buff.append(COLOR_TAG[1]);
		buff.append(itemText);
		buff.append(COLOR_TAG[2]);
		return buff.toString();
	}

	public static String itemTextTag(String text, int itemSlot)
	{
		return itemTextTag(text, new StringBuffer(String.valueOf(itemSlot)).toString());
	}

	/**
	 * The int colour is written through toHexColor so parseHexColor can read it back.
	 */
	public static String itemTextTag(int hexColor, String text)
	{
		return itemTextTag(toHexColor(hexColor), text);
	}

	public static String multiSpaceTag(String extra)
	{
		StringBuffer buff = new StringBuffer();
		buff.append(MULTI_SPACES_TAG[0]).append(extra).append(MULTI_SPACES_TAG[1]);
		return buff.toString();
	}

	/**
	 * Type 0 gives the grouped number from numberIconTags, type 1 the number then icon 3, type 2
	 * the number then icon 5, and any other type the bare number.
	 */
	public static String multiImageTag(byte tagType, int value)
	{
		if(tagType == 0)
			return numberIconTags(value);
		if(tagType == 1)
			return (new StringBuffer(String.valueOf(value))).append(threeIconTag()).toString();
		if(tagType == 2)
		{
			StringBuffer buff = new StringBuffer(String.valueOf(value));
			StringBuffer image = new StringBuffer();
			image.append(MULTI_IMAGE_TAG[0]).append(5);
			image.append(MULTI_IMAGE_TAG[1]).append("a").append(MULTI_IMAGE_TAG[2]);
			return buff.append(image.toString()).toString();
		} else
		{
			return (new StringBuffer()).append(value).toString();
		}
	}

	public static String zeroIconTag()
	{
		StringBuffer buff = new StringBuffer();
		buff.append(MULTI_IMAGE_TAG[0]).append(0);
		buff.append(MULTI_IMAGE_TAG[1]).append("a").append(MULTI_IMAGE_TAG[2]);
		return buff.toString();
	}

	/**
	 * Writes i in base-100 groups, each followed by its icon: the group from 10000 up with icon 0,
	 * the middle with icon 1, the low with icon 2. For 12345: first 45, second 23, third 1, giving
	 * "1<IMG=0|a>23<IMG=1|a>45<IMG=2|a>".
	 */
	public static String numberIconTags(int i)
	{
		int first = i % 100;
		int second = (i - first) / 100 % 100;
		int third = ((i - first) / 100 - second) / 100;
		StringBuffer buff = new StringBuffer();
		if(third > 0)
		{
			buff.append(third).append(MULTI_IMAGE_TAG[0]).append(0);
			buff.append(MULTI_IMAGE_TAG[1]).append("a").append(MULTI_IMAGE_TAG[2]);
		}
		if(second > 0)
		{
			buff.append(second).append(MULTI_IMAGE_TAG[0]).append(1);
			buff.append(MULTI_IMAGE_TAG[1]).append("a").append(MULTI_IMAGE_TAG[2]);
		}
		// The low group is also written when all groups are zero, so 0 gives "0<IMG=2|a>" rather
		// than an empty string.
		if(first > 0 || first + second + third == 0)
		{
			buff.append(first).append(MULTI_IMAGE_TAG[0]).append(2);
			buff.append(MULTI_IMAGE_TAG[1]).append("a").append(MULTI_IMAGE_TAG[2]);
		}
		return buff.toString();
	}

	public static String sevenIconTag()
	{
		StringBuffer buff = new StringBuffer();
		buff.append(MULTI_IMAGE_TAG[0]).append(7);
		buff.append(MULTI_IMAGE_TAG[1]).append("a").append(MULTI_IMAGE_TAG[2]);
		return buff.toString();
	}

	/**
	 * The first number carries 0x63 in its top byte, which drawLine reads as meaning the low 24
	 * bits are the draw colour; the second is tiles negated, so a positive tiles is passed over by
	 * selectFirstLink.
	 */
	public static String nameIdTag(Item2 i, int tiles)
	{
		StringBuffer buff = new StringBuffer();
		buff.append(ITEM_NAMEID_TAG[0]).append(0x63000000 | i.getWeaponSlot());
		buff.append(ITEM_NAMEID_TAG[1]).append(-tiles);
		buff.append(ITEM_NAMEID_TAG[2]).append(i.getSubName()).append(ITEM_NAMEID_TAG[3]);
		return buff.toString();
	}

	/**
	 * Icon 3 tag, used by multiImageTag type 1 and getCouponName.
	 */
	public static String threeIconTag()
	{
		StringBuffer buff = new StringBuffer();
		buff.append(MULTI_IMAGE_TAG[0]).append(3);
		buff.append(MULTI_IMAGE_TAG[1]).append("a").append(MULTI_IMAGE_TAG[2]);
		return buff.toString();
	}

	public static String fourIconTag()
	{
		StringBuffer buff = new StringBuffer();
		buff.append(MULTI_IMAGE_TAG[0]).append(4);
		buff.append(MULTI_IMAGE_TAG[1]).append("a").append(MULTI_IMAGE_TAG[2]);
		return buff.toString();
	}

	/**
	 * Icons 11 to 13 are drawn from the forum sheet and measured 16 pixels wide.
	 */
	public static String twelveIconTag()
	{
		StringBuffer buff = new StringBuffer();
		buff.append(MULTI_IMAGE_TAG[0]).append(12);
		buff.append(MULTI_IMAGE_TAG[1]).append("a").append(MULTI_IMAGE_TAG[2]);
		return buff.toString();
	}

	public static String thirteenIconTag()
	{
		StringBuffer buff = new StringBuffer();
		buff.append(MULTI_IMAGE_TAG[0]).append(13);
		buff.append(MULTI_IMAGE_TAG[1]).append("a").append(MULTI_IMAGE_TAG[2]);
		return buff.toString();
	}

	public static String elevenIconTag()
	{
		StringBuffer buff = new StringBuffer();
		buff.append(MULTI_IMAGE_TAG[0]).append(11);
		buff.append(MULTI_IMAGE_TAG[1]).append("a").append(MULTI_IMAGE_TAG[2]);
		return buff.toString();
	}

	/**
	 * Display name of the bought currency (元宝) with its icon, icon 4 of the coin sheet.
	 */
	public static String getGoldName()
	{
		return (new StringBuffer("\u5143\u5b9d")).append(fourIconTag()).toString();
	}

	/**
	 * Display name of the coupon currency (金券) with its icon, icon 3 of the coin sheet.
	 */
	public static String getCouponName()
	{
		return (new StringBuffer("\u91d1\u5238")).append(threeIconTag()).toString();
	}

	/**
	 * The unit written after a shop price: prices are paid in the bought currency.
	 */
	public static String getCurrencyUnit()
	{
		return getGoldName();
	}

	/**
	 * Left-pads the hex digits to six and prefixes "0x", e.g. 0xff gives "0x0000ff"; values
	 * needing more digits keep them all.
	 */
	public static String toHexColor(int hexStartValue)
	{
		StringBuffer buff = new StringBuffer();
		buff.append(Integer.toHexString(hexStartValue));
		int len = buff.length();
		for(int i = len; i < 6; i++)
		{
			buff.insert(0, '0');
		}

		buff.insert(0, 'x');
		buff.insert(0, '0');
		return buff.toString();
	}

	/**
	 * A first pass counts pieces so the array is exact, then each piece is stored with newlines
	 * removed. chars must be non-empty or the loop never advances; a trailing delimiter adds no
	 * piece, so ("a/mb/m", "/m") gives ["a", "b"], and empty dat gives a zero-length array.
	 */
	public static String[] splitOn(String dat, String chars)
	{
		int currLoc = 0;
		int splitCount = 0;
		int found;
		for(; currLoc < dat.length(); currLoc = found + chars.length())
		{
			found = dat.indexOf(chars, currLoc);
			splitCount++;
			if(found == -1)
				break;
		}

		int splitCurr = 0;
		String splits[] = new String[splitCount];
		String buff = "";
		currLoc = 0;
		for(; currLoc < dat.length(); currLoc = found + chars.length())
		{
			found = dat.indexOf(chars, currLoc);
			splitCurr++;
			if(found == -1)
			{
				buff = dat.substring(currLoc);
				splits[splitCurr - 1] = buff;
				splits[splitCurr - 1] = stripNewlines(splits[splitCurr - 1]);
				break;
			}
			buff = dat.substring(currLoc, found);
			splits[splitCurr - 1] = buff;
			splits[splitCurr - 1] = stripNewlines(splits[splitCurr - 1]);
		}

		return splits;
	}

	/**
	 * Removes every '\n', rebuilding the string once per newline.
	 */
	private static String stripNewlines(String text)
	{
		int foundNL = text.indexOf('\n');
		for(; foundNL != -1; foundNL = text.indexOf('\n'))
		{
			text = (new StringBuffer(String.valueOf(text.substring(0, foundNL)))).append(text.substring(foundNL + 1)).toString();
		}

		return text;
	}

	// Finds each tag part in order, skipping parts escaped with a preceding '&'
	private static boolean matchTags(String input, int earlisetPotentialTagLoc, String tags[])
	{
		// Each part is searched from the end of the previous one; a missing part fails the match,
		// leaving tagLoc partly overwritten.
		for(int tag = 0; tag < tags.length; tag++)
		{
			int usedtags = 0;
			int n;
			do
			{
				n = input.indexOf(tags[tag], earlisetPotentialTagLoc);
				// A hit at index 0 has nothing before it, so it cannot be escaped.
				if(n == -1 || n <= 0 || input.charAt(n - 1) != '&')
					break;
				// Resume one past the escaped hit to find the next occurrence.
				earlisetPotentialTagLoc = n + 1;
			} while(true);
			if(n == -1)
				return false;
			tagLoc[tag] = n;
			earlisetPotentialTagLoc = n + tags[tag].length();
			if(tag == tags.length - 1)
				return true;
		}

		return false;
	}

	/**
	 * After a deletion the loop steps past the character that slid into the freed slot, so "&&"
	 * leaves one '&'.
	 */
	public static String stripAmpersands(String str)
	{
		StringBuffer buff = new StringBuffer(str);
		for(int i = 0; i < buff.length(); i++)
			if(buff.charAt(i) == '&')
				buff.deleteCharAt(i);

		return buff.toString();
	}

	/**
	 * Sizes every parallel array to the given capacity, then resets elements to count filled
	 * slots; addSegment has no bounds check, so the capacity must cover every segment added.
	 */
	private MarkupText(int entries)
	{
		selectedLocation = -1;
		elements = entries;
		text = new String[elements];
		types = new byte[elements];
		dataAValue = new int[elements];
		dataBValue = new int[elements];
		positions = new int[elements];
		newline = new boolean[elements];
		centered = new byte[elements];
		lineStarts = new int[elements];
		elements = 0;
		lineCount = 0;
	}

	/**
	 * Returns the live array; only the first getLineCount entries are set.
	 */
	public int[] getLineStarts()
	{
		return lineStarts;
	}

	/**
	 * Fills the next slot; a segment opens a line when flagged newline or when it is the first,
	 * and lineStarts records its index.
	 */
	private void addSegment(String text, byte type, int dataAValue, int dataBValue, int position, boolean newline)
	{
		this.text[elements] = text;
		types[elements] = type;
		this.dataAValue[elements] = dataAValue;
		this.dataBValue[elements] = dataBValue;
		positions[elements] = position;
		this.newline[elements] = newline;
		if(newline || lineCount == 0)
		{
			lineStarts[lineCount] = elements;
			lineCount++;
		}
		elements++;
	}

	public int getLineCount()
	{
		return lineCount;
	}

	/**
	 * Draws the segments from the line's recorded start up to the next newline segment, all at
	 * startY.
	 */
	public void drawLine(Graphics g, int currLine, int startX, int startY, int color)
	{
		int start = lineStarts[currLine];
		// centered segments are drawn side by side from the left edge that puts the whole line in
		// the middle of the wrap width
		int centeredX = startX + ((dimensions - getLineWidth(currLine)) >> 1);
		for(int i = start; i < elements; i++)
		{
			if(i != start && newline[i])
				break;
			byte type = types[i];
			String entryText = text[i];
			// 20 is TOP|LEFT in the Graphics anchor constants: centred segments too are drawn from their left edge.
			int anchor = 20;
			int x;
			if(centered[i] == 1)
			{
				x = centeredX;
				centeredX += segmentWidth(i);
			} else
			{
				// positions holds the x offset on the line given by wrapLines.
				x = startX + positions[i];
			}
			if(type == 0)
			{
				g.setColor(dataAValue[i]);
				g.drawString(entryText, x, startY, anchor);
			} else
			if(type == 1)
			{
				int nameId = 0;
				int itemSlot = 0;
				nameId = dataAValue[i];
				// The top byte of the first number picks the colour: 0x63 or 98 use the low 24
				// bits, -1 a fixed colour, anything else indexes Item2.colors.
				itemSlot = (nameId >> 24) + 0;
				int itemColorFont = 0;
				if(itemSlot == 0x63 || itemSlot == 98)
				{
					itemColorFont = nameId & 0xffffff;
				} else
				if(itemSlot == -1)
				{
					itemColorFont = 6974570;
				} else
				{
					itemColorFont = Item2.colors[itemSlot];
				}
				// The selected segment and its neighbours either side get a filled box and a black
				// outline from the text drawn one pixel off in four directions, then the text in
				// its colour on top.
				if(selectedLocation != -1 && selected)
				{
					boolean adj = (i - selectedLocation >= -1) & (i - selectedLocation <= 1);
					if(adj)
					{
						g.setColor(14063616);
						g.fillRect(x - 1, startY - 1, FontMetrics.font.stringWidth(entryText) + 2, FontMetrics.lineHeight + 2);
						g.setColor(0);
						g.drawString(entryText, x - 1, startY, anchor);
						g.drawString(entryText, x + 1, startY, anchor);
						g.drawString(entryText, x, startY - 1, anchor);
						g.drawString(entryText, x, startY + 1, anchor);
						g.setColor(itemColorFont);
					} else
					{
						g.setColor(itemColorFont);
					}
				} else
				{
					g.setColor(itemColorFont);
				}
				g.drawString(entryText, x, startY, anchor);
			} else
			if(type == 2)
			{
				int tile = dataAValue[i];
				// The clip is read first and set back after the icon, so the next segment sees the
				// clip as before.
				int cX = g.getClipX();
				int cY = g.getClipY();
				int cW = g.getClipWidth();
				int cH = g.getClipHeight();
				switch(tile)
				{
				case 0: // '\0'
					// Coin-sheet frames 0 to 8 sit one pixel in, with y at mid-line minus 6.
					UiAssets.getCoinSheet().drawFrame(g, x + 1, (startY + FontMetrics.lineHeight / 2) - 6, 0, cX, cY, cW, cH);
					break;

				case 1: // '\001'
					UiAssets.getCoinSheet().drawFrame(g, x + 1, (startY + FontMetrics.lineHeight / 2) - 6, 1, cX, cY, cW, cH);
					break;

				case 2: // '\002'
					UiAssets.getCoinSheet().drawFrame(g, x + 1, (startY + FontMetrics.lineHeight / 2) - 6, 2, cX, cY, cW, cH);
					break;

				case 3: // '\003'
					UiAssets.getCoinSheet().drawFrame(g, x + 1, (startY + FontMetrics.lineHeight / 2) - 6, 3, cX, cY, cW, cH);
					break;

				case 4: // '\004'
					UiAssets.getCoinSheet().drawFrame(g, x + 1, (startY + FontMetrics.lineHeight / 2) - 6, 4, cX, cY, cW, cH);
					break;

				case 5: // '\005'
					UiAssets.getCoinSheet().drawFrame(g, x + 1, (startY + FontMetrics.lineHeight / 2) - 6, 5, cX, cY, cW, cH);
					break;

				case 6: // '\006'
					UiAssets.getCoinSheet().drawFrame(g, x + 1, (startY + FontMetrics.lineHeight / 2) - 6, 6, cX, cY, cW, cH);
					break;

				case 7: // '\007'
					UiAssets.getCoinSheet().drawFrame(g, x + 1, (startY + FontMetrics.lineHeight / 2) - 6, 7, cX, cY, cW, cH);
					break;

				case 8: // '\b'
					UiAssets.getCoinSheet().drawFrame(g, x + 1, (startY + FontMetrics.lineHeight / 2) - 6, 8, cX, cY, cW, cH);
					break;

				case 9: // '\t'
					g.drawImage(UiAssets.gmImage, x, (startY + FontMetrics.lineHeight / 2) - 6, 20);
					break;

				case 10: // '\n'
					g.drawImage(UiAssets.adminImage, x, (startY + FontMetrics.lineHeight / 2) - 6, 20);
					break;

				case 11: // '\013'
					// Frames 11 to 13 map to forum-sheet frames 1, 0 and 2 at the line top.
					UiAssets.getForumSheet().drawFrame(g, x, startY, 1, cX, cY, cW, cH);
					break;

				case 12: // '\f'
					UiAssets.getForumSheet().drawFrame(g, x, startY, 0, cX, cY, cW, cH);
					break;

				case 13: // '\r'
					UiAssets.getForumSheet().drawFrame(g, x, startY, 2, cX, cY, cW, cH);
					break;

				case 14: // '\016'
					// Frames 14 and 15 are 15 by 15 regions at x 0 and 16 of one image; any other
					// frame draws nothing but still measures 12.
					Painter.drawRegion(g, UiAssets.getZY(), x, startY, 0, 0, 15, 15, cX, cY, cW, cH);
					break;

				case 15: // '\017'
					Painter.drawRegion(g, UiAssets.getZY(), x, startY, 16, 0, 15, 15, cX, cY, cW, cH);
					break;
				}
				g.setClip(cX, cY, cW, cH);
			} else
			if(type != 3)
			{
				g.setColor(color);
				g.drawString(entryText, x, startY, anchor);
			}
		}

	}

	/**
	 * endLine is a count: lines startLine to startLine + endLine - 1 are drawn, stopping at
	 * lineCount, each increment lower; returns the y after the last.
	 */
	public int drawLines(Graphics g, int startX, int startY, int startLine, int endLine, int increment, int color)
	{
		int currLine = startLine;
		for(int i = startLine; i < startLine + endLine && i < lineCount; i++)
		{
			drawLine(g, currLine, startX, startY, color);
			startY += increment;
			currLine++;
		}

		return startY;
	}

	public int drawAll(Graphics g, int startX, int startY, int increment, int color)
	{
		return drawLines(g, startX, startY, 0, lineCount, increment, color);
	}

	/**
	 * Empty text gives an object with no segments. Ampersands are removed after parsing, so
	 * escaped tags stay literal text, but before wrapping, so they are not measured.
	 */
	public static MarkupText create(String text, Font font, int dimensions)
	{
		String splitLines[] = splitOn(text, "/m");
		MarkupText finalSplit = null;
		MarkupText all[] = new MarkupText[splitLines.length];
		if(splitLines.length > 0)
		{
			for(int i = 0; i < splitLines.length; i++)
			{
				all[i] = parse(splitLines[i]);
				// parse never returns null, so the checks only make the first piece the start;
				// each piece opens with a newline segment, keeping "/m" pieces on separate lines.
				finalSplit = finalSplit != null ? (all[i] != null ? appendTexts(finalSplit, all[i]) : finalSplit) : all[i];
			}

			for(int i = 0; i < finalSplit.elements; i++)
			{
				StringBuffer cleanText = new StringBuffer(finalSplit.text[i]);
				for(int ii = 0; ii < cleanText.length(); ii++)
					if(cleanText.charAt(ii) == '&')
						cleanText.deleteCharAt(ii);

				finalSplit.text[i] = cleanText.toString();
			}

			// Centre markers are handled after wrapping, so "/c" still counts in wrap widths;
			// dimensions is kept for drawLine's centring.
			finalSplit = finalSplit.wrapLines(font, dimensions);
			finalSplit.markCenteredLines();
			finalSplit.dimensions = dimensions;
			return finalSplit;
		} else
		{
			return new MarkupText(0);
		}
	}

	/**
	 * A segment whose text starts with "/c" loses the marker, and it and each later segment up to
	 * the next newline segment are centred; earlier segments of that line are not.
	 */
	private void markCenteredLines()
	{
		for(int i = 0; i < elements; i++)
		{
			if(text[i].length() < "/c".length())
				continue;
			boolean hasTag = true;
			for(int ii = 0; ii < "/c".length(); ii++)
				if(text[i].charAt(ii) != "/c".charAt(ii))
				{
					hasTag = false;
					break;
				}

			if(!hasTag)
				continue;
			text[i] = text[i].substring("/c".length());
			centered[i] = 1;
			for(int n = i + 1; n < elements && !newline[n]; n++)
				centered[n] = 1;

		}

	}

	/**
	 * Copies both in order into an object sized to their sum; addSegment rebuilds lineStarts from
	 * the newline flags, and selection starts cleared.
	 */
	private static MarkupText appendTexts(MarkupText base, MarkupText addMe)
	{
		MarkupText buff = new MarkupText(base.elements + addMe.elements);
		for(int i = 0; i < base.elements; i++)
			buff.addSegment(base.text[i], base.types[i], base.dataAValue[i], base.dataBValue[i], base.positions[i], base.newline[i]);

		for(int i = 0; i < addMe.elements; i++)
			buff.addSegment(addMe.text[i], addMe.types[i], addMe.dataAValue[i], addMe.dataBValue[i], addMe.positions[i], addMe.newline[i]);

		return buff;
	}

	/**
	 * Returns a new object where no line is wider than lineBreak, measured per character. A
	 * segment continuing the current line keeps newline false with position equal to the width
	 * already used; each piece after a break starts a line at 0.
	 */
	private MarkupText wrapLines(Font font, int lineBreak)
	{
		// first pass counts the segments needed after wrapping
		int splitLoc = 0;
		int strWidth = 0;
		for(int i = 0; i < elements; i++)
		{
			splitLoc++;
			if(newline[i])
				strWidth = 0;
			int dimensionX = 0;
			for(int ii = 0; ii < text[i].length(); ii++)
			{
				// An icon counts its whole width for each character of its text.
				if(types[i] == 2)
					dimensionX = segmentWidth(i);
				else
					dimensionX = font.charWidth(text[i].charAt(ii));
				if(strWidth + dimensionX <= lineBreak)
				{
					strWidth += dimensionX;
					continue;
				}
				// Each overflow adds one output segment, so the second pass never exceeds this
				// capacity.
				splitLoc++;
				strWidth = 0 + dimensionX;
			}

		}

		MarkupText buff = new MarkupText(splitLoc);
		strWidth = 0;
		int prevStartEntry = 0;
		int carryOverWidth = 0;
		boolean lastA = true;
		for(int i = 0; i < elements; i++)
		{
			// A forced break resets the widths; an empty segment there is kept as an empty line,
			// while other empty segments are dropped because the character loop never runs.
			if(newline[i])
			{
				strWidth = 0;
				carryOverWidth = 0;
				if(text[i].length() == 0)
					buff.addSegment("", (byte)-1, -1, -1, 0, true);
			}
			int dimensionX = 0;
			for(int ii = 0; ii < text[i].length(); ii++)
			{
				if(types[i] == 2)
					dimensionX = segmentWidth(i);
				else
					dimensionX = font.charWidth(text[i].charAt(ii));
				if(strWidth + dimensionX <= lineBreak)
					strWidth += dimensionX;
				else
				{
					// With lineBreak 20, 6-pixel characters and "abcdefg" at a line start, this
					// writes "abc", then "def" on a new line, then "g" on a third, leaving
					// carryOverWidth 6.
					String sub = text[i].substring(prevStartEntry, ii);
					lastA = carryOverWidth == 0;
					// If nothing of this segment fits before the break, an empty plain segment is
					// written instead, so each overflow still writes exactly one segment.
					if(sub.length() == 0 && dimensionX > 0)
					{
						buff.addSegment("", (byte)-1, -1, -1, carryOverWidth, lastA);
					} else
					{
						buff.addSegment(sub, types[i], dataAValue[i], dataBValue[i], carryOverWidth, lastA);
					}
					carryOverWidth = 0;
					prevStartEntry = ii;
					strWidth = 0 + dimensionX;
				}
				// The rest is written at the last character, and its end width becomes the next
				// segment's position on the same line.
				if(ii == text[i].length() - 1)
				{
					String sub = text[i].substring(prevStartEntry, ii + 1);
					buff.addSegment(sub, types[i], dataAValue[i], dataBValue[i], carryOverWidth, carryOverWidth == 0);
					carryOverWidth = strWidth;
					prevStartEntry = 0;
				}
			}

		}

		return buff;
	}

	/**
	 * Picks the first item segment whose second number is positive; highlighting is turned on even
	 * if none is found.
	 */
	public void selectFirstLink()
	{
		selectedLocation = -1;
		for(int i = 0; i < elements; i++)
		{
			if(types[i] != 1 || dataBValue[i] <= 0)
				continue;
			selectedLocation = i;
			break;
		}

		selected = true;
	}

	public int[] getSelectedValues()
	{
		if(selectedLocation != -1)
		{
			int sel[] = new int[2];
			sel[0] = dataAValue[selectedLocation];
			sel[1] = dataBValue[selectedLocation];
			return sel;
		} else
		{
			return null;
		}
	}

	/**
	 * Starts two past the current index, passing over the neighbour that drawLine and
	 * getSelectedText treat as part of the selection; any item segment qualifies. Returns false,
	 * selection unchanged, when none is found.
	 */
	public boolean selectNextLink()
	{
		if(selectedLocation != -1)
		{
			for(int i = selectedLocation + 2; i < elements; i++)
				if(types[i] == 1)
				{
					selectedLocation = i;
					return true;
				}

			return false;
		} else
		{
			return false;
		}
	}

	/**
	 * Mirror of selectNextLink, searching back from two before the current index.
	 */
	public boolean selectPreviousLink()
	{
		if(selectedLocation != -1)
		{
			for(int i = selectedLocation - 2; i >= 0; i--)
				if(types[i] == 1)
				{
					selectedLocation = i;
					return true;
				}

			return false;
		} else
		{
			return false;
		}
	}

	public int getSelectedIndex()
	{
		return selectedLocation;
	}

	public void clearSelection()
	{
		selectedLocation = -1;
		selected = false;
	}

	/**
	 * Only switches highlighting; the selected index stays.
	 */
	public void setHighlight(boolean highlight)
	{
		selected = highlight;
	}

	/**
	 * Joins item segments at the selected index and one either side, so a link split by wrapping
	 * reads whole; empty when nothing is selected or highlighting is off.
	 */
	public String getSelectedText()
	{
		StringBuffer buff = new StringBuffer();
		if(selectedLocation != -1 && selected)
		{
			for(int i = selectedLocation - 1; i <= selectedLocation + 1; i++)
				if(i >= 0 && i < elements && types[i] == 1)
					buff.append(text[i]);

		}
		return buff.toString();
	}

	public int measureTotalWidth()
	{
		int buff = 0;
		for(int i = 0; i < elements; i++)
			buff += segmentWidth(i);

		return buff;
	}

	public int sumLineWidths()
	{
		int length = 0;
		for(int i = 0; i < lineCount; i++)
			length += getLineWidth(i);

		return length;
	}

	public int maxLineWidth()
	{
		int max = 0;
		for(int i = 0; i < lineCount; i++)
			max = Math.max(max, getLineWidth(i));

		return max;
	}

	/**
	 * Sums widths from the line's start to the next newline segment; with no segments it returns 0
	 * without reading lineStarts.
	 */
	public int getLineWidth(int currLine)
	{
		int buff = 0;
		if(elements <= 0)
			return buff;
		int start = lineStarts[currLine];
		for(int i = start; i < elements; i++)
		{
			if(i != start && newline[i])
				break;
			buff += segmentWidth(i);
		}

		return buff;
	}

	/**
	 * Icons are fixed at 16 for frames 11 to 13 and 12 otherwise; other segments, spacing
	 * included, measure their text in FontMetrics.font.
	 */
	private int segmentWidth(int i)
	{
		int dimensionX = 0;
		if(types[i] == 2)
		{
			if(dataAValue[i] > 10 && dataAValue[i] < 14)
				dimensionX += 16;
			else
				dimensionX += 12;
		} else
		{
			dimensionX += FontMetrics.stringWidth(text[i], FontMetrics.font);
		}
		return dimensionX;
	}

	/**
	 * Trims trailing characters until the line fits; if any were cut, trims to leave room for
	 * "..." and appends it, e.g. 6-pixel characters, lineBreak 24: "abcdef" becomes "abcd", then
	 * fits 24 - 18 = 6 as "a", giving "a...".
	 */
	public static String ellipsize(String line, int lineBreak)
	{
		String buff = line;
		boolean isEllipsed = false;
		while(FontMetrics.font.stringWidth(buff) > lineBreak)
		{
			buff = buff.substring(0, buff.length() - 1);
			isEllipsed = true;
		}
		if(isEllipsed)
		{
			for(lineBreak -= FontMetrics.font.stringWidth("..."); FontMetrics.font.stringWidth(buff) > lineBreak; buff = buff.substring(0, buff.length() - 1));
			buff = (new StringBuffer(String.valueOf(buff))).append("...").toString();
		}
		return buff;
	}

	/**
	 * Drawn text per segment; the arrays below are parallel with it, with elements slots in use.
	 */
	private String text[];

	/**
	 * Segment kind: -1 plain, 0 colour, 1 item, 2 icon, 3 spacing.
	 */
	private byte types[];

	/**
	 * Colour for type 0, first number for type 1, frame for type 2, else -1.
	 */
	private int dataAValue[];

	private int dataBValue[];

	/**
	 * 1 when the segment is drawn from the centred start x.
	 */
	private byte centered[];

	/**
	 * x offset on the line set by wrapLines; 0 before wrapping.
	 */
	private int positions[];

	private boolean newline[];

	private int elements;

	private int lineCount;

	private int lineStarts[];

	/**
	 * Wrap width set by create for centring; 0 until then.
	 */
	private int dimensions;

	/**
	 * Index of the selected item segment, -1 for none.
	 */
	private int selectedLocation;

	private boolean selected;
}
