/*
 * Decodes trade messages from the server, switching on the low byte of the id with the kind byte
 * as a sub-opcode. An accepted trade copies the partner's name, group, tier and level into
 * TradeSession's static state, switches GameStateManager to state 2 and opens a new TradeSession
 * scene. Item lists, lock, confirm, result and check replies are stored in fields with flags for
 * screens to poll.
 */
package unnamed;

public final class TradePacketHandler extends BasePacket {
   public boolean hasTradeRequest = false;
   public byte tradeRequestType;
   public String tradeRequester;
   public boolean hasItemList = false;
   public int tradeMoney;
   public byte tradeItemSize;
   public Item2[] tradeItems;
   public boolean tradeLocked = false;
   public boolean tradeConfirmed = false;
   public boolean tradeFinished = false;
   public byte tradeResultCode;
   public boolean hasTradeCheck = false;
   public byte tradeCheckCode;
   public String tradeMessage;

   public TradePacketHandler(int senderCategory) {
      super(11);
   }

   public final void handlePacket(NetMessage packet) {
      byte opcode = packet.getKind();
      switch(packet.getId() & 255) {
      case 1:
         String systemNotice = packet.readString();
         ChatManager.getInstance().addMessage(systemNotice);
         break;
      case 3:
         int requesterId = packet.readInt();
         String requesterName = packet.readString();
         byte requesterLevel = packet.readByte();
         byte requesterJob = packet.readByte();
         byte requesterFaction = packet.readByte();
         byte requesterLook = packet.readByte();
         int requesterValue = packet.readInt();
         // Trade requests carry no info string, so null is passed where team invites pass one.
         EffectManager.getInstance().addEffect(PromptScreen.createPartyInvite((byte)1, requesterId, requesterName, requesterLevel, requesterJob, requesterLook, requesterFaction, requesterValue, (String)null));
         break;
      case 5:
         String resultNotice = packet.readString();
         // On kind 0, the partner details come from the pending prompt of type 3 and kind 1, which
         // is removed. Without that prompt nothing happens, and the notice is not shown.
         if(opcode == 0) {
            PromptScreen tradePrompt;
            if((tradePrompt = EffectManager.getInstance().findEffectByTypeAndKind((byte)3, (byte)1)) != null) {
               EffectManager.getInstance().removeEffect(tradePrompt);
               PromptScreen acceptedPrompt = tradePrompt;
               TradeSession.setName(tradePrompt.getText());
               TradeSession.tradeGroup = acceptedPrompt.group;
               TradeSession.setTier(acceptedPrompt.getTier());
               TradeSession.setLevel(acceptedPrompt.getLevel());
               GameStateManager.getInstance().transitionTo((byte)2);
               BattleState.getInstance().setScene(new TradeSession());
            }
         } else {
            ChatManager.getInstance().addMessage(resultNotice);
         }
         break;
      case 7:
         StringBuffer replyText = new StringBuffer();
         // The partner id and one byte after the group are read only to skip them.
         packet.readInt();
         String partnerName = packet.readString();
         byte partnerGroup = packet.readByte();
         packet.readByte();
         byte partnerTier = packet.readByte();
         byte partnerLevel = packet.readByte();
         // The pending request prompt is removed whatever the reply kind.
         EffectManager.getInstance().removeEffectByTypeAndKind((byte)2, (byte)1);
         if(opcode == 0) {
            TradeSession.setName(partnerName);
            TradeSession.tradeGroup = partnerGroup;
            TradeSession.setTier(partnerTier);
            TradeSession.setLevel(partnerLevel);
            GameStateManager.getInstance().updateScene();
            GameStateManager.getInstance().transitionTo((byte)2);
            BattleState.getInstance().setScene(new TradeSession());
            // Returning on acceptance skips the chat line. Kinds other than 0 and 1 post an empty
            // line.
            return;
         } else if(opcode == 1) {
            replyText.append(partnerName);
            replyText.append("拒绝了你的交易请求。");
         }

         ChatManager.getInstance().addMessage(replyText.toString());
         break;
      case 9:
         this.tradeRequester = packet.readString();
         this.tradeRequestType = opcode;
         this.hasTradeRequest = true;
         break;
      case 17:
         this.tradeMoney = packet.readInt();
         this.tradeItemSize = packet.readByte();
         // The array length comes from the byte count. Each Item2.read consumes one item record in
         // order.
         this.tradeItems = new Item2[this.tradeItemSize];

         for(int index = 0; index < this.tradeItemSize; ++index) {
            this.tradeItems[index] = Item2.read(packet);
         }

         this.hasItemList = true;
         break;
      case 19:
         this.tradeLocked = true;
         break;
      case 21:
         this.tradeConfirmed = true;
         break;
      case 23:
         this.tradeResultCode = opcode;
         // Only positive kinds carry a message. On kind 0, tradeMessage keeps its previous value.
         if(opcode > 0) {
            this.tradeMessage = packet.readString();
         }

         this.tradeFinished = true;
         break;
      case 25:
         // Message 25 is consumed with no effect.
         break;
      case 33:
         this.tradeCheckCode = opcode;
         this.hasTradeCheck = true;
      }

   }
}
