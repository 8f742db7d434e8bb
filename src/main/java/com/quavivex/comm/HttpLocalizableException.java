/*
 * Exception whose message comes from the dcCommissioning lexicon: each constructor passes that
 * fixed module to LocalizableException with the key and, where given, format arguments and a
 * cause.
 */
package com.quavivex.comm;

import javax.baja.sys.LocalizableException;

/**
 * Simple localizable exception
 */
public class HttpLocalizableException extends LocalizableException {

    /**
     * Every instance resolves its key in this one module, so keys must exist there.
     */
    private static final String lexiconModule = "dcCommissioning";

    public HttpLocalizableException(String lexiconKey, Object[] lexiconArgs, Throwable cause) {
        super(lexiconModule, lexiconKey, lexiconArgs, cause);
    }

    public HttpLocalizableException(String lexiconKey, Object[] lexiconArgs) {
        super(lexiconModule, lexiconKey, lexiconArgs);
    }

    public HttpLocalizableException(String lexiconKey, Throwable cause) {
        super(lexiconModule, lexiconKey, cause);
    }

    public HttpLocalizableException(String lexiconKey) {
        super(lexiconModule, lexiconKey);
    }

}
