/*
 * Static logging entry points that accept tags, messages and throwables but discard them all, so
 * calls anywhere in the app produce no output.
 */
package jp.bellero.tools;

// Logging is disabled: every method is a no-op.
public class AppLog
{
    public static void log(String message)
    {
    }

    public static void logTagged(String tag, String message)
    {
    }

    public static void logException(String location, String tag, Exception exception)
    {
    }

    public static void logThrowable(String location, String tag, Throwable tr)
    {
    }

    public static void logWarning(String location, String tag)
    {
    }

    public static void logWarningThrowable(String location, String tag, Throwable tr)
    {
    }

    public static void logError(String location, String tag)
    {
    }
}
