package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskScreen extends Screen implements NodeRenderer {
	private byte[] softKeys;
	private String[] labels;
	private TreeView menu;
	private ContentEntry target;
	private ScrollableTextPanel dialog;
	private int dialogX;
	private int dialogY;
	private int targetId;
	private boolean canRoute;
	private boolean pendingResult;
	private boolean routing;

	public TaskScreen() {
		this.softKeys = new byte[] {-45, -46};
		this.labels = new String[] {"自动寻路"};
	}

	public final void onEnter() {
		GameStateManager.getInstance().setBusy(true);
		ScreenPainter.loadPages(this.softKeys);
		ScreenPainter.setPageIndex(1);
		this.menu = new TreeView(FontMetrics.lineHeight + 8);
		this.menu.setRenderer(this);
		this.menu.setWrapBackward(false);
		this.menu.enableWrapForward(true);
		StringBuffer hint;
		(hint = new StringBuffer()).append(GameConfig.leftSoftKeyLabel);
		hint.append("或");
		hint.append(GameConfig.centerKeyLabel);
		hint.append("自动寻路;");
		hint.append(GameConfig.rightSoftKeyLabel).append("返回");
		ScreenPainter.showMessage(hint.toString());
		BasePacket quests = MessageRouter.getQuestHandler();
		NetMessage request;
		(request = new NetMessage()).setId(38);
		quests.writeTo(request);
		this.state = 100;
	}

	public final void onKey(int key) {
		if(this.routing) {
			KeyResult boxResult = MessageBox.getAltInstance().handleKey2(key);
			if(this.state == 105) {
				if(boxResult.code == 1) {
					this.routing = false;
					return;
				}

				if(boxResult.code == 0) {
					this.routing = false;
					MessageRouter.getPlayerHandler().hasBounds = false;
					MessageRouter.getPlayerHandler().ready = false;
					MessageRouter.getPlayerHandler().sendValueUpdate((short)this.targetId, this.menu.findSelected().getMarker());
					this.pendingResult = true;
				}
			}

		} else {
			KeyResult result;
			TreeNode selected;
			if(this.state == 102) {
				if((result = ScreenPainter.handlePageCommand(key)).code == 0) {
					if(result.param == 101 || result.param == 97) {
						this.state = 101;
						return;
					}

					if(result.param == 98) {
						this.delegatePush(new AutoPathTaskScreen());
					}
				} else if(result.code == 1) {
					ScreenManager.getInstance().clear();
					this.pop();
				}

			} else if(this.state == 101) {
				if(key == 3 && this.menu.selectedIndex == 0) {
					this.state = 102;
					return;
				}

				if((result = this.menu.handleKey2(key)).code == 0) {
					if((selected = this.menu.findSelected()) != null) {
						int index = selected.getIndex();
						int marker = selected.getMarker();
						BasePacket quests = MessageRouter.getQuestHandler();
						byte group = (byte)index;
						NetMessage request;
						(request = new NetMessage()).setId(40);
						request.setPayload(new byte[5]);
						request.writeByte(group);
						request.writeInt(marker);
						quests.writeTo(request);
						this.pendingResult = true;
					}
				} else if(result.code == 1) {
					this.state = 102;
				}

			} else if(this.state == 110) {
				if((result = this.dialog.handleKey2(key)).code == 0) {
					if(this.canRoute) {
						OptionMenu.getMenu().setItems(this.labels, new boolean[] {MessageRouter.getQuestHandler().entryMeta.flagE == 1}, this.dialogX, this.dialogY, MessageRouter.getQuestHandler().entryMeta.flagE == 1);
						this.state = 105;
					}
				} else if(result.code == 1) {
					this.canRoute = false;
					this.state = 101;
				}

			} else if(this.state == 105) {
				if((result = OptionMenu.getMenu().handleKey2(key)).code == 0 && result.param >= 0) {
					if(MessageRouter.getPlayerHandler().copyId == this.targetId) {
						MessageRouter.getPlayerHandler().hasBounds = false;
						MessageRouter.getPlayerHandler().ready = false;
						MessageRouter.getPlayerHandler().sendValueUpdate((short)this.targetId, this.menu.findSelected().getMarker());
						this.pendingResult = true;
					} else {
						MessageRouter.getPlayerHandler().hasInfo = false;
						MessageRouter.getPlayerHandler().sendStatusChange((short)this.targetId, (byte)1);
						this.pendingResult = true;
					}
				} else if(result.code == 1) {
					this.state = 110;
				}

			}
		}
	}

	public final void update() {
		if(this.state == 100) {
			if(MessageRouter.getQuestHandler().hasEntryCount) {
				MessageRouter.getQuestHandler().hasEntryCount = false;
				if(MessageRouter.getQuestHandler().entryState == 0) {
					GroupBlock groups = MessageRouter.getQuestHandler().entryExtra;
					TreeView tree = this.menu;
					tree.reset();

					// one parent node per task type, with its tasks as children
					for(int i = 0; i < groups.count; ++i) {
						SubGroup group;
						String title = TaskReward.typeNames[(group = groups.subgroups[i]).kind] + "任务";
						TreeNode parent = new TreeNode(title, true, group.kind, 0);
						int childIndex = 0;

						while(true) {
							if(childIndex >= group.count) {
								tree.addNode(parent);
								break;
							}

							NamedValue value = (NamedValue)group.bs.get(childIndex);
							byte groupId = group.kind;
							parent.addChild(new TreeNode(value.name, false, groupId, value.id));
							++childIndex;
						}
					}

					tree.recount();
					this.state = 102;
				} else {
					this.pop();
					BattleState.getInstance().push(new MessageScreen(MessageRouter.getQuestHandler().entryNote, '\u0000'));
				}
			}

		} else if(this.pendingResult) {
			if(MessageRouter.getQuestHandler().hasEntryNote) {
				this.pendingResult = false;
				MessageRouter.getQuestHandler().hasEntryNote = false;
				this.target = MessageRouter.getQuestHandler().entryMeta;
				ContentEntry entry;
				StringBuffer text;
				(text = new StringBuffer()).append(TaskReward.localize("【接取目标】"));
				text.append((entry = this.target).footer);
				text.append("/m");
				text.append(TaskReward.localize("【目标】"));
				text.append(entry.titleF);
				text.append("/m");
				text.append("　　").append(entry.header.desc);
				entry.header.appendReward(text);
				text.append("/m");
				text.append(TaskReward.localize("【结束】"));
				text.append(entry.titleC);
				text.append(entry.titleD);
				if(entry.header != null) {
					text.append("/m");
					text.append("　　").append(entry.header.extra);
				}

				this.dialog = new ScrollableTextPanel(text.toString(), this.target.header.name);
				this.dialogX = this.dialog.originX + this.dialog.paddingX + FontMetrics.stringWidth("【提交】", FontMetrics.font) + FontMetrics.stringWidth(this.dialog.getBody().getSelectedText(), FontMetrics.font);
				this.dialogY = this.dialog.originY + this.dialog.paddingY + FontMetrics.lineHeight;
				if(this.dialog.getBody().getSelectedIndex() >= 0 && MessageRouter.getQuestHandler().entryMeta.flagE == 1 && this.dialog.getBody().getSelectedValues() != null) {
					this.targetId = this.dialog.getBody().getSelectedValues()[1];
					this.canRoute = true;
				}

				this.state = 110;
			}

			if(MessageRouter.getPlayerHandler().hasInfo) {
				this.pendingResult = false;
				MessageRouter.getPlayerHandler().hasInfo = false;
				byte resultCode;
				if((resultCode = MessageRouter.getPlayerHandler().infoKind) == 0) {
					MessageBox.getAltInstance().setArrowMessage(MessageRouter.getPlayerHandler().infoBlock.build(MessageRouter.getPlayerHandler().infoLevel == 1));
					this.routing = true;
				} else {
					this.push(new MessageScreen(MessageRouter.getPlayerHandler().infoText, '\u0000'));
				}
			}

			if(MessageRouter.getPlayerHandler().ready) {
				this.pendingResult = false;
				MessageRouter.getPlayerHandler().ready = false;
				if(MessageRouter.getPlayerHandler().mode != 0) {
					this.push(new MessageScreen(MessageRouter.getPlayerHandler().copyName, '\u0000'));
				}
			}

		}
	}

	public final void render(Graphics g) {
		if(this.state != 101 && this.state != 102) {
			if(this.state == 110) {
				this.drawDialogPanel(g);
			} else if(this.state == 105) {
				this.drawDialogPanel(g);
				OptionMenu.getMenu().draw(g);
			} else if(this.state == 100) {
				this.drawMenuPanel(g);
				ScreenPainter.drawWaitBarLeft(g);
			}
		} else {
			this.drawMenuPanel(g);
		}

		if(this.pendingResult) {
			ScreenPainter.drawWaitBarLeft(g);
		} else {
			if(this.routing) {
				MessageBox.getAltInstance().draw(g);
			}

		}
	}

	private void drawMenuPanel(Graphics g) {
		ScreenPainter.drawTabBar(g, this.state == 102);
		this.menu.paintAll(g);
		this.menu.draw(g);
		ScreenPainter.drawStartHint(g);
	}

	private void drawDialogPanel(Graphics g) {
		this.dialog.draw(g);
		ScreenPainter.drawMessage(g);
	}

	public final void renderNode(Graphics g, int x, int y, boolean selected, TreeNode node) {
		int left = this.menu.getContentX() - 3;
		int width = this.menu.getContentWidth() + 10;
		int height = this.menu.getRowHeight() - 4;
		int isLeaf = node.getFirstChild() == null && node.getParent() == null?1:0;
		if(node.getParent() == null) {
			width = (FontMetrics.charWidth << 2) + 20;
		}

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if(isLeaf != 0 || node.getParent() == null) {
			g.setColor(3285309);
		} else {
			g.setColor(1645849);
		}

		g.fillRect(left, y + 1, width, height - 2);
		g.fillRect(left + 1, y, width - 2, height);
		if(selected) {
			g.setColor(16630627);
		} else {
			g.setColor(16777215);
		}

		g.drawString(node.getText(), left + 4, y + 1, 20);
		if(selected) {
			UiAssets.drawPanel(g, left - 1, y - 1, width + 2, height + 2);
		}

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}
}
