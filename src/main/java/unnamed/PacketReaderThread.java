/*
 * Reads framed messages from a ServerConnection on a background thread and queues them for
 * dispatch on the caller's thread. While the connection is connected, the run loop reads a packet
 * only when bytes are available. Each received packet refreshes the connection's activity time and
 * advances its first-send state. The queue is drained one message per processQueuedPacket call,
 * which passes the message to MessageRouter. ServerConnection stops the loop by setting stopped,
 * or ends it by clearing running.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.Vector;

public final class PacketReaderThread implements Runnable {
   private ServerConnection connection;
   private Vector packetQueue = new Vector(3, 5);
   protected boolean stopped;

   public PacketReaderThread(ServerConnection connection) {
      this.connection = connection;
      // The thread starts inside the constructor, so reading can begin before the creator has
      // stored this reader.
      Thread thread;
      (thread = new Thread(this)).start();
   }

   public final void run() {
      while(this.connection.running && !this.stopped) {
         if(this.connection.connected) {
            try {
               if(this.connection.inputStream != null) {
                  NetMessage received;
                  if(this.connection.inputStream.available() > 0) {
                     received = new NetMessage();
                     this.connection.readPacket(received);
                     // The first reply after the first send moves sendState from 1 to 2. This ends
                     // the first-send timeout in checkTimeouts.
                     if(this.connection.sendState == 1) {
                        this.connection.sendState = 2;
                     }

                     // connectedAt is refreshed on every received packet, so the connect timeout
                     // counts from the last packet and not from the connect.
                     this.connection.connectedAt = System.currentTimeMillis();
                     if(received.getId() != -1) {
                        this.packetQueue.addElement(received);
                     }
                  }

                  try {
                     Thread.sleep(1L);
                  } catch (Exception e) {
                  }
               } else {
                  try {
                     Thread.sleep(500L);
                  } catch (Exception e) {
                  }
               }
            } catch (InterruptedIOException e) {
               e.printStackTrace();
            } catch (NullPointerException e) {
               e.printStackTrace();
            } catch (Exception e) {
               e.printStackTrace();
               // Errors other than these two kinds tear the connection down, unless
               // closeConnection has already stopped this reader.
               if(!this.stopped) {
                  this.connection.handleError();
               }
            }
         } else {
            try {
               Thread.sleep(500L);
            } catch (Exception e) {
            }
         }
      }

   }

   /**
    * Messages are taken first in, first out, and at most one is dispatched per call.
    */
   public final void processQueuedPacket() {
      if(this.packetQueue.size() > 0) {
         NetMessage queued = (NetMessage)this.packetQueue.elementAt(0);
         this.packetQueue.removeElementAt(0);
         MessageRouter.dispatchPacket(queued);
      }
   }
}
