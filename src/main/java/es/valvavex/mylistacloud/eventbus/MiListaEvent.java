/*
 * Immutable carrier pairing an Intent with a message string; the no-argument constructor leaves
 * both null, so callers must handle null from either getter.
 */
package es.valvavex.mylistacloud.eventbus;

import android.content.Intent;

public class MiListaEvent {
    private final Intent intent;
    private final String message;

    public Intent getIntent() {
        return intent;
    }

    public MiListaEvent() {
        intent = null;
        message = null;
    }

    public MiListaEvent(Intent intent, String message) {
        this.intent = intent;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
