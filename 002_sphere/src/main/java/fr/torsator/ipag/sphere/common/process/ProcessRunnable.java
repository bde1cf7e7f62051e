package fr.torsator.ipag.sphere.common.process;

/**
 * An external process run in its own working directory, as ProcessRunnableBean reports it.
 */
public interface ProcessRunnable extends Runnable {

    String[] getCmd();

    String getName();

    Long getId();

    Integer getStatus();

    String getOutput();

    String getWorkingDir();
}
