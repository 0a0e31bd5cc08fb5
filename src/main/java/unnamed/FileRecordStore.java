/*
 * Stores numbered byte records in two files: an index file (.mta) and a data file (.bin) that
 * record bytes are only ever appended to. The index holds the record count, the data size and one
 * long per slot with the data offset in the high 32 bits and the length in the low 32 bits; a zero
 * entry marks an empty slot. open must succeed first, since every other operation checks
 * openCount, and release or forceClose writes the index back and closes both connections. One
 * data-file stream is kept at a time, and switchMode flips it between reading and appending as
 * reads and writes alternate.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileRecordStore implements ByteStream
{

    private DataInputStream input;
    /**
     * True while the data file is open for input, false while it is open for appending; switchMode
     * is the only place that flips it after open.
     */
    private boolean reading;
    private long offsets[]; // per record: data offset in the high 32 bits, length in the low 32 bits
    /**
     * Highest slot in use: the first added record goes in slot 1, so slots 1..recordCount hold
     * records and the index stores entries 0..recordCount.
     */
    private int recordCount;
    /**
     * Total bytes appended to the data file, which is also the offset the next record will get.
     */
    private int dataSize;
    private FileConnection dataFile;
    private OutputStream output;
    private FileConnection indexFile;
    private FileLookupTable registry;
    private String name;
    /**
     * Reference count: release only closes the files when it reaches 1, and every public operation
     * returns its failure value while it is 0.
     */
    protected int openCount;

    public FileRecordStore()
    {
        reading = false;
        openCount = 0;
    }

    /**
     * If an index exists and reads cleanly, the store opens in read mode. If the read fails, both
     * files are deleted and the store is recreated empty. If there is no index, the files are
     * created only when createIfDoesntExist is set; otherwise the connections are closed and an
     * exception is thrown.
     */
    public final void open(String storeName, boolean createIfDoesntExist, FileLookupTable reg)
    {
        try
        {
            name = storeName;
            indexFile = (FileConnection)Connector.open((new StringBuffer()).append(reg.basePath).append(storeName).append(".mta").toString(), Connector.READ_WRITE);
            dataFile = (FileConnection)Connector.open((new StringBuffer()).append(reg.basePath).append(storeName).append(".bin").toString(), Connector.READ_WRITE);
            registry = reg;
            openCount = 1;
            boolean indexExists = indexFile.exists();
            boolean indexLoaded = true;
            if(indexExists)
                if(!(indexLoaded = readIndex()))
                {
                    //cleanup
                    openCount = 0;
                    delete();
                    openCount = 1;
                    // delete closed both connections, so they are opened again before the creation
                    // branch below runs (indexLoaded is false here).
                    indexFile = (FileConnection)Connector.open((new StringBuffer()).append(reg.basePath).append(storeName).append(".mta").toString(), Connector.READ_WRITE);
                    dataFile = (FileConnection)Connector.open((new StringBuffer()).append(reg.basePath).append(storeName).append(".bin").toString(), Connector.READ_WRITE);
                } else
                {
                    input = dataFile.openDataInputStream();
                    input.mark(0x7fffffff);
                    reading = true;
                }
            // Reached when there was no index or the existing one could not be read.
            if(!(indexExists && indexLoaded))
            {
                if(createIfDoesntExist)
                {
                    indexFile.create();
                    dataFile.create();
                    recordCount = 0;
                    // Room for 20 slots to start with; addRecord grows the array in steps of 20.
                    offsets = new long[20];
                    offsets[0] = 0L;
                    dataSize = 0;
                    // Writes an empty index (count 0, size 0 and one zero entry for slot 0), so
                    // the new store can be opened again even if nothing is added.
                    writeIndex();
                    // A new store starts in append mode, matching reading == false.
                    output = dataFile.openOutputStream();
                } else
                {
                    dataFile.close();
                    indexFile.close();
                    throw new Exception("Store doesnt exist");
                }
            }
        }
        catch(Throwable t)
        {
            // A failed open leaves no connection open.
            try
            {
                if(dataFile != null)
                    dataFile.close();
                if(indexFile != null)
                    indexFile.close();
            }
            catch(Throwable e) { }
            // Both connections are closed first, then the original throwable is rethrown
            // unchanged.
            throw sneakyThrow(t);
        }
    }

    /**
     * Fills an existing slot only while its entry is still zero, for example a slot left empty by
     * addRecord with null data. It returns -2 if the slot is occupied, past recordCount, the store
     * is closed, or an exception occurs, and 0 on success.
     */
    public final int setRecord(int index, byte data[], int offset, int length)
    {
        int result = 0;
        if(openCount > 0)
            try
            {
                if(index <= recordCount)
                {
                    if(offsets[index] != 0L)
                        return -2;
                    if(reading)
                        switchMode();
                    output.write(data, 0, length);
                    // Example: with dataSize 100 and length 30, the entry becomes (100 << 32) | 30
                    // and dataSize becomes 130.
                    long offsetMask = (long)dataSize << 32;
                    long blockData = offsetMask | length;
                    dataSize += length;
                    offsets[index] = blockData;
                    return result;
                }
            }
            catch(Exception e)
            {
                (new StringBuffer()).append("got exception:").append(e.getClass().toString()).append(", message:").append(e.getMessage()).toString();
                // Any failure, including an index outside the array, falls through to the -2
                // result.
                TextBuffer.reset();
            }
        result = -2;
        return result;
    }

    /**
     * Returns 0 and only decrements while other holders remain. The last holder closes whichever
     * data stream is open, rewrites the index, resets recordCount, closes both connections and
     * removes the name from the registry. It returns -2 if the store is not open or a step throws.
     */
    public final int release()
    {
        int result = 0;
        if(openCount > 0)
        {
            if(openCount > 1)
            {
                openCount--;
                return result;
            }
            try
            {
                if(!reading)
                {
                    output.flush();
                    output.close();
                } else
                {
                    input.close();
                }
                // The index is written only after the data stream has been flushed and closed, so
                // the stored dataSize matches the bytes on disk.
                writeIndex();
                openCount = 0;
                recordCount = 0;
                dataFile.close();
                indexFile.close();
                registry.unregister(name);
                return result;
            }
            catch(Exception e)
            {
                (new StringBuffer()).append("got exception:").append(e.getClass().toString()).append(", message:").append(e.getMessage()).toString();
                TextBuffer.reset();
            }
        }
        result = -2;
        return result;
    }

    /**
     * Appends a new record in slot recordCount + 1, taking bytes from data[0]. Null data adds an
     * empty slot that setRecord can fill later.
     */
    public final int addRecord(byte data[], int offset, int length)
    {
        int result = 0;
        if(openCount > 0)
            try
            {
                long blockData = 0L;
                if(reading)
                    switchMode();
                // The array grows before the slot at recordCount + 1 would run off its end.
                // Example: with length 20 and recordCount 19, it grows to 40 before slot 20 is
                // used.
                if(recordCount + 1 >= offsets.length)
                {
                    int oldLength = offsets.length;
                    long oldOffsets[] = offsets;
                    offsets = new long[oldLength + 20];
                    System.arraycopy(oldOffsets, 0, offsets, 0, oldLength);
                }
                if(data != null)
                {
                    output.write(data, 0, length);
                    long offsetMask = (long)dataSize << 32;
                    blockData = offsetMask | length;
                    dataSize += length;
                }
                // The count is incremented before the store, which is why slot 0 is never used by
                // addRecord.
                recordCount++;
                offsets[recordCount] = blockData;
                return result;
            }
            catch(Exception e)
            {
                (new StringBuffer()).append("got exception:").append(e.getClass().toString()).append(", message:").append(e.getMessage()).toString();
                TextBuffer.reset();
            }
        result = -2;
        return result;
    }

    /**
     * Returns null if the store is closed, the index is past recordCount, the slot is empty, the
     * skip to the offset comes up short, or any exception occurs.
     */
    public final byte[] readBlock(int index)
    {
        byte blockData[] = null;
        if(openCount > 0)
            try
            {
                if(index <= recordCount)
                {
                    if(!reading)
                        switchMode();
                    long blockInfo;
                    if((blockInfo = offsets[index]) != 0L)
                    {
                        // Example: an entry of (100 << 32) | 30 gives length 30 and offset 100.
                        int length = (int)blockInfo;
                        int offset = (int)(blockInfo >> 32);
                        // Reopens the file at its start, then skips to the record's offset.
                        input.close();
                        input = dataFile.openDataInputStream();
                        InputStream stream = input;
                        long skippedTotal = stream.skip(offset);
                        // Up to 10 further skip calls after the first one.
                        int attemptsLeft = 10;
                        // skip() may stop short; retry a bounded number of times
                        if(skippedTotal != offset)
                        {
                            int remaining = (int)(offset - skippedTotal);
                            (new StringBuffer()).append(name).append(" : skipFully :  still has - ").append(remaining).append(" to read").toString();
                            long skipped;
                            for(; remaining > 0 && attemptsLeft > 0; remaining = (int)(remaining - skipped), attemptsLeft--)
                            {
                                skipped = stream.skip(remaining);
                                (new StringBuffer()).append(name).append(" : skipFully : skippedBytes was - ").append(skipped).append(" for offset - ").append(remaining).toString();
                                skippedTotal += skipped;
                            }
                        }
                        // If the skips still fell short, nothing is read and null is returned.
                        if(offset == skippedTotal)
                        {
                            blockData = new byte[length];
                            input.readFully(blockData);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                (new StringBuffer()).append("got exception:").append(e.getClass().toString()).append(", message:").append(e.getMessage()).toString();
                TextBuffer.reset();
            }
        return blockData;
    }

    /**
     * Counts slots, including empty ones left by addRecord(null).
     */
    public final int getNumRecords()
    {
        return recordCount;
    }

    /**
     * Returns the low 32 bits of the entry, which is 0 for an empty slot, an index past
     * recordCount, or a closed store.
     */
    public final int getRecordSize(int index)
    {
        int result = 0;
        if(openCount > 0)
            try
            {
                if(index <= recordCount)
                    result = (int)offsets[index];
            }
            catch(Exception e)
            {
                (new StringBuffer()).append("got exception:").append(e.getClass().toString()).append(", message:").append(e.getMessage()).toString();
                TextBuffer.reset();
            }
        return result;
    }

    /**
     * Forces the count to 1 so that release does a full close whatever the number of other
     * holders.
     */
    public final int forceClose()
    {
        openCount = 1;
        return release();
    }

    /**
     * Deletes both files and unregisters the name. It throws if the store is still open, so
     * callers must release first, as open does on a bad index.
     */
    protected final void delete()
    {
        try
        {
            if(openCount > 0)
                throw new Exception("Can not delete an open store");
            indexFile.delete();
            indexFile.close();
            dataFile.delete();
            dataFile.close();
            registry.unregister(name);
        }
        catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Index layout: int recordCount, int dataSize, then recordCount + 1 longs for slots
     * 0..recordCount. Two records therefore take 8 + 24 = 32 bytes.
     */
    private void writeIndex()
    {
        try
        {
            DataOutputStream output = indexFile.openDataOutputStream();
            output.writeInt(recordCount);
            output.writeInt(dataSize);
            for(int count = 0; count <= recordCount; count++)
                output.writeLong(offsets[count]);

            output.flush();
            output.close();
        }
        catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Allocates 20 spare slots beyond the stored count for later adds. Any IOException, such as a
     * truncated file, returns false so that open rebuilds the store; other throwables are
     * rethrown.
     */
    private boolean readIndex()
    {
        try
        {
            boolean result = true;
            DataInputStream indexInput = null;
            try
            {
                indexInput = indexFile.openDataInputStream();
                recordCount = indexInput.readInt();
                dataSize = indexInput.readInt();
                offsets = new long[recordCount + 20];
                for(int count = 0; count <= recordCount; count++)
                    offsets[count] = indexInput.readLong();

                indexInput.close();
            }
            catch(IOException e)
            {
                if(indexInput != null)
                    indexInput.close();
                result = false;
            }

            return result;
        }
        catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    // toggles the data file between reading and appending
    private void switchMode()
    {
        try
        {
            if(reading)
            {
                input.close();
                // The output stream opens at dataSize, so appended bytes land after the existing
                // data instead of overwriting it.
                output = dataFile.openOutputStream(dataSize);
                reading = false;
                // The index is rewritten each time the store enters append mode.
                writeIndex();
                return;
            }
            // Output is flushed and closed before reading so appended bytes are visible.
            output.flush();
            output.close();
            input = dataFile.openDataInputStream();
            input.mark(0x7fffffff);
            reading = true;
        }
        catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions from methods that do not declare them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
