/*
 * Checked exception with the four usual constructors, each passing its message and cause straight
 * to Exception; it adds no state of its own.
 */
package com.melvitix.tutela;

@SuppressWarnings("serial")
public class UserNetworkException extends Exception
{
    public UserNetworkException()
    {
        super();
    }

    public UserNetworkException(String message)
    {
        super(message);
    }

    public UserNetworkException(Throwable cause)
    {
        super(cause);
    }

    public UserNetworkException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
