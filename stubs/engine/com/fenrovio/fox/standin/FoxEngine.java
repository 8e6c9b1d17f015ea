/*
 * Stand-in for the native game engine (libfox), which can't run here: what every native call of the
 * Java side reaches under Robolectric (through the Shadow* classes beside this file). It plays no
 * game. Each call is logged (Log.i("FoxEngine", ...)) and kept with its arguments; answers are
 * neutral values derived from what the engine was given, and a run may set an answer as the real
 * engine would give it (setAnswer(name, value)).
 */
package com.fenrovio.fox.standin;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FoxEngine {
    public static final String TAG = "FoxEngine";

    private static final List<String> calls = new ArrayList<>();
    private static final Map<String, Object[]> last = new HashMap<>();
    private static final Map<String, Object> answers = new HashMap<>();

    private FoxEngine() {}

    /** Logs and keeps one call. */
    static synchronized void call(String name, Object... args) {
        String line = name + Arrays.deepToString(args).replace('[', '(').replace(']', ')');
        Log.i(TAG, line);
        calls.add(line);
        last.put(name, args);
    }

    /** The answer set for name, or the neutral one. */
    @SuppressWarnings("unchecked")
    static synchronized <T> T answer(String name, T neutral) {
        return answers.containsKey(name) ? (T) answers.get(name) : neutral;
    }

    /** Sets the answer the engine gives to name from now on. */
    public static synchronized void setAnswer(String name, Object value) {
        answers.put(name, value);
    }

    /** Every call so far, as "name(arg, ...)", oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** How many times name was called. */
    public static synchronized int count(String name) {
        int n = 0;
        for (String c : calls)
            if (c.startsWith(name + "("))
                n++;
        return n;
    }

    /** The arguments of the last call of name, or null. */
    public static synchronized Object[] last(String name) {
        return last.get(name);
    }

    public static synchronized void reset() {
        calls.clear();
        last.clear();
        answers.clear();
    }
}
