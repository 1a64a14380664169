/*
 * Shows a guild's information as a scrolling list and lets a rank 0 member edit the intro and
 * notice or buy days of publication. Each step is a value of super.state: onEnter waits in 100,
 * update turns reply flags on guildState into new screens and states, onKey moves between the list
 * (101), option menu (105), waiting (106, 112), day entry (107) and message boxes (103, 113), and
 * render draws whichever applies. guildState is shared with the packet layer: its has* flags are
 * set elsewhere and cleared here once consumed. Text edits leave the canvas for a MIDP Form and
 * come back through commandAction or a state 106 reply.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class GuildNoticeEditor extends Screen implements ActionListener, CommandListener {
   private PopupFrame layer;
   private GuildState guildState;
   private SlotRestrictor popup;
   /**
    * Shown under the intro text field; the 20 matches the maximum size that field gets when intro
    * editing opens.
    */
   private String[] introHints = new String[]{"【友情提示】", "请输入20字以内的公会简介"};
   private String[] noticeHints = new String[]{"【友情提示】", "请输入50字以内的公告"};
   /**
    * Entry for the number of days to publish, created on first use and limited to 0..999 each time
    * the day form opens.
    */
   private AmountInput valueSelector;
   /**
    * Coins the chosen days cost; recalcRequiredCoins brings it back in step with valueSelector
    * after each change to the days.
    */
   private int requiredCoins;
   private MarkupText descText;
   /**
    * Menu labels in display order; onKey maps index 0 to editMode 1, index 1 to editMode 0 and
    * index 2 to publishing.
    */
   private String[] editMenuLabels = new String[]{"编辑简介", "编辑公告", "发布"};
   private TextField inputField;
   /**
    * Null until the leader info arrives in state 100; render and paintItem draw nothing while it
    * is null.
    */
   private MailInfo guildInfo;
   /**
    * 1 while editing the intro (kept in lastAuthor), 0 while editing the notice (kept in
    * lastReply); it is sent as the message kind, and update uses it to decide which text the
    * accepted input replaces.
    */
   private byte editMode;
   private MarkupText titleText;
   private MarkupText noticeText;

   public final void update() {
      // State 100 waits for the leader info; nothing happens until guildState.hasLeader is set.
      if (super.state == 100) {
         if (this.guildState.hasLeader) {
            this.guildState.hasLeader = false;
            this.guildInfo = this.guildState.leaderInfo;
            StringBuffer titleBuffer = new StringBuffer();
            // An empty intro adds no intro line and no /m marker, so only the title is laid out.
            if (!this.guildInfo.lastAuthor.equals("")) {
               titleBuffer.append(new StringBuffer("    ").append(this.guildInfo.lastAuthor).toString());
               titleBuffer.append("/m");
            }

            titleBuffer.append(this.guildInfo.title);
            // 184 is the wrap width passed for both texts; their line counts decide how many list
            // rows exist.
            this.titleText = MarkupText.create(titleBuffer.toString(), FontMetrics.font, 184);
            this.noticeText = MarkupText.create(new StringBuffer("    ").append(this.guildInfo.lastReply).toString(), FontMetrics.font, 184);
            int titleLines = this.titleText.getLineCount();
            int noticeLines = this.noticeText.getLineCount();
            this.popup = new SlotRestrictor(this);
            // five fixed info rows plus the notice header row
            this.popup.init((short)(titleLines + 6 + noticeLines), FontMetrics.lineHeight, false, false, false);
            this.popup.setItemRenderer(this);
            // Pops the HelpItem pushed in onEnter and puts the list in its place on the stack.
            ScreenManager.getInstance().pop();
            ScreenManager.getInstance().push(this.popup);
            StringBuffer leaderHint;
            (leaderHint = new StringBuffer()).append(GameConfig.leftSoftKeyLabel).append("修改简介和公告;");
            leaderHint.append(GameConfig.rightSoftKeyLabel).append("返回");
            StringBuffer memberHint;
            (memberHint = new StringBuffer()).append(GameConfig.rightSoftKeyLabel).append("返回");
            // Rank 0 is the only rank told about editing, matching the rank check on key 21 in
            // onKey.
            if (this.guildState.rank == 0) {
               ScreenPainter.showMessage(leaderHint.toString());
            } else {
               ScreenPainter.showMessage(memberHint.toString());
            }

            super.state = 101;
         }
      } else if (super.state == 106) {
         // State 106 waits for either an edit reply (hasTitle) or a publish-info reply
         // (hasRankInfo).
         if (this.guildState.hasTitle) {
            this.guildState.hasTitle = false;
            // titleType 0 accepts the edit, so the typed text replaces the stored intro or notice
            // and is laid out again; titleType 1 only shows the reply text. Both paths leave the
            // Form, return to GameCanvas and go back to the list.
            if (this.guildState.titleType == 0) {
               if (this.editMode == 0) {
                  this.guildInfo.lastReply = this.inputField.getString();
                  this.noticeText = MarkupText.create(new StringBuffer("    ").append(this.guildInfo.lastReply).toString(), FontMetrics.font, 184);
               } else if (this.editMode == 1) {
                  StringBuffer titleBuffer = new StringBuffer();
                  this.guildInfo.lastAuthor = this.inputField.getString();
                  // Empty input never reaches this point because commandAction rejects it, so the
                  // intro line and /m marker are always added here.
                  this.titleText = MarkupText.create(titleBuffer.append(new StringBuffer("    ").append(this.guildInfo.lastAuthor).toString()).append("/m").append(this.guildInfo.title).toString(), FontMetrics.font, 184);
               }

               int titleLines = this.titleText.getLineCount();
               int noticeLines = this.noticeText.getLineCount();
               // The row count is recomputed because the edited text may now wrap to a different
               // number of lines.
               this.popup.init((short)(titleLines + 6 + noticeLines), FontMetrics.lineHeight, false, false, false);
               ((Form)CurrentForm.getInstance()).deleteAll();
               MainMidlet.setScreen(GameCanvas.getInstance());
               this.push(new MessageScreen(this.guildState.titleText, (char)0));
               super.state = 101;
            } else if (this.guildState.titleType == 1) {
               ((Form)CurrentForm.getInstance()).deleteAll();
               MainMidlet.setScreen(GameCanvas.getInstance());
               this.push(new MessageScreen(this.guildState.titleText, (char)0));
               super.state = 101;
            }
         }

         if (this.guildState.hasRankInfo) {
            this.guildState.hasRankInfo = false;
            // Pops the HelpItem pushed when publish was chosen from the menu.
            ScreenManager.getInstance().pop();
            // rankType 0 opens the day entry form with caption 61 and the cost reset to 0;
            // rankType 1 shows rankText in a message box and waits in state 103.
            if (this.guildState.rankType == 0) {
               this.layer.setComponents(new SpriteFrame(UiAssets.getCaption(), 61), (SpriteFrame)null);
               StringBuffer hint;
               (hint = new StringBuffer()).append(GameConfig.leftSoftKeyLabel).append("确认;");
               hint.append(GameConfig.hashKeyLabel).append("更正;");
               hint.append(GameConfig.leftKeyLabel).append("退格;");
               hint.append(GameConfig.rightSoftKeyLabel).append("退出");
               ScreenPainter.showMessage(hint.toString());
               if (this.valueSelector == null) {
                  this.valueSelector = new AmountInput();
               }

               this.valueSelector.setRange(0, 999);
               this.requiredCoins = 0;
               super.state = 107;
            } else if (this.guildState.rankType == 1) {
               MessageBox.getInstance().setOkMessage(this.guildState.rankText);
               ScreenManager.getInstance().push(MessageBox.getInstance());
               super.state = 103;
            }
         }
      } else if (super.state == 112 && this.guildState.hasRanks) {
         this.guildState.hasRanks = false;
         MessageBox.getInstance().setOkMessage(this.guildState.rankName);
         super.state = 113;
      }

   }

   public final void onEnter() {
      this.layer = new PopupFrame();
      this.layer.setComponents(new SpriteFrame(UiAssets.getCaption(), 34), (SpriteFrame)null);
      this.guildState = MessageRouter.getMountHandler();
      // Calls sendCancel on the shared state, then pushes a HelpItem that update pops when the
      // leader info arrives.
      this.guildState.sendCancel();
      ScreenManager.getInstance().push(new HelpItem());
      super.state = 100;
   }

   public final void onKey(int key) {
      if (super.state == 101) {
         KeyResult result;
         // Keys go to the list first; result code 1 clears the whole stack and closes this screen.
         if ((result = ScreenManager.getInstance().dispatchKey(key)).code == 1) {
            ScreenManager.getInstance().clear();
            this.pop();
         } else if (key == 21 && MessageRouter.getMountHandler().rank == 0) {
            OptionMenu.getMenu().setItems(this.editMenuLabels, 0, GameConfig.screenHeight - 90);
            super.state = 105;
         }
      } else if (super.state == 105) {
         KeyResult result;
         if ((result = OptionMenu.getMenu().handleKey2(key)).code == 1) {
            super.state = 101;
         } else if (result.code == 0) {
            if (result.param == 0) {
               this.editMode = 1;
               // Max size 20 and constraint 0 (TextField.ANY) allow any text up to 20 characters,
               // prefilled with the current intro.
               this.inputField = new TextField("请输入公会简介内容:", this.guildState.leaderInfo.lastAuthor, 20, 0);
               CurrentForm form;
               ((Form)(form = CurrentForm.getInstance())).deleteAll();
               ((Form)form).append(this.inputField);
               ((Form)form).append(this.introHints[0]);
               ((Form)form).append(this.introHints[1]);
               ((Displayable)form).setCommandListener(this);
               // The Form replaces the game canvas until commandAction or the state 106 reply
               // switches back.
               MainMidlet.setScreen(CurrentForm.getInstance());
            } else if (result.param == 1) {
               this.editMode = 0;
               this.inputField = new TextField("请输入公告内容:", this.guildState.leaderInfo.lastReply, 50, 0);
               CurrentForm form;
               ((Form)(form = CurrentForm.getInstance())).deleteAll();
               ((Form)form).append(this.inputField);
               ((Form)form).append(this.noticeHints[0]);
               ((Form)form).append(this.noticeHints[1]);
               ((Displayable)form).setCommandListener(this);
               MainMidlet.setScreen(CurrentForm.getInstance());
            } else if (result.param == 2) {
               // Clears the flag so state 106 reacts only to the reply to this request; message
               // 120 carries no payload.
               this.guildState.hasRankInfo = false;
               BasePacket packet = this.guildState;
               NetMessage message;
               (message = new NetMessage()).setId(120);
               packet.writeTo(message);
               ScreenManager.getInstance().push(new HelpItem());
               super.state = 106;
            }
         }
      } else if (super.state == 107) {
         // Key 22 leaves day entry and restores caption 34 and the list hint; in state 105 the
         // menu is drawn and handled again.
         if (key == 22) {
            this.layer.setComponents(new SpriteFrame(UiAssets.getCaption(), 34), (SpriteFrame)null);
            StringBuffer leaderHint;
            (leaderHint = new StringBuffer()).append(GameConfig.leftSoftKeyLabel).append("修改介绍和公告;");
            leaderHint.append(GameConfig.rightSoftKeyLabel).append("返回");
            StringBuffer memberHint;
            (memberHint = new StringBuffer()).append(GameConfig.rightSoftKeyLabel).append("返回");
            if (this.guildState.rank == 0) {
               ScreenPainter.showMessage(leaderHint.toString());
            } else {
               ScreenPainter.showMessage(memberHint.toString());
            }

            super.state = 105;
         } else if (key == 21) {
            // The cost is checked against the player's coupon count before sending; if it is too
            // high, the days reset to 0 and a message is shown that returns to day entry.
            if (this.requiredCoins > GameWorld.getInstance().getPlayer().getCouponCount()) {
               MessageBox.getInstance().setOkMessage("你没有足够的金券，不能发布。");
               this.valueSelector.setValue(0);
               this.recalcRequiredCoins();
               super.state = 113;
            } else {
               // hasRanks is cleared so state 112 waits for the answer to this request; message
               // 128 sends the remaining days first, then the chosen days.
               this.guildState.hasRanks = false;
               BasePacket packet = this.guildState;
               short remainingDays = this.guildState.rankValue;
               short days = (short)this.valueSelector.getValue();
               NetMessage message;
               (message = new NetMessage()).setId(128);
               message.writeShort(remainingDays);
               message.writeShort(days);
               packet.writeTo(message);
               super.state = 112;
            }
         } else if (key == 12) {
            this.valueSelector.setValue(0);
            this.recalcRequiredCoins();
         } else if (key == 0 && TimedEventQueue.getCurrentY() != 52) {
            this.valueSelector.setValue(this.valueSelector.getValue() / 10);
            this.recalcRequiredCoins();
         } else {
            this.valueSelector.handleKey(key);
            this.recalcRequiredCoins();
         }
      } else if (super.state == 113) {
         if (MessageBox.getInstance().handleKey2(key).code == 1) {
            super.state = 107;
         }
      } else if (super.state == 103 && ScreenManager.getInstance().dispatchKey(key).code == 1) {
         ScreenManager.getInstance().pop();
         super.state = 105;
      }

   }

   public final void render(Graphics graphics) {
      if (this.guildInfo != null) {
         this.layer.paint(graphics);
         ScreenPainter.drawBorderedRect(graphics, 13, 42, 214, 240, 2305320, 255);
         // The publish form hides the list: in states 107, 112 and 113 the stack is not drawn.
         if (super.state != 107 && super.state != 113 && super.state != 112) {
            ScreenManager.getInstance().drawAll(graphics);
         }

         ScreenPainter.drawMessage(graphics);
         UiAssets.drawStatusBars(graphics);
         if (super.state == 105) {
            OptionMenu.getMenu().draw(graphics);
         }

         if (super.state == 107 || super.state == 113 || super.state == 112) {
            if (this.guildState.rankValue > 0) {
               Painter.drawText(graphics, "当前发布信息剩余", 25, 60, 1020224);
               // The number starts 8 character widths after x 25; the trailing label moves right
               // with the digit count, e.g. charWidth 12 and 15 days give 25 + 8 * (12 + 2) = 137.
               Painter.drawText(graphics, (new StringBuffer(String.valueOf(this.guildState.rankValue))).toString(), 25 + 8 * FontMetrics.charWidth, 60, 16630627);
               Painter.drawText(graphics, "天", 25 + 8 * (FontMetrics.charWidth + FontMetrics.digitCount(this.guildState.rankValue)), 60, 1020224);
            }

            int y = 60 + (FontMetrics.lineHeight << 1);
            Painter.drawText(graphics, "发布天数", 25, y, 16777215);
            // The days box starts 6 character widths after x 25 and is 50 wide; the arrows sit
            // just left of it and at its right edge, and the value is drawn right-aligned ending
            // 45 pixels into the box.
            UiAssets.drawBox(graphics, 25 + FontMetrics.charWidth * 6, y, 50, FontMetrics.lineHeight, 6311019);
            UiAssets.drawDirectionArrow(graphics, 2, 25 + FontMetrics.charWidth * 6 - 6, y + (FontMetrics.lineHeight - 9) / 2);
            UiAssets.drawDirectionArrow(graphics, 3, 25 + FontMetrics.charWidth * 6 + 50, y + (FontMetrics.lineHeight - 9) / 2);
            ScreenPainter.drawNumberRtl(graphics, 0, this.valueSelector.getValue(), 25 + FontMetrics.charWidth * 6 + 45, y + FontMetrics.lineHeight / 2 - 4);
            y += FontMetrics.lineHeight << 1;
            Painter.drawText(graphics, "需要：", 25, y, 8900331);
            ScreenPainter.drawNumberRtl(graphics, 0, this.requiredCoins, 25 + FontMetrics.charWidth * 6 + 45, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(graphics, 25 + FontMetrics.charWidth * 6 + 55, y + FontMetrics.lineHeight / 2 - 5, 3);
            y += FontMetrics.lineHeight << 1;
            Painter.pushClip(graphics);
            graphics.setColor(10066329);
            graphics.fillRect(25, y, GameConfig.clipRect.width - 50, 1);
            Painter.popClip(graphics);
            // descText is built on the first frame of this form and drawn from the next one, so
            // that first frame shows no description.
            if (this.descText == null) {
               // The wrap width runs from x 25 to the right edge of the layer's box.
               this.descText = MarkupText.create("公会介绍将发布到公会管理员处,所有人都可以看见并申请加入.", FontMetrics.font, this.layer.boxWidth + this.layer.boxX - 25);
            } else {
               this.descText.drawAll(graphics, 25, y, FontMetrics.lineHeight, 16777215);
            }

            if (super.state == 113) {
               MessageBox.getInstance().draw(graphics);
            }

            if (super.state == 112) {
               ScreenPainter.drawWaitBarLeft(graphics);
            }
         }
      }

   }

   // cost of publishing for the chosen number of days
   private void recalcRequiredCoins() {
      // For example 30 days at rankLevel 5 cost 150 coins; a rankLevel of 0 makes every choice
      // free.
      this.requiredCoins = this.valueSelector.getValue() * this.guildState.rankLevel;
   }

   /**
    * Called by the list for each row index: rows 0 to 4 are fixed fields, then the intro lines,
    * the notice header at titleLines + 5 and the notice lines after it.
    */
   public final void paintItem(Graphics graphics, int index, int x, int y) {
      if (this.guildInfo != null) {
         StringBuffer nameBuffer;
         (nameBuffer = new StringBuffer()).append((new StringBuffer("[")).append(this.guildState.title).append("]").toString());
         StringBuffer memberBuffer;
         (memberBuffer = new StringBuffer()).append((new StringBuffer(String.valueOf(this.guildInfo.replies))).append("/").append(this.guildInfo.views).toString());
         if (index == 0) {
            Painter.drawText(graphics, nameBuffer.toString(), 24, y, 16777215);
         }

         if (index == 1) {
            Painter.drawText(graphics, "等级: ", 24, y, 51543);
            // The level row shows guildInfo.groupId, and the member count shows replies/views,
            // such as 12/30.
            Painter.drawText(graphics, (new StringBuffer()).append(this.guildInfo.groupId).toString(), 24 + FontMetrics.charWidth * 3, y, 16777215);
            Painter.drawText(graphics, "人数: ", 24 + FontMetrics.charWidth * 6, y, 51543);
            Painter.drawText(graphics, memberBuffer.toString(), 24 + FontMetrics.charWidth * 9, y, 16777215);
         }

         if (index == 2) {
            Painter.drawText(graphics, "会长: ", 24, y, 51543);
            Painter.drawText(graphics, this.guildInfo.author, 24 + FontMetrics.charWidth * 3, y, 16766720);
         }

         if (index == 3) {
            Painter.drawText(graphics, "当前积分: ", 24, y, 51543);
            Painter.drawText(graphics, (new StringBuffer()).append(this.guildInfo.createTime).toString(), 24 + FontMetrics.charWidth * 5, y, 16777215);
         }

         if (index == 4) {
            Painter.drawText(graphics, "升级所需积分: ", 24, y, 51543);
            Painter.drawText(graphics, (new StringBuffer()).append(this.guildInfo.updateTime).toString(), 24 + FontMetrics.charWidth * 7, y, 16777215);
         }

         // Intro lines fill rows 5 to titleLines + 4; with 2 intro lines the header lands on row 7
         // and the notice lines start at row 8.
         int titleLines = this.titleText.getLineCount();

         for(int line = 0; line < titleLines; ++line) {
            if (index == line + 5) {
               this.titleText.drawLine(graphics, line, 24, y, 16777215);
            }
         }

         if (index == titleLines + 5) {
            Painter.drawText(graphics, "公会公告: ", 24, y, 51543);
         }

         for(int line = 0; line < this.noticeText.getLineCount(); ++line) {
            if (index == titleLines + 6 + line) {
               this.noticeText.drawLine(graphics, line, 24, y, 16777215);
            }
         }
      }

   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == CurrentForm.getInstance().getOkCommand()) {
         // Empty input sends nothing and returns to the list with a prompt.
         if (this.inputField.getString().length() == 0) {
            ((Form)CurrentForm.getInstance()).deleteAll();
            MainMidlet.setScreen(GameCanvas.getInstance());
            this.push(new MessageScreen("请输入简介/公告内容", (char)0));
            super.state = 101;
         } else {
            BasePacket packet = MessageRouter.getMountHandler();
            byte mode = this.editMode;
            String text = this.inputField.getString();
            NetMessage message;
            (message = new NetMessage()).setId(4902);
            message.setKind(mode);
            message.writeString(text);
            packet.writeTo(message);
            super.state = 106;
         }
      } else if (command == CurrentForm.getInstance().getCancelCommand()) {
         ((Form)CurrentForm.getInstance()).deleteAll();
         MainMidlet.setScreen(GameCanvas.getInstance());
      }

   }
}
