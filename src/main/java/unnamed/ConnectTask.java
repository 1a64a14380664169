package unnamed;

import java.util.Vector;

/**
 * The connection's sender thread: opens the socket, sends the queued packets and, in a game
 * session, the heartbeat; when the socket cannot be opened it lets the connection make its
 * pending reconnect.
 */
public final class ConnectTask implements Runnable {
    private static int sessionId;

    public boolean cancelled;
    private final ServerConnection connection;
    private boolean keepAlive;
    private final Vector queue = new Vector(5, 5);
    private int state;

    public ConnectTask(ServerConnection connection, boolean keepAlive) {
        this.connection = connection;
        this.keepAlive = keepAlive;
        // The wait is marked, with its start time, before the thread starts, so it counts from the
        // construction of the task.
        connection.waiting = true;
        connection.waitStartTime = System.currentTimeMillis();
        // The socket opens on this new thread in run, so the caller of the constructor does not
        // wait for it.
        new Thread(this).start();
    }

    /** The role id of the game session, 0 before one; every outgoing packet and the heartbeat carry it. */
    public static int currentSessionId() {
        return sessionId;
    }

    /** Starts the game session of the role: the heartbeat carries its id. */
    public static void connect(int roleId) {
        sessionId = roleId;
    }

    /** 0 while the socket opens, 1 while it is open, 2 once the task has ended. */
    public final int getState() {
        return this.state;
    }

    /** Turns the heartbeat on when the open connection goes on as a game session. */
    public final void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public final void sendPacket(NetMessage packet) {
        this.queue.addElement(packet);
    }

    public final void run() {
        ServerConnection conn = this.connection;
        conn.openConnection();
        if (!this.cancelled && conn.connected) {
            this.state = 1;
            while (!this.cancelled && conn.running && conn.connected) {
                // Packets go out oldest first. A cancel stops the draining between two packets and
                // leaves the rest queued.
                while (this.queue.size() > 0 && !this.cancelled) {
                    NetMessage packet = (NetMessage) this.queue.elementAt(0);
                    this.queue.removeElementAt(0);
                    conn.sendPacket(packet);
                }
                if (this.keepAlive) {
                    // The heartbeat call is made on every pass of the loop, whether or not packets
                    // went out in it.
                    conn.sendHeartbeat();
                }
                try {
                    // The 20 ms pause keeps the loop from spinning. An interrupt only cuts one
                    // pause short.
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                }
            }
            // The loop ends on a cancel, a stopped connection or a lost socket. Each of them gives
            // the ended state.
            this.state = 2;
        } else {
            // the socket did not open: one retry when the connection has one pending
            this.state = 2;
            // A connection that has stopped running makes no retry.
            if (conn.running) {
                conn.tryPendingConnect();
            }
        }
    }
}
