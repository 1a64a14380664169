/*
 * Runs a guild screen with six list views chosen by `type`, all filled from the shared handler
 * returned by `MessageRouter.getMountHandler()`. `reloadMenu` clears a reply flag, sends the
 * view's request, pushes a `HelpItem` and sets state 100. Each `update` call checks that flag;
 * when the reply has landed it clears it, builds a `PagedListModel2` whose rows, decor and footer
 * this object paints, and pushes it on the `ScreenManager`. `onKey` sends keys to the tab bar
 * while `needsRefresh` is true, and otherwise through a state machine: 101 browses the list, 105
 * shows the option menu, 0 a sub-list, 104 a confirm box, 103 and 110 a result box, 106, 9 and 10
 * wait for a reply, and 111 hands everything to a child panel. `handleAction` turns menu choices
 * into network messages or child panels, and `render` draws what the current state needs on top of
 * the manager's stack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 公会界面，按 type 切换六种列表视图，并处理列表项的操作菜单。
 */
public final class GuildScreen2 extends Screen implements MenuActionListener, SelectListener, ActionListener {
   /**
    * Option menu for member rows in types 0 and 1. `handleAction` runs an action by its index in
    * this array, so inserting or reordering entries changes which action each index triggers;
    * `reloadMenu` replaces the array per type.
    */
   private String[] menuItems = new String[]{"聊天", "查看", "组队", "好友", "社交", "任免", "踢出"};
   /**
    * Sub-list opened by menu choice 4; with `subMode` 5, its index 0 opens an
    * `ActionRequestScreen` and index 1 a `FriendActionPanel`.
    */
   private String[] tradeMenuItems = new String[]{"交易", "黑名"};
   /**
    * Sub-list opened by menu choice 0; with `subMode` 0, its index 0 opens the `MessageForm` and
    * index 1 an `ActionListPanel`.
    */
   private String[] chatMenuItems = new String[]{"私聊", "动作"};
   private byte initialState = 0;
   /**
    * State value held while a kick request waits for the handler's `hasRights` reply; `update`
    * checks it for types 0 and 1.
    */
   private byte confirmState = 9;
   /**
    * Which sub-list is open, 0 for `chatMenuItems` and 5 for `tradeMenuItems`; read when a choice
    * arrives in state 0.
    */
   private int subMode;
   /**
    * List model of the current view; most types build a new one when their reply lands, while type
    * 4 reconfigures the instance already held.
    */
   private PagedListModel2 menuList;
   /**
    * Assigned from `MessageRouter.getMountHandler()` in every branch of `reloadMenu`; holds the
    * reply flags and arrays that all views read.
    */
   private GuildState guildState;
   /**
    * Child panel that receives `update`, input and `paint` while state is 111.
    */
   private BasePanel2 activePanel;
   /**
    * Scratch reference to one row entry; `paintItem` overwrites it for each row drawn, so action
    * code reassigns it from the cursor just before using it.
    */
   private SkillInfo selectedMember;
   /**
    * Row array indexed by the list cursor for types 0, 1 and 5, taken from `skillEntries` or
    * `territoryEntries`.
    */
   private SkillInfo[] members;
   /**
    * Row total used for paging, lowered by one after each kick; for types 2 and 3 it is the local
    * row count.
    */
   private short memberCount;
   /**
    * Offset of the page now shown, copied from `cursorIndex` when a reply lands.
    */
   private short topIndex;
   /**
    * Offset the next `reloadMenu` requests; `handleNavigation` moves it by one page before
    * reloading.
    */
   private short cursorIndex;
   /**
    * Text drawn under the type 0 list; it holds a copy of `skillLimit` and is rebuilt whenever
    * that count changes.
    */
   private StringBuffer infoText = new StringBuffer();
   /**
    * State value held while a leadership transfer waits for `hasDonation`.
    */
   private byte waitState = 10;
   /**
    * Option menu for type 4 rows: index 0 shows details, 1 sends message 118 and 2 sends message
    * 116.
    */
   private String[] memberActionItems = new String[]{"查看", "同意", "删除"};
   /**
    * Page set loaded for types 0 to 4, where the page index equals the type.
    */
   public final byte[] iconCodesA = new byte[]{53, 29, -12, -18, -35};
   /**
    * One-entry page set used by type 5 at page index 0.
    */
   public final byte[] iconCodesB = new byte[]{105};
   /**
    * Per-applicant option index built by `buildLevelIndex` and read by `paintItem` for type 3.
    */
   private byte[] levelIndex;
   /**
    * True while keys go to the tab bar instead of the list; also passed to `drawTabBar`. Cleared
    * when focus enters a non-empty list, set again by `clearSelection` or by moving up from row 0.
    */
   private boolean needsRefresh;
   /**
    * Set when a `BattleFlowScreen` is pushed from the menu; while true, `render` skips the option
    * menu for types 0 and 1. `onExit` clears it.
    */
   private boolean pendingTrade = false;

   /**
    * Starts with tab-bar focus; no data is requested until `onEnter` runs `reloadMenu`.
    */
   public GuildScreen2(byte type) {
      this.type = type;
      this.needsRefresh = true;
   }

   /**
    * Consumes replies to requests made by `reloadMenu` or by actions. For the current type and
    * state it checks a handler flag and clears it, so each reply is handled once.
    */
   public final void update() {
      switch(this.type) {
      case 0:
         if (this.state == 100) {
            // Clearing the flag first keeps the list from being rebuilt on every later `update`.
            if (this.guildState.hasSkills) {
               this.guildState.hasSkills = false;
               ScreenManager.getInstance().clear();
               this.menuList = new PagedListModel2(this);
               // `memberCount` takes the handler's total for paging, while `skillEntryCount` sizes
               // the page actually received.
               this.memberCount = this.guildState.skillCount;
               this.members = this.guildState.skillEntries;
               // Records the offset just requested as the shown page, which `handleNavigation`
               // pages from.
               this.topIndex = this.cursorIndex;
               this.menuList.setup(this.guildState.skillEntryCount, true);
               this.menuList.setDecorPainter(this);
               this.menuList.setItemRenderer(this);
               // A cursor of -1 leaves no row selected while focus stays on the tab bar.
               this.menuList.setCursor((short)-1);
               ScreenManager.getInstance().push(this.menuList);
               this.infoText.delete(0, this.infoText.length());
               // Example: `skillLimit` 12 puts 12 inside the parenthesised text.
               this.infoText.append(new StringBuffer("(当前").append(this.guildState.skillLimit).append("人在线)").toString());
               this.state = 101;
               return;
            }
         } else if (this.state == 111) {
            this.activePanel.update();
            return;
         }

         // Kick reply: `rightsType` 0 removes the row locally and 1 shows the handler's
         // `rightsText` instead. Both move to state 103, which waits for the box to close.
         if (this.state == this.confirmState) {
            if (this.guildState.hasRights) {
               this.guildState.hasRights = false;
               if (MessageRouter.getMountHandler().rightsType == 0) {
                  this.selectedMember = this.members[this.menuList.getCursor()];
                  MessageBox.getInstance().setOkMessage(new StringBuffer("已将").append(this.selectedMember.text).append("踢出公会").toString());
                  // Removes the row from the handler's arrays and from the list model at the same
                  // cursor, keeping the two aligned for the rows after it.
                  this.guildState.removeSkill(this.menuList.getCursor());
                  this.menuList.removeItem();
                  ScreenManager.getInstance().push(MessageBox.getInstance());
                  // Only a removed row with `flag` 1 lowers `skillLimit`; `infoText` must then be
                  // rebuilt because it holds the old number.
                  if (this.selectedMember.flag == 1) {
                     --this.guildState.skillLimit;
                     this.infoText.delete(0, this.infoText.length());
                     this.infoText.append(new StringBuffer("(当前").append(this.guildState.skillLimit).append("人在线)").toString());
                  }

                  --this.memberCount;
                  this.state = 103;
               } else if (MessageRouter.getMountHandler().rightsType == 1) {
                  MessageBox.getInstance().setOkMessage(this.guildState.rightsText);
                  ScreenManager.getInstance().push(MessageBox.getInstance());
                  this.state = 103;
               }
            }

            return;
         }
         return;
      case 1:
         if (this.state == 100) {
            if (this.guildState.hasTerritory) {
               this.guildState.hasTerritory = false;
               ScreenManager.getInstance().clear();
               this.memberCount = this.guildState.territoryCount;
               this.members = this.guildState.territoryEntries;
               this.menuList = new PagedListModel2(this);
               this.topIndex = this.cursorIndex;
               // The last two arguments follow whether any entries arrived: 1 and true for a
               // non-empty list, 0 and false for an empty one.
               this.menuList.setupFull(this.guildState.territoryEntryCount, true, true, this.guildState.territoryEntryCount > 0 ? 1 : 0, this.guildState.territoryEntryCount > 0);
               this.menuList.setDecorPainter(this);
               this.menuList.setItemRenderer(this);
               this.menuList.setCursor((short)-1);
               // Type 1 is the only view that registers a footer painter, so `paintFooter` draws
               // the overlay line set just below.
               this.menuList.setFooterPainter(this);
               ScreenManager.getInstance().push(this.menuList);
               StringBuffer buffer = new StringBuffer();
               // A `territoryId` of 0 is shown as an unknown rank; any other value is printed as
               // the rank.
               if (this.guildState.territoryId == 0) {
                  buffer.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name).append("      贡献:").append(this.guildState.territoryValue).append("     名次:未知").toString());
               } else {
                  buffer.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name).append("      贡献:").append(this.guildState.territoryValue).append("     名次:").append(this.guildState.territoryId).toString());
               }

               // Puts the line one row below the page. With `lineHeight` 12 and page size 8, y is
               // 70 + 20 × 9 = 250.
               HintOverlay.getInstance().showSingle(buffer.toString(), 20, 70 + (FontMetrics.lineHeight + 8) * (this.menuList.getPageSize() + 1), 200, FontMetrics.lineHeight);
               this.state = 101;
            }

            return;
         }

         if (this.state == this.confirmState) {
            if (this.guildState.hasRights) {
               this.guildState.hasRights = false;
               if (MessageRouter.getMountHandler().rightsType == 0) {
                  this.selectedMember = this.members[this.menuList.getCursor()];
                  MessageBox.getInstance().setOkMessage(new StringBuffer("已将").append(this.selectedMember.text).append("踢出公会").toString());
                  this.guildState.removeTerritory(this.menuList.getCursor());
                  this.menuList.removeItem();
                  ScreenManager.getInstance().push(MessageBox.getInstance());
                  // Unlike type 0, this path leaves `skillLimit` and `infoText` untouched.
                  --this.memberCount;
                  this.state = 103;
               } else if (MessageRouter.getMountHandler().rightsType == 1) {
                  MessageBox.getInstance().setOkMessage(this.guildState.rightsText);
                  ScreenManager.getInstance().push(MessageBox.getInstance());
                  this.state = 103;
               }
            }

            return;
         }

         if (this.state == 111) {
            this.activePanel.update();
            return;
         }
         return;
      case 2:
         if (this.state == 100) {
            if (this.guildState.hasMail) {
               this.guildState.hasMail = false;
               ScreenManager.getInstance().clear();
               this.menuList = new PagedListModel2(this);
               // Mail rows arrive as one array, so the list holds every row and `memberCount` is
               // its length; this type has no paging.
               this.memberCount = (short)this.guildState.mailRows.length;
               this.menuList.setup((short)this.guildState.mailRows.length, true);
               this.menuList.setDecorPainter(this);
               this.menuList.setItemRenderer(this);
               this.menuList.setCursor((short)-1);
               ScreenManager.getInstance().push(this.menuList);
               this.infoText.delete(0, this.infoText.length());
               this.infoText.append(new StringBuffer("(当前").append(this.guildState.skillLimit).append("人在线)").toString());
               this.state = 101;
            }

            return;
         }

         if (this.state == 111) {
            return;
         }
         return;
      case 3:
         if (this.state == 100) {
            if (this.guildState.hasRoster) {
               this.guildState.hasRoster = false;

               // Picks the roster name whose type equals the player's rank, for the position
               // caption in `paintDecor`; if several match, the last one wins.
               for(int i = 0; i < this.guildState.rosterCount; ++i) {
                  if (this.guildState.rank == this.guildState.rosterTypes[i]) {
                     this.guildState.description = this.guildState.rosterNames[i];
                  }
               }
            }

            // The applicant list is built only once `loaded` is also true; until then
            // `hasApplicants` stays set and is checked again on later calls.
            if (this.guildState.hasApplicants && this.guildState.loaded) {
               this.guildState.hasApplicants = false;
               this.buildLevelIndex();
               ScreenManager.getInstance().clear();
               this.menuList = new PagedListModel2(this);
               this.memberCount = (short)this.levelIndex.length;
               this.menuList.setup((short)this.levelIndex.length, true);
               this.menuList.setDecorPainter(this);
               this.menuList.setItemRenderer(this);
               this.menuList.setCursor((short)-1);
               ScreenManager.getInstance().push(this.menuList);
               this.state = 101;
            }
         }
         // Type 3 continues into the shared block below, the same one type 5 runs.
         break;
      case 4:
         if (this.state == 100) {
            if (this.guildState.hasQuestList) {
               this.guildState.hasQuestList = false;
               // Type 4 reconfigures the current `menuList` instead of building a new one.
               this.menuList.setup(this.guildState.questEntryCount, true);
               this.menuList.setDecorPainter(this);
               this.menuList.setItemRenderer(this);
               this.menuList.setCursor((short)-1);
               // Pops the `HelpItem` that `reloadMenu` pushed, then shows the list in its place.
               ScreenManager.getInstance().pop();
               ScreenManager.getInstance().push(this.menuList);
               this.state = 101;
            }

            return;
         }

         // State 106 waits for the accept reply (`hasQuests`) or the delete reply (`hasFriends`).
         // Either one removes the cursor row and moves to state 110 to show the reply text.
         if (this.state == 106) {
            if (this.guildState.hasQuests) {
               this.guildState.hasQuests = false;
               this.guildState.removeEntry(this.menuList.getCursor());
               this.menuList.removeItem();
               MessageBox.getInstance().setOkMessage(this.guildState.questText);
               this.state = 110;
            }

            if (this.guildState.hasFriends) {
               this.guildState.hasFriends = false;
               this.guildState.removeEntry(this.menuList.getCursor());
               this.menuList.removeItem();
               MessageBox.getInstance().setOkMessage(this.guildState.friendText);
               this.state = 110;
            }

            return;
         }
         return;
      case 5:
         break;
      default:
         return;
      }

      // Shared by types 3 and 5: state 100 builds the member list from `skillEntries`, 111
      // forwards to the panel, and `waitState` handles the transfer reply.
      if (this.state == 100) {
         if (this.guildState.hasSkills) {
            this.guildState.hasSkills = false;
            ScreenManager.getInstance().clear();
            this.menuList = new PagedListModel2(this);
            this.members = this.guildState.skillEntries;
            this.memberCount = this.guildState.skillCount;
            this.topIndex = this.cursorIndex;
            this.menuList.setup(this.guildState.skillEntryCount, true);
            this.menuList.setDecorPainter(this);
            this.menuList.setItemRenderer(this);
            this.menuList.setCursor((short)-1);
            ScreenManager.getInstance().push(this.menuList);
            this.state = 101;
         }
      } else if (this.state == 111) {
         this.activePanel.update();
      } else if (this.state == this.waitState) {
         if (this.guildState.hasDonation) {
            this.guildState.hasDonation = false;
            // Pops the `HelpItem` pushed when the transfer was sent, then shows `donationText`.
            ScreenManager.getInstance().pop();
            this.push(new MessageScreen(this.guildState.donationText, '\0'));
            this.state = 105;
         }
      }

   }

   /**
    * Resets paging to the first page, requests data and loads the tab pages; type 5 uses its own
    * one-page set.
    */
   public final void onEnter() {
      this.topIndex = 0;
      this.cursorIndex = 0;
      this.reloadMenu();
      if (this.type == 5) {
         ScreenPainter.loadPages(this.iconCodesB);
         ScreenPainter.setPageIndex(0);
      } else {
         ScreenPainter.loadPages(this.iconCodesA);
         ScreenPainter.setPageIndex(this.type);
      }

   }

   /**
    * Sends the request for the current type, pushes a `HelpItem` while waiting and sets state 100
    * for `update`. Each branch clears its reply flag before sending, so an earlier reply is not
    * taken as the answer.
    */
   private void reloadMenu() {
      // A rank of -1 clears the manager and pops this screen; the switch below still runs.
      if (MessageRouter.getMountHandler().rank == -1) {
         ScreenManager.getInstance().clear();
         this.pop();
      }

      switch(this.type) {
      case 0:
         this.guildState = MessageRouter.getMountHandler();
         this.guildState.hasSkills = false;
         // An empty model is built only to read the page size, and the request asks for one row
         // fewer: a page of 8 asks for 7 rows from `cursorIndex`.
         this.menuList = new PagedListModel2(this);
         this.menuList.setup((short)0, true);
         this.guildState.sendAction(this.cursorIndex, (byte)(this.menuList.getPageSize() - 1));
         ScreenManager.getInstance().push(new HelpItem());
         this.state = 100;
         break;
      case 1:
         this.guildState = MessageRouter.getMountHandler();
         this.guildState.hasTerritory = false;
         NetMessage listRequest;
         (listRequest = new NetMessage()).setId(4952);
         listRequest.writeShort(this.cursorIndex);
         listRequest.setKind((byte)7);
         this.guildState.writeTo(listRequest);
         ScreenManager.getInstance().push(new HelpItem());
         this.state = 100;
         break;
      case 2:
         this.guildState = MessageRouter.getMountHandler();
         this.guildState.hasMail = false;
         NetMessage mailRequest;
         (mailRequest = new NetMessage()).setId(4964);
         this.guildState.writeTo(mailRequest);
         ScreenManager.getInstance().push(new HelpItem());
         this.state = 100;
         break;
      case 3:
         this.guildState = MessageRouter.getMountHandler();
         // Type 3 waits for both roster and applicant replies; `update` needs `hasApplicants`
         // together with `loaded`.
         this.guildState.requestData();
         this.guildState.hasRoster = false;
         this.guildState.hasApplicants = false;
         this.guildState.sendRefresh();
         this.guildState.sendMode(this.guildState.rank);
         ScreenManager.getInstance().push(new HelpItem());
         this.state = 100;
         break;
      case 4:
         this.guildState = MessageRouter.getMountHandler();
         this.guildState.hasQuestList = false;
         NetMessage questRequest;
         (questRequest = new NetMessage()).setId(114);
         this.guildState.writeTo(questRequest);
         ScreenManager.getInstance().clear();
         ScreenManager.getInstance().push(new HelpItem());
         this.state = 100;
         break;
      case 5:
         this.guildState = MessageRouter.getMountHandler();
         this.guildState.hasSkills = false;
         // Type 5 always asks for 7 rows starting at `cursorIndex`.
         this.guildState.sendAction(this.cursorIndex, (byte)7);
         ScreenManager.getInstance().push(new HelpItem());
         this.state = 100;
      }

      // Empties the current model so the previous view's rows are not shown while waiting; type 0
      // already holds a fresh empty one.
      if (this.type != 0 && this.menuList != null) {
         this.menuList.setup((short)0, true);
      }

      // Type 5 gets a two-item menu; every other type gets the full member menu back, so leaving
      // type 5 restores it.
      switch(this.type) {
      case 5:
         this.menuItems = new String[]{"传位", "查看"};
         break;
      default:
         this.menuItems = new String[]{"聊天", "查看", "组队", "好友", "社交", "任免", "踢出"};
      }
   }

   /**
    * Routes a key by focus and state. With tab focus, keys go to `ScreenPainter`; otherwise state
    * and type choose between the child panel, the message boxes, the option menus and the list.
    */
   public final void onKey(int keyCode) {
      if (this.needsRefresh) {
         switch(keyCode) {
         // Key code 22 with tab focus leaves the screen.
         case 22:
            ScreenManager.getInstance().clear();
            this.pop();
            return;
         default:
            KeyResult pageResult;
            switch((pageResult = ScreenPainter.handlePageCommand(keyCode)).code) {
            case 0:
               // Params 101 and 97 move focus to the list's first visible row, but only if the
               // list has rows. Any other param switches the view when the selected page differs
               // from `type`.
               if (pageResult.param == 101 || pageResult.param == 97) {
                  if (this.menuList != null && this.menuList.getItemCount() > 0) {
                     this.menuList.setCursor(this.menuList.getFirstVisible());
                     this.needsRefresh = false;
                     return;
                  }
               } else if (this.type != ScreenPainter.getPageIndex()) {
                  this.type = ScreenPainter.getPageIndex();
                  // A newly selected view starts from offset 0.
                  this.cursorIndex = 0;
                  this.reloadMenu();
               }
            default:
               return;
            }
         }
      } else {
         if (this.state == 110) {
            KeyResult boxResult;
            // Only type 4 uses state 110; code 1 from the box closes it.
            if (this.type != 4 || (boxResult = MessageBox.getInstance().handleKey2(keyCode)).code != 1) {
               return;
            }

            // Returns to the option menu if rows remain; otherwise returns to the list with tab
            // focus, since nothing is left to select.
            if (this.menuList.getItemCount() > 0) {
               this.state = 105;
               return;
            }

            this.state = 101;
            this.needsRefresh = true;
            return;
         }

         if (this.state == 111) {
            KeyResult panelResult;
            // Code 1 means the panel has finished. Types 0 and 1 go back to the state saved in
            // `phase` (105 or 0); type 5 restores the manager's items and returns to the menu.
            if ((panelResult = this.activePanel.handleInput(keyCode)).code != 1) {
               return;
            }

            if (this.type != 0 && this.type != 1) {
               if (this.type == 5) {
                  ScreenManager.getInstance().showAll(true);
                  this.state = 105;
               }

               return;
            }

            if (this.phase == 105) {
               this.state = 105;
               return;
            }

            if (this.phase == 0) {
               this.state = 0;
               return;
            }

            return;
         }

         KeyResult result;
         switch(this.type) {
         case 0:
         case 1:
         case 4:
            // Kick confirm box: code 0 sends message 4896 with the member index and waits in
            // `confirmState`, code 1 cancels to the menu. These checks are not chained to the ones
            // below, so the same key is then handled by the state the box left.
            if (this.state == 104) {
               if ((result = MessageBox.getAltInstance().handleKey2(keyCode)).code == 0) {
                  this.selectedMember = this.members[this.menuList.getCursor()];
                  // Clears the flag before sending, so `update` in `confirmState` reacts only to
                  // this request's reply.
                  this.guildState.hasRights = false;
                  NetMessage kickRequest;
                  (kickRequest = new NetMessage()).setId(4896);
                  kickRequest.writeInt(this.selectedMember.index);
                  MessageRouter.getMountHandler().writeTo(kickRequest);
                  this.state = this.confirmState;
               } else if (result.code == 1) {
                  this.state = 105;
               }
            }

            if (this.state == 101) {
               // Key code 3 on row 0 moves focus up to the tab bar. Other keys go to the list
               // first, then to paging and menu handling.
               if (3 == keyCode && this.menuList.getCursor() == 0) {
                  this.menuList.setCursor((short)-1);
                  this.needsRefresh = true;
               } else {
                  ScreenManager.getInstance().dispatchKey(keyCode);
                  this.handleNavigation(keyCode);
               }
            } else if (this.state == 105) {
               this.handleAction(OptionMenu.getMenu().handleKey2(keyCode));
            } else if (this.state == 0) {
               // Sub-list result: code 1 returns to the main menu; code 0 runs the choice from the
               // sub-list named by `subMode`.
               if ((result = OptionMenu.getList().handleKey2(keyCode)).code == 1) {
                  this.state = 105;
               } else if (result.code == 0) {
                  int choice;
                  if ((choice = result.param) >= 0) {
                     if (this.subMode == 0) {
                        if (choice == 0) {
                           this.selectedMember = this.members[this.menuList.getCursor()];
                           // Points the `MessageForm` at the member's index and name before
                           // showing it, then makes it the active panel.
                           MessageForm.setTarget(this.selectedMember.index, this.selectedMember.text);
                           MessageForm.setMode(3);
                           MessageForm.setType((byte)1);
                           MessageForm.getInstance().showForm();
                           this.activePanel = MessageForm.getInstance();
                           this.state = 111;
                        } else if (choice == 1) {
                           SkillInfo member = this.members[this.menuList.getCursor()];
                           this.activePanel = new ActionListPanel(member.index, (byte)3);
                           // Saving the current state in `phase` lets the panel-closed path come
                           // back here.
                           this.phase = this.state;
                           this.state = 111;
                        }
                     } else if (this.subMode == 5) {
                        if (choice == 0) {
                           this.selectedMember = this.members[this.menuList.getCursor()];
                           this.activePanel = new ActionRequestScreen((byte)3, this.selectedMember.index, this.selectedMember.text);
                           this.phase = this.state;
                           this.state = 111;
                        } else if (choice == 1) {
                           this.selectedMember = this.members[this.menuList.getCursor()];
                           this.activePanel = new FriendActionPanel((byte)1, this.selectedMember.index, this.selectedMember.text);
                           this.phase = this.state;
                           this.state = 111;
                        }
                     }
                  }
               }
            } else if (this.state == 103 && MessageBox.getInstance().handleKey2(keyCode).code == 1) {
               ScreenManager.getInstance().pop();
               if (this.menuList.getItemCount() > 0) {
                  this.state = 105;
               } else {
                  this.state = 101;
               }
            }

            return;
         case 2:
            if (this.state == 101) {
               if (3 == keyCode && this.menuList.getCursor() == 0) {
                  this.menuList.setCursor((short)-1);
                  this.needsRefresh = true;
               } else {
                  ScreenManager.getInstance().dispatchKey(keyCode);
                  this.handleNavigation(keyCode);
               }
            } else if (this.state == 105) {
               this.handleAction(OptionMenu.getMenu().handleKey2(keyCode));
            }

            return;
         case 3:
            // Type 3 has no option menu: key code 3 on row 0, or key code 22, hands focus back to
            // the tab bar, and every other key goes to the manager.
            if (3 == keyCode) {
               if (this.menuList.getCursor() == 0) {
                  this.menuList.setCursor((short)-1);
                  this.needsRefresh = true;
                  return;
               }
            } else if (22 == keyCode) {
               this.clearSelection();
               return;
            }

            ScreenManager.getInstance().dispatchKey(keyCode);
            break;
         case 5:
            // The transfer confirm box is on the manager's stack, so keys go through
            // `dispatchKey`. Key code 21 sends message 4920 with the member index and waits in
            // `waitState`; code 1 cancels.
            if (this.state == 104) {
               result = ScreenManager.getInstance().dispatchKey(keyCode);
               if (keyCode == 21) {
                  ScreenManager.getInstance().pop();
                  // Reads `skillEntries` directly; for type 5, `members` points at the same array.
                  this.selectedMember = this.guildState.skillEntries[this.menuList.getCursor()];
                  NetMessage transferRequest;
                  (transferRequest = new NetMessage()).setId(4920);
                  transferRequest.writeInt(this.selectedMember.index);
                  MessageRouter.getMountHandler().writeTo(transferRequest);
                  ScreenManager.getInstance().push(new HelpItem());
                  this.state = this.waitState;
               } else if (result.code == 1) {
                  ScreenManager.getInstance().pop();
                  this.state = 105;
               }
            }

            if (this.state == 101) {
               if (3 == keyCode && this.menuList.getCursor() == 0) {
                  this.menuList.setCursor((short)-1);
                  this.needsRefresh = true;
               } else {
                  ScreenManager.getInstance().dispatchKey(keyCode);
                  this.handleNavigation(keyCode);
               }
            } else if (this.state == 105) {
               // For type 5 the option menu was pushed on the manager, so its result comes from
               // `dispatchKey` rather than from `OptionMenu.getMenu()`.
               this.handleAction(ScreenManager.getInstance().dispatchKey(keyCode));
            }
         }

      }
   }

   /**
    * For types 0, 1 and 5: restores the page set and index, re-arms the option menu at the cursor
    * row and clears `pendingTrade`. Type 5 also pushes the menu, because its menu is drawn from
    * the manager's stack.
    */
   public final void onExit() {
      if (this.type == 0) {
         ScreenPainter.loadPages(this.iconCodesA);
         ScreenPainter.setPageIndex(0);
         OptionMenu.getMenu().setItems(this.menuItems, GameConfig.screenWidth >> 1, this.menuList.getCursorY());
         this.pendingTrade = false;
      } else if (this.type == 1) {
         ScreenPainter.loadPages(this.iconCodesA);
         ScreenPainter.setPageIndex(1);
         OptionMenu.getMenu().setItems(this.menuItems, GameConfig.screenWidth >> 1, this.menuList.getCursorY());
         this.pendingTrade = false;
      } else if (this.type == 5) {
         ScreenPainter.loadPages(this.iconCodesB);
         ScreenPainter.setPageIndex(0);
         OptionMenu.getMenu().setItems(this.menuItems, GameConfig.screenWidth >> 1, this.menuList.getCursorY());
         ScreenManager.getInstance().push(OptionMenu.getMenu());
         this.pendingTrade = false;
      }

   }

   /**
    * Turns an option-menu result into an action for the current type: code 1 backs out to the
    * list, code 0 runs the entry at `result.param`.
    */
   private void handleAction(KeyResult result) {
      if (this.type != 0 && this.type != 1) {
         if (this.type == 5) {
            if (result.code == 1) {
               ScreenManager.getInstance().pop();
               this.state = 101;
               return;
            }

            if (result.code == 0) {
               int choice;
               if ((choice = result.param) == 0) {
                  this.selectedMember = this.members[this.menuList.getCursor()];
                  // A row with `subKind` 0 gets a refusal message. Any other row gets the confirm
                  // box and state 104, which `onKey` handles.
                  if (this.selectedMember.subKind == 0) {
                     this.push(new MessageScreen("你已经是会长，不需要传位给自己", '\0'));
                     this.state = 105;
                  } else {
                     MessageBox.getAltInstance().setArrowMessage(new StringBuffer("确认将会长职务传给").append(this.selectedMember.text).toString());
                     ScreenManager.getInstance().push(MessageBox.getAltInstance());
                     this.state = 104;
                  }

                  return;
               }

               if (choice == 1) {
                  this.selectedMember = this.members[this.menuList.getCursor()];
                  // Pops the option menu before pushing the `BattleFlowScreen` at the cursor row;
                  // `pendingTrade` marks that this screen was opened from the menu.
                  ScreenManager.getInstance().pop();
                  this.pendingTrade = true;
                  this.push(new BattleFlowScreen(this.selectedMember.index, (byte)3, GameConfig.screenWidth >> 1, this.menuList.getCursorY()));
                  return;
               }
            }
         } else if (this.type == 4) {
            if (result.code == 1) {
               this.state = 101;
               return;
            }

            if (result.code == 0) {
               int choice;
               if ((choice = result.param) == 0) {
                  StringBuffer buffer;
                  (buffer = new StringBuffer()).append("名字:").append(this.guildState.questNames[this.menuList.getCursor()]).append("/m");
                  buffer.append("等级:").append(this.guildState.questTypes[this.menuList.getCursor()]).append("/m");
                  buffer.append("职业:").append(Unit.professionName(this.guildState.questStates[this.menuList.getCursor()])).append("/m");
                  buffer.append("性别:").append(Unit.genderName(this.guildState.questFlags[this.menuList.getCursor()])).append("/m");
                  buffer.append("装备评分:").append(this.guildState.questLevels[this.menuList.getCursor()]).append("/m");
                  // Drops the last 3 characters, so the value needs at least 3: a 16-character
                  // value shows 13.
                  buffer.append("申请时间:").append(this.guildState.questDescs[this.menuList.getCursor()].substring(0, this.guildState.questDescs[this.menuList.getCursor()].length() - 3));
                  MessageBox.getInstance().setOkMessage(buffer.toString());
                  this.state = 110;
                  return;
               }

               if (choice == 1) {
                  // Clears the reply flag before sending, so state 106 reacts only to this
                  // request's answer.
                  this.guildState.hasQuests = false;
                  NetMessage acceptRequest;
                  (acceptRequest = new NetMessage()).setId(118);
                  acceptRequest.writeInt(this.guildState.questIds[this.menuList.getCursor()]);
                  this.guildState.writeTo(acceptRequest);
                  this.state = 106;
                  return;
               }

               if (choice == 2) {
                  this.guildState.hasFriends = false;
                  NetMessage deleteRequest;
                  (deleteRequest = new NetMessage()).setId(116);
                  deleteRequest.writeInt(this.guildState.questIds[this.menuList.getCursor()]);
                  this.guildState.writeTo(deleteRequest);
                  this.state = 106;
               }
            }
         }
      } else {
         if (result.code == 1) {
            this.state = 101;
            return;
         }

         if (result.code == 0) {
            // The param follows `menuItems` order: 0 and 4 open a sub-list, 1 to 3 push a screen
            // or panel, 5 checks rank before pushing `GuildMenuState`, and 6 prepares the kick
            // confirm box.
            switch(result.param) {
            case 0:
               OptionMenu.getList().setItems(this.chatMenuItems, GameConfig.screenWidth >> 1, this.menuList.getCursorY());
               this.subMode = 0;
               this.state = 0;
               break;
            case 1:
               this.selectedMember = this.members[this.menuList.getCursor()];
               this.pendingTrade = true;
               this.push(new BattleFlowScreen(this.selectedMember.index, (byte)3, GameConfig.screenWidth >> 1, this.menuList.getCursorY()));
               break;
            case 2:
               this.selectedMember = this.members[this.menuList.getCursor()];
               this.activePanel = new ActionRequestScreen((byte)2, this.selectedMember.index, this.selectedMember.text);
               this.phase = this.state;
               this.state = 111;
               break;
            case 3:
               this.selectedMember = this.members[this.menuList.getCursor()];
               this.activePanel = new FriendActionPanel((byte)0, this.selectedMember.index, this.selectedMember.text);
               this.phase = this.state;
               this.state = 111;
               break;
            case 4:
               OptionMenu.getList().setItems(this.tradeMenuItems, GameConfig.screenWidth >> 1, this.menuList.getCursorY());
               this.subMode = 5;
               this.state = 0;
               break;
            case 5:
               this.selectedMember = this.members[this.menuList.getCursor()];
               // Only rank 0 may continue; any other rank gets a refusal box.
               if (this.guildState.rank != 0) {
                  MessageBox.getInstance().setOkMessage("你不是会长,没有权利这么做");
                  ScreenManager.getInstance().push(MessageBox.getInstance());
                  this.state = 103;
                  return;
               }

               // Refuses the row whose `subKind` is 0 and whose index is the player's own id.
               if (this.selectedMember.subKind == 0 && this.selectedMember.index == GameWorld.getInstance().getPlayer().getId()) {
                  MessageBox.getInstance().setOkMessage("你不能任免自己");
                  ScreenManager.getInstance().push(MessageBox.getInstance());
                  this.state = 103;
                  return;
               }

               if (this.guildState.rank == 0) {
                  this.push(new GuildMenuState(this.selectedMember, this.menuList.getCursor(), (byte)1));
                  this.state = 105;
               }
               break;
            case 6:
               this.selectedMember = this.members[this.menuList.getCursor()];
               // The alt box is not pushed on the manager; `render` draws it directly in state 104
               // and `onKey` feeds it keys.
               MessageBox.getAltInstance().setArrowMessage(new StringBuffer("确认将").append(this.selectedMember.text).append("踢出公会？这么做后他的公会贡献与公会荣誉也将被清除。").toString());
               this.state = 104;
            }

         }
      }
   }

   /**
    * Deselects the list and gives focus back to the tab bar.
    */
   private void clearSelection() {
      this.menuList.setCursor((short)-1);
      this.needsRefresh = true;
   }

   /**
    * Handles keys after the list has seen them: paging for the server-paged types 0, 1 and 5,
    * detail text for type 2, and opening the option menu.
    */
   private void handleNavigation(int keyCode) {
      if (this.type == 0) {
         switch(keyCode) {
         case 0:
            if (this.topIndex > 0) {
               // Type 0 pages step by `pageSize` - 1, matching the row count `reloadMenu`
               // requests; with page size 8 and `topIndex` 7, key code 0 goes back to 0.
               this.cursorIndex = (short)(this.topIndex - (this.menuList.getPageSize() - 1));
               this.reloadMenu();
            }

            return;
         case 2:
            // No next page once the current one reaches `memberCount`: with page size 8,
            // `topIndex` 14 and 20 members, 21 ≥ 20, so nothing happens.
            if (this.topIndex + this.menuList.getPageSize() - 1 >= this.memberCount) {
               return;
            }

            this.cursorIndex = (short)(this.topIndex + this.menuList.getPageSize() - 1);
            this.reloadMenu();
            break;
         case 5:
         case 21:
            if (this.menuList.getItemCount() > 0) {
               OptionMenu.getMenu().setItems(this.menuItems, GameConfig.screenWidth >> 1, this.menuList.getCursorY());
               this.state = 105;
               return;
            }

            return;
         case 22:
            this.clearSelection();
         default:
            return;
         }
      } else if (this.type != 5 && this.type != 1) {
         if (this.type == 2) {
            switch(keyCode) {
            case 5:
            case 21:
               if (this.menuList.getItemCount() > 0) {
                  StringBuffer buffer;
                  (buffer = new StringBuffer()).append(MarkupText.itemTextTag(65280, this.guildState.mailRows[this.menuList.getCursor()][1].toString()));
                  buffer.append("/m");
                  buffer.append(this.guildState.mailRows[this.menuList.getCursor()][2].toString());
                  Byte obtained;
                  // Column 3 holds a `Byte` flag. 0 adds the not-obtained tag and the required
                  // level from column 0; any other value adds the obtained tag.
                  if ((obtained = (Byte)this.guildState.mailRows[this.menuList.getCursor()][3]).byteValue() == 0) {
                     buffer.append("/m/m");
                     buffer.append(MarkupText.itemTextTag(16711680, "未获得"));
                     buffer.append(new StringBuffer("/m需要公会等级:").append(this.guildState.mailRows[this.menuList.getCursor()][0].toString()).toString());
                  } else {
                     buffer.append("/m/m");
                     buffer.append(MarkupText.itemTextTag(65280, "已获得"));
                  }

                  this.push(new MessageScreen(buffer.toString(), (byte)1));
                  return;
               }

               return;
            case 22:
               this.clearSelection();
            default:
               return;
            }
         } else {
            if (this.type == 4) {
               if (keyCode == 22) {
                  this.clearSelection();
                  return;
               }

               // The action menu opens only when `questCount` is 1.
               if ((keyCode == 21 || keyCode == 5) && this.menuList.getItemCount() > 0 && this.guildState.questCount == 1) {
                  OptionMenu.getMenu().setItems(this.memberActionItems, GameConfig.screenWidth >> 1, this.menuList.getCursorY());
                  this.state = 105;
               }
            }

         }
      } else {
         switch(keyCode) {
         case 0:
            if (this.topIndex > 0) {
               // Types 1 and 5 page by a full `pageSize`: with page size 8, `topIndex` 8 goes back
               // to 0, and 0 goes forward to 8 when `memberCount` exceeds 8.
               this.cursorIndex = (short)(this.topIndex - this.menuList.getPageSize());
               this.reloadMenu();
            }

            return;
         case 2:
            if (this.topIndex + this.menuList.getPageSize() >= this.memberCount) {
               return;
            }

            this.cursorIndex = (short)(this.topIndex + this.menuList.getPageSize());
            this.reloadMenu();
            break;
         case 5:
         case 21:
            if (this.menuList.getItemCount() > 0) {
               OptionMenu.getMenu().setItems(this.menuItems, GameConfig.screenWidth >> 1, this.menuList.getCursorY());
               this.state = 105;
            }

            // Type 5 draws its menu through the manager, so it is pushed here and the state
            // becomes 105.
            if (this.type == 5) {
               ScreenManager.getInstance().push(OptionMenu.getMenu());
               this.state = 105;
               return;
            }

            return;
         case 22:
            this.clearSelection();
         default:
            return;
         }
      }
   }

   /**
    * Draws the tab bar, then the manager's stack, or a wait bar while in state 100; overlays then
    * depend on type and state.
    */
   public final void render(Graphics graphics) {
      ScreenPainter.drawTabBar(graphics, this.needsRefresh);
      if (this.state != 100) {
         ScreenManager.getInstance().drawAll(graphics);
      } else {
         ScreenPainter.drawWaitBarLeft(graphics);
      }

      // A child panel is drawn over everything else.
      if (this.state == 111) {
         this.activePanel.paint(graphics);
      } else {
         if (this.type == 0) {
            if (this.state == 101) {
               // `infoText` sits just below the last row: origin 40, page size 8 and row height 20
               // give y = 200.
               Painter.drawText(graphics, this.infoText.toString(), GameConfig.halfWidth, this.menuList.getOriginY() + this.menuList.getPageSize() * this.menuList.getRowHeight(), 33, 16777215);
            }

            if (this.state == 105) {
               Painter.drawText(graphics, this.infoText.toString(), GameConfig.halfWidth, this.menuList.getOriginY() + this.menuList.getPageSize() * this.menuList.getRowHeight(), 33, 16777215);
               if (!this.pendingTrade) {
                  OptionMenu.getMenu().draw(graphics);
               }
            }

            if (this.state == 0) {
               Painter.drawText(graphics, this.infoText.toString(), GameConfig.halfWidth, this.menuList.getOriginY() + this.menuList.getPageSize() * this.menuList.getRowHeight(), 33, 16777215);
               OptionMenu.getList().draw(graphics);
            }

            if (this.state == 104) {
               Painter.drawText(graphics, this.infoText.toString(), GameConfig.halfWidth, this.menuList.getOriginY() + this.menuList.getPageSize() * this.menuList.getRowHeight(), 33, 16777215);
               MessageBox.getAltInstance().draw(graphics);
            }
         } else if (this.type == 1) {
            if (this.state == 105 && !this.pendingTrade) {
               OptionMenu.getMenu().draw(graphics);
            }

            if (this.state == 0) {
               OptionMenu.getList().draw(graphics);
            }

            if (this.state == 104) {
               MessageBox.getAltInstance().draw(graphics);
            }
         } else if (this.type == 4) {
            if (this.state == 105) {
               OptionMenu.getMenu().draw(graphics);
            }

            // The result box is drawn over the menu, and the menu is shown only while rows remain.
            if (this.state == 110) {
               if (this.menuList.getItemCount() > 0) {
                  OptionMenu.getMenu().draw(graphics);
               }

               MessageBox.getInstance().draw(graphics);
            }

            if (this.state == 106) {
               OptionMenu.getMenu().draw(graphics);
               ScreenPainter.drawWaitBarLeft(graphics);
            }

            if (this.state != 100) {
               ScreenPainter.drawStartHint(graphics);
            }
         }

         if (this.state != 100) {
            UiAssets.drawStatusBars(graphics);
         }

      }
   }

   /**
    * Footer painter, registered only for type 1; draws the overlay line set in `update`, except
    * while waiting.
    */
   public final void paintFooter(Graphics graphics, int x, int y) {
      if (this.state != 100) {
         HintOverlay.getInstance().paint(graphics);
      }

   }

   /**
    * Draws one row in columns at x, x + 90 and x + 120 (x + 110 for type 4), lining up with the
    * captions from `paintDecor`.
    */
   public final void paintItem(Graphics graphics, int index, int x, int y) {
      if (this.type != 0 && this.type != 5) {
         int color;
         if (this.type == 1) {
            if (this.guildState.territoryEntries == null) {
               return;
            }

            this.selectedMember = this.guildState.territoryEntries[index];
            Painter.drawText(graphics, this.selectedMember.text, x, y, Unit.tierColor(this.selectedMember.kind));
            Painter.drawText(graphics, new StringBuffer().append(this.selectedMember.param).toString(), x + 90, y, 16777215);
            // The third column is drawn in a brighter color for rows with `flag` 1.
            color = this.selectedMember.flag == 1 ? 16777215 : 10066329;
            Painter.drawText(graphics, new StringBuffer().append(this.selectedMember.subValue).toString(), x + 120, y, color);
         } else {
            if (this.type == 2) {
               if (this.guildState.mailRows == null) {
                  return;
               }

               Byte obtained;
               // Rows whose column 3 flag is 0 are drawn dimmed; column 4 holds the label.
               color = (obtained = (Byte)this.guildState.mailRows[index][3]).byteValue() == 0 ? 8421504 : 16777215;
               Painter.drawText(graphics, this.guildState.mailRows[index][4].toString(), x, y, color);
               return;
            }

            if (this.type == 3) {
               int centerX = GameConfig.screenWidth >> 1;
               graphics.drawString(this.guildState.applicants[index].label, centerX - 90, y, 20);
               // The option text sits a quarter screen right of center, less 10: a 240-pixel
               // screen puts the label at 30 and the option at 170.
               graphics.drawString(this.guildState.applicants[index].entries[this.levelIndex[index]][0].toString(), centerX - 10 + GameConfig.screenWidth / 2 / 2, y, 17);
            } else if (this.type == 4) {
               Painter.drawText(graphics, this.guildState.questNames[index], x, y, Unit.tierColor(this.guildState.questStates[index]));
               // Only the first 10 characters of the description are drawn, so each must be at
               // least 10 long.
               Painter.drawText(graphics, this.guildState.questDescs[index].substring(0, 10), x + 110, y, 16777215);
            }
         }
      } else {
         if (this.guildState.skillEntries == null) {
            return;
         }

         this.selectedMember = this.guildState.skillEntries[index];
         if (this.type == 0) {
            Painter.drawText(graphics, this.selectedMember.text, x, y, Unit.tierColor(this.selectedMember.kind));
         } else if (this.type == 5) {
            Painter.drawText(graphics, this.selectedMember.text, x, y, 16777215);
         }

         Painter.drawText(graphics, new StringBuffer().append(this.selectedMember.param).toString(), x + 90, y, 16777215);
         String positionName = null;

         // The position name comes from the roster entry whose type matches the row's `subKind`,
         // and stays null if none matches.
         for(int i = 0; i < this.guildState.rosterCount; ++i) {
            if (this.selectedMember.subKind == this.guildState.rosterTypes[i]) {
               positionName = this.guildState.rosterNames[i];
            }
         }

         Painter.drawText(graphics, positionName, x + 120, y, this.selectedMember.flag == 1 ? 16777215 : 10066329);
      }

   }

   /**
    * Draws the header above the rows: centered text for types 2 and 3, column captions for the
    * others.
    */
   public final void paintDecor(Graphics graphics, int x, int y) {
      SpriteSheet2 caption;
      if (this.type == 2) {
         graphics.setColor(16777215);
         // Centers the text by halving the screen width minus its font width: a 100-pixel caption
         // on a 240-pixel screen starts at 70.
         graphics.drawString(new StringBuffer("当前等级:").append(this.guildState.mailCount).toString(), (GameConfig.screenWidth - FontMetrics.stringWidth(new StringBuffer("当前等级:").append(this.guildState.mailCount).toString(), FontMetrics.font)) / 2, y, 20);
         ScreenPainter.drawStartHint(graphics);
      } else if (this.type == 3) {
         graphics.setColor(16777215);
         graphics.drawString(new StringBuffer("职位:").append(MessageRouter.getMountHandler().description).toString(), (GameConfig.screenWidth - FontMetrics.stringWidth(new StringBuffer("职位:").append(MessageRouter.getMountHandler().description).toString(), FontMetrics.font)) / 2, y, 20);
      } else {
         if (this.type == 4) {
            (caption = UiAssets.getLineCaption()).draw(graphics, x, y, 43);
            caption.draw(graphics, x + 110, y, 44);
         } else {
            (caption = UiAssets.getLineCaption()).draw(graphics, x, y, 0);
            caption.draw(graphics, x + 90, y, 2);
            if (this.type != 0 && this.type != 5) {
               if (this.type == 1) {
                  caption.draw(graphics, x + 120, y, 27);
               }
            } else {
               caption.draw(graphics, x + 120, y, 13);
            }

            ScreenPainter.drawStartHint(graphics);
         }
      }
   }

   /**
    * For each applicant, finds the option whose column 1 value, cut to a byte, equals `extraData`
    * at the same index. With `extraData` 3 and option values 1, 3, 5 the result is 1; with no
    * match the entry stays 0. `applicants` must have at least as many entries as `extraData`.
    */
   private void buildLevelIndex() {
      this.levelIndex = new byte[this.guildState.extraData.length];

      for(int i = 0; i < this.guildState.extraData.length; ++i) {
         for(byte option = 0; option < this.guildState.applicants[i].entries.length; ++option) {
            Integer value;
            if ((value = (Integer)this.guildState.applicants[i].entries[option][1]).byteValue() == this.guildState.extraData[i]) {
               this.levelIndex[i] = option;
               break;
            }
         }
      }

   }

   /**
    * Package-level accessors that expose `type`, `topIndex` and `memberCount` to other classes.
    */
   static byte getState(GuildScreen2 screen) {
      return screen.type;
   }

   static short getOffset(GuildScreen2 screen) {
      return screen.topIndex;
   }

   static short getCount(GuildScreen2 screen) {
      return screen.memberCount;
   }
}
