/*
 * Drives a paged history list whose pages are fetched over the network and read back from the
 * shared guild packet handler. onEnter builds the list and calls requestHistory, which sends the
 * request, pushes a HelpItem and enters state 100. update then polls the handler each frame and
 * moves to state 101 once a page or a clear result arrives. onKey and render branch on state: 101
 * browses, 110 shows one entry, 105 offers actions, 111 hands keys to a sub-panel and 103 waits
 * for a failure box to be dismissed. HistoryListModel reads anchor and totalItems through the
 * static accessors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HistoryScreen extends Screen implements ActionListener {
   /**
    * Total entry count reported with the last page; bounds forward paging.
    */
   private int totalItems;
   /**
    * Offset of the page actually shown, while offset is the one last requested.
    */
   private int anchor;
   private int offset;
   private byte itemCount;
   private MarkupText[] items;
   /**
    * Pixel width of each item's first wrapped line, where paintItem places the ellipsis.
    */
   private int[] itemWidths;
   private FramedList listView;
   private OptionMenu dialog;
   private BasePanel2 panel;
   /**
    * Order must match the action indices handled in state 105.
    */
   private String[] actionLabels = new String[]{"回复", "做动作", "查看", "组队", "好友", "黑名单"};

   public final void update() {
      if (this.state == 100) {

         UpdatePacket handler;
         if ((handler = MessageRouter.getGuildHandler()).hasList) {
            // Removes the HelpItem pushed when the request was sent.
            ScreenManager.getInstance().pop();
            handler.hasList = false;
            this.totalItems = handler.value;
            // The anchor moves only when a page arrives, so an unanswered request leaves paging at
            // the page still on screen.
            this.anchor = this.offset;
            this.itemCount = handler.listLength;
            this.items = new MarkupText[this.itemCount];
            this.itemWidths = new int[this.itemCount];

            for (int index = 0; index < this.itemCount; ++index) {
               String name = handler.labels[index];
               // Wraps to the list width minus three character widths, the width of the "..." that
               // paintItem appends.
               this.items[index] = MarkupText.create(name, FontMetrics.font, this.listView.getInnerWidth() - 3 * FontMetrics.charWidth);
               this.itemWidths[index] = this.items[index].getLineWidth(0);
            }

            this.listView.setup(this.itemCount, false);
            this.listView.setFrameDefault(new SpriteFrame(UiAssets.getCaption(), 7));
            this.listView.setVisible(true);
            this.state = 101;
         }

         // Checked separately from hasList, so one update can handle both flags. Any valueKind
         // other than 0 or 1 only clears the flag and leaves the screen waiting in state 100.
         if (handler.hasValue) {
            handler.hasValue = false;
            if (handler.valueKind == 0) {
               ScreenManager.getInstance().pop();
               // Kind 0 means the clear succeeded, so the list is rebuilt with no items.
               this.listView.setup((short)0, false);
               this.listView.setFrameDefault(new SpriteFrame(UiAssets.getCaption(), 7));
               this.listView.setVisible(true);
               this.state = 101;
            } else if (handler.valueKind == 1) {
               ScreenManager.getInstance().pop();
               MessageBox.getInstance().setOkMessage("清除失败");
               ScreenManager.getInstance().push(MessageBox.getInstance());
               // State 103 waits for the message box to be dismissed before browsing resumes.
               this.state = 103;
            }
         }
      } else if (this.state == 111) {
         // A sub-panel opened from the action menu gets the per-frame update.
         this.panel.update();
      }

   }

   public final void onEnter() {
      ScreenManager.getInstance().clear();
      this.listView = new HistoryListModel(this);
      // One placeholder row, kept hidden until the first page arrives and update rebuilds the
      // list.
      this.listView.setup((short)1, false);
      this.listView.setItemRenderer(this);
      this.listView.setFrameDefault(new SpriteFrame(UiAssets.getCaption(), 7));
      this.listView.setVisible(false);
      ScreenManager.getInstance().push(this.listView);
      StringBuffer hint = new StringBuffer();
      hint.append("按").append(GameConfig.leftSoftKeyLabel).append("操作,");
      hint.append("按").append(GameConfig.centerKeyLabel).append("清除历史记录,");
      hint.append("按").append(GameConfig.rightSoftKeyLabel).append("退出历史记录.");
      ScreenPainter.showMessage(hint.toString());
      this.anchor = 0;
      this.offset = 0;
      // Both positions start at 0, so the first request fetches the first page.
      this.requestHistory();
   }

   // Sends a request for one page of history starting at the current offset
   private void requestHistory() {
      BasePacket handler = MessageRouter.getGuildHandler();
      int startOffset = this.offset;
      byte pageSize = this.listView.getPageSize();
      int requestOffset = startOffset;
      BasePacket target = handler;
      NetMessage message;
      (message = new NetMessage()).setId(6);
      // Five bytes hold the int offset and the byte page size written next.
      message.setPayload(new byte[5]);
      message.writeInt(requestOffset);
      message.writeByte(pageSize);
      target.writeTo(message);
      ScreenManager.getInstance().push(new HelpItem());
      this.state = 100;
   }

   public final void onKey(int key) {
      if (this.state == 101) {
         KeyResult result;
         // A type-1 top entry is the confirmation box pushed by key 5: key 21 sends message 50 and
         // waits in state 100 for the clear result, key 22 closes the box, and other keys fall
         // through to the list handling below.
         if (ScreenManager.getInstance().getTopType() == 1) {
            if (key == 21) {
               ScreenManager.getInstance().pop();
               ScreenManager.getInstance().push(new HelpItem());
               BasePacket handler = MessageRouter.getGuildHandler();
               NetMessage message;
               (message = new NetMessage()).setId(50);
               handler.writeTo(message);
               this.state = 100;
               return;
            }

            if (key == 22) {
               ScreenManager.getInstance().pop();
               return;
            }
         }

         // Only a non-empty list offers the clear confirmation.
         if (key == 5 && this.listView.getItemCount() > 0) {
            MessageBox.getAltInstance().setArrowMessage("清除历史记录后不可恢复,是否清除所有记录?");
            ScreenManager.getInstance().push(MessageBox.getAltInstance());
         } else if ((result = ScreenManager.getInstance().dispatchKey(key)).code == 0) {
            StringBuffer text;
            (text = new StringBuffer()).append(MessageRouter.getGuildHandler().labels[this.listView.getCursor()]);
            MessageBox.getInstance().setOkMessage(text.toString());
            ScreenManager.getInstance().push(MessageBox.getInstance());
            this.state = 110;
         } else if (result.code == 1) {
            HistoryScreen screen = this;
            UpdatePacket updateHandler;
            (updateHandler = MessageRouter.getGuildHandler()).labels = null;
            BasePacket handler = MessageRouter.getGuildHandler();
            NetMessage message;
            (message = new NetMessage()).setId(9);
            handler.writeTo(message);
            ScreenManager.getInstance().clear();
            screen.listView = null;
            screen.items = null;
            screen.dialog = null;
            this.pop();
         } else if (key == 0) {
            if (this.anchor > 0) {
               // With anchor 10 and page size 5, the previous page is requested at offset 5.
               this.offset = this.anchor - this.listView.getPageSize();
               this.requestHistory();
            }
         } else if (key == 2 && this.anchor + this.listView.getPageSize() < this.totalItems) {
            this.offset = this.anchor + this.listView.getPageSize();
            this.requestHistory();
         }
      } else if (this.state == 110) {
         // The key always goes to the open message box first, even when it opens the action menu
         // below.
         KeyResult result = ScreenManager.getInstance().dispatchKey(key);
         if (key != 21 && key != 5) {
            if (result.code == 1) {
               ScreenManager.getInstance().pop();
               this.state = 101;
            }
         } else {
            int playerId;
            // The menu opens only for another player with a non-negative id; otherwise the key
            // does nothing here.
            if ((playerId = MessageRouter.getGuildHandler().ids[this.listView.getCursor()]) != GameWorld.getInstance().getPlayer().getId() && playerId >= 0) {
               this.dialog = OptionMenu.getList();
               this.dialog.setItems(this.actionLabels, 0, GameConfig.screenHeight);
               this.state = 105;
            }
         }
      } else if (this.state == 103) {
         KeyResult result;
         if ((result = ScreenManager.getInstance().dispatchKey(key)).code == 1) {
            ScreenManager.getInstance().pop();
            this.state = 101;
         }
      } else if (this.state == 105) {
         KeyResult result;
         // Code 0 is a choice; code 1 returns to state 110 with the message box still on the
         // stack.
         if ((result = this.dialog.handleKey2(key)).code == 0) {
            int playerId = MessageRouter.getGuildHandler().ids[this.listView.getCursor()];
            String playerName = MessageRouter.getGuildHandler().names[this.listView.getCursor()];
            // Closes the entry message box before the chosen action runs.
            ScreenManager.getInstance().pop();
            int action;
            // KeyResult index follows actionLabels order: reply, action, view, team, friend,
            // blacklist.
            if ((action = result.param) == 0) {
               MessageForm.setTarget(playerId, playerName);
               MessageForm.setMode(3);
               MessageForm.setType((byte)1);
               MessageForm.getInstance().showForm();
               this.panel = MessageForm.getInstance();
               this.state = 111;
            } else if (action == 1) {
               this.panel = new ActionListPanel(playerId, (byte)3);
               this.state = 111;
            } else if (action == 2) {
               this.state = 101;
               // Viewing pushes a separate screen, so this screen goes straight back to browsing.
               this.push(new BattleFlowScreen(playerId, (byte)1, 0, GameConfig.screenHeight));
            } else if (action == 3) {
               this.panel = new ActionRequestScreen((byte)2, playerId, playerName);
               this.state = 111;
            } else if (action == 4) {
               this.panel = new FriendActionPanel((byte)0, playerId, playerName);
               this.state = 111;
            } else if (action == 5) {
               this.panel = new FriendActionPanel((byte)1, playerId, playerName);
               this.state = 111;
            }
         } else if (result.code == 1) {
            this.state = 110;
         }
      } else if (this.state == 111) {
         KeyResult result;
         if ((result = this.panel.handleInput(key)).code == 1) {
            // When the sub-panel reports code 1, the stacked views are shown again and browsing
            // resumes.
            ScreenManager.getInstance().showAll(true);
            this.state = 101;
         }
      }

   }

   public final void render(Graphics graphics) {
      ScreenManager.getInstance().drawAll(graphics);
      // The key hint is hidden only while a request is pending.
      if (this.state != 100) {
         ScreenPainter.drawMessage(graphics);
      }

      if (this.state == 105 && this.dialog != null) {
         this.dialog.draw(graphics);
      }

      if (this.state == 111) {
         this.panel.paint(graphics);
      }

   }

   public final void paintItem(Graphics graphics, int index, int x, int y) {
      // Draws only the first wrapped line; text that wraps further gets "..." after it, anchored
      // top-left (Graphics.TOP | Graphics.LEFT = 20).
      this.items[index].drawLine(graphics, 0, x, y, 16777215);
      if (this.items[index].getLineCount() > 1) {
         graphics.drawString("...", x + this.itemWidths[index], y, 20);
      }

   }

   /**
    * Static accessors let HistoryListModel read the paging state without the fields being widened.
    */
   static int getAnchor(HistoryScreen screen) {
      return screen.anchor;
   }

   static int getTotalItems(HistoryScreen screen) {
      return screen.totalItems;
   }
}
