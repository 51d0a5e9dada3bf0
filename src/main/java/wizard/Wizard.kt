/*
 * Declares only the two ways a step can end: done or back.
 */
package wizard

/**
 * A step-by-step flow; each step reports back how the user left it.
 */
interface Wizard {

    enum class WizardAction {
        DONE,
        BACK
    }
}
