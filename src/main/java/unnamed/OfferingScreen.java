/*
 * Runs two guild-territory flows against the shared sign handler, chosen by type and driven by
 * state: 100 waits for the first reply, 101 shows a list, 104 a confirmation, 106 waits after a
 * confirmed request and 103 shows a server message. type 0 requests a list, lets the player pick a
 * row, confirms the required amount and sends the choice. type 1 requests a numbered table and
 * only displays it. update polls the handler's flags to build a list or show text, and the panels
 * call back into paintItem, paintDecor and paintFooter to draw rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OfferingScreen extends Screen implements MenuActionListener, SelectListener, ActionListener {
   private TextListPanel panel;
   private FramedList ritualPanel;
   private ClassInfo state7;

   public OfferingScreen(byte type) {
      this.type = type;
   }

   public final void onEnter() {
      this.state7 = MessageRouter.getSignHandler();
      if (this.type == 0) {
         // The flag is cleared before request 38 goes out, so update only reacts to data that
         // comes after this request.
         this.state7.hasEntries = false;
         BasePacket packet = this.state7;
         short x = Screen.context.getX();
         short y = Screen.context.getY();
         short posX = x;
         BasePacket target = packet;
         NetMessage limiter;
         (limiter = new NetMessage(38)).writeShort(posX);
         limiter.writeShort(y);
         target.writeTo(limiter);
         this.state = 100;
      } else if (this.type == 1) {
         this.state7.hasGroup = false;
         BasePacket packet = this.state7;
         short x = Screen.context.getX();
         short y = Screen.context.getY();
         short posX = x;
         BasePacket target = packet;
         NetMessage limiter;
         (limiter = new NetMessage(48)).writeShort(posX);
         limiter.writeShort(y);
         target.writeTo(limiter);
         this.state = 100;
      }

   }

   public final void onKey(int keyCode) {
      KeyResult result;
      if (this.type == 0) {
         if (this.state == 101) {
            // Code 0 takes the row under the cursor. The prompt shows that row's entryFlags value
            // as the quantity and entryTail as the item name.
            if ((result = this.panel.handleKey(keyCode)).code == 0) {
               StringBuffer prompt;
               (prompt = new StringBuffer()).append("你需要将").append(this.state7.entryFlags[this.panel.getCursor()]).append("个【").append(this.state7.entryTail).append("】献祭给领地图腾，确认继续么？");
               MessageBox.getAltInstance().setArrowMessage(prompt.toString());
               this.state = 104;
            } else {
               if (result.code == 1) {
                  this.pop();
                  return;
               }

               return;
            }
         } else if (this.state == 104) {
            if ((result = MessageBox.getAltInstance().handleKey2(keyCode)).code == 0) {
               this.state7.hasSignature = false;
               BasePacket packet = this.state7;
               short x = Screen.context.getX();
               short y = Screen.context.getY();
               // Request 40 adds the chosen row's entryTypes byte after the coordinates, so the
               // request identifies which row was confirmed.
               byte entryType = this.state7.entryTypes[this.panel.getCursor()];
               short posY = y;
               short posX = x;
               BasePacket target = packet;
               NetMessage message;
               (message = new NetMessage(40)).writeShort(posX);
               message.writeShort(posY);
               message.writeByte(entryType);
               target.writeTo(message);
               this.state = 106;
            } else if (result.code == 1) {
               // Declining returns to the list, which was not rebuilt.
               this.state = 101;
            }
         } else if (this.state == 103 && MessageBox.getInstance().handleKey2(keyCode).code == 1) {
            // After a server message, a list reply (entryKind 0) returns to the list. Otherwise no
            // list was built and the screen closes.
            if (this.state7.entryKind == 0) {
               this.state = 101;
            } else {
               this.pop();
            }
         }
      } else if (this.type == 1) {
         if (this.state == 101) {
            if ((result = this.ritualPanel.handleKey(keyCode)).code == 1) {
               this.pop();
            }
         } else if (this.state == 103 && MessageBox.getInstance().handleKey2(keyCode).code == 1) {
            this.pop();
         }
      }

   }

   public final void update() {
      if (this.type == 0) {
         if (this.state7.hasEntries) {
            this.state7.hasEntries = false;
            // entryKind 0 means rows arrived and a list is built. Any other value carries only the
            // text in entryValue.
            if (this.state7.entryKind == 0) {
               this.panel = new TextListPanel(Screen.context, this.state7.entryCount);
               this.panel.setItemRenderer(this);
               this.state = 101;
            } else {
               MessageBox.getInstance().setOkMessage(this.state7.entryValue);
               this.state = 103;
            }
         }

         if (this.state7.hasSignature) {
            this.state7.hasSignature = false;
            MessageBox.getInstance().setOkMessage(this.state7.signature);
            this.state = 103;
         }
      } else if (this.type == 1 && this.state7.hasGroup) {
         this.state7.hasGroup = false;
         // groupKind follows the same rule: 0 builds the table, and any other value shows only
         // groupValue.
         if (this.state7.groupKind == 0) {
            this.ritualPanel = new FramedList();
            this.ritualPanel.setupFull(this.state7.groupCount, true, true, 1, true);
            this.ritualPanel.setFrameDefault(new SpriteFrame(UiAssets.getCaption(), 56));
            this.ritualPanel.setItemRenderer(this);
            this.ritualPanel.setDecorPainter(this);
            this.ritualPanel.setFooterPainter(this);
            this.state = 101;
         } else {
            MessageBox.getInstance().setOkMessage(this.state7.groupValue);
            this.state = 103;
         }
      }

   }

   public final void render(Graphics g) {
      if (this.type == 0) {
         if (this.state == 100) {
            ScreenPainter.drawWaitBarLeft(g);
            return;
         }

         // The list stays drawn beneath the confirmation, wait bar or message. Checking entryKind
         // rather than state skips the panel when no list was built.
         if (this.state7.entryKind == 0) {
            this.panel.draw(g);
            ScreenPainter.drawStartHint(g);
         }

         if (this.state == 104) {
            MessageBox.getAltInstance().draw(g);
            return;
         }

         if (this.state == 106) {
            ScreenPainter.drawWaitBarLeft(g);
            return;
         }

         if (this.state == 103) {
            MessageBox.getInstance().draw(g);
            return;
         }
      } else if (this.type == 1) {
         if (this.state == 100) {
            ScreenPainter.drawWaitBarLeft(g);
            return;
         }

         if (this.state == 103) {
            MessageBox.getInstance().draw(g);
            return;
         }

         ScreenPainter.fillTiledRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 6311019, 191);
         ScreenPainter.drawPanelStyle(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         this.ritualPanel.draw(g);
         ScreenPainter.drawStartHint(g);
      }

   }

   public final void paintItem(Graphics g, int index, int x, int y) {
      if (this.type == 0) {
         // This centres a 16-pixel icon in the text line: with a line height of 20 it is drawn 2
         // pixels down. The name then starts 13 pixels to the right.
         NpcSprite.getQuestFlags().draw(g, x, y + (FontMetrics.lineHeight - 16) / 2, 2);
         Painter.resetClip(g);
         x += 13;
         Painter.drawText(g, this.state7.entryNames[index], x, y, 16777215);
      } else if (this.type == 1) {
         // Columns at x, x+40 and x+160 match the captions in paintDecor and the footer row. The
         // number shown is index + 1, and the icon sits 16 pixels left of the name column, using
         // groupFlags minus 1 as its frame.
         Painter.drawText(g, (new StringBuffer(String.valueOf(index + 1))).toString(), x, y, 16766720);
         UiAssets.drawZY(g, x + 40 - 16, y + (FontMetrics.lineHeight - 15) / 2, (byte)(this.state7.groupFlags[index] - 1));
         Painter.drawText(g, this.state7.groupNames[index], x + 40, y, 16766720);
         Painter.drawText(g, (new StringBuffer(String.valueOf(this.state7.groupIndices[index]))).toString(), x + 160, y, 16766720);
      }

   }

   public final void paintDecor(Graphics g, int x, int y) {
      SpriteSheet2 captions;
      (captions = UiAssets.getLineCaption()).draw(g, x, y, 16);
      captions.draw(g, x + 40, y, 11);
      captions.draw(g, x + 160, y, 36);
   }

   public final void paintFooter(Graphics g, int x, int y) {
      // The extra footer row is drawn only when groupExtra is positive, and it uses the same three
      // columns as the table rows.
      if (this.state7.groupExtra > 0) {
         Painter.drawText(g, (new StringBuffer(String.valueOf(this.state7.groupExtra))).toString(), x, y, 16766720);
         Painter.drawText(g, this.state7.groupLabel, x + 40, y, 16766720);
         Painter.drawText(g, (new StringBuffer(String.valueOf(this.state7.groupOffset))).toString(), x + 160, y, 16766720);
      }

   }
}
