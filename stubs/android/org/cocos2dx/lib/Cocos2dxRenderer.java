package org.cocos2dx.lib;

/** Stand-in for the engine's renderer: nothing is drawn here. */
public class Cocos2dxRenderer {
}
