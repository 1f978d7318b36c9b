/*
 * The four screen orientations a sushi view distinguishes, including both reversed ones.
 */
package com.norvinex.adUnitJAR.display;

enum AFSushiOrientation {
    SUSHI_PORTRAIT, SUSHI_LANDSCAPE, SUSHI_REVERSE_PORTRAIT, SUSHI_REVERSE_LANDSCAPE
}
