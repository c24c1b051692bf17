package com.evvivan.u3d.plugins.google.iab;

/**
 * Carries the IabResult that caused it; the exception message is taken from that result.
 */
class IabResultException extends Exception {
    private static final long serialVersionUID = 1;
    IabResult result;

    public IabResultException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabResultException(int response, String message, Exception innerException) {
        this(new IabResult(response, message), innerException);
    }

    public IabResultException(IabResult r) {
        this(r, null);
    }

    /**
     * r must not be null, because its message is read before the field is set.
     */
    public IabResultException(IabResult r, Exception innerException) {
        super(r.getMessage(), innerException);
        this.result = r;
    }

    public IabResult getResult() {
        return this.result;
    }
}
