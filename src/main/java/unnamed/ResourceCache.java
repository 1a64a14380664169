package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The local store of resource files downloaded from the server: one record store per resource
 * type ("res" and the type), one record per file holding the file name and its bytes. The names of
 * a type's files are read into a table by load(type), or on the first look-up.
 */
public final class ResourceCache {
    /**
     * One entry per resource type; 1 marks the animation-data types (2, 6, 13, 16, 18), which are
     * fetched through ProgressTrack.
     */
    public static byte[] flags = {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0};

    /** Per type: file name to Integer record id; null until the type's table is read. */
    private static Hashtable[] tables = new Hashtable[flags.length];

    /** Reads the names of the stored files of one type. */
    public static void load(byte type) {
        // Type indexes tables and must be below flags.length (21).
        Hashtable table = new Hashtable();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(type), true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                // The file name is the first field of each record, as store writes it with
                // writeUTF.
                table.put(in.readUTF(), new Integer(id));
            }
        } catch (Exception e) {
            Log.error(new StringBuffer("ResourceCache.load ").append(type).append(": ").append(e).toString());
        } finally {
            close(store);
        }
        // The table is installed even after a failure, holding the names read before it. A failing
        // store is then not reopened on each look-up until clear.
        tables[type] = table;
    }

    /** The stored file, its bytes read on demand, or null when the store does not have it. */
    public static ImageData find(byte type, String name) {
        Integer id = (Integer) table(type).get(name);
        if (id == null) {
            return null;
        }
        // Only the name and the record id are set here; reading the bytes is left to getData.
        ImageData file = new ImageData(type);
        file.setName(name);
        file.recordId = id.intValue();
        return file;
    }

    /** The stored file with its bytes read, or null when it is not stored or cannot be read. */
    public static ImageData load(byte type, String name) {
        ImageData file = find(type, name);
        // A record whose bytes cannot be read counts as not stored.
        if (file == null || file.getData() == null) {
            return null;
        }
        return file;
    }

    /**
     * The server lists the file as changed: the stored copy is dropped, so the next use asks the
     * server for the new one.
     */
    public static void register(byte type, String name) {
        // The name leaves the table before the delete. If the delete fails, the file is still
        // treated as missing and fetched again.
        Integer id = (Integer) table(type).remove(name);
        if (id == null) {
            return;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(type), true);
            store.deleteRecord(id.intValue());
        } catch (Exception e) {
            Log.error(new StringBuffer("ResourceCache.register ").append(name).append(": ").append(e).toString());
        } finally {
            close(store);
        }
    }

    /** Forgets the tables read so far; they are read again on the next look-up. */
    public static void clear() {
        for (int i = 0; i < tables.length; i++) {
            tables[i] = null;
        }
    }

    /** Keeps a downloaded file, replacing a stored one of that name; gives its record id or -1. */
    static int store(byte type, String name, byte[] data) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The record layout is the name as writeUTF (a 2-byte length, then the characters),
            // followed by the raw file bytes. read skips the name and takes the rest.
            out.writeUTF(name);
            out.write(data);
            out.close();
            byte[] record = bytes.toByteArray();
            store = RecordStore.openRecordStore(storeName(type), true);
            // A name stored already keeps its record id, so the table entry stays valid.
            Integer old = (Integer) table(type).get(name);
            int id;
            if (old != null) {
                id = old.intValue();
                store.setRecord(id, record, 0, record.length);
            } else {
                id = store.addRecord(record, 0, record.length);
                table(type).put(name, new Integer(id));
            }
            return id;
        } catch (Exception e) {
            Log.error(new StringBuffer("ResourceCache.store ").append(name).append(": ").append(e).toString());
            // Any failure gives -1. When addRecord fails, the table is left unchanged.
            return -1;
        } finally {
            close(store);
        }
    }

    /** The bytes of a stored file, or null when the record cannot be read. */
    static byte[] read(byte type, int recordId) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(type), true);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
            in.readUTF();
            // For a ByteArrayInputStream, available() is exactly the number of bytes left after
            // the name, which is the file length.
            byte[] data = new byte[in.available()];
            in.readFully(data);
            return data;
        } catch (Exception e) {
            Log.error(new StringBuffer("ResourceCache.read ").append(recordId).append(": ").append(e).toString());
            return null;
        } finally {
            close(store);
        }
    }

    private static Hashtable table(byte type) {
        // The table is read lazily, and read again after clear.
        if (tables[type] == null) {
            load(type);
        }
        return tables[type];
    }

    private static String storeName(byte type) {
        // For example, type 6 gives the store "res6".
        return new StringBuffer("res").append(type).toString();
    }

    /**
     * Close errors are only logged, so they never replace the result of the operation.
     */
    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                Log.error(new StringBuffer("ResourceCache.close: ").append(e).toString());
            }
        }
    }
}
