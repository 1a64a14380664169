/*
 * Owns one socket connection to the game server. The first instance reads connect, first-send and
 * wait timeouts from /conn.ini. connectTo and reconnect hand the work to a ConnectTask.
 * openConnection opens the streams and starts a PacketReaderThread. Outgoing messages are framed
 * with a 14-byte header by sendPacket, and received ones are parsed the same way by readPacket.
 * Any send or read failure, and any expired timeout checked by checkTimeouts, goes through
 * handleError, which closes everything and sets closeRequested for callers to see.
 */
package unnamed;

import com.evrabex.MainMidlet;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class ServerConnection {
    public ConnectTask connectTask;
    private PacketReaderThread readerThread;
    private StreamConnection streamConnection;
    private DataOutputStream outputStream;
    DataInputStream inputStream;
    boolean connected = false;
    long connectedAt = 0L;
    /**
     * Timeouts are in milliseconds. These defaults apply until /conn.ini is parsed.
     */
    private static int connectTimeout = 90000;
    /**
     * 0 means nothing has been sent on this connection, 1 means the first send went out and no
     * reply has arrived, and 2 means a reply was received.
     */
    byte sendState;
    private long firstSendTime = 0L;
    private static int firstSendTimeout = 20000;
    boolean waiting;
    long waitStartTime = 0L;
    private static int waitTimeout = 30000;
    private long lastActivityTime;
    private NetMessage heartbeatPacket;
    boolean running;
    private boolean closeRequested = false;
    /**
     * This flag is static, so the file is parsed once for all instances.
     */
    private static boolean configLoaded = false;
    private String serverAddress;
    private boolean pendingReconnect;
    private boolean reconnectForce;

    public ServerConnection() {
        this.running = true;
        if(!configLoaded) {
            String config = null;
            byte[] buffer = new byte[200];

            try {
                InputStream resource = ResourceLoader.getInstance().openResource("/conn.ini");
                DataInputStream dataInput;
                (dataInput = new DataInputStream(resource)).read(buffer);
                config = new String(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // three lines of seconds: connect, first-send and wait timeouts
            String lineBreak = "\r\n";
            // For example, "90\r\n20\r\n30" gives timeouts of 90000, 20000 and 30000 ms. trim on
            // the last value strips the trailing zero characters left from the buffer.
            int firstBreak = config.indexOf(lineBreak);
            // The search starts past the two characters of the first break.
            int secondBreak = config.indexOf(lineBreak, firstBreak + 2);
            int connectSeconds = Integer.parseInt(config.substring(0, firstBreak));
            int firstSendSeconds = Integer.parseInt(config.substring(firstBreak + 2, secondBreak));
            int waitSeconds = Integer.parseInt(config.substring(secondBreak + 2).trim());
            connectTimeout = connectSeconds * 1000;
            firstSendTimeout = firstSendSeconds * 1000;
            waitTimeout = waitSeconds * 1000;
            configLoaded = true;
        }

    }

    final void openConnection() {
        this.sendState = 0;
        String address = this.serverAddress;

        try {
            this.outputStream = null;
            this.inputStream = null;
            if(!address.substring(0, 9).equals("socket://")) {
                address = (new StringBuffer("socket://")).append(address).toString();
            }

            // Mode 3 is Connector.READ_WRITE, and true requests timeout exceptions.
            this.streamConnection = (StreamConnection)Connector.open(address, 3, true);
            this.inputStream = this.streamConnection.openDataInputStream();
            this.outputStream = this.streamConnection.openDataOutputStream();
            this.connectedAt = System.currentTimeMillis();
            this.connected = true;
            this.waiting = false;
            // The reader is created only after both streams are open, because its loop reads
            // inputStream.
            this.readerThread = new PacketReaderThread(this);
        } catch (Exception e) {
            this.connected = false;
            this.handleError();
        }

        this.waiting = false;
    }

    public final void closeConnection() {
        // The wait timeout in checkTimeouts measures from this stamp, but only while waiting is
        // true.
        this.waitStartTime = System.currentTimeMillis();
        this.waiting = false;

        try {
            if(this.connectTask != null) {
                this.connectTask.cancelled = true;
                this.connectTask = null;
            }

            if(this.readerThread != null) {
                // The reader is only flagged here and not joined. It leaves its loop on its next
                // pass.
                this.readerThread.stopped = true;
                this.readerThread = null;
            }

            if(this.inputStream != null) {
                this.inputStream.close();
            }

            if(this.outputStream != null) {
                this.outputStream.close();
            }

            if(this.streamConnection != null) {
                this.streamConnection.close();
            }
        } catch (Exception e) {
        } finally {
            // The fields are nulled even if a close throws, so later calls see a disconnected
            // state.
            this.inputStream = null;
            this.outputStream = null;
            this.streamConnection = null;
            this.connected = false;
        }

    }

    public final void readPacket(NetMessage message) throws IOException {
        // Header layout: id short at 0, payload length int at 2, amount int at 6, then level, kind
        // and subkind at 11 to 13. Byte 10, the mode that sendPacket writes, is not read back
        // here.
        byte[] header = new byte[14];
        this.readFully(header, 14);
        // The id is masked to its unsigned value, so 0xFFFF gives 65535 rather than -1.
        message.setId(TimedNode.readShort(0, header) & '\uffff');
        int payloadLength = TimedNode.readInt(2, header);
        // A negative length is rejected before any buffer is sized from it.
        if(payloadLength < 0) {
            throw new IOException("invalid payload length");
        }

        message.setAmount(TimedNode.readInt(6, header));
        message.setLevel(header[11]);
        message.setKind(header[12]);
        message.setSubKind(header[13]);
        message.setPayload(this.readPayload(payloadLength));
    }

    private byte[] readPayload(int length) throws IOException {
        // Reading in chunks of at most 4096 bytes avoids allocating the whole declared length up
        // front. A length of 10000 with full reads takes 4096, 4096, then 1808 bytes. A length of
        // 0 skips the loop and returns an empty array.
        int chunkSize = Math.min(length, 4096);
        ByteArrayOutputStream payload = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;

        while(remaining > 0) {
            int count = this.inputStream.read(chunk, 0, Math.min(remaining, chunkSize));
            if(count < 0) {
                throw new EOFException();
            }

            payload.write(chunk, 0, count);
            remaining -= count;
        }

        return payload.toByteArray();
    }

    private void readFully(byte[] target, int length) throws IOException {
        int offset = 0;

        // Loops until exactly length bytes have arrived. End of stream before that throws
        // EOFException.
        for(int count = 0; offset < length; offset += count) {
            count = this.inputStream.read(target, offset, length - offset);
            if(count < 0) {
                throw new EOFException();
            }
        }

    }

    protected final void sendPacket(NetMessage packet) {
        try {
            OutputStream out = this.outputStream;
            NetMessage msg = packet;
            byte[] buf = new byte[14 + msg.getLength()];
            System.arraycopy(TimedNode.shortToBytes((short) msg.getId()), 0, buf, 0, 2);
            if (msg.getPayload() != null) {
                // The length field is written as 0 when there is no payload.
                System.arraycopy(TimedNode.intToBytes(msg.getLength()), 0, buf, 2, 4);
            } else {
                System.arraycopy(TimedNode.intToBytes(0), 0, buf, 2, 4);
            }

            System.arraycopy(TimedNode.intToBytes(msg.getAmount()), 0, buf, 6, 4);
            buf[10] = msg.getMode();
            buf[11] = msg.getLevel();
            buf[12] = msg.getKind();
            buf[13] = msg.getSubKind();
            if (msg.getPayload() != null) {
                System.arraycopy(msg.getPayload(), 0, buf, 14, buf.length - 14);
            }

            out.write(buf);
            this.outputStream.flush();
            ServerConnection self2 = this;
            this.lastActivityTime = System.currentTimeMillis();
            // On the first send, lastActivityTime is backdated by 15000 ms. Because sendHeartbeat
            // fires after 20000 ms idle, the first heartbeat goes out about 5 seconds after the
            // first send instead of 20.
            if (self2.sendState == 0) {
                self2.firstSendTime = System.currentTimeMillis();
                self2.sendState = 1;
                self2.lastActivityTime = System.currentTimeMillis() - 20000L + 5000L;
            }
        } catch (Exception e) {
            // Any write failure tears the connection down through handleError.
            this.handleError();
        }
    }

    protected final void sendHeartbeat() {
        long idleTime;
        // lastActivityTime is updated only by sends, so received packets do not delay the
        // heartbeat. The heartbeat itself resets the idle clock through sendPacket.
        if((idleTime = System.currentTimeMillis() - this.lastActivityTime) > 20000L) {
            ServerConnection self = this;
            this.heartbeatPacket = new NetMessage();
            self.heartbeatPacket.setId(242);
            self.heartbeatPacket.setAmount(ConnectTask.currentSessionId());
            self.heartbeatPacket.setKind((byte)0);
            this.sendPacket(this.heartbeatPacket);
        }
    }

    /**
     * This can be reached from both the reader thread and the caller's thread, hence the
     * synchronization.
     */
    protected final synchronized void handleError() {
        ServerConnection self = this;
        this.closeRequested = true;
        this.connected = false;
        this.waiting = false;
        this.closeConnection();
    }

    public final void connect(String address, boolean force) {
        String[] knownAddresses = MainMidlet.strings;
        // Connecting to either of the first two addresses in MainMidlet.strings arms a pending
        // reconnect in connectTo.
        this.connectTo(address, force, address.equals(knownAddresses[0]) || address.equals(knownAddresses[1]));
    }

    public final boolean tryPendingConnect() {
        // The flag is consumed before reconnecting, and connectTo is called with false, so this
        // runs once and does not arm itself again.
        if(this.pendingReconnect) {
            this.pendingReconnect = false;
            PlayerData.getInstance().clearSession();
            this.connectTo(MainMidlet.getString(), this.reconnectForce, false);
            return true;
        } else {
            return false;
        }
    }

    private void connectTo(String serverAddress, boolean forceConnect, boolean clearSession) {
        // Calls made while already waiting or connected are ignored, so no second ConnectTask
        // starts.
        if(!this.waiting && !this.connected) {
            if(clearSession) {
                this.pendingReconnect = true;
                this.reconnectForce = forceConnect;
            }

            this.serverAddress = serverAddress;
            this.connectTask = new ConnectTask(this, forceConnect);
        }

    }

    public final void reconnect(String address, boolean force) {
        // While a connection is busy, only the address changes and the existing task is told to
        // keep alive.
        if(this.waiting || this.connected) {
            this.serverAddress = address;
            this.connectTask.setKeepAlive(true);
        } else {
            this.pendingReconnect = true;
            this.reconnectForce = true;
            this.serverAddress = address;
            this.connectTask = new ConnectTask(this, true);
        }

    }

    /**
     * While connected, two checks apply: time since the last received packet against
     * connectTimeout, and, in sendState 1, time since the first send against firstSendTimeout.
     * While not connected but waiting, the elapsed wait is checked. The return avoids a second
     * handleError after the first one closed the connection.
     */
    public final void checkTimeouts() {
        long elapsed;
        if(this.connected) {
            if((elapsed = System.currentTimeMillis() - this.connectedAt) >= (long)connectTimeout) {
                this.handleError();
                return;
            }

            if(this.sendState == 1 && (elapsed = System.currentTimeMillis() - this.firstSendTime) >= (long)firstSendTimeout) {
                this.handleError();
            }
        } else if(this.waiting && (elapsed = System.currentTimeMillis() - this.waitStartTime) >= (long)waitTimeout) {
            this.handleError();
        }

    }

    public final void setCloseRequested(boolean requested) {
        this.closeRequested = requested;
    }

    public final void shutdown() {
        ServerConnection self = this;
        // Unlike handleError, shutdown clears closeRequested. Clearing running ends the reader
        // loop.
        this.closeRequested = false;
        this.running = false;
        this.connected = false;
        this.closeConnection();
    }

    public final void processPackets() {
        // Each call dispatches at most one queued packet.
        if(this.readerThread != null) {
            this.readerThread.processQueuedPacket();
        }
    }

    public final boolean isCloseRequested() {
        return this.closeRequested;
    }
}
