/**
 * One graphics mode for every test, so that they share one sandbox (and one API stand-in) and the
 * start can draw its screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.taltevex.megatoon;

import org.robolectric.annotation.GraphicsMode;
