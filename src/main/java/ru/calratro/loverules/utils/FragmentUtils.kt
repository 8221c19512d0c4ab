/*
 * Shows an error text as a short Toast; requireContext throws if the fragment is detached.
 */
package ru.calratro.loverules.utils

import android.widget.Toast
import androidx.fragment.app.Fragment

fun Fragment.showErrorMessage(
    error: String
) {
    Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
}
