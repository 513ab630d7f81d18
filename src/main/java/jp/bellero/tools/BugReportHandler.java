/*
 * Saves the stack trace of any uncaught exception to the private app file "BugReport", then hands
 * the exception to the handler that was installed when this one was built. On a later start,
 * showBugReportDialog finds that file and offers to mail its text. The file is deleted once the
 * mail app has been started, so each saved trace is offered only once.
 */
package jp.bellero.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;

import jp.bellero.impressviewer.R;

public class BugReportHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = BugReportHandler.class.getSimpleName();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    /**
     * Keeps the handler installed before it, to hand each exception on to after the report.
     */
    public BugReportHandler(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Returns at once when no report file exists, so it can be called on every start.
     */
    public static void showBugReportDialog(final Activity activity) {

        final File file = activity.getFileStreamPath("BugReport");
        if (!file.exists()) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("ERROR");
        dialog.setMessage("Unknown error: Please send error data.");
        dialog.setPositiveButton("Send Mail", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBugReport(activity, file);
            }
        });
        dialog.setNegativeButton("Cancel", null);
        dialog.show();
    }

    private static void sendBugReport(Activity activity, File file) {
        StringBuilder sb = new StringBuilder();
        // A read failure is only printed, so the mail carries whatever lines were read before it.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent i = new Intent();
        // ACTION_SENDTO with a mailto URI sends the intent to mail apps only.
        i.setAction(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:bugreport@mail.example"));
        String subject = activity.getResources().getString(R.string.app_name);
        i.putExtra(Intent.EXTRA_SUBJECT, "[BugReport] " + subject);
        i.putExtra(Intent.EXTRA_TEXT, sb.toString());
        activity.startActivity(i);

        // The file is deleted right after the mail app opens, whether or not the user sends the
        // mail.
        file.delete();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        PrintWriter pw = null;
        try {
            // MODE_PRIVATE replaces any earlier file, so only the latest trace is kept.
            pw = new PrintWriter(context.openFileOutput("BugReport", Activity.MODE_PRIVATE));
            e.printStackTrace(pw);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        // The earlier handler still gets the exception after the trace is written.
        defaultHandler.uncaughtException(t, e);
    }

}
