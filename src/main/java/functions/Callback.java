package functions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A callback without arguments, usable where Kotlin code takes a () -> Unit.
 */
public interface Callback extends Function0<Unit> {
}
