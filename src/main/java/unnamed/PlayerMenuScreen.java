/*
 * Shows a framed list of rows from the shared sign-handler data, choosing the row set by type and
 * mode, and runs a small key-driven state machine on top of it. onEnter sets the row count from
 * one count field and registers this screen as the list's decor painter and row renderer.
 * paintDecor then draws the column headers, and paintItem draws each row from parallel arrays
 * indexed by slot. onKey moves between the list, a two-entry prompt, a two-entry action list (both
 * shared OptionMenu instances) and a sub-screen state. While the sub-screen is open, update and
 * render forward to subScreen, and when it closes the popup recorded in phase is pushed again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerMenuScreen extends Screen implements SelectListener, ActionListener {
  /**
   * Display mode passed in by the caller; 2 selects the member rows with the chat popup and
   * numeric header columns, while paintItem gives mode 5 its own row layout.
   */
  private byte mode;
  /**
   * Row-set codes compared against the inherited type field: 0 and 3 share the member arrays in
   * the popups, 1 uses the field arrays and 2 the method arrays.
   */
  private static byte TYPE_NORMAL = 0;
  private static byte TYPE_SPECIAL = 1;
  private static byte TYPE_RARE = 2;
  public static byte TYPE_GUILD = 3;

  private ClassInfo gameData;
  private FramedList menu;
  private String[] chatOptions;
  private String[] actionOptions;

  /**
   * State codes kept in the inherited state field; STATE_SUB hands keys to subScreen, and the
   * inherited phase field holds the state to restore when it closes.
   */
  private byte STATE_SELECT = 101;
  private byte STATE_OPTIONS = 105;
  private byte STATE_ACTION = 88;
  private byte STATE_SUB = 111;

  /**
   * Either the shared MessageForm or a new ActionListPanel; it is read only while state is
   * STATE_SUB, which is set right after it is assigned.
   */
  private BasePanel2 subScreen;

  /**
   * Entry order in both label arrays matches the choice values onKey tests: index 0 first, then
   * index 1.
   */
  public PlayerMenuScreen(byte mode, byte type) {
    this.gameData = MessageRouter.getSignHandler();
    this.chatOptions = new String[] { "聊天", "查看" };
    this.actionOptions = new String[] { "私聊", "动作" };
    this.mode = mode;
    this.type = type;
  }

  public final void onEnter() {
    // The stack is cleared first so that it holds only this list and the popups pushed later.
    ScreenManager.getInstance().clear();
    this.menu = new FramedList();
    SpriteFrame cell;
    // Each case takes its row count from a different count field. For example, type 3 in mode 5
    // gives typeVarCount rows, which paintItem draws from the typeVar arrays, while mode 2 uses
    // memberCount for both types 0 and 3.
    switch (this.type) {
      case 0:
      case 3:
        cell = new SpriteFrame(UiAssets.getCaption(), 53);
        if (this.mode == 2) {
          this.menu.setup(this.gameData.memberCount, true);
        } else if (this.type == TYPE_GUILD) {
          this.menu.setup(this.gameData.typeVarCount, true);
        } else {
          this.menu.setup(this.gameData.paramCount, true);
        }
        this.menu.setFrame(cell, null);
        break;
      case 1:
        cell = new SpriteFrame(UiAssets.getCaption(), 54);
        this.menu.setup(this.gameData.fieldCount, true);
        this.menu.setFrame(cell, null);
        break;
      case 2:
        cell = new SpriteFrame(UiAssets.getCaption(), 55);
        this.menu.setup(this.gameData.methodCount, true);
        this.menu.setFrame(cell, null);
        break;
    }

    // The list calls back into paintDecor for the header and into paintItem for each visible row.
    this.menu.setDecorPainter(this);
    this.menu.setItemRenderer(this);
    ScreenManager.getInstance().push(this.menu);
    this.state = this.STATE_SELECT;
  }

  public final void onKey(int key) {
    // While a sub-screen is open, keys bypass the screen stack; when it returns code 1, the popup
    // for the state recorded in phase is pushed back and that state resumes.
    if (this.state == this.STATE_SUB) {
      KeyResult outcome;
      if ((outcome = this.subScreen.handleInput(key)).code == 1) {
        if (this.phase == this.STATE_OPTIONS) {
          ScreenManager.getInstance().push(OptionMenu.getPrompt());
        } else if (this.phase == this.STATE_ACTION) {
          ScreenManager.getInstance().push(OptionMenu.getList());
        }

        this.state = this.phase;
      }

    } else {
      // In every other state the key goes through the screen stack; a result code of 1 is handled
      // as backing out one level, and code 0 as picking the entry given in param.
      KeyResult outcome = ScreenManager.getInstance().dispatchKey(key);
      int choice;
      if (this.state == this.STATE_SELECT) {
        // Backing out of the list clears the stack and leaves this screen.
        if (outcome.code == 1) {
          ScreenManager.getInstance().clear();
          pop();
          return;
        }

        // Only mode 2 opens the prompt, anchored at half the screen width and the cursor row's y;
        // in other modes a selection changes nothing.
        if (outcome.code == 0 && this.mode == 2) {
          OptionMenu.getPrompt().setItems(this.chatOptions, GameConfig.screenWidth >> 1, this.menu.getCursorY());
          ScreenManager.getInstance().push(OptionMenu.getPrompt());
          this.state = this.STATE_OPTIONS;
          return;
        }
      } else if (this.state == this.STATE_OPTIONS) {
        if (outcome.code == 1) {
          ScreenManager.getInstance().pop();
          this.state = this.STATE_SELECT;
          return;
        }

        if (outcome.code == 0) {
          // Entry 0 swaps the prompt for the action list at the same anchor.
          if ((choice = outcome.param) == 0) {
            ScreenManager.getInstance().pop();
            OptionMenu.getList().setItems(this.actionOptions, GameConfig.screenWidth >> 1, this.menu.getCursorY());
            ScreenManager.getInstance().push(OptionMenu.getList());
            this.state = this.STATE_ACTION;
            return;
          }

          // Type 3 in mode 2 lists the member rows (memberCount in onEnter), so it takes type 0's
          // arrays here, in the action list and in paintItem.
          if (choice == 1) {
            ScreenManager.getInstance().pop();
            // Stays -1 if type matches none of the four codes.
            int targetId = -1;
            if (this.type == 0 || this.type == TYPE_GUILD) {
              targetId = this.gameData.memberIndices[this.menu.getCursor()];
            } else if (this.type == TYPE_SPECIAL) {
              targetId = this.gameData.fieldIndices[this.menu.getCursor()];
            } else if (this.type == TYPE_RARE) {
              targetId = this.gameData.methodIndices[this.menu.getCursor()];
            }

            // The pushed screen gets the row's id and the same anchor, and the list state is
            // restored for when it is left.
            this.push(new BattleFlowScreen(targetId, (byte) 5, GameConfig.screenWidth >> 1, this.menu.getCursorY()));
            this.state = this.STATE_SELECT;
            return;
          }
        }
      } else if (this.state == this.STATE_ACTION) {
        // Backing out of the action list re-pushes the prompt, which still holds the chat options
        // set earlier.
        if (outcome.code == 1) {
          ScreenManager.getInstance().pop();
          ScreenManager.getInstance().push(OptionMenu.getPrompt());
          this.state = this.STATE_OPTIONS;
          return;
        }

        if (outcome.code == 0) {
          if (outcome.param == 0) {
            ScreenManager.getInstance().pop();
            // The id and name are read from parallel arrays at the list cursor, so those arrays
            // must be at least as long as the row count set in onEnter.
            if (this.type == 0 || this.type == TYPE_GUILD) {
              MessageForm.setTarget(this.gameData.memberIndices[this.menu.getCursor()],
                  this.gameData.memberNames[this.menu.getCursor()]);
            } else if (this.type == TYPE_SPECIAL) {
              MessageForm.setTarget(this.gameData.fieldIndices[this.menu.getCursor()],
                  this.gameData.fieldNames[this.menu.getCursor()]);
            } else if (this.type == TYPE_RARE) {
              MessageForm.setTarget(this.gameData.methodIndices[this.menu.getCursor()],
                  this.gameData.methodNames[this.menu.getCursor()]);
            }
            MessageForm.setMode(3);
            MessageForm.setType((byte) 1);
            MessageForm.getInstance().showForm();
            this.subScreen = MessageForm.getInstance();
          } else {
            // Params other than 0 and 1 are ignored and leave the action list open.
            if (outcome.param != 1) {
              return;
            }

            ScreenManager.getInstance().pop();
            if (this.type == 0 || this.type == TYPE_GUILD) {
              this.subScreen = new ActionListPanel(
                  this.gameData.memberIndices[this.menu.getCursor()], (byte) 3);
            } else if (this.type == TYPE_SPECIAL) {
              this.subScreen = new ActionListPanel(this.gameData.fieldIndices[this.menu.getCursor()], (byte) 3);
            } else if (this.type == TYPE_RARE) {
              this.subScreen = new ActionListPanel(
                  this.gameData.methodIndices[this.menu.getCursor()], (byte) 3);
            }
          }

          // This block runs only in STATE_ACTION, so phase records that state and closing the
          // sub-screen re-pushes the action list.
          this.phase = this.state;
          this.state = this.STATE_SUB;
        }
      }
    }
  }

  public final void update() {
    // Only the sub-screen is ticked here.
    if (this.state == this.STATE_SUB) {
      this.subScreen.update();
    }
  }

  public final void render(Graphics g) {
    // The stack is drawn first so that the sub-screen paints over it.
    ScreenManager.getInstance().drawAll(g);
    if (this.state == this.STATE_SUB) {
      this.subScreen.paint(g);
      return;
    }
  }

  public final void paintDecor(Graphics g, int x, int y) {
    SpriteSheet2 box = UiAssets.getLineCaption();
    // In mode 2 the three numeric headers line up with paintItem's number columns: 110, 135 and
    // 160 for type 0's member rows, and 95, 125 and 160 otherwise, as in the field and method
    // rows. Other modes draw two headers, the second at the x+150 value column.
    if (this.mode == 2) {
      if (this.type == TYPE_NORMAL) {
        box.draw(g, x, y, 0x00);
        box.draw(g, x + 110, y, 0x21);
        box.draw(g, x + 135, y, 0x22);
        box.draw(g, x + 160, y, 0x13);
      } else {
        box.draw(g, x, y, 0x00);
        box.draw(g, x + 95, y, 0x21);
        box.draw(g, x + 125, y, 0x22);
        box.draw(g, x + 160, y, 0x13);
      }
    } else {
      box.draw(g, x + 10, y, 0x0B);
      box.draw(g, x + 150, y, 0x25);
    }

    ScreenPainter.drawStartHint(g);
  }

  public final void paintItem(Graphics g, int slot, int x, int y) {
    // Mode 5 draws an icon, a name and one number; every other mode draws the type's coloured name
    // and three numbers.
    if (this.mode == 5) {
      if (this.type == TYPE_GUILD) {
        // The icon index is the stored flag minus one, so a stored 1 picks icon 0; (lineHeight -
        // 15) / 2 centres a 15-pixel icon in the row, e.g. lineHeight 21 gives an offset of 3.
        UiAssets.drawZY(g, x + 10, y + (FontMetrics.lineHeight - 15) / 2,
            (byte) (this.gameData.typeVarFlags[slot] - 1));
        Painter.drawText(g, this.gameData.typeVarNames[slot], x + 26, y, 16777215);
        Painter.drawText(g, new StringBuffer(String.valueOf(this.gameData.typeVarBounds[slot]))
            .toString(), x + 150, y, 16777215);
      } else {
        UiAssets.drawZY(g, x + 10, y + (FontMetrics.lineHeight - 15) / 2,
            (byte) (this.gameData.paramFlags[slot] - 1));
        Painter.drawText(g, this.gameData.paramNames[slot], x + 26, y, 16777215);
        Painter.drawText(g, new StringBuffer(String.valueOf(this.gameData.paramExtras[slot]))
            .toString(), x + 150, y, 16777215);
      }
    } else {
      switch (this.type) {
        case 0:
        case 3:
          UiAssets.drawZY(g, x, y + (FontMetrics.lineHeight - 15) / 2,
              (byte) (this.gameData.memberKinds[slot] - 1));
          // The name colour comes from Unit.tierColor of the row's flags, and names start at x+16
          // to clear the icon drawn at x.
          int fgColor = Unit.tierColor(this.gameData.memberFlags[slot]);
          Painter.drawText(g, this.gameData.memberNames[slot], x + 16, y, fgColor);
          // (lineHeight - 9) / 2 centres 9-pixel digits in the row, e.g. an offset of 3 for
          // lineHeight 15.
          ScreenPainter.drawNumber(g, 0, this.gameData.memberStart[slot],
              x + 110, y + (FontMetrics.lineHeight - 9) / 2);
          ScreenPainter.drawNumber(g, 0, this.gameData.memberEnd[slot],
             x + 135, y + (FontMetrics.lineHeight - 9) / 2);
          ScreenPainter.drawNumber(g, 0, this.gameData.memberLimit[slot],
              x + 160, y + (FontMetrics.lineHeight - 9) / 2);
          break;
        case 1:
          fgColor = Unit.tierColor(this.gameData.fieldFlags[slot]);
          Painter.drawText(g, this.gameData.fieldNames[slot], x, y, fgColor);
          ScreenPainter.drawNumber(g, 0, this.gameData.fieldStart[slot],
              x + 95, y + (FontMetrics.lineHeight - 9) / 2);
          ScreenPainter.drawNumber(g, 0, this.gameData.fieldEnd[slot],
              x + 125, y + (FontMetrics.lineHeight - 9) / 2);
          ScreenPainter.drawNumber(g, 0, this.gameData.fieldLimit[slot],
              x + 160, y + (FontMetrics.lineHeight - 9) / 2);
          break;
        case 2:
          fgColor = Unit.tierColor(this.gameData.methodFlags[slot]);
          Painter.drawText(g, this.gameData.methodNames[slot], x, y, fgColor);
          ScreenPainter.drawNumber(g, 0, this.gameData.methodStart[slot],
              x + 95, y + (FontMetrics.lineHeight - 9) / 2);
          ScreenPainter.drawNumber(g, 0, this.gameData.methodEnd[slot],
              x + 125, y + (FontMetrics.lineHeight - 9) / 2);
          ScreenPainter.drawNumber(g, 0, this.gameData.methodLimit[slot],
              x + 160, y + (FontMetrics.lineHeight - 9) / 2);
      }
    }
  }
}
