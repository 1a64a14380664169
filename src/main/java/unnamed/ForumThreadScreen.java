/*
 * Shows one forum board as a page of post titles with reply counts under a row of board tabs, and
 * drives it as a state machine kept in `state`, with `phase` holding the state to return to. Page
 * loads go out through sendPageRequest, which parks the screen in state 100. update then polls
 * flags on the shared responseState, rebuilds the list and moves to the saved phase. Posting and
 * replying open the shared PostForm, and onClose sends control to state 106. There update reacts
 * to the server's answer by reloading, opening a post, or showing a message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ForumThreadScreen extends Screen implements SelectListener, ActionListener, CloseListener {

	// 版块信息
	private byte										boardType;
	private byte										boardId;

	// 变量
	private short										currentPage;
	/**
	 * Page asked of the server; currentPage only takes this value once a non-empty page arrives,
	 * so a failed load keeps the old page number.
	 */
	private short										pendingPage;

	private int											pageCount;
	private byte										pageSize;
	private int											postCount;

	private String										pageInfo;

	// 控件和服务器消息
	private ItemList									itemList;
	private RankInfo			        responseState;
	// 结构数据
	private byte[][] pageLayouts = { new byte[] { 1, 2, 3, 4 }, new byte[1] };

	// 菜单
	private OptionMenu									actionMenu;
	private PostForm										screenManager;

	// 自动滚动
	private HintOverlay[]								itemRenderers;
	private MessageBox									messageBox;

	private SpriteFrame[] normalCells;
	private SpriteFrame[] selectedCells;
	/**
	 * Shared by every instance and built once on first onEnter.
	 */
	private static SpriteSheet2 plainStyle;
	private static SpriteSheet2 titleStyle;

	// Flag
	public boolean		returnToList;

	public ForumThreadScreen(byte boardType, byte boardId)
	{
		// 初始设定
		this.boardType = boardType;
		this.boardId = boardId;
	}

	public final void paintDecor(Graphics g, int x, int y) {
		// 绘制表格头
		Painter.drawText(g, "名称", x, y, 0);
		Painter.drawText(g, "回复", x + 195, y, Graphics.TOP | Graphics.HCENTER, 0);
	}

	/**
	 * The title is drawn by the row's HintOverlay, which was placed at the row's position when the
	 * page loaded, so x and y are used only for the reply count centred at x + 195.
	 */
	public final void paintItem(Graphics g, int index, int x, int y) {
		// 绘制帖子标题
		if (responseState.postList.rowCount > 0) { itemRenderers[index].paint(g, false); }
		// 绘制回复数
		Painter.drawText(g, new StringBuffer(String.valueOf(responseState.postList.items[index].score)).toString(), x + 195, y + 2,
				Graphics.TOP | Graphics.HCENTER, 0);
	}

	public final void onEnter() {
		// Each frame is {x, y, width, height} in the same image; normal cells come from the strip
		// at y 12 and selected cells from the strip at y 0.
		if (plainStyle == null)
		{
			plainStyle = new SpriteSheet2();
		    titleStyle = new SpriteSheet2();

			// 初始化单元格数据
				plainStyle.image = titleStyle.image = UiAssets.loadUiImage("forumTittle");
				// 普通背景
				plainStyle.frames = new short[][] {
						{ 0, 12, 24, 12 },
						{ 24, 12, 24, 12 },
						{ 48, 12, 24, 12 },
						{ 72, 12, 22, 12 },
						{ 94, 12, 24, 12 } };
				// 选中背景
				titleStyle.frames = new short[][] {
						{ 0, 0, 24, 12 },
						{ 24, 0, 24, 12 },
						{ 48, 0, 24, 12 },
						{ 72, 0, 22, 12 },
						{ 94, 0, 24, 12 } };
		}

		// One normal and one selected cell per header tab, both using the same frame index.
		normalCells = new SpriteFrame[pageLayouts[boardType].length];
		selectedCells = new SpriteFrame[pageLayouts[boardType].length];

		for (int i = 0; i < pageLayouts[boardType].length; i++)
		{
			normalCells[i] = new SpriteFrame(plainStyle, pageLayouts[boardType][i]);
			selectedCells[i] = new SpriteFrame(titleStyle, pageLayouts[boardType][i]);
		}

		// 设置列数
		ScreenPainter.setItemCount(pageLayouts[boardType].length);

		GameStateManager.getInstance().setBusy(true);

		// 初始化变量
		responseState = MessageRouter.getFightHandler();
		messageBox = new MessageBox();
		messageBox.selected = true;

		// 初始化控件
		itemList = new ItemList();
		itemList.setDecorPainter(this);
		itemList.setItemRenderer(this);
		itemList.initGrid(0);
		// A cursor of -1 means no row is selected and focus stays on the tabs.
		itemList.setCursor((short) -1);

		// 初始化文字信息
		pageInfo = "";

		actionMenu = new OptionMenu();
		actionMenu.dimBackground = true;

		// 初始化参数
		currentPage = 1;
		pendingPage = 1;
		// Page size sent to the server is the list's column count after an empty initGrid.
		pageSize = itemList.columnCount;

		StringBuffer sb2 = new StringBuffer();
	    sb2.append(MarkupText.itemTextTag(0xFF0000, "左软键")).append("或").append(MarkupText.itemTextTag(0xFF0000, "中间键")).append("开始选择,");
	    sb2.append(MarkupText.itemTextTag(0xFF0000, "*键")).append("发帖,");
	    sb2.append(MarkupText.itemTextTag(0xFF0000, "#键")).append("回帖,");
	    sb2.append(MarkupText.itemTextTag(0xFF0000, "0键")).append("刷新");
	    ScreenPainter.showPopup(sb2.toString(), 0);

	    // 发送请求信息
	    sendPageRequest((byte) 102);
	 }

	 public final void onKey(int key) {
		switch (state) {
		// An error box is up; once it returns a result the whole screen is closed.
		case 88:
			//错误提示对话框
			if (messageBox.handleKey2(key) != null) {
				pop();
				return;
			}
			break;
		case 101:
			// Re-places the current row's scrolling title at its row before the key may move the
			// cursor.
			if (responseState.postList.rowCount > 0)
			{
				itemRenderers[itemList.getCursor()].showAt(responseState.postList.items[itemList.getCursor()].title, 0, itemList.getOriginX(), itemList.getOriginY() + (itemList.getCursor() * itemList.itemSize), 180, itemList.itemSize, false);
				itemRenderers[itemList.getCursor()].setScroll(10);
			}

			// 返回分类栏
			if ((key == 3) && (itemList.getCursor() == 0)) {
				itemList.setCursor((short) -1);
				state = 102;
				return;
			} else if (key == 10) {// 刷新
				sendPageRequest((byte) 101);
			} else if (key == 2) {// 下页
				// Example: with 3 pages and page 3 shown, key 2 does nothing; on page 2 it
				// requests page 3.
				if (currentPage < pageCount) {
					pendingPage = (short) (currentPage + 1);
					sendPageRequest((byte) 101);
				}
			} else if (key == 0) {// 上页
				if (currentPage > 1) {
					pendingPage = (short) (currentPage - 1);
					sendPageRequest((byte) 101);
				}
			} else if (key == 11) {// 发帖
				if(boardType != 1)
				{
					PostForm.getInstance().open((byte) 0, -1, null, boardType, pageSize);
					screenManager = PostForm.getInstance();
				    ((BasePanel2) screenManager).setListener(this);
					// Remembers whether the list or tabs had focus, so closing the form returns
					// there.
					phase = state;
					state = 111;
				}
			} else if (key == 12) {// 回帖
				if(responseState.postList.items[(int)itemList.getCursor()].canReply)
				{
				    PostForm.getInstance().open((byte) 1, responseState.postList.items[(int)itemList.getCursor()].id, responseState.postList.items[(int)itemList.getCursor()].replyTemplate, boardType, pageSize);
				    screenManager = PostForm.getInstance();
				    ((BasePanel2) screenManager).setListener(this);
					state = 111;
				    phase = 101;
				}
			}

			// 按键处理
			KeyResult listAction;

			// Result code 1 leaves the list for the tabs; code 0 opens the row's action menu if it
			// has buttons.
			if ((listAction = itemList.handleKey2(key)).code == 1) {
				itemList.setCursor((short) -1);
				state = 102;
			} else if (listAction.code == 0) {
				if (responseState.postList.items[(int)itemList.getCursor()].buttons.length > 0) {
					actionMenu.setItems(responseState.postList.items[(int)itemList.getCursor()].buttons, GameConfig.screenWidth >> 1, itemList.getCursorY());
					state = 105;
				}
			}

			// Turns wrapping back off for the row that now has the cursor.
			if (itemList.getCursor() >= 0)
				itemRenderers[itemList.getCursor()].setNoWrap(false);
			break;
		case 102:

			if ((key == 11) && (boardType != (byte) 1)) {// 发帖
				PostForm.getInstance().open((byte) 0, -1, null, boardType, pageSize);
				screenManager = PostForm.getInstance();
			    ((BasePanel2) screenManager).setListener(this);
				phase = state;
				state = 111;
				return;
			}

			// 按键处理
			KeyResult tabAction;
			if ((tabAction = ScreenPainter.handleItemCommand(key)).code == 1) {
				pop();
				return;
			} else if (tabAction.code == 0) {
				// Params 97 and 101 move focus down into the list, but only if the page has rows.
				if ((tabAction.param == 97) || (tabAction.param == 101)) {
					if (responseState.postList.rowCount > 0) {
						itemList.setCursor((short) 0);
						itemRenderers[(int) itemList.getCursor()].setNoWrap(false);
						state = 101;
					}
				} else if(boardType == 0){
					// Tab i selects board i + 1; the new board always starts from page 1.
					boardId = (byte) (ScreenPainter.getSelectedIndex() + 1);
					currentPage = 1;
					pendingPage = 1;
					sendPageRequest((byte) 102);
					return;
				}
			}
			break;
		case 105:
			KeyResult menuAction;
			if ((menuAction = actionMenu.handleKey2(key)).code == 1) {
				state = 101;
				return;
			} else if (menuAction.code == 0) {
				String option;
				// Dispatches on the label of the chosen menu entry.
				if ((option = responseState.postList.items[itemList.getCursor()].buttons[menuAction.param]) == "变色") {
					// 打开变色界面
					push(new ColorPickerScreen());
					phase = 101;
					return;
				} else if (option == "回复") {
					PostForm.getInstance().open((byte) 1, responseState.postList.items[(int)itemList.getCursor()].id, responseState.postList.items[(int)itemList.getCursor()].replyTemplate, boardType, pageSize);
					screenManager = PostForm.getInstance();
					((BasePanel2) screenManager).setListener(this);
					state = 111;
				    phase = 101;

				} else if (option == "查看") {
					push(new PostListScreen(responseState.postList.items[(int)itemList.getCursor()].id));
					phase = 101;
				}
			}
			break;
		case 111:
			// Any key that reaches this screen while the post form is open restores the saved
			// focus.
			state = phase;
			if (state == 102) {
				itemList.setCursor((short) -1);
			}
			break;
		}
	}

	/**
	 * Builds message 16 with role id, server slot, board, page size and the pending page, and
	 * sends it through the handler. The screen then waits in state 100 until update sees the
	 * reply, and nextPhase is the state entered afterwards.
	 */
	private void sendPageRequest(byte nextPhase) {
		BasePacket handler = responseState;
		NetMessage packet = new NetMessage();
		packet.setId(16);
		packet.writeInt(PlayerData.getInstance().getRoleId());
		packet.writeByte((byte) PlayerData.getInstance().getServerSlot());
		packet.writeByte(boardId);
		packet.writeByte(pageSize);
		packet.writeShort(pendingPage);
		handler.writeTo(packet);
		state = 100;
		this.phase = nextPhase;
	}

	public final void update() {
		// A server error in any state shows the message box, which closes the screen when
		// acknowledged.
		if (responseState.flagF) {
			responseState.flagF = false;
			messageBox.setOkMessage(responseState.textF);
			state = 88;
		}

		if (state == 100) {
			if (responseState.loadPending) {
				responseState.loadPending = false;
				// levelA 0 means the page loaded; otherwise nameA holds the text shown in the
				// error box.
				if (responseState.levelA == 0) {
					if (responseState.postList.total > 0) { currentPage = pendingPage; }

					// 初始化帖子列表
					itemList.initGrid(responseState.postList.rowCount);

					itemRenderers = new HintOverlay[responseState.postList.rowCount];
					// One overlay per row, each placed at the row's top: origin Y plus i times the
					// row height, 180 pixels wide.
					for (int i = 0; i < itemRenderers.length; i++)
					{
						itemRenderers[i] = new HintOverlay();
						itemRenderers[i].showAt(responseState.postList.items[i].title, 0, itemList.getOriginX(), itemList.getOriginY() + i * (itemList.itemSize), 180, itemList.itemSize, false);
						itemRenderers[i].setScroll(10);
					}

					// 设置分页信息
					postCount = responseState.postList.total;
					// Rounds up, so 23 posts at 10 per page gives 3 pages.
					pageCount = (int) Math.ceil((double) (responseState.postList.total) / (double) (pageSize));
					StringBuffer info = new StringBuffer();
					info.append("共").append(postCount).append("贴");
					// With no posts the label reads 1/1 instead of the computed 1/0.
					if (responseState.postList.total == 0) {
						info.append("<").append(1).append("/").append(1).append(">");
					} else {
						info.append("<").append(currentPage).append("/").append(pageCount).append(">");
					}
					pageInfo = info.toString();

					// 恢复状态
					state = phase;
					// Going back to the tabs leaves no row selected. An empty page also returns
					// focus to the tabs, because itemRenderers[0] would not exist. Otherwise the
					// cursor goes to row 0.
					if (state == 102 || itemRenderers.length == 0) {
						state = 102;
						itemList.setCursor((short) -1);
					} else {
						itemList.setCursor((short) 0);
						itemRenderers[itemList.getCursor()].setNoWrap(false);
					}
				} else {
					messageBox.setOkMessage(responseState.nameA);
					state = 88;
				}
			}
		}
		else if(state == 106)
		{
			// levelE 0 reloads page 1 with the tabs focused, resetting board 0 to its first tab;
			// else textE is shown.
			if (responseState.actionPending) {
				responseState.actionPending = false;
				if (responseState.levelE == 0) {
					if (boardType == 0) {
						boardId = (byte)1;
						ScreenPainter.setSelectedIndex((byte)0);
					}
					currentPage = 1;
					pendingPage = 1;
					sendPageRequest((byte) 102);
				}
				else{
					state = phase;
					push(new MessageScreen(responseState.textE));
				}
			}
			// levelD 0 opens the selected post and sets returnToList so onExit reloads the page
			// when that screen returns.
			if (responseState.flagD) {
				responseState.flagD = false;
				if (responseState.levelD == 0) {
					phase = 101;
					state = 101;
					returnToList = true;
					push(new PostListScreen(responseState.postList.items[(int)itemList.getCursor()].id));
				}
				else{
					phase = 101;
					state = 101;
					push(new MessageScreen(responseState.textD));
				}
			}
			// levelC 0 reloads the current page with the list focused; other levels show textC.
			if (responseState.replyPending) {
				responseState.replyPending = false;
				if (responseState.levelC == 0) {
					sendPageRequest((byte) 101);
				}
				else{
					phase = 101;
					state = 101;
					push(new MessageScreen(responseState.textC));
				}
			}
		}
	}

	public final void render(Graphics g) {
		ScreenPainter.drawFillScreen(g);
		// The tab row is drawn highlighted only while the tabs have focus.
		ScreenPainter.drawItemRowCompact(g,normalCells, selectedCells, state == 102, 3, -17);
		ScreenPainter.drawPopup(g, 0x66A6D8);

		switch (state) {
		case 88:
			messageBox.draw(g);
			break;
		case 100:
			ScreenPainter.drawWaitBarSelected(g);
			return;
		case 101:
			itemList.draw(g);
			drawPageInfo(g);
			return;
		case 102:
			itemList.draw(g);
			drawPageInfo(g);
			return;
		case 105:
			itemList.draw(g);
			drawPageInfo(g);
			actionMenu.draw(g);
			return;
		case 106:
			ScreenPainter.drawWaitBarSelected(g);
			return;
		}
	}

	private void drawPageInfo(Graphics g) {
		// Resets the clip so the label below the list is not cut off by earlier drawing.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int x = GameConfig.screenWidth / 2 - 3;
		int y = GameConfig.screenHeight - 45;
		Painter.drawText(g, pageInfo, x, y, Graphics.TOP | Graphics.HCENTER, 0);
	}

	public final void onClose() {
		// A form closed without submitting restores the saved focus; a submitted one waits in 106
		// for the server's answer.
		if (screenManager.submitted == 0) {
			state = phase;
			if (state == 102) {
				itemList.setCursor((short) -1);
			}
		} else {
			state = 106;
		}
	}

	/**
	 * Sends message 24 with the selected post's id and the chosen color, then waits in state 106
	 * for the reply.
	 */
	public final void setPostColor(int color)
	{
		BasePacket handler = responseState;
		NetMessage packet = new NetMessage();
		packet.setId(24);
		packet.writeInt(PlayerData.getInstance().getRoleId());
		packet.writeByte((byte) PlayerData.getInstance().getServerSlot());
		packet.writeInt(responseState.postList.items[itemList.getCursor()].id);
		packet.writeInt(color);
		packet.writeByte(pageSize);
		handler.writeTo(packet);
		phase = 106;
		state = 106;
	}

	/**
	 * Runs when a pushed screen returns here; it restores the saved state and reloads only if
	 * returnToList was set. The hint shown again leaves out the refresh key.
	 */
	public final void onExit() {
		super.onExit();
		state = phase;
		if(returnToList)
		{
			sendPageRequest((byte) 101);
		}
		returnToList = false;
		StringBuffer sb2 = new StringBuffer();
	    sb2.append(MarkupText.itemTextTag(0xFF0000, "左软键")).append("或").append(MarkupText.itemTextTag(0xFF0000, "中间键")).append("开始选择,");
	    sb2.append(MarkupText.itemTextTag(0xFF0000, "*键")).append("发帖,");
	    sb2.append(MarkupText.itemTextTag(0xFF0000, "#键")).append("回帖");
	    ScreenPainter.showPopup(sb2.toString(), 0);
	}
}
