/*
 * Builds and runs the function menu for the NPC held in Screen.context. It turns that NPC's bit
 * flags into a list of text ids, then sends each pick either to a sub-screen or to a network
 * request. buildMenu fills three parallel arrays (text id, owning flag, option within the flag)
 * and hands the ids to a SkillBar popup, and onKey maps the picked slot back through those arrays.
 * super.state works as a small state machine: 101 is the idle menu, 100 and 106 wait for a server
 * reply that update polls from the router's handlers, and 103, 104, 107 and 113 wait on a message
 * box. Each request pushes a HelpItem, which update pops once the matching reply flag is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen {
	// text id of each menu entry
	private byte[] entryIds = new byte[66];
	// NPC function flag each entry belongs to
	private int[] entryFlags = new int[66];
	// option index of each entry within its function
	private byte[] entryOptions = new byte[66];
	/**
	 * Number of slots filled by the last buildMenu. It is at most 66, so a byte holds it, and only
	 * slots below it mean anything in the three arrays.
	 */
	private byte entryCount;
	/**
	 * Fetched once when the screen is constructed. The state-100 and state-104 paths use this
	 * field, while the other paths call MessageRouter.getSignHandler() again each time.
	 */
	private ClassInfo signHandler = MessageRouter.getSignHandler();
	/**
	 * Replaced by every buildMenu. Its selected index is the slot that onKey and refresh read back
	 * into the entry arrays.
	 */
	private SkillBar menu;
	/**
	 * Stored as a byte, which holds any of the 66 array slots.
	 */
	private byte cursor;

	/**
	 * Polled while a request is outstanding. In states 106 and 100 it checks each reply flag the
	 * request could raise, clears the flag so the reply is handled once, pops the top screen and
	 * shows the reply or a follow-up box. Other states do nothing here.
	 */
	public final void update() {
		UnitCommand handler;
		// These checks have no else between them and run in a fixed order: source name, alias
		// label, alias note, nest, record, annotation.
		if(super.state == 106) {
			// The resource handler fetched here is reused by the alias checks below.
			if((handler = MessageRouter.getResourceHandler()).hasSourceName) {
				handler.hasSourceName = false;
				ScreenManager.getInstance().pop();
				StringBuffer text = new StringBuffer();
				// sourceState 0 shows sourceName, and any other value shows sourceMessage.
				if(handler.sourceState == 0) {
					text.append(handler.sourceName);
				} else {
					text.append(handler.sourceMessage);
				}

				super.state = 101;
				push((Screen)(new MessageScreen(text.toString(), (byte)1)));
			}

			if(handler.hasAliasLabel) {
				handler.hasAliasLabel = false;
				ScreenManager.getInstance().pop();
				// aliasSlot 0 only shows the text. aliasSlot 1 asks for confirmation in state 107,
				// whose confirm sends a toggle with value 2. Any other value pops the screen but
				// leaves the state at 106.
				if(handler.aliasSlot == 0) {
					super.state = 101;
					push(new MessageScreen(handler.aliasDesc, (byte)1));
				} else if(handler.aliasSlot == 1) {
					MessageBox.getAltInstance().setArrowMessage(handler.aliasDesc);
					ScreenManager.getInstance().push(MessageBox.getAltInstance());
					super.state = 107;
				}
			}

			if(handler.hasAliasNote) {
				handler.hasAliasNote = false;
				ScreenManager.getInstance().pop();
				super.state = 101;
				push(new MessageScreen(handler.aliasNote, (byte)1));
			}

			// This is the reply to the type-70 request sent from the menu. A nestKind other than 0
			// or 1 pops the screen but keeps the state at 106.
			if(MessageRouter.getSignHandler().hasNest) {
				MessageRouter.getSignHandler().hasNest = false;
				ScreenManager.getInstance().pop();
				// nestKind 1 needs a second confirmation, which state 113 turns into a type 72
				// packet. nestKind 0 only shows the text.
				if(MessageRouter.getSignHandler().nestKind == 1) {
					MessageBox.getAltInstance().setArrowMessage(MessageRouter.getSignHandler().nestHost);
					ScreenManager.getInstance().push(MessageBox.getAltInstance());
					super.state = 113;
				} else if(MessageRouter.getSignHandler().nestKind == 0) {
					MessageBox.getInstance().setOkMessage(MessageRouter.getSignHandler().nestHost);
					ScreenManager.getInstance().push(MessageBox.getInstance());
					super.state = 103;
				}
			}

			// This is the reply to the type-72 request sent from state 113. It swaps the wait
			// screen for an OK box that state 103 closes.
			if(MessageRouter.getSignHandler().hasRecord) {
				MessageRouter.getSignHandler().hasRecord = false;
				MessageBox.getInstance().setOkMessage(MessageRouter.getSignHandler().recordName);
				ScreenManager.getInstance().pop();
				ScreenManager.getInstance().push(MessageBox.getInstance());
				super.state = 103;
			}

			if(MessageRouter.getSignHandler().hasAnnotation) {
				MessageRouter.getSignHandler().hasAnnotation = false;
				// The flag is cleared even with a zero count. In that case the wait screen is
				// removed and the menu becomes active again.
				ScreenManager.getInstance().pop();
				// This is the reply to the type-84 request. Only a positive kind shows
				// annotationName, so a negative kind also drops back to the menu.
				if(MessageRouter.getSignHandler().annotationKind > 0) {
					MessageBox.getInstance().setOkMessage(MessageRouter.getSignHandler().annotationName);
					ScreenManager.getInstance().push(MessageBox.getInstance());
					super.state = 103;
					return;
				}
				super.state = 101;
			}
		} else if(super.state == 100) {
			if(this.signHandler.hasDebugLine) {
				this.signHandler.hasDebugLine = false;
				ScreenManager.getInstance().pop();
				super.state = 101;
				// The result is shown as a message screen, and state 101 returns key handling to
				// the menu.
				push(new MessageScreen(this.signHandler.debugLine, (byte)0));
			}

			if(this.signHandler.hasSourceName) {
				this.signHandler.hasSourceName = false;
				ScreenManager.getInstance().pop();
				super.state = 101;
				push(new MessageScreen(this.signHandler.sourceName, (byte)0));
			}

			// This is the reply to the type-1348 request sent for flag 1048576.
			if(MessageRouter.getResourceHandler().hasAliasDesc) {
				MessageRouter.getResourceHandler().hasAliasDesc = false;
				ScreenManager.getInstance().pop();
				super.state = 101;
				push(new MessageScreen(MessageRouter.getResourceHandler().aliasTitle, (byte)0));
			}
		}

	}

	/**
	 * Opening the screen builds the menu from the target's functions.
	 */
	public final void onEnter() {
		this.buildMenu();
	}

	/**
	 * A sub-screen has closed and the target's functions may have changed, so the menu is
	 * refreshed.
	 */
	public final void onExit() {
		this.refresh();
	}

	/**
	 * Reached from onExit when a sub-screen closes. The NPC's current flags pick one of three
	 * paths. Bit 8 rebuilds the menu and restores the selection, the sign bit rebuilds from
	 * scratch, and otherwise the existing popup is shown again with the busy flag cleared.
	 */
	public final void refresh() {
		int flags;
		if(((flags = Screen.context.getIndex()) & 8) != 0) {
			// rebuild the menu but keep the selected entry
			this.cursor = this.menu.getSelected();
			// The text id of the old selection is read before buildMenu replaces the menu and the
			// arrays.
			byte key = this.menu.getLabel(this.cursor);
			this.buildMenu();

			int index;
			// The first slot with a matching text id wins, and ids repeat across groups. For
			// example, with mode not 3 and only bits 4 and 8 set (rank not -1), slot 0 is the
			// quest entry, slots 1 to 3 are the warehouse entries with id 11 at slot 3, and slots
			// 4 to 6 are the bit-8 entries with id 11 at slot 4. Selecting slot 4 restores the
			// cursor to 3.
			for(index = 0; index < this.entryCount; ++index) {
				if(key == this.entryIds[index]) {
					this.cursor = (byte)index;
					break;
				}
			}

			// When no id matches, the old index is kept and clamped. An old cursor of 9 with 7
			// entries becomes 6.
			if(this.cursor > this.entryCount - 1) {
				this.cursor = (byte)(this.entryCount - 1);
			}

			this.menu.setSelected(this.cursor);
		} else {
			// Sign bit 0x80000000.
			if((flags & -2147483648) != 0) {
				this.buildMenu();
				return;
			}

			// This undoes the setBusy(true) that onKey sets when it opens a sub-screen, and shows
			// the same popup again without rebuilding.
			GameStateManager.getInstance().setBusy(false);
			GameStateManager.getInstance().setPopup(this.menu);
		}

	}

	/**
	 * Rebuilds the menu from the NPC's getIndex() flags and getMode(). Each set bit appends a
	 * fixed group of entries in a fixed order, so a slot's position depends on which earlier bits
	 * are set. onKey dispatches on the flag stored per slot, so entries that share a text id still
	 * open different screens, such as 49 under bits 1 and 32768.
	 */
	public final void buildMenu() {
		// onEnter and refresh both reach this pop.
		ScreenManager.getInstance().pop();
		NpcSprite npc;
		int flags = (npc = Screen.context).getIndex();
		// Only the count is reset. Old values past the new count stay in the arrays but are never
		// passed to the SkillBar.
		this.entryCount = 0;
		// Mode 3 leaves out the first entry. Its marker 3840 is 256+512+1024+2048, not a single
		// bit, and onKey only compares it for equality, so it cannot be mistaken for any bit
		// group.
		if(npc.getMode() != 3) {
			this.entryIds[this.entryCount] = 0;
			this.entryFlags[this.entryCount] = 3840;
			++this.entryCount;
		}

		// Single-entry groups leave entryOptions unwritten. onKey never reads the option for those
		// flags (1, 32768, 16777216, 3840, 128, 512, and the single-entry bits below).
		if((flags & 1) != 0) {
			this.entryIds[this.entryCount] = 49;
			this.entryFlags[this.entryCount] = 1;
			++this.entryCount;
		}

		// The char literal has the value 32768 (bit 15).
		if((flags & '耀') != 0) {
			this.entryIds[this.entryCount] = 49;
			this.entryFlags[this.entryCount] = '耀';
			++this.entryCount;
		}

		if((flags & 16777216) != 0) {
			this.entryIds[this.entryCount] = 50;
			this.entryFlags[this.entryCount] = 16777216;
			++this.entryCount;
		}

		if((flags & 16) != 0) {
			this.entryIds[this.entryCount] = 124;
			this.entryFlags[this.entryCount] = 16;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 6;
			this.entryFlags[this.entryCount] = 16;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
		}

		if((flags & 65536) != 0) {
			this.entryIds[this.entryCount] = 127;
			this.entryFlags[this.entryCount] = 65536;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = -2;
			this.entryFlags[this.entryCount] = 65536;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
		}

		if((flags & 2) != 0) {
			this.entryIds[this.entryCount] = 45;
			this.entryFlags[this.entryCount] = 2;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 87;
			this.entryFlags[this.entryCount] = 2;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
		}

		if((flags & 4) != 0) {
			this.entryIds[this.entryCount] = 1;
			this.entryFlags[this.entryCount] = 4;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 74;
			this.entryFlags[this.entryCount] = 4;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
			// The third warehouse entry appears only when the player's guild rank is not
			// -1.
			if(MessageRouter.getMountHandler().rank != -1) {
				this.entryIds[this.entryCount] = 11;
				this.entryFlags[this.entryCount] = 4;
				this.entryOptions[this.entryCount] = 2;
				++this.entryCount;
			}
		}

		if((flags & 128) != 0) {
			this.entryIds[this.entryCount] = 43;
			this.entryFlags[this.entryCount] = 128;
			++this.entryCount;
		}

		if((flags & 256) != 0) {
			this.entryIds[this.entryCount] = 75;
			this.entryFlags[this.entryCount] = 256;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 76;
			this.entryFlags[this.entryCount] = 256;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
			this.entryIds[this.entryCount] = 1;
			this.entryFlags[this.entryCount] = 256;
			this.entryOptions[this.entryCount] = 2;
			++this.entryCount;
		}

		if((flags & 1024) != 0) {
			this.entryIds[this.entryCount] = 75;
			this.entryFlags[this.entryCount] = 1024;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 76;
			this.entryFlags[this.entryCount] = 1024;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
			this.entryIds[this.entryCount] = 1;
			this.entryFlags[this.entryCount] = 1024;
			this.entryOptions[this.entryCount] = 2;
			++this.entryCount;
		}

		if((flags & 64) != 0) {
			this.entryIds[this.entryCount] = 78;
			this.entryFlags[this.entryCount] = 64;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 80;
			this.entryFlags[this.entryCount] = 64;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
			this.entryIds[this.entryCount] = 118;
			this.entryFlags[this.entryCount] = 64;
			this.entryOptions[this.entryCount] = 2;
			++this.entryCount;
			this.entryIds[this.entryCount] = 79;
			this.entryOptions[this.entryCount] = 3;
			this.entryFlags[this.entryCount] = 64;
			++this.entryCount;
		}

		if((flags & 2048) != 0) {
			this.entryIds[this.entryCount] = 55;
			this.entryFlags[this.entryCount] = 2048;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 92;
			this.entryFlags[this.entryCount] = 2048;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
			this.entryIds[this.entryCount] = 93;
			this.entryFlags[this.entryCount] = 2048;
			this.entryOptions[this.entryCount] = 2;
			++this.entryCount;
		}

		if((flags & 4096) != 0) {
			this.entryIds[this.entryCount] = 89;
			this.entryFlags[this.entryCount] = 4096;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 95;
			this.entryFlags[this.entryCount] = 4096;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
			this.entryIds[this.entryCount] = 96;
			this.entryFlags[this.entryCount] = 4096;
			this.entryOptions[this.entryCount] = 2;
			++this.entryCount;
			this.entryIds[this.entryCount] = 97;
			this.entryFlags[this.entryCount] = 4096;
			this.entryOptions[this.entryCount] = 3;
			++this.entryCount;
		}

		if((flags & 8) != 0) {
			this.entryIds[this.entryCount] = 11;
			this.entryFlags[this.entryCount] = 8;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = -9;
			this.entryFlags[this.entryCount] = 8;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
			this.entryIds[this.entryCount] = 102;
			this.entryFlags[this.entryCount] = 8;
			this.entryOptions[this.entryCount] = 2;
			++this.entryCount;
		}

		// Either bit produces the same three entries, all stored under 8192.
		if((flags & 8192) != 0 || (flags & 16384) != 0) {
			this.entryIds[this.entryCount] = 119;
			this.entryFlags[this.entryCount] = 8192;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 29;
			this.entryFlags[this.entryCount] = 8192;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
			this.entryIds[this.entryCount] = 34;
			this.entryFlags[this.entryCount] = 8192;
			this.entryOptions[this.entryCount] = 2;
			++this.entryCount;
		}

		if((flags & 131072) != 0) {
			this.entryIds[this.entryCount] = 117;
			this.entryFlags[this.entryCount] = 131072;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 29;
			this.entryFlags[this.entryCount] = 131072;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
			this.entryIds[this.entryCount] = 120;
			this.entryFlags[this.entryCount] = 131072;
			this.entryOptions[this.entryCount] = 2;
			++this.entryCount;
		}

		if((flags & 2097152) != 0) {
			this.entryIds[this.entryCount] = -5;
			this.entryFlags[this.entryCount] = 2097152;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = -6;
			this.entryFlags[this.entryCount] = 2097152;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
			this.entryIds[this.entryCount] = -7;
			this.entryFlags[this.entryCount] = 2097152;
			this.entryOptions[this.entryCount] = 2;
			++this.entryCount;
			this.entryIds[this.entryCount] = -8;
			this.entryFlags[this.entryCount] = 2097152;
			this.entryOptions[this.entryCount] = 3;
			++this.entryCount;
			this.entryIds[this.entryCount] = -2;
			this.entryFlags[this.entryCount] = 2097152;
			this.entryOptions[this.entryCount] = 4;
			++this.entryCount;
		}

		if((flags & 262144) != 0) {
			this.entryIds[this.entryCount] = 117;
			this.entryFlags[this.entryCount] = 262144;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 34;
			this.entryFlags[this.entryCount] = 262144;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
		}

		if((flags & 524288) != 0) {
			this.entryIds[this.entryCount] = 16;
			this.entryFlags[this.entryCount] = 524288;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
		}

		if((flags & 1048576) != 0) {
			this.entryIds[this.entryCount] = 60;
			this.entryFlags[this.entryCount] = 1048576;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
		}

		if((flags & 4194304) != 0) {
			this.entryIds[this.entryCount] = 117;
			this.entryFlags[this.entryCount] = 4194304;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 34;
			this.entryFlags[this.entryCount] = 4194304;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
		}

		if((flags & 8388608) != 0) {
			this.entryIds[this.entryCount] = -22;
			this.entryFlags[this.entryCount] = 8388608;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 55;
			this.entryFlags[this.entryCount] = 8388608;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
		}

		if((flags & 33554432) != 0) {
			this.entryIds[this.entryCount] = -26;
			this.entryFlags[this.entryCount] = 33554432;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 127;
			this.entryFlags[this.entryCount] = 33554432;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
		}

		if((flags & 67108864) != 0) {
			this.entryIds[this.entryCount] = -25;
			this.entryFlags[this.entryCount] = 67108864;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
		}

		if((flags & 536870912) != 0) {
			this.entryIds[this.entryCount] = -28;
			this.entryFlags[this.entryCount] = 536870912;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
		}

		if((flags & 134217728) != 0) {
			this.entryIds[this.entryCount] = -30;
			this.entryFlags[this.entryCount] = 134217728;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = 120;
			this.entryFlags[this.entryCount] = 134217728;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
		}

		if((flags & 268435456) != 0) {
			this.entryIds[this.entryCount] = 119;
			this.entryFlags[this.entryCount] = 268435456;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
			this.entryIds[this.entryCount] = -29;
			this.entryFlags[this.entryCount] = 268435456;
			this.entryOptions[this.entryCount] = 1;
			++this.entryCount;
			this.entryIds[this.entryCount] = 55;
			this.entryFlags[this.entryCount] = 268435456;
			this.entryOptions[this.entryCount] = 2;
			++this.entryCount;
			this.entryIds[this.entryCount] = 34;
			this.entryFlags[this.entryCount] = 268435456;
			this.entryOptions[this.entryCount] = 3;
			++this.entryCount;
		}

		if((flags & 1073741824) != 0) {
			this.entryIds[this.entryCount] = -39;
			this.entryFlags[this.entryCount] = 1073741824;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
		}

		// The same sign bit makes refresh rebuild instead of reusing the popup.
		if((flags & -2147483648) != 0) {
			this.entryIds[this.entryCount] = -43;
			this.entryFlags[this.entryCount] = -2147483648;
			this.entryOptions[this.entryCount] = 0;
			++this.entryCount;
		}

		if((flags & 512) != 0) {
			this.entryIds[this.entryCount] = 32;
			this.entryFlags[this.entryCount] = 512;
			++this.entryCount;
		}

		// The arrays are sized 66, the total of every entry above, so entryCount stays within
		// them even when the target sets several multi-entry bits together. For example, bits
		// 256 and 1024 and 64 give 3 + 3 + 4 = 10 entries.
		this.menu = new SkillBar(this.entryIds, this.entryCount);
		this.menu.open(npc);
		GameStateManager.getInstance().setPopup(this.menu);
		this.menu.setActive(true);
		super.state = 101;
		// The player is set to mode -1 and inactive while the menu is open. Closing with key 22 in
		// onKey reactivates the player.
		GameWorld.getInstance().getPlayer().setMode((byte)-1);
		GameWorld.getInstance().getPlayer().setActive(false);
	}

	/**
	 * Keys are handled by state: 101 drives the menu, 113 the two-step confirmation, and 103, 104
	 * and 107 pass keys to the top message box and act on its result code.
	 */
	public final void onKey(int key) {
		BankLoanScreen loanScreen;
		KeyResult result;
		if(super.state == 101) {
			// Keys are ignored until the bar reports idle.
			if(!this.menu.isIdle()) {
				return;
			}

			// Key 22 closes the whole menu. It resets DataTable, restores the player, clears the
			// shared context and pops this screen.
			if(key == 22) {
				DataTable.reset();
				// the player, held inactive (and so left out of the drawn sprites) while the menu is
				// open, is back, and the NPC is let go (the world's HUD shows again)
				GameWorld.getInstance().getPlayer().setActive(true);
				GameWorld.getInstance().getPlayer().setVisible(true);
				Screen.setContext(null);
				pop();
				return;
			}

			byte slot;
			// pick returns the chosen slot, or a negative value when the key selected nothing.
			if((slot = this.menu.pick(key)) >= 0) {
				// Busy is set before any sub-screen opens. refresh clears it on its plain return
				// path.
				GameStateManager.getInstance().setBusy(true);
				int flag;
				// Dispatch goes through the slot's stored flag, and then through its option index
				// within that group.
				if((flag = this.entryFlags[slot]) == 16777216) {
					push(new ShopPanel((byte)1));
				} else if(flag == 1) {
					push(new ShopPanel((byte)0));
				} else {
					if(flag == 16) {
						if(this.entryOptions[slot] == 0) {
							push(new ActivityScreen());
						} else if(this.entryOptions[slot] == 1) {
							push(new RelationScreen2((byte)4));
						}

						return;
					}

					if(flag == '耀') {
						push(new ShopPanel((byte)2));
					} else if(flag == 65536) {
						if(this.entryOptions[slot] == 0) {
							push(new GuildCreateScreen((byte)6));
						} else if(this.entryOptions[slot] == 1) {
							push(new GuildCreateScreen((byte)11));
						}
					} else if(flag == 2) {
						if(this.entryOptions[slot] == 0) {
							push(new RepairPanel());
						} else if(this.entryOptions[slot] == 1) {
							push(new PiercingScreen());
						}
					} else if(flag == 4) {
						// The static depotType is set before the constructor, so the option index
						// (0, 1 or 2) reaches the warehouse screen.
						WarehouseScreen.depotType = this.entryOptions[slot];
						push(new WarehouseScreen((byte)2));
					} else if(flag == 3840) {
						push(new QuestScene((byte)0));
					} else if(flag == 128) {
						push(new QuestScene((byte)1));
					} else if(flag == 256) {
						// The same three screens serve bits 256 and 1024, and only the static
						// MoneyRenderer.mode differs (0 or 1).
						MoneyRenderer.mode = 0;
						if(this.entryOptions[slot] == 0) {
							push(new MarketBuyScreen());
						} else if(this.entryOptions[slot] == 1) {
							push(new ConsignScreen());
						} else if(this.entryOptions[slot] == 2) {
							push(new MarketSellScreen());
						}
					} else if(flag == 1024) {
						MoneyRenderer.mode = 1;
						if(this.entryOptions[slot] == 0) {
							push(new MarketBuyScreen());
						} else if(this.entryOptions[slot] == 1) {
							push(new ConsignScreen());
						} else if(this.entryOptions[slot] == 2) {
							push(new MarketSellScreen());
						}
					} else if(flag == 64) {
						if(this.entryOptions[slot] == 0) {
							push(new HireScreen((byte)0));
						} else if(this.entryOptions[slot] == 1) {
							push(new HireScreen((byte)1));
						} else if(this.entryOptions[slot] == 2) {
							push(new HireScreen((byte)2));
						} else if(this.entryOptions[slot] == 3) {
							push(new HireScreen((byte)3));
						}
					} else {
						// The toggle request carries the NPC position and value 1. The wait screen
						// goes up first, and state 106 lets update pick up the reply.
						if(flag == 67108864) {
							ScreenManager.getInstance().push(new HelpItem());
							MessageRouter.getResourceHandler().sendToggle(Screen.context.getX(), Screen.context.getY(), (byte)1);
							super.state = 106;
							return;
						}

						if(flag == 134217728) {
							if(this.entryOptions[slot] == 0) {
								push(new GuildCreateScreen((byte)12));
							} else if(this.entryOptions[slot] == 1) {
								push(new GuildCreateScreen((byte)13));
							}
						} else if(flag == 268435456) {
							if(this.entryOptions[slot] == 0) {
								// The reply flag is cleared before sending, so a flag left from an
								// earlier reply cannot end this wait in update.
								MessageRouter.getSignHandler().hasNest = false;
								BasePacket handler = MessageRouter.getSignHandler();
								short x = Screen.context.getX();
								short y = Screen.context.getY();
								NetMessage packet = new NetMessage();
								packet.setId(70);
								packet.writeShort(x);
								packet.writeShort(y);
								handler.writeTo(packet);
								ScreenManager.getInstance().push(new HelpItem());
								super.state = 106;
								return;
							}

							if(this.entryOptions[slot] == 1) {
								MessageRouter.getSignHandler().hasAnnotation = false;
								BasePacket handler = MessageRouter.getSignHandler();
								short x = Screen.context.getX();
								short y = Screen.context.getY();
								NetMessage packet = new NetMessage();
								packet.setId(84);
								packet.writeShort(x);
								packet.writeShort(y);
								handler.writeTo(packet);
								ScreenManager.getInstance().push(new HelpItem());
								super.state = 106;
								return;
							}

							if(this.entryOptions[slot] == 2) {
								push(new RelationScreen2((byte)3));
							} else if(this.entryOptions[slot] == 3) {
								push(new GuildCreateScreen((byte)12));
							}
						} else {
							if(flag == 512) {
								MessageRouter.getResourceHandler().hasSourceName = false;
								BasePacket handler = MessageRouter.getResourceHandler();
								short x = Screen.context.getX();
								short y = Screen.context.getY();
								NetMessage packet = new NetMessage();
								packet.setId(1320);
								// A two-byte payload is set before the position shorts are
								// written.
								packet.setPayload(new byte[2]);
								packet.writeShort(x);
								packet.writeShort(y);
								handler.writeTo(packet);
								ScreenManager.getInstance().push(new HelpItem());
								super.state = 106;
								return;
							}

							if(flag == 2048) {
								if(this.entryOptions[slot] == 0) {
									push(new TradeScene((byte)0));
								} else if(this.entryOptions[slot] == 1) {
									push(new TradeScene((byte)1));
								} else if(this.entryOptions[slot] == 2) {
									push(new TradeScene((byte)3));
								}
							} else if(flag == 4096) {
								if(this.entryOptions[slot] == 0) {
									push(new CraftScreen(0));
								} else if(this.entryOptions[slot] == 1) {
									push(new CraftScreen(1));
								} else if(this.entryOptions[slot] == 2) {
									push(new CraftScreen(2));
								} else if(this.entryOptions[slot] == 3) {
									push(new CraftScreen(3));
								}
							} else if(flag == 131072) {
								if(this.entryOptions[slot] == 0) {
									push(new GuildCreateScreen((byte)7));
								} else if(this.entryOptions[slot] == 1) {
									push(new ArenaScreen((byte)0));
								} else if(this.entryOptions[slot] == 2) {
									push(new GuildCreateScreen((byte)8));
								}
							} else if(flag == 8) {
								if(this.entryOptions[slot] == 0) {
									push(new MenuScreen2());
								} else if(this.entryOptions[slot] == 1) {
									push(new GuildCreateScreen((byte)9));
								} else if(this.entryOptions[slot] == 2) {
									push(new GuildCreateScreen((byte)5));
								}
							} else if(flag != 8192 && flag != 16384) {
								if(flag == 524288) {
									push(new ConsignMenuScreen());
								} else if(flag == 262144) {
									if(this.entryOptions[slot] == 0) {
										push(new ArenaScreen((byte)7));
									} else if(this.entryOptions[slot] == 1) {
										// The fixed prompt opens in state 104, where confirm sends
										// a type-5652 request and cancel returns to the menu.
										MessageBox.getAltInstance().setArrowMessage("你确定要退出阵营战?");
										ScreenManager.getInstance().push(MessageBox.getAltInstance());
										super.state = 104;
									}
								} else if(flag == 2097152) {
									// These option checks are independent ifs, and only one can
									// match a slot. Option 4 returns early.
									if(this.entryOptions[slot] == 0) {
										(loanScreen = new BankLoanScreen()).setMode((byte)0);
										push(loanScreen);
									}

									if(this.entryOptions[slot] == 1) {
										(loanScreen = new BankLoanScreen()).setMode((byte)1);
										push(loanScreen);
									}

									if(this.entryOptions[slot] == 2) {
										(loanScreen = new BankLoanScreen()).setMode((byte)2);
										push(loanScreen);
									}

									if(this.entryOptions[slot] == 3) {
										push(new DepositScreen());
									}

									if(this.entryOptions[slot] == 4) {
										push(new RechargeExchangeScreen());
										return;
									}
								} else if(flag == 1048576) {
									MessageRouter.getResourceHandler().hasAliasDesc = false;
									BasePacket handler = MessageRouter.getResourceHandler();
									short x = Screen.context.getX();
									short y = Screen.context.getY();
									NetMessage packet = new NetMessage();
									packet.setId(1348);
									packet.writeShort(x);
									packet.writeShort(y);
									handler.writeTo(packet);
									ScreenManager.getInstance().push(new HelpItem());
									// This reply is polled in state 100 through hasAliasDesc, not
									// in state 106.
									super.state = 100;
									return;
								}

								if(flag == 4194304) {
									if(this.entryOptions[slot] == 0) {
										push(new ConfirmScreen((byte)0));
									} else if(this.entryOptions[slot] == 1) {
										push(new ConfirmScreen((byte)1));
									}
								} else if(flag == 8388608) {
									if(this.entryOptions[slot] == 0) {
										push(new OfferingScreen((byte)0));
									} else if(this.entryOptions[slot] == 1) {
										push(new OfferingScreen((byte)1));
									}
								} else if(flag == 33554432) {
									if(this.entryOptions[slot] == 0) {
										push(new TaskPromptScene((byte)0));
									} else if(this.entryOptions[slot] == 1) {
										push(new TaskPromptScene((byte)1));
									}
								} else {
									if(flag == 536870912) {
										push(new ShopPanel((byte)3));
										return;
									}

									if(flag == 1073741824) {
										push(new GuildCreateScreen((byte)14));
									} else if(flag == -2147483648) {
										push(new JobChangeScreen());
									}
								}
							} else {
								// The three options open two arena screens or send a request. The
								// request id goes through the NetMessage constructor instead of
								// setId, and its reply sets hasDebugLine in state 100.
								if(this.entryOptions[slot] == 0) {
									push(new ArenaScreen((byte)6));
								} else if(this.entryOptions[slot] == 1) {
									push(new ArenaScreen((byte)1));
								} else if(this.entryOptions[slot] == 2) {
									this.signHandler.hasDebugLine = false;
									BasePacket handler = this.signHandler;
									short x = Screen.context.getX();
									short y = Screen.context.getY();
									NetMessage packet = new NetMessage(8);
									packet.writeShort(x);
									packet.writeShort(y);
									handler.writeTo(packet);
									ScreenManager.getInstance().push(new HelpItem());
									super.state = 100;
									return;
								}

							}
						}
					}
				}
			}
		} else if(super.state == 113) {
			// Key 22 cancels the confirmation box, and keys 21 and 5 confirm it. Any other key
			// leaves the box and the state unchanged.
			if(key == 22) {
				ScreenManager.getInstance().pop();
				super.state = 101;
			} else {
				if(key == 21 || key == 5) {
					// The record flag is cleared before the type-72 request, whose reply update
					// shows as an OK box.
					MessageRouter.getSignHandler().hasRecord = false;
					BasePacket handler = MessageRouter.getSignHandler();
					short x = Screen.context.getX();
					short y = Screen.context.getY();
					NetMessage packet = new NetMessage();
					packet.setId(72);
					packet.writeShort(x);
					packet.writeShort(y);
					handler.writeTo(packet);
					// The box is popped before the wait screen is pushed, so only the wait screen
					// sits above the menu.
					ScreenManager.getInstance().pop();
					ScreenManager.getInstance().push(new HelpItem());
					super.state = 106;
					return;
				}

			}
		} else if(super.state == 103) {
			// Only result code 1 closes the OK box. Other codes keep state 103.
			if((result = ScreenManager.getInstance().dispatchKey(key)).code == 1) {
				ScreenManager.getInstance().pop();
				super.state = 101;
				return;
			}
		} else if(super.state == 104) {
			// Code 0 confirms leaving and sends type 5652 with the NPC position, and the reply is
			// awaited in state 100. Code 1 cancels.
			if((result = ScreenManager.getInstance().dispatchKey(key)).code == 0) {
				this.signHandler.hasSourceName = false;
				BasePacket handler = this.signHandler;
				short x = Screen.context.getX();
				short y = Screen.context.getY();
				NetMessage packet = new NetMessage();
				packet.setId(5652);
				packet.writeShort(x);
				packet.writeShort(y);
				handler.writeTo(packet);
				ScreenManager.getInstance().pop();
				ScreenManager.getInstance().push(new HelpItem());
				super.state = 100;
				return;
			}

			if(result.code == 1) {
				ScreenManager.getInstance().pop();
				super.state = 101;
				return;
			}
		} else if(super.state == 107) {
			// Code 0 confirms and sends the toggle with value 2, and the reply is awaited in state
			// 106. Code 1 returns to the menu.
			if((result = ScreenManager.getInstance().dispatchKey(key)).code == 0) {
				ScreenManager.getInstance().pop();
				ScreenManager.getInstance().push(new HelpItem());
				MessageRouter.getResourceHandler().sendToggle(Screen.context.getX(), Screen.context.getY(), (byte)2);
				super.state = 106;
				return;
			}

			if(result.code == 1) {
				ScreenManager.getInstance().pop();
				super.state = 101;
			}
		}

	}

	/**
	 * Drawing is delegated to the screen manager, which draws the whole stack, including the popup
	 * and any boxes above this screen.
	 */
	public final void render(Graphics graphics) {
		ScreenManager.getInstance().drawAll(graphics);
	}
}
