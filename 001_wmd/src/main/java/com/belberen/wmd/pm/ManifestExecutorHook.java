package com.belberen.wmd.pm;

import com.belberen.moca.MocaServerHook;

import org.apache.log4j.Logger;

/**
 * This hook will make sure the ManifestExecutor is stopped when the MOCA server
 * is stopped.
 */
public class ManifestExecutorHook implements MocaServerHook {

    @Override
    public void onRestart(boolean clean) {
        log.info("Stopping ManifestExecutor");
        // Uses the getter that never creates an instance, so a restart does not start a pool just
        // to stop it.
        ManifestExecutor executor = ManifestExecutor.getInstanceNull();
        if (executor != null) {
            executor.close(clean);
        }
    }
    
    private static final Logger log = Logger.getLogger(ManifestExecutorHook.class);

}
