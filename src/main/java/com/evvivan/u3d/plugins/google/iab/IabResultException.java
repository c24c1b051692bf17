/*
 * Exception that holds a BillingResult, built either from one directly or from a response code and
 * message.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Carries the BillingResult that caused it; the exception message is taken from that result.
 */
class IabResultException extends Exception {
    private static final long serialVersionUID = 1;
    BillingResult result;

    /**
     * Wraps the response and message in a new BillingResult and delegates.
     */
    public IabResultException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabResultException(int response, String message, Exception innerException) {
        this(new BillingResult(response, message), innerException);
    }

    public IabResultException(BillingResult r) {
        this(r, null);
    }

    /**
     * r must not be null, since its message is read for super. innerException, which may be null,
     * becomes the cause.
     */
    public IabResultException(BillingResult r, Exception innerException) {
        super(r.getMessage(), innerException);
        this.result = r;
    }

    public BillingResult getResult() {
        return this.result;
    }
}
