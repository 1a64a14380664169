/*
 * Shows result text either as a fixed panel with three image buttons (kind 2) or as a scrolling
 * list drawn by BattleResultListView. type selects the source. Type 0 lays out data already held
 * by the shared ClassInfo. Type 1 requests the data and shows a loading dialog until update sees a
 * reply flag. Type 2 requests one message and shows it in a MessageScreen. Keys work only once
 * state reaches 101, which is set after layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleResultScreen extends Screen {
    private ClassInfo playerData; // 战斗结果数据
    private byte   kind;        // 界面种类
    private Rect   panel;          // 结果面板区域
    private MarkupText      textBlock;        // 排版文本
    /**
     * headerHeight, visibleRows and scrollOffset are package-visible because the list view reads
     * them; visibleRows is set only in loadText.
     */
    int            headerHeight = 34;       // 标题栏高度
    private int    lineSpacing = FontMetrics.lineHeight + 3; // 文本行高
    private int    rowSpan = 28;      // 按钮行间距
    private ListWidget     list;           // 列表
    private int    listTop;         // 按钮区顶端
    int            visibleRows;      // 可显示行数
    int            scrollOffset;        // 首个显示行
    /**
     * The kind-2 panel's selected button, 0 to 2, is passed to PlayerMenuScreen on confirm.
     */
    private byte   selectedRow;         // 选中的按钮

    public BattleResultScreen(byte kind, byte type) {
        // Reply flags and texts live on this shared object, filled in by the message router.
        playerData = MessageRouter.getSignHandler();
        this.kind = kind;
        this.type = type;
    }

    public final void onEnter() {
        if(type == 0) {
            if(kind == 2) {
                textBlock = MarkupText.create(playerData.memberHead, FontMetrics.font, 168);
                // Panel height is header, text lines, three button rows and a margin. For example,
                // with lineSpacing 15 and 5 lines: 34 + 75 + 84 + 20 = 213. On a 320-high screen,
                // 213 + 48 fits, so the panel sits at y 48 and the buttons start at 48 + 213 - 90
                // = 171.
                int ely = headerHeight + lineSpacing * textBlock.getLineCount() + rowSpan *3 + 20;
                if(ely + 48 > GameConfig.screenHeight) {
                    if(ely >= GameConfig.screenHeight -2) {
                        // Too tall for any margin: the panel spans the screen from y 1, and the
                        // buttons follow straight after the text.
                        panel = new Rect(23, 1, 198, GameConfig.screenHeight);
                        listTop = panel.y + headerHeight + 2 + lineSpacing * textBlock.getLineCount() + 2;
                    } else {
                        // Otherwise the panel is pushed up to end at the bottom edge.
                        panel = new Rect(23, GameConfig.screenHeight - ely, 198, ely);
                        listTop = panel.y + panel.height - rowSpan * 3 - 6;
                    }
                } else {
                    panel = new Rect(23, 48, 198, ely);
                    listTop = panel.y + panel.height - rowSpan * 3 - 6;
                }
                state = 101;
            } else
                loadText(playerData.typeVarName);
        } else if(type == 1) {
            if(kind == 2) {
                // Each flag is cleared before its request so update reacts only to the new reply;
                // state 100 blocks keys until then.
                playerData.hasMembers = false;
                NetMessage packet = new NetMessage();
                packet.setId(5654);
                playerData.writeTo(packet);
            } else {
                playerData.hasParams = false;
                playerData.writeTo(new NetMessage(50));
            }
            ScreenManager.getInstance().push(new HelpItem());
            state = 100;
        } else if(type == 2) {
            if(kind == 2) {
                playerData.hasEnclosing = false;
                NetMessage packet = new NetMessage();
                packet.setId(5656);
                playerData.writeTo(packet);
            } else {
                playerData.hasBound = false;
                playerData.writeTo(new NetMessage(52));
            }
            ScreenManager.getInstance().push(new HelpItem());
        }
    }

    public final void onKey(int i) {
        // Type 2 ignores keys; the other types ignore them until layout sets state 101.
        if(type != 2) {
            if(state != 101)
                return;
            if(i == 22) {
                pop();
                return;
            }
            if(i == 3) {
                if(kind == 2) {
                    // The row wraps: 0 - 1 gives -1, which becomes 2, and 2 + 1 gives 0 below.
                    selectedRow--;
                    if(selectedRow < 0) {
                        selectedRow = 2;
                        return;
                    }
                } else if(scrollOffset > 0) {
                    scrollOffset--;
                    return;
                }
            } else if(i == 1) {
                if(kind == 2) {
                    selectedRow++;
                    if(selectedRow > 2) {
                        selectedRow = 0;
                        return;
                    }
                } else if(scrollOffset + visibleRows < textBlock.getLineCount()) {
                    scrollOffset++;
                    return;
                }
            } else if(i == 21 || i == 5) {
                // Kind 5 of type 0 opens the guild menu; every other case passes the selected row.
                if(kind == 5 && type == 0)
                    push(new PlayerMenuScreen(kind, PlayerMenuScreen.TYPE_GUILD));
                else {
                    push(new PlayerMenuScreen(kind, selectedRow));
                }
            }
            return;
        }
    }

    public final void onExit() {
    	// Leaving pops the loading dialog for type 2, and for type 1 only while its reply is still
    	// pending.
    	if(type == 2) {
    		pop();
    	} else if(type == 1 && state == 100) {
            pop();
            return;
        }
    }

    public final void update() {
        if(type == 2) {
            // Both reply flags are checked every frame; each one pops the loading dialog and shows
            // its text.
            if(playerData.hasEnclosing) {
                playerData.hasEnclosing = false;
                ScreenManager.getInstance().pop();
                push(new MessageScreen(playerData.enclosingName, (byte)1));
            }
            if(playerData.hasBound) {
                playerData.hasBound = false;
                ScreenManager.getInstance().pop();
                push(new MessageScreen(playerData.bound, (byte)1));
                return;
            }
        } else if(type == 1) {
            if(state == 100) {
                if(playerData.hasMembers) {
                    playerData.hasMembers = false;
                    ScreenManager.getInstance().pop();
                    // memberKind 4 shows the alias in a MessageScreen instead of building the
                    // panel.
                    if(playerData.memberKind == 4) {
                        push(new MessageScreen(playerData.memberAlias, '\0'));
                    } else {
                        // Same layout as the type-0 path in onEnter.
                        textBlock = MarkupText.create(playerData.memberHead, FontMetrics.font, 168);
                        int ely = headerHeight + lineSpacing * textBlock.getLineCount() + rowSpan*3 + 20;
                        if(ely + 48 > GameConfig.screenHeight) {
                            if(ely >= GameConfig.screenHeight - 2) {
                                panel = new Rect(23, 1, 198, GameConfig.screenHeight);
                                listTop = panel.y + headerHeight + 2 + lineSpacing * textBlock.getLineCount() + 2;
                            } else {
                                panel = new Rect(23, GameConfig.screenHeight - ely, 198, ely);
                                listTop = panel.y + panel.height - rowSpan *3 -6;
                            }
                        } else {
                            panel = new Rect(23, 48, 198, ely);
                            listTop = panel.y + panel.height - rowSpan *3 -6;
                        }
                        state = 101;
                    }
                }
                if(playerData.hasParams) {
                    playerData.hasParams = false;
                    ScreenManager.getInstance().pop();
                    loadText(playerData.paramHead);
                }
            }
        }
    }

    private void loadText(String text) {
        // The text wraps 30 pixels narrower than the list width set below.
        textBlock = MarkupText.create(text, FontMetrics.font, GameConfig.screenWidth - 42 - 30);
        list = new BattleResultListView(this);
        list.addSpacer(headerHeight);
        list.addRow(lineSpacing, textBlock.getLineCount(),2);
        list.addSpacer(rowSpan + 25);
        // visibleRows is read back from row 1 after the list is scrolled to fit screenHeight - 40.
        list.scrollTo(GameConfig.screenHeight - 40);
        visibleRows = list.getFirstRowValue(1);
        list.setWidth(GameConfig.screenWidth - 42);
        state = 101;
    }

    public final void render(Graphics g) {
        // A ChannelScreen underneath is painted first, so the panel appears over it.
        if(previous != null && (previous instanceof ChannelScreen))
            previous.render(g);
        if(type == 2) {
            ScreenManager.getInstance().drawAll(g);
            return;
        }
        // While loading, only the stack, holding the loading dialog, is drawn.
        if(state == 100) {
            ScreenManager.getInstance().drawAll(g);
            return;
        }
        if(kind == 2) {
            // 战结面板
            ScreenPainter.fillTiledRect(g, panel.x, panel.y, panel.width, panel.height, 6311019, 255);
            Painter.drawImage(g, UiAssets.pickBoxImage, panel.x, panel.y, 0, 0, panel.width, headerHeight);
            ScreenPainter.drawRoundFrame(g, panel.x, panel.y, panel.width, panel.height);
            // memberKind 0 to 3 pick the title; any other value draws none.
            if(playerData.memberKind == 0)
                ScreenPainter.drawOutlinedString(g, "战争结束!", 0, GameConfig.halfWidth, panel.y + 17 - FontMetrics.lineHeight / 2, 0xffff00, 0, 17);
            else if(playerData.memberKind == 1)
                ScreenPainter.drawOutlinedString(g, "联盟获胜!", 0, GameConfig.halfWidth, panel.y + 17 - FontMetrics.lineHeight / 2, 0xffff00, 0, 17);
            else if(playerData.memberKind == 2)
                ScreenPainter.drawOutlinedString(g, "部落获胜!", 0, GameConfig.halfWidth, panel.y + 17 - FontMetrics.lineHeight / 2, 0xffff00, 0, 17);
            else if(playerData.memberKind == 3)
                ScreenPainter.drawOutlinedString(g, "当前战绩", 0, GameConfig.halfWidth, panel.y + 17 - FontMetrics.lineHeight / 2, 0xffff00, 0, 17);
            textBlock.drawAll(g, panel.x + (panel.width - 168) / 2, panel.y + headerHeight + 2, FontMetrics.lineHeight + 3, 0xffffff);
            if(UiAssets.rechargeImage == null)
                UiAssets.loadRecharge();
            int bw = (FontMetrics.charWidth << 2) + 8;
            int bx = GameConfig.screenWidth - bw >> 1;
            for(byte row = 0; row < 3; row++) {
                UiAssets.drawBox(g, bx, listTop + row * rowSpan, bw, 19, selectedRow != row ? 3219516 : 7232632);
                g.setClip(GameConfig.halfWidth - 24, listTop + row * rowSpan + 4, 48, 11);
                // Every button shares one 48×11 clip and shifts the image left by row × 48, so
                // rows 0, 1 and 2 show three adjacent 48-pixel columns of the same image; the
                // selected row gets the other box colour.
                int ix = bx + (bw - 47) / 2 - row * 48;
                g.drawImage(UiAssets.rechargeImage, ix, listTop + row * rowSpan + 4 - 116, 20);
            }

        } else {
            list.draw(g);
        }
    }

    /**
     * Static accessors through which BattleResultListView reads the private fields.
     */
    static ClassInfo getPlayerData(BattleResultScreen screen) {
        return screen.playerData;
    }

    static byte getKind(BattleResultScreen screen) {
        return screen.kind;
    }

    static MarkupText getTextBlock(BattleResultScreen screen) {
        return screen.textBlock;
    }

}
