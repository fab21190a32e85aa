// Stand-in for ReKotlin (org.rekotlin, not served): only the store members StoreManager uses.
// dispatch runs the reducer on the current state, then tells every subscriber the new state.
package org.rekotlin

typealias Reducer<State> = (action: Action, state: State?) -> State

object ReKotlinInit : Action

class Store<State : StateType>(private val reducer: Reducer<State>, state: State?) {

    private val subscribers = mutableListOf<StoreSubscriber<State>>()

    var state: State = state ?: reducer(ReKotlinInit, null)
        private set

    fun subscribe(subscriber: StoreSubscriber<State>) {
        // Unlike ReKotlin, subscribing sends no current state.
        subscribers.add(subscriber)
    }

    fun dispatch(action: Action) {
        state = reducer(action, state)
        subscribers.forEach { it.newState(state) }
    }
}
