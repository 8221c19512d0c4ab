/*
 * Holds a single app-wide unauthorized-error callback. A new listener replaces the old one, and
 * firing with none set does nothing.
 */
package ru.calratro.loverules

object GlobalEventInteractor {

    private var unauthorizedErrorListener: (() -> Unit)? = null

    fun setUnauthorizedErrorListener(listener: () -> Unit) {
        unauthorizedErrorListener = listener;
    }

    fun fireUnauthorizedError() {
        unauthorizedErrorListener?.invoke()
    }
}
