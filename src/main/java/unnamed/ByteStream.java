package unnamed;

/**
 * A byte source with a total length, a current position and seeking.
 */
public interface ByteStream 
{
    byte[] readBlock(int index);

    int read(byte[] data, int offset, int length);

    int available();

    int length();
    
    int position();

    int seek(int index);

    int copyTo(int index, byte[] data, int offset, int length);

}
