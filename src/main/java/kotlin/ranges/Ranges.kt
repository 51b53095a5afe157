/*
 * Short-named extensions that each forward to one standard range call: clamping a Long or Int,
 * picking a random element, or re-stepping an IntRange.
 */
// A file class of its own: the default name, RangesKt, is the standard library's range facade,
// which this class would hide at run time.
@file:JvmName("RangesShortKt")

package kotlin.ranges

import kotlin.SinceKotlin
import kotlin.random.Random

/**
 * Returns a coerced Long value to be greater or equal to zero.
 */
fun Long.a(): Long {
    return this.coerceAtLeast(0L)
}

/**
 * Returns a coerced Int value to be greater or equal to zero and less or equal to [maximumValue].
 */
fun Int.b(maximumValue: Int): Int {
    // coerceIn throws IllegalArgumentException when maximumValue is below zero.
    return this.coerceIn(0, maximumValue)
}

/**
 * Returns a coerced Int value to be within the specified range.
 */
fun Int.c(range: IntRange): Int {
    // An empty range such as 5..1 makes coerceIn throw.
    return this.coerceIn(range)
}

/**
 * Returns a coerced Long value to be within the specified range.
 */
fun Long.d(range: LongRange): Long {
    return this.coerceIn(range)
}

/**
 * Returns a random element from this range.
 */
@SinceKotlin("1.3")
public fun IntRange.e(random: Random.Default): Int = random(random)

/**
 * Returns a progression that goes over the same range with the given step.
 */
public fun IntRange.f(step: Int): IntProgression {
    // step must be positive or this throws; for example, (1..10).f(3) gives 1, 4, 7, 10.
    return this.step(step)
}
