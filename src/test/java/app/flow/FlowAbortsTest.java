/*
 * Exercises flow abort handling from Java. checkAbort returns quietly only when the
 * AbortFlowException was created with the same collector it is checked against; otherwise it
 * rethrows that very exception. A second test checks two things: ExceptionContext merged with the
 * empty context comes out as the empty coroutine context, and so does EmptyContinuation's context.
 */
package app.flow;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

import org.junit.Test;

public class FlowAbortsTest {
    private static FlowCollector collector() {
        return new FlowCollector() {
            @Override
            public Object emit(Object value, kotlin.coroutines.Continuation continuation) {
                // These collectors never receive values; checkAbort only compares their identity.
                return null;
            }
        };
    }

    @Test
    public void onlyTheOwningCollectorSwallowsAnAbort() {
        FlowCollector owner = collector();
        AbortFlowException abort = new AbortFlowException(owner);
        FlowAborts.checkAbort(abort, owner);
        assertSame(abort, assertThrows(AbortFlowException.class, () -> FlowAborts.checkAbort(abort, collector())));
    }

    @Test
    public void exceptionContextDelegatesToTheWrappedContext() {
        ExceptionContext context = new ExceptionContext(new IllegalStateException(), EmptyCoroutineContext.INSTANCE);
        CoroutineContext merged = context.plus(EmptyCoroutineContext.INSTANCE);
        assertSame(EmptyCoroutineContext.INSTANCE, merged);
        assertSame(EmptyCoroutineContext.INSTANCE, EmptyContinuation.INSTANCE.getContext());
    }
}
