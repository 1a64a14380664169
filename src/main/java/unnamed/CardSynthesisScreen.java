/*
 * Drives a card slot and card synthesis screen as a state machine: onKey reacts to input in each
 * state, update polls reply flags on the shared GameStateMessage, and render draws the view that
 * matches the state. A request clears its reply flag and writes a NetMessage through gameState,
 * and the screen then waits in STATE_ACTION_VIEW until update sees the flag set and moves on to a
 * dialog, menu or detail view. The field phase remembers the state a request came from, so dialogs
 * can return there, and paintMainPanel draws the synthesis panel instead of the slot panel while
 * phase is STATE_CARD_DETAIL. Images load asynchronously through TextLabel objects, and the
 * initialized flag splits each load into one start step and later polling steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ingredient TreeView calls renderNode for each row and the action VerticalList calls
 * paintItem for each entry, both through this object. State 100 waits for the first card data and
 * state 102 hands keys to the page tab bar; neither has a named constant.
 */
public final class CardSynthesisScreen extends Screen implements ActionListener, NodeRenderer {
    private static final int STATE_SLOT_SELECT = 101;
    private static final int STATE_CHOICE_DIALOG = 103;
    private static final int STATE_ARROW_DIALOG = 104;
    private static final int STATE_OPTION_MENU = 105;
    private static final int STATE_ACTION_VIEW = 106;
    private static final int STATE_CARD_DETAIL = 107;
    private static final int STATE_TREE_BROWSE = 110;
    private static final int STATE_ACTION_LIST = 111;

    private int panelX, panelY;
    private int slotStartX;
    private Image cardBackImage;
    private Image cardOkImage;

    /**
     * Drawn after a tree row's text when the row's index equals one of gameState.equippedCardIds.
     */
    private String equippedLabel = "(已装备)";

    /**
     * Rebuilt by buildIngredientList after card data arrives and after a successful unlock; group
     * nodes are its roots and card nodes are their children.
     */
    private TreeView ingredientList;
    /**
     * Built once for each detail reply; its only component is a frame showing the whole
     * leftCardImage, and its box position anchors the rest of the detail layout.
     */
    private PopupFrame cardPreview;
    private TextLabel leftCardImage;
    private TextLabel rightCardImage;
    private MarkupText titleText;
    private MarkupText descriptionText;
    /**
     * Lays out gameState.extraAttributes in the detail view; attributeMenu below it holds the
     * material text and is the box that receives scrolling keys.
     */
    private MessageBox ingredientMenu;
    private MessageBox attributeMenu;
    private TitleBar hintPanel;
    private int previewX;
    private int previewY;
    private int previewRight;
    private int titleY;
    private int titleX;
    private int descriptionX;
    private int descriptionY;
    private int hintX;
    /**
     * Holds a pixel width, not a height: the widest attribute line, widened by material lines in
     * update and overwritten by paintItem, and used to center message boxes on halfWidth.
     */
    private int descLineHeight;
    private int attributeY;
    private int attributeListY;
    /**
     * Set when a tree row is chosen; sent with messages 852 and 854 and used for every unlock
     * check in the detail view.
     */
    private int selectedCardId;

    private VerticalList actionMenu;
    /**
     * Rebuilt on each paintItem call for the highlighted entry, so it always shows that entry's
     * attributes.
     */
    private MessageBox equipMenu;
    private int actionMenuX;
    private int actionMenuY;

    /**
     * Shared object that sends every outgoing message and holds every reply flag and reply field
     * this screen reads.
     */
    private GameStateMessage gameState;

    /**
     * Loads the three fixed UI images up front because slot frames, the preview frame and tree
     * icons draw from them without null checks.
     */
    public CardSynthesisScreen() {
        cardBackImage = UiAssets.loadUiImage("cardB");
        cardOkImage = UiAssets.loadUiImage("cardOkB");
        magicCardImage = UiAssets.loadUiImage("magicCard");
        gameState = MessageRouter.getGroupHandler();
    }

    /**
     * Sends request 834 and clears cardDataReceived, so state 100 waits for a fresh reply instead
     * of reusing an old one.
     */
    public final void onEnter() {
        ScreenPainter.showMessage(KeyLayouts.keyCodes);
        ScreenPainter.setPageIndex(4);
        NetMessage msg = new NetMessage();
        msg.setId(834);
        gameState.writeTo(msg);
        gameState.cardDataReceived = false;
        state = 100;
    }
    public final void onKey(int key) {
        KeyResult r;
        NetMessage msg;
        switch (state) {
            case STATE_SLOT_SELECT:
                switch (key) {
                    case 0:
                        // Steps the selection down with wrap, so slot 0 goes to 3; the bounds 0 to
                        // 3 are fixed here and are not taken from slotCount.
                        selectedSlot = (byte)(selectedSlot - 1 < 0 ? 3 : selectedSlot - 1);
                        return;
                    case 1:
                        state = STATE_TREE_BROWSE;
                        return;
                    case 2:
                        selectedSlot = (byte)(selectedSlot + 1 > 3 ? 0 : selectedSlot + 1);
                        return;
                    case 3:
                    // Keys 3 and 22 return control to the tab bar in state 102.
                    case 22:
                        state = 102;
                        return;
                    case 5:
                    case 21:
                        // Message 836 carries the slot as 1-based, so selectedSlot 2 is written as
                        // 3. phase keeps STATE_SLOT_SELECT, so the arrow dialog and option menu
                        // reached from the reply know to open the swap and unequip choices.
                        gameState.slotInfoReceived = false;
                        msg = new NetMessage();
                        msg.setId(836);
                        msg.writeByte((byte)(selectedSlot + 1));
                        gameState.writeTo(msg);
                        phase = state;
                        state = STATE_ACTION_VIEW;
                        return;
                    default:
                        return;
                }
            case 102:
                // Code 1 pops the screen; code 0 with param 101 or 97 enters slot selection, param
                // 98 pushes a SkillScreen, and any other param is ignored.
                if ((r = ScreenPainter.handlePageCommand(key)).code == 1) {
                    pop();
                    return;
                } else if (r.code == 0) {
                    if (r.param != 101 && r.param != 97) {
                        if (r.param == 98) {
                            delegatePush(new SkillScreen((byte)0));
                        }
                        return;
                    }
                    state = STATE_SLOT_SELECT;
                    return;
                }
                return;
            case STATE_CHOICE_DIALOG:
                // Confirm and cancel both close the dialog and return to the state saved in phase.
                switch ((r = MessageBox.getInstance().handleKey2(key)).code) {
                    case 1:
                    case 0:
                        state = phase;
                        // After an equip reply, phase is STATE_ACTION_LIST, but the dialog returns
                        // to slot selection rather than the equip list.
                        if (phase == STATE_ACTION_LIST) {
                            state = STATE_SLOT_SELECT;
                        }
                        // Resetting phase to -1 stops paintMainPanel from taking the synthesis
                        // panel branch.
                        phase = -1;
                        return;
                    default:
                        return;
                }
            case STATE_ARROW_DIALOG:
                if ((r = MessageBox.getAltInstance().handleKey2(key)).code == 1) {
                    state = phase;
                    phase = -1;
                    return;
                } else if (r.code == 0) {
                    // Confirming after a synthesis reply of mode 1 sends message 854 with the
                    // chosen card id; its reply is read from unlockReceived.
                    if (phase == STATE_CARD_DETAIL) {
                        msg = new NetMessage();
                        msg.setId(854);
                        msg.writeInt(selectedCardId);
                        gameState.writeTo(msg);
                        gameState.unlockReceived = false;
                        state = STATE_ACTION_VIEW;
                        return;
                    } else if (phase == STATE_SLOT_SELECT) {
                        OptionMenu.getMenu().setItems(actionNames, -1, -1);
                        state = STATE_OPTION_MENU;
                        return;
                    }
                }
                return;
            case STATE_OPTION_MENU:
                // Cancel goes back to the arrow dialog, which render still draws under the menu.
                if ((r = OptionMenu.getMenu().handleKey2(key)).code == 1) {
                    state = STATE_ARROW_DIALOG;
                    return;
                } else if (r.code == 0) {
                    // Param 0, the first actionNames entry, sends 838 with the 1-based slot and is
                    // answered through swapReceived; param 1 sends 848 and is answered through
                    // unequipReceived.
                    if (r.param == 0) {
                        gameState.swapReceived = false;
                        msg = new NetMessage();
                        msg.setId(838);
                        msg.writeByte((byte)(selectedSlot + 1));
                        gameState.writeTo(msg);
                        state = STATE_ACTION_VIEW;
                        return;
                    } else if (r.param == 1) {
                        gameState.unequipReceived = false;
                        msg = new NetMessage();
                        msg.setId(848);
                        msg.writeByte((byte)(selectedSlot + 1));
                        gameState.writeTo(msg);
                        state = STATE_ACTION_VIEW;
                        return;
                    }
                    return;
                }
                return;
            case STATE_CARD_DETAIL:
                // Restores the tree position saved when the detail request went out: savedScroll
                // holds the selected index and savedSelection the scroll offset.
                if (key == 22) {
                    ingredientList.selectedIndex = savedScroll;
                    ingredientList.setScrollOffset(savedSelection);
                    state = STATE_TREE_BROWSE;
                    return;
                } else if (key == 21 || key == 5) {
                    // Keys 21 and 5 request synthesis with 852 only for cards not yet unlocked; on
                    // unlocked cards they do nothing.
                    if (!isCardUnlocked(selectedCardId)) {
                        msg = new NetMessage();
                        msg.setId(852);
                        msg.writeInt(selectedCardId);
                        gameState.writeTo(msg);
                        gameState.synthesisReceived = false;
                        phase = state;
                        state = STATE_ACTION_VIEW;
                        return;
                    }
                } else {
                    // All other keys go to the materials box so it can scroll.
                    attributeMenu.handleKey2(key);
                    return;
                }
                return;
            case STATE_TREE_BROWSE:
                // Key 3 on the first row of an unscrolled list leaves for slot selection before
                // the TreeView sees it.
                if (ingredientList.getScrollOffset() == 0 && ingredientList.selectedIndex == 0 && key == 3) {
                    state = STATE_SLOT_SELECT;
                    return;
                } else if ((r = ingredientList.handleKey2(key)).code == 1) {
                    state = STATE_SLOT_SELECT;
                    return;
                } else if (r.code == 0) {
                    // Group rows are built with empty text and no parent, so choosing one sends
                    // nothing.
                    if (ingredientList.findSelected().getText() != null && ingredientList.findSelected().getText().length() == 0 && ingredientList.findSelected().getParent() == null) {
                        return;
                    }
                    savedScroll = ingredientList.selectedIndex;
                    savedSelection = ingredientList.getScrollOffset();
                    // r.param goes out as the card id and is kept for the detail view and the
                    // later unlock.
                    selectedCardId = r.param;
                    msg = new NetMessage();
                    msg.setId(850);
                    msg.writeInt(r.param);
                    gameState.writeTo(msg);
                    gameState.cardDetailReceived = false;
                    phase = state;
                    state = STATE_ACTION_VIEW;
                    return;
                }
                return;
            case STATE_ACTION_LIST:
                if ((r = actionMenu.handleKey2(key)).code == 1) {
                    state = STATE_SLOT_SELECT;
                    return;
                } else if (r.code == 0) {
                    // Sends 840 with the 1-based slot and the card id at the list cursor, looked
                    // up in gameState.equipCardIds.
                    gameState.equipReplied = false;
                    msg = new NetMessage();
                    msg.setId(840);
                    msg.writeByte((byte)(selectedSlot + 1));
                    msg.writeInt(gameState.equipCardIds[actionMenu.getCursor()]);
                    gameState.writeTo(msg);
                    phase = state;
                    state = STATE_ACTION_VIEW;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void update() {
        switch (state) {
            case 100:
                if (gameState.cardDataReceived) {
                    // The first poll after data computes the slot layout. For example, a screen
                    // width of 240 gives panelWidth 230, and four 40-pixel slots leave (230 - 160)
                    // / 5 = 14 pixels of gap, so the first slot is at x 19. The divisor 5 gives
                    // one gap before, between and after four slots.
                    if (initialized) {
                        panelX = 10;
                        panelY = 25;
                        marginX = 5;
                        panelWidth = GameConfig.screenWidth - (marginX << 1);
                        rowSpacing = 4;
                        slotWidth = cardBackImage.getWidth();
                        slotHeight = cardBackImage.getHeight();
                        slotGap = (panelWidth - gameState.slotCount * slotWidth) / 5;
                        slotStartX = marginX + slotGap;
                        // With panelY 25 and rowSpacing 4, the slots start at y 43, below the
                        // header bar.
                        slotY = panelY + rowSpacing + 14;
                        loadIngredientImages();
                        buildIngredientList();
                        initialized = false;
                    }
                    // Later polls wait until every card and bonus image has loaded, then restore
                    // initialized so the next load starts fresh.
                    if (!initialized && ingredientsReady()) {
                        initialized = true;
                        gameState.cardDataReceived = false;
                        state = 102;
                        return;
                    }
                }
                return;
            case STATE_ACTION_VIEW:
                if (gameState.slotInfoReceived) {
                    gameState.slotInfoReceived = false;
                    // Slot info result -1 shows a plain message, 1 shows the card description with
                    // an arrow dialog, and 2 opens the list of cards to equip.
                    if (gameState.slotInfoResult == -1) {
                        MessageBox.getInstance().setOkMessage(gameState.slotInfoMessage);
                        state = STATE_CHOICE_DIALOG;
                        return;
                    } else if (gameState.slotInfoResult == 1) {
                        StringBuffer buf = new StringBuffer();
                        // The reply's quality counts from 1, so it is shifted down by one before
                        // it picks a color.
                        buf.append(gameState.slotCardInfo.format(gameState.slotCardName, colorForQuality((byte)(gameState.slotCardQuality - 1)), 10079487));
                        // The combo reward block is appended only when comboStatus is 0; "/m"
                        // starts a new line in the markup.
                        if (gameState.comboStatus == 0) {
                            buf.append(MarkupText.itemTextTag(16759554, rewardTitle)).append("/m").append(gameState.comboBonus.format(gameState.comboName + ":", 1622538, 16759554));
                        }
                        MessageBox.getAltInstance().setArrowMessage(buf.toString());
                        state = STATE_ARROW_DIALOG;
                        return;
                    } else if (gameState.slotInfoResult == 2) {
                        openActionMenu();
                        return;
                    }
                } else if (gameState.swapReceived) {
                    gameState.swapReceived = false;
                    // A swap result of 0 opens the list of cards that can be equipped; -1 shows
                    // the reply message.
                    if (gameState.swapResult == 0) {
                        openActionMenu();
                        return;
                    } else if (gameState.swapResult == -1) {
                        MessageBox.getInstance().setOkMessage(gameState.swapMessage);
                        state = STATE_CHOICE_DIALOG;
                        return;
                    }
                } else if (gameState.equipReplied) {
                    // Images are reloaded only after a successful equip; on failure the previous
                    // loaders, which state 100 already waited for, are polled instead.
                    if (initialized) {
                        if (gameState.equipResult == 0) {
                            loadIngredientImages();
                        }
                        initialized = false;
                    }
                    if (!initialized && ingredientsReady()) {
                        initialized = true;
                        gameState.equipReplied = false;
                        MessageBox.getInstance().setOkMessage(gameState.equipMessage);
                        state = STATE_CHOICE_DIALOG;
                        return;
                    }
                } else if (gameState.cardDetailReceived) {
                    // The first poll starts loading the two detail images, named by their ids plus
                    // the first asset extension.
                    if (initialized) {
                        leftCardImage = new TextLabel(true, (byte)10, new StringBuffer(String.valueOf(gameState.detailBackgroundId)).append(AssetTypes.EXTENSIONS[0]).toString());
                        leftCardImage.load();
                        rightCardImage = new TextLabel(true, (byte)10, new StringBuffer(String.valueOf(gameState.detailCardImageId)).append(AssetTypes.EXTENSIONS[0]).toString());
                        rightCardImage.load();
                        initialized = false;
                    }
                    // Once both images are ready, the whole detail layout is built a single time
                    // for this reply.
                    if (!initialized && synthesisReady()) {
                        initialized = true;
                        gameState.cardDetailReceived = false;
                        cardPreview = new PopupFrame();
                        try {
                            SpriteFrame frame = new SpriteFrame();
                            frame.region = new Rect(0, 0, leftCardImage.getImage().getWidth(), leftCardImage.getImage().getHeight());
                            frame.image = leftCardImage.getImage();
                            cardPreview.setSingleComponent(frame);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hintPanel = new TitleBar();
                        StringBuffer hint = new StringBuffer();
                        hint.append("按").append(GameConfig.leftSoftKeyLabel).append("或").append(GameConfig.centerKeyLabel).append("合成卡片");
                        hintPanel.setText(hint.toString());
                        previewX = 16;
                        previewY = cardPreview.boxY + 15;
                        previewRight = previewX + cardOkImage.getWidth();
                        titleY = previewY + (cardOkImage.getHeight() - (FontMetrics.lineHeight << 1)) / 2;
                        titleX = GameConfig.screenWidth - previewRight;
                        titleText = MarkupText.create(gameState.cardTitle, FontMetrics.font, titleX);
                        descriptionX = previewX + 5;
                        // The description starts below whichever ends lower, the card frame or the
                        // wrapped title.
                        descriptionY = Math.max(previewY + cardOkImage.getHeight(), titleY + titleText.getLineCount() * FontMetrics.lineHeight);
                        // Used as the wrap width of the description, leaving a 5-pixel margin on
                        // the right.
                        hintX = GameConfig.screenWidth - descriptionX - 5;
                        StringBuffer desc = new StringBuffer();
                        desc.append(synthesisConditionLabel).append(MarkupText.itemTextTag(16579725, gameState.synthesisCondition)).append("/m").append(extraAttrLabel);
                        descriptionText = MarkupText.create(desc.toString(), FontMetrics.font, hintX);
                        attributeY = descriptionY + descriptionText.getLineCount() * FontMetrics.lineHeight;
                        descLineHeight = gameState.extraAttributes.getMaxWidth();
                        ingredientMenu = new MessageBox();
                        // The attribute box is centered on halfWidth using its widest line and is
                        // as tall as its lines.
                        ingredientMenu.layoutMessageAt(gameState.extraAttributes.toMarkup(10079487), (byte)-1, 16777215, GameConfig.halfWidth - descLineHeight / 2 - 1, attributeY, FontMetrics.lineHeight * gameState.extraAttributes.getLineCount());
                        // Leaves one spare line above the materials box, where paintSynthesisPanel
                        // draws materialLabel.
                        attributeListY = attributeY + FontMetrics.lineHeight * gameState.extraAttributes.getLineCount() + FontMetrics.lineHeight;
                        attributeMenu = new MessageBox();
                        // Widens descLineHeight to the widest material line before the materials
                        // box is centered with it.
                        String[] lines = MarkupText.splitOn(gameState.materialText, "/m");
                        for (int i = 0; i < lines.length; i++) {
                            MarkupText sz = MarkupText.parse(lines[i]);
                            descLineHeight = Math.max(descLineHeight, sz.maxLineWidth());
                        }
                        // The materials box reaches down to the screen bottom, less 20 pixels plus
                        // half a line.
                        attributeMenu.layoutMessageAt(gameState.materialText, (byte)-1, 16777215, GameConfig.halfWidth - descLineHeight / 2 - 1, attributeListY, GameConfig.screenHeight - attributeListY - (20 + FontMetrics.lineHeight / 2));
                        state = STATE_CARD_DETAIL;
                        return;
                    }
                } else if (gameState.synthesisReceived) {
                    gameState.synthesisReceived = false;
                    // Result -1, or result 0 with mode 0, shows a plain message; mode 1 shows an
                    // arrow dialog whose confirmation sends the unlock request 854.
                    if (gameState.synthesisResult == -1) {
                        MessageBox.getInstance().setOkMessage(gameState.synthesisMessage);
                    } else if (gameState.synthesisResult == 0) {
                        if (gameState.synthesisMode == 1) {
                            MessageBox.getAltInstance().setArrowMessage(gameState.synthesisMessage);
                            state = STATE_ARROW_DIALOG;
                            return;
                        } else if (gameState.synthesisMode == 0) {
                            MessageBox.getInstance().setOkMessage(gameState.synthesisMessage);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    state = STATE_CHOICE_DIALOG;
                    return;
                } else if (gameState.unlockReceived) {
                    gameState.unlockReceived = false;
                    // On success the local unlocked flag is set, so isCardUnlocked and the tree's
                    // row colors change without a new card data request; the rebuilt tree is a new
                    // TreeView.
                    if (gameState.unlockResult == 0) {
                        markCardUnlocked(selectedCardId);
                        loadIngredientImages();
                        buildIngredientList();
                    }
                    MessageBox.getInstance().setOkMessage(gameState.unlockMessage);
                    state = STATE_CHOICE_DIALOG;
                    return;
                } else {
                    if (gameState.unequipReceived) {
                        gameState.unequipReceived = false;
                        MessageBox.getInstance().setOkMessage(gameState.unequipMessage);
                        // Images are reloaded only after a successful unequip, so the slot panel
                        // drops the removed card.
                        if (gameState.unequipResult == 0) {
                            loadIngredientImages();
                        }
                        state = STATE_CHOICE_DIALOG;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Builds the equip list for gameState.equipOptions and centers it. With a line height of 12,
     * menuHeight is 18 * 3 + 20 + 48 = 122.
     */
    private void openActionMenu() {
        actionMenu = new VerticalList();
        int menuHeight = (FontMetrics.lineHeight + 6) * 3 + 20 + (FontMetrics.lineHeight << 2);
        int menuWidth = FontMetrics.charWidth * 10 + 10;
        actionMenu.setup(gameState.equipOptions.length, GameConfig.halfWidth - menuWidth / 2, GameConfig.halfHeight - menuHeight / 2, FontMetrics.lineHeight + 6, 3, true, false, false);
        actionMenu.setItemRenderer(this);
        actionMenuX = actionMenu.getOriginX();
        // paintItem draws the highlighted entry's attribute block from this y, which sits a line
        // and 20 pixels below the list's first cell.
        actionMenuY = FontMetrics.lineHeight + (actionMenu.getOriginY() + actionMenu.getCellSize() + 20);
        state = STATE_ACTION_LIST;
    }

    /**
     * Fills three parallel arrays indexed by equipped position; slotLevels holds each card's
     * 1-based slot number, and the slot lookups below search it. Loads only start here, and
     * ingredientsReady polls for them.
     */
    private void loadIngredientImages() {
        slotLevels = new byte[gameState.equippedCount];
        cardLoaders = new TextLabel[gameState.equippedCount];
        bonusLoaders = new TextLabel[gameState.equippedCount];
        for (int i = 0; i < gameState.equippedCount; i++) {
            slotLevels[i] = gameState.equippedSlots[i];
            cardLoaders[i] = new TextLabel(true, (byte)10, new StringBuffer(String.valueOf(gameState.equippedCardImageIds[i])).append(AssetTypes.EXTENSIONS[0]).toString());
            cardLoaders[i].load();
            bonusLoaders[i] = new TextLabel(true, (byte)10, new StringBuffer(String.valueOf(gameState.equippedBonusImageIds[i])).append(AssetTypes.EXTENSIONS[0]).toString());
            bonusLoaders[i].load();
        }
    }

    private void buildIngredientList() {
        // The list starts at the same y as the divider drawn under the slot row.
        ingredientList = new TreeView(26, slotStartX, 4, slotY + slotHeight + rowSpacing, rowSpacing, 20 + FontMetrics.lineHeight / 2);
        ingredientList.setRenderer(this);
        for (int i = 0; i < gameState.groupCount; i++) {
            ChoiceItem group = new ChoiceItem("", true, gameState.groupIds[i], 0);
            // cost holds the group index, which renderNode uses both as the quality color and to
            // pick the group icon cell.
            group.cost = (byte)i;
            for (int j = 0; j < gameState.groupSizes[i]; j++) {
                // The unlocked flag is passed as the fourth argument; renderNode uses the quality
                // color for a row only when getMarker() is 1.
                ChoiceItem card = new ChoiceItem(gameState.groupCardNames[i][j], true, gameState.groupCardIds[i][j], gameState.groupCardUnlocked[i][j]);
                card.cost = (byte)i;
                group.addChild(card);
            }
            ingredientList.addNode(group);
        }
    }

    public final void render(Graphics g) {
        switch (state) {
            case STATE_SLOT_SELECT:
            case 102:
            case STATE_TREE_BROWSE:
                paintMainPanel(g);
                return;
            case STATE_CHOICE_DIALOG:
                paintMainPanel(g);
                MessageBox.getInstance().draw(g);
                return;
            case STATE_ARROW_DIALOG:
                paintMainPanel(g);
                MessageBox.getAltInstance().draw(g);
                return;
            case STATE_OPTION_MENU:
                paintMainPanel(g);
                MessageBox.getAltInstance().draw(g);
                OptionMenu.getMenu().draw(g);
                return;
            case STATE_ACTION_VIEW:
                paintMainPanel(g);
                // The wait bar stays over the panel while a request is pending.
                ScreenPainter.drawWaitBarLeft(g);
                return;
            case STATE_CARD_DETAIL:
                paintSynthesisPanel(g);
                return;
            case 100:
                ScreenPainter.drawTabBar(g, true);
                ScreenPainter.drawWaitBarLeft(g);
                return;
            case STATE_ACTION_LIST:
                paintMainPanel(g);
                if (actionMenu != null) {
                    actionMenu.paintFramed(g, true);
                }
                return;
            default:
                return;
        }
    }
    /**
     * Draws the card detail view, showing the MP bar only for unlocked cards and the status bars
     * otherwise.
     */
    private void paintSynthesisPanel(Graphics g) {
        cardPreview.paintFrame(g, false);
        Painter.fillRect(g, cardPreview.boxX - 2, cardPreview.boxY + 9, cardPreview.boxWidth + 4, cardPreview.boxHeight - 8, 3285309);
        hintPanel.draw(g);

        if (isCardUnlocked(selectedCardId)) {
            UiAssets.drawMpBar(g, GameConfig.screenWidth - 3, GameConfig.screenHeight - 3);
        } else {
            UiAssets.drawStatusBars(g);
        }

        Painter.resetClip(g);
        if (rightCardImage.getImage() != null) {
            // Anchor 20 is TOP | LEFT, as in MIDP's Graphics constants.
            g.drawImage(rightCardImage.getImage(), previewX, previewY, 20);
        }
        // The frame image is drawn one pixel left and two up, over the card image.
        g.drawImage(cardOkImage, previewX - 1, previewY - 2, 20);
        titleText.drawAll(g, previewRight, titleY, FontMetrics.lineHeight, 16777215);
        descriptionText.drawAll(g, descriptionX, descriptionY, FontMetrics.lineHeight, 16777215);
        ingredientMenu.drawAt(g, ingredientMenu.getTop(), false);
        // materialLabel sits in the spare line kept above the materials box.
        Painter.drawText(g, materialLabel, descriptionX, attributeListY - FontMetrics.lineHeight, 20, 16777215);
        attributeMenu.drawAt(g, attributeMenu.getTop(), false);
    }

    private void paintMainPanel(Graphics g) {
        // While a request from the detail view is pending, its dialogs and the wait bar are drawn
        // over the detail view instead of the slot panel.
        if (phase == STATE_CARD_DETAIL) {
            paintSynthesisPanel(g);
            return;
        }

        ScreenPainter.drawTabBar(g, state == 102);
        ingredientList.paintAll(g);

        // Divider
        g.setColor(0);
        g.drawLine(marginX + 10, slotY + slotHeight + rowSpacing, marginX + panelWidth - 10, slotY + slotHeight + rowSpacing);

        byte i = 0;
        // Slot i sits at slotStartX + i * (slotWidth + slotGap); with the numbers above, slot 2 is
        // at 19 + 2 * 54 = 127.
        while (i < gameState.slotCount) {
            // Slot background
            if (gameState.slotStates[i] == 0) {
                if (getSlotImage(i) != null) {
                    Painter.drawImage(g, getSlotImage(i), slotStartX + i * (slotWidth + slotGap) + 1, slotY + 2, 0, 0, getSlotImage(i).getWidth(), getSlotImage(i).getHeight());
                } else {
                    Painter.fillRect(g, slotStartX + i * (slotWidth + slotGap) + 1, slotY + 2, 32, 45, 8811912);
                }
            }
            // Slot frame
            if (gameState.slotStates[i] <= 0 && gameState.slotStates[i] != -1) {
                Painter.drawImage(g, cardOkImage, slotStartX + i * (slotWidth + slotGap), slotY, 0, 0, cardOkImage.getWidth(), cardOkImage.getHeight());
            } else {
                Painter.drawImage(g, cardBackImage, slotStartX + i * (slotWidth + slotGap), slotY, 0, 0, cardBackImage.getWidth(), cardBackImage.getHeight());
            }
            i++;
        }

        if (state == STATE_SLOT_SELECT) {
            // Selection box
            UiAssets.drawItemsBox(g, slotStartX + selectedSlot * (slotWidth + slotGap), slotY, slotWidth, slotHeight);

            int color = 16777215;
            StringBuffer info = new StringBuffer();
            // State 0 shows the equipped card's name in its group's color or the unequipped label,
            // -1 shows the not-open label, and any other value appears in the progress text.
            if (gameState.slotStates[selectedSlot] == 0) {
                if (hasSlotCard(selectedSlot)) {
                    info.append(getSlotName(selectedSlot));
                    color = colorForQuality(findIngredientGroup(getSlotValue(selectedSlot)));
                } else {
                    info.append(unequippedLabel);
                }
            } else if (gameState.slotStates[selectedSlot] == -1) {
                info.append(notOpenLabel);
            } else {
                info.append("完成度").append(gameState.slotStates[selectedSlot]).append("开启");
            }

            int infoX = slotStartX + selectedSlot * (slotWidth + slotGap) + 1 + slotWidth;
            int infoY = slotY + 2 + slotHeight - FontMetrics.lineHeight;
            int infoW = FontMetrics.font.stringWidth(info.toString()) + 4;
            int infoH = FontMetrics.lineHeight + 2;
            // Keeps the info box on screen; infoX 200 with infoW 60 on a 240-wide screen moves to
            // 180.
            if (infoX + infoW > GameConfig.screenWidth) {
                infoX = GameConfig.screenWidth - infoW;
            }
            UiAssets.drawPanel(g, infoX, infoY, infoW, infoH);
            Painter.fillRect(g, infoX + 2, infoY + 2, infoW - 4, infoH - 4, 0);
            Painter.drawText(g, info.toString(), infoX + 2, infoY + 1, color);
        }

        // Header bar
        UiAssets.drawHeaderBar(g, panelX, panelY, gameState.collectedCount, gameState.totalCount);
        ScreenPainter.drawStartHint(g);
    }

    /**
     * This lookup and the three after it scan slotLevels for the first entry equal to slot + 1 and
     * read the matching position in their own parallel array.
     */
    private Image getSlotImage(byte slot) {
        byte i = 0;
        while (i < slotLevels.length) {
            if (slotLevels[i] == slot + 1) break;
            i++;
        }
        if (i < slotLevels.length) {
            return cardLoaders[i].getImage();
        }
        return null;
    }

    private String getSlotName(byte slot) {
        byte i = 0;
        while (i < slotLevels.length) {
            if (slotLevels[i] == slot + 1) break;
            i++;
        }
        if (i < slotLevels.length) {
            return gameState.equippedCardNames[i];
        }
        return null;
    }

    /**
     * Returns 0 for an empty slot; paintMainPanel calls it only after hasSlotCard succeeds.
     */
    private int getSlotValue(byte slot) {
        byte i = 0;
        while (i < slotLevels.length) {
            if (slotLevels[i] == slot + 1) break;
            i++;
        }
        if (i < slotLevels.length) {
            return gameState.equippedCardIds[i];
        }
        return 0;
    }

    private boolean hasSlotCard(byte slot) {
        byte i = 0;
        while (i < slotLevels.length) {
            if (slotLevels[i] == slot + 1) break;
            i++;
        }
        return i < slotLevels.length;
    }

    /**
     * Returns the index of the group that contains the card, used as a quality color; a card in no
     * group gets group 0.
     */
    private byte findIngredientGroup(int cardId) {
        byte i = 0;
        while (i < gameState.groupCount) {
            int j = 0;
            while (j < gameState.groupSizes[i]) {
                if (gameState.groupCardIds[i][j] == cardId) {
                    return i;
                }
                j++;
            }
            i++;
        }
        return 0;
    }

    /**
     * Returns false for a card id found in no group.
     */
    private boolean isCardUnlocked(int cardId) {
        byte i = 0;
        while (i < gameState.groupCount) {
            int j = 0;
            while (j < gameState.groupSizes[i]) {
                if (gameState.groupCardIds[i][j] == cardId) {
                    return gameState.groupCardUnlocked[i][j] == 1;
                }
                j++;
            }
            i++;
        }
        return false;
    }

    /**
     * Marks only the first matching entry; an id that is not found changes nothing.
     */
    private void markCardUnlocked(int cardId) {
        byte i = 0;
        while (i < gameState.groupCount) {
            int j = 0;
            while (j < gameState.groupSizes[i]) {
                if (gameState.groupCardIds[i][j] == cardId) {
                    gameState.groupCardUnlocked[i][j] = 1;
                    return;
                }
                j++;
            }
            i++;
        }
    }

    /**
     * Maps quality 0 to 3 to four colors; any other value gets the same color as 0.
     */
    private static int colorForQuality(byte quality) {
        switch (quality) {
            case 0:
                return 16777215;
            case 1:
                return 16579725;
            case 2:
                return 9777405;
            case 3:
                return 16759554;
            default:
                return 16777215;
        }
    }

    /**
     * Card images are checked before bonus images. A loader that is not ready has its load started
     * again, and a ready loader without an image also keeps the wait going. An exception counts as
     * not ready, so update tries again on its next call; with nothing equipped, both arrays are
     * empty and the result is true.
     */
    private boolean ingredientsReady() {
        try {
            byte i = 0;
            while (i < cardLoaders.length) {
                if (!cardLoaders[i].isReady()) {
                    cardLoaders[i].load();
                    return false;
                } else if (cardLoaders[i].getImage() == null) {
                    return false;
                }
                i++;
            }
            i = 0;
            while (i < bonusLoaders.length) {
                if (!bonusLoaders[i].isReady()) {
                    bonusLoaders[i].load();
                    return false;
                } else if (bonusLoaders[i].getImage() == null) {
                    return false;
                }
                i++;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Checks the left image before the right one, and needs both images present before it reports
     * ready.
     */
    private boolean synthesisReady() {
        try {
            if (!leftCardImage.isReady()) {
                leftCardImage.load();
                return false;
            } else if (!rightCardImage.isReady()) {
                rightCardImage.load();
                return false;
            } else if (leftCardImage.getImage() == null || rightCardImage.getImage() == null) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Card rows get text, and group rows, which have empty text and no parent, get an icon; any
     * row with children also gets an expand handle.
     */
    public final void renderNode(Graphics g, int x, int y, boolean selected, TreeNode node) {
        int rowHeight = ingredientList.getRowHeight();
        int rowLeft = ingredientList.getLeft() - ingredientList.borderPadding;
        int rowWidth = ingredientList.getWidth() + (ingredientList.borderPadding << 1);
        int textX = x + 24;
        if (selected && state == STATE_TREE_BROWSE) {
            // Selection highlight
            Painter.fillRect(g, rowLeft + 1, y + 1, rowWidth - 2, rowHeight - 2, 6311019);
        }
        if (node.getText() == null || node.getText().length() != 0 || node.getParent() != null) {
            int color = colorForQuality(((ChoiceItem)node).cost);
            // Locked cards, whose marker is not 1, use a fixed color instead of the quality color.
            Painter.drawText(g, node.getText(), textX, y + (ingredientList.getRowHeight() - FontMetrics.lineHeight) / 2, 20, node.getMarker() == 1 ? color : 11250603);
            int i = node.getIndex();
            boolean equipped = false;
            // The row's index is compared with every equipped card id to decide whether
            // equippedLabel follows the text.
            for (int j = 0; j < gameState.equippedCardIds.length; j++) {
                if (i == gameState.equippedCardIds[j]) {
                    equipped = true;
                    break;
                }
            }
            if (equipped) {
                // Equipped label
                Painter.drawText(g, equippedLabel, textX + 10 + FontMetrics.stringWidth(node.getText(), FontMetrics.font), y + (ingredientList.getRowHeight() - FontMetrics.lineHeight) / 2, 16711680);
            }
        } else {
            // Group header icon
            Painter.drawImage(g, magicCardImage, x, y + 3, (((ChoiceItem)node).cost % 2) * 41, (((ChoiceItem)node).cost / 2) * 20, 42, 20);
        }
        if (node.getFirstChild() != null) {
            // Expand handle
            Painter.drawImage(g, magicCardImage, x - ingredientList.borderPadding, y + 6, node.getChecked() ? 11 : 0, 39, 11, 11);
        }
    }

    /**
     * The y argument serves as the x origin here; the name is centered in the content width with
     * anchor 17, HCENTER | TOP.
     */
    public final void paintItem(Graphics g, int index, int y, int baseY) {
        Painter.drawText(g, gameState.equipCardNames[index], y + actionMenu.getContentWidth() / 2, baseY, 17, colorForQuality((byte)(gameState.equipCardQualities[index] - 1)));
        if (index == actionMenu.getCursor()) {
            // Extra ability details of the highlighted entry
            Painter.drawText(g, extraAbilityLabel, actionMenuX, actionMenuY - FontMetrics.lineHeight, 16777215);
            // Lays out the highlighted entry's attributes again on every paint, centered on
            // halfWidth and reaching the screen bottom.
            descLineHeight = gameState.equipCardAttributes[index].getMaxWidth();
            equipMenu = new MessageBox();
            equipMenu.layoutMessageAt(gameState.equipCardAttributes[index].toMarkup(10079487), (byte)-1, 16777215, GameConfig.halfWidth - descLineHeight / 2 - 1, actionMenuY, GameConfig.screenHeight - actionMenuY);
            equipMenu.drawAt(g, equipMenu.getTop(), false);
        }
    }
    /**
     * True while no image load is in progress; update clears it when it starts loads and sets it
     * again once they are ready.
     */
    private boolean initialized = true;
    private int marginX, panelWidth, rowSpacing;
    private int slotWidth, slotHeight, slotGap, slotY;
    private Image magicCardImage;
    private byte selectedSlot;
    private String notOpenLabel = "暂未开放";
    private String unequippedLabel = "未装备";
    private TextLabel[] cardLoaders;
    private TextLabel[] bonusLoaders;
    /**
     * Each entry is the 1-based slot number of the equipped card at the same index in cardLoaders
     * and gameState.equippedCardNames.
     */
    private byte[] slotLevels;
    private String rewardTitle = "卡片组合奖励";
    private String synthesisConditionLabel = "合成条件:";
    private String extraAttrLabel = "附加属性:";
    private String materialLabel = "合成材料需求:";
    private String extraAbilityLabel = "附加能力:";
    private String[] actionNames = new String[] {"换装", "卸载"};
    /**
     * savedScroll and savedSelection hold the tree position from before the detail request,
     * restored when key 22 leaves the detail view.
     */
    private int savedScroll;
    private int savedSelection;
}
