package uk.co.calvanex.system.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;

/**
** This class will store information as 64 byte blocks which contain header information
** describing some of the contents
*/

public class RandomAccessBlockedFile extends BlockedFile {
    
    private RandomAccessFile file;
    private String filename;
    private long endOfFile;

    /**
    ** Open the file for updating. If the file already exists then record the session number as one more
    ** than the session number of the last block in the file.
    */

    public RandomAccessBlockedFile( String filename ) throws IOException {

        // Mode "rw" creates the file when it is absent, so a new file starts with endOfFile 0 and
        // the inherited session untouched.
        this.file = new RandomAccessFile( filename, "rw" );
        try {
        this.filename = filename;
        this.endOfFile = file.length();

        if ( this.endOfFile > 0 ) { // file exists so find the session

            byte[] b = new byte[2];
            // The second byte of the final 64-byte block holds the session. An existing file
            // shorter than 64 bytes makes the seek fail with IOException.
            this.readBytes( b, this.endOfFile - BLOCKSIZE );
            this.session = b[1] + 1;
        }
        } catch ( IOException exc ) {
            this.file.close();
            throw exc;
        }

    }

    /**
    ** Get the last position in the file
    */

    public long endOfFile() {
        return this.endOfFile;
    }

    /**
    ** Close the file
    */

    public void close() throws IOException {
        this.file.close();
    }

    /**
    ** Delete the file by renaming it to a bak file.
    */

    public void delete() throws IOException {
            
        this.close();
        
        File thisFile = new File( this.filename );
        String name = thisFile.getName();
        int i = name.lastIndexOf( '.' );
        if ( i >= 0 ) name = name.substring( 0, i );
        // For example, data.blk becomes data.bak in the same directory. Any older .bak is removed
        // first so it cannot block the rename.
        File bakFile = new File( thisFile.getParent(), name + ".bak" );
        bakFile.delete();
        if ( !thisFile.renameTo( bakFile ) ) throw new IOException();
    }
    
    /**
    ** Read bytes from a specified postition
    */

    public synchronized void readBytes( byte[] data, long position ) throws IOException {
        // Synchronized with appendBytes because both move the shared file pointer.
        this.file.seek( position );
        this.file.readFully( data );
    }

    /**
    ** Append bytes to the end of the file
    */

    public synchronized void appendBytes( byte[] data ) throws IOException {

        // Seeks to the real length rather than the cached endOfFile, which is refreshed
        // afterwards.
        this.file.seek( this.file.length() );
        this.file.write( data );
        this.endOfFile = this.file.length();
    }

    /**
    ** Flush the file
    */

    public void flush() throws IOException {
        // sync the file descriptor so that data and metadata reach the disk
        try {
            // Sync failures are ignored; other IOExceptions from getFD still propagate.
            this.file.getFD().sync();
        } catch ( SyncFailedException exc ) {} // ignore errors
    }

}
