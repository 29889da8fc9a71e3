package helium314.keyboard.event

/**
 * Implementations keep state across processEvent calls until reset; onStartInput does nothing by
 * default.
 */
interface Combiner {
    fun processEvent(event: Event): Event?

    /**
     * Feedback on the current combining state, e.g. a pending dead key or the accumulated
     * compose sequence. Null when nothing is pending.
     */
    fun getCombiningStateFeedback(): CharSequence?
    fun reset()

    /** Resets any per-session state at the start of a fresh input field. No-op by default. */
    fun onStartInput() {}

}
