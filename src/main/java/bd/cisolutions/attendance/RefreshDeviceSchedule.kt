/*
 * Suspending entry point that hands the context to DeviceServices.refreshSchedule.
 */
package bd.cisolutions.attendance

import android.content.Context

internal suspend fun refreshDeviceSchedule(context: Context) {
  DeviceServices.refreshSchedule(context)
}
