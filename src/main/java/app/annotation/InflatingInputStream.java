/*
 * Reads raw deflate data, with no zlib header or trailer, and returns the inflated bytes; by
 * default it uses a 512-byte buffer and an Inflater in nowrap mode.
 */
package app.annotation;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Inflates raw deflated data (no zlib header).
 */
public class InflatingInputStream
    extends InflaterInputStream
{
    public InflatingInputStream(InputStream in, Inflater inf, int size)
    {
        super(in, inf, size);
    }
    
    public InflatingInputStream(InputStream in, Inflater inf)
    {
        this(in, inf, 512);
    }
    
    public InflatingInputStream(InputStream in)
    {
        this(in, new Inflater(true));
    }

}
