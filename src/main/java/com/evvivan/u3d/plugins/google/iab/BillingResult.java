package com.evvivan.u3d.plugins.google.iab;

/**
 * A billing response code with its message; 0 is success, anything else a failure.
 */
class BillingResult {
    /**
     * isFailure is true for every nonzero code, including the plug-in's own negative ones.
     */
    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return this.response;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
