/*
 * Provides one shared single-thread executor, so tasks submitted to it never run concurrently with
 * each other.
 */
package cn.pelbevik.app.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程(按提交顺序执行)
 */
public class ExecutorTools {

	public static ExecutorService es = Executors.newSingleThreadExecutor();
}
