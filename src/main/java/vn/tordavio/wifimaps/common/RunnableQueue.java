package vn.tordavio.wifimaps.common;

/**
 * Accepts jobs to be run.
 */
public interface RunnableQueue {

    /**
     * Implementations decide on which thread and when the job runs.
     */
    boolean post(Runnable r);
}
