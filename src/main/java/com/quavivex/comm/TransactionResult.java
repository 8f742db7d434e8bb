package com.quavivex.comm;

import com.quavivex.comm.client.PropertyListCodec;

import javax.baja.net.Http;

/**
 * Contains the result of a REST transaction
 * 
 */
public class TransactionResult {
    
    /**
     * At most one status flag is set per instance by the factories; all false means success.
     */
    private boolean isUnreachable;
    private boolean isHttpError;
    private boolean isTimeoutError;
    private boolean isBypassed;
    
    private String httpError;
    private String responseString;
    private PropertyListCodec.PropertyListDecodeResult listDecodeResult;
    
    /**
     * Creates an ok transaction result
     * @return new instance
     */
    public static TransactionResult makeOk(){
        // No flag is set, so isError() is false and the response string is null until set.
        return new TransactionResult();
    }
    
    public static TransactionResult makeOk(String responseString){
        TransactionResult transactionResult = new TransactionResult();
        transactionResult.setResponseString(responseString);
        return transactionResult;
    }
    
    /**
     * Creates an http error transaction result
     * @param httpErrorCode gives information on the error
     * @return new instance
     */
    public static TransactionResult makeHttpError(int httpErrorCode){
        // The numeric code is turned into its standard phrase, so only the phrase is kept and the
        // code cannot be recovered later.
        String phrase = Http.codeToPhrase(httpErrorCode);
        return makeHttpError(phrase);
    }

    /**
     * Creates an http error transaction result
     * @param httpErrorCause gives information on the error
     * @return new instance
     */
    public static TransactionResult makeHttpError(String httpErrorCause){
        TransactionResult result = new TransactionResult();
        result.isHttpError = true;
        result.httpError = httpErrorCause;
        return result;
    }
    
    /**
     * Creates a timeout error transaction result
     * @return new instance
     */
    public static TransactionResult makeTimeoutError() {
        TransactionResult result = new TransactionResult();
        result.isTimeoutError = true;
        return result;
    }
    
    /**
     * Creates a 'device unreachable' transaction result
     * @return new instance
     */    
    public static TransactionResult makeUnreachable() {
        TransactionResult result = new TransactionResult();
        result.isUnreachable = true;
        return result;
    }
    
    /**
     * Creates a transaction result when the transaction is bypassed
     * @return new instance
     */
    public static TransactionResult makeBypassed() {
        TransactionResult result = new TransactionResult();
        result.isBypassed = true;
        return result;
    }
    
    /**
     * Unreachable takes precedence over timeout, then the HTTP phrase; for a successful or
     * bypassed result this returns null.
     */
    public String getErrorCause() {
        return isUnreachable ? "Device is unreachable" : isTimeoutError ? "Timeout error" : httpError;
    }

    /**
     * Is the transaction failed
     */
    public boolean isError(){
        // Bypassed is not counted as an error, so callers must check isBypassed() separately to
        // tell "nothing done" from success.
        return isUnreachable || isHttpError || isTimeoutError;
    }
    
    /**
     * States is this transaction failed because the target device was unreachable
     */    
    public boolean isUnreachable(){
        return isUnreachable;
    }
    
    /**
     * States whenever an HTTP error occured during the transaction
     */
    public boolean isHttpError(){
        return isHttpError;
    }

    /**
     * States whenever a timeout occured during the transaction
     */
    public boolean isTimeoutError(){
        return isTimeoutError;
    }

    /**
     * States true if the transaction was bypassed (because nothing has to be done)
     */
    public boolean isBypassed(){
        return isBypassed;
    }

    
    /**
     * Gives the http error information
     * @return the http error
     */
    public String getHttpError(){
        return httpError;
    }

    public String getResponseString(){
        return responseString;
    }

    public void setResponseString(String responseString){
        this.responseString = responseString;
    }

    /**
     * Can mark any result as bypassed, including one that is also an error; isError() still
     * reports the error.
     */
    public void setBypassed(boolean bypassed){
        this.isBypassed = bypassed;
    }

    public PropertyListCodec.PropertyListDecodeResult getListDecodeResult(){
        return listDecodeResult;
    }

    public void setListDecodeResult(PropertyListCodec.PropertyListDecodeResult listDecodeResult){
        this.listDecodeResult = listDecodeResult;
    }
}
