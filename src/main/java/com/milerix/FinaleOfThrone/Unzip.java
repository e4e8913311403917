/*
 * Extracts a zip archive into a folder, entry by entry. Existing files are kept, and entries that
 * resolve outside the folder are skipped. It adds each written file's size to Unpacker's shared
 * counters, so extraction moves the same progress display.
 */
package com.milerix.FinaleOfThrone;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {
	/**
	 * Each entry name is appended directly to dst, so dst must end with a separator. The first
	 * IOException stops the whole extraction, removes the file it cut short and returns false.
	 */
	public static boolean unzip(String src, String dst) {

		ZipInputStream zis = null;
		try {

		    FileInputStream fis = new FileInputStream(src);
		    
		    zis = new ZipInputStream(new BufferedInputStream(fis));

		    ZipEntry entry;
		    
		    while ((entry = zis.getNextEntry()) != null) {
		        String fullpath = entry.getName();
		        // Splits at the last slash, e.g. "a/b/c.png" gives fName "c.png" and dir dst +
		        // "a/b". A name with no slash leaves dir empty.
		        int index = fullpath.lastIndexOf("/");
		        String fName = "";
		        String dir = "";
		        if(index > -1) 
		        {
		        	fName = fullpath.substring(index+1);
			        dir = dst + fullpath.substring(0, index);
		        }		        
		        if (entry.isDirectory()) {
		            File f = new File(dir);
		            // The canonical path must stay inside dst; otherwise the entry is skipped and
		            // extraction goes on.
		            if(!isInsideDir(dst, f))
		                continue;
		            if(! f.exists())
		                f.mkdir();
		            continue;
		        } else {
		            File f = new File(dst+fullpath);
		            if(!isInsideDir(dst, f))
		                continue;
		            // A file that already exists is neither overwritten nor counted toward
		            // progress.
		            if(!f.exists())
		            {
		                f.createNewFile();
		                FileOutputStream fos = new FileOutputStream(f);

		                byte[] data = new byte[4096];
		                int count;
		                int total = 0;
		                BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
		                
		                try {
		                    while ((count = zis.read(data, 0, 4096)) != -1) {
		                         bos.write(data, 0, count);
		                         total += count;
		                    }
		                    bos.flush();
		                } catch (IOException e) {
		                    // The file is removed, so that the next run does not keep it as it is.
		                    fos.close();
		                    f.delete();
		                    throw e;
		                }
		                bos.close();

		                // Uncompressed bytes are added, matching how Unpacker counts copied asset
		                // bytes.
		                Unpacker.fileCount += total;
		                Unpacker.sendUpdateMessage();
		                fos.close();
		            }
		        }
		    }
		} catch (IOException e) {
	
		    e.printStackTrace();
		    return false;
		} finally {
		    if (zis != null)
		    try {
		        zis.close();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}
		return true;
	}
	
	 private static void _unzip() {
    }

	/**
	 * Both paths are resolved first, so "/x/data/../y" becomes "/x/y" and fails against base
	 * "/x/data".
	 */
	private static boolean isInsideDir(String base, File f) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String path = f.getCanonicalPath();
		// The trailing separator stops a sibling such as "/x/data2" from matching base "/x/data".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}
}
