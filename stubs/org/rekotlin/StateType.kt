// Stand-in for ReKotlin (org.rekotlin, not served): the marker of a store's state.
package org.rekotlin

interface StateType
