/*
 * Checked exception with an optional message; serialVersionUID is pinned to 1.
 */
package com.evvivan.u3d.plugins.google.iab;

class IabException extends Exception {
    private static final long serialVersionUID = 1;

    public IabException() {
    }

    public IabException(String message) {
        super(message);
    }
}
