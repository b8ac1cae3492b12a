/*
 * Defines two singleton view states that print and hash by class name.
 */
package app.state

sealed class ViewState {
    object Idle: ViewState()
    object Active: ViewState()

    override fun hashCode(): Int {
        /**
         * Equal names give equal hashes, matching the singletons' identity equality.
         */
        return this.toString().hashCode()
    }

    override fun toString(): String {
        return this::class.simpleName!!
    }
}
