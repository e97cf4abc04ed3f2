/*
 * A benchmark that writes ten million bytes into one entry of a zip-mode FileManager, saves it as
 * an archive and clears the manager. It prints heap size before and after, and the elapsed time in
 * between.
 */
package app.annotation;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class PatchDemo
{
    public PatchDemo()
    {
    }

    public void runBenchmark()
    {
        ErrorLog.setEnabled( true );
        byte[] content = new byte[10000000];
        // Fills the buffer in runs of ten equal bytes: i runs from 0 to 999,999 and each random
        // value is written at i*10 through i*10+9.
        for( int i = 0; i < content.length / 10; i++ )
        {
            byte b = ( byte )( Math.random() * 255 );
            for( int j = 0; j < 10; j++ )
            {
                content[i * 10 + j] = b;
            }
        }
        FileManager manager = new FileManager( FileManager.MODE_ZIP_ENTRY );
        ManagedFile file = manager.getOrCreateEntry( "a.txt" );
        System.out.println( Runtime.getRuntime().totalMemory() );
        // The measured time covers the write, the save and the clear.
        long time = System.currentTimeMillis();
        try
        {
            OutputStream os = file.getOutputStream();
            os.write( content );
            os.close();
        }
        catch( Exception e )
        {
            ErrorLog.logException( e );
        }
        try
        {
            manager.saveAs( new File( "C:\\Documents and Settings\\demo\\Desktop\\daily_clean\\xxx.zip" ) );
        }
        catch( PatchException e )
        {
            ErrorLog.logException( e );
        }

        manager.clear();
        System.out.println( System.currentTimeMillis() - time );
        System.out.println( Runtime.getRuntime().totalMemory() );
    }

    public static void main( String[] args )
    {
        PatchDemo demo = new PatchDemo();
        demo.runBenchmark();
        System.gc();
        try
        {
            // Blocks until a byte, or end of input, arrives on standard input before the program
            // exits.
            System.in.read();
        }
        catch( IOException e )
        {
            ErrorLog.logException(e);
        }
    }
}
