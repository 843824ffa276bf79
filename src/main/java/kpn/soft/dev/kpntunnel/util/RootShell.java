/*
 * Runs commands in an su or sh process and keeps the last run's exit status, standard output and
 * standard error for the getters to read. Each run method calls execute, which resets those three
 * fields, pipes in the commands followed by exit, waits for the shell, then reads both outputs
 * from temporary files. Results therefore reflect only the most recent call.
 */
package kpn.soft.dev.kpntunnel.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RootShell {
	// 作TAG
	private final String tag = "Terminal";

	// 最后一次错误信息
	private String stderr = null;

	// 执行结果
	private boolean success = false;

	// 返回信息
	private String stdout = null;

	public RootShell() {
		super();
	}

	/**
	 * 读取控制台流
	 */
	private String readStream(InputStream stream) {
		// Reads lines while bytes remain and joins them with newlines; empty output returns null
		// rather than "", and checkRoot relies on that.
		DataInputStream dis = new DataInputStream(stream);
		StringBuffer sb = null;
		try {
			if (dis.available() > 0) {
				sb = new StringBuffer(dis.readLine());
				while (dis.available() > 0) {
					sb.append("\n").append(dis.readLine());
				}
			}
			dis.close();
		} catch (Exception e) {
			Log.logBlock(tag, e.getMessage());
		}
		return (sb != null) ? sb.toString() : null;
	}

	private void execute(String shell, List<String> commands) {
		Process p = null;
		DataOutputStream dos = null;
		Integer code = null;
		// 初始化
		stderr = null;
		success = false;
		stdout = null;

		File outFile = null;
		File errFile = null;
		try {
			// 输出写入文件而非管道，输出再多也不会在 waitFor 之前阻塞进程
			outFile = File.createTempFile("shell", ".out");
			errFile = File.createTempFile("shell", ".err");
			p = new ProcessBuilder(shell).redirectOutput(outFile).redirectError(errFile).start();
			dos = new DataOutputStream(p.getOutputStream());
			if (commands != null) {
				Iterator<String> it = commands.iterator();
				while (it.hasNext()) {
					dos.writeBytes(it.next() + "\n");
				}
			}
			// The trailing exit makes the shell end after the last command, so waitFor returns.
			dos.writeBytes("exit\n");
			dos.flush();
			code = p.waitFor();

			// 读取错误输出
			stderr = readStream(new FileInputStream(errFile));

			// 读取输出
			stdout = readStream(new FileInputStream(outFile));

			// Only exit code 0 counts as success; an exception above leaves success false and puts
			// its message in stderr.
			success = (code == 0);
		} catch (Exception e) {
			stderr = e.getMessage();
			success = false;
		}

		// Cleanup runs whether or not the run succeeded, and it removes both temporary files.
		try {
			if (dos != null)
				dos.close();
			if (p != null)
				p.destroy();
			if (outFile != null)
				outFile.delete();
			if (errFile != null)
				errFile.delete();
		} catch (Exception e) {
		}
	}

	/**
	 * 使用root权限运行命令
	 */
	public void runAsRoot() {
		// Sends only exit, so success just shows that su started and exited with code 0.
		execute("su", null);
	}

	/**
	 * 使用root权限运行命令
	 * 
	 * @param command
	 */
	public void runAsRoot(String command) {
		execute("su", Collections.singletonList(command));
	}

	/**
	 * 使用root权限运行命令
	 * 
	 * @param commands
	 */
	public void runAsRoot(List<String> commands) {
		execute("su", commands);
	}

	/**
	 * 检查root
	 * 
	 * @param printMsg 是否输出日志
	 * @return 是否成功
	 */
	public boolean checkRoot(boolean printMsg) {
		// With logging on, runs id so its output shows up in the info log; a null stdout is
		// reported as denied access.
		if (printMsg) {
			Log.logBlock(tag, "Waiting for root access");
			// 运行命令
			runAsRoot("id");
			if (getStdout() == null) {
				Log.logBlock(tag, "Root access danied");
			} else {
				logStdout();
			}
			if (getStderr() != null) {
				logStderr();
			}
		} else {
			// 运行命令
			runAsRoot();
		}
		return isSuccess();
	}

	/**
	 * @return the stdout
	 */
	public String getStdout() {
		return stdout;
	}

	/**
	 * 使用shell权限运行命令
	 * 
	 * @param command
	 */
	public void runAsShell(String command) {
		execute("sh", Collections.singletonList(command));
	}

	/**
	 * 使用shell权限运行命令
	 * 
	 * @param commands
	 */
	public void runAsShell(List<String> commands) {
		execute("sh", commands);
	}

	/**
	 * @return the stderr
	 */
	public String getStderr() {
		return stderr;
	}

	/**
	 * 打印返回的StdOut
	 */
	public void logStdout() {
		if (getStdout() != null) {
			Log.logBlock(tag, stdout);
		} else {
			Log.logBlock(tag, "Null stdout");
		}
	}

	/**
	 * 打印返回的StdErr
	 */
	public void logStderr() {
		if (getStderr() != null) {
			Log.logBlock(tag, stderr);
		} else {
			Log.logBlock(tag, "Null stderr");
		}

	}

	/**
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}
}
