/*
 * Models one modal prompt whose variant is the kind byte set by a static factory, and routes key
 * input and drawing through switches on that kind. Factories fill a MessageBox, or for kind 1 the
 * shared item menu, and may set priority, subType and step. handleKey reads the MessageBox result
 * code and the step sub-state to send network replies, change game state or move to another step,
 * and it sets finished and redraw for the caller. For kind 1, refresh later swaps in the server's
 * skill text; for kind 4, draw moves step 106 to 103 once the shop handler reports a note.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PromptScreen implements ActionListener {
   /**
    * Both handleKey and draw switch on this value. Kind 5 is neither drawn nor given keys, because
    * both methods return false for it.
    */
   private byte kind;
   /**
    * Marks that the prompt has run its course. For kind 6 subType 1, an accept (choice 0) ends
    * with this false, because it is reassigned after being set.
    */
   protected boolean finished = false;
   protected boolean redraw = false;
   /**
    * Set by some factories: 1 for auto-team, 2 for simple notice, 3 for challenges and invites, 4
    * for sticky messages, and 0 otherwise.
    */
   private byte priority;
   protected byte subType;
   /**
    * Text box that most kinds draw and ask for a result code. Kind 1 replaces it in refresh, and
    * kind 5 never creates one.
    */
   private MessageBox content;
   private byte mode;
   /**
    * Shared singleton menu used only by kind 1. This prompt registers itself as the menu's row
    * renderer.
    */
   private ItemDialog2 menu;
   private boolean showingSub;
   private boolean pendingClose;
   private ActionPacketSender context;
   private TeamRequest teamRequest;
   private ServerInfo shop;
   /**
    * Sub-state for kinds 2, 4 and 8. 101 is the first screen, 104 is a follow-up confirmation, 106
    * waits for the shop handler, and 103 shows the shop's reply.
    */
   private byte step;
   private String text;
   public byte group;
   private byte sourceId;
   private byte tier;
   private byte level;
   private String extraMessage;
   /**
    * Used by kind 6 only. While it is true, draw shows the box and handleKey accepts a decision.
    */
   private boolean awaitingReply;
   /**
    * This and worldId are set only by createTimedPrompt when subType is 11.
    */
   public long timestamp;
   public byte worldId;
   private byte mapType;
   private int mapId;
   private String mapName;

   public final byte getKind() {
      return this.kind;
   }

   /**
    * Passes a null sponsor, which selects the wording without a stake.
    */
   public static PromptScreen createChallenge(byte type, String name, byte tier, int level) {
      return createChallengeWithSponsor(type, name, tier, level, (String)null);
   }

   /**
    * Builds a kind 6 prompt. Types 2, 3 and 7 each compose a coloured name tag, the level in
    * parentheses and a type-specific sentence. A non-null sponsor adds a stake clause for types 2
    * and 3 and names the destination for type 7. Any other type leaves the MessageBox with no
    * message. The tier is also kept in sourceId.
    */
   public static PromptScreen createChallengeWithSponsor(byte type, String name, byte tier, int level, String sponsor) {
      PromptScreen screen = new PromptScreen();
      screen.kind = 6;
      screen.awaitingReply = true;
      screen.priority = 3;
      screen.subType = type;
      screen.text = name;
      screen.sourceId = tier;
      screen.content = new MessageBox();
      StringBuffer msg;
      if(type == 2) {
         msg = new StringBuffer();
         msg.append(MarkupText.itemTextTag(Unit.tierColor(tier), name));
         msg.append("(").append(level).append("级)");
         if(sponsor == null) {
            msg.append("想和你切磋。");
         } else {
            msg.append("以").append(sponsor).append("为赌注,邀请你进行切磋");
         }

         msg.append("/m");
         msg.append("/c");
         msg.append("你是否接受？");
         screen.content.setArrowMessage(msg.toString());
      } else if(type == 3) {
         msg = new StringBuffer();
         msg.append(MarkupText.itemTextTag(Unit.tierColor(tier), name));
         msg.append("(").append(level).append("级)");
         if(sponsor == null) {
            msg.append("组了队伍要和你群殴。");
         } else {
            msg.append("以").append(sponsor).append("为赌注,组了队伍要和你群殴。");
         }

         msg.append("/m");
         msg.append("/c");
         msg.append("你是否接受？");
         screen.content.setArrowMessage(msg.toString());
      } else if(type == 7) {
         msg = new StringBuffer();
         msg.append(MarkupText.itemTextTag(Unit.tierColor(tier), name));
         msg.append("(").append(level).append("级)");
         msg.append("想将你召唤到").append(sponsor);
         msg.append("/m");
         msg.append("/c");
         msg.append("是否接受？");
         screen.content.setArrowMessage(msg.toString());
      }

      return screen;
   }

   /**
    * Builds a kind 6 invite, colouring the name by sourceId rather than tier. detail must not be
    * null when subType is 0, because its length is read to decide whether the details section is
    * appended.
    */
   public static PromptScreen createPartyInvite(byte subType, int inviterId, String inviterName, byte group, byte sourceId, byte level, byte tier, int inviterLevel, String detail) {
      PromptScreen screen = new PromptScreen();
      screen.kind = 6;
      screen.awaitingReply = true;
      screen.priority = 3;
      screen.subType = subType;
      screen.group = group;
      screen.sourceId = sourceId;
      screen.level = level;
      screen.tier = tier;
      screen.text = inviterName;
      screen.extraMessage = detail;
      screen.content = new MessageBox();
      StringBuffer msg;
      if(subType == 0) {
         msg = new StringBuffer();
         msg.append(MarkupText.itemTextTag(Unit.tierColor(sourceId), inviterName));
         msg.append("(").append(inviterLevel).append("级)");
         msg.append("邀请你加入他的队伍。");
         msg.append("/m");
         msg.append("/c");
         msg.append("是否接受？");
         if(screen.extraMessage.length() > 0) {
            msg.append("/m");
            msg.append("目的详情:【");
            msg.append(screen.extraMessage);
            msg.append("】");
         }

         screen.content.setArrowMessage(msg.toString());
      } else if(subType == 1) {
         msg = new StringBuffer();
         msg.append(MarkupText.itemTextTag(Unit.tierColor(sourceId), inviterName));
         msg.append("(").append(inviterLevel).append("级)");
         msg.append("想和你进行交易。");
         msg.append("/m");
         msg.append("/c");
         msg.append("是否接受？");
         screen.content.setArrowMessage(msg.toString());
      } else if(subType == 6) {
         msg = new StringBuffer();
         msg.append(MarkupText.itemTextTag(Unit.tierColor(sourceId), inviterName));
         msg.append("(").append(inviterLevel).append("级)");
         msg.append("邀请你加入公会(").append(detail).append(")。");
         msg.append("/m");
         msg.append("/c");
         msg.append("你是否接受？");
         screen.content.setArrowMessage(msg.toString());
      }

      return screen;
   }

   /**
    * Builds kind 5, which carries only text, subType 1 and priority 2. It creates no MessageBox,
    * because draw and handleKey return false for this kind without touching content.
    */
   public static PromptScreen createSimpleNotice(byte mode, int status, String message) {
      PromptScreen screen = new PromptScreen();
      screen.kind = 5;
      screen.priority = 2;
      screen.subType = 1;
      screen.text = message;
      return screen;
   }

   /**
    * Starts at step 101 and shows the shop handler's current infoNote. The shop handler is kept so
    * later steps can read infoCode, hasNote and infoLink.
    */
   public static PromptScreen createRechargePrompt() {
      PromptScreen screen = new PromptScreen();
      screen.kind = 4;
      screen.shop = MessageRouter.getItemHandler();
      screen.content = new MessageBox();
      screen.content.setArrowMessage(screen.shop.infoNote);
      screen.step = 101;
      return screen;
   }

   public static PromptScreen createTextPrompt(String message, byte id) {
      PromptScreen event = new PromptScreen();
      event.kind = 8;
      event.subType = id;
      event.content = new MessageBox();
      event.content.setArrowMessage(message);
      event.step = 104;
      return event;
   }

   public static PromptScreen createJoinRequest(byte type, String name, byte tier, int level) {
      PromptScreen prompt = new PromptScreen();
      prompt.kind = 3;
      prompt.subType = 0;
      prompt.content = new MessageBox();
      StringBuffer buf = new StringBuffer();
      buf.append(MarkupText.itemTextTag(Unit.tierColor(tier), name));
      buf.append("(").append(level).append("级)");
      buf.append("申请加入队伍，你是否同意？");
      prompt.content.setArrowMessage(buf.toString());
      return prompt;
   }

   /**
    * The text comes from the request's builder. The builder's count and the request's index are
    * read again when the player chooses to enter.
    */
   public static PromptScreen createAutoTeamPrompt(TeamRequest request) {
      PromptScreen screen = new PromptScreen();
      screen.kind = 2;
      screen.content = new MessageBox();
      screen.priority = 1;
      screen.teamRequest = request;
      screen.step = 101;
      MessageBuilder builder = screen.teamRequest.builder;
      screen.content.setArrowMessage(builder.build(false));
      return screen;
   }

   public static PromptScreen createMessage(String message) {
      PromptScreen prompt = new PromptScreen();
      prompt.kind = 0;
      prompt.content = new MessageBox();
      prompt.content.setOkMessage(message);
      return prompt;
   }

   public static PromptScreen createWarning(String message) {
      PromptScreen screen = new PromptScreen();
      screen.kind = 9;
      screen.content = new MessageBox();
      screen.content.setOkMessage(message);
      return screen;
   }

   /**
    * Same as createMessage, but with priority 4.
    */
   public static PromptScreen createStickyMessage(String message) {
      PromptScreen prompt = createMessage(message);
      prompt.priority = 4;
      return prompt;
   }

   public static PromptScreen createActionPrompt(String message, byte id) {
      PromptScreen event = new PromptScreen();
      event.kind = 7;
      event.subType = id;
      event.content = new MessageBox();
      event.content.setArrowMessage(message);
      return event;
   }

   /**
    * Opens the shared menu with the base handler's item count and sets this prompt as its
    * renderer, so paintItem draws each row. It marks the game busy; handleKey clears that only
    * when the menu returns code 1.
    */
   public static PromptScreen createFightPrompt() {
      PromptScreen screen = new PromptScreen();
      screen.kind = 1;
      screen.menu = ItemDialog2.getInstance();
      SpriteFrame cursor = new SpriteFrame(UiAssets.getCaption(), 30);
      screen.context = MessageRouter.getBaseHandler();
      byte mode = screen.context.itemInfo.count;
      screen.menu.open(mode, cursor, (byte)4, false, false, (byte)0);
      screen.menu.setItemRenderer(screen);
      screen.showingSub = false;
      screen.pendingClose = false;
      GameStateManager.getInstance().setBusy(true);
      return screen;
   }

   /**
    * For subType 11, records the creation time in milliseconds and the mail handler's authFlag at
    * that moment.
    */
   public static PromptScreen createTimedPrompt(byte subType, String message) {
      PromptScreen prompt = new PromptScreen();
      prompt.kind = 11;
      prompt.subType = subType;
      if(subType == 11) {
         prompt.timestamp = System.currentTimeMillis();
         prompt.worldId = MessageRouter.getMailHandler().authFlag;
      }

      prompt.content = new MessageBox();
      prompt.content.setArrowMessage(message);
      return prompt;
   }

   public static PromptScreen createSummonPrompt(byte mapType, int mapId, String mapName, String message) {
      PromptScreen prompt = new PromptScreen();
      prompt.kind = 7;
      prompt.subType = 13;
      prompt.mapType = mapType;
      prompt.mapId = mapId;
      prompt.mapName = mapName;
      prompt.content = new MessageBox();
      prompt.content.setArrowMessage(message);
      return prompt;
   }

   /**
    * Draws row index using the base handler's itemInfo names, so itemInfo must still be set while
    * the menu is open.
    */
   public final void paintItem(Graphics graphics, int index, int x, int y) {
      String label = this.context.itemInfo.names[index];
      // Names over 8 characters are cut to their first 6 plus "...". For example, a 10-character
      // name becomes 9 characters.
      if(label.length() > 8) {
         label = label.substring(0, 6) + "...";
      }

      // Resets the clip to the full screen before drawing. 16777215 is white, and anchor 20 is
      // Graphics.TOP | Graphics.LEFT.
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      graphics.setColor(16777215);
      graphics.drawString(label, x + 5, y, 20);
   }

   public final void setMode(byte inputMode) {
      this.mode = inputMode;
   }

   /**
    * Returns true except for kind 5 and for kind 6 when no decision is made, so callers can tell
    * whether the key was taken.
    */
   public final boolean handleKey(int keyCode) {
      KeyResult result;
      switch(this.kind) {
      case 0:
      case 9:
         this.redraw = true;
         // In mode 0 any key other than -1 closes the prompt. Otherwise the box must report code 1
         // on key 22.
         if(this.mode == 0) {
            if(keyCode != -1) {
               this.finished = true;
               this.redraw = true;
            }
         } else {
            result = this.content.handleKey2(keyCode);
            if(result.code == 1 && keyCode == 22) {
               this.finished = true;
               this.redraw = true;
            }
         }
         break;
      case 1:
         // Kind 1 has three states. A sub-message is showing until code 1 returns to the menu.
         // While waiting for the server after a selection, every key is swallowed. Otherwise keys
         // go to the menu.
         if(this.showingSub) {
            result = this.content.handleKey2(keyCode);
            if(result.code == 1) {
               this.showingSub = false;
            }

            this.redraw = true;
            return true;
         } else if(this.pendingClose) {
            this.redraw = true;
            return true;
         } else {
            result = this.menu.handleKey2(keyCode);
            // On code 1, itemInfo is dropped and busy is cleared. On code 0, skillInfo is cleared
            // before the selected id is sent, so refresh reacts only to the new reply.
            if(result.code == 1) {
               this.context.itemInfo = null;
               this.finished = true;
               this.redraw = true;
               GameStateManager.getInstance().setBusy(false);
            } else if(result.code == 0) {
               this.context.skillInfo = null;
               this.context.sendSelectItem(this.context.itemInfo.ids[this.menu.getCursor()]);
               this.pendingClose = true;
               this.redraw = true;
            }
         }
         break;
      case 2:
         // At step 101, key 21 enters the selected dungeon unless the builder has entries and the
         // team screen is applying; in that case it asks for confirmation at step 104. Key 22
         // closes the prompt. Other keys close it only when the registry has no player.
         if(this.step == 101) {
            if(keyCode == 21) {
               if(this.teamRequest.builder.count > 0 && TeamScreen.getInstance().applying) {
                  this.content.setArrowMessage("您正在申请自动组队，如果进入副本则会取消申请，确定要进入吗？");
                  this.step = 104;
                  this.redraw = true;
                  return true;
               }

               MessageRouter.getPlayerHandler().ready = false;
               MessageRouter.getPlayerHandler().enterDungeon(this.teamRequest.teams[this.teamRequest.index], this.teamRequest.ids[this.teamRequest.index]);
               GameStateManager.getInstance().transitionTo((byte)0);
               GameStateManager.getInstance().setSubState((byte)1);
               this.finished = true;
               this.redraw = true;
            } else if(keyCode == 22) {
               this.finished = true;
               this.redraw = true;
            } else if(DataContext.getInstance().getRegistry().getPlayer() == null) {
               this.finished = true;
            }
         } else if(this.step == 104) {
            // Confirming at step 104 also resets the mail handler before the dungeon entry is
            // sent.
            result = this.content.handleKey2(keyCode);
            if(result.code == 0) {
               MessageRouter.getMailHandler().reset();
               MessageRouter.getPlayerHandler().ready = false;
               MessageRouter.getPlayerHandler().enterDungeon(this.teamRequest.teams[this.teamRequest.index], this.teamRequest.ids[this.teamRequest.index]);
               GameStateManager.getInstance().transitionTo((byte)0);
               GameStateManager.getInstance().setSubState((byte)1);
               this.finished = true;
               this.redraw = true;
            } else if(result.code == 1) {
               this.finished = true;
               this.redraw = true;
            } else {
               this.redraw = true;
            }
         }
         break;
      case 3:
         result = this.content.handleKey2(keyCode);
         if(result.code == 0) {
            MessageRouter.getMailHandler().acceptJoin((byte)0);
            this.redraw = true;
            this.finished = true;
         } else if(result.code == 1) {
            MessageRouter.getMailHandler().acceptJoin((byte)1);
            this.redraw = true;
            this.finished = true;
         }
         break;
      case 4:
         this.redraw = true;
         if(this.step == 101) {
            result = this.content.handleKey2(keyCode);
            if(result.code == 0) {
               // An infoCode of 1 switches to the recharge question at step 104. Otherwise a
               // request is sent and step 106 waits, and draw watches for the reply.
               if(this.shop.infoCode == 1) {
                  this.content.setArrowMessage("对不起，你没有这么多金券，是否进入充值界面？");
                  this.step = 104;
               } else {
                  this.shop.hasNote = false;
                  this.shop.sendInfoRequest((byte)0);
                  this.step = 106;
               }
            } else if(result.code == 1) {
               this.shop.hasNote = false;
               this.finished = true;
            }
         } else if(this.step == 104) {
            result = this.content.handleKey2(keyCode);
            if(result.code == 0) {
               GameStateManager.getInstance().transitionTo((byte)2);
               BattleState.getInstance().setScene(new RechargeScreen());
               this.finished = true;
            } else if(result.code == 1) {
               this.finished = true;
            }
         } else if(this.step == 103) {
            result = this.content.handleKey2(keyCode);
            if(result.code == 1) {
               this.finished = true;
            }
         }
         break;
      case 5:
         return false;
      case 6:
         // A choice of -1 means no decision yet. Each subType sends the choice as a reply byte
         // through its own message id or handler. After a decision the method returns redraw,
         // which is true.
         if(this.awaitingReply) {
            result = this.content.handleKey2(keyCode);
            int choice = -1;
            if(result.code == 0) {
               choice = 0;
               this.redraw = true;
               this.finished = true;
            } else if(result.code == 1) {
               choice = 1;
               this.redraw = true;
               this.finished = true;
            }

            if(choice != -1) {
               if(this.subType == 0) {
                  BasePacket mailHandler = MessageRouter.getMailHandler();
                  int reply = choice;
                  BasePacket target = mailHandler;
                  NetMessage message;
                  (message = new NetMessage()).setId(2308);
                  message.setKind((byte)reply);
                  target.writeTo(message);
               } else if(this.subType == 7) {
                  BasePacket mailHandler = MessageRouter.getMailHandler();
                  int reply = choice;
                  BasePacket target = mailHandler;
                  NetMessage message;
                  (message = new NetMessage()).setId(2390);
                  message.setKind((byte)reply);
                  target.writeTo(message);
                  // Accepting this request also turns on tips and marks the game busy.
                  if(reply == 0) {
                     GameStateManager.getInstance().setShowTips(true);
                     GameStateManager.getInstance().setBusy(true);
                  }
               } else if(this.subType == 1) {
                  // An accept keeps finished false but clears awaitingReply, so draw returns
                  // false. A decline sets finished.
                  this.finished = choice == 1;
                  this.awaitingReply = false;
                  BasePacket taskHandler = MessageRouter.getTaskHandler();
                  int reply = choice;
                  BasePacket target = taskHandler;
                  NetMessage message;
                  (message = new NetMessage()).setId(2820);
                  message.setKind((byte)reply);
                  target.writeTo(message);
               } else if(this.subType == 2) {
                  MessageRouter.getAchievementHandler().sendCommand((byte)1, (byte)choice);
               } else if(this.subType == 3) {
                  MessageRouter.getAchievementHandler().sendCommand((byte)2, (byte)choice);
               } else if(this.subType == 6) {
                  BasePacket mountHandler = MessageRouter.getMountHandler();
                  int reply = choice;
                  BasePacket target = mountHandler;
                  NetMessage message;
                  (message = new NetMessage()).setId(4884);
                  message.setKind((byte)reply);
                  target.writeTo(message);
               }

               return this.redraw;
            }
         }

         return false;
      case 7:
         this.redraw = true;
         if(keyCode == 22) {
            this.finished = true;
            this.redraw = true;
         } else if(keyCode == 21 || keyCode == 5) {
            if(this.subType == 1) {
               if(GameStateManager.getInstance().getState() == 2) {
                  BattleState.getInstance().push(new TeamPanel());
               } else if(GameStateManager.getInstance().getInteractMode() == 4) {
                  GameStateManager.getInstance().transitionTo((byte)2);
                  BattleState.getInstance().setScene(new TeamPanel());
               }
            } else if(this.subType == 13) {
               ChannelScreen channel = (ChannelScreen)BattleState.getInstance().getScene();
               channel.openWindow(this.mapType, this.mapId, this.mapName);
            }

            this.finished = true;
            this.redraw = true;
         }
         break;
      case 8:
         this.redraw = true;
         // Kind 8 acts only at step 104, which createTextPrompt sets.
         if(this.step == 104) {
            result = this.content.handleKey2(keyCode);
            if(result.code == 0) {
               if(this.subType == 1) {
                  GameStateManager.getInstance().transitionTo((byte)2);
                  BattleState.getInstance().setScene(new TeamPanel());
               } else if(this.subType == 2) {
                  BasePacket signHandler = MessageRouter.getSignHandler();
                  NetMessage message;
                  (message = new NetMessage()).setId(5654);
                  signHandler.writeTo(message);
               }

               this.finished = true;
            } else if(result.code == 1) {
               this.finished = true;
            }
         }
         break;
      case 11:
         this.redraw = true;
         result = this.content.handleKey2(keyCode);
         switch(this.subType) {
         case 10:
            if(result.code == 0) {
               GameStateManager.getInstance().transitionTo((byte)2);
               BattleState.getInstance().setScene(TeamScreen.getInstance());
               this.finished = true;
            } else if(result.code == 1) {
               this.finished = true;
            }
            break;
         case 11:
            if(result.code == 0) {
               MessageRouter.getMailHandler().acceptInvite((byte)0);
               this.finished = true;
            } else if(result.code == 1) {
               MessageRouter.getMailHandler().acceptInvite((byte)1);
               this.finished = true;
            }
            break;
         case 12:
            // Code 0 with key 21 sends message 167 carrying the mail handler's sequence. Code 0
            // with key 5 opens DetailPanel without finishing the prompt.
            if(result.code == 0 && keyCode == 21) {
               BasePacket playerHandler = MessageRouter.getPlayerHandler();
               short slot = MessageRouter.getMailHandler().sequence;
               BasePacket target = playerHandler;
               NetMessage message;
               (message = new NetMessage()).setId(167);
               message.writeShort(slot);
               target.writeTo(message);
               this.finished = true;
            } else if(result.code == 0 && keyCode == 5) {
               GameStateManager.getInstance().transitionTo((byte)2);
               BattleState.getInstance().setScene(new DetailPanel());
            } else if(result.code == 1) {
               this.finished = true;
            }
         }
      }

      return true;
   }

   /**
    * Returns false for kind 5, and for kind 6 once awaitingReply is cleared; every other kind
    * returns true.
    */
   public final boolean draw(Graphics graphics) {
      switch(this.kind) {
      case 0:
      case 2:
      case 3:
      case 7:
      case 8:
      case 9:
      case 11:
         this.content.draw(graphics);
         break;
      case 1:
         this.menu.draw(graphics);
         if(this.showingSub) {
            this.content.draw(graphics);
         }

         if(this.pendingClose) {
            ScreenPainter.drawMessage(graphics);
         }
         break;
      case 4:
         // When the awaited note arrives, the box shows infoLink as an OK message and moves to
         // step 103, where code 1 closes the prompt.
         if(this.step == 106 && this.shop.hasNote) {
            this.shop.hasNote = false;
            this.content.setOkMessage(this.shop.infoLink);
            this.step = 103;
         }

         // Steps outside 101, 103, 104 and 106 draw nothing. Step 106 also draws the shared
         // waiting message.
         if(this.step != 101 && this.step != 104 && this.step != 103) {
            if(this.step == 106) {
               this.content.draw(graphics);
               ScreenPainter.drawMessage(graphics);
            }
         } else {
            this.content.draw(graphics);
         }
         break;
      case 5:
         return false;
      case 6:
         if(this.awaitingReply) {
            this.content.draw(graphics);
         }

         return this.awaitingReply;
      }

      return true;
   }

   /**
    * Polled for kind 1. Once skillInfo arrives while pendingClose is set, its text replaces the
    * box and showingSub takes over key handling.
    */
   public final void refresh() {
      if(this.kind == 1 && this.pendingClose && this.context.skillInfo != null) {
         this.pendingClose = false;
         this.content = new MessageBox();
         this.content.setOkMessage(this.context.skillInfo.text);
         this.context.skillInfo = null;
         this.showingSub = true;
      }

   }

   public final String getText() {
      return this.text;
   }

   public final byte getTier() {
      return this.tier;
   }

   public final byte getLevel() {
      return this.level;
   }

   public final byte getPriority() {
      return this.priority;
   }

   public final byte getSubType() {
      return this.subType;
   }
}
