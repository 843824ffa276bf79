/*
 * Receives each formatted message that Log passes on.
 */
package kpn.soft.dev.kpntunnel.util;

/**
 * 系统日志辅助输出器接口
 *
 */
public interface LogSink {

	void write(String message);

}
