/*
 * Shows a navigable tree of world maps and sends the player's travel choice to the server. On
 * entry it loads the map description and a label resource, parses them into a MapLevel tree, and
 * starts on the level that holds the player's current copy. After that a state byte drives the
 * screen: update() advances loading and polls the player handler for server replies, onKey() moves
 * the selection, walks up and down levels or opens menus, and render() draws the map plus whatever
 * dialog the state needs. The static images and sheet are filled in onEnter() and released in
 * pop().
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BigMapScreen extends Screen {
   /**
    * Loader for "map.desc"; created in onEnter() when null, and nulled once parsed so the next
    * entry builds a new one.
    */
   private ResourceLoader2 mapDesc;
   private MapLevel currentMap;
   /**
    * State values 0, 1 and 2 share the state field with 100 (loading), 101 (browsing), 103 (OK
    * message), 104 (travel confirmation) and 105 (option menu).
    */
   private byte stateIdle = 0;
   private byte stateTravelPrompt = 1;
   private byte stateDetailPrompt = 2;
   public static Image bigMapArrow;
   public static Image bigMapArrowSelected;
   public static Image bigMapNumber;
   public static SpriteSheet2 bigMapData;

   @Override
   public final void update() {
      // Loading state: both loaders are polled every frame until each reports ready, so parsing
      // only starts once all bytes are present.
      if (this.state == 100) {
         this.mapDesc.load();
         MapRegion.mapLabel.load();
         if (this.mapDesc.isReady() && MapRegion.mapLabel.isReady()) {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(this.mapDesc.getBytes()));

            try {
               this.currentMap = new MapLevel(stream, 0);
               // The root level is kept in the static activeLevel, so lookups that miss in the
               // current parent can fall back to the whole tree.
               MapLevel.activeLevel = this.currentMap;
            } catch (Exception e) {
            } finally {
               try {
                  stream.close();
               } catch (Exception e) {
               }
            }

            this.mapDesc = null;
            // Jumps from the root to the level that holds the player's current copy id.
            this.currentMap = this.currentMap.findLevel(MessageRouter.getPlayerHandler().copyId);
            this.state = 0;
         }
      } else {
         CopyUpdate copyUpdate;
         if (this.state == 0) {
            // Waiting state: the level keeps updating every frame until it is ready to draw.
            this.currentMap.update();
            if (this.currentMap.isReady()) {
               // The root itself is never browsed; the screen steps down to the child map of its
               // first region and stays in state 0 until that level is ready too.
               if (this.currentMap.parent == null) {
                  this.currentMap = this.currentMap.regions[0].childMap;
               } else {
                  if (this.currentMap.kind == 1) {
                     this.currentMap.onEnter();
                  }
                  this.state = 101;
               }
            }
         } else if (this.state == this.stateTravelPrompt) {
            // Travel wait: hasInfo was cleared before the request went out, so only a fresh reply
            // ends the wait. Info kind 0 leads to a confirmation dialog (state 104); any other
            // kind only shows its text (state 103).
            if ((copyUpdate = MessageRouter.getPlayerHandler()).hasInfo) {
               copyUpdate.hasInfo = false;
               if (copyUpdate.infoKind == 0) {
                  MessageBox.getAltInstance().setArrowMessage(copyUpdate.infoBlock.build(true));
                  this.state = 104;
               } else {
                  MessageBox.getInstance().setOkMessage(copyUpdate.infoText);
                  this.state = 103;
               }
            }
         } else if (this.state == this.stateDetailPrompt && (copyUpdate = MessageRouter.getPlayerHandler()).hasLabel) {
            copyUpdate.hasLabel = false;
            MessageBox.getInstance().setOkMessage(copyUpdate.labelText);
            this.state = 103;
         }
      }
   }

   @Override
   public final void pop() {
      // Undoes the setBusy(true) from onEnter() and drops the static images, the sheet and the
      // label resource before popping.
      GameStateManager.getInstance().setBusy(false);
      this.currentMap = null;
      MapLevel.activeLevel = null;
      bigMapArrow = null;
      bigMapArrowSelected = null;
      bigMapNumber = null;
      bigMapData = null;
      MapRegion.mapLabel = null;
      System.gc();
      super.pop();
   }

   @Override
   public final void onEnter() {
      // Marks the game busy while this screen is open; pop() clears the flag again.
      GameStateManager.getInstance().setBusy(true);
      bigMapArrow = UiAssets.loadUiImage("bigmaparrow");
      bigMapArrowSelected = UiAssets.loadUiImage("bigmaparrow1");
      UiAssets.loadUiImage("qianwang");
      UiAssets.loadUiImage("weikaifang");
      bigMapNumber = UiAssets.loadUiImage("bigmapnum");
      bigMapData = new SpriteSheet2();
      bigMapData.image = bigMapNumber;
      // Frame table for bigMapData, one row of four values per frame, used with the number image
      // set just above.
      short[][] cells = new short[][]{
         {0, 0, 47, 11}, {0, 11, 47, 11}, {0, 22, 47, 11}, {50, 33, 6, 8}, {36, 0, 11, 11}, {12, 22, 35, 11}
      };
      SpriteSheet2 sheet = bigMapData;
      sheet.frames = cells;
      StringBuffer hint;
      (hint = new StringBuffer()).append(GameConfig.starKeyLabel);
      hint.append("查看上级世界地图");
      ScreenPainter.showMessage(hint.toString());
      // The loaders are only created when absent, so a loader that already exists is reused rather
      // than replaced.
      if (this.mapDesc == null) {
         this.mapDesc = new ResourceLoader2(true, (byte)14, "map.desc");
      }

      if (MapRegion.mapLabel == null) {
         MapRegion.mapLabel = new TextLabel("map/999");
      }

      // Starts in the loading state, which update() leaves once both resources are parsed.
      this.state = 100;
   }

   @Override
   public final void onKey(int key) {
      // Browsing state. A key that maps to setting 5, or key 22, closes the screen; keys 21 and 5
      // act on the selected region; key 11 goes up a level; keys 0 to 3 move the selection.
      if (this.state == 101) {
         if (SettingsScreen.keyToSetting(key) == 5) {
            this.pop();
         } else if (key != 21 && key != 5) {
            if (key == 11) {
               // go up one map level, selecting the player's current copy where it is listed
               if (this.currentMap.parent.parent != null) {
                  // The parent's selection starts at this level's own entry and is then moved to
                  // any region listing the player's copy id; if several match, the last one wins.
                  this.currentMap.selected = this.currentMap.findSelfIndex();

                  for (int i = 0; i < this.currentMap.regions.length; i++) {
                     if (this.currentMap.regions[i].id == MessageRouter.getPlayerHandler().copyId) {
                        this.currentMap.selected = i;
                     }
                  }

                  this.currentMap = this.currentMap.parent;
                  // A parent that is not ready goes back to state 0, which waits for it and then
                  // returns to 101.
                  if (!this.currentMap.isReady()) {
                     this.state = 0;
                  } else if (this.currentMap.kind == 1) {
                     this.currentMap.onEnter();
                  }
               }
            } else if (key == 22) {
               this.pop();
            } else {
               MapLevel map = this.currentMap;
               // Directional move: keys 0 and 2 look at regions with smaller or larger x, keys 1
               // and 3 at regions with larger or smaller y.
               if (key == 3 || key == 1 || key == 0 || key == 2) {
                  int target = -1;
                  int count = 0;
                  int[] candidates = new int[map.regionCount];
                  int[] distances = new int[map.regionCount];
                  MapRegion current = map.regions[map.selected];
                  int x = current.x;
                  int y = current.y;
                  // On kinds other than 3 and 4, keys 1 and 2 first move the reference point by
                  // half the selected sprite's height or width along that axis.
                  if (map.kind != 3 && map.kind != 4) {
                     if (key == 1) {
                        y += current.sprite.getImage().getHeight() / 2;
                     }

                     if (key == 2) {
                        x += current.sprite.getImage().getWidth() / 2;
                     }
                  }

                  // collect regions lying in the pressed direction, weighting the off-axis distance double
                  for (int i = 0; i < map.regionCount; i++) {
                     if (i != map.selected) {
                        MapRegion other = map.regions[i];
                        int dx = Math.abs(x - other.x);
                        int dy = Math.abs(y - other.y);
                        switch (key) {
                           case 0:
                              if (other.x < x) {
                                 candidates[count] = i;
                                 distances[count] = dx + dy * 2;
                                 count++;
                              }
                              break;
                           case 1:
                              if (other.y > y) {
                                 candidates[count] = i;
                                 distances[count] = dx * 2 + dy;
                                 count++;
                              }
                              break;
                           case 2:
                              if (other.x > x) {
                                 candidates[count] = i;
                                 distances[count] = dx + dy * 2;
                                 count++;
                              }
                              break;
                           case 3:
                              if (other.y < y) {
                                 candidates[count] = i;
                                 distances[count] = dx * 2 + dy;
                                 count++;
                              }
                              break;
                           default:
                              break;
                        }
                     }
                  }

                  // Picks the lowest weighted distance. The comparison is strict, so on a tie the
                  // candidate found first (lower region index) wins. If nothing lies in that
                  // direction the selection stays as it is.
                  if (count > 0) {
                     int best = 0;
                     int bestDistance = distances[0];

                     for (int i = 1; i < count; i++) {
                        if (distances[i] < bestDistance) {
                           best = i;
                           bestDistance = distances[best];
                        }
                     }

                     target = candidates[best];
                  }

                  if (target != -1) {
                     map.selected = target;
                     // Calling onEnter() again makes the level react to the new selection.
                     map.onEnter();
                  }
               }
            }
         } else {
            // Selecting with key 21 or 5. Type 0 regions open a child map or a menu; type 1
            // regions jump to the level of the region they link to.
            MapRegion region = this.currentMap.regions[this.currentMap.selected];
            if (region.type == 0) {
               if (region.hasChildMap == 1) {
                  if (region.unlocked != 1) {
                     MessageBox.getInstance().setOkMessage("未开放区域");
                     this.state = 103;
                  } else if (region.category == 3) {
                     MapLevel childMap = region.childMap;
                     short copyId = MessageRouter.getPlayerHandler().copyId;
                     boolean containsCopy = false;

                     for (int i = 0; i < childMap.regionCount; i++) {
                        if (childMap.regions[i].id == copyId) {
                           containsCopy = true;
                           break;
                        }
                     }

                     if (containsCopy) {
                        this.currentMap = region.childMap;
                        if (!this.currentMap.isReady()) {
                           this.state = 0;
                        }
                     } else if (region.category == 3) {
                        OptionMenu.getMenu().setItems(new String[]{"详情"}, region.x + 7, region.y + 7);
                        this.state = 105;
                     }
                  } else if (region.camp == 0 || region.camp == GameWorld.getInstance().getPlayer().getProfile().camp) {
                     this.currentMap = region.childMap;
                     if (!this.currentMap.isReady()) {
                        this.state = 0;
                     }
                  }
               } else if (region.unlocked == 1) {
                  if (region.flag == 1) {
                     OptionMenu.getMenu().setItems(new String[]{"进入", "详情"}, region.x + 7, region.y + 7);
                     this.state = 105;
                  } else {
                     OptionMenu.getMenu().setItems(new String[]{"详情"}, region.x + 7, region.y + 7);
                     this.state = 105;
                  }
               }
            } else if (region.type == 1) {
               MapRegion linked;
               // The link is looked up in the parent level first, then in the whole tree from
               // activeLevel.
               if ((linked = this.currentMap.parent.regionById(region.link)) == null) {
                  linked = MapLevel.activeLevel.regionById(region.link);
               }

               MapRegion header;
               // The jump needs the linked region's sub-map header to be unlocked and to have no
               // camp or the player's camp.
               if ((header = linked.subMap.header).unlocked == 1 && (header.camp == 0 || header.camp == GameWorld.getInstance().getPlayer().getProfile().camp)) {
                  this.currentMap = this.currentMap.parent.levelForRegion(region.link);
                  if (this.currentMap == null) {
                     this.currentMap = MapLevel.activeLevel.levelForRegion(region.link);
                  }

                  if (!this.currentMap.isReady()) {
                     this.state = 0;
                  }
               }
            }
         }
      } else if (this.state == 104) {
         KeyResult result;
         if ((result = MessageBox.getAltInstance().handleKey2(key)).code == 0) {
            // The region id must be read before pop(), because pop() nulls currentMap.
            short regionId = this.currentMap.regions[this.currentMap.selected].id;
            this.pop();
            BattleState.getInstance().clearSelection();
            MessageRouter.getPlayerHandler().ready = false;
            BasePacket packet = MessageRouter.getPlayerHandler();
            NetMessage message;
            (message = new NetMessage()).setId(2);
            message.setKind((byte)1);
            message.setPayload(new byte[2]);
            message.writeShort(regionId);
            packet.writeTo(message);
            GameStateManager.getInstance().transitionTo((byte)0);
            GameStateManager.getInstance().setSubState((byte)1);
         } else if (result.code == 1) {
            this.state = 101;
         }
      } else if (this.state == 105) {
         KeyResult result;
         // Menu result param is the index of the chosen item, so its meaning depends on which item
         // list was shown for this region.
         if ((result = OptionMenu.getMenu().handleKey2(key)).code == 0) {
            MapRegion region = this.currentMap.regions[this.currentMap.selected];
            if (region.category == 3) {
               if (result.param == 0) {
                  MessageRouter.getPlayerHandler().hasLabel = false;
                  // Category 3 menus hold only the detail item; mode 1 is sent instead of the mode
                  // 0 used for other regions.
                  MessageRouter.getPlayerHandler().sendModeChange(region.id, (byte)1);
                  this.state = this.stateDetailPrompt;
               }
            } else if (region.flag == 1) {
               if (result.param == 0) {
                  // Enter item: regions of another camp are refused locally; otherwise a status
                  // change is sent and the screen waits in state 1 for the server's reply.
                  if (region.camp != 0 && region.camp != GameWorld.getInstance().getPlayer().getProfile().camp) {
                     MessageBox.getInstance().setOkMessage("你只能在本阵营区域内进行传送。");
                     this.state = 103;
                  } else {
                     MessageRouter.getPlayerHandler().hasInfo = false;
                     MessageRouter.getPlayerHandler().sendStatusChange(region.id, (byte)0);
                     this.state = this.stateTravelPrompt;
                  }
               } else if (result.param == 1) {
                  MessageRouter.getPlayerHandler().hasLabel = false;
                  MessageRouter.getPlayerHandler().sendModeChange(region.id, (byte)0);
                  this.state = this.stateDetailPrompt;
               }
            } else if (region.flag == 0) {
               // Flag 0 menus hold only the detail item, so any confirm requests details.
               MessageRouter.getPlayerHandler().hasLabel = false;
               MessageRouter.getPlayerHandler().sendModeChange(region.id, (byte)0);
               this.state = this.stateDetailPrompt;
            }
         } else if (result.code == 1) {
            this.state = 101;
         }
      } else if (this.state == 103) {
         // The OK box only returns to browsing when it reports code 1; other results keep it open.
         KeyResult result = MessageBox.getInstance().handleKey2(key);
         if (result.code == 1) {
            this.state = 101;
         }
      }
   }

   @Override
   public final void render(Graphics graphics) {
      // Nothing is drawn while loading, because no level has been parsed yet.
      if (this.state != 100) {
         if (this.state != 0 && this.state != this.stateTravelPrompt && this.state != this.stateDetailPrompt) {
            if (this.state == 101) {
               this.drawMap(graphics);
            } else if (this.state == 104) {
               this.drawMap(graphics);
               MessageBox.getAltInstance().draw(graphics);
            } else if (this.state == 105) {
               this.drawMap(graphics);
               OptionMenu.getMenu().draw(graphics);
            } else if (this.state == 103) {
               this.drawMap(graphics);
               MessageBox.getInstance().draw(graphics);
            }
         } else {
            this.drawMap(graphics);
            // States 1 and 2 are waiting on the server, so a wait bar is drawn over the map.
            if (this.state == this.stateTravelPrompt || this.state == this.stateDetailPrompt) {
               ScreenPainter.drawWaitBarLeft(graphics);
            }
         }
      }
   }

   private void drawMap(Graphics graphics) {
      Painter.fillRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0);
      MapLevel map = this.currentMap;
      // Kinds 1 to 4 get a framed header with a title sprite, loaded lazily the first time it is
      // missing; the badge below starts at y 34 for kind 1 and at 38 otherwise.
      if (map.kind > 0 && map.kind <= 4) {
         ScreenPainter.drawBorderedRect(graphics, 55, 2, 130, 31, 3285309, 255);
         if (map.header.titleSprite == null) {
            map.header.load();
         }

         if (map.header.titleSprite != null) {
            map.header.titleSprite.draw(graphics, GameConfig.screenWidth / 2, 10, 17);
         }

         int top = 34;
         if (map.kind != 1) {
            top = 38;
         }

         if (map.kind == 3) {
            // Kind 3 draws its parent's badge, not its own, and then covers it with a tiled fill.
            map.parent.header.badgeSprite.draw(graphics, 0, top, 20);
            ScreenPainter.fillTiledRect(graphics, 0, top, 240, 240, 5391956, 216);
         } else if (map.header.badgeSprite != null) {
            map.header.badgeSprite.draw(graphics, 0, top, 20);
         }
      }

      // Kinds 3 and 4 draw every region and an info band. Kinds 1 and 2 draw only the selected
      // region. Any other kind gets only the background and status bars.
      if (map.kind != 1 && map.kind != 2) {
         if (map.kind == 3 || map.kind == 4) {
            map.header.drawTitle(graphics);

            for (int i = 0; i < map.regionCount; i++) {
               map.regions[i].render(graphics);
            }

            map.regions[map.selected].renderSelected(graphics);
            MapRegion selected = map.regions[map.selected];
            // For type 1 regions the lock state shown comes from the linked region when it can be
            // found, in the parent first and then in the whole tree.
            byte unlocked = selected.unlocked;
            if (selected.type != 0) {
               MapRegion linked;
               if ((linked = map.parent.regionById(selected.link)) == null) {
                  linked = MapLevel.activeLevel.regionById(selected.link);
               }

               if (linked != null) {
                  unlocked = linked.unlocked;
               }
            }

            // The band spans y 36 to 53, and each text line is placed at 44 minus half the font
            // height; with a 12-pixel font that puts its top at 38, centred in the band.
            Painter.fillRect(graphics, 0, 36, GameConfig.screenWidth, 17, 3285309);
            if (selected.type == 1) {
               graphics.setColor(16737557);
               // Anchor 20 is Graphics.TOP|LEFT, so subtracting the string width right-aligns this
               // text 10 pixels left of centre, with the destination name starting 6 pixels left
               // of centre.
               graphics.drawString(
                  "前往",
                  GameConfig.screenWidth / 2 - 10 - graphics.getFont().stringWidth("前往"),
                  44 - graphics.getFont().getHeight() / 2,
                  20
               );
               if (unlocked == 1) {
                  // Name colours follow the linked region: category 3 first, then regions with
                  // camp 0, then all others.
                  if (3 == MapLevel.activeLevel.regionById(selected.link).category) {
                     graphics.setColor(65535);
                  } else if (MapLevel.activeLevel.regionById(selected.link).camp == 0) {
                     graphics.setColor(1834822);
                  } else {
                     graphics.setColor(16771847);
                  }

                  graphics.drawString(
                     MapLevel.activeLevel.regionById(selected.link).name,
                     GameConfig.screenWidth / 2 - 6,
                     44 - graphics.getFont().getHeight() / 2,
                     20
                  );
               } else {
                  graphics.setColor(12713905);
                  graphics.drawString(
                     "未开放地图",
                     GameConfig.screenWidth / 2 - 6 - graphics.getFont().stringWidth("未开放地图"),
                     44 - graphics.getFont().getHeight() / 2,
                     20
                  );
               }
            } else if (unlocked == 0) {
               // Locked type 0 region: the fixed text ends 2 pixels left of centre and the name
               // starts 2 pixels right of it.
               graphics.setColor(12713905);
               graphics.drawString(
                  "未开放地图",
                  GameConfig.screenWidth / 2 - 2 - graphics.getFont().stringWidth("未开放地图"),
                  44 - graphics.getFont().getHeight() / 2,
                  20
               );
               if (3 == selected.category) {
                  graphics.setColor(65535);
               } else if (selected.camp == 0) {
                  graphics.setColor(1834822);
               } else {
                  graphics.setColor(16771847);
               }

               graphics.drawString(selected.name, GameConfig.screenWidth / 2 + 2, 44 - graphics.getFont().getHeight() / 2, 20);
            } else {
               if (3 == selected.category) {
                  graphics.setColor(65535);
               } else if (selected.camp == 0) {
                  graphics.setColor(1834822);
               } else {
                  graphics.setColor(16771847);
               }

               CopyUpdate copyUpdate = MessageRouter.getPlayerHandler();
               short regionId = selected.id;
               MarkupText label = null;

               // Only the first stage entries of the handler's label arrays are searched; entries
               // flagged 3 are skipped, and the first id match supplies the label.
               for (int i = 0; i < copyUpdate.stage; i++) {
                  if (copyUpdate.labelFlags[i] != 3 && copyUpdate.labelIds[i] == regionId) {
                     label = copyUpdate.labelBlocks[i];
                     break;
                  }
               }

               int centerX = GameConfig.screenWidth / 2;
               int textY = 44 - graphics.getFont().getHeight() / 2;
               // Without a label the name is centred (anchor 17, TOP|HCENTER). With one, the name
               // is right-aligned (24, TOP|RIGHT) ending 22 pixels left of centre and the label
               // starts 18 pixels left of centre, leaving a 4-pixel gap.
               if (label == null) {
                  graphics.drawString(selected.name, centerX, textY, 17);
               } else {
                  graphics.drawString(selected.name, centerX - 22, textY, 24);
                  label.drawLine(graphics, 0, centerX - 18, textY, 16777215);
               }

               // Regions that show extra info get a second band of the same height directly below,
               // starting at y 53.
               if (selected.showsInfo()) {
                  graphics.setColor(16777215);
                  Painter.fillRect(graphics, 0, 53, GameConfig.screenWidth, 17, 3285309);
                  selected.drawInfo(graphics, GameConfig.screenWidth / 2, 53);
               }
            }
         }
      } else {
         map.regions[map.selected].render(graphics);
         // Kind 1 also gets a bottom frame with the hint overlay painted over it.
         if (map.kind == 1) {
            ScreenPainter.drawBorderedRect(graphics, 0, 222, 239, 59, 3285309, 255);
            HintOverlay.getInstance().paint(graphics);
         }
      }

      // The shared message and the status bars are drawn last, so they sit on top of every map
      // kind.
      ScreenPainter.drawMessage(graphics);
      UiAssets.drawStatusBars(graphics);
   }
}
