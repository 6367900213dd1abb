/*
 * Presents a transactional view of files held by an index. Lookups and new files are wrapped as
 * TFile objects and cached by name, and deletions go through both the index and the cache. Commit
 * first makes every registered auto-persist object persist, then ends the index transaction and
 * resets each cached file. A read-only instance refuses new files and rolls back instead of
 * committing. Auto-persist objects are kept unique by name, and components are stored under a
 * combined type and name key.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;

public class TFileSystem
{
    private final static ILogHandler    log                 = IDebug.debug.getLogHandler( TFileSystem.class.getName() );
    
    protected TFileSystemFactory.Index  index;
    protected boolean                   readOnly;
    /**
     * Maps each name to its TFile, so repeated lookups return the same object; commit and rollback
     * reset the entries but keep them.
     */
    private Map                         cache               = new HashMap();
    /**
     * Ordered by the name comparator, so two objects with the same name count as one entry.
     */
    private Set                         autoPersists;
    private Map                         components          = new HashMap();

    protected TFileSystem( TFileSystemFactory.Index index )
    {
        this.index = index;
        autoPersists = new TreeSet( new AutoPersistComparator() );
    }
    
    public IConfigManager getConfigManager()
    {
        return index.getTfsFactory().getConfigManager();
    }
    
    public TFile findFile( String name ) throws IOException
    {
        TFile tFile = (TFile)cache.get( name );
        // A cache hit skips the index, so a file made by newFile is found before the index knows
        // of it.
        if( tFile != null ) return tFile;
        
        File rFile = index.findFile( name );
        if( rFile == null ) return null;        // not found
        tFile = new TFile( this, name, rFile );
        cache.put( name, tFile );
        return tFile;
    }
    
    public TFile newFile( String name ) throws IOException
    {
        if( readOnly )
            throw new IOException( "Read only" );
        
        // Existence is checked against the index only, and the new TFile gets no underlying file
        // because none exists yet.
        File file = index.findFile( name );
        if( file != null )
            throw new IOException( "File already exists: " + name );
        TFile tFile = new TFile( this, name, null );
        cache.put( name, tFile );
        return tFile;
    }
    
    public TFile[] list() throws IOException
    {
        String[] names = index.list();
        TFile[] tFiles = new TFile[ names.length ];
        for( int i = 0; i < names.length; i++ )
        {
            tFiles[i] = findFile( names[i] );
        }
        return tFiles;
    }
    
    public String toString()
    {
        try
        {
            TFile[] files = list();
            StringBuffer buffer = new StringBuffer( 100 * files.length );
            for( int i = 0; i < files.length; i++ )
                buffer.append( files[i] ).append( ";" );
            return buffer.toString();
        }
        catch( IOException e )
        {
            // Only IOException is caught, and its message is returned so that toString itself does
            // not throw it.
            log.logWarn( "", e );
            return e.getMessage();
        }
    }
    
    protected void delete( TFile file ) throws IOException
    {
        index.remove( file.getName() );
        cache.remove( file.getName() );
    }
    
    public void commit() throws IOException, InterruptedException
    {
        Iterator iter = autoPersists.iterator();
        while( iter.hasNext() )
        {
            ITAutoPersist autoPersist = (ITAutoPersist)iter.next();
            // Auto-persist objects write before the index commits, so their changes are part of
            // the transaction.
            autoPersist.persist( true );
        }
        if( !readOnly )
            index.commit();
        else
            rollback();
        resetCache();   
    }
    
    public void rollback() throws IOException
    {
        index.rollback();
        resetCache();
        // Auto-persist objects are cleared only after the index and cached files have been rolled
        // back.
        Iterator iter = autoPersists.iterator();
        while( iter.hasNext() )
        {
            ITAutoPersist autoPersist = (ITAutoPersist)iter.next();
            autoPersist.clear( true );
        }
    }
    
    private void resetCache() throws IOException
    {
        Iterator iter = cache.values().iterator();
        while( iter.hasNext() )
        {
            TFile tFile = (TFile)iter.next();
            tFile.reset();
        }
    }

    public void finalize() throws Throwable
    {
        super.finalize();
        // Rolls back a transaction still open when the object is collected.
        if( index.isOpen() )
        {
            log.logWarn( "Transaction still open in finalize()" );
            index.rollback();
        }
    }
    
    public void addAutoPersist( ITAutoPersist autoPersist )
    {
        // TreeSet.add keeps an existing equal entry, so the old object with this name must be
        // removed first for the new one to take its place.
        autoPersists.remove( autoPersist ); // Replace any entry with the same name
        autoPersists.add( autoPersist );
    }
    
    public Object getComponent( String type, String name )
    {
        // Type "queue" and name "main" give the key "queue^main".
        return components.get( type + "^" + name );
    }
    
    public void putComponent( String type, String name, Object comp )
    {
        components.put( type + "^" + name, comp );
    }
    
    public void removeComponent( String type, String name )
    {
        components.remove( type + "^" + name );
    }


    public static class AutoPersistComparator implements Comparator
    {
        public int compare( Object o1, Object o2 )
        {
            String s1 = ((ITAutoPersist)o1).getName();
            String s2 = ((ITAutoPersist)o2).getName();

            // Compares by name alone.
            return s1.compareTo( s2 );
        }

    }

}
