// Stand-in for ReKotlin (org.rekotlin, not served): the marker of the actions a store dispatches.
package org.rekotlin

interface Action
