/*
 * Runs one of five list views picked by type: blacklist (0), friend list (1), recommendation list
 * (2), paged ranking (3) and announcements (4). Each view starts in onEnter by writing a
 * NetMessage to a handler packet, usually pushing a HelpItem and entering state 100. update polls
 * a flag that the reply sets on that same handler, pops the HelpItem and pushes a list whose rows
 * and column captions come back to paintItem and paintDecor. onKey then moves through per-type
 * states, opening option menus, confirmations or a sub-panel held in activeTask, which takes keys
 * in state 111. The list cursor is shared by every step, and each action reads the entry under it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RelationScreen2 extends Screen implements SelectListener, ActionListener, CloseListener {

	/**
	 * State 1 is entered when the reply holds an empty list. render shows no hints in that state
	 * or while waiting in 100.
	 */
	private byte defaultState = 1;
	/**
	 * A FramedList for types 0 to 2, or a PagedListModel for type 3. Its cursor indexes the
	 * handler's entries, so both must stay the same length.
	 */
	private FramedList listPanel;
	/**
	 * Sub-panel that receives keys through handleInput and is painted over the stack while state
	 * is 111.
	 */
	private BasePanel2 activeTask;
	/**
	 * Friend handler used by types 0 and 1. It is also the packet that requests are written to, so
	 * replies land in its fields.
	 */
	private ProfileInfo relations;
	private CopyUpdate recommendData;
	/**
	 * Caller's option menu items and position, kept only by the second constructor and put back by
	 * exit for type 1.
	 */
	private String[] menuItems;
	private int menuX;
	private int menuY;
	/**
	 * Loaded in the type 1 onEnter. It is drawn before the name of each friend whose online flag
	 * is true.
	 */
	private Image moneyIcon;
	private ClassInfo rankingData;
	/**
	 * Maps a position in the visible option menu to an option id. The id indexes optionLabels
	 * (type 0) or friendMenuLabels and executeOption (type 1).
	 */
	private byte[] optionIds;
	/**
	 * Total row count from the ranking reply. Forward paging stops once pageOffset plus the page
	 * size reaches it.
	 */
	private short maxOffset;
	/**
	 * Index of the first ranking row on the current page. It changes by whole page sizes starting
	 * from 0, so it never goes below 0.
	 */
	private short pageOffset;
	/**
	 * Reused title buffer. It is emptied before each rebuild so titles from earlier pages do not
	 * pile up.
	 */
	private StringBuffer titleText = new StringBuffer();
	/**
	 * Private MessageBox for type 4, created on first use. It is separate from the shared
	 * MessageBox instances that the other views push.
	 */
	private MessageBox messageBox;
	/**
	 * Set while a BattleFlowScreen opened from the option menu is on top. While set, render leaves out
	 * the type 1 option menu so it is not drawn under the panel. onExit clears it.
	 */
	private boolean isSending = false;
	
	/**
	 * The type chosen here selects the branch taken by every later method.
	 */
	public RelationScreen2(byte type) {
		this.type = type;
	}
	
	/**
	 * Always builds the friend-list view and remembers the menu to restore on exit.
	 */
	public RelationScreen2(byte t, String[] item, int x, int y) {
		this.type = 1;
		menuItems = item;
		menuX = x;
		menuY = y;
	}
	
	/**
	 * Called by a panel registered through setListener, such as FriendActionPanel. The row under
	 * the cursor is then dropped from both the data and the list.
	 */
	public final void onClose() {
		finishRemoval();
	}
	
    /**
     * Polls reply flags once per call. Each branch clears its flag before acting, so a single
     * reply is handled only once.
     */
    public final void update() {
		if (type == 0) {
			if (state == 100) {
				// onEnter clears this flag before sending the request, so a stale value cannot
				// skip the wait.
				if (relations.hasSecondList) {
					relations.hasSecondList = false;
					// Pops the HelpItem pushed in onEnter before the list or the empty
					// message replaces it.
					ScreenManager.getInstance().pop();
					if (relations.secondCount > 0) {
						GameStateManager.getInstance().setBusy(true);
						listPanel = new FramedList();
						listPanel.setup(relations.secondCount, true);
						listPanel.setFrame(new SpriteFrame(UiAssets.getCaption(), 14), null);
						listPanel.setItemRenderer(this);
						listPanel.setDecorPainter(this);
						ScreenManager.getInstance().push(listPanel);
						state = 101;
					} else {
						// An empty blacklist moves to state 1, where the only key action left is
						// exit.
						MessageBox.getInstance().setOkMessage("你的黑名单为空.");
						ScreenManager.getInstance().push(MessageBox.getInstance());
						state = 1;
					}
				}
			} else if (state == 111) {
				activeTask.update();
			} else if (state == 0) {
				// Set by the reply to the deletion request sent from state 104 in onKey.
				if (relations.flagC) {
					relations.flagC = false;
					// The entry is read before finishRemoval deletes it, so the message names the
					// removed player.
					FriendEntry entry = relations.getSlot(listPanel.getCursor());
					StringBuffer buf = new StringBuffer();
					buf.append(entry.name);
					buf.append("成功删除！");
					// Pops the HelpItem pushed when the deletion request was sent.
					ScreenManager.getInstance().pop();
					finishRemoval();
					push(new MessageScreen(buf.toString(), '\0'));
					state = 101;
				}
			}
        } else if (type == 1) {
        	if (state == 100) {
    			if (relations.hasList) {
    				relations.hasList = false;
    				ScreenManager.getInstance().pop();
    				if (relations.listCount > 0) {
    					GameStateManager.getInstance().setBusy(true);
    					listPanel = new FramedList();
    					listPanel.setup(relations.listCount, true);
    					listPanel.setDecorPainter(this);
    					listPanel.setFrame(new SpriteFrame(UiAssets.getCaption(), 13), null);
    					listPanel.setItemRenderer(this);
    					ScreenManager.getInstance().push(listPanel);
    					state = 101;
    				} else {
    					MessageBox.getInstance().setOkMessage("你没有加任何好友.");
    					ScreenManager.getInstance().push(MessageBox.getInstance());
    					state = 1;
    				}
    			}
    		} else if (state == 111) {
    			activeTask.update();
    		} else if (state == 0) {
    			if (relations.flagC) {
    				// The entry is read before removal. A true online flag marks the current
    				// referrer, so relations.selected is cleared and the message says the referral
    				// was cancelled.
    				FriendInfo entry = relations.getEntry(listPanel.getCursor());
    				relations.flagC = false;
    				StringBuffer buf = new StringBuffer("成功删除！");
    				if (entry.online) {
    					relations.selected = null;
    					buf.append("已取消【").append(entry.name).append("】的推荐人资格，目前您没有推荐人。");
    				}
    				MessageBox.getInstance().setOkMessage(buf.toString());
					ScreenManager.getInstance().pop();
					ScreenManager.getInstance().push(MessageBox.getInstance());
					finishRemoval();
					// In state 103 the next key with code 1 pops this message box and returns to
					// the list.
					state = 103;
    			}
    		}
        } else if (type == 2) {
        	if (state == 100) {
        		// No empty check is made here. The list is set up with whatever iconCount arrived,
        		// and render leaves out the start hint when it is zero.
        		if (recommendData.hasIcons) {
        			recommendData.hasIcons = false;
        			ScreenManager.getInstance().pop();
        			listPanel = new FramedList();
    				listPanel.setup(recommendData.iconCount, true);
    				listPanel.setDecorPainter(this);
    				listPanel.setFrame(new SpriteFrame(UiAssets.getCaption(), 52), null);
    				listPanel.setItemRenderer(this);
    				ScreenManager.getInstance().push(listPanel);
    				state = 101;
        		}
        	}
        } else if (type == 3) {
        	if (state == 100) {
        		if (rankingData.hasPermitted) {
        			rankingData.hasPermitted = false;
        			maxOffset = rankingData.permittedFlags;
        			ScreenManager.getInstance().pop();
        			// requestPage normally creates the PagedListModel first, and the same model is
        			// reused for every page.
        			if (listPanel == null) {
    					listPanel =  new PagedListModel(this);
        			}
        			listPanel.setup(rankingData.permittedCount, true);
        			// Moves the rows down by one text line plus two pixels, leaving room for the
        			// title that render draws above them.
        			listPanel.setOriginY((short)(listPanel.getOriginY() + FontMetrics.lineHeight+2));
        			// A cursor of -1 highlights no row, since the ranking is only paged with keys
        			// 0 and 2, never selected.
        			listPanel.setCursor((short)-1);
    				listPanel.setDecorPainter(this);
    				listPanel.setFrame(new SpriteFrame(UiAssets.getCaption(), 59), null);
    				listPanel.setItemRenderer(this);
    				ScreenManager.getInstance().push(listPanel);
    				
    				titleText.delete(0, titleText.length());
    				titleText.append("当前擂主:").append(rankingData.permittedName);
    				state = 101;
        		}
        	}
        } else if (type == 4) {
        	if (state == 100) {
        		// onEnter clears this flag, and the reply to request 38 sets it.
        		if (MessageRouter.getBaseHandler().hasSkill) {
        			MessageRouter.getBaseHandler().hasSkill = false;
        			// With no announcement data the private message box is shown in state 103,
        			// where a key with code 1 closes the whole screen.
        			if (MessageRouter.getBaseHandler().itemInfo == null) {
        				if (messageBox == null) {
        					messageBox = new MessageBox();
        				}
        				messageBox.setOkMessage("暂时没有公告内容");
        				state = 103;
        				return;
        			} else if (MessageRouter.getBaseHandler().itemInfo.count > 0) {
        				SpriteFrame cre = new SpriteFrame(UiAssets.getCaption(), 30);
        				// Opens ItemDialog2 with one row per announcement; its rows are drawn by
        				// the type 4 branch of paintItem.
        				ItemDialog2.getInstance().open(MessageRouter.getBaseHandler().itemInfo.count, cre, (byte)4, false, false, (byte)0);
    					ItemDialog2.getInstance().setItemRenderer(this);
    					MessageRouter.getShopHandler().announcementsReceived = false;
    					state = 101;
    					return;
    				}
        		}
        	} else if (state == 106) {
        		// skillInfo is the reply to sendSelectItem. Its text goes to the message box in
        		// state 110, and a key with code 1 there returns to the list.
        		if (MessageRouter.getBaseHandler().skillInfo != null) {
    				if (messageBox == null) {
    					messageBox = new MessageBox();
    				}
    				messageBox.setOkMessage(MessageRouter.getBaseHandler().skillInfo.text);
    				// Cleared so the next selection waits for a fresh reply; onKey also clears it
    				// before sending.
    				MessageRouter.getBaseHandler().skillInfo = null;
    				state = 110;
    			}
        	}
        }
    }
	
    /**
     * Decrements the count, removes the data entry at the cursor and then removes the list row.
     * Type 0 works on the second list, every other type on the main list. The cursor must still
     * point at the same row for both removals.
     */
    private void finishRemoval() {
		if (type == 0) {
			relations.secondCount--;
			relations.secondEntries.removeAt(listPanel.getCursor());
			listPanel.removeItem();
		} else {
			relations.listCount--;
			relations.listEntries.removeAt(listPanel.getCursor());
			listPanel.removeItem();
		}
	}

	public final void onEnter() {
		if (type == 0) {
			// Shows the hint for clearing the blacklist, which onKey handles as key 11.
			ScreenPainter.showMessage(new StringBuffer(String.valueOf(GameConfig.starKeyLabel)).append("清除黑名单").toString());
			relations = MessageRouter.getFriendHandler();
			// Cleared before the request goes out so update waits for this reply and not an older
			// one.
			relations.hasSecondList = false;
			// The friend handler is the BasePacket the request is written to, so the reply sets
			// flags on the same object that update polls.
			BasePacket conn = relations;
			NetMessage p = new NetMessage();
			p.setId(6);
			conn.writeTo(p);
			// Placeholder on the stack while waiting; update pops it when the reply flag is set.
			ScreenManager.getInstance().push(new HelpItem());
			state = 100;
		} else if (type == 1) {
			// Empties the screen stack before the friend list is built.
			ScreenManager.getInstance().clear();
			moneyIcon = UiAssets.loadUiImage("returnmoney");
			relations = MessageRouter.getFriendHandler();
			relations.hasList = false;
			BasePacket conn = relations;
			NetMessage p = new NetMessage();
			p.setId(4);
			conn.writeTo(p);
			ScreenManager.getInstance().push(new HelpItem());
			state = 100;
		} else if (type == 2) {
			recommendData = MessageRouter.getPlayerHandler();
			recommendData.hasIcons = false;
			BasePacket conn = recommendData;
			NetMessage p = new NetMessage();
			p.setId(50);
			conn.writeTo(p);
			ScreenManager.getInstance().push(new HelpItem());
			state = 100;
		} else if (type == 3) {
			// Type 3 hands off to requestPage, which also serves every later page change.
			rankingData = MessageRouter.getSignHandler();
			requestPage();
		} else if (type == 4) {
			BasePacket conn = MessageRouter.getBaseHandler();
			NetMessage p = new NetMessage();
			p.setId(38);
			conn.writeTo(p);
			// The flag is cleared right after the request is written; update then waits for it in
			// state 100.
			MessageRouter.getBaseHandler().hasSkill = false;
			state = 100;
		}
	}
	
	private void requestPage() {
		// Removes the current stack top: on a page change that is the list pushed by update, which
		// pushes it again when the new page arrives.
		ScreenManager.getInstance().pop();
		rankingData.hasPermitted = false;
		if (listPanel == null) {
			listPanel =  new PagedListModel(this);
			// A first setup with no rows lets getPageSize be read before any reply.
			listPanel.setup((short)0, true);
		}
		BasePacket conn = rankingData;
		NetMessage p = new NetMessage();
		short posX = context.getX();
		short posY = context.getY();
		short offset = pageOffset;
		// Fields are written in a fixed order: both positions, the offset and this page size.
		// onKey pages by the same size.
		byte size = listPanel.getPageSize();
		// Request id 80, then the two positions, the page offset and the page size in order.
		// The receiver relies on this order.
		p.setId(80);
		p.writeShort(posX);
		p.writeShort(posY);
		p.writeShort(offset);
		p.writeByte(size);
		conn.writeTo(p);
		ScreenManager.getInstance().push(new HelpItem());
		state = 100;
	}

	public final void onKey(int key) {
		if (type == 0) {
			// In state 111 the sub-panel gets the key before dispatchKey, so the stack never sees
			// it. Code 1 closes the panel, and showAll(true) makes the stack visible again.
			if (state == 111) {
				KeyResult inter;
				if ((inter = activeTask.handleInput(key)).code == 1) {
					ScreenManager.getInstance().showAll(true);
					state = 101;
				}
				return;
			}
			// For the other type 0 states the key goes to the stack top, and the returned code
			// decides what happens.
			KeyResult action = ScreenManager.getInstance().dispatchKey(key);
			if (state == 101) {
				// A top screen of type 1 here is the clear-all confirmation pushed on key 11. Code
				// 0 confirms and code 1 cancels.
				if (ScreenManager.getInstance().getTopType() == 1) {
					if (action.code == 0) {
						ScreenManager.getInstance().pop();
						BasePacket conn = relations;
						NetMessage p = new NetMessage();
						// Sends request 8, then empties the local list at once without waiting for
						// a reply.
						p.setId(8);
						conn.writeTo(p);
						relations.secondCount = 0;
						relations.secondEntries.clear();
						listPanel.reset();
						push(new MessageScreen("黑名单清除成功！", '\0'));
						state = 101;
					} else if (action.code == 1) {
						ScreenManager.getInstance().pop();
					}
					return;
				}
				if (action.code == 1) {
					exit();
				} else if (action.code == 0) {
					FriendEntry esy = relations.getSlot(listPanel.getCursor());
					// An online entry gets ids {0,1,2} (view, friend, remove). Any other entry
					// gets {1,2}, so its first menu row is id 1.
					if (esy.online == 1) {
						optionIds = new byte[]{ 0, 1, 2 };
					} else {
						optionIds = new byte[]{ 1, 2 };
					}
					String[] str = new String[optionIds.length];
			        for (int i = 0; i < optionIds.length; i++) {
			            str[i] = optionLabels[optionIds[i]];
			        }
			        // The menu is anchored at half the screen width and at the y position of the
			        // cursor row.
			        OptionMenu.getMenu().setItems(str, GameConfig.screenWidth >> 1, listPanel.getCursorY());
					ScreenManager.getInstance().push(OptionMenu.getMenu());
					
					state = 105;
				} else if (key == 11) {
					MessageBox.getAltInstance().setArrowMessage("确定要清除黑名单吗？");
	        		ScreenManager.getInstance().push(MessageBox.getAltInstance());
				}
			} else if (state == 105) {
				if (action.code == 1) {
					ScreenManager.getInstance().pop();
					state = 101;
					return;
				} else if (action.code == 0) {
					// action.param is the menu position. For an entry that is not online, position
					// 0 maps to id 1 through optionIds.
					int id = optionIds[action.param];
					if (id == 0) {
						ScreenManager.getInstance().pop();
						FriendEntry elements = relations.getSlot(listPanel.getCursor());
						// State stays 105 while BattleFlowScreen is on top, so onExit rebuilds and
						// pushes the menu again on return.
						isSending = true;
						push(new BattleFlowScreen(elements.id, (byte)1, GameConfig.screenWidth >> 1, listPanel.getCursorY()));
						return;
					} else if (id == 1) {
						ScreenManager.getInstance().pop();
						FriendEntry elements = relations.getSlot(listPanel.getCursor());
						// Registered with this as listener, so a close through onClose removes the
						// row.
						activeTask = new FriendActionPanel((byte)0, elements.id, elements.name);
						activeTask.setListener(this);
						state = 111;
						return;
					} else if (id == 2) {
						ScreenManager.getInstance().pop();
						StringBuffer buf = new StringBuffer();
						buf.append("确定要将此人从黑名单列表中删除吗？");
						MessageBox.getAltInstance().setArrowMessage(buf.toString());
		        		ScreenManager.getInstance().push(MessageBox.getAltInstance());
						state = 104;
						return;
					}
				}
			} else if (state == 104) {
				if (action.code == 0) {
					FriendEntry elements = relations.getSlot(listPanel.getCursor());
			    	// flagC is cleared before sending so update in state 0 reacts only to this
			    	// deletion's reply.
			    	relations.flagC = false;
		    		// Kind 1 here, while the friend-list deletion sends kind 0 for the same kind
		    		// of entry id.
		    		relations.sendRequest((byte)1, elements.id);
		            ScreenManager.getInstance().pop();
		            ScreenManager.getInstance().push(new HelpItem());
		            state = 0;
				} else if (action.code == 1) {
					ScreenManager.getInstance().pop();
					state = 101;
				}
			} else if (state == 1) {
				if (action.code == 1) {
					exit();
				}
			}
        } else if (type == 1) {
        	// Type 1 never pushes OptionMenu. It drives the menu directly through handleKey2 and
        	// draws it in render, so closing it needs no pop.
        	if (state == 101) {
    			KeyResult action = ScreenManager.getInstance().dispatchKey(key);
    			if (action.code == 1) {
    				exit();
    			} else if (action.code == 0) {
    				buildOptionIds();
				    String[] str = new String[optionIds.length];
				    for (int i = 0; i < optionIds.length; i++) {
				        str[i] = friendMenuLabels[optionIds[i]];
				    }
    				OptionMenu.getMenu().setItems(str, GameConfig.screenWidth >> 1, listPanel.getCursorY());
					state = 105;
    			}
			} else if (state == 105) { 
                KeyResult action;
                if ((action = OptionMenu.getMenu().handleKey2(key)).code == 1) {
                	state = 101;
                } else if (action.code == 0) {
                	int index = action.param;
                	executeOption(optionIds[index]);
                }
            } else if (state == 0) {
            	KeyResult action;
                // State 0 is the second-level list from option 9. Positions 0, 1 and 2 map to ids
                // 4, 5 and 6, and code 1 goes back to the main menu.
                if ((action = OptionMenu.getList().handleKey2(key)).code == 1) {
                	state = 105;
                } else if (action.code == 0) {
                	int x = action.param;
                	if (x == 0) {
                		executeOption(4);
                	} else if (x == 1) {
            			executeOption(5);
                	} else if (x == 2) {
                		executeOption(6);
                	} 
                }
            } else if (state == 103) {
            	KeyResult action;
            	if ((action = ScreenManager.getInstance().dispatchKey(key)).code == 1) {
            		ScreenManager.getInstance().pop();
            		state = 101;
            	}
            } else if (state == 111) {
            	KeyResult inter;
            	if ((inter = activeTask.handleInput(key)).code == 1) {
            		ScreenManager.getInstance().showAll(true);
            		state = 101;
            	}
            } else if (state == 104) {
            	KeyResult action;
            	// Confirmation of a friend deletion. Code 0 sends the request and waits in state
            	// 0, where update polls flagC.
            	if ((action = ScreenManager.getInstance().dispatchKey(key)).code == 0) {
    		    	FriendInfo entry = relations.getEntry(listPanel.getCursor());
    		    	relations.flagC = false;
    	    		relations.sendRequest((byte)0, entry.id);
    	            ScreenManager.getInstance().pop();
    	            ScreenManager.getInstance().push(new HelpItem());
    	            state = 0;
            	} else if (action.code == 1) {
            		ScreenManager.getInstance().pop();
            		state = 101;
            	}
            } else if (state == 1) {
            	KeyResult action;
            	if ((action = ScreenManager.getInstance().dispatchKey(key)).code == 1) {
            		exit();
            	}
            }
        } else if (type == 2) {
        	if (state == 101) {
        		KeyResult action;
            	if ((action = ScreenManager.getInstance().dispatchKey(key)).code == 1) {
            		exit();
            	}
        	}
        } else if (type == 3) {
        	if (state == 101) {
        		// Key 22 exits, 0 goes back a page and 2 goes forward. With page size 10, offset
        		// 20 and maxOffset 35, key 2 moves to 30, and then 40 < 35 fails, so the offset
        		// stays at 30.
        		if (key == 22) {
        			exit();
        		} else if (key == 0) {
        			if (pageOffset > 0) {
    					pageOffset = (short)(pageOffset - listPanel.getPageSize());
    					requestPage();
    				}
        		} else if (key == 2) {
					if ((pageOffset + listPanel.getPageSize()) < maxOffset) {
						pageOffset = (short)(pageOffset + listPanel.getPageSize());	
						requestPage();
					}
				}
        	}
        } else if (type == 4) {
        	if (state == 101) {
				KeyResult action;
				// Code 1 drops the announcement data and closes the screen. Code 0 sends the id
				// under the dialog cursor and waits for its text in state 106.
				if ((action = ItemDialog2.getInstance().handleKey2(key)).code == 1) {
					MessageRouter.getBaseHandler().itemInfo = null;
    				pop();
				} else if (action.code == 0) {
					// Cleared before sending so update in state 106 waits for the new reply.
					MessageRouter.getBaseHandler().skillInfo = null;
					MessageRouter.getBaseHandler().sendSelectItem(MessageRouter.getBaseHandler().itemInfo.ids[ItemDialog2.getInstance().getCursor()]);
    				state = 106;
				}
			} else if (state == 110) {
				KeyResult action;
    			if ((action = messageBox.handleKey2(key)).code == 1) {
    				state = 101;
    				return;
    			}
    		} else if (state == 103) {
    			KeyResult action;
    			// In state 103, where there were no announcements, code 1 closes the whole screen.
    			if ((action = messageBox.handleKey2(key)).code == 1) {
    				pop();
    			}
    		}
        }
	}
	
	/**
	 * With extraFlag 1 there are six ids: {0,1,2,3,7 or 8,9}, with slot 0 left at the array
	 * default of 0. Otherwise there are four: {0,4,5,7 or 8}. For example, extraFlag 0 with online
	 * true gives {0,4,5,8}: chat, delete, blacklist, cancel recommendation.
	 */
	private void buildOptionIds() {
		FriendInfo info = relations.getEntry(listPanel.getCursor());
		if (info.extraFlag == 1) {
			optionIds = new byte[6];
			optionIds[1] = 1;
			optionIds[2] = 2;
			optionIds[3] = 3;
			optionIds[4] = (byte)(info.online ? 8:7);
			optionIds[5] = 9;
		} else {
			optionIds = new byte[4];
			optionIds[0] = (byte)0;
			optionIds[1] = (byte)4;
			optionIds[2] = (byte)5;
			optionIds[optionIds.length -1] = (byte)(info.online ? 8:7);
		}
	}
	
	private byte defaultRankPoits = 0;
	/**
	 * id indexes friendMenuLabels. Most branches open a sub-panel in activeTask and move to state
	 * 111.
	 */
	private void executeOption(int id) {
		// MessageForm is set up through static calls before showForm, and its single instance
		// becomes the sub-panel.
		if (id == 0) {
			FriendInfo entry = relations.getEntry(listPanel.getCursor());
	    	MessageForm.setTarget(entry.id, entry.name);
	    	MessageForm.setMode(3);
	    	MessageForm.setType((byte)1);
	    	MessageForm.getInstance().showForm();
	        activeTask = MessageForm.getInstance();
	        state = 111;
		} else if (id == 1) {
			FriendInfo entry = relations.getEntry(listPanel.getCursor());
			activeTask = new ActionListPanel(entry.id, (byte)3);
            state = 111;
		} else if (id == 2) {
			FriendInfo entry = relations.getEntry(listPanel.getCursor());
			// render leaves out the menu while this is set. State stays 105 so onExit rebuilds the
			// menu afterwards.
			isSending = true;
			push(new BattleFlowScreen(entry.id, (byte)1, GameConfig.screenWidth >> 1, listPanel.getCursorY()));
			return;
		} else if (id == 3) {
			FriendInfo entry = relations.getEntry(listPanel.getCursor());
			activeTask = new ActionRequestScreen((byte)2, entry.id, entry.name);
            state = 111;
		} else if (id == 4) {
			FriendInfo entry = relations.getEntry(listPanel.getCursor());
			StringBuffer buf = new StringBuffer();
			buf.append("确定要将此人从好友列表中删除吗？");
			if (entry.online) {
				buf.append("此人为你的推荐人删除好友将取消推荐资格。");
			}
			MessageBox.getAltInstance().setArrowMessage(buf.toString());
    		ScreenManager.getInstance().push(MessageBox.getAltInstance());
			state = 104;
		} else if (id == 5) {
			FriendInfo entry = relations.getEntry(listPanel.getCursor());
			activeTask = new FriendActionPanel((byte)1, entry.id, entry.name);
            activeTask.setListener(this);
            state = 111;
		} else if (id == 6) {
			FriendInfo entry = relations.getEntry(listPanel.getCursor());
			activeTask = new ActionRequestScreen((byte)0, entry.id, entry.name);
            state = 111;
		} else if (id == 7) {
			// buildOptionIds offers 7 when online is false and 8 when it is true. They open
			// ReferralBindDialog in mode 0 or 1.
			FriendInfo entry = relations.getEntry(listPanel.getCursor());
			activeTask = new ReferralBindDialog(entry.id, entry.name, (byte)0);
            state = 111;
		} else if (id == 8) {
			FriendInfo entry = relations.getEntry(listPanel.getCursor());
			activeTask = new ReferralBindDialog(entry.id, entry.name, (byte)1);
            state = 111;
		} else if (id == 9) {
			// Opens the second-level list. Its third item appears only when extraFlag is 1, and
			// only then can the position-2 mapping to id 6 be reached.
			FriendInfo info = relations.getEntry(listPanel.getCursor());
			String[] name;
			if (info.extraFlag == 1) {
				name = new String[]{"删除","拉黑","邀请公会"};
			} else {
				name = new String[]{"删除","拉黑"};
			}
			OptionMenu.getList().setItems(name, GameConfig.screenWidth >> 1, listPanel.getCursorY());
			state = 0;
		}
	}
	
	/**
	 * For type 1 this restores the caller's menu, if one was given, and clears the friend handler.
	 * For type 0 it also drops the references held for the view. Every type then empties the stack
	 * and pops this screen.
	 */
	private void exit() {
		if (type == 1) {
			if (menuItems != null) {
				OptionMenu.getMenu().setItems(menuItems, menuX, menuY);
			}
			MessageRouter.getFriendHandler().clear();
			TimedEventQueue.finishLast();
		} else if (type == 0) {
			relations.clear();
			TimedEventQueue.finishLast();
			activeTask = null;
			relations = null;
			listPanel = null;
		}
		ScreenManager.getInstance().clear();
		pop();
	}

	/**
	 * Runs when a pushed panel returns. The option menu for the current cursor row is rebuilt,
	 * because the entry may have changed while the panel was open; in the blacklist only on the
	 * way back from viewing a player (state 105), not after the message of a removal.
	 */
	public final void onExit() {
		// Whatever panel was on top has returned, so the menu may be drawn again.
		isSending = false;
		if (type == 1) {
			// Type 1 rebuilds its menu on every return without pushing it, because render draws it
			// directly.
			buildOptionIds();
			String[] str = new String[optionIds.length];
			for (int i = 0; i < optionIds.length; i++) {
			    str[i] = friendMenuLabels[optionIds[i]];
			}
			OptionMenu.getMenu().setItems(str, GameConfig.screenWidth >> 1, listPanel.getCursorY());
		} else if (type == 0 && state == 105) {
			FriendEntry entry = relations.getSlot(listPanel.getCursor());
			if (entry.online == 1) {
				optionIds = new byte[]{ 0, 1, 2 };
			} else {
				optionIds = new byte[]{ 1, 2 };
			}
			String[] str = new String[optionIds.length];
		    for (int i = 0; i < optionIds.length; i++) {
		        str[i] = optionLabels[optionIds[i]];
		    }
		    OptionMenu.getMenu().setItems(str, GameConfig.screenWidth >> 1, listPanel.getCursorY());
			// Type 0 keeps its menu on the stack, and the menu was popped before BattleFlowScreen
			// was pushed, so it is pushed back here.
			ScreenManager.getInstance().push(OptionMenu.getMenu());
		}
	}
	
	public final void render(Graphics g) {
		if (type == 0) {
			ScreenManager.getInstance().drawAll(g);
			// No hints are drawn while waiting (100) or for an empty list (state 1, the value of
			// defaultState).
			if ((state != 100) && (state != defaultState)) {
				ScreenPainter.drawMessage(g);
				UiAssets.drawStatusBars(g);
			}
			if (state == 111) {
				activeTask.paint(g);
			}
		} else if (type == 1) {
			ScreenManager.getInstance().drawAll(g);
			if ((state != 100) && (state != defaultState)) {
				ScreenPainter.drawStartHint(g);
				UiAssets.drawStatusBars(g);
			}
			// Type 1 menus are drawn here because they are never on the stack.
			if (state == 105) {
				if (!isSending) {
					OptionMenu.getMenu().draw(g);
				}
			} else if (state == 0) {
				OptionMenu.getList().draw(g);
			}
			if (state == 111) {
				activeTask.paint(g);
			}
		} else if (type == 2) {
			ScreenManager.getInstance().drawAll(g);
			if (state != 100) {
				if (recommendData.iconCount > 0) {
					ScreenPainter.drawStartHint(g);
				}
				UiAssets.drawStatusBars(g);
			}
		} else if (type == 3) {
			ScreenManager.getInstance().drawAll(g);
			// The title and start hint appear only after a reply and only when the page has rows.
			if ((state == 101) && (listPanel.getItemCount() > 0)) {
				Painter.drawText(g, titleText.toString(), GameConfig.halfWidth, 43, 17, 16777215);
				ScreenPainter.drawStartHint(g);
			}
		} else if (type == 4) {
			// Type 4 draws no stack. In state 106 the dialog is drawn with the wait bar over it,
			// and the message box appears in 110 and 103.
			if ((state == 101) || (state == 110) || (state == 106)) {
    			ItemDialog2.getInstance().draw(g);
    		}
    		if ((state == 100) || (state == 106)) {
    			ScreenPainter.drawWaitBarLeft(g);
    		}
    		if (((state == 110) || (state == 103)) && (messageBox != null)) {
    			messageBox.draw(g);
    		}
		}
	}

	/**
	 * item is a row index into the handler's data. For type 3 the arrays hold only the current
	 * page, so the rank shown is pageOffset + item + 1; offset 20, row 0 shows 21.
	 */
	public final void paintItem(Graphics g, int item, int x, int y) {
		if (type == 0) {
			FriendEntry entry = relations.getSlot(item);
			// A name is coloured by tier when online is 1 and drawn in grey otherwise. The remark
			// uses white or the same grey.
			int config = entry.online == 1 ? Unit.tierColor(entry.tier):0x999999;
			int colors = entry.online == 1 ? 0xFFFFFF:0x999999;
			Painter.drawText(g, entry.name, x, y + 1, 20, config);
			Painter.resetClip(g);
			if (entry.remark != null) {
				Painter.drawText(g, entry.remark, x + 70, y + 1, 20, colors);
			}
			if (entry.online == 1) {
				ScreenPainter.drawNumber(g, 0, entry.level, x + 130, y + FontMetrics.lineHeight/2 - 4);
			} else {
				Painter.drawText(g, "未知", x + 130, y + 1, colors);
			}
		} else if (type == 1) {
			FriendInfo entry = relations.getEntry(item);
			int config = entry.extraFlag == 1 ? Unit.tierColor(entry.extraKind):0x999999;
			int colors = entry.extraFlag == 1 ? 0xFFFFFF:0x999999;
			int vector = 0;
			if (entry.online) {
				// Draws a 13 by 13 region from the icon image and moves the name 15 pixels right
				// to make room for it.
				Painter.drawImage(g, moneyIcon, x, y + FontMetrics.lineHeight/2 - 7, 50, 0, 13, 13);
				vector = 15;
			}
			Painter.drawText(g, entry.name, x + vector, y + 1, 20, config);
			// Entries with extraFlag other than 1 show the offline text and an unknown level.
			Painter.drawText(g, entry.extraFlag == 1 ? entry.extraText:"离线", x + 80, y + 1, 20, colors);
			if (entry.extraFlag == 1) {
				ScreenPainter.drawNumber(g, 0, entry.extraValue, x + 160, y + 5);
			} else {
				Painter.drawText(g, "未知", x + 160, y + 1, colors);
			}
		} else if (type == 2) {
			Painter.drawText(g, recommendData.iconNames[item], x, y + 1, 20, 0xFFFF);
			ScreenPainter.drawNumberPair(g, 0, recommendData.iconCodes[item], recommendData.iconValues[item], x + 80, y + (FontMetrics.lineHeight + 4 -  9)/2);
			Painter.drawText(g, new StringBuffer("剩余").append(recommendData.iconFlags[item]).append("次").toString(), x + 135, y + 1, 20, 0xFFFFFF);
		} else if (type == 3) {
			Painter.drawText(g, new StringBuffer().append(pageOffset + item + 1).toString(), x, y, 0xFFD700);
			Painter.drawText(g, rankingData.permittedNames[item], x + 30, y, Unit.tierColor(rankingData.permittedKinds[item]));
			Painter.drawText(g, new StringBuffer().append(rankingData.permittedStart[item]).toString(), x + 115, y, 0xFFD700);
			Painter.drawText(g, new StringBuffer().append(rankingData.permittedEnd[item]).toString(), x + 140, y, 0xFFD700);
		} else if (type == 4) {
			String name;
			// Names longer than 8 characters are cut to their first 6 plus an ellipsis, so a
			// 10-character name becomes 9 characters.
			if ((name = MessageRouter.getBaseHandler().itemInfo.names[item]).length() > 8) {
                name = new StringBuffer(String.valueOf(name.substring(0, 6))).append("...").toString();
            }
            // The clip is reset to the whole screen before drawing, so text is not cut by an
            // earlier clip.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString(name, x + 5, y, 20);
		}
	}

	/**
	 * Draws the column captions at the same x offsets that paintItem uses for each type's columns.
	 * Type 4 draws none.
	 */
	public final void paintDecor(Graphics g, int x, int y) {
		if (type == 0) {
			SpriteSheet2 cre = UiAssets.getLineCaption();
			cre.draw(g, x, y, 0);
			cre.draw(g, x + 70, y, 1);
			cre.draw(g, x + 130, y, 2);
		} else if (type == 1) {
			SpriteSheet2 cre = UiAssets.getLineCaption();
			cre.draw(g, x, y, 0);
			cre.draw(g, x + 80, y, 9);
			cre.draw(g, x + 160, y, 2);
		} else if (type == 2) {
			SpriteSheet2 cre = UiAssets.getLineCaption();
			cre.draw(g, x, y, 30);
			cre.draw(g, x + 80, y, 31);
			cre.draw(g, x + 135, y, 32);
		} else if (type == 3) {
			SpriteSheet2 cre = UiAssets.getLineCaption();
			cre.draw(g, x, y, 16);
			cre.draw(g, x + 30, y, 0);
			cre.draw(g, x + 115, y, 41);
			cre.draw(g, x + 140, y, 40);
		}
	}
	
	/**
	 * Indexed by the type 0 option ids 0 to 2.
	 */
	private String[] optionLabels = new String[] { 
			"查看", "好友","移除" 
			};
	/**
	 * Indexed by option ids 0 to 9, the same ids that executeOption takes.
	 */
	private String[] friendMenuLabels = new String[] { 
			"私聊", "动作", "查看", "组队", "删除", "拉黑", "邀请公会", "设为推荐", "取消推荐", "其他"  
			};

	/**
	 * Static read access to the paging fields of a given instance.
	 */
	static short getPageOffset(RelationScreen2 Session) {
		return Session.pageOffset;
	}

	static short getMaxOffset(RelationScreen2 Session) {
		return Session.maxOffset;
	}
}
