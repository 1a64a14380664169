/*
 * Tests walking, path planning and the camera on a tile map, with no server. Before each test a
 * fresh DataContext is swapped in by reflection, and after it the shared world's is put back, so
 * blocked tiles and a loaded map never reach the other tests. Walker moves by its InputHandler's
 * steps and plans routes with its MovementController. The last test writes a map file, loads it
 * and checks how the camera clamps.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WorldMapTest {
	/** A map entity with no looks, to be moved around. */
	private static final class Walker extends BaseCombatant {
		Walker(int x, int y) {
			this.mapX = (short) x;
			this.mapY = (short) y;
			// The input handler is made first because the movement controller is given it.
			this.inputHandler = new InputHandler(this);
			this.movement = new MovementController(this, null, this.inputHandler);
		}

		public void update() {
		}

		public void draw(Graphics g) {
		}

		public void drawShadow(Graphics g) {
		}

		public void drawOverlay(Graphics g) {
		}

		public void release() {
		}
	}

	private TileMap map;
	/** The world's data context, which the other tests' world goes on using. */
	private DataContext worlds;

	@Before
	public void openMap() throws ReflectiveOperationException {
		// Kept before the swap so that restoreWorld can put the other tests' world back.
		this.worlds = DataContext.getInstance();
		setWorld(null);
		this.map = DataContext.getInstance().getTileMap();
	}

	@After
	public void restoreWorld() throws ReflectiveOperationException {
		setWorld(this.worlds);
	}

	/** A fresh data context (null: the next getInstance() makes one) or the world's again. */
	private static void setWorld(DataContext world) throws ReflectiveOperationException {
		Field instance = DataContext.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, world);
	}

	@Test
	public void aStepGoesInTheWalkingDirectionAndStopsBeforeABlockedTile() {
		Walker w = new Walker(40, 40);
		w.mode = 2;
		// Mode 2 steps along x, so 40 + 5 gives 45.
		w.inputHandler.step((byte) 5);
		assertEquals(45, w.mapX);
		// Tiles are 16 pixels, as the corner at y 72 (the middle of row 4) below shows. The next
		// step, to x 50 at y 40, would enter tile (3, 2), so it is refused and x stays 45.
		this.map.setBlocked(3, 2, true);
		w.inputHandler.step((byte) 5);
		assertEquals(45, w.mapX);
	}

	@Test
	public void waypointsAreWalkedInOrderTurningAtEach() {
		Walker w = new Walker(8, 8);
		// setPath turns the walker towards its first leg, along x (mode 2).
		w.inputHandler.setPath(new int[][] { { 20, 8 }, { 20, 0 } });
		assertEquals(2, w.mode);
		w.inputHandler.step((byte) 5);
		w.inputHandler.step((byte) 5);
		// Steps stop at the waypoint: 8, 13, 18, then 20 instead of 23. The walker then turns to
		// the next leg (mode 3, towards y 0).
		w.inputHandler.step((byte) 5);
		assertEquals(20, w.mapX);
		assertEquals(3, w.mode);
		w.inputHandler.step((byte) 5);
		// 8, 3, then 0 instead of -2 reaches the last waypoint.
		w.inputHandler.step((byte) 5);
		assertEquals(0, w.mapY);
		assertTrue(w.inputHandler.isFinished());
	}

	@Test
	public void aPlannedPathGoesRoundAWallByItsCorners() {
		// A wall at tile column 2 from row 0 to row 3; the way round passes row 4.
		for (int ty = 0; ty < 4; ty++) {
			this.map.setBlocked(2, ty, true);
		}
		Walker w = new Walker(8, 8);
		// From tile (0, 0) to tile (3, 0) the path is its corners only: down to row 4 below the
		// wall, across, then up.
		int[][] path = w.movement.findPath(56, 8);
		assertArrayEquals(new int[] { 8, 72 }, path[0]);
		assertArrayEquals(new int[] { 56, 72 }, path[1]);
		assertArrayEquals(new int[] { 56, 8 }, path[path.length - 1]);
		assertEquals(3, path.length);
		// With the target's own tile blocked there is no path, and findPath gives null.
		this.map.setBlocked(3, 0, true);
		assertNull(w.movement.findPath(56, 8));
	}

	/** Writes a 40 x 30 tile map with one blocked tile where ResourceLoader finds it. */
	private static void writeMap(String name) throws Exception {
		// The file goes into a map folder under the classpath root, the parent of the unnamed
		// package folder.
		java.io.File dir = new java.io.File(new java.io.File(WorldMapTest.class.getResource("/unnamed").toURI()).getParentFile(), "map");
		dir.mkdirs();
		java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(new java.io.File(dir, name + ".bin")));
		// The file holds the width and height in tiles and two empty strings. Then come one flag
		// byte per tile, row by row, where index 5 * 40 + 7 blocks tile (7, 5), one zero short per
		// tile, and two closing zero shorts.
		out.writeShort(40);
		out.writeShort(30);
		out.writeUTF("");
		out.writeUTF("");
		for (int i = 0; i < 40 * 30; i++) {
			out.writeByte(i == 5 * 40 + 7 ? 1 : 0);
		}
		for (int i = 0; i < 40 * 30; i++) {
			out.writeShort(0);
		}
		out.writeShort(0);
		out.writeShort(0);
		out.close();
	}

	@Test
	public void theCameraCentresOnTheHeroButStaysInsideTheLoadedMap() throws Exception {
		writeMap("wmtest");
		DataContext context = DataContext.getInstance();
		context.setSessionName("wmtest");
		// Loading runs in steps, so update is called until isDone.
		context.startLoading((byte) 0, null);
		while (!context.isDone()) {
			context.update();
		}
		assertEquals(40, context.getWidth());
		assertTrue(context.getTileMap().isBlocked(7, 5));
		context.syncHero(320, 240, 0);
		// The loaded map spans 640 x 480 pixels, as the clamped offsets below show; a hero in the
		// middle of it is centred on the screen.
		assertEquals(320 - GameConfig.screenWidth / 2, context.getOffsetX());
		assertEquals(240 - GameConfig.screenHeight / 2, context.getOffsetY());
		context.syncHero(630, 470, 0);
		// Near the far corner the offsets stop at the map's size less the screen's.
		assertEquals(640 - GameConfig.screenWidth, context.getOffsetX());
		assertEquals(480 - GameConfig.screenHeight, context.getOffsetY());
		context.syncHero(10, 10, 0);
		// Near the origin the offsets stop at 0 rather than going negative.
		assertEquals(0, context.getOffsetX());
		assertEquals(0, context.getOffsetY());
	}
}
