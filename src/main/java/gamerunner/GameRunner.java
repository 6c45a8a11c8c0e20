/*
 * Picks a run mode from the command-line arguments, builds a java command line for DangerZone.jar
 * in the current directory with heap and direct-memory limits for that mode, and passes it to
 * Runnit.launch. main first calls readConfig, which fills the three static heap sizes from
 * DangerZone.properties through getPropertyInt, so those values are loaded before any command is
 * built. On 64-bit systems the heap size comes from those fields, and other systems get fixed
 * limits. After the loop main ends the process with exit status 0.
 */
package gamerunner;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GameRunner { 

    /**
     * Heap sizes in gigabytes for the 64-bit client, single-player and server launches. They start
     * at 2, and readConfig replaces them with values clamped to 1..16.
     */
    public static int client_max_g = 2;
    public static int single_max_g = 2;
    public static int server_max_g = 2;
       
    public static void main(final String[] args) throws InterruptedException, IOException {
        
        final String curdir = System.getProperty("user.dir");
        final List<String> cmdarray = new ArrayList<>();
        // True when os.arch contains "64", as in "amd64" or "aarch64". Any other architecture gets
        // the fixed, smaller limits below.
        final boolean bits64mode = System.getProperty("os.arch").indexOf("64") != -1;
        Thread.sleep(1500);
        
        // Must run before the loop so the -Xmx values reflect the properties file. If the file is
        // missing, all three stay 2.
        readConfig();
        
        // At least two arguments are needed. A single argument such as "client" launches nothing,
        // and the process just exits.
        if(args.length > 1) {
            // Every branch ends with break, so the first argument containing a mode word decides
            // the mode. The checks go client, then server, then singleplayer, so an argument like
            // "clientserver" runs the client.
            for(int i = 0; i < args.length; ++i) {

                //
                // Client mode
                //

                if(args[i].contains("client")) {
                    
                    // add the 'java'
                    try {
                        // If no JRE executable is found, the loop is left and nothing is launched.
                        cmdarray.add(Runnit.getJreExecutable().toString());
                    } catch (final FileNotFoundException ex) { break; }
                    
                    //options
                    if(!bits64mode) {
                        cmdarray.add("-Xmx750m");
                        cmdarray.add("-XX:MaxDirectMemorySize=1g");
                    } else {
                        // With client_max_g at 4 this adds "-Xmx4g".
                        cmdarray.add(String.format("-Xmx%dg", GameRunner.client_max_g));
                        cmdarray.add("-XX:MaxDirectMemorySize=2g");
                    }
                    final String where = curdir+"/DangerZone.jar";
                    cmdarray.add("-jar");
                    cmdarray.add(where);
                    
                    //args
                    cmdarray.add("client");
                    cmdarray.add("-client");
                    cmdarray.add("--client");
                    
                    //run
                    try {                      
                        // Any IOException or InterruptedException from the launch is ignored, so
                        // the process still exits with 0.
                        Runnit.launch("client", cmdarray, 1000);
                    } catch(final IOException | InterruptedException e) {}
                    break;

               // 
               // Server mode
               //  

                } else if(args[i].contains("server")) {
                    
                    // add the 'java'
                    try {
                        cmdarray.add(Runnit.getJreExecutable().toString());
                    } catch (final FileNotFoundException ex) { break; }
                    
                    //options
                    if(!bits64mode) {
                        cmdarray.add("-Xmx1g");
                        cmdarray.add("-XX:MaxDirectMemorySize=500m");
                    } else {
                        cmdarray.add(String.format("-Xmx%dg", GameRunner.server_max_g));
                        cmdarray.add("-XX:MaxDirectMemorySize=1g");
                    }
                    final String where = curdir+"/DangerZone.jar";
                    cmdarray.add("-jar");
                    cmdarray.add(where);

                    //args
                    cmdarray.add("server");
                    cmdarray.add("-server");
                    cmdarray.add("--server");

                    //run
                    try {                      
                        // The server passes 100000 here, where the client and single-player pass
                        // 1000.
                        Runnit.launch("server", cmdarray, 100000);
                    } catch(final IOException | InterruptedException e) {}
                    break;

                // 
                // Single Player mode
                // 

                } else if(args[i].contains("singleplayer")) {
                    
                    // add the 'java'
                    try {
                        cmdarray.add(Runnit.getJreExecutable().toString());
                    } catch (final FileNotFoundException ex) { break; }
                    
                    //options
                    if(!bits64mode) {
                        cmdarray.add("-Xmx1g");
                        cmdarray.add("-XX:MaxDirectMemorySize=1g");
                    } else {
                        cmdarray.add(String.format("-Xmx%dg", GameRunner.single_max_g));
                        cmdarray.add("-XX:MaxDirectMemorySize=2g");
                    }
                    final String where = curdir+"/DangerZone.jar";
                    cmdarray.add("-jar");
                    cmdarray.add(where);

                    //run
                    try {                      
                        Runnit.launch("singleplayer", cmdarray, 1000);
                    } catch(final IOException | InterruptedException e) {}
                    break;
                }
            }
        }
        
        System.exit(0);
        
    }

    private static void readConfig() {
        
        InputStream input = null;
        final Properties prop = new Properties();
        
        try {
            
            // The name is relative, so the file is looked up in the working directory. A missing
            // file throws FileNotFoundException, which is caught below and leaves the defaults.
            input = new FileInputStream("DangerZone.properties");            
            prop.load(input);        
            // If load throws, none of these lines run, so all three keep their earlier values.
            GameRunner.client_max_g = getPropertyInt(prop, "ClientMaxG", 1, 16, 2);
            GameRunner.single_max_g = getPropertyInt(prop, "SingleMaxG", 1, 16, 2);
            GameRunner.server_max_g = getPropertyInt(prop, "ServerMaxG", 1, 16, 2);
        
        } catch (final IOException ex) {
        }
        // The stream is closed only if it was opened, and a failing close is ignored.
        if (input != null) {
            try {
                input.close();
            } catch (final IOException e) {
            }
        }

    }
        
    /**
     * Returns dflt when the property is absent or not a whole number. Otherwise the value is
     * clamped to min..max, so "32" gives 16 and "0" gives 1.
     */
    public static int getPropertyInt(final Properties prop, final String propname, int min, int max, int dflt) {
  
        int retval = dflt;
        final String s = prop.getProperty(propname);
        if(s != null) {
            try {
                // Properties.load drops the leading blanks of a value but keeps trailing ones, so
                // "4 " fails here and yields dflt.
                retval = Integer.parseInt(s);
            } catch(final NumberFormatException e) {
                return dflt;
            }
            if(retval < min) {
                retval = min;
            }
            if(retval > max) {
                retval = max;
            }
        }
        return retval;
        
    }
    
}
