/*
 * Four named states, declared in order: init, play, close, stop.
 */
package com.galsatix.media.library.domain;

public enum VoipMusicType {
    init, play, close, stop
}
