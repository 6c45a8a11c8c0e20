// Stand-in for the game that GameRunner launches (a host program, not rebuilt here): prints how it was started.
import java.lang.management.ManagementFactory;
import java.util.Arrays;

public class StandInGame {

    public static void main(final String[] args) {
        System.out.println("options: " + ManagementFactory.getRuntimeMXBean().getInputArguments());
        System.out.println("arguments: " + Arrays.asList(args));
    }

}
