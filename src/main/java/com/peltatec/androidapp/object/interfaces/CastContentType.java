/*
 * Single-letter codes for a cast's media kind, video or audio.
 */
package com.peltatec.androidapp.object.interfaces;

public interface CastContentType {
    String VIDEO = "V";
    String AUDIO = "A";
}
