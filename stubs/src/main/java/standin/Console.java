// Stand-in host program: where the host prints what the game shows (one line each).
package standin;

import java.io.PrintStream;

public final class Console {
    public static PrintStream out = System.out;

    private Console() {}

    public static void line(String text) {
        out.println(text);
        out.flush();
    }
}
