/*
 * An Executor that can also report, through isIdle, whether it is idle.
 */
package concurrent;

import java.util.concurrent.Executor;

public interface ManagedExecutor extends Executor {
   boolean isIdle();
}
