/*
 * Maps URLs to files named by their md5 hash inside one cache directory. The directory is a
 * FlipSocial folder on external storage when it is mounted, or the app's internal cache otherwise.
 * Three methods delete files in bulk: everything, everything except the three PageHandler marker
 * pages, or only files older than a number of days.
 */
package com.talderia.android.flipsocial.cache;

import android.content.Context;
import android.os.Environment;

import com.talderia.android.flipsocial.utils.L;
import com.talderia.android.flipsocial.utils.Utils;

import java.io.File;
import java.util.Date;

public class FileCache 
{    
    private File cacheDir;
    
    /**
     * No separator is inserted, so cDir must end with one, e.g. "/x/cache/" plus the hash names a
     * file inside that folder.
     */
    public static File getFileCacheFromUrl(String cDir,String url)
    {
    	String filename = Utils.md5(url);
        return new File(cDir+filename);
    }
    
    public FileCache(Context context)
    {
    	this(context,"");
    }

    public FileCache(Context context,String fDir)
    {
        // A non-empty subfolder gets a leading slash, e.g. "pages" gives FlipSocial/pages, while
        // an empty one keeps plain FlipSocial.
        if(!fDir.equals(""))
        	fDir="/"+fDir;
    	
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        	cacheDir = new File(Environment.getExternalStorageDirectory(),"FlipSocial"+fDir);
        else
            cacheDir = context.getCacheDir();
        
        // mkdirs creates every missing parent of the path on first use.
        if (!cacheDir.exists())
        	cacheDir.mkdirs();
    }

    public String getCacheDir()
    {
    	return cacheDir.getAbsolutePath();
    }
    
    public File getFile(String url)
    {
        String filename = Utils.md5(url);
        return new File(cacheDir, filename);
    }
    
    public void clear()
    {
    	int numFilesDeleted = 0;
    	// listFiles returns null when the path is not a directory or cannot be read, and then
    	// nothing is deleted or logged.
    	File[] files = cacheDir.listFiles();
    	if(files != null)
    	{
    		for (File f : files)
    		{
    			// The first, last and real last page markers survive clear; only clearAll removes
    			// them.
    			if(f.getName().equals(PageHandler.MD5_FIRSTPAGE) || f.getName().equals(PageHandler.MD5_LASTPAGE) || f.getName().equals(PageHandler.MD5_REALLASTPAGE))
    				continue;
    			
    			// Only successful deletions are counted, so non-empty subfolders and locked files
    			// are left and not counted.
    			if(f.delete())
    				numFilesDeleted++;
    		}
    		
    		L.d("Cache cleared, "+numFilesDeleted+" files deleted!");
        }
    }
    
    public void clearAll()
    {
    	int numFilesDeleted = 0;
    	File[] files = cacheDir.listFiles();
    	if(files != null)
    	{
    		for (File f : files)
    			if(f.delete())
    				numFilesDeleted++;
    		
    		L.d("All Cache cleared, "+numFilesDeleted+" files deleted!");
        }
    }

    public void clearCacheBeforeDays(int DaysToDelete)
    {
        File[] files = cacheDir.listFiles();
        int numFilesDeleted = 0;
        if(files != null)
        {
            for (File f : files)
            {
                Long toDaysAgo = new Date().getTime();
                // 24L makes the product long, so large day counts do not overflow int. For
                // example, 7 days is 604,800,000 ms before now, and files modified earlier are
                // deleted.
                toDaysAgo = toDaysAgo-(DaysToDelete*24L*60*60*1000);
                if(f.lastModified() < toDaysAgo) {
                    if (f.delete())
                        numFilesDeleted++;
                }
            }

            L.d(DaysToDelete+" days of Cache cleared, "+numFilesDeleted+" files deleted!");
        }
    }
}
