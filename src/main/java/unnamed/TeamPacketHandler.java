/*
 * Decodes team messages from the server and sends team requests. handlePacket switches on the low
 * byte of the message id and often uses the kind byte as a sub-opcode. Depending on the message,
 * it updates the shared TeamList, posts chat lines, queues prompts through EffectManager, or
 * stores a value and raises a has/changed flag for screens to poll. acceptInvite echoes back the
 * token saved from message 114, so it must follow that message. reset clears the active state and
 * the TeamScreen applying flag.
 */
package unnamed;

public final class TeamPacketHandler extends BasePacket {
   public boolean hasTeamInvite;
   public byte teamInviteState;
   public boolean hasPendingRequest;
   public byte pendingRequestState;
   public long teamAddedTime;
   public String teamMessage = "";
   public boolean hasTeamNotice;
   public byte teamNoticeType;
   public String teamNotice;
   public boolean hasStatus;
   private byte statusType;
   public String statusText;
   public byte mode = -1;
   public boolean modeChanged;
   public boolean active;
   public byte activeState;
   public long activeStartTime;
   public long activeDuration;
   public byte activeLevel;
   public String pendingDialog;
   private String authToken;
   public short sequence;
   public byte authFlag;
   private int targetId;
   private String targetName;

   public TeamPacketHandler(int senderCategory) {
      super(9);
   }

   public final void sendJoinTeamRequest(int serverId) {
      NetMessage request = new NetMessage();
      // 2386 is 9 × 256 + 82, so its high byte matches the category 9 passed to the base class.
      // handlePacket itself looks only at the low byte.
      request.setId(2386);
      request.writeInt(serverId);
      this.writeTo(request);
   }

   public final void handlePacket(NetMessage packet) {
      // The kind byte is read once and acts as the sub-opcode for several cases below.
      byte opcode = packet.getKind();
      // Only the low byte of the id selects the case. For example, 2307 and 3 both reach case 3.
      switch(packet.getId() & 255) {
      case 1:
         String systemNotice = packet.readString();
         ChatManager.getInstance().addMessage(systemNotice);
         break;
      case 3:
         int inviterId = packet.readInt();
         String inviterName = packet.readString();
         byte inviteLevel = packet.readByte();
         byte inviteJob = packet.readByte();
         byte inviteFaction = packet.readByte();
         byte inviteLook = packet.readByte();
         int inviteValue = packet.readInt();
         String inviteInfo = packet.readString();
         // The fields are read in wire order: id, name, level, job, faction, look, value, info.
         // They are passed on in createPartyInvite's own parameter order.
         EffectManager.getInstance().addEffect(PromptScreen.createPartyInvite((byte)0, inviterId, inviterName, inviteLevel, inviteJob, inviteLook, inviteFaction, inviteValue, inviteInfo));
         break;
      case 5:
         String inviteNotice = packet.readString();
         ChatManager.getInstance().addMessage(inviteNotice);
         break;
      case 7:
         StringBuffer inviteReply = new StringBuffer();
         String replierName = packet.readString();
         // Kind 0 means accepted and 1 means refused. Any other kind leaves the buffer empty, and
         // an empty line is added.
         switch(opcode) {
         case 0:
            inviteReply.append(replierName);
            inviteReply.append("接受了你的组队邀请。");
            break;
         case 1:
            inviteReply.append(replierName);
            inviteReply.append("拒绝了你的组队邀请。");
         }

         ChatManager.getInstance().addMessage(inviteReply.toString());
         break;
      case 9:
         // ServerRecord.read consumes the whole member record from the payload.
         ServerRecord joinedMember = ServerRecord.read(packet);
         TeamList.getInstance().add(joinedMember);
         StringBuffer joinText;
         (joinText = new StringBuffer()).append(joinedMember.name);
         joinText.append("加入了队伍！");
         ChatManager.getInstance().addMessage(joinText.toString());
         break;
      case 17:
         int remarkMemberId = packet.readInt();
         String remark = packet.readString();
         ServerRecord remarkMember;
         // Updates apply only to members already in the list. Unknown ids are ignored.
         if((remarkMember = TeamList.getInstance().findById(remarkMemberId)) != null) {
            remarkMember.remark = remark;
         }
         break;
      case 19:
         int portMemberId = packet.readInt();
         int port = packet.readInt();
         ServerRecord portMember;
         if((portMember = TeamList.getInstance().findById(portMemberId)) != null) {
            portMember.port = port;
         }
         break;
      case 21:
         int leftMemberId = packet.readInt();
         // The member is looked up before any clearing, so its name stays available for the
         // message. Kind 0 removes one member and kind 1 disbands the team. Kind 2 clears the list
         // but matches neither text branch, so an empty line is posted.
         ServerRecord leftMember = TeamList.getInstance().findById(leftMemberId);
         if(opcode == 2) {
            TeamList.getInstance().clear();
         }

         if(leftMember != null) {
            StringBuffer leaveText = new StringBuffer();
            if(opcode == 0) {
               TeamList.getInstance().removeById(leftMemberId);
               leaveText.append(leftMember.name);
               leaveText.append("离开了队伍。");
            } else if(opcode == 1) {
               TeamList.getInstance().clear();
               leaveText.append(leftMember.name);
               leaveText.append("离开了队伍，队伍解散。");
            }

            ChatManager.getInstance().addMessage(leaveText.toString());
         }
         break;
      case 23:
         // The value is stored for polling, and the flag tells the screen a new value arrived.
         this.teamInviteState = opcode;
         this.hasTeamInvite = true;
         break;
      case 25:
         int newLeaderId = packet.readInt();
         ServerRecord oldLeader = TeamList.getInstance().findLeader();
         ServerRecord newLeader = TeamList.getInstance().findById(newLeaderId);
         // Nothing changes when the new leader is unknown, or when a transfer (kind 0) has no
         // current leader. For other kinds, a missing old leader is allowed.
         if(newLeader == null || opcode == 0 && oldLeader == null) {
            break;
         }
         if(oldLeader != null) {
            // kind 1 marks the leader and 0 an ordinary member.
            oldLeader.kind = 0;
         }
         newLeader.kind = 1;
         int selfId = GameWorld.getInstance().getPlayer().getId();
         StringBuffer leaderText;
         (leaderText = new StringBuffer()).append(opcode == 0?(oldLeader.id == selfId?"你":oldLeader.name):(newLeader.id == selfId?"你":newLeader.name));
         leaderText.append(opcode == 0?"将队长委任给了":"现在是队长。");
         leaderText.append(opcode == 0?(newLeader.id == selfId?"你":newLeader.name):"");
         ChatManager.getInstance().addMessage(leaderText.toString());
         break;
      case 33:
         this.pendingRequestState = opcode;
         this.hasPendingRequest = true;
         break;
      case 35:
         int kickedId = packet.readInt();
         ServerRecord kickedMember;
         if((kickedMember = TeamList.getInstance().findById(kickedId)) != null) {
            StringBuffer kickText = new StringBuffer();
            // Kind 0 removes the member and kind 1 disbands the team. Any other kind means the
            // local player was kicked, so the whole list is cleared.
            if(opcode == 0) {
               kickText.append(kickedMember.name);
               kickText.append("被踢出了队伍。");
               TeamList.getInstance().removeById(kickedMember.id);
            } else if(opcode == 1) {
               kickText.append(kickedMember.name);
               kickText.append("被踢出了队伍，队伍解散。");
               TeamList.getInstance().clear();
            } else {
               TeamList.getInstance().clear();
               kickText.append("你被踢出了队伍。");
            }

            ChatManager.getInstance().addMessage(kickText.toString());
         }
         break;
      case 37:
         // This is a full team snapshot: the list is rebuilt from an optional full flag, the mode
         // and a byte count of records. A count read as negative adds no members.
         TeamList.getInstance().clear();
         byte fullFlag;
         if((fullFlag = packet.readByte()) == 1) {
            TeamList.stateCode = 8;
         }

         this.mode = packet.readByte();
         byte memberCount = packet.readByte();

         for(int index = 0; index < memberCount; ++index) {
            ServerRecord member = ServerRecord.read(packet);
            TeamList.getInstance().add(member);
         }
         break;
      case 65:
         TeamScreen.getInstance().teamConfig = new StageTable(packet);
         return;
      case 67:
         int requesterId = packet.readInt();
         byte requesterLevel = packet.readByte();
         // The wire order is id, level, then the name, which readString consumes as an argument
         // here.
         PromptScreen joinPrompt = PromptScreen.createJoinRequest((byte)0, packet.readString(), requesterLevel, requesterId);
         EffectManager.getInstance().addEffect(joinPrompt);
         break;
      case 69:
         String requestNotice = packet.readString();
         ChatManager.getInstance().addMessage(requestNotice);
         break;
      case 71:
         StringBuffer requestReply = new StringBuffer();
         String responderName = packet.readString();
         switch(opcode) {
         case 0:
            requestReply.append(responderName);
            requestReply.append("接受了你的加入请求。");
            break;
         case 1:
            requestReply.append(responderName);
            requestReply.append("拒绝了你的加入请求。");
            break;
         case 2:
            requestReply.append("对方队伍已满。");
            break;
         case 3:
            requestReply.append("对方已招募结束。");
         }

         ChatManager.getInstance().addMessage(requestReply.toString());
         break;
      case 81:
         String bonus = packet.readString();
         StringBuffer bonusText;
         (bonusText = new StringBuffer()).append("队伍加成：");
         bonusText.append(bonus);
         this.teamMessage = bonusText.toString();
         this.teamAddedTime = System.currentTimeMillis();
         break;
      case 83:
         this.teamNoticeType = opcode;
         this.teamNotice = packet.readString();
         // Every notice is stored for polling, but only kind 1 is also echoed to chat.
         if(opcode == 1) {
            ChatManager.getInstance().addMessage(this.teamNotice);
         }

         this.hasTeamNotice = true;
         break;
      case 85:
         String sponsorName = packet.readString();
         byte sponsorLevel = packet.readByte();
         int challengeId = packet.readInt();
         String challengeName = packet.readString();
         byte heroFlag = packet.readByte();
         StringBuffer challengeText;
         (challengeText = new StringBuffer()).append(MarkupText.itemTextTag(16776960, challengeName));
         if(heroFlag == 1) {
            challengeText.append(MarkupText.itemTextTag(65535, "[英雄模式]"));
         }

         EffectManager.getInstance().addEffect(PromptScreen.createChallengeWithSponsor((byte)7, sponsorName, sponsorLevel, challengeId, challengeText.toString()));
         break;
      case 87:
         // Tips and busy state are cleared before the optional notice, which is present only when
         // the kind is positive.
         GameStateManager.getInstance().setShowTips(false);
         GameStateManager.getInstance().setBusy(false);
         if(opcode > 0) {
            String matchNotice = packet.readString();
            ChatManager.getInstance().addMessage(matchNotice);
         }
         break;
      case 89:
         String teamInfo = packet.readString();
         ChatManager.getInstance().addMessage(teamInfo);
         break;
      case 97:
         this.targetId = packet.readInt();
         this.targetName = packet.readString();
         ServerRecord target;
         if((target = TeamList.getInstance().findById(this.targetId)) == null) {
            break;
         }

         // Kind 1 stores the sent name as the member's remark. Any other kind marks the member
         // with the text 离线.
         if(opcode == 1) {
            target.flag = 1;
            target.remark = this.targetName;
         } else {
            target.flag = 0;
            target.remark = "离线";
         }
         break;
      case 99:
         this.statusType = packet.getKind();
         // statusType is the same kind byte as the opcode. Kind 0 also sets TeamList.stateCode to
         // 8.
         if(this.statusType == 0) {
            TeamList.stateCode = 8;
         }

         this.statusText = packet.readString();
         this.hasStatus = true;
         break;
      case 101:
         TeamList.stateCode = 8;
         ChatManager.getInstance().addMessage(packet.readString());
         break;
      case 103:
         switch(opcode) {
         case 0:
            this.mode = packet.readByte();
            this.modeChanged = true;
            break;
         case 1:
            ChatManager.getInstance().addMessage(packet.readString());
         }
         break;
      case 105:
         this.active = true;
         this.activeState = opcode;
         if(this.activeState == 0) {
            byte nameFlag;
            // A name flag of 0 means a dialog string comes before the start time.
            if((nameFlag = packet.readByte()) == 0) {
               this.pendingDialog = packet.readString();
            }

            // The start time arrives as a decimal string. A non-numeric value makes parseLong
            // throw out of handlePacket. activeDuration is local time minus that start, so a start
            // 1000 ms ago gives 1000.
            this.activeStartTime = Long.parseLong(packet.readString());
            this.activeDuration = System.currentTimeMillis() - this.activeStartTime;
            this.activeLevel = packet.readByte();
         } else if(this.activeState == 1) {
            this.pendingDialog = packet.readString();
         }
         break;
      case 112:
         String promptText = packet.readString();
         EffectManager.getInstance().addEffect(PromptScreen.createTimedPrompt((byte)10, promptText));
         break;
      case 113:
         this.reset();
         break;
      case 114:
         // The token is kept for acceptInvite to send back.
         this.authToken = packet.readString();
         this.authFlag = packet.readByte();
         String authPrompt = packet.readString();
         EffectManager.getInstance().addEffect(PromptScreen.createTimedPrompt((byte)11, authPrompt));
         break;
      case 116:
         String alertText = packet.readString();
         AlertSettings.getInstance().add(PromptScreen.createTimedPrompt((byte)12, alertText));
         // The sequence short follows the alert text in the payload.
         this.sequence = packet.readShort();
      }

   }

   public final void acceptJoin(byte result) {
      NetMessage response = new NetMessage();
      response.setId(2372);
      // The choice travels only in the kind byte. No payload is written.
      response.setKind(result);
      this.writeTo(response);
   }

   public final void acceptInvite(byte choice) {
      NetMessage request = new NetMessage();
      request.setId(2419);
      request.writeString(this.authToken);
      request.writeByte(choice);
      this.writeTo(request);
   }

   public final void reset() {
      this.active = false;
      this.activeStartTime = 0L;
      this.activeLevel = 0;
      // Resetting also clears the TeamScreen applying flag, not just this handler's fields.
      TeamScreen.getInstance().applying = false;
   }
}
