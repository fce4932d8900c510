/*
 * Contract for updating an asynchronous resource from an argument map.
 */
package com.belberen.wmd.asynchronous;

import java.util.Map;

public interface AsynchronousResourceManager
{
    public void changeAsynchronousResourceAsynchronously(
        Map<String, Object> arguments);
}
