/*
 * Plain holder for one media entry: the constructor sets its name, author, version, path and raw
 * bytes, and leaves icon for callers to assign.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MediaItem 
{
    public String name;
    public String author;
    public String version;
    public byte[] data;

    public String path;
    public Image icon;

    public MediaItem(Catalog catalog, String name, String author, String version, String path, byte[] data) 
    {
        this.name = name;
        this.author = author;
        this.version = version;
        this.path = path;
        this.data = data;
    }

}
