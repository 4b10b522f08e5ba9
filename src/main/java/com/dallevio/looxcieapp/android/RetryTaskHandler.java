/*
 * Decides whether a failed network request should be retried, from the exception type and the
 * number of attempts already made. One shared instance is exposed through getInstance.
 */
package com.dallevio.looxcieapp.android;

import android.os.Handler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class RetryTaskHandler {
    private Handler retryHandler = new Handler();

    public interface IRetry
    {
    };

    private static RetryTaskHandler _instance = new RetryTaskHandler();
    private static final int MAX_RETRY_LIMIT = 5;

    private RetryTaskHandler () { }

    public static RetryTaskHandler getInstance () {
        if(_instance == null) {
            _instance = new RetryTaskHandler();
        }
        return _instance;
    }
    
    /**
     * Returns false once executonCount reaches 5; below that, only socket, connect and timeout
     * exceptions qualify. For example, count 4 with a SocketTimeoutException gives true, and count
     * 5 gives false.
     */
    public boolean retryRequest(IOException exception,int executonCount) {
        if(executonCount >= MAX_RETRY_LIMIT) {
            return false;
        }
        else if(exception instanceof SocketException) {
            return true;
        }
        else if(exception instanceof ConnectException || exception instanceof SocketTimeoutException) {
            return true;
        }
        return false;
    }
}
