// Stand-in for ReKotlin (org.rekotlin, not served): told the new state after each dispatch.
package org.rekotlin

interface StoreSubscriber<State> {
    fun newState(state: State)
}
