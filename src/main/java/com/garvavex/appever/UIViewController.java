package com.garvavex.appever;

/**
 * The engine's view controller handle that createView receives; the Java side reads nothing from
 * it.
 */
public class UIViewController {
}
