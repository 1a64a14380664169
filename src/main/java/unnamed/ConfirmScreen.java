/*
 * Runs a one-step server request with a confirm or result dialog, driven by state: 106 waits for
 * the reply, 104 shows the confirmation box and 103 shows the server's text. type 0 sends request
 * 34 at once on entry. type 1 first asks the player to confirm and sends request 36 only after
 * they accept. update polls the sign handler's hasName and hasDescriptor flags and, once one is
 * set, shows the matching text in the OK box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 展示组织争夺地弹框
public final class ConfirmScreen extends Screen {
   private ClassInfo pending3;

   public ConfirmScreen(byte state) {
      this.type = state;
      this.pending3 = MessageRouter.getSignHandler();
   }

   public final void onEnter() {
      if (this.type == 0) {
         // Clearing the flag before sending means update reacts only to a result that arrives
         // after this request, not to a leftover one.
         this.pending3.hasName = false;
         BasePacket packet = this.pending3;
         short x = Screen.context.getX();
         short y = Screen.context.getY();
         short posX = x;
         BasePacket target = packet;
         NetMessage limiter;
         (limiter = new NetMessage(34)).writeShort(posX);
         limiter.writeShort(y);
         target.writeTo(limiter);
         this.state = 106;
      } else if (this.type == 1) {
         MessageBox.getAltInstance().setArrowMessage("退出公会领地战将清除你背包中与献祭过的所有无辜者之血，你确定要退出公会战？");
         this.state = 104;
      }
   }

   public final void onKey(int keyCode) {
      if (this.state == 103) {
         KeyResult result;
         if ((result = MessageBox.getInstance().handleKey2(keyCode)).code != 1) {
            return;
         }

         this.pop();
      } else if (this.state == 104) {
         KeyResult result;
         // Code 0 accepts and sends the exit request. Code 1 cancels and closes the screen. Any
         // other code keeps the box open.
         if ((result = MessageBox.getAltInstance().handleKey2(keyCode)).code != 0) {
            if (result.code != 1) {
               return;
            }

            this.pop();
            return;
         }

         // This is the same clear-before-send order as onEnter, here for the descriptor flag that
         // update checks.
         this.pending3.hasDescriptor = false;
         BasePacket packet = this.pending3;
         short x = Screen.context.getX();
         short y = Screen.context.getY();
         short posX = x;
         BasePacket target = packet;
         NetMessage message;
         (message = new NetMessage(36)).writeShort(posX);
         message.writeShort(y);
         target.writeTo(message);
         this.state = 106;
      }

   }

   public final void update() {
      if (this.pending3.hasName) {
         this.pending3.hasName = false;
         MessageBox.getInstance().setOkMessage(this.pending3.name);
         this.state = 103;
      } else if (this.pending3.hasDescriptor) {
         this.pending3.hasDescriptor = false;
         MessageBox.getInstance().setOkMessage(this.pending3.descriptor);
         this.state = 103;
      }

   }

   public final void render(Graphics g) {
      if (this.state == 106) {
         ScreenPainter.drawWaitBarLeft(g);
      } else if (this.state == 103) {
         MessageBox.getInstance().draw(g);
      } else {
         if (this.state == 104) {
            MessageBox.getAltInstance().draw(g);
         }

      }
   }
}
