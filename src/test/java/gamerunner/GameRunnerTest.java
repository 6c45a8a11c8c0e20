/*
 * Runs the launcher as a separate JVM in a temporary directory and checks which heap and
 * direct-memory options and which program arguments the started game printed. Each test first
 * fills the directory through gameAndSettings, except the missing-jar case, and then calls run,
 * which requires exit code 0. The last test calls getPropertyInt directly instead.
 */
package gamerunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameRunnerTest {

    @TempDir
    Path dir;

    /** Runs the launcher in dir as a user would, returns all that it and the game printed; it must exit 0. */
    private String run(final String... javaArgs) throws IOException, InterruptedException {
        // The classpath is made absolute because the child runs in dir, where "target/classes"
        // would not resolve.
        final List<String> cmd = new ArrayList<>(List.of(Runnit.getJreExecutable().toString(), "-cp", Paths.get("target/classes").toAbsolutePath().toString()));
        cmd.addAll(Arrays.asList(javaArgs));
        // Merging stderr into stdout lets one read collect everything, so a full stderr pipe
        // cannot stall the child.
        final Process process = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        // readAllBytes returns only when every writer has closed the pipe, so it also catches the
        // game's output, which reaches this pipe through inheritIO in Runnit.launch.
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The captured output is the failure message, so a nonzero exit shows what was printed.
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    private void gameAndSettings(final String settings) throws IOException {
        Files.copy(Paths.get("target/DangerZone.jar"), dir.resolve("DangerZone.jar"));
        // A null value writes no properties file, so the launcher's defaults are exercised.
        if(settings != null) {
            Files.writeString(dir.resolve("DangerZone.properties"), settings);
        }
    }

    @Test
    void clientUsesClientMaxG() throws Exception {
        gameAndSettings("ClientMaxG=3\nServerMaxG=5\n");
        final String out = run("gamerunner.GameRunner", "play", "client");
        assertTrue(out.contains("options: [-Xmx3g, -XX:MaxDirectMemorySize=2g]"), out);
        assertTrue(out.contains("arguments: [client, -client, --client]"), out);
    }

    @Test
    void serverClampsServerMaxG() throws Exception {
        gameAndSettings("ServerMaxG=40\n");
        final String out = run("gamerunner.GameRunner", "play", "server");
        // ServerMaxG=40 is expected to come out as 16g, so the setting is capped.
        assertTrue(out.contains("options: [-Xmx16g, -XX:MaxDirectMemorySize=1g]"), out);
        assertTrue(out.contains("arguments: [server, -server, --server]"), out);
        assertTrue(out.contains("server exited with code 0"), out);
    }

    @Test
    void singleplayerWithoutSettingsFile() throws Exception {
        gameAndSettings(null);
        final String out = run("gamerunner.GameRunner", "play", "singleplayer");
        assertTrue(out.contains("options: [-Xmx2g, -XX:MaxDirectMemorySize=2g]"), out);
        assertTrue(out.contains("arguments: []"), out);
    }

    @Test
    void thirtyTwoBitJvmIgnoresSettings() throws Exception {
        gameAndSettings("ClientMaxG=3\n");
        // Placed before the class name, -Dos.arch=x86 becomes a system property of the launcher,
        // and ClientMaxG=3 is expected to give way to 750m.
        final String out = run("-Dos.arch=x86", "gamerunner.GameRunner", "play", "client");
        assertTrue(out.contains("options: [-Xmx750m, -XX:MaxDirectMemorySize=1g]"), out);
    }

    @Test
    void oneArgumentLaunchesNothing() throws Exception {
        gameAndSettings(null);
        final String out = run("gamerunner.GameRunner", "client");
        assertFalse(out.contains("arguments:"), out);
    }

    @Test
    void missingGameJarIsReported() throws Exception {
        // No jar is copied, yet the launcher must still exit 0 and report the game's nonzero code.
        final String out = run("gamerunner.GameRunner", "play", "server");
        assertTrue(out.matches("(?s).*server exited with code [1-9].*"), out);
    }

    @Test
    void getPropertyIntDefaultsAndClamps() {
        final Properties prop = new Properties();
        prop.setProperty("Low", "0");
        prop.setProperty("High", "32");
        // Traced: "Absent" gives the default 2, "Low" 0 is raised to 1 and "High" 32 is lowered to
        // 16.
        assertEquals(2, GameRunner.getPropertyInt(prop, "Absent", 1, 16, 2));
        assertEquals(1, GameRunner.getPropertyInt(prop, "Low", 1, 16, 2));
        assertEquals(16, GameRunner.getPropertyInt(prop, "High", 1, 16, 2));
    }

}
