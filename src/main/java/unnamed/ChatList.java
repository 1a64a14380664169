/*
 * Reads a roster of ids and names, then a batch of text messages, and sends each message to the
 * chat log, the channel screen or both according to its two flags. Channel items are collected
 * while reading and pushed afterwards, with the service notice ahead of the rest.
 */
package unnamed;

public final class ChatList extends GuildLevelData {
	public byte count;
	public short[] ids;
	public String[] names;
	private ByteList messageQueue = new ByteList();
	private ChatItem serviceMessage;

	public ChatList(NetMessage msg) {
		this.count = msg.readByte();
		this.ids = new short[this.count];
		this.names = new String[this.count];

		int index;
		byte messageCount;
		ChatItem item;
		for (index = 0; index < this.count; ++index) {
			this.ids[index] = msg.readShort();
			this.names[index] = msg.readString();
		}

		messageCount = msg.readByte();

		for (index = 0; index < messageCount; ++index) {
			byte repeat = msg.readByte();
			String text = msg.readString();
			byte showInChannel = msg.readByte();
			byte showInChat = msg.readByte();
			int color = msg.readInt();
			// A zero showInChat flag adds the text repeat times to the chat manager; a repeat of 0
			// or less adds nothing.
			if (showInChat == 0) {
				for (int copy = 0; copy < repeat; ++copy) {
					ChatManager.getInstance().addMessage(text);
				}
			}

			if (showInChannel == 1) {
				item = new ChatItem((byte) 0, -1, "", text, "", ChannelScreen.getInstance().getListWidth(), color);
				// the online customer service notice is kept apart from the other messages
				if (text.indexOf("当前在线客服") != -1) {
					// If several messages contain the notice, each one overwrites the one before,
					// so only the last is pushed.
					this.serviceMessage = item;
				} else {
					this.messageQueue.add(item);
				}
			}
		}

		if (this.serviceMessage != null) {
			ChannelScreen.getInstance().pushMessage(0, this.serviceMessage);
		}

		if (this.messageQueue.size() > 0) {
			for (index = 0; index < this.messageQueue.size(); ++index) {
				item = (ChatItem) this.messageQueue.get(index);
				ChannelScreen.getInstance().pushMessage(0, item);
			}
		}

	}
}
