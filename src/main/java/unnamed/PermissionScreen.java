/*
 * Lets the player change a set of permission settings for a named member and submit them. onEnter
 * requests the options and current values through the shared guild state and pushes a HelpItem.
 * update builds a cursor list once both hasApplicants and loaded are set, and selectedIndex holds
 * the chosen option for each row. Left and right cycle the option, and a confirmation box guards
 * submission. After sendSelection the screen waits in confirmState until hasInvites is set, then
 * shows inviteText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 权限设置
 */
public final class PermissionScreen extends Screen implements ActionListener {
   private byte settingId;
   private String playerName;
   private PointerList cursor;
   private byte[] selectedIndex;
   private GuildState config;
   /**
    * This is the state value used while waiting for the reply to a submitted selection.
    */
   private byte confirmState = 7;
   private PopupFrame layout;

   /**
    * Maps each current value in extraData to the index of the option whose integer field matches
    * it, and a row with no match keeps index 0. For example, value 5 with option values {0, 5, 10}
    * gives index 1.
    */
   private void fillSelections() {
      this.selectedIndex = new byte[this.config.extraData.length];

      for(int index = 0; index < this.config.extraData.length; ++index) {
         for(byte opt = 0; opt < this.config.applicants[index].entries.length; ++opt) {
            Integer val;
            if ((val = (Integer)this.config.applicants[index].entries[opt][1]).byteValue() == this.config.extraData[index]) {
               this.selectedIndex[index] = opt;
               break;
            }
         }
      }

   }

   public final void update() {
      if (this.state == 100) {
         if (this.config.hasApplicants && this.config.loaded) {
            this.config.hasApplicants = false;
            // This pop removes the HelpItem pushed in onEnter.
            ScreenManager.getInstance().pop();
            PermissionScreen self = this;
            this.fillSelections();
            self.cursor = new PointerList();
            int rowHeight = FontMetrics.lineHeight + 8;
            // There is one row per setting, and each row is a line high plus 8 pixels.
            self.cursor.init((short)self.selectedIndex.length, rowHeight, true, false, true);
            self.cursor.setItemRenderer(self);
            self.cursor.setCursor((short)0);
            this.state = 101;
         }
      } else if (this.state == this.confirmState && this.config.hasInvites) {
         this.config.hasInvites = false;
         // In either branch, the first pop removes the HelpItem pushed on confirmation and the
         // second removes the message box beneath it.
         ScreenManager.getInstance().pop();
         if (this.config.inviteType == 0) {
            ScreenManager.getInstance().pop();
            this.push(new MessageScreen(this.config.inviteText, '\0'));
            this.state = 101;
         } else if (this.config.inviteType == 1) {
            ScreenManager.getInstance().pop();
            // inviteType 1 resets every row to the values held in the guild state, which discards
            // the player's unsent choices.
            this.fillSelections();
            this.push(new MessageScreen(this.config.inviteText, '\0'));
            this.state = 101;
         }
      }

   }

   public PermissionScreen(byte id, String name) {
      this.settingId = id;
      this.playerName = name;
   }

   public final void onEnter() {
      StringBuffer hint;
      (hint = new StringBuffer()).append(GameConfig.upDownKeyLabel).append("移动光标;");
      hint.append(GameConfig.leftRightKeyLabel).append("修改设置;");
      hint.append(GameConfig.leftSoftKeyLabel).append("确认");
      hint.append(GameConfig.rightSoftKeyLabel).append("返回");
      ScreenPainter.showMessage(hint.toString());
      this.layout = new PopupFrame();
      this.layout.setComponents(new SpriteFrame(UiAssets.getCaption(), 36), null);
      this.config = MessageRouter.getMountHandler();
      this.config.requestData();
      this.config.sendMode(this.settingId);
      ScreenManager.getInstance().push(new HelpItem());
      this.state = 100;
   }

   public final void onKey(int keyCode) {
      if (this.state == 101) {
         switch(keyCode) {
         case 0:
            byte current = this.selectedIndex[this.cursor.getCursor()];
            int length = this.config.applicants[this.cursor.getCursor()].entries.length;
            // Adding length before the modulo keeps the result non-negative: with 3 options, index
            // 0 steps back to 2.
            int previous = (current + length - 1) % length;
            this.selectedIndex[this.cursor.getCursor()] = (byte)previous;
            return;
         case 2:
            // This wraps forward: with 3 options, index 2 steps to 0.
            int next = (this.selectedIndex[this.cursor.getCursor()] + 1) % this.config.applicants[this.cursor.getCursor()].entries.length;
            this.selectedIndex[this.cursor.getCursor()] = (byte)next;
            return;
         case 5:
            // Shows the third field of the chosen option as a text screen.
            this.push(new MessageScreen(this.config.applicants[this.cursor.getCursor()].entries[this.selectedIndex[this.cursor.getCursor()]][2].toString(), '\0'));
            return;
         case 21:
            MessageBox.getAltInstance().setArrowMessage((new StringBuffer("确认给所有【")).append(this.playerName).append("】这些权限?").toString());
            ScreenManager.getInstance().push(MessageBox.getAltInstance());
            this.state = 104;
            return;
         case 22:
            this.pop();
            this.state = 101;
            return;
         default:
            this.cursor.handleKey(keyCode);
            return;
         }
      } else if (this.state == 104) {
         KeyResult result;
         // Keys go to the top of the screen stack, which is the message box pushed on key 21. Code
         // 1 cancels and code 0 submits.
         if ((result = ScreenManager.getInstance().dispatchKey(keyCode)).code == 1) {
            ScreenManager.getInstance().pop();
            this.state = 101;
            return;
         }

         if (result.code == 0) {
            // This sends the chosen option indices for every row, not the option values.
            this.config.sendSelection(this.settingId, this.selectedIndex);
            ScreenManager.getInstance().push(new HelpItem());
            this.state = this.confirmState;
         }
      }

   }

   public final void render(Graphics g) {
      this.layout.paint(g);
      ScreenPainter.drawBorderedRect(g, 8, 40, 224, 254, 2305320, 255);
      StringBuffer title;
      (title = new StringBuffer()).append((new StringBuffer("当前设置【")).append(this.playerName).append("】").append("的权限").toString());
      Painter.drawText(g, title.toString(), 24, 200, 16776960);
      if (this.state == 100) {
         ScreenManager.getInstance().drawAll(g);
      }

      if (this.state == this.confirmState) {
         this.cursor.draw(g);
         ScreenPainter.drawWaitBarLeft(g);
      }

      if (this.state == 101) {
         this.cursor.draw(g);
      }

      if (this.state == 104) {
         this.cursor.draw(g);
         MessageBox.getAltInstance().draw(g);
      }

      ScreenPainter.drawMessage(g);
      UiAssets.drawStatusBars(g);
   }

   public final void paintItem(Graphics g, int index, int x, int y) {
      // The label is anchored TOP|LEFT at the centre minus 90. The value is centred (TOP|HCENTER)
      // at the centre minus 10 plus a quarter of the width, which is 170 on a 240-pixel screen.
      // The cursor's side arrows sit 3 pixels beyond each half of the value's width.
      int centerX = GameConfig.screenWidth >> 1;
      g.drawString(this.config.applicants[index].label, centerX - 90, y, 20);
      String text;
      int textWidth = FontMetrics.stringWidth(text = this.config.applicants[index].entries[this.selectedIndex[index]][0].toString(), FontMetrics.font);
      int valueX = centerX - 10 + GameConfig.screenWidth / 2 / 2;
      g.drawString(text, valueX, y, 17);
      if (index == this.cursor.getCursor()) {
         ArrowIndicator.getInstance().drawSideArrows(g, valueX - textWidth / 2 - 3, y + 8, valueX + textWidth / 2 + 3);
      }

   }
}
