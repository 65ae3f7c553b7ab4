// Stand-in host: the output sink; every player-visible line (chat, titles, sounds, boss bars, packets, console replies) goes through here.
package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Out {
    // Every line printed so far, oldest first (for tests).
    public static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());

    private Out() {}

    public static void line(String text) {
        LINES.add(text);
        System.out.println(text);
        System.out.flush();
    }
}
