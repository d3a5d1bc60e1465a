// Replacement for the listener interfaces of com.github.florent37:viewanimator (not served by any
// registry), written from the app's calls.
package com.github.florent37.viewanimator

interface AnimationListener {
    interface Start {
        fun onStart()
    }

    interface Stop {
        fun onStop()
    }
}
