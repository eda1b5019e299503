package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Save-game serializer: collects the state into one byte buffer that SaveManager
 * stores as record 1 of the RMS store named storeName ("rpg_" + slot); getBytes()
 * reads that record back for GameLoader. The write methods swallow IOException,
 * since none of the callers catch it.
 */
public final class DataWriter {
    public ByteArrayOutputStream buffer;
    public DataOutputStream output;
    public RecordStore recordStore;
    public String storeName;

    public DataWriter(String storeName) {
        this.storeName = storeName;
        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);
    }

    public final void writeString(String value) {
        try {
            output.writeUTF(value);
        } catch (Exception e) {
        }
    }

    public final void write(String value) {
        writeString(value);
    }

    public final void writeInt(int value) {
        try {
            output.writeInt(value);
        } catch (Exception e) {
        }
    }

    public final void write(int value) {
        writeInt(value);
    }

    public final void writeBoolean(boolean value) {
        try {
            output.writeBoolean(value);
        } catch (Exception e) {
        }
    }

    /**
     * Returns record 1 of the store, or an empty array when there is no save
     * (the reader then fails on its first read).
     */
    public final byte[] getBytes() {
        byte[] data = new byte[0];
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            data = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        return data;
    }
}
