package com.alvenia.roottoolbox.pro.Shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A root shell: runs su once and sends it commands, one at a time, in order.
 */
public class VirtualTerminal {
	private final Writer toShell;
	private final BufferedReader fromShell;

	/**
	 * Opens the root shell.
	 *
	 * @throws IOException If su can't be started
	 */
	public VirtualTerminal() throws IOException {
		// stderr goes to this process's own stderr, so it never mixes into a command's output or
		// fills an unread pipe.
		Process process = new ProcessBuilder("su").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		toShell = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
		fromShell = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
	}

	/**
	 * Runs a command in the shell and waits for it to end.
	 *
	 * @param command The command
	 * @return Its output lines, then ":RET=" and its exit status, each line ending in "\n"
	 * @throws IOException If the shell has closed
	 */
	public synchronized CommandResult runCommand(String command) throws IOException {
		// synchronized keeps one command's write and reads from interleaving with another's on the
		// one shell. $? is the command's exit status, and the echoed line marks where its output
		// ends.
		toShell.write(command + "\necho :RET=$?\n");
		toShell.flush();
		StringBuilder stdout = new StringBuilder();
		String line;
		while ((line = fromShell.readLine()) != null) {
			int ret = line.indexOf(":RET=");
			if (ret < 0) {
				stdout.append(line).append("\n");
				continue;
			}
			// output without a final newline ends on the same line as the status
			if (ret > 0)
				stdout.append(line, 0, ret).append("\n");
			// E.g. output "abc" with no final newline and status 0: the line "abc:RET=0" gives
			// "abc\n:RET=0\n".
			return new CommandResult(stdout.append(line.substring(ret)).append("\n").toString());
		}
		// readLine gave null: su ended before printing the status line.
		throw new IOException("The root shell has closed");
	}

	/**
	 * What a command printed.
	 */
	public static class CommandResult {
		public final String stdout;

		CommandResult(String stdout) {
			this.stdout = stdout;
		}
	}
}
