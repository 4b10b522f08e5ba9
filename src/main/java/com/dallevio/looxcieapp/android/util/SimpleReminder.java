package com.dallevio.looxcieapp.android.util;

/**
 * Ordering uses only the expiry time. Two reminders that expire in the same millisecond compare as
 * 0 even with different ids, so a sorted set keeps just one.
 */
public class SimpleReminder implements Comparable<SimpleReminder>
{
    //  Sortable timed reminder with unique id and an integer parameter
    //
    //  expires       when this reminder expires.
    //  timeout       original timeout of this reminder
    //  recurring     if true this SimpleReminder is set recurring
    private long expires;
    /**
     * Kept unchanged so that setExpires(getTimeout()) re-arms a recurring reminder with the same
     * delay.
     */
    private long timeout;
    private boolean recurring;
    private int id;
    private int param;

    //  Create a new timed reminder
    //
    //  A simple reminder will expire millisecondsFromNow from now
    //
    //   _id                  unique id to identify this reminder
    //  millisecondsFromNow   number of milliseconds from now this reminder expires
    //  lParam                integer parameter that can be used by the caller
    //  isRecurring           true if this timer shuold be reset and reused after expiration
    public SimpleReminder( int _id,  long millisecondsFromNow, int lParam, boolean isRecurring )
    {
        id = _id;
        timeout = millisecondsFromNow;
        param = lParam;
        recurring = isRecurring;
        setExpires(millisecondsFromNow);
    }

    //  Set expiration to millisecondsFromNow after the current time
    public void setExpires(long millisecondsFromNow)
    {
        // Measured on the wall clock, so changing the system time moves the expiry.
        expires = System.currentTimeMillis() + millisecondsFromNow;
    }

    //  Return this SimpleReminders unique id
    public int getID()
    {
        return id;
    }

    //  Return this SimpleRemibders associated parameter
    public int getParam()
    {
        return param;
    }

    //  Return the timeout originally associated with this SimpleReminder
    public  long getTimeout()
    {
        return timeout;
    }

    //  Return the expiration time in millisconds for this reminder
    public  long expiration()
    {
        return expires;
    }

    //  Return true if this reminder is expired
    public  boolean  isExpired()
    {
        // Strictly greater: the reminder is not expired at the exact expiry millisecond.
        return System.currentTimeMillis() > expires;
    }

    //  Is this SimpleReminder recurring?
    public  boolean  isRecurring()
    {
        return recurring;
    }

    //  Comparison function used to sort reminders
    @Override
    public int compareTo(SimpleReminder another)
    {
        // Explicit comparisons instead of subtraction, because a long difference cannot be
        // returned as an int.
        return expires == another.expires ? 0 : expires < another.expires ? -1 : 1;
    }
}
