package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A shop screen whose behaviour is chosen by the inherited type field (0 to 4) and driven by the
 * inherited state field. For types 0, 2, 3 and 4, onEnter sends a request carrying the hero
 * position and sets state 100. update then polls flags on the resource handler and calls onExit
 * once the list arrives. onExit builds the list or an error box, and onKey moves through the list,
 * confirmation, request and result states. Tab commands can switch the same panel between types 0,
 * 1 and 4 by changing type and calling onEnter again.
 */
public final class ShopPanel extends Screen implements Renderable, ActionListener {
   /**
    * Page scripts passed to ScreenPainter.loadPages; each mode reloads its own set on entry and on return
    * from a dialog, so the tab bar matches the mode.
    */
   private static byte[] scriptSell = new byte[]{49};
   private static byte[] scriptQuickSell = new byte[]{50, -28};
   private static byte[] scriptNpcTalk = new byte[]{49};
   private static byte[] scriptBuyNormal = new byte[]{-28};
   private static byte[] scriptBuyOther = new byte[]{50, -28};
   /**
    * Cached at construction. The type 2, 3 and 4 paths read response fields through it, while the
    * type 0 and 1 paths call MessageRouter.getResourceHandler() again each time.
    */
   private UnitCommand handler;
   /**
    * Amount or slot byte for the next request. It is reset to 1 for items that are not protected,
    * or set from the amount dialog's param; type 0 and type 2 send it as the amount, and type 1
    * sends it as the slot byte of a single sale.
    */
   private byte pendingType;
   /**
    * A fresh box made for each result in types 0, 2, 3 and 4. render draws it only in state 103;
    * type 1 shows results in the shared MessageBox instead.
    */
   private MessageBox resultBox;
   /**
    * List over inventory used by types 0, 2, 3 and 4; its selected index picks the item for every
    * confirm and request step, so it must not move between request and response.
    */
   private Cursor sellList;
   /**
    * Placeholder list over an empty 42-slot bag, drawn only while type 0 waits in state 100.
    */
   private Cursor introList;
   /**
    * Bag currently shown: filtered local items for type 1, or the handler's sideUnit, sourceUnit
    * or tagUnit for the other types. It is nulled when the panel switches type.
    */
   private ItemBag inventory;
   private ItemBag tempInventory;
   /**
    * Type 1 multi-select list; an entry of 1 in getValues() marks the item at that index for a
    * group sale.
    */
   private SellSelector sellSelector;
   /**
    * Type ids and slot bytes of the last group sale, kept as parallel arrays until the response
    * arrives so that sold entries can be removed locally.
    */
   private short[] sellIds;
   private byte[] sellSlots;
   /**
    * Number of marked items counted on the sell key; update uses a value above 1 to pick the
    * multi-item result text.
    */
   private short sellCount;
   /**
    * Discount line built in onExit; it stays null until then, so paintInfo draws it only when
    * present.
    */
   private TitleBar priceInfo;
   /**
    * -1 when no one-key sale is pending; 7, 8 or 9 while one is pending. update then reports plain
    * success and removes whole item types rather than single slots.
    */
   private byte pendingSellKind;

   // Every item may be listed for selling.
   public final boolean accepts(Item2 item) {
      return true;
   }

   /**
    * Starts the sale of the item under the selector. A protected item with mode 0 first opens the
    * amount dialog, whose confirmation comes back through onKey with a nonzero param. Any other
    * case pushes the yes/no box and enters state 104, where onKey sends the order.
    */
   private void confirmSell(byte mode) {
      Item2 item;
      // For a protected item with a nonzero mode, pendingType has already been set by the caller,
      // so it is kept. Only unprotected items fall back to 1.
      if((item = this.inventory.get(this.sellSelector.getPosition())).isProtected()) {
         if(mode == 0) {
            AmountInput.getInstance().setRange(item.getKind(), item.getKind());
            ScreenManager.getInstance().push(AmountInput.getInstance());
            return;
         }
      } else {
         this.pendingType = 1;
      }

      MessageBox.getAltInstance().setArrowMessage("确定要卖出吗？");
      ScreenManager.getInstance().push(MessageBox.getAltInstance());
      // State 104 is where onKey reads the yes/no answer and sends the sell order.
      this.state = 104;
   }

   /**
    * pendingSellKind starts at -1, so the first sale response is treated as a targeted sale and
    * not as a one-key sale.
    */
   public ShopPanel(byte type) {
      this.handler = MessageRouter.getResourceHandler();
      this.pendingType = 1;
      this.pendingSellKind = -1;
      this.type = type;
   }

   /**
    * Polled each frame. Each branch checks a response flag on the handler and clears it before
    * acting, so each response is handled once. The flags it waits on are cleared just before the
    * matching request is sent.
    */
   public final void update() {
      UnitCommand response;
      if(this.type == 0) {
         // State 100 waits for the list requested in onEnter; pendingA being set means it arrived,
         // and onExit builds the list.
         if(this.state == 100) {
            if(MessageRouter.getResourceHandler().pendingA) {
               this.onExit();
            }
         } else if(this.state == 106 && (response = MessageRouter.getResourceHandler()).hasSide) {
            response.hasSide = false;
            byte result = response.sideSlot;
            StringBuffer text = new StringBuffer();
            if(result == 0) {
               text.append("购买成功。");
            } else if(result == 4) {
               text.append("你没有这么多钱。");
            } else if(result == 5) {
               text.append("你的背包已满，请腾出足够空间。");
            } else {
               text.append("option = ").append(result);
            }

            this.resultBox = new MessageBox();
            this.resultBox.setOkMessage(text.toString());
            // State 103 keeps resultBox on screen until onKey sees a confirm or cancel on it.
            this.state = 103;
         }
      } else if(this.type == 1) {
         // The sale response. Its arrays itemFlags and itemIds hold one entry per requested item,
         // and itemId is used as their count.
         if(this.state == 106 && (response = MessageRouter.getResourceHandler()).hasItem) {
            // Removes the HelpItem pushed when the request was sent.
            ScreenManager.getInstance().pop();
            response.hasItem = false;
            byte result = response.itemKind;
            StringBuffer text = new StringBuffer();
            if(result == 0) {
               // For a multi-item sale, success is reported if any flag is 0, with a note appended
               // if any flag is 2. For example, flags {2,0} give success plus the note, while
               // {2,2} give only the worthless message.
               if(this.sellCount > 1) {
                  for(int i = 0; i < response.itemFlags.length; ++i) {
                     if(response.itemFlags[i] == 0) {
                        text.append("物品出售成功。");

                        for(int j = 0; j < response.itemFlags.length; ++j) {
                           if(response.itemFlags[j] == 2) {
                              text.append("（注：不值钱物品无法卖出。）");
                              break;
                           }
                        }
                        break;
                     }
                  }

                  if(text.length() == 0) {
                     text.append("不值钱物品无法卖出。");
                  }
               } else if(this.pendingSellKind != 7 && this.pendingSellKind != 8 && this.pendingSellKind != 9) {
                  if(response.itemFlags[0] == 0) {
                     text.append("物品出售成功。");
                  } else if(response.itemFlags[0] == 1) {
                     text.append("该位置没有物品。");
                  } else if(response.itemFlags[0] == 2) {
                     text.append("该物品不值钱。");
                  } else if(response.itemFlags[0] == 3) {
                     text.append("该物品不能出售。");
                  }
               } else {
                  // A one-key sale always reports success once the result code is 0.
                  text.append("物品出售成功。");
               }

               // Present only after a targeted sale. Each entry whose flag is 0 is removed from
               // both the panel's bag and ItemManager, pairing response.itemIds[i] with
               // sellSlots[i]. This relies on the response listing items in request order.
               if(this.sellIds != null) {
                  for(int i = 0; i < response.itemId; ++i) {
                     if(response.itemFlags[i] == 0) {
                        this.inventory.consumeByType(response.itemIds[i], this.sellSlots[i]);
                        ItemManager.getInstance().consumeByType(response.itemIds[i], this.sellSlots[i]);
                        this.sellSelector.setCount(this.inventory.size());
                     }
                  }

                  // Cleared so that a later one-key sale response does not also run the targeted
                  // removal.
                  this.sellIds = null;
                  this.sellSlots = null;
                  this.sellCount = 0;
               }

               // A one-key sale removes every item of each sold type, since the whole category
               // went.
               if(this.pendingSellKind == 7 || this.pendingSellKind == 8 || this.pendingSellKind == 9) {
                  for(int i = 0; i < response.itemId; ++i) {
                     if(response.itemFlags[i] == 0) {
                        this.inventory.consumeAllByType(response.itemIds[i]);
                        ItemManager.getInstance().consumeAllByType(response.itemIds[i]);
                        this.sellSelector.setCount(this.inventory.size());
                     }
                  }

                  this.pendingSellKind = -1;
               }

               // Marks are indexed by list position, which shifts after removals, so all of them
               // are cleared.
               for(int i = 0; i < this.sellSelector.getValues().length; ++i) {
                  this.sellSelector.getValues()[i] = 0;
               }

               this.sellSelector.setCount(this.inventory.size());
            } else if(result == 1) {
               text.append("该位置没有NPC");
            } else if(result == 2) {
               text.append("该NPC不是商人");
            }

            // The shared box is pushed onto the stack. In state 103, onKey pops it on any key
            // except -1 and returns to state 101.
            MessageBox.getInstance().setOkMessage(text.toString());
            ScreenManager.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }
      } else if(this.type == 2) {
         // Type 2 waits for hasSourceDesc in state 100, which carries the list, and then builds it
         // in onExit.
         if(this.state == 100) {
            if(this.handler.hasSourceDesc) {
               this.handler.hasSourceDesc = false;
               this.onExit();
            }
         } else if(this.state == 106) {
            // Both flags are checked in the same pass. A title response shows sourceDesc in
            // resultBox, and a desc response reruns onExit, which rebuilds the list because the
            // state is neither 101 nor 103.
            if(this.handler.hasSourceTitle) {
               this.handler.hasSourceTitle = false;
               this.resultBox = new MessageBox();
               this.resultBox.setOkMessage(this.handler.sourceDesc);
               this.state = 103;
            }

            if(this.handler.hasSourceDesc) {
               this.handler.hasSourceDesc = false;
               this.onExit();
            }
         }
      } else if(this.type == 3 || this.type == 4) {
         if(this.state == 100) {
            if(this.handler.hasTagValue) {
               this.handler.hasTagValue = false;
               this.onExit();
            }
         } else if(this.state == 106 && this.handler.hasTagIds) {
            this.handler.hasTagIds = false;
            // Mode 0 means the bought-back item leaves the list; the list takes the new size,
            // which keeps the cursor in range.
            if(this.handler.tagMode == 0) {
               // The item is found by the current selection. onKey has no state 106 branch for
               // these types, so the selection cannot change while the request is open.
               this.inventory.consumeAllByType(this.inventory.get(this.sellList.getSelectedIndex()).getTypeId());
               this.sellList.setCount(this.inventory.size());
            }

            this.resultBox = new MessageBox();
            this.resultBox.setOkMessage(this.handler.tagDesc);
            this.state = 103;
         }
      }

   }

   /**
    * Type 1 builds its list from local items at once and goes straight to state 102. The other
    * types clear the screen stack, send a request with the hero position, and wait in state 100
    * for update to see the reply.
    */
   public final void onEnter() {
      short x;
      short y;
      BasePacket connection;
      NetMessage packet;
      if(this.type == 0) {
         ScreenManager.getInstance().clear();
         ScreenPainter.loadPages(scriptSell);
         this.sellList = null;
         // An empty 42-slot bag gives the placeholder list drawn during the wait.
         this.tempInventory = new ItemBag((short)42);
         this.introList = new Cursor(this.tempInventory, true);
         // Cleared before sending so that a flag left from an earlier reply is not taken as this
         // reply.
         MessageRouter.getResourceHandler().pendingA = false;
         connection = MessageRouter.getResourceHandler();
         x = this.context.getX();
         y = this.context.getY();
         (packet = new NetMessage()).setId(1280);
         packet.setPayload(new byte[2]);
         packet.writeShort(x);
         packet.writeShort(y);
         connection.writeTo(packet);
         this.state = 100;
      } else if(this.type == 1) {
         ScreenPainter.loadPages(scriptQuickSell);
         ScreenPainter.setPageIndex(0);
         // Passes this panel as the filter. accepts always returns true here.
         this.inventory = ItemManager.getInstance().filter(this);
         // The selector is given the full item capacity and this panel as listener. It stays
         // inactive until a tab command in state 102 activates it.
         this.sellSelector = new SellSelector(this.inventory, true, ItemManager.getInstance().getCapacity(), (byte)0, true);
         this.sellSelector.setListener(this);
         this.sellSelector.setActive(false);
         ScreenManager.getInstance().push(this.sellSelector);
         StringBuffer hint;
         (hint = new StringBuffer()).append("按").append(GameConfig.numKey1Label);
         hint.append("快速卖出;");
         hint.append("按").append(GameConfig.numKey3Label).append("选中;");
         hint.append("按").append(MarkupText.itemTextTag(16774663, "数字键7")).append("一键卖出普通装备;");
         hint.append("按").append(MarkupText.itemTextTag(16774663, "数字键8")).append("一键卖出魔法装备;");
         hint.append("按").append(MarkupText.itemTextTag(16774663, "数字键9")).append("一键卖出稀有装备");
         ScreenPainter.showMessage(hint.toString());
         // Opens on the tab bar (state 102); no request is needed because the items are local.
         this.state = 102;
      } else if(this.type == 2) {
         ScreenManager.getInstance().clear();
         this.sellList = null;
         // Cleared before request 1328 so that update waits for the new reply.
         this.handler.hasSourceDesc = false;
         connection = this.handler;
         x = this.context.getX();
         y = this.context.getY();
         (packet = new NetMessage()).setId(1328);
         packet.writeShort(x);
         packet.writeShort(y);
         connection.writeTo(packet);
         this.state = 100;
      } else if(this.type == 3 || this.type == 4) {
         ScreenManager.getInstance().clear();
         this.sellList = null;
         // Cleared before request 1376 for the same reason.
         this.handler.hasTagValue = false;
         connection = this.handler;
         x = this.context.getX();
         y = this.context.getY();
         (packet = new NetMessage()).setId(1376);
         packet.writeShort(x);
         packet.writeShort(y);
         connection.writeTo(packet);
         this.state = 100;
      }

   }

   /**
    * Called by update when a list reply arrives. In states 101 and 103 it only reloads the tab
    * script, which restores the tab bar after a dialog. Otherwise it builds the list from the
    * handler's reply, or it sets an error message and enters state 113, where render shows only
    * that box and any confirm closes the panel.
    */
   public final void onExit() {
      if(this.type == 0 || this.type == 1) {
         if(this.state != 101 && this.state != 103) {
            // sideKind 0 means the list is valid; 1 and 2 get fixed errors; any other value leaves
            // the state unchanged.
            if(this.handler.sideKind == 0) {
               if(this.type == 0) {
                  ScreenPainter.loadPages(scriptSell);
               } else if(this.type == 1) {
                  ScreenPainter.loadPages(scriptQuickSell);
               }

               this.priceInfo = new TitleBar(25);
               // A sideLevel below 100 is shown as a discount. For example, 85 has remainder 5, so
               // it shows 8.5; 80 has no remainder, so integer division shows 8 instead of 8.0. At
               // 100 or more, no discount is shown.
               if(this.handler.sideLevel < 100) {
                  if(this.handler.sideLevel % 10 > 0) {
                     float discount = (float)this.handler.sideLevel / 10.0F;
                     this.priceInfo.setText(MarkupText.itemTextTag(65280, "当前折扣：" + discount + "折"));
                  } else {
                     int discount = this.handler.sideLevel / 10;
                     this.priceInfo.setText(MarkupText.itemTextTag(65280, "当前折扣：" + discount + "折"));
                  }
               } else {
                  this.priceInfo.setText(MarkupText.itemTextTag(65280, "当前折扣：无"));
               }

               this.inventory = MessageRouter.getResourceHandler().sideUnit;
               // onEnter nulls sellList, so each entry makes a new list; an existing one is kept
               // and only rewired.
               if(this.sellList == null) {
                  this.sellList = new Cursor(this.inventory, true);
               }

               this.sellList.setActionListener(this);
               this.sellList.setActive(false);
               ScreenManager.getInstance().push(this.sellList);
               // State 102 puts focus on the tab bar with the list inactive.
               this.state = 102;
            } else if(this.handler.sideKind == 1) {
               MessageBox.getInstance().setOkMessage("该位置没有NPC");
               this.state = 113;
            } else if(this.handler.sideKind == 2) {
               MessageBox.getInstance().setOkMessage("该NPC不是商人");
               this.state = 113;
            }
         } else if(this.type == 0) {
            ScreenPainter.loadPages(scriptSell);
         } else if(this.type == 1) {
            ScreenPainter.loadPages(scriptQuickSell);
         }
      } else if(this.type == 2) {
         if(this.state != 101 && this.state != 103) {
            // sourceWeight 0 means success and a positive value shows sourceNote; a negative value
            // does neither and leaves the state as it was.
            if(this.handler.sourceWeight == 0) {
               ScreenPainter.loadPages(scriptNpcTalk);
               this.inventory = this.handler.sourceUnit;

               // Loops to the bag's capacity, not its size, so get must return an item for every
               // index below capacity.
               for(int i = 0; i < this.inventory.getCapacity(); ++i) {
                  this.inventory.get(i).data.resetSlot((byte)0);
               }

               this.sellList = new Cursor(this.inventory, true);
               this.sellList.setActionListener(this);
               this.sellList.setActive(false);
               // Pops the top screen before pushing the list, so the list takes its place.
               ScreenManager.getInstance().pop();
               ScreenManager.getInstance().push(this.sellList);
               this.state = 102;
            } else if(this.handler.sourceWeight > 0) {
               MessageBox.getInstance().setOkMessage(this.handler.sourceNote);
               this.state = 113;
            }
         } else {
            ScreenPainter.loadPages(scriptNpcTalk);
         }
      } else if(this.type == 3 || this.type == 4) {
         if(this.state != 101 && this.state != 103) {
            if(this.handler.tagCode == 0) {
               // Type 3 shows page 0 of its script and type 4 shows page 1 of its own, so each tab
               // is highlighted.
               if(this.type == 3) {
                  ScreenPainter.loadPages(scriptBuyNormal);
                  ScreenPainter.setPageIndex(0);
               } else {
                  ScreenPainter.loadPages(scriptBuyOther);
                  ScreenPainter.setPageIndex(1);
               }

               this.inventory = this.handler.tagUnit;
               this.sellList = new Cursor(this.inventory, true);
               this.sellList.setActionListener(this);
               this.sellList.setActive(false);
               ScreenManager.getInstance().pop();
               ScreenManager.getInstance().push(this.sellList);
               this.state = 102;
            } else if(this.handler.tagCode > 0) {
               MessageBox.getInstance().setOkMessage(this.handler.tagTitle);
               this.state = 113;
            }
         } else if(this.type == 3) {
            ScreenPainter.loadPages(scriptBuyNormal);
            ScreenPainter.setPageIndex(0);
         } else {
            ScreenPainter.loadPages(scriptBuyOther);
            ScreenPainter.setPageIndex(1);
         }
      }

   }

   /**
    * Starts a purchase in the same way as confirmSell, but over sellList. A protected item with
    * mode 0 asks for an amount bounded by its stack count first; otherwise the yes/no box opens
    * and state 104 sends the buy request.
    */
   private void confirmBuy(byte mode) {
      Item2 item;
      if((item = this.inventory.get(this.sellList.getSelectedIndex())).isProtected()) {
         if(mode == 0) {
            AmountInput.getInstance().setRange(item.data.getStackCount(), item.data.getStackCount());
            ScreenManager.getInstance().push(AmountInput.getInstance());
            return;
         }
      } else {
         this.pendingType = 1;
      }

      MessageBox.getAltInstance().setArrowMessage("确定要购买吗？");
      ScreenManager.getInstance().push(MessageBox.getAltInstance());
      this.state = 104;
   }

   /**
    * Branches first on type and then on state. In each list state, a cancel code returns focus to
    * the tab bar (state 102), and state 102 either activates the list, switches type, or closes
    * the panel.
    */
   public final void onKey(int key) {
      if(this.type == 1) {
         // In type 1 every key first goes to the top screen on the stack, and its result drives
         // states 101, 110 and 104.
         KeyResult action = ScreenManager.getInstance().dispatchKey(key);
         if(this.state == 101) {
            // When the top screen reports type 5, a confirm carries the chosen amount in param. It
            // is stored as pendingType before confirmSell, which then keeps it for a protected
            // item.
            if(ScreenManager.getInstance().getTopType() == 5) {
               if(action.code == 0) {
                  ScreenManager.getInstance().pop();
                  this.pendingType = (byte)action.param;
                  this.confirmSell((byte)action.param);
               } else if(action.code == 1) {
                  ScreenManager.getInstance().pop();
                  this.state = 101;
               }

            } else if(ScreenManager.getInstance().getTopType() == 1) {
               if(action.code == 0) {
                  ScreenManager.getInstance().pop();
                  this.confirmSell((byte)0);
               } else if(action.code == 1) {
                  ScreenManager.getInstance().pop();
               }

            } else {
               // With no dialog on top, code 0 shows the item description. Other codes are checked
               // against the key; these keys act only when the selector is not paging.
               if(action.code != 0) {
                  if(action.code == 1) {
                     this.sellSelector.setActive(false);
                     this.state = 102;
                  } else if(key == 7 && !this.sellSelector.isPaging()) {
                     MessageBox.getAltInstance().setArrowMessage("确定要一键卖出全部普通装备(白色)吗?");
                     ScreenManager.getInstance().push(MessageBox.getAltInstance());
                     this.pendingSellKind = 7;
                     // State 110 waits for the yes/no answer to a one-key sale; pendingSellKind
                     // records which category to send.
                     this.state = 110;
                  } else if(TimedEventQueue.getCurrentY() == 56) {
                     MessageBox.getAltInstance().setArrowMessage("确定要一键卖出全部魔法装备(蓝色)吗?");
                     ScreenManager.getInstance().push(MessageBox.getAltInstance());
                     this.pendingSellKind = 8;
                     this.state = 110;
                  } else if(key == 9 && !this.sellSelector.isPaging()) {
                     MessageBox.getAltInstance().setArrowMessage("确定要一键卖出全部稀有装备(黄色)吗?");
                     ScreenManager.getInstance().push(MessageBox.getAltInstance());
                     this.pendingSellKind = 9;
                     this.state = 110;
                  } else if(key == 6 && !this.sellSelector.isPaging()) {
                     // Counts the marked entries first; the count sizes the request arrays and
                     // decides between a single and a group sale.
                     this.sellCount = 0;

                     for(int i = 0; i < this.sellSelector.getValues().length; ++i) {
                        if(this.sellSelector.getValues()[i] == 1) {
                           ++this.sellCount;
                        }
                     }

                     if(this.sellCount == 0) {
                        // Nothing marked: sell the item under the cursor.
                        Item2 item = this.inventory.get(this.sellSelector.getPosition());
                        // The waiting screen stays on the stack until update pops it when the
                        // reply arrives.
                        ScreenManager.getInstance().push(new HelpItem());
                        // Cleared before sending so that update waits for this reply.
                        MessageRouter.getResourceHandler().hasItem = false;
                        NpcSprite hero = this.context;
                        this.sellIds = new short[]{item.getTypeId()};
                        this.sellSlots = new byte[]{item.getKind()};
                        MessageRouter.getResourceHandler().sendGroupOrder(hero.getX(), hero.getY(), (short)1, this.sellIds, this.sellSlots);
                        this.state = 106;
                     } else {
                        // Each marked index i is copied into the first entry j whose slot byte is
                        // still 0, which marks it as unused. For example, marks at 2 and 5 fill
                        // entries 0 and 1 in that order.
                        this.sellIds = new short[this.sellCount];
                        this.sellSlots = new byte[this.sellCount];

                        for(int i = 0; i < this.sellSelector.getValues().length; ++i) {
                           if(this.sellSelector.getValues()[i] == 1) {
                              for(int j = 0; j < this.sellIds.length; ++j) {
                                 if(this.sellSlots[j] == 0) {
                                    this.sellIds[j] = this.inventory.get(i).getTypeId();
                                    this.sellSlots[j] = this.inventory.get(i).getKind();
                                    break;
                                 }
                              }
                           }
                        }

                        ScreenManager.getInstance().push(new HelpItem());
                        MessageRouter.getResourceHandler().hasItem = false;
                        NpcSprite hero = this.context;
                        // Sends the hero position, the count and both arrays in one order; update
                        // reads the per-item flags in the same order.
                        MessageRouter.getResourceHandler().sendGroupOrder(hero.getX(), hero.getY(), this.sellCount, this.sellIds, this.sellSlots);
                        this.state = 106;
                     }
                  }

               } else {
                  Item2 item = this.inventory.get(this.sellSelector.getPosition());
                  MessageBox.getAltInstance().setArrowMessageWithStyle(item.describe().toString(), (byte)1);
                  ScreenManager.getInstance().push(MessageBox.getAltInstance());
               }
            }
         } else if(this.state == 110) {
            // Confirmed: request 6 carries the category in its kind and the hero position. The box
            // is then replaced by the waiting screen, and update handles the reply in state 106.
            if(action.code == 0) {
               MessageRouter.getResourceHandler().hasItem = false;
               BasePacket connection = MessageRouter.getResourceHandler();
               short x = this.context.getX();
               short y = this.context.getY();
               byte kind = this.pendingSellKind;
               NetMessage packet;
               (packet = new NetMessage()).setId(6);
               packet.setKind(kind);
               packet.writeShort(x);
               packet.writeShort(y);
               connection.writeTo(packet);
               ScreenManager.getInstance().pop();
               ScreenManager.getInstance().push(new HelpItem());
               this.state = 106;
            } else if(action.code == 1) {
               ScreenManager.getInstance().pop();
               this.state = 101;
            }

         } else if(this.state == 104) {
            // Sends the selected item as a one-item order with pendingType as its slot byte,
            // keeping sellIds so that update can remove it on success.
            if(action.code == 0) {
               ScreenManager.getInstance().pop();
               ScreenManager.getInstance().push(new HelpItem());
               MessageRouter.getResourceHandler().hasItem = false;
               NpcSprite hero = this.context;
               Item2 item = this.inventory.get(this.sellSelector.getPosition());
               this.sellIds = new short[]{item.getTypeId()};
               this.sellSlots = new byte[]{this.pendingType};
               MessageRouter.getResourceHandler().sendGroupOrder(hero.getX(), hero.getY(), (short)1, this.sellIds, this.sellSlots);
               this.state = 106;
            } else if(action.code == 1) {
               ScreenManager.getInstance().pop();
               this.state = 101;
            }

         } else if(this.state == 103) {
            // Any key except -1 closes the result box pushed by update and returns to the list.
            if(key != -1) {
               ScreenManager.getInstance().pop();
               this.state = 101;
            }

         } else if(this.state == 102) {
            KeyResult command;
            // Code 0 with param 97 or 101 activates the list if it has items; param 99 switches
            // the panel to type 4; any other param switches it to type 0. Code 1 clears the stack
            // and closes the panel.
            switch((command = ScreenPainter.handlePageCommand(key)).code) {
            case 0:
               if(command.param != 97 && command.param != 101) {
                  if(command.param == 99) {
                     ScreenManager.getInstance().clear();
                     this.sellSelector = null;
                     this.inventory = null;
                     this.type = 4;
                     this.onEnter();
                  } else {
                     ScreenManager.getInstance().clear();
                     this.sellSelector = null;
                     this.inventory = null;
                     this.type = 0;
                     this.onEnter();
                  }
               } else if(this.inventory.size() > 0) {
                  this.state = 101;
                  this.sellSelector.setActive(true);
               }
               break;
            case 1:
               ScreenManager.getInstance().clear();
               this.pop();
            }

         }
      } else if(this.type == 0) {
         // State 101 forwards the key to the top screen. Amount and confirm dialogs lead to
         // confirmBuy, while the list itself shows details or returns to the tabs.
         if(this.state == 101) {
            KeyResult action = ScreenManager.getInstance().dispatchKey(key);
            if(ScreenManager.getInstance().getTopType() == 5) {
               if(action.code == 0) {
                  ScreenManager.getInstance().pop();
                  this.pendingType = (byte)action.param;
                  this.confirmBuy((byte)action.param);
               } else if(action.code == 1) {
                  ScreenManager.getInstance().pop();
                  this.state = 101;
               }

            } else if(ScreenManager.getInstance().getTopType() == 1) {
               if(action.code == 0) {
                  ScreenManager.getInstance().pop();
                  this.confirmBuy((byte)0);
               } else if(action.code == 1) {
                  ScreenManager.getInstance().pop();
               }

            } else {
               if(action.code == 0) {
                  Item2 item = this.inventory.get(this.sellList.getSelectedIndex());
                  MessageBox.getAltInstance().setArrowMessageWithStyle(item.data.describeFull(null, (byte)-1, true).toString(), (byte)1);
                  ScreenManager.getInstance().push(MessageBox.getAltInstance());
               } else if(action.code == 1) {
                  this.sellList.setActive(false);
                  this.state = 102;
               }

            }
         } else if(this.state == 104) {
            // Confirmed purchase: request 1282 carries the position, the item type and pendingType
            // as the amount. hasSide is cleared first so that update waits for this reply.
            KeyResult action = ScreenManager.getInstance().dispatchKey(key);
            if(action.code == 0) {
               ScreenManager.getInstance().pop();
               MessageRouter.getResourceHandler().hasSide = false;
               Item2 item = this.inventory.get(this.sellList.getSelectedIndex());
               BasePacket connection = MessageRouter.getResourceHandler();
               short x = this.context.getX();
               short y = this.context.getY();
               short typeId = item.getTypeId();
               byte amount = this.pendingType;
               NetMessage packet;
               (packet = new NetMessage()).setId(1282);
               packet.setPayload(new byte[5]);
               packet.writeShort(x);
               packet.writeShort(y);
               packet.writeShort(typeId);
               packet.writeByte(amount);
               connection.writeTo(packet);
               this.state = 106;
            } else if(action.code == 1) {
               ScreenManager.getInstance().pop();
               this.state = 101;
            }

         } else if(this.state == 102) {
            // In state 102 the key goes both to the screen stack and to the tab bar.
            ScreenManager.getInstance().dispatchKey(key);
            KeyResult command = ScreenPainter.handlePageCommand(key);
            switch(command.code) {
            case 0:
               // Any tab other than params 97 and 101 switches the panel to type 1 and re-enters
               // it.
               if(command.param != 97 && command.param != 101) {
                  ScreenManager.getInstance().clear();
                  this.sellList = null;
                  this.inventory = null;
                  this.type = 1;
                  this.onEnter();
               } else if(this.inventory.size() > 0) {
                  this.state = 101;
                  this.sellList.setActive(true);
               }
               break;
            case 1:
               ScreenManager.getInstance().clear();
               this.pop();
            }

         } else if(this.state == 103) {
            // Either confirm or cancel on the result box returns to the list.
            KeyResult action = this.resultBox.handleKey2(key);
            if(action.code == 0 || action.code == 1) {
               this.state = 101;
            }

         } else if(this.state == 113) {
            // A confirm or cancel on the error box shown by onExit closes the panel.
            if(MessageBox.getInstance().handleKey2(key).code == 1 || MessageBox.getInstance().handleKey2(key).code == 0) {
               this.pop();
            }

         }
      } else if(this.type == 2) {
         // State 102 is handled at the end; all other type 2 states go through the screen stack or
         // a box.
         if(this.state != 102) {
            if(this.state == 101) {
               KeyResult action = ScreenManager.getInstance().dispatchKey(key);
               if(ScreenManager.getInstance().getTopType() == 5) {
                  if(action.code == 0) {
                     ScreenManager.getInstance().pop();
                     // The amount from the dialog goes into the confirm text so that the shown
                     // price covers all units, and is kept as pendingType for the request.
                     MessageBox.getAltInstance().setArrowMessage(this.buildConfirmText(this.sellList.getSelectedIndex(), action.param));
                     ScreenManager.getInstance().push(MessageBox.getAltInstance());
                     this.pendingType = (byte)action.param;
                     this.state = 104;
                  } else if(action.code == 1) {
                     ScreenManager.getInstance().pop();
                     this.state = 101;
                  }

               } else if(action.code == 1) {
                  this.sellList.setActive(false);
                  this.state = 102;
               } else if(action.code == 0) {
                  Item2 item;
                  // Protected items ask for an amount from 1 to their stack count; others confirm
                  // one unit directly.
                  if((item = this.inventory.get(this.sellList.getSelectedIndex())).isProtected()) {
                     AmountInput.getInstance().setRange(1, item.data.getStackCount());
                     ScreenManager.getInstance().push(AmountInput.getInstance());
                  } else {
                     MessageBox.getAltInstance().setArrowMessage(this.buildConfirmText(this.sellList.getSelectedIndex(), 1));
                     ScreenManager.getInstance().push(MessageBox.getAltInstance());
                     this.state = 104;
                  }
               }

            } else if(this.state == 103) {
               if(this.resultBox.handleKey2(key).code == 0 || this.resultBox.handleKey2(key).code == 1) {
                  this.state = 101;
               }

            } else if(this.state == 104) {
               KeyResult action = ScreenManager.getInstance().dispatchKey(key);
               if(action.code == 0) {
                  ScreenManager.getInstance().pop();
                  BasePacket connection = this.handler;
                  short x = this.context.getX();
                  short y = this.context.getY();
                  // Request 1330 sends the position, the cost entry for the selected row, the item
                  // type and the amount.
                  short cost = this.handler.sourceCosts[this.sellList.getSelectedIndex()];
                  short typeId = this.inventory.get(this.sellList.getSelectedIndex()).getTypeId();
                  byte amount = this.pendingType;
                  NetMessage packet;
                  (packet = new NetMessage()).setId(1330);
                  packet.writeShort(x);
                  packet.writeShort(y);
                  packet.writeShort(cost);
                  packet.writeShort(typeId);
                  packet.writeByte(amount);
                  connection.writeTo(packet);
                  this.state = 106;
               } else if(action.code == 1) {
                  ScreenManager.getInstance().pop();
                  this.state = 101;
               }

            } else if(this.state == 113) {
               if(MessageBox.getInstance().handleKey2(key).code == 1 || MessageBox.getInstance().handleKey2(key).code == 0) {
                  this.pop();
               }

            }
         } else {
            // In the tab state, code 0 activates the list if it is not empty, and code 1 closes
            // the panel.
            KeyResult command = ScreenPainter.handlePageCommand(key);
            if(command.code == 0 && this.inventory.size() > 0) {
               this.state = 101;
               this.sellList.setActive(true);
            }

            if(command.code == 1) {
               ScreenManager.getInstance().clear();
               this.pop();
            }

         }
      } else if(this.type == 3 || this.type == 4) {
         if(this.state == 102) {
            KeyResult command = ScreenPainter.handlePageCommand(key);
            if(command.code == 0) {
               if(command.param != 97 && command.param != 101) {
                  // Only type 4 reacts to param 98, by switching to type 1; other params except 97
                  // and 101 do nothing.
                  if(command.param == 98 && this.type == 4) {
                     ScreenManager.getInstance().clear();
                     this.sellSelector = null;
                     this.inventory = null;
                     this.type = 1;
                     this.onEnter();
                  }
               } else if(this.inventory.size() > 0) {
                  this.state = 101;
                  this.sellList.setActive(true);
               }
            }

            if(command.code == 1) {
               ScreenManager.getInstance().clear();
               this.pop();
            }

         } else if(this.state == 101) {
            KeyResult action = ScreenManager.getInstance().dispatchKey(key);
            // A confirm on a type 1 top screen asks for buy-back of the selected item by name.
            if(ScreenManager.getInstance().getTopType() == 1) {
               if(action.code == 0) {
                  ScreenManager.getInstance().pop();
                  Item2 item = this.inventory.get(this.sellList.getSelectedIndex());
                  MessageBox.getAltInstance().setArrowMessage("确认回购『" + item.getDisplayName() + "』?");
                  ScreenManager.getInstance().push(MessageBox.getAltInstance());
                  this.state = 104;
               } else if(action.code == 1) {
                  ScreenManager.getInstance().pop();
               }

            } else if(action.code == 1) {
               this.sellList.setActive(false);
               this.state = 102;
            } else if(action.code == 0) {
               Item2 item = this.inventory.get(this.sellList.getSelectedIndex());
               MessageBox.getAltInstance().setArrowMessageWithStyle(item.describe().toString(), (byte)1);
               ScreenManager.getInstance().push(MessageBox.getAltInstance());
            }

         } else if(this.state == 103) {
            // A buy-back may empty the list through update, so focus returns to the tabs when
            // nothing is left.
            if(this.resultBox.handleKey2(key).code == 0 || this.resultBox.handleKey2(key).code == 1) {
               if(this.inventory.size() != 0) {
                  this.state = 101;
               } else {
                  this.state = 102;
               }

            }
         } else if(this.state == 104) {
            KeyResult action = ScreenManager.getInstance().dispatchKey(key);
            if(action.code == 0) {
               ScreenManager.getInstance().pop();
               BasePacket connection = this.handler;
               short x = this.context.getX();
               short y = this.context.getY();
               short typeId = this.inventory.get(this.sellList.getSelectedIndex()).getTypeId();
               NetMessage packet;
               (packet = new NetMessage()).setId(1378);
               packet.writeShort(x);
               packet.writeShort(y);
               packet.writeShort(typeId);
               connection.writeTo(packet);
               this.state = 106;
            } else if(action.code == 1) {
               ScreenManager.getInstance().pop();
               this.state = 101;
            }

         } else if(this.state == 113 && (MessageBox.getInstance().handleKey2(key).code == 1 || MessageBox.getInstance().handleKey2(key).code == 0)) {
            this.pop();
         }
      }
   }

   /**
    * Builds the purchase prompt for row index at count units. A flag of 0 splits sourceTotals into
    * coin parts; any other flag shows the raw total as 金券. Each part is multiplied by count
    * separately: total 12345 at count 2 gives gold 2, silver 46 and copper 90.
    */
   private String buildConfirmText(int index, int count) {
      StringBuffer text = new StringBuffer();
      if(this.handler.sourceFlags[index] == 0) {
         // The price is packed as gold * 10000 + silver * 100 + copper.
         int copper = count * (this.handler.sourceTotals[index] % 100);
         int silver = count * (this.handler.sourceTotals[index] / 100 % 100);
         int gold = count * (this.handler.sourceTotals[index] / 10000);
         // Only the zero parts are left out. A combination that no branch below matches leaves the
         // text empty.
         if(gold > 0 && silver > 0 && copper > 0) {
            text.append("确定以" + gold + "金" + silver + "银" + copper + "铜" + "购买" + count + "件此类未知属性的物品吗?");
         } else if(gold > 0 && silver > 0 && copper == 0) {
            text.append("确定以" + gold + "金" + silver + "银" + "购买" + count + "件此类未知属性的物品吗?");
         } else if(gold > 0 && silver == 0 && copper == 0) {
            text.append("确定以" + gold + "金" + "购买" + count + "件此类未知属性的物品吗?");
         } else if(gold == 0 && silver > 0 && copper > 0) {
            text.append("确定以" + silver + "银" + copper + "铜" + "购买" + count + "件此类未知属性的物品吗?");
         } else if(gold == 0 && silver > 0 && copper == 0) {
            text.append("确定以" + silver + "银" + "购买" + count + "件此类未知属性的物品吗?");
         } else if(gold == 0 && silver == 0 && copper > 0) {
            text.append("确定以" + copper + "铜" + "购买" + count + "件此类未知属性的物品吗?");
         }
      } else {
         text.append("确定以" + this.handler.sourceTotals[index] + "金券" + "购买" + count + "件此类未知属性的物品吗?");
      }

      return text.toString();
   }

   /**
    * Type 1 always draws the tabs, money, hint and stack. The other types draw the info area once
    * a list exists, then the stack, then resultBox in state 103, and end with the wait bar while a
    * request is open (state 100 or 106).
    */
   public final void render(Graphics graphics) {
      if(this.type == 1) {
         ScreenPainter.drawTabBar(graphics, this.state == 102);
         MoneyRenderer.drawMoneyBox(graphics, 0);
         ScreenPainter.drawMessage(graphics);
         ScreenManager.getInstance().drawAll(graphics);
         return;
      } else if(this.type == 0) {
         // State 113 shows only the error box over a blank frame.
         if(this.state == 113) {
            MessageBox.getInstance().draw(graphics);
            return;
         }

         // While waiting for the list, type 0 draws its placeholder list and wait bar here, so the
         // shared wait bar below is only for state 106.
         if(this.state == 100) {
            ScreenPainter.drawTabBar(graphics, false);
            ScreenPainter.drawStartHint(graphics);
            this.introList.draw(graphics);
            ScreenPainter.drawWaitBarLeft(graphics);
         } else {
            this.paintInfo(graphics);
         }

         ScreenManager.getInstance().drawAll(graphics);
         // Only state 106 falls through to the wait bar at the end.
         if(this.state != 106) {
            if(this.state == 103) {
               this.resultBox.draw(graphics);
            }

            return;
         }
      } else {
         if(this.type == 2) {
            if(this.state == 113) {
               MessageBox.getInstance().draw(graphics);
               return;
            }

            if(this.state != 100) {
               this.paintInfo(graphics);
               ScreenPainter.drawStartHint(graphics);
            }

            ScreenManager.getInstance().drawAll(graphics);
            if(this.state == 103) {
               this.resultBox.draw(graphics);
            }

            // Type 2 shows the wait bar in both waiting states.
            if(this.state != 100 && this.state != 106) {
               return;
            }

            ScreenPainter.drawWaitBarLeft(graphics);
            return;
         }

         // A type outside 0 to 4 draws nothing.
         if(this.type != 3 && this.type != 4) {
            return;
         }

         if(this.state == 113) {
            MessageBox.getInstance().draw(graphics);
            return;
         }

         if(this.state != 100) {
            this.paintInfo(graphics);
            ScreenPainter.drawStartHint(graphics);
         }

         ScreenManager.getInstance().drawAll(graphics);
         if(this.state == 103) {
            this.resultBox.draw(graphics);
         }

         // Like type 2, types 3 and 4 reach the final wait bar only in states 100 and 106.
         if(this.state != 100 && this.state != 106) {
            return;
         }
      }

      ScreenPainter.drawWaitBarLeft(graphics);
   }

   /**
    * Draws the header shared by list states: the tab bar is highlighted only in state 102, and the
    * discount line is drawn only after onExit has built it.
    */
   private void paintInfo(Graphics graphics) {
      ScreenPainter.drawTabBar(graphics, this.state == 102);
      if(this.priceInfo != null) {
         this.priceInfo.draw(graphics);
      }

      MoneyRenderer.drawMoneyBox(graphics, 0);
      ScreenPainter.drawStartHint(graphics);
   }

   /**
    * Draws row index of inventory at x, y in the style of the current type, reading the per-row
    * arrays of the matching handler reply.
    */
   public final void paintItem(Graphics graphics, int index, int x, int y) {
      Item2 item = this.inventory.get(index);
      switch(this.type) {
      case 0:
         // The row is drawn with the reply's sideLevel as its discount and the item value.
         ItemDrawer.drawEntry(graphics, item.getName(), this.handler.sideLevel, (byte)0, item.getValue(), x, y, item.getWeaponSlot());
         break;
      case 1:
         Cursor.drawItem(graphics, item, x, y, true);
         break;
      case 2:
         // Rows with attributes show their count, and others show 0. The flag picks price style 0
         // or 1, matching the coin or token choice in buildConfirmText.
         if(item.data.getAttrs() != null) {
            if(this.handler.sourceFlags[index] == 0) {
               ItemDrawer.drawPriceEntry(graphics, item.getSubName(), "价格:", (byte)0, this.handler.sourceTotals[index], "未鉴定", item.data.getAttrs().getCount(), x, y);
            } else {
               ItemDrawer.drawPriceEntry(graphics, item.getSubName(), "价格:", (byte)1, this.handler.sourceTotals[index], "未鉴定", item.data.getAttrs().getCount(), x, y);
            }
         } else if(this.handler.sourceFlags[index] == 0) {
            ItemDrawer.drawPriceEntry(graphics, item.getSubName(), "价格:", (byte)0, this.handler.sourceTotals[index], "未鉴定", (byte)0, x, y);
         } else {
            ItemDrawer.drawPriceEntry(graphics, item.getSubName(), "价格:", (byte)1, this.handler.sourceTotals[index], "未鉴定", (byte)0, x, y);
         }
         break;
      case 3:
         // Types 3 and 4 draw the same row, taking per-row values from tagIds in list order.
         ItemDrawer.drawIconEntry(graphics, item.getName(), (byte)101, (byte)0, this.handler.tagIds[index], x, y, item.getWeaponSlot());
         break;
      case 4:
         ItemDrawer.drawIconEntry(graphics, item.getName(), (byte)101, (byte)0, this.handler.tagIds[index], x, y, item.getWeaponSlot());
         break;
      default:
         break;
      }

   }
}
