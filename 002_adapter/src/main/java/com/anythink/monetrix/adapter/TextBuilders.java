package com.anythink.monetrix.adapter;

/**
 * Creates a StringBuilder that starts with the given text.
 */
public final class TextBuilders {

    /**
     * A null text appends the four characters "null".
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }
}
