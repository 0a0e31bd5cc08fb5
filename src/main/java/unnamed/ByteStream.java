package unnamed;

/**
 * A byte source with a total length, a current position and seeking.
 */
public interface ByteStream 
{
    byte[] readBlock(int length);

    int read(byte[] buffer, int bufferOffset, int length);

    int available();

    int length();
    
    int position();

    int seek(int offset);

    int copyTo(int offset, byte[] _buffer, int _offset, int len);

}
