/*
 * Lets any DialogFragment be shown through Analytics.showDialog with the given activity and tag.
 */
package helpers

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import analytics.Analytics

fun DialogFragment.showDialog(activity: FragmentActivity?, tag: String) = Analytics.showDialog(this, activity, tag)
