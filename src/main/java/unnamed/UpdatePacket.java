/*
 * Decodes server replies by the low eight bits of the message id in two styles: some branches
 * store the body in public fields and set a flag such as hasList or pending, while others act at
 * once by feeding ChatManager, ChannelScreen, ChatHistory, the alert settings or new prompt
 * effects, and then return. readTarget and readBatch do this work for ids 25 and 17. sendEdit and
 * sendSelection build outgoing messages and pass them to writeTo.
 */
package unnamed;

public final class UpdatePacket extends BasePacket {
    public boolean hasAttributes;

    public AttributeTable attributes;

    public boolean hasConditions;

    public ConditionTable conditions;

    public boolean hasList;

    public int value;

    public byte listLength;

    public int[] ids;

    public String[] names;

    public String[] labels;

    public boolean resultReady;

    public byte rowCount;

    public byte[] rowKinds;

    public String[] rowNames;

    public String[] rowLabels;

    public boolean hasItem;

    public byte itemKind;

    public Item2 item;

    public byte columnCount;

    public byte[] columnKinds;

    public String[] columnNames;

    public boolean resultFlag;

    public String text;

    public boolean hasText;

    public String note;

    public String[] entryNames;

    public byte[] entryKinds;

    public byte[] entryFlags;

    public boolean pending;

    public String flagName;

    public byte result;

    public String resultText;

    public boolean hasValue;

    public byte valueKind;

    public UpdatePacket(int id) {
        super(238);
    }

    /**
     * The header kind is read once and used by several branches as a gate; ids 55 and 4, for
     * example, read their text either way but show it only when the kind is above 0.
     */
    public final void readPacket(NetMessage msg) {
        byte kind = msg.getKind();

        switch (msg.getId() & 255) {
        case 1:
            attributes = new AttributeTable(kind, msg);
            hasAttributes = true;
            break;

        case 53:
            conditions = new ConditionTable(kind, msg);
            hasConditions = true;
            break;

        case 57: {
            byte noticeType = msg.readByte();
            int playerId = msg.readInt();
            String playerName = msg.readString();
            String message = msg.readString();

            // The notice body is always read in full, but the summon prompt is raised only when
            // the current screen is the channel screen; otherwise the notice is dropped.
            if (BattleState.getInstance().getCurrent() instanceof ChannelScreen) {
                PromptScreen summonPrompt = PromptScreen.createSummonPrompt(noticeType, playerId, playerName, message);
                EffectManager.getInstance().addEffect(summonPrompt);
            }

            return;
        }

        case 55: {
            String message = msg.readString();
            if (kind > 0) {
                ChatManager.getInstance().addMessage(message);
            }
            return;
        }

        case 17:
            readBatch(msg);
            return;

        case 5: {
            // Body order is a channel byte, one ignored byte, the sender id, the sender name, the
            // text and an int color.
            byte channel = msg.readByte();
            msg.readByte();
            int senderId = msg.readInt();
            String senderName = msg.readString();
            String message = msg.readString();
            int color = msg.readInt();

            // Every chat message goes into the channel screen's list for its channel, whatever the
            // settings.
            ChatItem chatItem = new ChatItem(channel, senderId, senderName, message, "", ChannelScreen.getInstance().getListWidth(), color);
            ChannelScreen.getInstance().pushMessage(channel, chatItem);

            // Channel 0 goes to the chat line. Other channels reach the history only when the
            // matching setting is 0, the per-channel setting for kind 0 and the private setting
            // for kind 1, prefixed with the channel name in 『』 brackets; any other kind never
            // reaches the history.
            if (channel == 0) {
                ChatManager.getInstance().addMessage(message);
            } else {
                boolean showInHistory = false;
                if (kind == 0) {
                    showInHistory = SettingsScreen.getSettingByType(channel) == 0;
                } else if (kind == 1) {
                    showInHistory = SettingsScreen.getPrivateSetting() == 0;
                }

                if (showInHistory) {
                    StringBuffer fullMsgBuffer = new StringBuffer();
                    fullMsgBuffer.append("『").append(ChatChannel.channelName(channel)).append("』");
                    fullMsgBuffer.append(message);

                    ChatItem fullItem = new ChatItem(channel, senderId, senderName, fullMsgBuffer.toString(), "", ChatHistory.getInstance().getWidth(), color);
                    ChatHistory.getInstance().addItem(fullItem);
                }
            }

            // Raise the alert only for messages from other players
            if (kind == 0) {
                // For kind 0 only channels 3 and 4 raise an alert, primary for 3 and secondary for
                // 4, skipped when the sender id is the local player's. For kind 1 the primary
                // alert follows the private setting alone.
                if ((channel == 3 || channel == 4) && senderId != GameWorld.getInstance().getPlayer().getId()) {
                    if (channel == 3) {
                        AlertSettings.getInstance().setPrimaryAlert(true);
                    } else {
                        AlertSettings.getInstance().setSecondaryAlert(true);
                    }
                }
            } else if (kind == 1 && SettingsScreen.getPrivateSetting() == 0) {
                AlertSettings.getInstance().setPrimaryAlert(true);
            }
            return;
        }

        case 7:
            value = msg.readInt();
            // The length is one signed byte; each row starts with a byte that is read and thrown
            // away, then an id, a name and a label kept in three parallel arrays.
            listLength = msg.readByte();
            ids = new int[listLength];
            names = new String[listLength];
            labels = new String[listLength];

            for (byte i = 0; i < listLength; ++i) {
                msg.readByte();
                ids[i] = msg.readInt();
                names[i] = msg.readString();
                String str = msg.readString();
                labels[i] = str;
            }
            hasList = true;
            break;

        case 49: {
            // This count is a short, so up to 32767 entries; this branch sets no flag, so the new
            // arrays are the only trace of the reply.
            short count = msg.readShort();
            entryNames = new String[count];
            entryKinds = new byte[count];
            entryFlags = new byte[count];

            for (int i = 0; i < count; ++i) {
                entryNames[i] = msg.readString();
                entryKinds[i] = msg.readByte();
                entryFlags[i] = msg.readByte();
            }
            break;
        }

        case 25:
            readTarget(msg);
            break;

        case 19:
            resultText = msg.readString();
            resultReady = true;
            break;

        case 21:
            // Also without a flag: a kind byte, a name and a label per row, counted by one byte.
            rowCount = msg.readByte();
            rowKinds = new byte[rowCount];
            rowNames = new String[rowCount];
            rowLabels = new String[rowCount];

            for (int i = 0; i < rowCount; ++i) {
                rowKinds[i] = msg.readByte();
                rowNames[i] = msg.readString();
                rowLabels[i] = msg.readString();
            }
            break;

        case 23:
            // An item body follows only for kind 0; for any other kind item keeps its earlier
            // value while hasItem is still set.
            itemKind = kind;
            if (kind == 0) {
                item = Item2.read(msg);
            }
            hasItem = true;
            break;

        case 33:
            text = msg.readString();
            hasText = true;
            break;

        case 35:
            columnCount = msg.readByte();
            columnKinds = new byte[columnCount];
            columnNames = new String[columnCount];

            for (int i = 0; i < columnCount; ++i) {
                columnKinds[i] = msg.readByte();
                columnNames[i] = msg.readString();
            }
            resultFlag = true;
            break;

        case 37:
            note = msg.readString();
            // Ids 33 and 37 both set hasText, so the flag alone does not tell whether text or note
            // was refilled.
            hasText = true;
            break;

        case 39:
            // The header kind itself is the result code stored with the text.
            result = kind;
            text = msg.readString();
            pending = true;
            break;

        case 41:
            ChatManager.getInstance().addMessage(msg.readString());
            break;

        case 4: {
            String message = msg.readString();
            if (kind > 0) {
                ChatManager.getInstance().addMessage(message);
            }
            return;
        }

        case 51:
            // This reply has no body; the kind byte is its whole content.
            valueKind = kind;
            hasValue = true;
            break;
        }
    }

    /**
     * Reads all six fields before branching, so the whole body is consumed whichever path runs.
     * Kind 2 queues a timed notice, kind 0 repeats the text in chat, and any other kind opens a
     * prompt chosen by variant and action.
     */
    private static void readTarget(NetMessage msg) {
        String targetName = msg.readString();
        byte targetKind = msg.readByte();
        byte level = msg.readByte();
        byte variant = msg.readByte();
        byte action = msg.readByte();
        byte repeat = msg.readByte();

        if (targetKind == 2) {
            TimedNotice notice = new TimedNotice((byte) 1, -1, "", targetName, "", ChannelScreen.getInstance().getListWidth(), 0xFFFFFF, false);
            ChatQueue.getInstance().enqueue(notice);
            return;
        }

        if (targetKind == 0) {
            // With repeat 3 the same text is added three times; a repeat of 0 or below adds
            // nothing.
            for (int j = 0; j < repeat; ++j) {
                ChatManager.getInstance().addMessage(targetName);
            }
            return;
        }

        // Variant 0 picks a plain message for action 0 or a warning for action 1, both taking
        // level as their mode; a positive variant is passed into a text prompt for action 0 or an
        // action prompt for action 1. A negative variant, or an action other than 0 or 1, shows
        // nothing.
        if (variant == 0) {
            if (action == 0) {
                PromptScreen msgPrompt = PromptScreen.createMessage(targetName);
                msgPrompt.setMode(level);
                EffectManager.getInstance().addEffect(msgPrompt);
            } else if (action == 1) {
                PromptScreen warnPrompt = PromptScreen.createWarning(targetName);
                warnPrompt.setMode(level);
                EffectManager.getInstance().addEffect(warnPrompt);
            }
        } else if (variant > 0) {
            if (action == 0) {
                PromptScreen actionPrompt = PromptScreen.createTextPrompt(targetName, variant);
                EffectManager.getInstance().addEffect(actionPrompt);
            } else if (action == 1) {
                PromptScreen dialogPrompt = PromptScreen.createActionPrompt(targetName, variant);
                EffectManager.getInstance().addEffect(dialogPrompt);
            }
        }
    }

    /**
     * Adds every entry as a channel-3 message, both to the channel screen list and, prefixed with
     * the channel name, to the chat history, with no settings check and no alert.
     */
    private static void readBatch(NetMessage msg) {
        byte count = msg.readByte();

        for (int i = 0; i < count; ++i) {
            // Each entry begins with a skipped byte, then an id, a name, the text and an int
            // color.
            msg.readByte();
            int id = msg.readInt();

            String name = msg.readString();
            String text = msg.readString();
            int color = msg.readInt();

            StringBuffer msgBuffer = new StringBuffer();
            msgBuffer.append(text);

            ChatItem chatItem = new ChatItem((byte) 3, id, name, msgBuffer.toString(), "", ChannelScreen.getInstance().getListWidth(), color);
            ChannelScreen.getInstance().pushMessage((byte) 3, chatItem);

            StringBuffer fullMsgBuffer = new StringBuffer();
            fullMsgBuffer.append("『").append(ChatChannel.channelName((byte) 3)).append("』");
            fullMsgBuffer.append(text);

            String fullName = fullMsgBuffer.toString();
            ChatItem fullItem = new ChatItem((byte) 3, id, name, fullName, "", ChatHistory.getInstance().getWidth(), color);
            ChatHistory.getInstance().addItem(fullItem);
        }

        // The channel screen is refreshed once after the whole batch rather than per entry; a
        // count of 0 or below adds nothing and skips the refresh.
        if (count > 0) {
            ChannelScreen.getInstance().invalidate(true);
        }
    }

    /**
     * The param goes into the header kind. Type 1 sends only the type byte; any other type adds
     * subtype, data and the int value, so the body grows from 1 byte to 7.
     */
    public final void sendEdit(byte param, byte type, byte subtype, byte data, int value) {
        NetMessage msg = new NetMessage();
        msg.setId(3);
        msg.setKind(param);
        msg.writeByte(type);

        if (type != 1) {
            msg.writeByte(subtype);
            msg.writeByte(data);
            msg.writeInt(value);
        }

        writeTo(msg);
    }

    /**
     * The body is the selection as a 4-byte int, with kind 0 in the header.
     */
    public final void sendSelection(int selection) {
        NetMessage msg = new NetMessage();
        msg.setKind((byte) 0);
        msg.setId(38);
        msg.writeInt(selection);
        writeTo(msg);
    }
}
