package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the engine's Lua bridge: no Lua runs here; it keeps and logs each call it gets. */
public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = new ArrayList<>();

    public static int callLuaGlobalFunctionWithString(String function, String value) {
        calls.add(function + "(" + value + ")");
        Log.i("Lua", function + "(" + value + ")");
        // Always 0 here; the engine returns the Lua function's result.
        return 0;
    }
}
