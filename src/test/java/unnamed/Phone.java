package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Starts the game the way a phone does: MicroEmulator (headless, records in memory) loads
 * Default.GameMIDlet through its own MIDlet class loader, so the game's classes are reached by
 * reflection. Key presses go to the game's canvas.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_0 = 48, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56, KEY_9 = 57, STAR = 42, POUND = 35;

    private static Object midlet;

    private Phone() {
    }

    static void start() throws Exception {
        System.setOut(new java.io.PrintStream(new Tee(System.out), true));
        System.setErr(new java.io.PrintStream(new Tee(System.err), true));
        System.setProperty("java.awt.headless", "true");
        // The test resources (missions the tests give) are the MIDlet's resources too.
        String testResources = new java.io.File(Phone.class.getResource("/Missions").toURI()).getParent();
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclasspath", testResources, "--resizableDevice", "240", "320", "Default.GameMIDlet" });
        midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
    }

    static Class<?> type(String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    static Object game() throws Exception {
        return type("unnamed.ConditionRegistry").getMethod("getInstance").invoke(null);
    }

    /** A field of the game (ConditionRegistry), or of another class when owner is a class name. */
    static Object get(String field) throws Exception {
        return field(type("unnamed.ConditionRegistry"), field).get(game());
    }

    static Object get(String owner, String field) throws Exception {
        return field(type(owner), field).get(null);
    }

    static void set(String field, Object value) throws Exception {
        field(type("unnamed.ConditionRegistry"), field).set(game(), value);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int screen() throws Exception {
        Object game = game();
        return game == null ? -1 : ((Number) get("screenMode")).intValue();
    }

    /** Presses and releases a key, holding it for a few frames as a thumb does. */
    static void press(int keyCode) throws Exception {
        Object canvas = midlet.getClass().getField("canvas").get(midlet);
        Method down = canvas.getClass().getMethod("keyPressed", int.class);
        Method up = canvas.getClass().getMethod("keyReleased", int.class);
        down.invoke(canvas, keyCode);
        Thread.sleep(200);
        up.invoke(canvas, keyCode);
        Thread.sleep(200);
    }

    /** Holds a key down for the given time, as a thumb resting on it. */
    static void hold(int keyCode, long millis) throws Exception {
        Object canvas = midlet.getClass().getField("canvas").get(midlet);
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        Thread.sleep(millis);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
        Thread.sleep(100);
    }

    /** Puts a thumb on a key (down) or lifts it (up). */
    static void down(int keyCode) throws Exception {
        Object canvas = midlet.getClass().getField("canvas").get(midlet);
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
    }

    static void up(int keyCode) throws Exception {
        Object canvas = midlet.getClass().getField("canvas").get(midlet);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
    }

    /** A field of any game object (a Sprite, say). */
    static Object of(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        throw new NoSuchFieldException(name);
    }

    static int num(Object owner, String name) throws Exception {
        return ((Number) of(owner, name)).intValue();
    }

    static int num(String field) throws Exception {
        return ((Number) get(field)).intValue();
    }

    /** Waits until the game shows the screen; false after the time runs out. */
    static boolean waitFor(int screen, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (screen() == screen)
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits until a number field of the game holds the value; false after the time runs out. */
    static boolean waitFor(String field, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (((Number) get(field)).intValue() == value)
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits until a boolean field of the game holds the value; false after the time runs out. */
    static boolean waitFor(String field, boolean value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (((Boolean) get(field)).booleanValue() == value)
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Starts the phone and goes as a player does past the logo and the cartoon to the title menu. */
    static void startAtTitle() throws Exception {
        start();
        if (!waitFor(14, 15000))
            throw new AssertionError("no cartoon");
        Thread.sleep(500);
        press(SOFT_RIGHT);
        press(FIRE);
        if (!waitFor(12, 5000) || !waitFor("layoutReady", 1, 10000))
            throw new AssertionError("no title menu");
    }

    /** The MIDlet has told the phone it is destroyed (MIDlet.notifyDestroyed). */
    static boolean destroyed() throws Exception {
        Field f = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(midlet);
    }

    /** The game loop thread (GameCanvas.run) is still alive: no exception has ended it. */
    static boolean loopRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals("unnamed.GameCanvas") && e.getMethodName().equals("run"))
                    return true;
        return false;
    }

    /** Everything the game and the phone printed (System.out and System.err) since start. */
    private static final StringBuffer output = new StringBuffer();

    /** The printed lines naming an exception (MicroEmulator prints paint-time ones and goes on). */
    static String exceptions() {
        StringBuilder found = new StringBuilder();
        synchronized (output) {
            for (String line : output.toString().split("\n"))
                if (line.contains("Exception") || line.contains("Error:"))
                    found.append(line).append('\n');
        }
        return found.toString();
    }

    /** Whether the game or the phone printed the text (a method name in a stack trace, say) since start. */
    static boolean printed(String text) {
        synchronized (output) {
            return output.toString().indexOf(text) >= 0;
        }
    }

    /** Passes the bytes on and keeps a copy in output. */
    private static final class Tee extends java.io.OutputStream {
        private final java.io.OutputStream out;

        Tee(java.io.OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws java.io.IOException {
            out.write(b);
            synchronized (output) {
                output.append((char) b);
            }
        }
    }
}
