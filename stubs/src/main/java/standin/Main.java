// Stand-in host (stubs/): the start command. Starts the game in $GAME_DIR (default ./run) and reads console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Main {
    private static final String END = new String("end of input");

    private Main() {}

    public static void main(String[] args) throws Exception {
        String dir = System.getenv("GAME_DIR");
        Game game = Game.start(Path.of(dir == null || dir.isEmpty() ? "run" : dir), System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) lines.put(line);
            } catch (Exception ignored) {
                // end of input either way
            }
            lines.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        // One line a tick; with none waiting the game just ticks.
        while (!game.isStopped()) {
            String line = lines.poll();
            if (line == END) game.quit();
            else if (line != null) game.run(line);
            else game.tick();
        }
        System.out.flush();
        System.exit(0);
    }
}
