package com.norvinex.adUnitJAR.adUnit.adFormats;

/**
 * Modal Ad format, used for the per-app capping entries: daily views and flat type (Sushi unless
 * the payload names another).
 */
public class modal extends AdFormat {
}
