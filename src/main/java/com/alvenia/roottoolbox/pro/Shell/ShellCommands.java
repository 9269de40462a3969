package com.alvenia.roottoolbox.pro.Shell;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Helpers for running common commands through a {@link VirtualTerminal}.
 */
public class ShellCommands {
    /**
     * Reads a file
     *
     * @param VT       The baby to the shell
     * @param FilePath The file
     * @return The files contents
     * @throws Exception If theres a error n stuff
     */
    public static String readFile(VirtualTerminal VT, String FilePath) throws Exception {
        return VT.runCommand("cat " + quoteArgument(FilePath)).stdout;
    }

    /**
     * Set a files permissions chmod style
     *
     * @param VT         Shell interface yo
     * @param Permission The permission fella
     * @param FilePath   The file with the permission thing
     * @return If it all worked or not maaan
     */
    public static boolean setPermission(VirtualTerminal VT, String Permission, String FilePath) throws Exception {
        // Success is read only from a ":RET=0" marker in stdout; any other output counts as
        // failure.
        return VT.runCommand("chmod " + quoteArgument(Permission) + " " + quoteArgument(FilePath)).stdout.contains(":RET=0");
    }

    /**
     * Wraps a value in single quotes so the shell passes it on as one literal argument.
     *
     * @param value The argument
     * @return The quoted argument
     */
    private static String quoteArgument(String value) {
        // Each embedded single quote becomes '\'' (close the quote, add an escaped quote, reopen),
        // so it's turns into 'it'\''s' and stays one argument.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Run a shell command with a progress dialog.
     *
     * @param VT      The shell interface thing
     * @param context Context.
     * @param Command The command to run.
     * @param Title   The title for the progress dialog
     * @param Message The message for the progress dialog
     */
    public static void RunSingleCommand(final VirtualTerminal VT, Context context, final String Command, String Title, String Message) {
        // Indeterminate and not cancelable, so the user cannot close it before the command
        // finishes.
        final ProgressDialog pd = ProgressDialog.show(context, Title,
                Message, true, false);
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VT.runCommand(Command);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Dismissed in finally so the dialog closes even when the command throws.
                    pd.dismiss();
                }
            }
        }).start();
    }
}
