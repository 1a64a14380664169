package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class RechargeScreen extends Screen implements CommandListener {
   // per menu entry kind: x cell, y cell and width in cells of its label in the recharge image
   private static final byte[][] layoutTable = new byte[][]{{0, 0, 4}, {4, 0, 4}, {8, 0, 5}, {0, 1, 4}, {4, 1, 2}, {8, 3, 4}};
   // label cell width, label cell height and y offset of the labels in the recharge image
   private static final short[] sizeTable = new short[]{12, 11, 59};
   // menu entry kinds
   private static byte[] kindTable = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
   private byte[] selection = new byte[2];
   private GuildData guildData;
   private MarkupText ruleText;
   private MarkupText agreeText;
   private MarkupText titleText;
   private MarkupText provinceText;
   private MarkupText summaryText;
   private MarkupText noteText;
   private MarkupText warningText;
   private MarkupText pageText;
   private MarkupText introText;
   private MarkupText optionText;
   private Image rechargeImage;
   private byte[] rowIndex;
   private byte focusColumn;
   private String cardNumber = "";
   private String cardPassword = "";
   private byte blinkTicks;
   private boolean cursorVisible;
   private boolean confirmPending;
   private boolean resultPending;
   private byte rowsPerPage;
   private byte scrollTop;
   private byte maxPage;
   private byte currentPage;
   private byte channelType;

   private int bannerHeight;
   private byte[] visibleKinds;
   private byte cursor;
   private boolean submitPending = false;
   private boolean needsRedraw = false;
   private boolean fromPurchase = false;
   private PopupFrame panelRenderer;
   private byte pendingAction = 0;
   private boolean priceDirty;
   private int optionIndex;
   private int optionCount;
   private RewardSection section;
   private String priceText;
   private MessageBox confirmBox;
   private MessageBox resultBox;
   private boolean resultShown;
   private boolean confirmOpen;

   private boolean submitted;
   private int menuCursor;
   private TextField cardNumberField;
   private int amount;
   private TextField amountField;
   private int amount2;
   private AmountInput amountInput;

   public final void setFromPurchase(boolean fromPurchase) {
      this.fromPurchase = fromPurchase;
   }

   public RechargeScreen() {
      GameStateManager.getInstance().setBusy(true);
      this.guildData = GuildData.getInstance();
      if (this.rechargeImage == null) {
         this.rechargeImage = UiAssets.loadUiImage("recharge");
      }

      GuildData.getInstance().loadRecord();
      byte version = GuildData.getInstance().getVersion();
      MessageRouter.getTitleHandler().hasFlag = false;
      BasePacket connection = MessageRouter.getTitleHandler();
      NetMessage packet;
      (packet = new NetMessage()).setId(4608);
      byte[] payload;
      (payload = new byte[1])[0] = version;
      packet.writeBytes(payload);
      connection.writeTo(packet);
      super.state = 106;
   }

   private void buildSmsConfirm() {
      RewardSection smsSection = this.guildData.getSection(this.selection[0]);
      this.provinceText = MarkupText.create((new StringBuffer(String.valueOf(smsSection.getProvinces()))).append(")").toString(), FontMetrics.font, GameConfig.screenWidth - 60);
      byte price = smsSection.getPrices()[0];
      short gold = smsSection.getAmounts()[0];
      short bonus = smsSection.getBonuses()[0];
      StringBuffer summary;
      (summary = new StringBuffer()).append("\u53d1\u9001");
      summary.append(MarkupText.itemTextTag(15793920, (new StringBuffer(String.valueOf(price))).append("\u5143").toString()));
      summary.append("\u77ed\u4fe1\u5145\u503c");
      summary.append(MarkupText.itemTextTag(15793920, (new StringBuffer(String.valueOf(gold))).append("\u4e2a").toString()));
      summary.append("\u5143\u5b9d");
      if (bonus > 0) {
         summary.append(",\u8d60\u9001");
         summary.append(MarkupText.itemTextTag(15793920, (new StringBuffer(String.valueOf(bonus))).append("\u4e2a").toString()));
         summary.append("\u5143\u5b9d.");
      } else {
         summary.append(".");
      }

      this.summaryText = MarkupText.create(summary.toString(), FontMetrics.font, GameConfig.screenWidth - 60);
      StringBuffer note;
      (note = new StringBuffer()).append(MarkupText.itemTextTag(15793920, "\u6ce8\u610f"));
      note.append(':').append(smsSection.getNote());
      this.noteText = MarkupText.create(note.toString(), FontMetrics.font, GameConfig.screenWidth - 60);
      StringBuffer hint;
      (hint = new StringBuffer()).append(GameConfig.directionKeyLabel);
      hint.append("\u9009\u62e9,");
      hint.append(GameConfig.leftSoftKeyLabel).append("\u63d0\u4ea4,");
      hint.append(GameConfig.rightSoftKeyLabel).append("\u8fd4\u56de");
      ScreenPainter.showMessage(hint.toString());
   }

   private String buildOptionText(int index) {
      byte price = 0;
      short gold = 0;
      short bonus = 0;
      this.priceText = (new StringBuffer(String.valueOf(0))).append("\u5143").toString();
      this.priceDirty = false;
      if (this.section != null) {
         price = this.section.getPrices()[index];
         gold = this.section.getAmounts()[index];
         bonus = this.section.getBonuses()[index];
         this.priceText = (new StringBuffer(String.valueOf(this.section.getPrices()[index]))).append("\u5143").toString();
         this.confirmBox.setArrowMessage((new StringBuffer("\u4f60\u9009\u62e9\u4e86")).append(MarkupText.itemTextTag(15793920, String.valueOf(price))).append("\u5143\u8bdd\u8d39\u5145\u503c,\u672c\u4fe1\u606f\u53ea\u4ea7\u751f\u6b63\u5e38\u77ed\u4fe1\u8d39\u7528,").append(MarkupText.itemTextTag(65520, "\u5de6\u8f6f\u952e\u786e\u8ba4\u63d0\u4ea4.")).toString());
      }

      StringBuffer text;
      (text = new StringBuffer()).append(MarkupText.itemTextTag(15793920, (new StringBuffer(String.valueOf(price))).append("\u5143").toString()));
      text.append("\u5145\u503c");
      text.append(MarkupText.itemTextTag(15793920, (new StringBuffer(String.valueOf(gold))).append("\u4e2a").toString()));
      text.append("\u5143\u5b9d");
      if (bonus > 0) {
         text.append((new StringBuffer(",\u9001")).append(MarkupText.itemTextTag(15793920, (new StringBuffer(String.valueOf(bonus))).append("\u4e2a").toString())).toString());
         text.append("\u5143\u5b9d.");
      } else {
         text.append(".");
      }

      return text.toString();
   }

   private void buildExchangeInfo() {
      RewardTable table = this.guildData.getTable(this.selection[1]);
      short price = table.getPrices()[this.rowIndex[this.selection[1]]];
      short gold = table.getAmounts()[this.rowIndex[this.selection[1]]];
      short bonus = table.getBonuses()[this.rowIndex[this.selection[1]]];
      String cardName = table.getName();
      StringBuffer text;
      (text = new StringBuffer()).append(MarkupText.itemTextTag(15793920, (new StringBuffer(String.valueOf(price))).append("\u5143").toString()));
      text.append(cardName);
      text.append("\u5145");
      text.append(MarkupText.itemTextTag(15793920, (new StringBuffer(String.valueOf(gold))).append("\u4e2a").toString()));
      text.append("\u5143\u5b9d");
      if (bonus > 0) {
         text.append(",\u8d60\u9001");
         text.append(MarkupText.itemTextTag(15793920, (new StringBuffer(String.valueOf(bonus))).append("\u4e2a").toString()));
         text.append("\u5143\u5b9d.");
      } else {
         text.append(".");
      }

      this.pageText = MarkupText.create(text.toString(), FontMetrics.font, GameConfig.screenWidth - 60);
   }

   public final void update() {
      if (MessageRouter.getTitleHandler().hasFlag) {
         MessageRouter.getTitleHandler().hasFlag = false;
         if (!this.fromPurchase) {
            this.rowIndex = new byte[this.guildData.getTableCount()];
            this.state = 0;
            this.onEnter();
         }
      }

      if (MessageRouter.getTitleHandler().hasTitle) {
         MessageRouter.getTitleHandler().hasTitle = false;
         MessageBox.getAlert().setOkMessage(MessageRouter.getTitleHandler().title);
         this.resultPending = true;
         this.needsRedraw = false;
      }

      if (this.state == 100) {
         if (MessageRouter.getTitleHandler().hasLabel) {
            MessageRouter.getTitleHandler().hasLabel = false;
            ScreenManager.getInstance().pop();

            if (MessageRouter.getTitleHandler().bodyLevel == 0) {
               StringBuffer text;
               (text = new StringBuffer()).append("成功将").append(MessageRouter.getTitleHandler().bodyValue).append(MarkupText.getGoldName());
               text.append("兑换成").append(MessageRouter.getTitleHandler().bodyTotal).append(MarkupText.getCouponName()).append("。继续兑换？");
               MessageBox.getConfirm().setArrowMessage(text.toString());
               this.pendingAction = 10;
               this.state = 7;
               return;
            }

            if (MessageRouter.getTitleHandler().bodyLevel == 1) {
               MessageBox.getAlert().setOkMessage(MessageRouter.getTitleHandler().bodyLabel);
               this.pendingAction = 20;
               this.state = 7;
               return;
            }
         }
      } else if (this.state == -2) {
         if (MessageRouter.getTitleHandler().hasBody) {
            MessageRouter.getTitleHandler().hasBody = false;
            if (MessageRouter.getTitleHandler().bodyKind == 0) {
               this.state = 0;
               try {
                  ((MIDlet) MainMidlet.getInstance()).platformRequest(MessageRouter.getTitleHandler().bodyText);
               } catch (ConnectionNotFoundException ex) {
                  this.push(new MessageScreen("打开充值界面失败.", '\u0000'));
               }
            } else {
               this.state = 0;
               this.push(new MessageScreen(MessageRouter.getTitleHandler().bodyNote, '\u0000'));
            }
            return;
         }
      } else if (this.state == -4) {
         if (MessageRouter.getTitleHandler().hasBody) {
            MessageRouter.getTitleHandler().hasBody = false;
            if (MessageRouter.getTitleHandler().bodyKind == 0) {
               this.state = 0;
               try {
                  ((MIDlet) MainMidlet.getInstance()).platformRequest(MessageRouter.getTitleHandler().bodyText);
               } catch (ConnectionNotFoundException ex) {
                  this.push(new MessageScreen("打开充值界面失败.", '\u0000'));
               }
            } else {
               this.state = 0;
               this.push(new MessageScreen(MessageRouter.getTitleHandler().bodyNote, '\u0000'));
            }
            return;
         }
      }
   }

   public final void onEnter() {
      if (this.fromPurchase) {
         this.state = 7;
      }
      switch (this.state) {
      case 0:
         this.bannerHeight = 166 + 5 * FontMetrics.lineHeight + 6;
         int count = 0;
         byte[] kinds = new byte[kindTable.length - 1];
         kinds[count++] = kindTable[0];
         this.titleText = MarkupText.create((new StringBuffer("\u3000\u3000")).append(this.guildData.getNotice()).toString(), FontMetrics.font, 190);
         if (this.guildData.isPhonePayEnabled()) {
            kinds[count++] = kindTable[7];
         }

         if (this.guildData.getSectionCount() > 0) {
            kinds[count++] = kindTable[5];
         }

         if (this.guildData.getTableCount() > 0) {
            kinds[count++] = kindTable[2];
         }

         if (this.guildData.isOnlinePayEnabled()) {
            kinds[count++] = kindTable[6];
         }

         this.visibleKinds = new byte[count];
         System.arraycopy(kinds, 0, this.visibleKinds, 0, count);
         return;
      case 1:
         String agreement = null;
         if (this.channelType == 0) {
            agreement = this.guildData.getCardAgreement();
         } else if (this.channelType == 1) {
            agreement = this.guildData.getSmsAgreement();
         }

         if (this.guildData.getVersion() > 0 && agreement != null) {
            this.ruleText = MarkupText.create(agreement, FontMetrics.font, GameConfig.screenWidth - 60);
         }

         this.agreeText = MarkupText.create("我已查看并同意《上古\u2161充值条款》", FontMetrics.font, GameConfig.screenWidth - 80);
         StringBuffer agreeHint;
         (agreeHint = new StringBuffer()).append(GameConfig.leftRightKeyLabel);
         agreeHint.append("查看条款,");
         agreeHint.append(GameConfig.leftSoftKeyLabel).append("确认,");
         agreeHint.append(GameConfig.rightSoftKeyLabel).append("返回");
         ScreenPainter.showMessage(agreeHint.toString());
         return;
      case 2:
         this.buildSmsConfirm();
         return;
      case 3:
         this.buildExchangeInfo();
         StringBuffer selectHint;
         (selectHint = new StringBuffer()).append(GameConfig.directionKeyLabel);
         selectHint.append("选择,");
         selectHint.append(GameConfig.upDownKeyLabel);
         selectHint.append("移动光标,");
         selectHint.append(GameConfig.leftSoftKeyLabel).append("提交,");
         selectHint.append(GameConfig.rightSoftKeyLabel).append("返回");
         ScreenPainter.showMessage(selectHint.toString());
         return;
      case 4:
         this.rowsPerPage = (byte)((GameConfig.screenHeight - 56 - 57) / FontMetrics.lineHeight);
         this.scrollTop = 0;
         this.maxPage = (byte)((this.ruleText.getLineCount() - 1) / this.rowsPerPage);
         this.currentPage = 1;
         StringBuffer ruleHint;
         (ruleHint = new StringBuffer()).append(GameConfig.leftSoftKeyLabel).append("同意协议");
         ruleHint.append(GameConfig.directionKeyLabel);
         ruleHint.append("翻页,");
         ruleHint.append(GameConfig.rightSoftKeyLabel).append("关闭");
         ScreenPainter.showMessage(ruleHint.toString());
         return;
      case 5:
         this.focusColumn = 0;
         StringBuffer warning = new StringBuffer();
         RewardTable table = this.guildData.getTable(this.selection[1]);
         warning.append("您选择的是");
         warning.append(table.getName());
         warning.append(MarkupText.itemTextTag(15793920, (new StringBuffer(String.valueOf(table.getPrices()[this.rowIndex[this.selection[1]]]))).append("\u5143").toString()));
         warning.append("充值,");
         warning.append("请仔细核对,确认无误后输入.");
         this.warningText = MarkupText.create(warning.toString(), FontMetrics.font, GameConfig.screenWidth - 60);
         StringBuffer inputHint;
         (inputHint = new StringBuffer()).append(GameConfig.upDownKeyLabel);
         inputHint.append("移动光标,");
         inputHint.append(GameConfig.leftKeyLabel);
         inputHint.append("退格,");
         inputHint.append(GameConfig.leftSoftKeyLabel).append("提交,");
         inputHint.append(GameConfig.rightSoftKeyLabel).append("返回");
         ScreenPainter.showMessage(inputHint.toString());
         return;
      case 6:
         this.introText = MarkupText.create((new StringBuffer("    ")).append(this.guildData.getIntroText()).toString(), FontMetrics.font, GameConfig.screenWidth - 60);
         this.rowsPerPage = (byte)((GameConfig.screenHeight - 76 - 31) / FontMetrics.lineHeight);
         this.scrollTop = 0;
         this.maxPage = (byte)(this.introText.getLineCount() / this.rowsPerPage);
         this.currentPage = 1;
         StringBuffer introHint;
         (introHint = new StringBuffer()).append(GameConfig.directionKeyLabel);
         introHint.append("翻页,");
         introHint.append(GameConfig.rightSoftKeyLabel).append("关闭");
         ScreenPainter.showMessage(introHint.toString());
         return;
      case 7:
         this.panelRenderer = new PopupFrame();
         this.panelRenderer.setComponents(new SpriteFrame(UiAssets.getCaption(), 38), null);
         this.amountInput = new AmountInput();
         this.amountInput.setRange(0, 1000000);
         StringBuffer info;
         (info = new StringBuffer()).append(MarkupText.itemTextTag(16750848, "1\u5143\u5b9d=10\u91d1\u5238"));
         info.append("/m");
         info.append("元宝:用来购买商城里的收费道具./m");
         info.append("金券:用元宝兑换得到,可以购买部分收费道具.");
         HintOverlay.getInstance().show(info.toString(), 32, 75 + FontMetrics.lineHeight * 5, GameConfig.screenWidth - 62, GameConfig.screenHeight - (75 + FontMetrics.lineHeight * 5) - 50);
         StringBuffer exchangeHint;
         (exchangeHint = new StringBuffer()).append(GameConfig.leftSoftKeyLabel).append("确认;");
         exchangeHint.append(GameConfig.hashKeyLabel).append("更正;");
         exchangeHint.append(GameConfig.leftKeyLabel).append("退格;");
         exchangeHint.append(new StringBuffer(String.valueOf(GameConfig.rightSoftKeyLabel)).append("退出").toString());
         ScreenPainter.showMessage(exchangeHint.toString());
         return;
      case 8:
         StringBuffer optionHint;
         (optionHint = new StringBuffer()).append(GameConfig.directionKeyLabel);
         optionHint.append("选择,");
         optionHint.append(GameConfig.leftSoftKeyLabel).append("提交,");
         optionHint.append(GameConfig.rightSoftKeyLabel).append("返回");
         ScreenPainter.showMessage(optionHint.toString());
         this.optionIndex = 0;
         this.section = this.guildData.getSection(0);
         if (this.section != null) {
            this.optionCount = this.section.getCount();
            if (this.optionCount == 0) {
               this.push(new MessageScreen("当前没有相应的充值额度，可能是您的等级太低引起的。", '\u0000'));
               this.state = 0;
               return;
            }
         }

         if (this.confirmBox == null) {
            this.confirmBox = MessageBox.getConfirm();
         }

         this.optionText = MarkupText.create(this.buildOptionText(this.optionIndex), FontMetrics.font, GameConfig.screenWidth - 60);
         this.confirmOpen = false;
         return;
      case 9:
         if (this.resultBox == null) {
            this.resultBox = MessageBox.getConfirm();
         }

         this.resultShown = false;
         this.submitted = false;
         return;
      default:
         return;
      }
   }

   private void changeState(byte state) {
      this.state = state;
      this.onEnter();
   }

   public final void onKey(int key) {
      switch (this.state) {
      case 0:
         if (key == 3) {
            if (this.cursor > 0) {
               --this.cursor;
            } else {
               this.cursor = (byte)(this.visibleKinds.length - 1);
            }
         } else {
            if (key == 22) {
               GuildData.release();
               this.pop();
               return;
            }

            if (key != 21 && key != 5) {
               if (key == 1) {
                  if (this.cursor < this.visibleKinds.length - 1) {
                     ++this.cursor;
                  } else {
                     this.cursor = 0;
                  }
               }
            } else {
               switch (this.menuCursor) {
               case 0:
                  this.changeState((byte)6);
                  return;
               case 1:
                  this.channelType = 1;
                  this.changeState((byte)1);
                  return;
               case 2:
                  if (GameConfig.currentKey == 481) {
                     this.changeState((byte)3);
                     return;
                  }
                  this.channelType = 0;
                  this.changeState((byte)1);
                  return;
               case 3:
                  this.changeState((byte)7);
                  return;
               case 4:
                  return;
               case 5:
                  this.channelType = 1;
                  this.changeState((byte)1);
                  return;
               case 6: {
                  CurrentForm form;
                  (form = CurrentForm.getInstance()).deleteAll();
                  form.append("请输入充值金额(限正整数):");
                  this.cardNumberField = new TextField("", "", 8, 2);
                  form.append(this.cardNumberField);
                  form.setCommandListener(this);
                  MainMidlet.setScreen(form);
                  super.state = -1;
                  return;
               }
               case 7: {
                  CurrentForm form;
                  (form = CurrentForm.getInstance()).deleteAll();
                  form.append("请输入充值金额(限正整数):");
                  this.amountField = new TextField("", "", 8, 2);
                  form.append(this.amountField);
                  form.append("1人民币=10元宝");
                  form.append("使用手机号码注册，先玩后付，支持快捷支付，网银，话费充值和线下充值，充值有返利。");
                  form.setCommandListener(this);
                  MainMidlet.setScreen(form);
                  super.state = -3;
                  return;
               }
               default:
                  return;
               }
            }
         }

         return;
      case 1:
         if (key == 5) {
            this.changeState((byte)4);
         } else if (key == 21) {
            if (this.channelType == 0) {
               if (this.guildData.getCardAgreed() == 0) {
                  this.changeState((byte)4);
                  return;
               }
            } else if (this.channelType == 1 && this.guildData.getSmsAgreed() == 0) {
               this.changeState((byte)4);
               return;
            }

            if (this.menuCursor == 1) {
               this.changeState((byte)2);
            } else if (this.menuCursor == 2) {
               this.changeState((byte)3);
            } else if (this.menuCursor == 5) {
               this.changeState((byte)8);
            }
         } else if (key == 22) {
            this.state = 0;
         }

         return;
      case 2:
         if (this.resultPending) {
            if (MessageBox.getAlert().handleKey2(key).code == 1) {
               this.buildSmsConfirm();
               this.resultPending = false;
            }
         } else if (this.confirmPending) {
            KeyResult action;
            if ((action = MessageBox.getConfirm().handleKey2(key)).code == 0) {
               RewardSection smsSection;
               String smsText = (smsSection = this.guildData.getSection(this.selection[0])).getSmsTexts()[0];
               char separator = GameConfig.startOutKey.charAt(0);
               StringBuffer message;
               (message = new StringBuffer()).append(smsText);
               message.append(separator);
               message.append(Integer.toString(SceneManager.tick, 32));
               GuildData.sendSms(smsSection.getSmsNumbers()[0], message.toString());
               this.confirmPending = false;
               if (GuildData.smsResult == 1) {
                  MessageBox.getAlert().setOkMessage("充值请求已提交,如果您输入的信息正确,充值结果会在几分钟后生效,请注意查询.");
                  this.resultPending = true;
               } else if (GuildData.smsResult == 2) {
                  MessageBox.getAlert().setOkMessage("充值请求提交失败.");
                  this.resultPending = true;
               }
            } else if (action.code == 1) {
               this.confirmPending = false;
            }
         } else {
            if (key == 0) {
               if (this.selection[0] > 0) {
                  --this.selection[0];
               } else {
                  this.selection[0] = (byte)(this.guildData.getSectionCount() - 1);
               }
            } else if (key == 2) {
               if (this.selection[0] < this.guildData.getSectionCount() - 1) {
                  ++this.selection[0];
               } else {
                  this.selection[0] = 0;
               }
            } else if (key == 21) {
               RewardSection smsSection = this.guildData.getSection(this.selection[0]);
               StringBuffer question;
               (question = new StringBuffer()).append("您选择了");
               question.append(MarkupText.itemTextTag(7140006, smsSection.getName()));
               question.append(MarkupText.itemTextTag(15793920, (new StringBuffer()).append(smsSection.getPrices()[0]).append("元").toString()));
               question.append("短信充值,将使用");
               question.append(smsSection.getPayee());
               question.append("代收费.确定发送吗？");
               MessageBox.getConfirm().setArrowMessage(question.toString());
               this.confirmPending = true;
            } else if (key == 22) {
               this.state = 0;
            }

            this.buildSmsConfirm();
         }
         return;
      case 3:
         int limit;
         if (key == 0) {
            limit = this.focusColumn == 0 ? this.guildData.getTableCount() : this.guildData.getTable(this.selection[1]).getPrices().length;
            if (this.focusColumn == 0) {
               if (this.selection[1] > 0) {
                  --this.selection[1];
               } else {
                  this.selection[1] = (byte)(limit - 1);
               }

               this.buildExchangeInfo();
            } else {
               if (this.rowIndex[this.selection[1]] > 0) {
                  --this.rowIndex[this.selection[1]];
               } else {
                  this.rowIndex[this.selection[1]] = (byte)(limit - 1);
               }

               this.buildExchangeInfo();
            }
         } else if (key == 2) {
            limit = this.focusColumn == 0 ? this.guildData.getTableCount() : this.guildData.getTable(this.selection[1]).getPrices().length;
            if (this.focusColumn == 0) {
               if (this.selection[1] < limit - 1) {
                  ++this.selection[1];
               } else {
                  this.selection[1] = 0;
               }

               this.buildExchangeInfo();
            } else {
               if (this.rowIndex[this.selection[1]] < limit - 1) {
                  ++this.rowIndex[this.selection[1]];
               } else {
                  this.rowIndex[this.selection[1]] = 0;
               }

               this.buildExchangeInfo();
            }
         } else if (key == 3) {
            if (this.focusColumn == 1) {
               this.focusColumn = 0;
            }
         } else if (key == 1) {
            if (this.focusColumn == 0) {
               this.focusColumn = 1;
            }
         } else if (key == 22) {
            this.state = 0;
         } else if (key == 21) {
            this.changeState((byte)5);
         }

         return;
      case 4:
         byte navigation;
         if ((navigation = this.handleNavigation(key)) == 0) {
            if (this.channelType == 0) {
               if (this.guildData.getCardAgreed() == 0) {
                  this.guildData.setCardAgreed((byte)1);
               }
            } else if (this.channelType == 1 && this.guildData.getSmsAgreed() == 0) {
               this.guildData.setSmsAgreed((byte)1);
            }

            this.state = 1;
         } else if (navigation == 1) {
            this.state = 1;
         }

         return;
      case 5:
         if (this.resultPending) {
            if (MessageBox.getAlert().handleKey2(key).code == 1) {
               this.resultPending = false;
               if (this.submitPending) {
                  this.changeState((byte)3);
               }
               this.submitPending = false;
            }
         } else if (this.confirmPending) {
            KeyResult action;
            if ((action = MessageBox.getConfirm().handleKey2(key)).code == 0) {
               RewardTable table = this.guildData.getTable(this.selection[1]);
               MessageRouter.getTitleHandler().hasTitle = false;
               GuildData.sendRequest(table.getCardType(), table.getPrices()[this.rowIndex[this.selection[1]]], this.cardNumber, this.cardPassword);
               this.confirmPending = false;
               this.submitPending = true;
               this.needsRedraw = true;
            } else if (action.code == 1) {
               this.confirmPending = false;
               this.submitPending = false;
            }
         } else {
            int keyCode;
            if ((keyCode = TimedEventQueue.getCurrentY()) >= 48 && keyCode <= 57) {
               if (this.focusColumn == 0) {
                  if (this.cardNumber.length() < 30) {
                     this.cardNumber = (new StringBuffer(String.valueOf(this.cardNumber))).append(keyCode - 48).toString();
                  }
               } else if (this.cardPassword.length() < 30) {
                  this.cardPassword = (new StringBuffer(String.valueOf(this.cardPassword))).append(keyCode - 48).toString();
               }
            } else if (key == 3) {
               if (this.focusColumn == 1) {
                  this.focusColumn = 0;
               }
            } else if (key == 1) {
               if (this.focusColumn == 0) {
                  this.focusColumn = 1;
               }
            } else if (key == 0) {
               if (this.focusColumn == 0) {
                  if (this.cardNumber.length() > 1) {
                     this.cardNumber = this.cardNumber.substring(0, this.cardNumber.length() - 1);
                  } else if (this.cardNumber.length() == 1) {
                     this.cardNumber = "";
                  }
               } else if (this.cardPassword.length() > 1) {
                  this.cardPassword = this.cardPassword.substring(0, this.cardPassword.length() - 1);
               } else if (this.cardPassword.length() == 1) {
                  this.cardPassword = "";
               }
            } else if (key == 21) {
               if (this.cardNumber.length() > 0 && this.cardPassword.length() > 0) {
                  RewardTable table = this.guildData.getTable(this.selection[1]);
                  StringBuffer question;
                  (question = new StringBuffer()).append("充值金额:");
                  question.append(table.getPrices()[this.rowIndex[this.selection[1]]]);
                  question.append("元");
                  question.append("/m");
                  question.append("充值卡序列号:");
                  question.append(this.cardNumber);
                  question.append("/m");
                  question.append("充值卡密码:");
                  question.append(this.cardPassword);
                  question.append("/m");
                  question.append("确认提交吗？");
                  MessageBox.getConfirm().setArrowMessage(question.toString());
                  this.confirmPending = true;
               } else {
                  if (this.cardNumber.length() == 0) {
                     MessageBox.getAlert().setOkMessage("充值卡卡号不能为空！");
                  } else if (this.cardPassword.length() == 0) {
                     MessageBox.getAlert().setOkMessage("充值卡密码不能为空！");
                  }

                  this.submitPending = false;
                  this.resultPending = true;
               }
            } else if (key == 22) {
               this.state = 3;
            }
         }

         return;
      case 6:
         if (this.handleNavigation(key) >= 0) {
            this.state = 0;
         }

         return;
      case 7:
         if (this.pendingAction == 20) {
            if (key == 22 || key == 21 || key == 5) {
               this.pendingAction = 0;
               this.amountInput.setValue(0);
               TimedEventQueue.finishLast();
            }
         } else if (this.pendingAction == 10) {
            if (key == 21 || key == 5) {
               this.pendingAction = 0;
               this.amountInput.setValue(0);
               TimedEventQueue.finishLast();
               return;
            }
            if (key == 22) {
               BasePacket connection = MessageRouter.getTitleHandler();
               NetMessage packet;
               (packet = new NetMessage()).setId(4616);
               connection.writeTo(packet);
               BattleState.getInstance().reset();
            }
         } else if (this.pendingAction == 30) {
            if (key == 21 || key == 5) {
               ScreenManager.getInstance().push(new HelpItem());
               BasePacket connection = MessageRouter.getTitleHandler();
               int gold = this.amountInput.getValue();
               NetMessage packet;
               (packet = new NetMessage()).setId(4614);
               packet.writeInt(gold);
               connection.writeTo(packet);
               this.pendingAction = 0;
               this.state = 100;
               return;
            }
            if (key == 22) {
               this.pendingAction = 0;
               this.amountInput.setValue(0);
               TimedEventQueue.finishLast();
            }
         } else {
            if (key == 22) {
               GuildData.release();
               this.pop();
               this.fromPurchase = false;
               return;
            }

            if (key == 21) {
               MessageRouter.getTitleHandler().hasLabel = false;
               if (this.amountInput.getValue() > GameWorld.getInstance().getPlayer().getIngotCount()) {
                  MessageBox.getAlert().setOkMessage("你没有那么多元宝.");
                  this.pendingAction = 20;
                  return;
               }

               if (this.amountInput.getValue() == 0) {
                  MessageBox.getAlert().setOkMessage("你输入的元宝数有误.");
                  this.pendingAction = 20;
                  return;
               }

               StringBuffer question;
               (question = new StringBuffer()).append("确认将").append(this.amountInput.getValue()).append(MarkupText.getGoldName());
               question.append("兑换成").append(this.amountInput.getValue() * 10).append(MarkupText.getCouponName()).append("？");
               MessageBox.getConfirm().setArrowMessage(question.toString());
               this.pendingAction = 30;
               return;
            }

            if (key == 12) {
               this.amountInput.setValue(0);
               return;
            }

            if (key == 0 && TimedEventQueue.getCurrentY() != 52) {
               this.amountInput.setValue(this.amountInput.getValue() / 10);
               return;
            }

            this.amountInput.handleKey(key);
         }
         return;
      case 8:
         if (this.confirmOpen) {
            KeyResult action;
            if ((action = this.confirmBox.handleKey2(key)).code != 1) {
               if (action.code == 0) {
                  this.confirmOpen = false;
                  this.changeState((byte)9);
               }
               return;
            }
            this.confirmOpen = false;
         } else if (key == 22) {
            this.state = 0;
         } else if (key == 0) {
            if (this.optionIndex > 0) {
               --this.optionIndex;
            } else {
               this.optionIndex = this.optionCount - 1;
            }

            this.optionText = MarkupText.create(this.buildOptionText(this.optionIndex), FontMetrics.font, GameConfig.screenWidth - 60);
         } else if (key == 2) {
            if (this.optionIndex < this.optionCount - 1) {
               ++this.optionIndex;
            } else {
               this.optionIndex = 0;
            }

            this.optionText = MarkupText.create(this.buildOptionText(this.optionIndex), FontMetrics.font, GameConfig.screenWidth - 60);
         } else if (key == 21 || key == 5) {
            this.confirmOpen = true;
         }
         return;
      case 9:
         if (this.resultBox != null) {
            int code;
            if (GuildData.smsResult > 0 && ((code = this.resultBox.handleKey2(key).code) == 1 || code == 0)) {
               this.changeState((byte)8);
            }
            return;
         }

         this.changeState((byte)8);
         return;
      default:
         return;
      }
   }

   // returns 0 on confirm, 1 on back and -1 otherwise
   private byte handleNavigation(int key) {
      if (key == 0) {
         if (this.currentPage > 1) {
            this.currentPage = (byte)(this.currentPage - 1);
            this.scrollTop = (byte)((this.currentPage - 1) * this.rowsPerPage);
         }
      } else if (key == 2) {
         if (this.currentPage - 1 < this.maxPage) {
            this.currentPage = (byte)(this.currentPage + 1);
            this.scrollTop = (byte)((this.currentPage - 1) * this.rowsPerPage);
         }
      } else if (key == 21 || key == 5) {
         return 0;
      }

      if (key == 22) {
         return 1;
      }

      return -1;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (super.state == -1) {
         if (command == CurrentForm.getInstance().getOkCommand()) {
            String text = this.cardNumberField.getString();

            try {
               this.amount = Integer.parseInt(text);
            } catch (NumberFormatException ex) {
               MainMidlet.showAlert(new Alert("提示", "请输入正确的充值金额.", null, AlertType.WARNING), CurrentForm.getInstance());
               return;
            }

            if (this.amount > 0) {
               MainMidlet.setScreen(GameCanvas.getInstance());
               BasePacket connection = MessageRouter.getTitleHandler();
               int value = this.amount;
               NetMessage packet;
               (packet = new NetMessage()).setId(4624);
               packet.writeByte(PayChannel.ONLINE);
               packet.writeInt(value);
               packet.writeShort(GameConfig.currentKey);
               connection.writeTo(packet);
               super.state = -2;
            } else {
               MainMidlet.showAlert(new Alert("提示", "请输入正确的充值金额.", null, AlertType.WARNING), CurrentForm.getInstance());
            }
         } else if (command == CurrentForm.getInstance().getCancelCommand()) {
            MainMidlet.setScreen(GameCanvas.getInstance());
            this.changeState((byte)0);
         }
      }

      if (super.state == -3) {
         if (command == CurrentForm.getInstance().getOkCommand()) {
            String text = this.amountField.getString();

            try {
               this.amount2 = Integer.parseInt(text);
            } catch (NumberFormatException ex) {
               MainMidlet.showAlert(new Alert("提示", "请输入正确的充值金额.", null, AlertType.WARNING), CurrentForm.getInstance());
               return;
            }

            if (this.amount2 > 0) {
               MainMidlet.setScreen(GameCanvas.getInstance());
               BasePacket connection = MessageRouter.getTitleHandler();
               int value = this.amount2;
               NetMessage packet;
               (packet = new NetMessage()).setId(4624);
               packet.writeByte(PayChannel.PHONE);
               packet.writeInt(value);
               packet.writeShort(GameConfig.currentKey);
               packet.writeString("CN");
               connection.writeTo(packet);
               super.state = -4;
               return;
            }

            MainMidlet.showAlert(new Alert("提示", "请输入正确的充值金额.", null, AlertType.WARNING), CurrentForm.getInstance());
            return;
         }

         if (command == CurrentForm.getInstance().getCancelCommand()) {
            MainMidlet.setScreen(GameCanvas.getInstance());
            this.changeState((byte)0);
         }
      }
   }

   public final void render(Graphics g) {
      switch (this.state) {
      case -2:
         this.drawBanner(g);
         ScreenPainter.drawWaitBarLeft(g);
         return;
      case 0:
         this.drawBanner(g);
         return;
      case 1: {
         ScreenPainter.drawBackdrop(g, 0);
         ScreenPainter.drawImagePanel(g, this.rechargeImage, 0, 0, 85, 13);
         ScreenPainter.drawFrame(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
         int bottom = GameConfig.screenHeight - 56 - 2 * FontMetrics.lineHeight;
         int line = 0;
         for (int y = 57; y + FontMetrics.lineHeight < bottom && line < this.ruleText.getLineCount(); y += FontMetrics.lineHeight, line++) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.ruleText.drawLine(g, line, 31, y, 16777215);
         }

         int boxY = bottom;
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         g.setColor(16777215);
         g.fillRect(31, boxY, 16, 16);
         this.agreeText.drawAll(g, 51, boxY, FontMetrics.lineHeight, 15793920);
         if (this.channelType == 0 && this.guildData.getCardAgreed() > 0 || this.channelType == 1 && this.guildData.getSmsAgreed() > 0) {
            Painter.drawImage(g, this.rechargeImage, 31, boxY, 119, 26, 11, 16);
         }

         ScreenPainter.drawMessage(g);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         return;
      }
      case 2: {
         ScreenPainter.drawBackdrop(g, 0);
         ScreenPainter.drawImagePanel(g, this.rechargeImage, 85, 0, 72, 13);
         ScreenPainter.drawFrame(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
         Painter.drawImage(g, this.rechargeImage, 31, 57, 0, 26, 119, 11);
         RewardSection smsSection;
         int nameWidth = (smsSection = this.guildData.getSection(this.selection[0])).getName().length() * FontMetrics.charWidth;
         UiAssets.drawBox(g, 42, 76, nameWidth + 10, FontMetrics.font.getBaselinePosition() + 6, 6311019);
         UiAssets.drawDirectionArrow(g, 2, 31 - UiAssets.animFlag, 83);
         UiAssets.drawDirectionArrow(g, 3, nameWidth + 42 + 15 + UiAssets.animFlag, 83);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         if (++UiAssets.animPhase == UiAssets.animCount) {
            UiAssets.animMode = (byte)(-UiAssets.animMode);
            UiAssets.animPhase = 0;
         }

         UiAssets.animFlag += UiAssets.animMode;
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         g.setColor(16777215);
         g.drawString(smsSection.getName(), 47, 77, 20);
         g.setColor(15793920);
         g.drawString("(\u652f\u6301\u7701\u4efd:", 123, 76, 20);
         this.provinceText.drawAll(g, 31, 76 + FontMetrics.lineHeight, FontMetrics.lineHeight, 15793920);
         this.summaryText.drawAll(g, 31, 160, FontMetrics.lineHeight, 16777215);
         g.setColor(16777215);
         g.drawLine(35, 211, 204, 211);
         this.noteText.drawAll(g, 31, 220, FontMetrics.lineHeight, 16777215);
         ScreenPainter.drawMessage(g);
         UiAssets.drawStatusBars(g);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         if (this.confirmPending) {
            MessageBox.getConfirm().draw(g);
         }

         if (this.resultPending) {
            MessageBox.getAlert().draw(g);
         }

         return;
      }
      case 3: {
         ScreenPainter.drawBackdrop(g, 0);
         ScreenPainter.drawImagePanel(g, this.rechargeImage, 0, 13, 85, 13);
         ScreenPainter.drawFrame(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
         Painter.drawImage(g, this.rechargeImage, 31, 57, 0, 37, 95, 11);
         Painter.drawImage(g, this.rechargeImage, 31, 124, 71, 70, 83, 11);
         int cardColor = 6311019;
         int priceColor = 6311019;
         int arrowX;
         int arrowY;
         if (this.focusColumn > 0) {
            cardColor = 3285309;
            arrowX = 103;
            arrowY = 158;
         } else {
            priceColor = 3285309;
            arrowX = 192;
            arrowY = 89;
         }

         UiAssets.drawBox(g, 42, 83, 145, 22, cardColor);
         UiAssets.drawBox(g, 42, 151, 52, 22, priceColor);
         UiAssets.drawDirectionArrow(g, 2, 31 - UiAssets.animFlag, arrowY);
         UiAssets.drawDirectionArrow(g, 3, arrowX + UiAssets.animFlag, arrowY);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         g.setColor(16777215);
         g.drawString(this.guildData.getTable(this.selection[1]).getName(), 45, 83 + (22 - FontMetrics.lineHeight) / 2, 20);
         g.drawString((new StringBuffer(String.valueOf(this.guildData.getTable(this.selection[1]).getPrices()[this.rowIndex[this.selection[1]]]))).append("元").toString(), 45, 151 + (22 - FontMetrics.lineHeight) / 2, 20);
         if (++UiAssets.animPhase == UiAssets.animCount) {
            UiAssets.animMode = (byte)(-UiAssets.animMode);
            UiAssets.animPhase = 0;
         }

         UiAssets.animFlag += UiAssets.animMode;
         this.pageText.drawAll(g, 31, 200, FontMetrics.lineHeight, 16777215);
         ScreenPainter.drawMessage(g);
         UiAssets.drawStatusBars(g);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         return;
      }
      case 4: {
         ScreenPainter.drawBackdrop(g, 0);
         ScreenPainter.drawImagePanel(g, this.rechargeImage, 0, 0, 85, 13);
         ScreenPainter.drawFrame(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
         this.ruleText.drawLines(g, 31, 57, this.scrollTop, this.rowsPerPage, FontMetrics.lineHeight, 16777215);
         int pagerY = GameConfig.screenHeight - 56;
         int pagerX = GameConfig.screenWidth / 2 - 2;
         UiAssets.drawDigitHalf(g, 0, pagerX, pagerY);
         UiAssets.drawNum(g, 0, this.currentPage, pagerX - 9, pagerY);
         UiAssets.drawNum(g, 1, this.maxPage + 1, pagerX + 5, pagerY);
         if (this.currentPage > 1) {
            UiAssets.drawDirectionArrow(g, 2, GameConfig.screenWidth / 2 - 20 - UiAssets.animFlag, pagerY);
         }

         if (this.currentPage < this.maxPage + 1) {
            UiAssets.drawDirectionArrow(g, 3, GameConfig.screenWidth / 2 + 17 + UiAssets.animFlag, pagerY);
         }

         if (++UiAssets.animPhase == UiAssets.animCount) {
            UiAssets.animMode = (byte)(-UiAssets.animMode);
            UiAssets.animPhase = 0;
         }

         UiAssets.animFlag += UiAssets.animMode;
         ScreenPainter.drawMessage(g);
         UiAssets.drawStatusBars(g);
         return;
      }
      case 5:
         this.drawInputPanel(g);
         if (this.confirmPending) {
            MessageBox.getConfirm().draw(g);
         }

         if (this.resultPending) {
            MessageBox.getAlert().draw(g);
         }

         if (this.needsRedraw) {
            ScreenPainter.drawWaitBarLeft(g);
         }

         return;
      case 6: {
         ScreenPainter.drawBackdrop(g, 0);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         ScreenPainter.drawFrame(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
         g.setColor(16777215);
         StringBuffer title;
         (title = new StringBuffer()).append((new StringBuffer("    ")).append(this.guildData.getIntroTitle()).toString());
         MarkupText titleLines;
         (titleLines = MarkupText.create(title.toString(), FontMetrics.font, 190)).drawLines(g, 31, 35, this.scrollTop, this.rowsPerPage, FontMetrics.lineHeight, 16777215);
         this.introText.drawLines(g, 31, 35 + FontMetrics.lineHeight, this.scrollTop, this.rowsPerPage, FontMetrics.lineHeight, 16777215);
         int pagerY = GameConfig.screenHeight - 56;
         int pagerX = GameConfig.screenWidth / 2 - 2;
         UiAssets.drawDigitHalf(g, 0, pagerX, pagerY);
         UiAssets.drawNum(g, 0, this.currentPage, pagerX - 9, pagerY);
         UiAssets.drawNum(g, 1, this.maxPage + 1, pagerX + 5, pagerY);
         if (this.currentPage > 1) {
            UiAssets.drawDirectionArrow(g, 2, GameConfig.screenWidth / 2 - 20 - UiAssets.animFlag, pagerY);
         }

         if (this.currentPage < this.maxPage + 1) {
            UiAssets.drawDirectionArrow(g, 3, GameConfig.screenWidth / 2 + 17 + UiAssets.animFlag, pagerY);
         }

         if (++UiAssets.animPhase == UiAssets.animCount) {
            UiAssets.animMode = (byte)(-UiAssets.animMode);
            UiAssets.animPhase = 0;
         }

         UiAssets.animFlag += UiAssets.animMode;
         ScreenPainter.drawMessage(g);
         UiAssets.drawStatusBars(g);
         return;
      }
      case 7:
      case 100: {
         this.panelRenderer.paint(g);
         ScreenPainter.drawBorderedRect(g, 13, 42, GameConfig.screenWidth - 26, GameConfig.screenHeight - 80, 2305320, 255);
         Painter.drawText(g, "请输入要兑换的元宝数量:", 25, 60, 16777215);
         int inputY = 60 + FontMetrics.lineHeight + 2;
         UiAssets.drawBox(g, 25, inputY, 50, FontMetrics.lineHeight, 6311019);
         ScreenPainter.drawNumberRtl(g, 0, this.amountInput.getValue(), 70, inputY + FontMetrics.lineHeight / 2 - 4);
         UiAssets.getCoinSheet().draw(g, 80, inputY + FontMetrics.lineHeight / 2 - 5, 4);
         int labelY = inputY + FontMetrics.lineHeight + 2;
         Painter.drawText(g, "可兑换:", 25, labelY, 16750848);
         int resultY = labelY + FontMetrics.lineHeight + 2;
         int resultEnd = ScreenPainter.drawNumber(g, 0, this.amountInput.getValue() * 10, 25, resultY + FontMetrics.lineHeight / 2 - 4);
         UiAssets.getCoinSheet().draw(g, resultEnd + 6, resultY + FontMetrics.lineHeight / 2 - 4, 3);
         int ownedY = resultY + FontMetrics.lineHeight + 2;
         Painter.drawText(g, "目前持有:", 25, ownedY, 6737151);
         int goldEnd = ScreenPainter.drawNumber(g, 0, GameWorld.getInstance().getPlayer().getIngotCount(), 25 + 5 * FontMetrics.charWidth, ownedY + FontMetrics.lineHeight / 2 - 4);
         UiAssets.getCoinSheet().draw(g, goldEnd + 6, ownedY + FontMetrics.lineHeight / 2 - 4, 4);
         int couponEnd = ScreenPainter.drawNumber(g, 0, GameWorld.getInstance().getPlayer().getCouponCount(), goldEnd + 20, ownedY + FontMetrics.lineHeight / 2 - 4);
         UiAssets.getCoinSheet().draw(g, couponEnd + 6, ownedY + FontMetrics.lineHeight / 2 - 4, 3);
         int separatorY = ownedY + FontMetrics.lineHeight + 2;
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         g.setColor(10066329);
         g.fillRect(25, separatorY, GameConfig.clipRect.width - 62, 1);
         HintOverlay.getInstance().paint(g);
         ScreenPainter.drawMessage(g);
         ScreenManager.getInstance().drawAll(g);
         if (this.pendingAction == 20) {
            MessageBox.getAlert().draw(g);
         }

         if (this.pendingAction == 10) {
            MessageBox.getConfirm().draw(g);
         }

         if (this.pendingAction == 30) {
            MessageBox.getConfirm().draw(g);
         }

         return;
      }
      case 8:
         this.drawOptionPanel(g);
         return;
      case 9:
         this.drawOptionPanel(g);
         if (!this.submitted) {
            ScreenPainter.drawWaitBarLeft(g);
            String smsText = (new StringBuffer(String.valueOf(this.section.getSmsTexts()[this.optionIndex]))).append("#").append(GuildData.localizeTime(this.section.getProvinces())).toString();
            GuildData.sendSms(this.section.getSmsNumbers()[0], smsText);
            this.submitted = true;
         }

         if (GuildData.smsResult > 0) {
            if (!this.resultShown) {
               if (GuildData.smsResult == 1) {
                  this.resultBox.setArrowMessage("充值申请提交成功！稍后你将在游戏外收到一条短信,请按照提示回复信息,完成充值.");
               } else {
                  this.resultBox.setArrowMessage("您的充值请求发送失败,请您稍后再试！");
               }
               this.resultShown = true;
            }
            this.resultBox.draw(g);
            return;
         }

         ScreenPainter.drawWaitBarLeft(g);
         return;
      case 106:
         ScreenPainter.drawWaitBarLeft(g);
         return;
      default:
         return;
      }
   }

   private void drawOptionPanel(Graphics g) {
      ScreenPainter.drawBackdrop(g, 0);
      ScreenPainter.drawImagePanel(g, this.rechargeImage, 0, 103, 73, 13);
      ScreenPainter.drawRoundFrame(g, 7, 30, GameConfig.screenWidth - 14, GameConfig.screenHeight - 59);
      ScreenPainter.drawFrame(g, 13, 33, GameConfig.screenWidth - 26, GameConfig.screenHeight - 70, 1712158);
      Painter.drawImage(g, this.rechargeImage, 31, 50, 71, 70, 83, 11);
      int boxWidth = 3 * FontMetrics.charWidth;
      UiAssets.drawBox(g, 45, 70, boxWidth, FontMetrics.lineHeight + 4, 6311019);
      g.setColor(16777215);
      g.drawString(this.priceText, 45 + boxWidth / 2, 72, 17);
      ArrowIndicator.getInstance().drawSideArrows(g, 45, 70 + (FontMetrics.lineHeight + 4) / 2 - 1, boxWidth + 45);
      int textY = 70 + (FontMetrics.lineHeight + 4 + 15);
      this.optionText.drawAll(g, 30, textY, FontMetrics.lineHeight, 16777215);
      int lineY = textY + (this.optionText.getLineCount() * FontMetrics.lineHeight + 5);
      g.setColor(16777215);
      g.drawLine(30, lineY, GameConfig.screenWidth - 30, lineY);
      lineY += 5;
      if (!this.priceDirty) {
         HintOverlay.getInstance().showWrapped(this.section.getNote(), 30, lineY, GameConfig.screenWidth - 60, GameConfig.screenHeight - lineY - 40, false);
         this.priceDirty = true;
      }

      HintOverlay.getInstance().paint(g);
      ScreenPainter.drawMessage(g);
      if (this.confirmOpen) {
         this.confirmBox.draw(g);
      }
   }

   private void drawInputPanel(Graphics g) {
      ScreenPainter.drawBackdrop(g, 0);
      ScreenPainter.drawImagePanel(g, this.rechargeImage, 0, 13, 85, 13);
      ScreenPainter.drawFrame(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
      this.warningText.drawAll(g, 31, 57, FontMetrics.lineHeight, 16777215);
      Painter.drawImage(g, this.rechargeImage, 31, 153, 0, 48, 70, 11);
      Painter.drawImage(g, this.rechargeImage, 31, 204, 70, 48, 59, 11);
      int numberColor = 6311019;
      int passwordColor = 6311019;
      int numberStyle = 0;
      int passwordStyle = 0;
      int cursorY;
      if (this.focusColumn > 0) {
         numberColor = 3285309;
         passwordStyle = 4;
         cursorY = 238;
      } else {
         passwordColor = 3285309;
         numberStyle = 4;
         cursorY = 187;
      }

      UiAssets.drawBox(g, 31, 173, 190, 21, numberColor);
      UiAssets.drawBox(g, 31, 224, 190, 21, passwordColor);
      int numberEnd = 34;
      for (int i = 0; i < this.cardNumber.length(); i++) {
         numberEnd = ScreenPainter.drawNumber(g, numberStyle, this.cardNumber.charAt(i) - 48, numberEnd, 180);
      }

      int passwordEnd = 34;
      for (int i = 0; i < this.cardPassword.length(); i++) {
         passwordEnd = ScreenPainter.drawNumber(g, passwordStyle, this.cardPassword.charAt(i) - 48, passwordEnd, 231);
      }

      int cursorX;
      if (this.focusColumn > 0) {
         cursorX = passwordEnd;
      } else {
         cursorX = numberEnd;
      }

      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      ++this.blinkTicks;
      if (this.blinkTicks % 3 == 0) {
         this.cursorVisible = !this.cursorVisible;
      }

      if (this.cursorVisible) {
         g.setColor(15793920);
         g.drawLine(cursorX, cursorY, cursorX + 5, cursorY);
      }

      ScreenPainter.drawMessage(g);
      UiAssets.drawStatusBars(g);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
   }

   private void drawBanner(Graphics g) {
      int left = GameConfig.screenWidth / 2 - 99;
      int top = GameConfig.screenHeight / 2 - this.bannerHeight / 2;
      g.setClip(left, top, 198, 34);
      g.drawImage(UiAssets.pickBoxImage, left, top, 20);
      g.setClip(GameConfig.screenWidth / 2 - 36 - 20, top + 10, 113, 18);
      ScreenPainter.drawOutlinedString(g, "充值活动公告", 0, GameConfig.halfWidth, top + 17 - FontMetrics.lineHeight / 2 + 2, 16776960, 0, 17);
      g.setClip(left, top + 34, 198, this.bannerHeight - 34);
      ScreenPainter.fillTiledRect(g, left, top + 34, 198, this.bannerHeight - 34, 6311019, 204);
      ScreenPainter.drawBorderedRect(g, left, top, 198, this.bannerHeight, 6311019, 0);
      top += 34;
      top += 3;
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int textBottom = top + 4 * FontMetrics.lineHeight;
      int line = 0;
      for (; top + FontMetrics.lineHeight < textBottom + FontMetrics.lineHeight && line < this.titleText.getLineCount(); top += FontMetrics.lineHeight, line++) {
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         this.titleText.drawLine(g, line, left + 10, top, 16777215);
      }

      int rowY = textBottom + (kindTable.length - this.visibleKinds.length - 1) * 22;
      int buttonX = GameConfig.screenWidth / 2 - 33;
      for (int i = 0; i < this.visibleKinds.length; i++) {
         int color = 3285309;
         if (i == this.cursor) {
            color = 6311019;
            this.menuCursor = this.visibleKinds[i];
         }

         UiAssets.drawBox(g, buttonX, rowY, 67, 18, color);
         if (this.visibleKinds[i] == 6) {
            int labelX = (GameConfig.screenWidth - 60) / 2;
            g.setClip(labelX, rowY + 3, 60, sizeTable[1]);
            g.drawImage(this.rechargeImage, labelX - 49, rowY + 3 - 166, 20);
         } else if (this.visibleKinds[i] == 7) {
            int labelX = (GameConfig.screenWidth - 60) / 2;
            g.setClip(labelX, rowY + 3, 60, sizeTable[0]);
            g.drawImage(this.rechargeImage, labelX - 74, rowY + 3 - 103, 20);
         } else {
            int labelWidth = layoutTable[this.visibleKinds[i]][2] * sizeTable[0];
            int labelX = (GameConfig.screenWidth - labelWidth) / 2;
            g.setClip(labelX, rowY + 3, labelWidth, sizeTable[1]);
            g.drawImage(this.rechargeImage, labelX - layoutTable[this.visibleKinds[i]][0] * sizeTable[0], rowY + 3 - layoutTable[this.visibleKinds[i]][1] * sizeTable[1] - sizeTable[2], 20);
         }

         rowY += 22;
      }
   }
}
