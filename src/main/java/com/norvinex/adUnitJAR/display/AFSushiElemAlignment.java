/*
 * Three alignment positions for an element: left/top, center, right/bottom.
 */
package com.norvinex.adUnitJAR.display;

enum AFSushiElemAlignment {
	SUSHI_ELEM_LEFT_TOP, SUSHI_ELEM_CENTER, SUSHI_ELEM_RIGHT_BOTTOM
}
