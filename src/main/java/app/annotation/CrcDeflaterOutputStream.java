/*
 * Compresses written bytes as raw deflate data and keeps a CRC-32 of the uncompressed input, so
 * once writing is finished a caller can read the checksum and the uncompressed and compressed byte
 * counts that a zip entry records.
 */
package app.annotation;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * A DeflaterOutputStream that calculates/keeps a CRC for the bytes that are written.
 */
public class CrcDeflaterOutputStream
    extends DeflaterOutputStream
{
    protected CRC32 crc = new CRC32();
    
    
    public CrcDeflaterOutputStream(OutputStream out, Deflater def, int size)
    {
        super(out, def, size);
    }

    public CrcDeflaterOutputStream(OutputStream out, Deflater def)
    {
        this(out, def, 512);
    }

    public CrcDeflaterOutputStream(OutputStream out)
    {
        // The nowrap flag makes the deflater emit raw deflate data with no zlib header or trailer,
        // the form stored inside zip entries.
        this(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
    }


    public void write(byte[] b, int off, int len) throws IOException
    {
        // let super do super work.
        super.write(b,off,len);
        // update the current CRC.
        crc.update(b,off,len);
    }
    
    public long getCrc()
    {
        return crc.getValue();
    }


    public int getUncompressedSize()
    {
        return def.getTotalIn();
    }
    
    public int getCompressedSize()
    {
        return def.getTotalOut();
    }



}
