/*
 * Moves a file to a destination path, replacing any file already there, and reports failure as an
 * unchecked exception. A failed delete of the old destination or a failed renameTo becomes an
 * IOException. rethrowUnchecked then throws it even though renameFile declares no checked
 * exception.
 */
package com.calvizo.launcher.util;

import java.io.File;
import java.io.IOException;

public class FileRenamer
{
    public static void renameFile(String originalFilePath, String destinationFilePath)
    {
        File requestFile = new File(originalFilePath);
  
        try 
        {
            File newfile = new File(destinationFilePath);
  
            if(newfile.exists())
            {
               if (false == newfile.delete()) 
               {
                   throw new IOException(originalFilePath
                           + " was not successfully renamed to " + destinationFilePath);
               }
            }

            if (false == requestFile.renameTo(newfile)) 
            {
                 throw new IOException(originalFilePath
                            + " was not successfully renamed to " + destinationFilePath);
            }
        }
        catch (IOException e)
        {
            // The generic cast is erased at runtime, so the original IOException itself reaches
            // the caller. The leading throw is never reached, but it lets the catch block end
            // without falling through.
            throw FileRenamer.<RuntimeException>rethrowUnchecked(e);
        }

        requestFile.delete();
    }

    // Rethrows a checked exception without declaring it in the signature
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
