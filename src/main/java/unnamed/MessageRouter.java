package unnamed;

import java.util.Hashtable;

/**
 * Static registry of lazily created packet handlers, one per high byte of a packet id, plus the
 * dispatcher that routes incoming packets to them. All state is static and the lazy getters are
 * unsynchronized, so access is expected from a single thread.
 */
public final class MessageRouter {
	
	private static ServerConnection sessionManager;
	private static GameStateMessage groupHandler;
	private static CopyUpdate playerHandler;
	private static ServerInfo itemHandler;
	private static ServerMessage channelHandler;
	private static ActionPacketSender baseHandler;
	private static ResourceDownloader teamHandler;
	private static SkillState monsterHandler;
	private static UpdatePacket guildHandler;
	private static ActionPacket npcHandler;
	private static UnitCommand resourceHandler;
	private static ItemUpdate questHandler;
	private static TeamPacketHandler mailHandler;
	private static ProfileInfo friendHandler;
	private static TradePacketHandler taskHandler;
	private static RoomState achievementHandler;
	private static ServerInfoMessage shopHandler;
	private static EntityUpdatePacket bagHandler;
	private static WorldUpdatePacket equipHandler;
	private static InventoryMessage petHandler;
	private static StatusUpdate titleHandler;
	private static GuildState mountHandler;
	private static ClassInfo signHandler;
	private static ItemState rankHandler;
	private static GuildInfo tradeHandler;
	private static GuildDetailPacket eventHandler;
	private static ServerRequest worldHandler;
	private static RankInfo fightHandler;
	private static Hashtable cache = new Hashtable<>();
	
	/**
	 * Creates the connection on first use. Later calls return the same instance until the process
	 * ends, because nothing here sets the field back to null.
	 */
	public static ServerConnection getSessionManager() {
		if(sessionManager == null){
			sessionManager = new ServerConnection();
		}
		return sessionManager;
	}
	
	public static void resetSession() {
		getSessionManager().checkTimeouts();
	}
	
	/**
	 * Empties the cache before closing the connection. The getter creates a fresh connection just
	 * to close it if none existed yet.
	 */
	public static void clearAll() {
		cache.clear();
		getSessionManager().closeConnection();
	}
	
	/**
	 * Reads the field directly instead of going through the getter, so calling this before any
	 * getSessionManager call throws a NullPointerException.
	 */
	public static void closeSession() {
		sessionManager.shutdown();
	}
	
	public static void updateSession() {
		getSessionManager().processPackets();
	}
	
	/**
	 * Returns the close-requested flag unchanged: true means a close was requested, not that the
	 * session is usable.
	 */
	public static boolean isSessionReady() {
		if(getSessionManager().isCloseRequested()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Both branches clear the close-requested flag, so the argument has no effect on the outcome.
	 * Like closeSession, this reads the field directly and needs the connection to exist already.
	 */
	public static void setEnabled(boolean enabled) {
		if(enabled){
			sessionManager.setCloseRequested(false);
		}else{
			sessionManager.setCloseRequested(false);
		}
	}
	
	// create and return instance
	public static GameStateMessage getGroupHandler() {
		if(groupHandler == null){
			groupHandler = new GameStateMessage(0x03);
		}
		return groupHandler;
	}
	
	// create and return instance
	public static ServerInfo getItemHandler() {
		if(itemHandler == null){
			itemHandler = new ServerInfo(0x15);
		}
		return itemHandler;
	}
	
	// create and return instance
	public static CopyUpdate getPlayerHandler() {
		if(playerHandler == null){
			playerHandler = new CopyUpdate(0x58);
		}
		return playerHandler;
	}
	
	// create and return instance
	public static ServerMessage getChannelHandler() {
		if(channelHandler == null){
			channelHandler = new ServerMessage(0x02);
		}
		return channelHandler;
	}
	
	// create and return instance
	public static ActionPacketSender getBaseHandler() {
		if(baseHandler == null){
			baseHandler = new ActionPacketSender(0x00);
		}
		return baseHandler;
	}
	
	// create and return instance
	public static ResourceDownloader getTeamHandler() {
		// Built with group 0xff, which dispatchPacket sends to this handler via the case 0xff.
		if(teamHandler == null){
			teamHandler = new ResourceDownloader(0xff);
		}
		return teamHandler;
	}
	
	// create and return instance
	public static SkillState getMonsterHandler() {
		if(monsterHandler == null){
			monsterHandler = new SkillState(0x04);
		}
		return monsterHandler;
	}
	
	// create and return instance
	public static UpdatePacket getGuildHandler() {
		if(guildHandler == null){
			guildHandler = new UpdatePacket(0xee);
		}
		return guildHandler;
	}
	
	// create and return instance
	public static ActionPacket getNpcHandler() {
		if(npcHandler == null){
			npcHandler = new ActionPacket(0x73);
		}
		return npcHandler;
	}
	
	// create and return instance
	public static UnitCommand getResourceHandler() {
		if(resourceHandler == null){
			resourceHandler = new UnitCommand(0x05);
		}
		return resourceHandler;
	}
	
	// create and return instance
	public static ItemUpdate getQuestHandler() {
		if(questHandler == null){
			questHandler = new ItemUpdate(0x07);
		}
		return questHandler;
	}
	
	// create and return instance
	public static TeamPacketHandler getMailHandler() {
		if(mailHandler == null){
			mailHandler = new TeamPacketHandler(0x09);
		}
		return mailHandler;
	}
	
	// create and return instance
	public static ProfileInfo getFriendHandler() {
		if(friendHandler == null){
			friendHandler = new ProfileInfo(0x0d);
		}
		return friendHandler;
	}
	
	// create and return instance
	public static TradePacketHandler getTaskHandler() {
		if(taskHandler == null){
			taskHandler = new TradePacketHandler(0x0b);
		}
		return taskHandler;
	}
	
	// create and return instance
	public static RoomState getAchievementHandler() {
		if(achievementHandler == null){
			achievementHandler = new RoomState(0x10);
		}
		return achievementHandler;
	}
	
	// create and return instance
	public static ServerInfoMessage getShopHandler() {
		if(shopHandler == null){
			shopHandler = new ServerInfoMessage(0x80);
		}
		return shopHandler;
	}
	
	// create and return instance
	public static EntityUpdatePacket getBagHandler() {
		if(bagHandler == null){
			bagHandler = new EntityUpdatePacket(0x0e);
		}
		return bagHandler;
	}
	
	// create and return instance
	public static WorldUpdatePacket getEquipHandler() {
		if(equipHandler == null){
			equipHandler = new WorldUpdatePacket(0x0f);
		}
		return equipHandler;
	}
	
	// create and return instance
	public static InventoryMessage getPetHandler() {
		if(petHandler == null){
			petHandler = new InventoryMessage(0x11);
		}
		return petHandler;
	}
	
	// create and return instance
	public static StatusUpdate getTitleHandler() {
		if(titleHandler == null){
			titleHandler = new StatusUpdate(0x12);
		}
		return titleHandler;
	}
	
	// create and return instance
	public static GuildState getMountHandler() {
		if(mountHandler == null){
			mountHandler = new GuildState(0x13);
		}
		return mountHandler;
	}
	
	// create and return instance
	public static ClassInfo getSignHandler() {
		if(signHandler == null){
			signHandler = new ClassInfo(0x16);
		}
		return signHandler;
	}
	
	// create and return instance
	public static ItemState getRankHandler() {
		if(rankHandler == null){
			rankHandler = new ItemState(0x14);
		}
		return rankHandler;
	}
	
	// create and return instance
	public static GuildInfo getTradeHandler() {
		if(tradeHandler == null){
			tradeHandler = new GuildInfo(0x0c);
		}
		return tradeHandler;
	}
	
	// create and return instance
	public static GuildDetailPacket getEventHandler() {
		if(eventHandler == null){
			eventHandler = new GuildDetailPacket(0x17);
		}
		return eventHandler;
	}
	
	// create and return instance
	public static ServerRequest getWorldHandler() {
		if(worldHandler == null){
			worldHandler = new ServerRequest(0x18);
		}
		return worldHandler;
	}
	
	// create and return instance
	public static RankInfo getFightHandler() {
		if(fightHandler == null){
			fightHandler = new RankInfo(0xbb);
		}
		return fightHandler;
	}
	
	/**
	 * True when the connect task's state is below 2; without a connect task the state counts as 999.
	 */
	 public static boolean isCountBelowTwo() {
		 ConnectTask connect;
		 int count;
	     if ((connect=MessageRouter.sessionManager.connectTask) != null) {
	    	 count = connect.getState();
		 } else {
			 count = 999;
		 }
		   
		 return count < 2 ? true : false;
	}
	 
	 /**
	  * Drops the cached instance so the next getMountHandler call builds a new one with empty
	  * state.
	  */
	 public static void releaseMountHandler() {
		 mountHandler = null;
	 }
	
	/**
	 * Despite its name, this resets the trade handler, not the event handler, and rebuilds it at
	 * once.
	 */
	public static void releaseEventHandler(){
		tradeHandler = null;
		getTradeHandler();
	}
	
	/**
	 * Stamps each outgoing packet with the session's role id before sending. It throws a
	 * NullPointerException if the connection has no connect task yet.
	 */
	public static void sendPacket(NetMessage packet) {
		packet.setAmount(ConnectTask.currentSessionId());
		getSessionManager().connectTask.sendPacket(packet);
	}
	
	/**
	 * Routes a packet by its id. The high byte selects the handler group and the low byte selects
	 * the message inside the group. For example, id 0x0511 goes to group 0x05, message 0x11. An id
	 * of -1 is dropped before routing.
	 */
	public static void dispatchPacket(NetMessage packet) {
		// -1 would shift to group -1, which matches no case, but the early return keeps that
		// explicit.
		if(packet.getId() == -1) return;
        switch(packet.getId() >> 8){
        	// Group 0x00 is decoded inline into the base handler's fields. Every branch returns,
        	// so control never falls through into case 0x02.
        	case 0x00: {
        		ActionPacketSender base = getBaseHandler();
        		NetMessage response = packet;
	        	ActionPacketSender manager = base;
	    		byte responseType = response.getKind();
	    		// Each message stores its result and then raises a has/ready flag, which tells
	    		// pollers that the fields are filled. The payload fields must be written before
	    		// the flag.
	    		switch(response.getId() & 255){
	    			case 0x11:
	    				manager.mapIndex = responseType;
	    				// A kind of 2 or below carries a list of server names. Higher kinds carry
	    				// only the kind value.
	    				if(responseType <= 2){
	    					int i = response.readByte();
	    					manager.serverNames = new String[i];
	    					for(int n = 0; n < i; n++){
	    						manager.serverNames[n] = response.readString();
	    					}
	    				}
	    				manager.hasMap = true;
	    			return;
	    			case 0x19:
	    				if(responseType == 0){
	    					// Kind 0 carries a full unit record. The profile and its derived HP/MP
	    					// values are applied to the player before the list flag is set.
	    					Hero2 player = GameWorld.getInstance().getPlayer();
	    					Unit unit = Unit.read(response);
	    					FontTable fontTable = FontTable.parseTable(response, unit.level, player.getType());
	    					// The readiness byte comes after the unit and table data in the
	    					// stream, so the read order has to stay as it is.
	    					GameConfig.ready = response.readByte() == 1;
	    					player.setPurse(response);
	    					fontTable.setMaxHp(unit.calcMaxHp());
	    					fontTable.setBaseMaxHp(unit.baseHp);
	    					fontTable.setMaxMp(unit.calcMaxMp());
	    					fontTable.setBaseMaxMp(unit.baseMp);
	    					fontTable.setHp(unit.calcMaxHp());
	    					fontTable.setMp(unit.calcMaxMp());
	    					player.setProfile(unit);
	    					player.setView(fontTable);
	    				}
	    				manager.listType = responseType;
	    				manager.hasPlayerList = true;
	    			return;
	    			case 0x17:
	    				manager.playerInfo = new PairCommand(responseType, response);
	    				if(responseType == 0){
	    					// This depends on serverInfo already existing from an earlier 0x15
	    					// message. Otherwise it throws a NullPointerException.
	    					manager.serverInfo.count += 1;
	    				}
	    			return;
	    			case 0x29:
	    				manager.skillInfo = new TextCommand(responseType, response);
	    			return;
	    			case 0x27:
	    				manager.itemInfo = new ChatList(response);
	    				manager.hasSkill = true;
	    			return;
	    			case 0x15:
	    				manager.serverInfo = new GroupCommand(responseType, response);
	    				manager.ready = true;
	    			return;
	    			case 0x35:
	    				GameConfig.hostAddress = response.readString();
	    			return;
	    			case 0x25:
	    				manager.nameType = responseType;
	    				manager.hasNames = true;
	    			return;
	    			case 0xcb:
	    				ClientContext.getInstance().packetRecord = new PacketRecord(response);
	    			return;
	    			// These ids are known but carry nothing to store, so they are ignored the same
	    			// way as unknown ids.
	    			case 0x00:
	    			case 0x13:
	    			case 0x21:
	    			default:
	    			return;
    			}
        	}
        	case 0x02:{
        		getChannelHandler().handleMessage(packet);
        		break;
        	}
        	case 0x03:{
        		getGroupHandler().decode(packet);
        		break;
        	}
        	case 0x04:{
        		getMonsterHandler().handle(packet);
        		break;
        	}
        	// Group 0x05 is decoded inline into the resource handler. Most branches return, and
        	// only 0x23 leaves through the final break.
        	case 0x05:{
        		UnitCommand unitCommand = getResourceHandler();
	        	NetMessage response = packet;
	        	UnitCommand command = unitCommand;
	    		byte responseType = response.getKind();
	    		switch(response.getId() & 255){
	    			case 0x01:
	    				command.sideKind = responseType;
	    				if(responseType == 0){
	    					command.sideLevel = response.readByte();
	    					// The count is a signed byte, so values above 127 read as negative and
	    					// the loop adds nothing.
	    					byte i = response.readByte();
	    					command.sideUnit = new ItemBag(i);
	    					for(int n = 0; n < i; n++){
	    						command.sideUnit.add(Item2.read(response));
	    					}
	    				}
	    				command.pendingA = true;
    				return;
    				case 0x03:
    					command.sideSlot = responseType;
    					if(responseType == 0){
    						command.sideItem = Item2.read(response);
    						ItemManager.getInstance().add(command.sideItem);
    					}
	    				command.hasSide = true;
    				return;
    				case 0x07:
    					command.itemKind = responseType;
    					command.itemId = response.readShort();
    					// The item count is read as a signed short, so a negative count makes
    					// array creation throw NegativeArraySizeException.
    					command.itemIds = new short[command.itemId];
    					command.itemFlags = new byte[command.itemId];
    					for(int n = 0; n < command.itemId; n++){
    						command.itemIds[n] = response.readShort();
    						command.itemFlags[n] = response.readByte();
    					}
	    				command.hasItem = true;
    				return;
    				case 0x09:
    					if(responseType == 0){
    						command.itemTotal = response.readInt();
    						command.itemCount = response.readShort();
    						command.itemCosts = new short[command.itemCount];
    						command.itemGold = new int[command.itemCount];
    						for(int n = 0; n < command.itemCount; n++){
    							command.itemCosts[n] = response.readShort();
    							command.itemGold[n] = response.readInt();
    							// The running total starts from the header value and then adds
    							// each entry's gold. For example, a header of 100 with entries 20
    							// and 30 gives 150.
    							command.itemTotal += command.itemGold[n];
    						}
    					}
	    				command.repairPending = true;
    				return;
    				case 0x11:{
    					command.goldKind = responseType;
    					if(responseType == 0){
    						byte salerType = response.readByte();
    						short onsaleCount = response.readShort();
    						// Saler type 2 looks up the id in the data block (truncated to a
    						// byte), and type 1 looks it up in the item registry. Other types only
    						// set the flag. Neither lookup is null-checked here, unlike in 0x13.
    						if(salerType == 2){
    							Settings dHash = Settings.getInstance();
    							dHash.getSlot((byte)onsaleCount).resetCharges();
    						}else if(salerType == 1){
    							ItemManager iRegistry = ItemManager.getInstance();
    							iRegistry.findByType(onsaleCount).resetCharges();
    						}
    					}
	    				command.replyReady = true;
    				}
    				return;
    				case 0x13:{
    					if(responseType == 0){
    						short registryCount = response.readShort();
    						// Registry ids come first, then data block ids. The two counts differ
    						// in width (short, then byte), and entries whose id is not found are
    						// skipped.
    						for(int n = 0; n < registryCount; n++){
    							short itemId = response.readShort();
    							Item2 item = ItemManager.getInstance().findByType(itemId);
    							if(item != null){
    								item.resetCharges();
    							}
    						}
    						byte blockCount = response.readByte();
    						for(int n = 0; n < blockCount; n++){
    							byte blockId = response.readByte();
    							Item2 item = Settings.getInstance().getSlot(blockId);
    							if(item != null){
    								item.resetCharges();
    							}
    						}
    					}
    					command.resultCode = responseType;
    					command.resultReady = true;
    				}
    				return;
    				case 0x15:
    					if(responseType == 0){
    						command.tierValue = response.readInt();
    						command.tierId = response.readShort();
    						short onsaleCount = response.readShort();
    						// The bag is sized by tierId, but the loop runs onsaleCount times, so
    						// the two header values are read separately.
    						command.tierUnit = new ItemBag(command.tierId);
    						for(int n = 0; n < onsaleCount; n++){
    							command.tierUnit.add(Item2.read(response));
    						}
    					}
	    				command.hasTier = true;
    				return;
    				case 0x17:
    					command.unitKind = responseType;
    					if(command.unitKind == 0){
    						command.unitId = response.readShort();
    						command.unitIds = new short[command.unitId];
    						command.unitFlags = new byte[command.unitId];
    						command.unitItems = new Item2[command.unitId];
    						for(int n = 0; n < command.unitId; n++){
    							command.unitIds[n] = response.readShort();
    							command.unitFlags[n] = response.readByte();
    							// Only entries with flag 0 carry an item record. Other slots stay
    							// null in unitItems.
    							if(command.unitFlags[n] == 0){
    								command.unitItems[n] = Item2.read(response);
    							}
    						}
    					}
	    				command.hasTierUnit = true;
    				return;
    				case 0x19:
    					command.unitRank = responseType;
    					if(command.unitRank == 0){
    						command.unitSlots = response.readShort();
    						command.unitCosts = new short[command.unitSlots];
    						command.unitCostFlags = new byte[command.unitSlots];
    						for(int n = 0; n < command.unitSlots; n++){
    							command.unitCosts[n] = response.readShort();
    							command.unitCostFlags[n] = response.readByte();
    						}
    					}
	    				command.hasUnits = true;
    				return;
    				case 0x21:
    					command.unitLevel = responseType;
    					if(responseType == 0){
    						command.unitName = response.readString();
    					}
	    				command.hasUnitCosts = true;
    				return;
    				case 0x23:{
    					// Each entry updates the shared object registry. No handler flag is set
    					// for this message.
    					byte count = response.readByte();
    					for(int n = 0; n < count; n++){
	    					short itemId = response.readShort();
	    					short itemTags = response.readShort();
	    					byte callType = response.readByte();
	    					int exp = response.readInt();
	    					ObjectRegistry objectRegistry = DataContext.getInstance().getRegistry();
							objectRegistry.update(itemId, itemTags, exp, callType);
    					}
    					break;
    				}
    				case 0x25:
    					command.unitState = responseType;
    					if(responseType == 0){
    						command.unitScore = response.readInt();
    					}else{
    						command.unitTitle = response.readString();
    					}
	    				command.hasUnitName = true;
    				return;
    				case 0x27:
    					command.unitNote = response.readString();
	    				command.hasNote = true;
    				return;
    				case 0x29:
    					command.sourceState = responseType;
    					if(responseType == 0){
    						command.sourceName = response.readString();
    					}else{
    						command.sourceMessage = response.readString();
    					}
	    				command.hasSourceName = true;
    				return;
    				case 0x31:{
    					command.sourceWeight = responseType;
    					// A positive kind carries an error text, zero carries a list, and a
    					// negative kind reads nothing but still sets the flag.
    					if(responseType > 0){
    						command.sourceNote = response.readString();
    					}else if(responseType == 0){
    						command.sourceCount = response.readShort();
    						command.sourceCosts = new short[command.sourceCount];
    						command.sourceUnit = new ItemBag(command.sourceCount);
    						command.sourceFlags = new byte[command.sourceCount];
    						command.sourceTotals = new int[command.sourceCount];
    						for(int n = 0; n < command.sourceCount; n++){
    							command.sourceCosts[n] = response.readShort();
    							command.sourceUnit.add(Item2.read(response));
    							command.sourceFlags[n] = response.readByte();
    							command.sourceTotals[n] = response.readInt();
    						}
    					}
	    				command.hasSourceDesc = true;
    				}
    				return;
    				case 0x33:
    					command.sourceDesc = response.readString();
	    				command.hasSourceTitle = true;
    				return;
    				case 0x35:
    					command.sourceLevel = responseType;
    					if(responseType > 0){
    						command.sourceTitle = response.readString();
    					}else if(responseType == 0){
    						command.sourceRank = response.readByte();
    						command.sourceIds = new int[command.sourceRank];
    						command.sourceNames = new String[command.sourceRank];
    						for(int n = 0; n < command.sourceRank; n++){
    							command.sourceIds[n] = response.readInt();
    							command.sourceNames[n] = response.readString();
    						}
    					}
	    				command.hasSourceText = true;
    				return;
    				case 0x37:
    					command.sourceLevel = responseType;
    					command.sourceText = response.readString();
	    				command.hasSource = true;
    				return;
    				case 0x39:
    					command.aliasType = responseType;
    					if(responseType > 0){
    						command.aliasHint = response.readString();
    					}else if(responseType == 0){
    						command.aliasSource = response.readString();
    						command.sourceKind = response.readByte();
    					}
    					command.hasAliasUnit = true;
    				return;
    				case 0x41:
    					command.aliasCount = responseType;
    					// The text for a positive kind is read and discarded to keep the stream
    					// aligned. The flag is set only for the list case.
    					if(command.aliasCount > 0){
    						response.readString();
    					}else if(command.aliasCount == 0){
    						command.aliasId = response.readShort();
    						command.aliasUnit = new ItemBag(command.aliasId);
    						for(int n = 0; n < command.aliasId; n++){
    							NpcTemplate template = new NpcTemplate(response);
    							command.aliasUnit.append(template);
    						}
	    					command.hasAliasTag = true;
    					}
    				return;
    				case 0x43:
    					command.aliasFlag = response.readByte();
    					command.aliasTag = response.readString();
	    				command.hasAliasFlag = true;
    				return;
    				case 0x45:
    					command.aliasTitle = response.readString();
	    				command.hasAliasDesc = true;
    				return;
    				case 0x49:
    					command.sourceDesc = response.readString();
	    				command.hasSourceTitle = true;
    				return;
    				case 0x51:
    					command.noteTag = response.readString();
	    				command.hasNoteBody = true;
    				return;
    				case 0x53:{
    					command.tagKind = responseType;
    					if(responseType == 0){
    						command.tagHolder = new LoanGroup(response);
    					}else{
    						command.tagName = response.readString();
    					}
	    				command.hasNoteTag = true;
    				}
    				return;
    				case 0x55:
    					command.tagValue = response.readString();
	    				command.hasTag = true;
    				return;
    				case 0x57:
    					command.aliasSlot = response.readByte();
    					command.aliasDesc = response.readString();
	    				command.hasAliasLabel = true;
    				return;
    				case 0x59:
    					command.aliasNote = response.readString();
	    				command.hasAliasNote = true;
    				return;
    				case 0x61:{
    					command.tagCode = responseType;
    					if(command.tagCode > 0){
    						command.tagTitle = response.readString();
    					}else if(command.tagCode == 0){
    						command.tagLevel = response.readByte();
    						command.tagUnit = new ItemBag(command.tagLevel);
    						command.tagIds = new int[command.tagLevel];
    						for(int n = 0; n < command.tagLevel; n++){
    							command.tagUnit.add(Item2.read(response));
    							command.tagIds[n] = response.readInt();
    						}
    					}
	    				command.hasTagValue = true;
    				}
    				return;
    				case 0x63:{
    					command.tagMode = responseType;
    					command.tagDesc = response.readString();
	    				command.hasTagIds = true;
    				}
    				return;
    				case 0x65:
    					command.aliasKind = responseType;
    					if(command.aliasKind == 0){
    						command.aliasCode = response.readByte();
    						command.aliasFlags = new byte[command.aliasCode];
    						command.aliasList = new String[command.aliasCode];
    						// The loop index is a byte, which is enough because aliasCode is
    						// itself a byte.
    						for(byte n = 0; n < command.aliasCode; n++){
    							command.aliasFlags[n] = response.readByte();
    							command.aliasList[n] = response.readString();
    						}
    					}else if(command.aliasKind > 0){
    						command.aliasText = response.readString();
    					}
	    				command.hasAliases = true;
    				return;
    				case 0x67:
    					command.aliasLevel = responseType;
    					// A positive kind carries the claim's text, which the gifts screen shows.
    					if(command.aliasLevel > 0){
    						command.aliasText = response.readString();
    					}
	    				command.hasAliasLevel = true;
    				return;
    				case 0x69:{
    					command.aliasRank = responseType;
    					if(command.aliasRank > 0){
    						command.aliasLabel = response.readString();
    					}
    				}
    				return;
    				case 0x73:
    					command.tagWeight = response.readByte();
    					command.tagWeights = new byte[command.tagWeight];
    					command.tagNames = new String[command.tagWeight];
    					command.tagAliases = new String[command.tagWeight];
    					for(int n = 0; n < command.tagWeight; n++){
    						command.tagWeights[n] = response.readByte();
    						command.tagNames[n] = response.readString();
    						command.tagAliases[n] = response.readString();
    					}
    					// The trailing total comes after all entries, so it can only be read once
    					// the loop has finished.
    					command.tagTotal = response.readInt();
	    				command.hasTagTotal = true;
    				return;
    				case 0x75:
	    				// hasTagLink records whether the kind was 0, while hasTagDesc is always
	    				// raised.
	    				command.hasTagLink = responseType == 0;
    					command.tagLink = response.readString();
	    				command.hasTagDesc = true;
    				return;
    			}
				break;
        	}
        	case 0x07:{
        		getQuestHandler().readItem(packet);
        		break;
        	}
        	case 0x09:{
        		getMailHandler().handlePacket(packet);
        		break;
        	}
        	case 0x0b:{
        		getTaskHandler().handlePacket(packet);
        		break;
        	}
        	case 0x0c:{
        		getTradeHandler().handle(packet);
        		break;
        	}
        	case 0x0d:{
        		getFriendHandler().read(packet);
        		break;
        	}
        	case 0x0e:{
        		getBagHandler().applyUpdate(packet);
        		break;
        	}
        	case 0x0f:{
        		getEquipHandler().applyUpdate(packet);
        		break;
        	}
        	case 0x10:{
        		getAchievementHandler().handle(packet);
        		break;
        	}
        	case 0x11:{
        		getPetHandler().decode(packet);
        		break;
        	}
        	// Group 0x12 is decoded inline into the status handler, and guild data is filled
        	// through the GuildData singleton.
        	case 0x12:{
        		StatusUpdate statusUpdate = getTitleHandler();
	        	NetMessage response = packet;
	        	StatusUpdate update = statusUpdate;
	    		byte responseType = response.getKind();
	    		switch(response.getId() & 255){
	    			case 0x07:{
	    				byte level = response.getKind();
	    				NetMessage msg = response;
	    				StatusUpdate info = update;
	    				update.bodyLevel = level;
	    				if(level == 0){
	    					info.bodyValue = msg.readInt();
	    					info.bodyTotal = msg.readInt();
	    				}else if(level == 1){
	    					info.bodyLabel = msg.readString();
	    				}
	    				info.hasLabel = true;
					}
    				return;
    				case 0x11:
    					update.bodyKind = responseType;
    					if(update.bodyKind == 0){
    						update.bodyText = response.readString();
    					}else{
    						update.bodyNote = response.readString();
    					}
	    				update.hasBody = true;
    				return;
    				case 0x05:{
    					GuildData data = GuildData.getInstance();
    					data.readNames(response);
	    				update.hasFlag = true;
    				}
    				return;
    				// Guild data is read without raising any status flag, unlike 0x05.
    				case 0x01:{
    					GuildData data = GuildData.getInstance();
    					data.readFrom(response);
    				}
    				return;
    				case 0x03:
    					update.title = response.readString();
	    				update.hasTitle = true;
    				return;
    			}
        		break;
        	}
        	case 0x13:{
        		getMountHandler().read(packet);
        		break;
        	}
        	case 0x14:{
        		getRankHandler().handle(packet);
        		break;
        	}
        	case 0x15:{
        		getItemHandler().readInfo(packet);
        		break;
        	}
        	case 0x16:{
        		getSignHandler().readPacket(packet);
        		break;
        	}
        	case 0x17:{
        		getEventHandler().readFields(packet);
        		break;
        	}
        	// Group 0x18 is decoded inline. Here the local named responseType holds the packet and
        	// request holds the kind byte.
        	case 0x18:{
        		ServerRequest serverRequest = getWorldHandler();
	        	NetMessage responseType = packet;
    			ServerRequest response = serverRequest;
	        	byte request = responseType.getKind();
	    		switch(responseType.getId() & 255){
	    			case 0x02:
	    				response.groupTable = new GroupTable(responseType);
	    				response.hasGroupTable = true;
    				return;
    				case 0x04:
    					response.groupName = responseType.readString();
	    				response.hasFlag = true;
    				return;
    				case 0x06:
    					response.timer = new CountdownTimer(responseType);
	    				response.hasTimer = true;
    				return;
    				case 0x08:
    					response.kind = request;
    					response.text = responseType.readString();
    					response.hasKind = true;
    				return;
    				case 0x0a:
    					response.pairs = new IntPairList(responseType);
	    				response.hasPairs = true;
    				return;
    				case 0x0c:
    					response.textValue = responseType.readString();
	    				response.hasText = true;
    				return;
    				case 0x0e:
    					response.sheet = new SpriteSheet(responseType);
	    				response.hasSheet = true;
    				return;
    				case 0x10:
    					response.caption = responseType.readString();
	    				response.hasCaption = true;
    				return;
    				case 0x12:
    					response.countA = responseType.readInt();
    					response.countB = responseType.readInt();
    					response.countC = responseType.readInt();
	    				response.hasCount = true;
    				return;
    				case 0x14:
    					response.extraText = responseType.readString();
	    				response.hasExtra = true;
    				return;
	    		}
	    		break;
        	}
        	case 0x58:{
        		getPlayerHandler().applyUpdate(packet);
        		break;
        	}
        	// Group 0x73 is decoded inline. Message 0x01 reports kill rewards, and 0x13 reports
        	// death losses.
        	case 0x73:{
        		ActionPacket actionPacket = getNpcHandler();
	        	NetMessage response = packet;
	        	ActionPacket packetSender = actionPacket;
	    		byte packetType = response.getKind();
	    		switch(response.getId() & 255){
	    			case 0x01:
    				if(packetType == 0){
	    					// Two shorts are skipped to reach the money, exp and money fields in
	    					// order.
	    					response.readShort();
	    					response.readShort();
	    					int type = response.readInt();
	    					packetSender.expValue = response.readInt();
	    					packetSender.moneyValue = response.readInt();
	    					byte numDrop = response.readByte();
	    					// Drop data follows only when numDrop is exactly 1. It reuses a
	    					// registry overlay keyed by type and number, or adds a new one.
	    					if(numDrop == 1){
	    						ObjectRegistry objectRegistry = DataContext.getInstance().getRegistry();
								short dropType = response.readShort();
								short dropNum = response.readShort();
								MapOverlay overlay = objectRegistry.find(dropType, dropNum);
								if(overlay == null){
	    						overlay = new MapOverlay();
	    						overlay.originX = dropType;
	    						overlay.originY = dropNum;
	    						objectRegistry.add(overlay);
	    						}
	    						byte dropList = response.readByte();
	    						overlay.count = dropList;
	    						overlay.items = new Item2[overlay.count];
	    						for(int i = 0; i < overlay.count; i++){
	    							Item2 monsterItem = null;
	    							monsterItem = Item2.read(response);
	    							overlay.items[i] = monsterItem;
	    						}
	    					}
	    					// Despite its name, this first int is formatted as money and posted to
	    					// chat in white (0xffffff).
	    					if(type > 0){
	    						String moneyText = MoneyRenderer.formatMoney(type);
	    						ChatMessage msg = new ChatMessage(0xffffff,moneyText);
	    						ChatChannel2.getInstance().add(msg);
	    					}
	    					// Exp goes through getPlayer and money through getHero. Both add the
	    					// same effect kind, 2, with the value shown.
	    					if(packetSender.expValue > 0){
	    						GameScene target = GameWorld.getInstance().getPlayer();
	    						AnimationEffect effect = new AnimationEffect(target);
	    						effect.setKind((byte)2);
	    						effect.setAmount(packetSender.expValue);
	    						target.getEffects().applyDamage(effect);
	    					}
	    					if(packetSender.moneyValue > 0){
	    						AnimationEffect dropEffect = new AnimationEffect(GameWorld.getInstance().getHero());
	    						dropEffect.setKind((byte)2);
	    						dropEffect.setAmount(packetSender.moneyValue);
	    						GameWorld.getInstance().getHero().getEffects().applyDamage(dropEffect);
	    					}
    				}
    				return;
    				case 0x05:
    					packetSender.entryKind = packetType;
    					if(packetType == 0){
    						packetSender.entryCount = response.readByte();
    						packetSender.entryCodes = new byte[packetSender.entryCount];
    						packetSender.entryItems = new Item2[packetSender.entryCount];
    						for(int i = 0; i < packetSender.entryCount; i++){
    							packetSender.entryCodes[i] = response.readByte();
    							packetSender.entryItems[i] = Item2.read(response);
    							ItemManager.getInstance().add(packetSender.entryItems[i]);
    						}
    					}
    					packetSender.hasEntries = true;
    				return;
    				case 0x07:
    					packetSender.template = ItemTemplate.parse(response);
    					packetSender.ready = true;
    				return;
    				case 0x11:
    					packetSender.statusCode = response.readByte();
    					packetSender.statusReceived = true;
    				return;
    				case 0x13:{
    					packetSender.replyCode = packetType;
    					int exp = response.readInt();
	   					int money = response.readInt();
	   					// The text depends on which losses are positive: exp alone, exp and money,
	   					// or money alone. Nothing is posted when both are 0 or less.
	   					if (exp > 0 || money > 0) {
	   						StringBuffer sbuf = new StringBuffer();
	   						if (exp > 0) {
	   							sbuf.append("死亡失去经验");
	   							sbuf.append(exp);
	   							if (money > 0) {
	   								sbuf.append(",金钱");
	   								sbuf.append(MoneyRenderer.formatMoney(money));
	   							}
	   						} else {
	   							sbuf.append("死亡失去金钱");
	   							sbuf.append(MoneyRenderer.formatMoney(money));
	   						}
	   						ChatManager.getInstance().addMessage(sbuf.toString());
	   					}
    					packetSender.replyReceived = true;
    				}
    				return;
    			}
        		break;
        	}
        	case 0x80:{
        		getShopHandler().decode(packet);
        		break;
        	}
        	// Group 0xbb uses break rather than return, but both leave dispatchPacket because the
        	// outer case also breaks.
        	case 0xbb:{
        		RankInfo rankInfo = getFightHandler();
	        	NetMessage response = packet;
	        	RankInfo fightInfo = rankInfo;
	    		byte responseType = response.getKind();
	    		switch(response.getId() & 255){
	    			case 0x20:
    					fightInfo.textF = response.readString();
	    				fightInfo.flagF = true;
    				break;
    				case 0x15:
    					fightInfo.levelE = responseType;
    					// For these ids the text is present only when the kind is exactly 1. Any
    					// other kind reads nothing and still sets the flag.
    					if(fightInfo.levelE == 1){
	    					fightInfo.textE = response.readString();
    					}
	    				fightInfo.actionPending = true;
    				break;
    				case 0x17:
    					fightInfo.levelD = responseType;
    					if(fightInfo.levelD == 1){
	    					fightInfo.textD = response.readString();
    					}
	    				fightInfo.flagD = true;
    				break;
    				case 0x19:
    					fightInfo.levelC = responseType;
    					if(fightInfo.levelC == 1){
	    					fightInfo.textC = response.readString();
    					}
	    				fightInfo.replyPending = true;
    				break;
    				case 0x11:
    					fightInfo.levelA = responseType;
    					if(fightInfo.levelA == 0){
	    					fightInfo.postList = new ThreadGroup(response);
    					}else{
	    					fightInfo.nameA = response.readString();
    					}
	    				fightInfo.loadPending = true;
    				break;
    				case 0x13:
    					fightInfo.levelB = responseType;
    					if(fightInfo.levelB == 0){
	    					fightInfo.infoB = new ThreadInfo(response);
    					}else{
	    					fightInfo.textB = response.readString();
    					}
	    				fightInfo.flagB = true;
    				break;
	    		}
	    		break;
        	}
        	case 0xee:{
        		getGuildHandler().readPacket(packet);
        		break;
        	}
        	case 0xff:{
        		getTeamHandler().handleMessage(packet);
        		break;
        	}
        }
	}
}
