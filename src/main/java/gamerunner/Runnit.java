package gamerunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Runnit {

    /** The java launcher of the JRE that runs this launcher. */
    public static File getJreExecutable() throws FileNotFoundException {
        final String exe = System.getProperty("os.name").startsWith("Windows") ? "java.exe" : "java";
        final File java = new File(new File(System.getProperty("java.home"), "bin"), exe);
        if(!java.isFile()) {
            throw new FileNotFoundException(java.toString());
        }
        return java;
    }

    /**
     * Starts cmdarray in the working directory on this console and waits up to waitMillis for it;
     * a game still running then goes on by itself.
     */
    public static void launch(final String name, final List<String> cmdarray, final int waitMillis) throws IOException, InterruptedException {
        System.out.println("Launching " + name + ": " + String.join(" ", cmdarray));
        final Process process = new ProcessBuilder(cmdarray).inheritIO().start();
        if(process.waitFor(waitMillis, TimeUnit.MILLISECONDS)) {
            System.out.println(name + " exited with code " + process.exitValue());
        }
    }

}
