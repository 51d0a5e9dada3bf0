package functions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A callback with one argument, usable where Kotlin code takes a (T) -> Unit.
 */
public interface Callback1 extends Function1<Object, Unit> {
}
