package com.lormevio.accounting.event;

/** Shows or hides the voice bookkeeping tip. */
public class VoiceToggleEvent {

    public final boolean show;

    public VoiceToggleEvent(boolean show) {
        this.show = show;
    }
}
