package unnamed;

/**
 * A store of numbered records: addRecord appends one, setRecord fills a slot, readBlock reads
 * one, getNumRecords counts them and getRecordSize sizes one; release drops one open reference
 * and forceClose closes the store.
 */
public interface ByteStream 
{
    byte[] readBlock(int index);

    int addRecord(byte[] data, int offset, int length);

    int getNumRecords();

    int release();
    
    int forceClose();

    int getRecordSize(int index);

    int setRecord(int index, byte[] data, int offset, int length);

}
