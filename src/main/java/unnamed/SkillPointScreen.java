/*
 * Shows a character's attribute sheet, lets the local player move free points into four
 * attributes, and lets them tune two potion-threshold percentages. The state field drives
 * everything: 102 is idle, 101 is row editing, and 7, 9, 103, 104 and 108 mean an overlay is open
 * and waiting for its key result. onKey changes pendingPoints and the pool in stats.values[17];
 * render reads both, and the outgoing request sends pendingPoints. update repeats a held key and
 * turns the server reply into a result box. The second constructor builds a read-only sheet of
 * another character, with its own skill list and no point editing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillPointScreen
   extends Screen
   implements ActionListener
{
   /**
    * Cursor row 0–7 while editing. Rows 0, 3, 4 and 6 are the four attributes, row 1 opens the
    * damage breakdown, and rows 5 and 7 hold the two threshold percentages. The value 2 is set
    * while the skill list is open and 8 while the stats box is open; render draws no cursor for
    * either, and paintItem draws only when it is 2.
    */
   private int selectedIndex;
   /**
    * Row remembered when an overlay opens, and restored into selectedIndex when that overlay
    * closes.
    */
   private byte savedIndex;
   /**
    * Handed to ScreenPainter.loadPages each time onEnter runs.
    */
   public static final byte[] keyCodes = new byte[]{18, 20, 21, 19, -42};
   private Hero2 character;
   private Animation stats;
   /**
    * Next skill slot that paintItem will scan. render resets it to 0 before each draw, so every
    * frame walks the slots from the start.
    */
   private byte drawCount;
   /**
    * Set false only by the constructor for another character; that mode shows the given skills and
    * never reaches row editing.
    */
   private boolean ownCharacter = true;
   private ActorInfo[] skills;
   private Image[] skillIcons;
   /**
    * Name drawn in brackets beside the character name. It is stored only when targetLevel is above
    * zero, the same check render uses.
    */
   private String targetName;
   private int targetLevel;
   /**
    * Points taken from the free pool stats.values[17] but not yet sent. Indices 0–3 belong to rows
    * 0, 3, 4 and 6. Each change moves exactly one point between this array and the pool, so the
    * pool plus the sum here stays constant while editing.
    */
   private short[] pendingPoints;
   /**
    * Hint shown for a row by key 5. Rows 1 and 2 have empty text, and key 5 on row 1 opens the
    * damage breakdown instead.
    */
   private String[] hints = new String[]{"    力量代表强壮程度，少许增加近战基础物理伤害，足够强壮才能配备更强大的装备。", "", "", "    敏捷体现人物动作的灵敏效果，\t少许增加远程基础物理伤害、命中和防御，足够灵敏才能使用更强大的装备。", "    体力为人的身体素质，体力高则生命也高。", "当生命低于所设百分比时，人物会自动使用治疗药剂。", "    精力是人意志的强度，精力高则法力也高。", "当法力低于所设百分比时，人物会自动使用法力药剂。"};
   /**
    * Skill list overlay, newly created each time key 11 is pressed.
    */
   private ScrollArrowList subPanel;
   /**
    * Set when left or right is pressed on an adjustable row, so update can repeat that key; update
    * clears it.
    */
   private boolean holding;
   /**
    * X of the right-hand cursor arrow. Most rows set it directly, but row 1 keeps the value render
    * computes from the width of the attack numbers.
    */
   private int nextX = 0;

   public final byte getState() {
      return this.state;
   }

   public SkillPointScreen() {
   }

   /**
    * Builds a read-only sheet for another character and starts idle in state 102. It loads one
    * small icon per given skill, looked up through the resource table's secondary value for the
    * skill id. It then passes the skills to stats so their damage values are computed.
    */
   public SkillPointScreen(Hero2 character, Animation stats, boolean flag, byte kind, ActorInfo[] skills, int targetLevel, String targetName) {
      this.character = character;
      this.stats = stats;
      this.state = 102;
      this.ownCharacter = false;
      this.targetLevel = targetLevel;
      if (this.targetLevel > 0) {
         this.targetName = targetName;
      }

      this.skills = skills;
      this.skillIcons = new Image[skills.length];

      // Icons share their index with skills, so paintItem can use one list index for both.
      for(byte index = 0; index < skills.length; ++index) {
         short iconId = ResourceTable.getInstance().getSecondaryValue(skills[index].id);
         this.skillIcons[index] = UiAssets.loadIndexedImage("skill/small", iconId);
      }

      stats.setSkills(skills);
   }

   /**
    * Starts an editing session for the local player. It clears the screen stack, shows the key
    * help, marks the game busy and zeroes pendingPoints. It then rebuilds stats from the current
    * player and ends in state 102, so the first up/down/confirm press enters row editing.
    */
   public final void onEnter() {
      ScreenManager.getInstance().clear();
      StringBuffer help;
      (help = new StringBuffer()).append(GameConfig.upDownKeyLabel).append("移动光标,");
      help.append(GameConfig.leftRightKeyLabel).append("调整数值,");
      help.append(GameConfig.leftSoftKeyLabel).append("提交");
      ScreenPainter.showMessage(help.toString());
      GameStateManager.getInstance().setBusy(true);
      // A new array on each entry drops any points left unsent from before.
      this.pendingPoints = new short[4];
      this.character = GameWorld.getInstance().getPlayer();
      this.stats = new Animation(this.character);
      ScreenPainter.loadPages(keyCodes);
      this.state = 101;
      this.selectedIndex = 0;
      UiAssets.resetAnim(0, 3, 1, 0);
      this.reset();
      this.state = 102;
   }

   /**
    * Clears the channel's loaded flag, so update waits for a fresh profile before it handles the
    * next reply, then recomputes stats from the character.
    */
   private void reset() {
      MessageRouter.getChannelHandler().loaded = false;
      this.stats.refresh();
   }

   public final void update() {
      // repeat the held key after 200 ms
      TimedNode node;
      // The current timed node carries the pressed key in x. Once the node is linked, holding is
      // dropped and the repeat stops.
      if (!(node = TimedEventQueue.getCurrent()).linked && System.currentTimeMillis() - node.timestamp > 200L && this.holding) {
         this.onKey(node.x);
      } else if (node.linked) {
         this.holding = false;
      }

      // The result is handled only once the confirmation screen (state 104) is on top of a type-7
      // screen and the channel reports both responded and loaded (the profile). Both flags are cleared first so
      // the same reply is not handled twice on the next update.
      if (this.state == 104 && ScreenManager.getInstance().getTopType() == 7 && MessageRouter.getChannelHandler().responded && MessageRouter.getChannelHandler().loaded) {
         MessageRouter.getChannelHandler().responded = false;
         MessageRouter.getChannelHandler().loaded = false;
         // Refreshes stats and zeroes pendingPoints, so the attributes shown come only from the
         // refreshed values.
         this.reset();

         for(int index = 0; index < this.pendingPoints.length; ++index) {
            this.pendingPoints[index] = 0;
         }

         // Codes 0 and 1 choose the text; any other code leaves the box empty.
         byte resultCode = MessageRouter.getChannelHandler().actionType;
         StringBuffer text = new StringBuffer();
         if (resultCode == 0) {
            text.append("加点成功");
         } else if (resultCode == 1) {
            text.append("属性点不够");
         }

         MessageBox.getInstance().setOkMessage(text.toString());
         // Replaces the top screen with the result box. State 103 then waits for that box to
         // close.
         ScreenManager.getInstance().pop();
         ScreenManager.getInstance().push(MessageBox.getInstance());
         this.state = 103;
      }
   }

   private void release() {
      this.character = null;
      this.stats = null;
   }

   /**
    * Handles keys in two stages. While idle or editing (102/101), keys 12 and 11 open the stats
    * box or the skill list, the settings back key leaves, and a viewed character ignores
    * everything else. Any remaining key then goes to the top screen through dispatchKey, and the
    * KeyResult is read according to state. A case that breaks out of the switch ends in state 101.
    */
   public final void onKey(int key) {
      if (this.state == 102 || this.state == 101) {
         // Key 12 shows the derived stats. phase keeps the current state so closing the box
         // returns to it.
         if (key == 12) {
            this.phase = this.state;
            StringBuffer text = new StringBuffer();
            this.stats.recalculate();

            // With 17 derived entries the loop runs over indices 0–14, one per label. Entries 15
            // and 16 are printed as the "(+n)" bonus on rows 0 and 1, so derived must hold at
            // least 17 entries.
            for(int index = 0; index < this.stats.derived.length - 2; ++index) {
               StringBuffer line = new StringBuffer();
               switch(index) {
               case 0:
                  line.append("攻击速度:");
                  break;
               case 1:
                  line.append("施法速度:");
                  break;
               case 2:
                  line.append("致命攻击:");
                  break;
               case 3:
                  line.append("压碎打击:");
                  break;
               case 4:
                  line.append("撕裂伤口:");
                  break;
               case 5:
                  line.append("生命吸取:");
                  break;
               case 6:
                  line.append("法力吸取:");
                  break;
               case 7:
                  line.append("物理伤害减少:");
                  break;
               case 8:
                  line.append("精神伤害减少:");
                  break;
               case 9:
                  line.append("所有伤害减少:");
                  break;
               case 10:
                  line.append("眩晕抵抗:");
                  break;
               case 11:
                  line.append("冰冻抵抗:");
                  break;
               case 12:
                  line.append("睡眠抵抗:");
                  break;
               case 13:
                  line.append("沉默抵抗:");
                  break;
               case 14:
                  line.append("禁锢抵抗:");
               }

               // Each group gets its own colour: rows 0–1 are white with their bonus, and groups
               // 2–4, 5–6, 7–9 and 10–14 are printed as percentages.
               if (index < 2) {
                  line.append(this.stats.derived[index]).append("(+").append(this.stats.derived[index + 15]).append(")");
                  text.append(MarkupText.itemTextTag(16777215, line.toString()));
               } else if (index < 5) {
                  line.append(this.stats.derived[index]).append("%");
                  text.append(MarkupText.itemTextTag(16776960, line.toString()));
               } else if (index < 7) {
                  line.append(this.stats.derived[index]).append("%");
                  text.append(MarkupText.itemTextTag(16711935, line.toString()));
               } else if (index < 10) {
                  line.append(this.stats.derived[index]).append("%");
                  text.append(MarkupText.itemTextTag(65280, line.toString()));
               } else if (index < 15) {
                  line.append(this.stats.derived[index]).append("%");
                  text.append(MarkupText.itemTextTag(16736512, line.toString()));
               }

               // The separator goes between entries but not after the last one, index length - 3.
               if (index != this.stats.derived.length - 3) {
                  text.append("/m");
               }
            }

            MessageBox.getInstance().setOkMessage(text.toString());
            ScreenManager.getInstance().push(MessageBox.getInstance());
            this.state = 9;
            // Parking the cursor at 8 keeps render from drawing arrows behind the box.
            this.savedIndex = (byte)this.selectedIndex;
            this.selectedIndex = 8;
            return;
         }

         if (key == 11) {
            this.phase = this.state;
            this.subPanel = new ScrollArrowList();
            // The list length is the skill manager's count for the local player, or the number of
            // given skills for a viewed character. This screen paints each row through paintItem.
            this.subPanel.init(this.ownCharacter ? (int)SkillManager.getInstance().getCount() : this.skills.length, 200, false, false);
            this.subPanel.setItemRenderer(this);
            ScreenManager.getInstance().push(this.subPanel);
            this.state = 7;
            this.savedIndex = (byte)this.selectedIndex;
            // The value 2 is the one paintItem checks before drawing a row, and it also hides the
            // cursor.
            this.selectedIndex = 2;
            return;
         }

         // The settings back key leaves from either state, dropping character and stats before the
         // pop.
         if (SettingsScreen.keyToSetting(key) == 0) {
            this.release();
            this.pop();
            return;
         }

         // A viewed character stays in 102 and never reaches row editing.
         if (!this.ownCharacter && this.state == 102) {
            return;
         }
      }

      // In states 7, 8 and 9, result code 2 keeps the overlay open and any other code closes it.
      KeyResult result = ScreenManager.getInstance().dispatchKey(key);
      switch(this.state) {
      case 7:
         // Key 11 pressed again, or any code but 2, closes the list and restores the row and the
         // state.
         if (result.code != 2 || key == 11) {
            ScreenManager.getInstance().pop();
            this.selectedIndex = this.savedIndex;
            this.state = this.phase;
            return;
         }
         return;
      case 8:
         // After the pop, the break ends in state 101.
         if (result.code != 2) {
            ScreenManager.getInstance().pop();
            break;
         }

         return;
      case 9:
         // Key 12 closes the box even while the top screen reports code 2.
         if (result.code == 2 && key != 12) {
            return;
         }

         ScreenManager.getInstance().pop();
         this.selectedIndex = this.savedIndex;
         this.state = this.phase;
         return;
      case 101:
         // When the top screen reports type 0, only code 1 is acted on, further down. Otherwise
         // the key drives the cursor.
         if (ScreenManager.getInstance().getTopType() != 0) {
            // Key 5 shows the current row's hint, except row 1, which shows the damage breakdown.
            if (key == 5) {
               if (this.selectedIndex == 1) {
                  this.showDetails();
                  return;
               }

               MessageBox.getInstance().setOkMessage(this.hints[this.selectedIndex]);
               ScreenManager.getInstance().push(MessageBox.getInstance());
            } else if (key == 21) {
               if (this.selectedIndex != 0 && this.selectedIndex != 3 && this.selectedIndex != 4 && this.selectedIndex != 6) {
                  if (this.selectedIndex == 1) {
                     this.showDetails();
                     return;
                  }

                  if (this.selectedIndex == 5) {
                     // The number input starts at the current threshold percentage; case 108
                     // applies what the player enters.
                     AmountInput.getInstance().setRangeWithMode(PlayerData.getInstance().getPointsA(), 99, (byte)1);
                     ScreenManager.getInstance().push(AmountInput.getInstance());
                     this.state = 108;
                     return;
                  }

                  if (this.selectedIndex == 7) {
                     AmountInput.getInstance().setRangeWithMode(PlayerData.getInstance().getPointsB(), 99, (byte)1);
                     ScreenManager.getInstance().push(AmountInput.getInstance());
                     this.state = 108;
                     return;
                  }

                  int current = this.selectedIndex;
                  StringBuffer text = new StringBuffer();
                  if (current <= 0) {
                     text.append(this.hints[current]);
                  } else if (current > 1) {
                     text.append(this.hints[current - 1]);
                  }

                  MessageBox.getInstance().setOkMessage(text.toString());
                  ScreenManager.getInstance().push(MessageBox.getInstance());
                  return;
               }

               // ask for confirmation only when points were spent
               if (this.stats.values[17] != this.character.getProfile().critRate) {
                  // The alternate message box asks for confirmation. Case 104 sends the request
                  // when the answer has code 0.
                  MessageBox.getAltInstance().setArrowMessage("需要按现在的设置加点吗？");
                  ScreenManager.getInstance().push(MessageBox.getAltInstance());
                  this.state = 104;
                  return;
               }
            } else {
               if (key == 22) {
                  // Key 22 saves PlayerData, which holds both thresholds, and leaves editing.
                  PlayerData.getInstance().save();
                  this.state = 102;
                  return;
               }

               // Key 3 moves up and skips row 2, so row 3 goes to row 1. Pressing up on row 0
               // leaves editing for 102.
               if (key == 3) {
                  if (this.selectedIndex == 3) {
                     this.selectedIndex = 1;
                     return;
                  }

                  if (this.selectedIndex > 0) {
                     --this.selectedIndex;
                     return;
                  }

                  this.state = 102;
                  return;
               }

               // Key 1 moves down, skips row 2 (row 1 goes to row 3) and stops at row 7.
               if (key == 1) {
                  if (this.selectedIndex == 1) {
                     this.selectedIndex = 3;
                     return;
                  }

                  if (this.selectedIndex < 7) {
                     ++this.selectedIndex;
                     return;
                  }
               } else if (key == 0) {
                  // Key 0 returns one point from the current attribute to the pool. Nothing
                  // happens at zero, so no pendingPoints entry goes negative.
                  if (this.selectedIndex == 0) {
                     this.holding = true;
                     if (this.pendingPoints[0] > 0) {
                        --this.pendingPoints[0];
                        ++this.stats.values[17];
                        return;
                     }
                  } else if (this.selectedIndex == 3) {
                     this.holding = true;
                     if (this.pendingPoints[1] > 0) {
                        --this.pendingPoints[1];
                        ++this.stats.values[17];
                        return;
                     }
                  } else if (this.selectedIndex == 4) {
                     this.holding = true;
                     if (this.pendingPoints[2] > 0) {
                        --this.pendingPoints[2];
                        ++this.stats.values[17];
                        return;
                     }
                  } else if (this.selectedIndex == 6) {
                     this.holding = true;
                     if (this.pendingPoints[3] > 0) {
                        --this.pendingPoints[3];
                        ++this.stats.values[17];
                        return;
                     }
                  } else {
                     // Threshold rows step down by 10 with a floor of 0: 35 gives 25, and 7 gives
                     // 0.
                     if (this.selectedIndex == 5) {
                        int percent;
                        if ((percent = PlayerData.getInstance().getPointsA()) > 10) {
                           PlayerData.getInstance().setPointsA(percent - 10);
                           return;
                        }

                        PlayerData.getInstance().setPointsA(0);
                        return;
                     }

                     if (this.selectedIndex == 7) {
                        int percent;
                        if ((percent = PlayerData.getInstance().getPointsB()) > 10) {
                           PlayerData.getInstance().setPointsB(percent - 10);
                           return;
                        }

                        PlayerData.getInstance().setPointsB(0);
                        return;
                     }
                  }
               } else if (key == 2) {
                  // Key 2 moves one point from the pool into the attribute, but only while the
                  // pool is above zero.
                  if (this.selectedIndex == 0) {
                     this.holding = true;
                     if (this.stats.values[17] > 0) {
                        ++this.pendingPoints[0];
                        --this.stats.values[17];
                        return;
                     }
                  } else if (this.selectedIndex == 3) {
                     this.holding = true;
                     if (this.stats.values[17] > 0) {
                        ++this.pendingPoints[1];
                        --this.stats.values[17];
                        return;
                     }
                  } else if (this.selectedIndex == 4) {
                     this.holding = true;
                     if (this.stats.values[17] > 0) {
                        ++this.pendingPoints[2];
                        --this.stats.values[17];
                        return;
                     }
                  } else if (this.selectedIndex == 6) {
                     this.holding = true;
                     if (this.stats.values[17] > 0) {
                        ++this.pendingPoints[3];
                        --this.stats.values[17];
                        return;
                     }
                  } else {
                     // Threshold rows step up by 10, capped at 100: 45 gives 55, and 95 gives 100.
                     if (this.selectedIndex == 5) {
                        int percent;
                        if ((percent = PlayerData.getInstance().getPointsA()) < 90) {
                           PlayerData.getInstance().setPointsA(percent + 10);
                           return;
                        }

                        PlayerData.getInstance().setPointsA(100);
                        return;
                     }

                     if (this.selectedIndex == 7) {
                        int percent;
                        if ((percent = PlayerData.getInstance().getPointsB()) < 90) {
                           PlayerData.getInstance().setPointsB(percent + 10);
                           return;
                        }

                        PlayerData.getInstance().setPointsB(100);
                        return;
                     }
                  }
               }
            }

            return;
         }

         // With a type-0 top screen, code 1 closes it and the row stays the same.
         if (result.code == 1) {
            ScreenManager.getInstance().pop();
            return;
         }

         return;
      case 102:
         if (key == 22) {
            this.release();
            this.pop();
            return;
         }

         // Keys 5, 21 and 1 enter row editing at the current row, and key 2 opens the bag screen.
         // Other keys are ignored.
         if (key != 5 && key != 21 && key != 1) {
            if (key == 2) {
               this.delegatePush(new BagScreen());
            }

            return;
         }

         this.state = 101;
         return;
      case 103:
         // Code 1 closes the result box, and the break ends in state 101.
         if (result.code == 1) {
            ScreenManager.getInstance().pop();
            break;
         }

         return;
      case 104:
         if (result.code == 0) {
            // With no points allotted, the confirmation stays on screen and no request is sent.
            if (this.pendingPoints[0] == 0 && this.pendingPoints[1] == 0 && this.pendingPoints[2] == 0 && this.pendingPoints[3] == 0) {
               return;
            }

            // responded is cleared before sending, so update acts only on the reply to this
            // request.
            MessageRouter.getChannelHandler().responded = false;
            BasePacket handler = MessageRouter.getChannelHandler();
            // The shorts are written in the order pendingPoints 0, 1, 3, 2. That matches attribute
            // values 7, 8, 9 and 10, the entries render adds them to.
            short firstPoints = this.pendingPoints[0];
            short secondPoints = this.pendingPoints[1];
            short fourthPoints = this.pendingPoints[3];
            short thirdPoints = this.pendingPoints[2];
            // point request: id 2, 8 empty bytes, then the spent points
            NetMessage message;
            (message = new NetMessage()).setId(2);
            message.setPayload(new byte[8]);
            message.writeShort(firstPoints);
            message.writeShort(secondPoints);
            message.writeShort(fourthPoints);
            message.writeShort(thirdPoints);
            handler.writeTo(message);
            // The confirmation is replaced by a HelpItem screen. While state stays 104, update
            // waits for a type-7 top screen and both channel flags.
            ScreenManager.getInstance().pop();
            ScreenManager.getInstance().push(new HelpItem());
            return;
         }

         if (result.code == 1) {
            ScreenManager.getInstance().pop();
            break;
         }

         return;
      case 108:
         // Code 1 cancels the input. Code 0 applies its param as the new percentage of the current
         // row. Either way the state returns to 101.
         if (result.code == 1) {
            ScreenManager.getInstance().pop();
            break;
         }

         if (result.code == 0) {
            ScreenManager.getInstance().pop();
            if (this.selectedIndex == 5) {
               PlayerData.getInstance().setPointsA(result.param);
               break;
            }

            if (this.selectedIndex == 7) {
               PlayerData.getInstance().setPointsB(result.param);
            }
            break;
         }

         return;
      default:
         return;
      }

      this.state = 101;
   }

   /**
    * Builds the damage breakdown box. Rows 0 and 2–5 print stats.values[21 + row*3] and the value
    * after it as "min-max", so row 0 uses 21–22 and row 5 uses 36–37. Row 1 is only a heading, and
    * row 6 prints values 39 and 40 as an amount per second and a duration. Every entry after the
    * first starts with the /m separator.
    */
   private void showDetails() {
      StringBuffer text = new StringBuffer();

      for(int row = 0; row < 7; ++row) {
         switch(row) {
         case 0:
            text.append("物理伤害：");
            break;
         case 1:
            text.append("/m");
            text.append(MarkupText.itemTextTag(16771954, "附加以下法术伤害："));
            break;
         case 2:
            text.append("/m");
            text.append("精神伤害：");
            break;
         case 3:
            text.append("/m");
            text.append("火焰伤害：");
            break;
         case 4:
            text.append("/m");
            text.append("冰冷伤害：");
            break;
         case 5:
            text.append("/m");
            text.append("闪电伤害：");
            break;
         case 6:
            text.append("/m");
            text.append("毒素伤害：");
         }

         int unusedValue = 0;
         if (row < 6) {
            if (row != 1) {
               int base = 21 + row * 3;
               String range = (new StringBuffer(String.valueOf(this.stats.values[base]))).append("-").append(this.stats.values[base + 1]).toString();
               // Rows 3 and 5 have their own colours; the other ranges use the default.
               if (row == 3) {
                  text.append(MarkupText.itemTextTag(14698240, range));
               } else if (row == 5) {
                  text.append(MarkupText.itemTextTag(15050515, range));
               } else {
                  text.append(range);
               }
            }
         } else {
            int base = 21 + row * 3;
            StringBuffer poison;
            (poison = new StringBuffer()).append(this.stats.values[base]);
            poison.append('/');
            poison.append("秒,持续").append(this.stats.values[base + 1]).append("秒");
            text.append(MarkupText.itemTextTag(2616135, poison.toString()));
         }
      }

      MessageBox.getInstance().setOkMessage(text.toString());
      ScreenManager.getInstance().push(MessageBox.getInstance());
   }

   /**
    * Draws the sheet each frame from stats.values, adding pendingPoints to the four attributes for
    * the local player. It then draws the cursor arrows while editing, and finally the screen stack
    * or the open overlay on top.
    */
   public final void render(Graphics graphics) {
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      ScreenPainter.drawTabBar(graphics, !this.ownCharacter || this.state == 102);
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      String name = this.character.getProfile().name;
      byte specialization = this.character.getProfile().specialization;
      ScreenPainter.drawRoundFrame(graphics, 8, 25, 225, 262);
      Painter.fillRect(graphics, 9, 26, 223, 43, 1646621);
      ScreenPainter.drawRoundFrame(graphics, 8, 25, 225, 45);
      graphics.setColor(1251604);
      graphics.drawLine(8, 70, 231, 70);
      graphics.drawLine(12, 111, 221, 111);
      graphics.drawLine(12, 166, 221, 166);
      graphics.drawLine(12, 223, 221, 223);
      // For the local player, a mount rank of -1 draws the name alone, raised by half a line.
      // Otherwise the name is drawn at y 44 together with the bracketed title, which is anchored
      // TOP|LEFT (20) at the same y.
      if (this.ownCharacter) {
         if (MessageRouter.getMountHandler().rank == -1) {
            Painter.drawText(graphics, name, 21, 44 - FontMetrics.lineHeight / 2, Unit.tierColor((byte)specialization));
         } else {
            Painter.drawText(graphics, name, 21, 44, 68, Unit.tierColor((byte)specialization));
            graphics.setColor(3368703);
            StringBuffer label;
            (label = new StringBuffer()).append(new StringBuffer("[").append(MessageRouter.getMountHandler().title).append("]").toString());
            graphics.drawString(label.toString(), 21, 44, 20);
         }
      }

      if (!this.ownCharacter) {
         if (this.targetLevel > 0) {
            Painter.drawText(graphics, name, 21, 44, 68, Unit.tierColor((byte)specialization));
            graphics.setColor(3368703);
            StringBuffer label;
            (label = new StringBuffer()).append(new StringBuffer("[").append(this.targetName).append("]").toString());
            graphics.drawString(label.toString(), 21, 44, 20);
         } else {
            Painter.drawText(graphics, name, 21, 44 - FontMetrics.lineHeight / 2, Unit.tierColor((byte)specialization));
         }
      }

      graphics.setColor(2305320);
      graphics.fillRect(23, 75, 55, 19);
      graphics.fillRect(23, 115, 55, 19);
      graphics.fillRect(23, 175, 55, 19);
      graphics.fillRect(23, 197, 55, 19);
      graphics.setColor(12630188);
      graphics.drawRect(23, 75, 55, 19);
      graphics.drawRect(23, 115, 55, 19);
      graphics.drawRect(23, 175, 55, 19);
      graphics.drawRect(23, 197, 55, 19);
      UiAssets.drawFontChar(graphics, 1, 28, 79);
      // The local player's sheet shows base plus pending points, so changes appear before they are
      // sent. pendingPoints[2] pairs with values[10], and pendingPoints[3] with values[9].
      ScreenPainter.drawNumberRtl(graphics, 0, this.ownCharacter ? this.stats.values[7] + this.pendingPoints[0] : this.stats.values[7], 75, 81);
      UiAssets.drawFontChar(graphics, 0, 28, 119);
      ScreenPainter.drawNumberRtl(graphics, 0, this.ownCharacter ? this.stats.values[8] + this.pendingPoints[1] : this.stats.values[8], 75, 121);
      UiAssets.drawFontChar(graphics, 6, 28, 179);
      ScreenPainter.drawNumberRtl(graphics, 0, this.ownCharacter ? this.stats.values[10] + this.pendingPoints[2] : this.stats.values[10], 75, 181);
      UiAssets.drawFontChar(graphics, 7, 28, 201);
      ScreenPainter.drawNumberRtl(graphics, 0, this.ownCharacter ? this.stats.values[9] + this.pendingPoints[3] : this.stats.values[9], 75, 203);
      if (this.ownCharacter) {
         if (this.character.getProfile().hasRank()) {
            UiAssets.drawSelectTile(graphics, this.character.getProfile().rank, 120, 33, 20);
         } else {
            UiAssets.drawMenuIcon2(graphics, (byte)specialization, 133, 35, 20);
         }

         UiAssets.drawFontChar(graphics, 18, ScreenPainter.drawNumber(graphics, 0, this.stats.values[1], 175, 37) + 1, 35);
         UiAssets.drawFontChar(graphics, 11, 133, 52);
         ScreenPainter.drawDecimalNumber(graphics, 0, this.stats.values[2], this.stats.values[3], 175, 54, 16777215);
      }

      if (!this.ownCharacter) {
         UiAssets.drawMenuIcon1(graphics, this.character.getProfile().camp, 120, 40, 20);
         if (this.character.getProfile().hasRank()) {
            UiAssets.drawSelectTile(graphics, this.character.getProfile().rank, 149, 39, 20);
         } else {
            UiAssets.drawMenuIcon2(graphics, this.character.getProfile().specialization, 155, 40, 20);
         }

         UiAssets.drawFontChar(graphics, 18, ScreenPainter.drawNumber(graphics, 0, this.character.getProfile().level, 201, 43) + 1, 41);
      }

      UiAssets.drawFontChar(graphics, 12, 110, 76);
      if (this.stats.values[20] == 0 || this.stats.values[20] == 1) {
         // A first argument of 0 or 1 draws with 0, and higher values draw with one less;
         // paintItem uses the same rule. nextX keeps the end of the pair plus 7 px for row 1's
         // right arrow.
         this.nextX = 7 + ScreenPainter.drawNumberPair(graphics, 0, this.stats.values[18], this.stats.values[19], 152, 78);
      } else {
         this.nextX = 7 + ScreenPainter.drawNumberPair(graphics, this.stats.values[20] - 1, this.stats.values[18], this.stats.values[19], 152, 78);
      }

      UiAssets.drawFontChar(graphics, 19, 110, 93);
      UiAssets.drawFontChar(graphics, 13, 110, 133);
      ScreenPainter.drawNumber(graphics, 0, this.stats.values[4], 152, 135);
      UiAssets.drawFontChar(graphics, 8, 110, 118);
      ScreenPainter.drawNumber(graphics, 0, this.stats.values[5], 152, 120);
      UiAssets.drawFontChar(graphics, 9, 110, 148);
      UiAssets.drawDigitShifted(graphics, 0, ScreenPainter.drawNumber(graphics, 0, this.stats.values[6], 152, 150), 150);
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int maxHp = this.stats.values[15];
      int maxMp = this.stats.values[16];
      // Current HP and MP are clamped on the character itself, so a lowered maximum also lowers
      // the stored values.
      if (this.character.getCurrentHp() > maxHp) {
         this.character.setCurrentHp(maxHp);
      }

      if (this.character.getCurrentMp() > maxMp) {
         this.character.setCurrentMp(maxMp);
      }

      int hp = this.character.getCurrentHp();
      // A viewed character always shows full bars, and negative values draw as 0.
      if (!this.ownCharacter) {
         hp = maxHp;
      }

      if (hp < 0) {
         hp = 0;
      }

      int mp = this.character.getCurrentMp();
      if (!this.ownCharacter) {
         mp = maxMp;
      }

      if (mp < 0) {
         mp = 0;
      }

      GameStateManager.drawHpBar(graphics, 110, 185, 100, hp, maxHp, true, true);
      if (this.ownCharacter) {
         // The threshold marker moves one pixel per percent along the 100-px bar, so 30% puts it
         // at x 140.
         drawArrow(graphics, 0, 110 + PlayerData.getInstance().getPointsA(), 185);
      }

      GameStateManager.drawMpBar(graphics, 110, 207, 100, mp, maxMp, true, true);
      if (this.ownCharacter) {
         drawArrow(graphics, 1, 110 + PlayerData.getInstance().getPointsB(), 207);
      }

      // centre "current/max" over each bar
      int hpDigits = FontMetrics.digitCount(hp) + FontMetrics.digitCount(this.stats.values[15]);
      ++hpDigits;
      // Counts the digits of both numbers plus one for the slash, at 7 px each. For 350/1200 that
      // is 8 cells or 56 px, giving a start x of (100-56)/2+110 = 132.
      int hpTextX = (100 - hpDigits * 7) / 2 + 110;
      ScreenPainter.drawNumberPairRtl(graphics, 0, hp, this.stats.values[15], hpTextX, 175);
      int mpDigits = FontMetrics.digitCount(mp) + FontMetrics.digitCount(this.stats.values[16]);
      ++mpDigits;
      int mpTextX = (100 - mpDigits * 7) / 2 + 110;
      ScreenPainter.drawNumberPairRtl(graphics, 0, mp, this.stats.values[16], mpTextX, 197);
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      UiAssets.drawFontChar(graphics, 5, 110, 231);
      ScreenPainter.drawNumberRtl(graphics, 0, this.stats.values[11], 160, 233);
      UiAssets.drawFontChar(graphics, 3, 167, 231);
      ScreenPainter.drawNumberRtl(graphics, 0, this.stats.values[12], 209, 233);
      UiAssets.drawFontChar(graphics, 2, 110, 248);
      ScreenPainter.drawNumberRtl(graphics, 0, this.stats.values[13], 160, 250);
      UiAssets.drawFontChar(graphics, 4, 167, 248);
      ScreenPainter.drawNumberRtl(graphics, 0, this.stats.values[14], 209, 250);
      UiAssets.drawFontStrip(graphics, 110, 266, 0, 74, 71, 11);
      if (this.ownCharacter) {
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         graphics.setColor(2305320);
         graphics.fillRect(23, 238, 54, 32);
         graphics.setColor(12630188);
         graphics.drawRect(23, 238, 54, 32);
         graphics.setColor(1646621);
         graphics.drawLine(32, 238, 68, 238);
         UiAssets.drawFontChar(graphics, 10, 33, 234);
         // Centres the pool count in the 54-px box. For 12 points that is 2 digits, so x =
         // (54-14)/2+22 = 42.
         int pointsX = (54 - FontMetrics.digitCount(this.stats.values[17]) * 7) / 2 + 22;
         ScreenPainter.drawNumber(graphics, 0, this.stats.values[17], pointsX, 254);
      }

      if (this.ownCharacter) {
         ScreenPainter.drawMessage(graphics);
      } else if (!this.ownCharacter) {
         ScreenPainter.drawStartHint(graphics);
      }

      arrows:
      if (this.state != 102 && this.ownCharacter) {
         int arrowX = 0;
         int arrowY = 0;
         switch(this.selectedIndex) {
         case 0:
            arrowX = 12;
            arrowY = 81;
            this.nextX = 83;
            break;
         case 1:
            arrowX = 100;
            arrowY = 78;
            break;
         case 2:
         case 8:
            // no cursor while the skill list or the details are open
            break arrows;
         case 3:
            arrowX = 12;
            arrowY = 119;
            this.nextX = 83;
            break;
         case 4:
            arrowX = 12;
            arrowY = 179;
            this.nextX = 83;
            break;
         case 5:
            arrowX = 100;
            arrowY = 183;
            this.nextX = 217;
            break;
         case 6:
            arrowX = 12;
            arrowY = 200;
            this.nextX = 83;
            break;
         case 7:
            arrowX = 100;
            arrowY = 205;
            this.nextX = 217;
            break;
         default:
            break;
         }

         // The arrows drift apart and back: animFlag shifts by animMode each frame, and animMode
         // changes sign every animCount frames.
         UiAssets.drawDirectionArrow(graphics, 2, arrowX - UiAssets.animFlag, arrowY);
         UiAssets.drawDirectionArrow(graphics, 3, this.nextX + UiAssets.animFlag, arrowY);
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         if (++UiAssets.animPhase == UiAssets.animCount) {
            UiAssets.animMode = (byte)(-UiAssets.animMode);
            UiAssets.animPhase = 0;
         }

         UiAssets.animFlag += UiAssets.animMode;
      }

      // Restarts the slot scan before the stack draws the list, so paintItem maps rows to filled
      // slots starting from slot 0 in every frame.
      this.drawCount = 0;
      if (this.ownCharacter) {
         ScreenManager.getInstance().drawAll(graphics);
      }

      if (this.state == 9) {
         MessageBox.getInstance().draw(graphics);
      }

      // For a viewed character the list is drawn here directly, because drawAll runs only for the
      // local player.
      if (this.state == 7 && !this.ownCharacter && this.subPanel != null) {
         this.subPanel.draw(graphics);
      }

   }

   /**
    * Draws a threshold marker 5 px wide and 9 px tall. Each of four passes sets the top and bottom
    * pixels at x and a 7-px run at x+1, then steps one pixel right. The first two passes use the
    * colour picked by kind (0 for the HP bar, otherwise MP), and the last two use fixed colours
    * that overdraw them.
    */
   private static void drawArrow(Graphics graphics, int kind, int x, int y) {
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int color;
      if (kind == 0) {
         color = 3997696;
      } else {
         color = 67138;
      }

      for(int column = 0; column < 4; ++column) {
         if (column < 2) {
            graphics.setColor(color);
         } else if (column == 2) {
            graphics.setColor(11163140);
         } else {
            graphics.setColor(16762368);
         }

         graphics.drawLine(x, y, x, y);
         graphics.drawLine(x + 1, y + 1, x + 1, y + 7);
         graphics.drawLine(x, y + 8, x, y + 8);
         ++x;
      }

   }

   /**
    * Paints one skill list row, and only while selectedIndex is 2. For the local player, the row
    * takes the next non-null slot among the first six in SkillManager and advances drawCount, so
    * empty slots are skipped and the rows run out after slot 5. A viewed character uses
    * skills[index] and its preloaded icon. The numbers come from the three stats.values entries
    * starting at 42 + index*3.
    */
   public final void paintItem(Graphics graphics, int index, int x, int y) {
      if (this.selectedIndex == 2) {
         graphics.setColor(16777215);
         x += 5;
         Cooldown slot = null;
         ActorInfo skill;
         if (this.ownCharacter) {
            // take the next filled skill slot
            while(slot == null && this.drawCount < 6) {
               slot = SkillManager.getInstance().getSlot(this.drawCount);
               ++this.drawCount;
            }

            if (slot == null) {
               return;
            }

            skill = slot.owner;
            // drawCount has already moved past this slot, so its icon is at drawCount - 1.
            graphics.drawImage(SkillManager.getInstance().getIcon(this.drawCount - 1), x + 2, y, 20);
            int nameIndex = ResourceTable.getInstance().indexOf(skill.id);
            graphics.drawString(ResourceTable.getInstance().names[nameIndex], x + 23, y, 20);
         } else {
            skill = this.skills[index];
            graphics.drawImage(this.skillIcons[index], x + 2, y, 20);
            int nameIndex = ResourceTable.getInstance().indexOf(skill.id);
            graphics.drawString(ResourceTable.getInstance().names[nameIndex], x + 23, y, 20);
         }

         // Row 0 reads values 42–44 and row 2 reads 48–50: the amount, a second value and the
         // drawing style.
         int base = 42 + index * 3;
         // The numbers start five characters plus 16 px past the icon and name, and are centred
         // vertically by the digit cell height within the line.
         int numberX = x + 5 * FontMetrics.charWidth + 16;
         int numberY = y + (FontMetrics.lineHeight - UiAssets.digitCellSize[1]) / 2;
         // A first skill type of 3 selects the per-second layout, and any other skill draws a
         // min-max range. A zero or negative amount draws no numbers.
         if (skill.skillTypes.length > 0 && skill.skillTypes[0] == 3) {
            // damage over time: "value/秒,持续 duration 秒"
            if (this.stats.values[base] > 0) {
               int valueEnd;
               // Same style rule as render: 0 or 1 means 0, and higher values mean one less.
               if (this.stats.values[base + 2] != 0 && this.stats.values[base + 2] != 1) {
                  valueEnd = ScreenPainter.drawNumber(graphics, this.stats.values[base + 2] - 1, this.stats.values[base], numberX, numberY);
               } else {
                  valueEnd = ScreenPainter.drawNumber(graphics, 0, this.stats.values[base], numberX, numberY);
               }

               int slashEnd;
               if (this.stats.values[base + 2] != 0 && this.stats.values[base + 2] != 1) {
                  slashEnd = UiAssets.drawDigitHalf(graphics, this.stats.values[base + 2] - 1, valueEnd, numberY);
               } else {
                  slashEnd = UiAssets.drawDigitHalf(graphics, 0, valueEnd, numberY);
               }

               graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               graphics.setColor(2616135);
               graphics.drawString("秒,", slashEnd, y + 1, 20);
               // Each label is advanced by two characters of width, the length of both labels.
               int textX = slashEnd + 2 * FontMetrics.charWidth;
               graphics.drawString("持续", textX, y + 1, 20);
               int durationX = textX + 2 * FontMetrics.charWidth;
               int durationEnd = ScreenPainter.drawNumber(graphics, this.stats.values[base + 2] - 1, this.stats.values[base + 1], durationX, numberY);
               graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               graphics.setColor(2616135);
               ++durationEnd;
               graphics.drawString("秒", durationEnd, y + 1, 20);
               return;
            }
         } else if (this.stats.values[base] > 0) {
            // damage range: "min-max"
            int minEnd;
            if (this.stats.values[base + 2] != 0 && this.stats.values[base + 2] != 1) {
               minEnd = ScreenPainter.drawNumber(graphics, this.stats.values[base + 2] - 1, this.stats.values[base], numberX, numberY);
            } else {
               minEnd = ScreenPainter.drawNumber(graphics, 0, this.stats.values[base], numberX, numberY);
            }

            // One digit cell of space separates the minimum, the dash and the maximum.
            int dashX = minEnd + UiAssets.digitCellSize[0];
            int dashEnd;
            if (this.stats.values[base + 2] != 0 && this.stats.values[base + 2] != 1) {
               dashEnd = UiAssets.drawDigitAt(graphics, this.stats.values[base + 2] - 1, dashX, numberY);
            } else {
               dashEnd = UiAssets.drawDigitAt(graphics, 0, dashX, numberY);
            }

            int maxX = dashEnd + UiAssets.digitCellSize[0];
            if (this.stats.values[base + 2] == 0 || this.stats.values[base + 2] == 1) {
               ScreenPainter.drawNumber(graphics, 0, this.stats.values[base + 1], maxX, numberY);
               return;
            }

            ScreenPainter.drawNumber(graphics, this.stats.values[base + 2] - 1, this.stats.values[base + 1], maxX, numberY);
         }
      }

   }
}
