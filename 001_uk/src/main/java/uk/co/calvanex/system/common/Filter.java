package uk.co.calvanex.system.common;

import java.io.File;
import java.io.FilenameFilter;

/** Filter for folder and file listsings.
 *  <p>
 *  This <code>FilenameFilter</code> determines if the file specified should 
 *  be returned or not, by matching the file name and its extension against
 *  the parts of a mask String.
 *  
 */

class Filter implements FilenameFilter 
{

    /** The full mask used.
     */
    private String mask         = null;

    /** The fileName part of the mask.
     */
    private String fileNameMask = null;

    /** The extension part of the mask.
     */
    private String extensionMask = null;  

    /** Constructs a new filter object using the provided mask.
     * 
     *  @param newMask The mask you are searching for, e.g. 'xml*.log*'.
     */
    public Filter(String newMask)
    {         
        if((newMask == null) || (newMask.length() < 1))
        {
            fileNameMask = "*";
        }
        else
        {   
            int period = newMask.lastIndexOf(".");

            // No period, must be a fileNameMask
            if(period == -1)
            {
                fileNameMask = newMask;
            }
            else
            {    
                try
                {
                    fileNameMask = newMask.substring(0, period);
                }
                catch (Exception noPre)
                {   
                }

                try
                {
                    extensionMask = newMask.substring(period + 1);
                }
                catch (Exception noPost)
                {
                }
            }
        }
    }

    /** Dertermines whether the file is accepted by the filter
     * 
     *  @param dir The directory the file resides in.
     *
     *  @param fileName The name of the file.
     *
     *  @return <BR><code>true</code>  The file is accepted.
     *          <BR><code>false</code> The file is not accepted.
     */
    public boolean accept(File dir, String fileName)
    {     
        boolean result = false;

        if("*".equalsIgnoreCase(mask))
        {
            result = true;
        }
        else
        {
            /*
             *  Name may have any type of filter,
             *  i.e. '*.log' or 'xml*'
             */
             
            boolean preFixPass  = false;
            boolean postFixPass = false;
                    
            if(fileNameMask != null)
            {
                preFixPass = preFixCheck(fileName);
            }
            else
            {
                preFixPass = true;
            }
                    
            if(extensionMask != null)
            {
                postFixPass = postFixCheck(fileName);
            }
            else
            {
                postFixPass = true;
            }
                                            
            result = (preFixPass && postFixPass);    
        }
        
        return result;  
        
    }
    
    /** Checks prefix of filename for filter.
     * 
     *  @param fileName The name of the file.
     *
     *  @return <BR><code>true</code>  The prefix is accepted.
     *          <BR><code>false</code> The prefix is not accepted.
     */
    private boolean preFixCheck(String fileName)
    {
        String preFix = null;
        boolean result = false;
    
        int period = fileName.indexOf(".");
        
        if(period > -1)
        {
            preFix = fileName.substring(0,period); 
        }    
        else
        {
            preFix = fileName; 
        }
                    
        if("*".equalsIgnoreCase(fileNameMask))
        {
            result = true;
        }
        else
        {                    
            // Name mask may end with a wild card.
            boolean wildCard = fileNameMask.endsWith("*");
            String search = wildCard ? fileNameMask.substring(0, fileNameMask.length() -1) : fileNameMask;

            try
            {
                result = wildCard ? preFix.startsWith(search) : preFix.equals(search);
            }
            catch (NullPointerException pre)
            {
                result = false;
            }
        }          
        return result;        
    }
    
    
    /** Checks post fix (i.e. file extension) of filename for filter.
     * 
     *  @param fileName The name of the file.
     *
     *  @return <BR><code>true</code>  The post fix is accepted.
     *          <BR><code>false</code> The post fix is not accepted.
     */
    private boolean postFixCheck(String fileName)
    {
        String extension = null;
        boolean result = false;
    
        int period = fileName.lastIndexOf(".");
        
        if(period > -1)
        {
            extension = fileName.substring(period + 1); 
        }    
        else
        {
            result = false; 
        }
                    
        if("*".equalsIgnoreCase(extensionMask))
        {
            result = true;
        }
        else
        {        
            // Extension mask may end with a wild card.
            boolean wildCard = extensionMask.endsWith("*");
            String search = wildCard ? extensionMask.substring(0, extensionMask.length() -1) : extensionMask;

            try
            {
                // A wild card mask may match after any period, e.g. 'log*' accepts 'a.log.1'.
                result = wildCard ? fileName.indexOf("." + search) > -1 : extension.equals(search);
            }
            catch (NullPointerException pre)
            {
                result = false;
            }
            
        } 
        
        return result;        
    }    
}
