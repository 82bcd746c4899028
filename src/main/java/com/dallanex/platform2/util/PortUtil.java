/*
 * Tests whether a local TCP port is free by binding a ServerSocket to it and closing it straight
 * away.
 */
package com.dallanex.platform2.util;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortUtil {

    private static Log log = LogFactory.getLog(PortUtil.class);
    
    /**
     * Any IOException from the bind counts as in use. Port 0 binds an ephemeral port, so it
     * normally reports false.
     */
    public static boolean isLocalPortInUse(int port){
        boolean used = false;
        ServerSocket ss = null;
        try {
            ss = new ServerSocket(port);  
            used = false;  
        } catch (IOException e) {  
            used = true;  
        } finally {
            try{
                if(ss!=null){
                    // Closing releases the port again so the check does not keep holding it. A
                    // failure here is only logged and leaves the result as it is.
                    ss.close();
                }
            }catch(IOException e){
                log.warn(e.getMessage(),e);
            }
        } 
        return used;
    }
    
    public static boolean isHostValid(String host){
    	boolean valid = false;
    	//TODO 待完善
    	valid = true;
    	return valid;
    }
}
