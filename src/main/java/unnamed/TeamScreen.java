/*
 * Team-matching settings screen. The player picks a team type from teamConfig and then, depending
 * on that type's level code, either a copy key level and copy entry (code 1) or a task link (code
 * 2), and the choice is sent to the server. onEnter builds the frame and row list and calls
 * loadOptions, which loads the options for the player's profession and level and restores the
 * cursors from saved PlayerData. onKey edits typeIndex, copyIndex and copyOptionIndex through the
 * TeamSlotList rows and sends message 2408 on confirm. update polls the mail handler for the
 * reply, saves an accepted choice and rebuilds a countdown tip each frame, which render draws at
 * the y that TeamSlotList reports through setTipY.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TeamScreen extends Screen implements ActionListener {
  /**
   * Created lazily by getInstance and then kept, so the index fields carry over between visits.
   */
  private static TeamScreen instance;

  /**
   * Must be set before onEnter, because loadOptions reads it immediately. levels and names are
   * parallel per team type, keyLevels and keys are parallel per copy key level, and links holds
   * the task entries that findLinks filters.
   */
  public StageTable teamConfig;
  /**
   * Entries for the current key level from findEntries; null means there are none, and the code
   * checks for null before it indexes this array.
   */
  private StageEntry[] copyOptions;
  private StageLink[] taskOptions;

  private TeamSlotList listView;
  private PopupFrame panel;
  
  private MarkupText tipText;
  /**
   * Used in two ways: as an index into keyLevels for types with level code 1, and as an index into
   * taskOptions for code 2; any change of type resets it to 0.
   */
  private byte copyIndex;
  private byte copyOptionIndex;
  private byte typeIndex;
  /**
   * Set when the server accepts an application and cleared when the countdown reaches zero; while
   * it is true, update rebuilds tipText and render draws it.
   */
  public boolean applying;
  
  private byte minutesLeft;
  /**
   * Level code of the saved or last accepted application, not of the type under the cursor; update
   * and render choose the tip wording by it.
   */
  private byte teamType;
  private byte mapLevel;
  private int copyId;
  private int taskId;
  /**
   * copyName, copyType and copyLevel are copied at acceptance, so the code-1 tip keeps naming the
   * applied copy after the cursor moves.
   */
  private String copyName;
  private String copyType;
  private byte copyLevel;
  /**
   * Used as the y of the first row; TeamSlotList starts drawing there through getMemberCount.
   */
  private int memberCount;
  /**
   * Y just below the last drawn row; TeamSlotList.draw writes it, and the tip is drawn there.
   */
  private int tipY;

  public static TeamScreen getInstance() {
    if (instance == null) {
      instance = new TeamScreen();
    }

    return instance;
  }

  /**
   * PlayerData is saved first and then read back for the team type and map level that loadOptions
   * restores the cursors from.
   */
  public TeamScreen() {
    PlayerData.getInstance().save();

    this.teamType = PlayerData.getInstance().getTeamType();
    this.mapLevel = PlayerData.getInstance().getMapLevel();
  }

  public final void onEnter() {
    GameStateManager.getInstance().setBusy(true);
    StringBuffer tip = new StringBuffer();
    tip.append(GameConfig.upDownKeyLabel).append("移动光标;");
    tip.append(GameConfig.leftRightKeyLabel)
        .append("修改设置;");
    tip.append(GameConfig.leftSoftKeyLabel).append("确认");
    tip.append(GameConfig.rightSoftKeyLabel).append("返回");
    ScreenPainter.showMessage(tip.toString());

    // 55 pixels from the top is where the first row box is drawn.
    this.memberCount = 55;
    this.panel = new PopupFrame();
    this.panel.setComponents(
        new SpriteFrame(UiAssets.getCaption(), 0x3C), null);
    // loadOptions runs before any paint because paintItem indexes the option arrays with the
    // restored cursors.
    this.loadOptions();

    this.listView = new TeamSlotList(this);
    this.listView.setItemRenderer(this);
    this.listView.setCursor((short) 0);
    // 0x65 is 101, the editing state; 103 shows a message box and 106 waits for the server reply.
    this.state = 0x65;
  }

  private void loadOptions() {
    // Copy entries are fetched for the saved map level, so that the saved copy id can be found
    // among them below.
    this.copyOptions = this.teamConfig.findEntries(GameWorld.getInstance()
        .getPlayer().getProfile().profession,
        GameWorld.getInstance().getPlayer().getProfile().level, this.mapLevel);
    this.taskOptions = TeamScreen.findLinks(
        this.teamConfig,
        GameWorld.getInstance().getPlayer().getProfile().profession,
        GameWorld.getInstance().getPlayer().getProfile().level);
    int i;
    // The loops have no break, so when several entries match, the last one wins; e.g. with levels
    // {0, 1, 2} and a saved type of 1, typeIndex becomes 1. A cursor with no match keeps its
    // current value.
    switch (this.teamType) {
      case 1:
        this.copyId = PlayerData.getInstance().getCopyId();
        for (i = 0; i < this.teamConfig.levels.length; ++i) {
          if (this.teamType == this.teamConfig.levels[i]) {
            this.typeIndex = (byte) i;
          }
        }

        // copyIndex becomes the position of the saved map level in keyLevels, and copyOptionIndex
        // the position of the saved copy id within the entries loaded for that level.
        for (i = 0; i < this.teamConfig.keyLevels.length; ++i) {
          if (this.teamConfig.keyLevels[i] == this.mapLevel) {
            this.copyIndex = (byte) i;
            if (this.copyOptions != null) {
              for (int j = 0; j < this.copyOptions.length; ++j) {
                if (this.copyId == this.copyOptions[j].id) {
                  this.copyOptionIndex = (byte) j;
                }
              }
            }
          }
        }
        break;
      case 2:
        // For task types the saved copy id holds the chosen link's target id.
        this.taskId = PlayerData.getInstance().getCopyId();
        for (i = 0; i < this.teamConfig.levels.length; ++i) {
          if (this.teamType == this.teamConfig.levels[i]) {
            this.typeIndex = (byte) i;
          }
        }

        if (this.taskOptions != null) {
          for (i = 0; i < this.taskOptions.length; ++i) {
            if (this.taskOptions[i].targetId == this.taskId) {
              this.copyIndex = (byte) i;
            }
          }
        }
        break;
      default:
        for (i = 0; i < this.teamConfig.levels.length; ++i) {
          if (this.teamType == this.teamConfig.levels[i]) {
            this.typeIndex = (byte) i;
          }
        }
    }

  }

  /**
   * A link qualifies when its mode is at most the given level and its weight equals the class id
   * or is 3, which matches any class. For example, at level 30 a link with mode 20 and weight 3 is
   * kept while one with mode 40 is dropped. Order is preserved, and when nothing matches the
   * method returns null rather than an empty array.
   */
  static StageLink[] findLinks(StageTable teamConfig,
      byte classId, int level) {
    Vector result = new Vector();

    for (int i = 0; i < teamConfig.links.length; ++i) {
      if (teamConfig.links[i].mode <= level
          && (classId == teamConfig.links[i].weight || teamConfig.links[i].weight == 3)) {
        result.addElement(teamConfig.links[i]);
      }
    }

    StageLink[] copies;
    if (result.size() > 0) {
      copies = new StageLink[result.size()];
      for (int k = 0; k < result.size(); ++k) {
        copies[k] = (StageLink) result.elementAt(k);
      }

      return copies;
    } else {
      return null;
    }
  }

  /**
   * Only level code 1 reloads: entries are fetched for the key level at copyIndex and the entry
   * cursor returns to 0; other codes leave copyOptions as it was.
   */
  private void reloadCopies() {
    switch (this.teamConfig.levels[this.typeIndex]) {
      case 1:
        this.copyOptions = this.teamConfig.findEntries(GameWorld
            .getInstance().getPlayer().getProfile().profession, GameWorld.getInstance()
            .getPlayer().getProfile().level,
            this.teamConfig.keyLevels[this.copyIndex]);
        this.copyOptionIndex = 0;
        break;
    }
  }
  
  public final void onKey(int key) {
    // While the message box is up it receives every key, and any non-null result returns to
    // editing.
    if (this.state == 103) {
      KeyResult o = MessageBox.getInstance().handleKey2(key);
      if (o != null) {
        this.state = 101;
      }
    } else if (this.state == 101) {
      // Key 0x16 leaves the screen; keys 0 and 2 step the setting on the cursor row backwards and
      // forwards with wrap-around; 0x15 sends the application; keys 1 and 3 move the row cursor.
      if (key == 0x16) {
        this.pop();
      } else if (key != 1) {
        if (key != 3) {
          if (key == 0) {
            // Changing the team type resets both copy cursors and reloads the entries, since the
            // old indexes belong to another list; e.g. with three types, stepping back from 0
            // wraps to 2.
            if (this.listView.getCursor() == 0) {
              --this.typeIndex;
              if (this.typeIndex < 0) {
                this.typeIndex = (byte) (this.teamConfig.levels.length - 1);
              }

              this.copyIndex = 0;
              this.copyOptionIndex = 0;
              this.reloadCopies();
            } else if (this.listView.getCursor() == 1) {
              // Row 1 cycles key levels for code 1, reloading the entries for the new level, and
              // cycles task links for code 2; copyIndex serves both.
              if (this.teamConfig.levels[this.typeIndex] == 1) {
                --this.copyIndex;
                if (this.copyIndex < 0) {
                  this.copyIndex = (byte) (this.teamConfig.keyLevels.length - 1);
                }

                this.reloadCopies();
              } else if (this.teamConfig.levels[this.typeIndex] == 2
                  && this.taskOptions != null) {
                --this.copyIndex;
                if (this.copyIndex < 0) {
                  this.copyIndex = (byte) (this.taskOptions.length - 1);
                }
              }
            } else if (this.listView.getCursor() == 2
                && this.copyOptions != null) {
              --this.copyOptionIndex;
              if (this.copyOptionIndex < 0) {
                this.copyOptionIndex = (byte) (this.copyOptions.length - 1);
              }
            }
          } else if (key == 2) {
            if (this.listView.getCursor() == 0) {
              ++this.typeIndex;
              if (this.typeIndex > (byte) (this.teamConfig.levels.length - 1)) {
                this.typeIndex = 0;
              }

              this.copyIndex = 0;
              this.copyOptionIndex = 0;
              this.reloadCopies();
            } else if (this.listView.getCursor() == 1) {
              if (this.teamConfig.levels[this.typeIndex] == 1) {
                ++this.copyIndex;
                if (this.copyIndex > this.teamConfig.keyLevels.length - 1) {
                  this.copyIndex = 0;
                }

                this.reloadCopies();
              } else if (this.teamConfig.levels[this.typeIndex] == 2
                  && this.taskOptions != null) {
                ++this.copyIndex;
                if (this.copyIndex > this.taskOptions.length - 1) {
                  this.copyIndex = 0;
                }
              }
            } else if (this.copyOptions != null) {
              ++this.copyOptionIndex;
              if (this.copyOptionIndex > this.copyOptions.length - 1) {
                this.copyOptionIndex = 0;
              }
            }
          } else if (key == 0x15) {
            // Message 2408 starts with the type's level code. Code 1 adds the key level byte and
            // the entry id short, code 2 adds the link's target id short, and other codes send the
            // code alone. If code 1 or 2 has no options, nothing is sent and the state stays 101.
            switch (this.teamConfig.levels[this.typeIndex]) {
              case 1:
                if (this.copyOptions != null) {
                  BasePacket co = MessageRouter.getMailHandler();
                  byte kind = this.teamConfig.levels[this.typeIndex];
                  byte keyLevel = this.teamConfig.keyLevels[this.copyIndex];
                  short entryId = this.copyOptions[this.copyOptionIndex].id;
                  NetMessage msg;
                  (msg = new NetMessage()).setId(2408);
                  msg.writeByte(kind);
                  msg.writeByte(keyLevel);
                  msg.writeShort(entryId);
                  co.writeTo(msg);
                  // 106 makes update watch for the reply.
                  this.state = 106;
                }
                break;
              case 2:
                if (this.taskOptions != null) {
                  BasePacket co2 = MessageRouter.getMailHandler();
                  byte kind = this.teamConfig.levels[this.typeIndex];
                  short linkId = this.taskOptions[this.copyIndex].targetId;
                  NetMessage msg;
                  (msg = new NetMessage()).setId(2408);
                  msg.writeByte(kind);
                  msg.writeShort(linkId);
                  co2.writeTo(msg);
                  this.state = 106;
                }
                break;
              default:
                BasePacket co1 = MessageRouter.getMailHandler();
                byte kind = this.teamConfig.levels[this.typeIndex];
                NetMessage msg;
                (msg = new NetMessage()).setId(2408);
                msg.writeByte(kind);
                co1.writeTo(msg);
                this.state = 106;
            }
          }
        } else {
          // Key 3 moves the cursor and pins it at the last editable row: row 2 when code 1 has
          // entries, otherwise row 1. Other level codes have no case here, so the key leaves the
          // cursor as it is.
          switch (this.teamConfig.levels[this.typeIndex]) {
            case 1:
              if (this.copyOptions == null) {
                this.listView.handleKey2(key);
                if (this.listView.getCursor() > 1) {
                  this.listView.setCursor((short) 1);
                }
              } else {
                this.listView.handleKey2(key);
                if (this.listView.getCursor() > 2) {
                  this.listView.setCursor((short) 2);
                }
              }
              break;
            case 2:
              if (this.taskOptions == null) {
                return;
              }

              this.listView.handleKey2(key);
              if (this.listView.getCursor() > 1) {
                this.listView.setCursor((short) 1);
              }
              break;
          }
        }
      } else {
        // Key 1 moves the cursor and sends it back to row 0 once the move leaves it past the last
        // editable row; e.g. a reported 3 becomes 0 when code 1 has entries.
        switch (this.teamConfig.levels[this.typeIndex]) {
          case 1:
            if (this.copyOptions == null) {
              this.listView.handleKey2(key);
              if (this.listView.getCursor() > 1) {
                this.listView.setCursor((short) 0);
              }
            } else {
              this.listView.handleKey2(key);
              if (this.listView.getCursor() > 2) {
                this.listView.setCursor((short) 0);
              }
            }
            break;
          case 2:
            if (this.taskOptions == null) {
              return;
            }

            this.listView.handleKey2(key);
            if (this.listView.getCursor() > 1) {
              this.listView.setCursor((short) 0);
            }
        }
      }
    }

  }

  public final void update() {
    // Each reply is taken once: the handler's active flag is cleared before its other fields are
    // read.
    if (this.state == 106
        && MessageRouter.getMailHandler().active) {
      MessageRouter.getMailHandler().active = false;
      // An activeState of 0 is handled as acceptance: the choice is saved to PlayerData and the
      // values the tip needs are cached.
      if (MessageRouter.getMailHandler().activeState == 0) {
        this.applying = true;
        MessageRouter.getMailHandler().active = false;
        switch (this.teamConfig.levels[this.typeIndex]) {
          case 1:
            PlayerData.getInstance().setTeamType(
                this.teamConfig.levels[this.typeIndex]);
            PlayerData.getInstance().setMapLevel(
                this.teamConfig.keyLevels[this.copyIndex]);
            PlayerData.getInstance().setCopyId(
                this.copyOptions[this.copyOptionIndex].id);
            PlayerData.getInstance().save();
            this.teamType = this.teamConfig.levels[this.typeIndex];
            this.copyType = this.teamConfig.keys[this.copyIndex];
            this.copyName = this.copyOptions[this.copyOptionIndex].label;
            // Key level 1 shows minOpen as the entry level, other key levels show param; paintItem
            // applies the same rule.
            this.copyLevel = this.teamConfig.keyLevels[this.copyIndex] == 1 ? this.copyOptions[this.copyOptionIndex].minOpen
                : this.copyOptions[this.copyOptionIndex].param;
            break;
          case 2:
            PlayerData.getInstance().setTeamType(
                this.teamConfig.levels[this.typeIndex]);
            // Task applications store map level 0 and put the link's target id in the copy id
            // slot; copyLevel keeps the link's mode for the tip.
            PlayerData.getInstance().setMapLevel((byte) 0);
            PlayerData.getInstance().setCopyId(
                this.taskOptions[this.copyIndex].targetId);
            PlayerData.getInstance().save();
            this.teamType = this.teamConfig.levels[this.typeIndex];
            this.copyLevel = this.taskOptions[this.copyIndex].mode;
            break;
          // Other types clear both the map level and the copy id.
          default:
            PlayerData.getInstance().setTeamType(
                this.teamConfig.levels[this.typeIndex]);
            PlayerData.getInstance().setMapLevel((byte) 0);
            PlayerData.getInstance().setCopyId(0);
            PlayerData.getInstance().save();
            this.teamType = this.teamConfig.levels[this.typeIndex];
        }

        this.state = 101;
        // Any dialog text from the handler is shown in state 103, whether or not the application
        // was accepted.
        if (MessageRouter.getMailHandler().pendingDialog != null) {
          MessageBox.getInstance().setArrowMessage(
              MessageRouter.getMailHandler().pendingDialog);
          this.state = 103;
        }
      } else if (MessageRouter.getMailHandler().pendingDialog != null) {
        MessageBox.getInstance().setArrowMessage(
            MessageRouter.getMailHandler().pendingDialog);
        this.state = 103;
      }
    }

    // The tip wording follows the saved teamType, while the countdown is computed the same way in
    // all three branches.
    if (this.teamType == 1) {
      if (this.applying) {
        // minutes left of the application's waiting time
        byte elapsed = (byte) (MessageRouter
            .getMailHandler().activeLevel
            - (System.currentTimeMillis()
                - MessageRouter.getMailHandler().activeStartTime - MessageRouter
                .getMailHandler().activeDuration)
            / 60000L);
        // E.g. activeLevel 10, 185000 ms since activeStartTime and activeDuration 5000 give 10 -
        // 180000 / 60000 = 7 minutes; at zero or below, applying is cleared and the tip is no
        // longer drawn.
        if (elapsed <= 0) {
          this.applying = false;
          return;
        }

        if (elapsed != this.minutesLeft) {
          this.minutesLeft = elapsed;
        }

        // The text is rebuilt on every update while applying and wrapped to screenWidth - 40,
        // leaving 20 pixels on each side of the x of 20 used in render.
        StringBuffer buffer;
        (buffer = new StringBuffer())
            .append("您已经申请了")
            .append("【" + this.copyType + "副本】");
        buffer.append(this.copyName).append("(").append(this.copyLevel)
            .append("级").append(")");
        buffer.append("，请等待系统自动为您寻找队友");
        buffer.append("，还剩").append(this.minutesLeft).append("分钟。");
        this.tipText = MarkupText.create(buffer.toString(),
            FontMetrics.font, GameConfig.screenWidth - 40);
      }
    } else if (this.teamType == 2) {
      if (this.applying) {
        byte elapsed = (byte) (MessageRouter
            .getMailHandler().activeLevel
            - (System.currentTimeMillis()
                - MessageRouter.getMailHandler().activeStartTime - MessageRouter
                .getMailHandler().activeDuration)
            / 60000L);
        if (elapsed <= 0) {
          this.applying = false;
          return;
        }

        if (elapsed != this.minutesLeft) {
          this.minutesLeft = elapsed;
        }

        StringBuffer buffer;
        (buffer = new StringBuffer()).append("您已经申请了").append(this.copyLevel)
            .append("级扫荡任务");
        buffer.append("，请等待系统自动为您寻找队友");
        buffer.append("，还剩").append(this.minutesLeft).append("分钟。");
        this.tipText = MarkupText.create(buffer.toString(),
            FontMetrics.font, GameConfig.screenWidth - 40);
      }
    } else if (this.applying) {
      byte elapsed = (byte) (MessageRouter
          .getMailHandler().activeLevel
          - (System.currentTimeMillis()
              - MessageRouter.getMailHandler().activeStartTime - MessageRouter
              .getMailHandler().activeDuration)
          / 60000L);
      if (elapsed <= 0) {
        this.applying = false;
        return;
      }

      if (elapsed != this.minutesLeft) {
        this.minutesLeft = elapsed;
      }

      // Unlike the two branches above, this text names the type under the cursor through typeIndex
      // rather than a value cached at acceptance.
      StringBuffer buffer;
      (buffer = new StringBuffer()).append("您已经申请了")
          .append(this.teamConfig.names[this.typeIndex]).append("组队");
      buffer.append("，还剩").append(this.minutesLeft).append("分钟。");
      this.tipText = MarkupText.create(buffer.toString(),
          FontMetrics.font, GameConfig.screenWidth - 40);
    }
  }

  public final void render(Graphics g) {
    // tipText is drawn before listView.draw updates tipY, so it sits below the rows as measured on
    // the previous frame.
    this.panel.paint(g);
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    if (this.teamType == 1) {
      if (this.applying) {
        this.tipText.drawAll(g, 20, this.tipY,
            FontMetrics.lineHeight, 0xFFFFFF);
      }
    } else if (this.teamType == 2) {
      if (this.applying) {
        this.tipText.drawAll(g, 20, this.tipY,
            FontMetrics.lineHeight, 0xFFFFFF);
      }
    } else if (this.applying) {
      this.tipText.drawAll(g, 20, this.tipY,
          FontMetrics.lineHeight, 0xFFFFFF);
    }

    ScreenPainter.drawPanelStyle(g, 4, 0, 0, GameConfig.screenWidth,
        GameConfig.screenHeight);
    ScreenPainter.drawMessage(g);
    this.listView.draw(g);
    // Overlays are drawn last: the message box in state 103, and the wait bar while a reply is
    // pending in 106.
    if (this.state == 103) {
      MessageBox.getInstance().draw(g);
    } else if (this.state == 106) {
      ScreenPainter.drawWaitBarLeft(g);
    }

  }

  /**
   * Labels use anchor 20 (TOP | LEFT) at x+10, and values use anchor 17 (TOP | HCENTER) centred at
   * x+150, between the side arrows drawn at x+110 and x+190 on the cursor row. Code 1 fills rows 0
   * to 3, code 2 rows 0 and 1, and other codes row 0 only, the same counts TeamSlotList draws.
   */
  public final void paintItem(Graphics g, int slot, int x, int y) {
    if (this.teamConfig.levels[this.typeIndex] == 1) {
      switch (slot) {
        case 0:
          g.drawString("组队类型", x + 10, y, 20);
          g.drawString(this.teamConfig.names[this.typeIndex], x + 150, y,
              17);
          break;
        case 1:
          g.drawString("副本类型", x + 10, y, 20);
          g.drawString(this.teamConfig.keys[this.copyIndex], x + 150, y, 17);
          break;
        case 2:
          g.drawString("副本选择", x + 10, y, 20);
          if (this.copyOptions == null) {
            g.drawString("无", x + 150, y, 17);
          } else {
            g.drawString(this.copyOptions[this.copyOptionIndex].label,
                x + 150, y, 17);
          }
          break;
        case 3:
          g.drawString("副本等级", x + 10, y, 20);
          if (this.copyOptions == null) {
            g.drawString("无", x + 150, y, 17);
          } else {
            g.drawString(
                new StringBuffer(String
                    .valueOf(this.teamConfig.keyLevels[this.copyIndex] == 1 ? this.copyOptions[this.copyOptionIndex].minOpen
                        : this.copyOptions[this.copyOptionIndex].param))
                    .toString(), x + 150, y, 17);
          }
      }
    } else if (this.teamConfig.levels[this.typeIndex] == 2) {
      switch (slot) {
        case 0:
          g.drawString("组队类型", x + 10, y, 20);
          g.drawString(this.teamConfig.names[this.typeIndex], x + 150, y,
              17);
          break;
        case 1:
          g.drawString("任务等级", x + 10, y, 20);
          if (this.taskOptions == null) {
            g.drawString("无", x + 150, y, 17);
          } else {
            g.drawString(new StringBuffer(String
                .valueOf(this.taskOptions[this.copyIndex].mode)).toString(),
                x + 150, y, 17);
          }
      }
    } else {
      switch (slot) {
        case 0:
          g.drawString("组队类型", x + 10, y, 20);
          g.drawString(this.teamConfig.names[this.typeIndex], x + 150, y,
              17);
      }
    }

    if (slot == this.listView.getCursor()) {
      ArrowIndicator.getInstance().drawSideArrows(g, x + 110, y + 8,
          x + 190);
    }

  }

  /**
   * Static accessors through which TeamSlotList reads the start y and the type cursor and writes
   * back tipY.
   */
  static int getMemberCount(TeamScreen screen) {
    return screen.memberCount;
  }

  static byte getTypeIndex(TeamScreen screen) {
    return screen.typeIndex;
  }

  static void setTipY(TeamScreen screen, int y) {
    screen.tipY = y;
  }
}
