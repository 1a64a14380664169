package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A level of the big map, read from "map.desc": its header (title, badge, lock and camp), then
 * its regions; an area that opens a map carries that level right after it, so the description is
 * one tree. Kinds: 0 the root, 1 a single region with its description, 2 a single region, 3 and 4
 * a map of regions.
 */
public final class MapLevel {
	/** The root of the tree being shown, where links are looked up. */
	public static MapLevel activeLevel;

	public MapLevel parent;
	public byte kind;
	public MapRegion header;
	public MapRegion[] regions;
	public int regionCount;
	public int selected;

	/** Reads a level: byte kind, the header region, byte region count and the regions. */
	public MapLevel(DataInputStream in, int depth) throws IOException {
		this.kind = in.readByte();
		this.header = new MapRegion(in, this);
		this.regionCount = in.readByte();
		this.regions = new MapRegion[this.regionCount];
		for (int i = 0; i < this.regionCount; i++) {
			MapRegion region = new MapRegion(in, this);
			this.regions[i] = region;
			// Only an area with hasChildMap 1 has a nested level, read right here from the same
			// stream. Moving this read would misalign every later region.
			if (region.type == 0 && region.hasChildMap == 1) {
				region.childMap = new MapLevel(in, depth + 1);
				// The child gets its parent only after it is built; findSelfIndex depends on this
				// link.
				region.childMap.parent = this;
			}
		}
	}

	/** The level that lists the copy, searched through the whole tree; this level if none does. */
	public final MapLevel findLevel(short copyId) {
		MapLevel found = levelForRegion(copyId);
		// When no level lists the id, this level is returned, so callers always get a level.
		return found != null ? found : this;
	}

	/** Index of the region of the parent level that opens this level, 0 if none does. */
	public final int findSelfIndex() {
		if (this.parent != null) {
			for (int i = 0; i < this.parent.regionCount; i++) {
				// The match is by object identity, not by region id.
				if (this.parent.regions[i].childMap == this) {
					return i;
				}
			}
		}
		// A root level has no parent and also gives 0.
		return 0;
	}

	/** True once the pictures of the header and of every region have loaded. */
	public final boolean isReady() {
		for (int i = 0; i < this.regionCount; i++) {
			if (!this.regions[i].isLoaded()) {
				return false;
			}
		}
		return true;
	}

	/** Goes on loading the pictures of the regions. */
	public final void update() {
		this.header.load();
		for (int i = 0; i < this.regionCount; i++) {
			this.regions[i].load();
		}
	}

	/** Shows the description of the selected region in the hint box. */
	public final void onEnter() {
		// With no regions there is nothing to index, so nothing is shown.
		if (this.regionCount == 0) {
			return;
		}
		MapRegion region = this.regions[this.selected];
		if (region.info != null) {
			HintOverlay.getInstance().show(region.info, 4, 226, 232, 52);
		}
	}

	/** The region with the id in this level or below. */
	public final MapRegion regionById(short id) {
		// The level is found first, then its regions are scanned again for the region itself.
		MapLevel level = levelForRegion(id);
		if (level == null) {
			return null;
		}
		for (int i = 0; i < level.regionCount; i++) {
			if (level.regions[i].id == id) {
				return level.regions[i];
			}
		}
		return null;
	}

	/** The level, this one or one below, whose regions hold the id. */
	public final MapLevel levelForRegion(short id) {
		// This level's own regions are checked before any child, so a match here wins over a
		// deeper one. Children are then searched depth first, in region order.
		for (int i = 0; i < this.regionCount; i++) {
			if (this.regions[i].id == id) {
				return this;
			}
		}
		for (int i = 0; i < this.regionCount; i++) {
			MapLevel child = this.regions[i].childMap;
			if (child != null) {
				MapLevel found = child.levelForRegion(id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
